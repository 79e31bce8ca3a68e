/*
 * Drives the resource screens against DataFile rows, seeding files for employee 3. Helpers open my
 * folders from the desktop, open a folder's file list and wait for an exact file count, and tick a
 * file row before choosing a menu entry. The tests check folder names, where an upload lands,
 * downloaded content, deleting, marking and unmarking a common file, and an organisation's
 * folders.
 */
package com.daldedex.oa.resource.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.board.BoardCase;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.organization.ui.OrgListActivity;
import com.daldedex.oa.organization.ui.OrgMainActivity;
import com.valbenor.oa.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import oa.OaServer;

/** Resources: my folders and their files, uploading, downloading, deleting, common files, and organisation folders. */
public class ResourceTest extends BoardCase {

	/**
	 * DataSize is the content's character count as text; the upload time appends no to a fixed
	 * prefix, so no must be one digit.
	 */
	private static void file(String no, String folder, String name, String content) {
		OaServer.insert("DataFile", "DataNo", no, "DataFolderNo", folder, "EmpNo", "3", "DataFileName", name, "DataSize", "" + content.length(),
				"UpLoadTime", "2024-03-0" + no + " 09:00:00", "Content", content);
	}

	/** My folders as the desktop's 资料 icon opens them: 常用资料, 最近资料, 未分类, 项目资料. */
	private static FolderListActivity folders() {
		FolderListActivity folders = icon(desktop("LI", "li123"), R.id.oa_main_menu_res, FolderListActivity.class);
		final ListView list = (ListView) folders.findViewById(R.id.resource_list);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 4);
		return folders;
	}

	/** Taps the folder list's row and opens the file list, once it shows that many files. */
	private static FileListActivity files(android.app.Activity from, ListView folders, int row, int count) {
		clickRow(folders, row);
		return files(follow(from, FileListActivity.class), count);
	}

	/**
	 * Also called on its own after a delete or unmark to wait for the refreshed list; callers may
	 * ignore the return.
	 */
	private static FileListActivity files(FileListActivity files, int count) {
		final ListView list = (ListView) files.findViewById(R.id.resource_list);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == count);
		return files;
	}

	/** Ticks the file row and chooses the entry of the file list's menu. */
	private static void act(FileListActivity files, int row, int item) {
		ListView list = (ListView) files.findViewById(R.id.resource_list);
		// file_download_item is the per-row control the tests use to tick a file for the menu's
		// actions.
		row(list, row).findViewById(R.id.file_download_item).performClick();
		click(files, R.id.resource_more_rel);
		popup().findViewById(item).performClick();
	}

	@Test
	public void myFoldersAreListedAndAnUploadLandsInUnclassified() throws Exception {
		FolderListActivity folders = folders();
		ListView list = (ListView) folders.findViewById(R.id.resource_list);
		assertEquals("常用资料|最近资料|未分类|项目资料", text(row(list, 0), R.id.folder_object) + "|" + text(row(list, 1), R.id.folder_object) + "|"
				+ text(row(list, 2), R.id.folder_object) + "|" + text(row(list, 3), R.id.folder_object));
		click(folders, R.id.resource_add_rel);
		attach(folders, "报价单.txt", "单价100元");
		upload(folders);
		// The upload is expected to open the 未分类 file list holding only the new file.
		FileListActivity files = files(follow(folders, FileListActivity.class), 1);
		assertEquals("未分类", text(files, R.id.resource_title_text));
		assertEquals("报价单.txt", text(row((ListView) files.findViewById(R.id.resource_list), 0), R.id.file_name_text));
		// Row 1 of DataFile is read, so the upload is expected as the second stored file; its
		// empty DataFolderNo gives the leading bar.
		Map<String, String> f = OaServer.rows("DataFile").get(1);
		assertEquals("|3|报价单.txt|单价100元", f.get("DataFolderNo") + "|" + f.get("EmpNo") + "|" + f.get("DataFileName") + "|" + f.get("Content"));
	}

	@Test
	public void aFolderFileIsDownloadedAndAnotherDeleted() throws Exception {
		file("2", "1", "需求.txt", "login page");
		file("3", "1", "旧稿.txt", "draft");
		FolderListActivity folders = folders();
		// Folder row 3, 项目资料, is expected to hold the two files seeded in folder 1.
		FileListActivity files = files(folders, (ListView) folders.findViewById(R.id.resource_list), 3, 2);
		assertEquals("项目资料", text(files, R.id.resource_title_text));
		ListView list = (ListView) files.findViewById(R.id.resource_list);
		row(list, 0).findViewById(R.id.icon_for_dow_hint).performClick();
		File f = downloaded("需求.txt");
		// The saved bytes are decoded as UTF-8 and trimmed before comparing.
		assertEquals("login page", new String(Files.readAllBytes(f.toPath()), "UTF-8").trim());

		click(files, R.id.resource_more_rel);
		popup().findViewById(R.id.file_delete).performClick();
		// Choosing delete with no file ticked is expected to raise this toast and delete nothing.
		waitToast("请先选择需下载的文件！");
		// Row 1 is 旧稿.txt; after its delete only 需求.txt is left for employee 3.
		act(files, 1, R.id.file_delete);
		waitToast("删除成功");
		files(files, 1);
		assertEquals(1, OaServer.where("DataFile", "EmpNo", "3").size());
		assertEquals("需求.txt", OaServer.where("DataFile", "EmpNo", "3").get(0).get("DataFileName"));
	}

	@Test
	public void aFileMarkedCommonIsListedUnderCommonAndUnmarkedThere() {
		file("2", "1", "需求.txt", "login page");
		FolderListActivity folders = folders();
		FileListActivity files = files(folders, (ListView) folders.findViewById(R.id.resource_list), 3, 1);
		act(files, 0, R.id.file_set_common);
		waitToast("设置成功");
		// Marking a file common adds a CommonFile row for it owned by employee 3.
		assertEquals("3", OaServer.find("CommonFile", "DataNo", "2").get("EmpNo"));

		// Folder row 0, 常用资料, is expected to list the file just marked.
		clickRow((ListView) folders.findViewById(R.id.resource_list), 0);
		FileListActivity common = files(follow(folders, FileListActivity.class), 1);
		act(common, 0, R.id.resource_cancel_common);
		waitToast("设置成功");
		// Unmarking is expected to empty both the common list and the CommonFile table.
		files(common, 0);
		assertTrue(OaServer.rows("CommonFile").isEmpty());
	}

	@Test
	public void anOrganisationsFoldersListTheirFiles() throws Exception {
		MainActivity main = desktop("LI", "li123");
		// No rows are seeded in this test, so the organisation, its folder and file come from data
		// the test server already holds.
		UIHelper.showOrgMain(main);
		OrgListActivity orgs = follow(main, OrgListActivity.class);
		final ListView list = (ListView) orgs.findViewById(R.id.org_list_list_view);
		waitUntil(() -> list.getCount() == 1);
		clickRow(list, 0);
		OrgMainActivity org = follow(orgs, OrgMainActivity.class);
		click(org, R.id.org_resource);
		final FolderListForOthersActivity folders = follow(org, FolderListForOthersActivity.class);
		final ListView fl = (ListView) folders.findViewById(R.id.fd_others_lv);
		waitUntil(() -> fl.getCount() == 1);
		// The screen title names the organisation's folder, and its single row is 质量手册.
		assertEquals("质量管理小组资料夹|质量手册", text(folders, R.id.fd_others_title) + "|" + text(row(fl, 0), R.id.folder_object));
		FileListActivity files = files(folders, fl, 0, 1);
		ListView rows = (ListView) files.findViewById(R.id.resource_list);
		assertEquals("质量手册.txt", text(row(rows, 0), R.id.file_name_text));
		row(rows, 0).findViewById(R.id.icon_for_dow_hint).performClick();
		assertEquals("quality rule", new String(Files.readAllBytes(downloaded("质量手册.txt").toPath()), "UTF-8").trim());
	}
}
