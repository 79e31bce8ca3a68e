/*
 * Receives files shared from other apps through ACTION_SEND or ACTION_SEND_MULTIPLE and lets the
 * user send them on as a message, as a mail or as a resource upload. onCreate copies the incoming
 * action, type and stream Uris into receiveIntent, then either keeps the three-row menu or opens
 * the launcher activity of the package and finishes. Tapping a row stores its tag in selectItem
 * and starts a login, and the login handler's onSucceed calls chooseMethodShare. That method
 * forwards receiveIntent to the chosen screen, or builds ImageAdjunct records and passes them to
 * ResourceUtil.uploadFile. onActivityResult handles request codes 1 and 98.
 */
package com.daldedex.oa.main.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIAddHelper;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.util.UserLoginUtil;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.base.widget.BaseDialog;
import com.daldedex.oa.base.widget.UserLoginHandler;
import com.daldedex.oa.config.entity.Employee;
import com.daldedex.oa.email.ui.SelMailBoxActivity;
import com.daldedex.oa.linkman.ui.LinkmanCommonUseActicitiy;
import com.daldedex.oa.main.adapter.MainObjAddSelAdapter;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.entity.ImageAdjunct;
import com.daldedex.oa.message.ui.InfoSelect_Man;
import com.daldedex.oa.resource.entity.Folder;
import com.daldedex.oa.resource.util.ResourceUtil;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SystemShareDialog extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/* 关闭 */
	private RelativeLayout closeRel;
	private ListView mLv;
	private InfoApplication ia;
	private MainObjAddSelAdapter mAdapter;
	/**
	 * Menu rows, each a map with a "tag" key (msg, mail or resource) and a display "name" key.
	 * They are built in iniView only when the list is null or empty, so rows are not added twice.
	 */
	private ArrayList<HashMap<String, String>> objList;
	private Context ctx;
	/**
	 * Created in iniView, which maps message codes -4, -3, -2, -1, 1 and 5 to actions.
	 */
	private Handler mHandler = null;
	/**
	 * Files prepared for upload by the resource branch of chooseMethodShare; it stays null until
	 * that branch finds stream Uris.
	 */
	private List<ImageAdjunct> mAdjuncts = null;
	/**
	 * Tag of the tapped menu row, read from the row view's tag; null makes chooseMethodShare fall
	 * back to msg.
	 */
	private String selectItem;
	private boolean isRegister;
	UserLoginHandler userHandler;
	private UserLoginUtil loginUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obj_add_sel_dialog);
		ia = (InfoApplication) getApplication();
		this.ctx = this;
		// A fresh Intent carries forward only the action, the type and the stream extra, so the
		// later setClass calls send just those to the target screen.
		this.receiveIntent = new Intent();
		receiveIntent.setAction(getIntent().getAction());
		receiveIntent.setType(getIntent().getType());
		// A single share carries one Parcelable Uri and a multiple share carries an ArrayList of
		// them; with a null type, neither is copied.
		if (Intent.ACTION_SEND.equals(getIntent().getAction())
				&& getIntent().getType() != null) {
			receiveIntent.putExtra(Intent.EXTRA_STREAM, (Parcelable) getIntent().getParcelableExtra(
					Intent.EXTRA_STREAM));
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())
				&& getIntent().getType() != null) {
			receiveIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
					getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		}
		// A successful login resumes the share flow with whichever row was selected.
		userHandler = new UserLoginHandler(this) {

			@Override
			public void onSucceed() {
				chooseMethodShare();
			}
		};
		loginUtil = new UserLoginUtil(this, userHandler);
		
		// When checkFristUse returns false, the user counts as registered; otherwise the
		// IsRegister flag in the daldedex preferences decides, defaulting to false.
		SharedPreferences sp = getSharedPreferences("daldedex", Context.MODE_PRIVATE);
		if(!UIHelper.checkFristUse(this)){
			isRegister = true;
		}else{
			isRegister = sp.getBoolean("IsRegister", false);
		}
		// Without registration, or when registered but not logged in, the launcher activity found
		// for com.valbenor.oa is opened and this activity finishes.
		if(isRegister){
			if(!loginUtil.IsLogining()){
				try {
					openApp(SystemShareDialog.this, "com.valbenor.oa");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				this.finish();
			}
		}else{
			try {
				openApp(SystemShareDialog.this, "com.valbenor.oa");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			this.finish();
		}
		iniView();
		
	}
	
	Intent receiveIntent;

	/**
	 * Dispatches on the selected tag, compared case-insensitively; a tag other than msg, mail or
	 * resource does nothing.
	 */
	private void chooseMethodShare() {
		String tag = "";
		if (selectItem == null) {
			tag = "msg";
		} else {
			tag = selectItem;
		}

		if (tag.equalsIgnoreCase("msg")) {

			receiveIntent.setClass(SystemShareDialog.this, InfoSelect_Man.class);
			startActivity(receiveIntent);
			this.finish();

		} else if (tag.equalsIgnoreCase("mail")) {

			receiveIntent.setClass(SystemShareDialog.this,
					SelMailBoxActivity.class);
			receiveIntent.putExtra("IsFromMain", true);

			startActivity(receiveIntent);
			this.finish();

		} else if (tag.equalsIgnoreCase("resource")) {
			// Only a single share of any non-null type, or a multiple share whose type starts with
			// image/, yields Uris. For example, a multiple share of type video/mp4 leaves
			// receivedUriList null, so no new adjuncts are built.
			String action = receiveIntent.getAction();
			String type = receiveIntent.getType();

			List<Uri> receivedUriList = null;
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				receivedUriList = new ArrayList<Uri>();
				Uri receivedUri = receiveIntent
						.getParcelableExtra(Intent.EXTRA_STREAM);

				receivedUriList.add(receivedUri);
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
					&& type != null) {
				if (type.startsWith("image/")) {
					receivedUriList = receiveIntent
							.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				}
			}

			if (receivedUriList != null) {
				mAdjuncts = new ArrayList<ImageAdjunct>();
				for (Uri u : receivedUriList) {
					String path = u.getPath();
					String img_path = "";

					// Resolves a content Uri to a file path through the MediaStore DATA column;
					// with no cursor, no row or no value, the Uri's own path is used.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = managedQuery(u, proj, null, null,
							null);

					if (actualimagecursor != null) {

						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

						img_path = actualimagecursor.moveToFirst() ? actualimagecursor
								.getString(actual_image_column_index) : null;

					} else {
						img_path = null;
					}
					if (img_path == null) {

						/* 查询不到时直接使用 Uri 的路径 */
						img_path = path;
					}

					ImageAdjunct adjunct = new ImageAdjunct();
					adjunct.setFilePath(img_path);
					// The file name is everything after the last slash, so "/sdcard/a/b.jpg" gives
					// "b.jpg"; a path with no slash gets lastIndexOf -1 and is kept whole.
					adjunct.setFileName(img_path.substring(img_path
							.lastIndexOf("/") + 1));
					mAdjuncts.add(adjunct);
				}
			}
			if (mAdjuncts == null) {
				return;
			}
			final int size = mAdjuncts.size();
			// A single file gets a rename prompt before upload; several files upload at once under
			// their derived names.
			if (size == 1) {
				// The stored name already has no slash, so this substring keeps it whole.
				String img_path = mAdjuncts.get(0).getFileName();
				String filePath = img_path.substring(img_path.lastIndexOf("/") + 1);
				// A name without a dot is kept whole, with an empty extension.
				int dot = filePath.lastIndexOf(".");
				if (dot < 0) {
					dot = filePath.length();
				}
				// For "report.final.pdf" the last dot is at index 12, which gives the base name
				// "report.final" and the extension ".pdf".
				final String fileName = filePath.substring(0, dot);
				final String unit = filePath.substring(dot, filePath.length());
				final EditText inputServer = new EditText(this);
				inputServer.setText(fileName);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("文件名").setIcon(android.R.drawable.ic_dialog_info)
						.setView(inputServer).setNegativeButton("取消", null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An emptied field restores the original base name, and the extension is
						// always added back, so the user edits only the part before the last dot.
						String newFileName = inputServer.getText().toString();
						if(StringUtils.isEmpty(newFileName)){
							newFileName = fileName;
							inputServer.setText(newFileName);
						}
						mAdjuncts.get(0).setFileName(newFileName + unit);
						ResourceUtil.uploadFile(mAdjuncts, SystemShareDialog.this);
					}
				});
				builder.show();
			}else{
				ResourceUtil.uploadFile(mAdjuncts, this);
			}
		}
	}

	/**
	 * Binds the close control and the menu list, fills the default rows, and creates the Handler.
	 */
	private void iniView() {
		/* 关闭 */
		closeRel = (RelativeLayout) findViewById(R.id.obj_add_sel_close);
		closeRel.setOnClickListener(this);

		mLv = (ListView) findViewById(R.id.obj_add_sel_lv);
		if (objList == null || objList.size() == 0) {
			objList = new ArrayList<HashMap<String, String>>();

			HashMap<String, String> obj = new HashMap<String, String>();
			obj.put("tag", "msg");
			obj.put("name", "发送消息");
			objList.add(obj);

			HashMap<String, String> obj1 = new HashMap<String, String>();
			obj1.put("tag", "mail");
			obj1.put("name", "发送信件");
			objList.add(obj1);

			HashMap<String, String> obj2 = new HashMap<String, String>();
			obj2.put("tag", "resource");
			obj2.put("name", "上传资料");
			objList.add(obj2);

		}

		mAdapter = new MainObjAddSelAdapter(ctx, objList);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(this);

		// Codes -4, -3 and -2 open another screen and finish. Code -1 shows a connection error
		// only when an ExceptionType is attached. Code 1 asks before opening
		// LinkmanCommonUseActicitiy, and code 5 opens it directly. Every message, whatever its
		// code, ends by cancelling the wait dialog.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int mid = msg.what;
				switch (mid) {
				case -4:
					UIAddHelper.showSendMessage(ctx, ia.getUserMarkNo());
					finish();
					break;
				case -3:
					Intent intent = new Intent(ctx,
							LinkmanCommonUseActicitiy.class);
					SystemShareDialog.this.startActivityForResult(intent, 1);
					finish();
					break;
				case -2:
					UIHelper.showMessageInfo(ctx);
					finish();
					break;
				case -1:
					if (msg.obj != null) {
						UIHelper.showConnetionErrorTost(ctx,
								(ExceptionType) msg.obj);
					}
					break;
				case 1:
					final BaseDialog bDialog = new BaseDialog(
							ctx,
							"　　企业还未注册员工，无法发送消息，是否立即注册员工？");
					bDialog.setOnDialogYesClickListener(new PublicImpl() {
						@Override
						public void publicMethod() {
							Intent intent = new Intent(ctx,
									LinkmanCommonUseActicitiy.class);
							startActivityForResult(intent, 1);
						}
					});
					bDialog.show();
					break;
				case 5:
					Intent intent1 = new Intent(ctx,
							LinkmanCommonUseActicitiy.class);
					startActivityForResult(intent1, 1);
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.obj_add_sel_close:
			this.finish();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row view's tag supplies the menu tag, and a tag that is not a String would fail this
		// cast; position and id are not used.
		selectItem = (String) view.getTag();
		// The share continues only through the login handler's onSucceed.
		loginUtil.Login();
	}

	/**
	 * For request code 1, RESULT_OK runs chooseMethodShare again and any other result finishes.
	 * When data is also present, the returned Emps list and MsgStr are offered for SMS
	 * notification.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			chooseMethodShare();
		} else if (requestCode == 1) {
			this.finish();
		}
		if (requestCode == 1 && data != null && resultCode == RESULT_OK) {
			List<Employee> emps = (List<Employee>) data
					.getSerializableExtra("Emps");
			String msgStr = data.getStringExtra("MsgStr");
			ShowDlg4MsgToEmp(emps, msgStr);
		} else if (requestCode == 98) {
			/* 1：上传成功，-2：上传失败 */
			if (resultCode == 1) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.putExtra("isShare", true);

				Folder folder = new Folder();
				folder.setDataFolderNo("");
				folder.setDataFolderName("未分类");
				folder.setIfUp(true);

				intent.putExtra("Folder", folder);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The target is named by a fixed package and class, so the intent does not depend
				// on intent resolution.
				ComponentName cn = new ComponentName("com.valbenor.oa",
						"com.daldedex.oa.resource.ui.FileListActivity");
				intent.setComponent(cn);
				startActivity(intent);
			} else if (resultCode == -2) {
				UIHelper.showCustomTost(this,
						2, "附件上传失败",
						1);
			}
			finish();
		}
	}

	/**
	 * The SMS go out only when the confirmation dialog's yes listener fires.
	 */
	private void ShowDlg4MsgToEmp(final List<Employee> emps, final String msgStr) {
		final BaseDialog bDialog = new BaseDialog(ctx, getResources()
				.getString(R.string.ini_inform_emp));
		bDialog.setOnDialogYesClickListener(new PublicImpl() {
			@Override
			public void publicMethod() {
				doSendInform(emps, msgStr);
			}
		});
		bDialog.show();
	}

	/**
	 * Employees with a null or empty phone number are skipped, and the placeholder nikeName in the
	 * template is replaced by each employee's code.
	 */
	private void doSendInform(List<Employee> emps, String msgStr) {
		SmsManager sms = SmsManager.getDefault();
		for (Employee emp : emps) {
			if (emp.getPhone() == null || emp.getPhone().equals(""))
				continue;

			String temp = msgStr.replace("nikeName", emp.getEmpCode());

			// Texts over 70 characters are split with divideMessage and sent as multipart, so a
			// 100-character text goes as parts while a 70-character one goes as a single text.
			if (temp.length() > 70) {
				ArrayList<String> msgs = sms.divideMessage(temp);
				sms.sendMultipartTextMessage(emp.getPhone(), null, msgs, null,
						null);
			} else
				sms.sendTextMessage(emp.getPhone(), null, temp, null, null);
		}

		// The toast appears once the loop ends; no sent or delivery PendingIntents are passed, so
		// it reflects only that sending was requested.
		UIHelper.showCustomTost(SystemShareDialog.this,
				1, "发送成功!",
				0);
	}
	
	/**
	 * Queries the launcher activities of packageName and takes the class name of the first match.
	 * It then builds a new-task launcher intent for that class under the caller's own package
	 * name.
	 */
	public static void openApp(Context cont, String packageName) throws PackageManager.NameNotFoundException
    {
        PackageManager pm = cont.getPackageManager();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageName);
        List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
        ResolveInfo ri = apps.iterator().next();
        if (ri != null)
        {
            String className = ri.activityInfo.name;
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName(cont.getPackageName(), className);
            intent.setComponent(cn);
            cont.startActivity(intent);
        }
    }

}
