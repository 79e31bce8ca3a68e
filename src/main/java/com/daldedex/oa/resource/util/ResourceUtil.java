/*
 * Turns a list of picked attachments into upload jobs and hands them to the upload progress
 * screen. For each ImageAdjunct it builds an UploadFile holding the file on disk, its name and a
 * request URL that HttpTools builds for the UpDataFile call. It then starts UploadProgressDialog
 * for a result.
 */
package com.daldedex.oa.resource.util;

import android.app.Activity;
import android.content.Intent;

import com.daldedex.oa.base.entity.UploadFile;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.widget.UploadProgressDialog;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.entity.ImageAdjunct;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceUtil {
	public static void uploadFile(List<ImageAdjunct> uflist, Activity ctx) {
		List<UploadFile> filelist = new ArrayList<UploadFile>();
		for (ImageAdjunct ia : uflist) {
			UploadFile ufile = new UploadFile();
			// Each file gets its own parameter map: the user mark number from InfoApplication, the
			// attachment's file name, and empty FolderNo and Exp values.
			Map<String, String> param = new HashMap<String, String>();
			param.put("UserMark", ((InfoApplication) ctx.getApplication()).getUserMarkNo());
			param.put("FolderNo", "");
			param.put("DataFileName", ia.getFileName());
			param.put("Exp", "");
			HttpTools ht = new HttpTools((InfoApplication) ctx.getApplication(),"UpDataFile", param);
			ufile.setApi(ht.getRequestURL());
			File f = new File(ia.getFilePath());
			ufile.setFile(f);
			ufile.setFileName(ia.getFileName());
			filelist.add(ufile);
		}
		// An empty input list starts nothing; otherwise the caller's onActivityResult receives
		// request code 98 once the dialog finishes. ArrayList implements Serializable, so the cast
		// for the extra succeeds.
		if (filelist.size() > 0) {
			Intent intent = new Intent(ctx, UploadProgressDialog.class);
			intent.putExtra("data", (Serializable) filelist);
			ctx.startActivityForResult(intent, 98);
		}
	}
}
