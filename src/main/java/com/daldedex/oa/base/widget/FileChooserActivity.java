/*
 * Lets the user pick device images into a selection, or take a new photo, and returns the
 * selection to the caller. onCreate loads any earlier selection into mapRes, a map keyed by file
 * name that is shared with FileChooserAdapter, and shows the first imageCount images with
 * thumbnails. Grid taps toggle entries in mapRes. The more button extends the list by six. The OK
 * button or a finished camera capture ends the activity with the selection as a list.
 */
package com.daldedex.oa.base.widget;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.util.FileUtil;
import com.daldedex.oa.base.util.ImageUtils;
import com.daldedex.oa.base.util.PhoneHelper;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.message.adapter.FileChooserAdapter;
import com.daldedex.oa.message.entity.ImageAdjunct;
import com.valbenor.oa.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileChooserActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private GridView mGridView;
	private FileChooserAdapter mAdatper;
	private RelativeLayout moreButton;
	private RelativeLayout okBtn;
	private RelativeLayout returnBtn;
	private List<ImageAdjunct> result;
	/**
	 * Current selection keyed by file name; the same map is handed to the adapter, and a second
	 * image with an equal name replaces the first.
	 */
	private Map<String, ImageAdjunct> mapRes;
	private TextView countTxt;
	/**
	 * Prefix of allImage whose thumbnails are loaded; it only grows.
	 */
	private List<ImageAdjunct> showImage;
	private List<ImageAdjunct> allImage;
	/**
	 * Number of images asked to show; it may exceed allImage.size(), in which case setShowImage
	 * clamps it.
	 */
	private int imageCount;

	// 拍照相关
	private String imagePath;
	private String fileName;

	@Override
	public void onItemClick(AdapterView<?> arg0, View item, int arg2, long arg3) {
		RelativeLayout isSel = (RelativeLayout) item
				.findViewById(R.id.icon_for_sel_hint);
		ImageAdjunct ia = (ImageAdjunct) item.getTag();
		// The tile whose path is this marker string starts the camera instead of toggling a
		// selection; request code 1 is the one onActivityResult checks.
		if (ia.getFilePath().equalsIgnoreCase("sys/shootImg")) {
			// The day stamp plus System.currentTimeMillis() gives a name that differs on each
			// capture; it is kept in a field for insertImage after the camera returns.
			fileName = "Image"
					+ StringUtils.getFormatDateTime(new Date(), "yyyyMMdd")
					+ System.currentTimeMillis() + ".jpg";
			imagePath = FileUtil.getCameraPath(FileChooserActivity.this,
					fileName);
			Uri imageFileUri = Uri.fromFile(new File(imagePath));// 获取文件的Uri
			Intent imageCaptureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);// 告诉相机拍摄完毕输出图片到指定的Uri
			startActivityForResult(imageCaptureIntent, 1);
		} else {
			// The map, the overlay on the tapped cell and the adapter's own selection are changed
			// together so they stay in step.
			if (mapRes.containsKey(ia.getFileName())) {
				mapRes.remove(ia.getFileName());
				isSel.setVisibility(View.GONE);
				mAdatper.removeSel(ia);
			} else {
				mapRes.put(ia.getFileName(), ia);
				isSel.setVisibility(View.VISIBLE);
				mAdatper.addSel(ia);
			}
		}
		countTxt.setText(mapRes.size() + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_btn:
			// Example: 9 shown of 20 found gives 15 and appends items 9 to 14; with 12 found,
			// setShowImage clamps to 12 and hides the more button.
			imageCount = imageCount + 6;
			showImage = setShowImage(showImage, allImage, imageCount);
			mAdatper.setNewDatas(showImage, mapRes);
			mGridView.setSelection(mGridView.getBottom());
			break;
		case R.id.file_sure_btn:
			Intent intent = new Intent();
			result = mapResToRes(mapRes);
			// The same extras are sent by onActivityResult: the list under SelectFileList and the
			// current count under imageCount.
			intent.putExtra("SelectFileList", (Serializable) result);
			intent.putExtra("imageCount", imageCount);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.file_return_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_file_chooser_show);
		Intent intent = getIntent();
		result = (List<ImageAdjunct>) intent
				.getSerializableExtra("SelectFileList");
		// A null or absent list yields an empty map.
		mapRes = this.resToMapRes(result);
		// Defaults to nine tiles when the caller passes no count.
		imageCount = intent.getIntExtra("ImageCount", 9);
		allImage = PhoneHelper.getNaviteImage(this);
		// setShowImage may hide the more button, so it has to be looked up first
		moreButton = (RelativeLayout) findViewById(R.id.more_btn);
		moreButton.setOnClickListener(this);
		showImage = this.setShowImage(showImage, allImage, imageCount);
		okBtn = (RelativeLayout) findViewById(R.id.file_sure_btn);
		okBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout) findViewById(R.id.file_return_btn);
		returnBtn.setOnClickListener(this);
		countTxt = (TextView) findViewById(R.id.sel_count);
		countTxt.setText(mapRes.size() + "");
		mGridView = (GridView) findViewById(R.id.imges_list);
		mGridView.setOnItemClickListener(this);
		mAdatper = new FileChooserAdapter(FileChooserActivity.this, showImage,
				mapRes);
		mGridView.setAdapter(mAdatper);
	}

	private List<ImageAdjunct> setShowImage(List<ImageAdjunct> show,
			List<ImageAdjunct> allImg, int count) {
		if (show == null) {
			show = new ArrayList<ImageAdjunct>();
		}
		if (count > allImg.size()) {
			count = allImg.size();
		}
		// Starts at the current size, so only new items are loaded and earlier thumbnails are not
		// compressed again.
		for (int i = show.size(); i < count; i++) {
			ImageAdjunct ia = allImg.get(i);
			Bitmap bitmap = PhoneHelper.compressBitMapSize(ia.getFilePath());
			ia.setThumbnail(bitmap);
			show.add(allImg.get(i));
		}
		// Hides the more button once every found image is shown, including when none are found.
		if (count >= allImg.size()) {
			moreButton.setVisibility(View.GONE);
		}
		return show;
	}

	private Map<String, ImageAdjunct> resToMapRes(List<ImageAdjunct> list) {
		Map<String, ImageAdjunct> map = new HashMap<String, ImageAdjunct>();
		if (list != null) {
			for (ImageAdjunct iAdjunct : list) {
				map.put(iAdjunct.getFileName(), iAdjunct);
			}
			return map;
		} else {
			return map;
		}
	}

	private List<ImageAdjunct> mapResToRes(Map<String, ImageAdjunct> map) {
		List<ImageAdjunct> list = new ArrayList<ImageAdjunct>();
		// Order follows HashMap key iteration, not the order of selection.
		Iterator<String> it = map.keySet().iterator();
		list.clear();
		String name;
		while (it.hasNext()) {
			name = it.next();
			ImageAdjunct iAdjunct = map.get(name);
			// Each returned item loses its Bitmap thumbnail, so no thumbnail is carried in the
			// result Intent.
			iAdjunct.setThumbnail(null);
			list.add(iAdjunct);
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String path;
			// With no target path held, a media-mounted broadcast for the camera folder is sent
			// and the newest image is taken as the photo.
			if (imagePath == null) {
				String file = FileUtil.getCameraPath(this, "");
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
						.parse("file://" + file)));
				path = ImageUtils.getLatestImage(this);
			} else {
				// Copies the captured file into the system gallery; a missing file is only
				// printed, and the newest image is still used as the result.
				try {
					ContentResolver cr = this.getContentResolver();

					// 把照片保存到系统相册
					MediaStore.Images.Media.insertImage(cr,
							imagePath, fileName, "");

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				path = ImageUtils.getLatestImage(this);
			}

			ImageAdjunct ia = new ImageAdjunct();
			ia.setFilePath(path);
			// The name is the part after the last slash, e.g. /sdcard/DCIM/a.jpg gives a.jpg,
			// which also becomes its key in mapRes.
			ia.setFileName(path.substring(path.lastIndexOf("/") + 1));
			mapRes.put(ia.getFileName(), ia);
			// A capture ends the chooser at once, with the new photo added to the selection.
			Intent intent = new Intent();
			result = mapResToRes(mapRes);
			intent.putExtra("SelectFileList", (Serializable) result);
			intent.putExtra("imageCount", imageCount);
			setResult(RESULT_OK, intent);
			finish();


		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imagePath = null;
		fileName = null;
	}
}
