/*
 * Screen that creates, edits or shows one board entry, picking its mode from the intent extras
 * "No" and "ifCanEdit". Each server call runs on its own thread, fills shared fields such as
 * mboard or convenerMap, then posts a Message to mHandler, which closes the wait dialog and
 * updates views on the main thread. The participant and responsible-person pickers return names,
 * shown as text, and numbers, kept as the view's tag, which doAdd and doEdit later send to the
 * server.
 */
package com.daldedex.oa.board.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SelectActivity;
import com.daldedex.oa.board.entity.Board;
import com.daldedex.oa.meeting.adapter.SpinnerTypeAdapter;
import com.daldedex.oa.meeting.ui.SelectPatisipateActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 新增看板
 * 
 */
public class BoardAddActivity extends Activity implements View.OnClickListener {
	private InfoApplication ia;
	private RelativeLayout mrelAdd;
	private RelativeLayout mrelCancel;
	private RelativeLayout mrelDelete;
	private TextView medtPaticipateMan;
	private TextView medtChargeMan;
	private TextView mtxtTitle;
	/**
	 * Message codes for mHandler; doAdd posts a literal 1, failures post -1 and an empty employee
	 * list posts 0, which only closes the wait dialog.
	 */
	protected final int MESSAGE_REFRESH_BOARD = 2;
	protected static final int MESSAGE_EDIT_BOARD = 3;
	private final int MESSAGE_EDIT_DELETE = 4;
	/**
	 * Request code for the participant picker; the responsible-person picker uses the literal 99.
	 */
	private final int OPENPATISIPATE = 1;
	private final int MESSAGE_GETEMP = 5;
	private Handler mHandler;
	private EditText medtTitle;
	private EditText medtContent;
	private Spinner mspChooseMan;
	private Board mboard;
	/**
	 * Employees keyed by number, loaded once on the first tap of the responsible-person field and
	 * reused after that.
	 */
	private HashMap<String, SelItem> convenerMap;
	private SpinnerTypeAdapter mAdapter;
	/**
	 * Zero-based participant type; the server gets it as mPos + 1, so spinner position 2 gives
	 * mPos 1 and ParticManType "2".
	 */
	private int mPos;
	private String mLookBoardNo;
	/**
	 * False means read-only viewing; new boards force it to true in iniData.
	 */
	boolean ifCanEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.board_add_activity);
		ia = (InfoApplication) getApplication();
		iniView();
	}

	private void iniView() {
		mrelAdd = (RelativeLayout) findViewById(R.id.board_add_save);
		mrelAdd.setOnClickListener(this);
		mrelCancel = (RelativeLayout) findViewById(R.id.board_add_cansel);
		mrelCancel.setOnClickListener(this);
		mrelDelete = (RelativeLayout) findViewById(R.id.board_add_delete);
		mrelDelete.setOnClickListener(this);
		mtxtTitle = (TextView) findViewById(R.id.board_add_head_txt);
		medtChargeMan = (TextView) findViewById(R.id.board_add_chargeman_edt);
		medtChargeMan.setOnClickListener(this);
		medtPaticipateMan = (TextView) findViewById(R.id.board_add_orderman_edt);
		medtPaticipateMan.setOnClickListener(this);
		medtTitle = (EditText) findViewById(R.id.board_add_title_edt);
		medtContent = (EditText) findViewById(R.id.board_add_context);
		mspChooseMan = (Spinner) findViewById(R.id.spinner_boardadd_convener);
		mspChooseMan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is a placeholder row, so only later rows open the picker.
				if (position != 0) {
					mPos = position - 1;
					showSelectPatisipateDialog();
					// Resetting to the placeholder lets the same type be chosen again, and the
					// listener call this triggers stops at the position check.
					mspChooseMan.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		mAdapter = new SpinnerTypeAdapter(BoardAddActivity.this);
		mspChooseMan.setAdapter(mAdapter);

		// Created on the main thread, so handleMessage runs there even though the worker threads
		// send the messages.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				// Every message closes the wait dialog, including codes with no other handling
				// such as 0.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case -1:// 有异常--显示加载出错 & 弹出错误消息
					UIHelper.showConnetionErrorTost(BoardAddActivity.this, (ExceptionType) msg.obj);
					break;
				case 1:
				case MESSAGE_EDIT_BOARD:
					// Add and edit replies are integer strings: "1" saves and closes, "0" shows a
					// failure toast, and any other value leaves the screen open with no toast.
					int result = Integer.parseInt(msg.obj.toString());
					switch (result) {
					case 0:
						UIHelper.showCustomTost(BoardAddActivity.this, 3, "保存失败", 0);
						break;
					case 1:
						UIHelper.showCustomTost(BoardAddActivity.this, 1, "保存成功", 0);
						// RESULT_OK tells the caller an add or edit succeeded; deletion reports
						// 100 instead.
						setResult(RESULT_OK);
						finish();
						break;
					default:
						break;
					}
					break;
				case MESSAGE_REFRESH_BOARD:
					if (mboard != null) {
						medtTitle.setText(mboard.lookBoardTitle);
						// The server can send the literal text "null" for an empty field, so that
						// text is never shown.
						if (mboard.lookBoardText != null && !mboard.lookBoardText.equalsIgnoreCase("null"))
							medtContent.setText(mboard.lookBoardText);
						if (mboard.particManNm != null && !mboard.particManNm.equalsIgnoreCase("null")) {
							medtPaticipateMan.setText(mboard.particManNm);
							// The tag keeps the participant numbers that a later save sends as
							// ParticManList.
							medtPaticipateMan.setTag(mboard.particManList);
						}
						if (StringUtils.isNotNullEmpty(mboard.manageManList)) {
							medtChargeMan.setText(mboard.manageManNm);
							medtChargeMan.setTag(mboard.manageManList);
						}
					}
					// View mode locks the inputs only after the fields are filled.
					if (!ifCanEdit) {
						medtPaticipateMan.setEnabled(false);
						medtTitle.setEnabled(false);
						medtContent.setEnabled(false);
						mspChooseMan.setEnabled(false);
					}
					break;
				case MESSAGE_EDIT_DELETE:
					int reslut = Integer.parseInt(msg.obj.toString());
					switch (reslut) {
					case 0:
						UIHelper.showCustomTost(BoardAddActivity.this, 3, "保存失败", 0);
						break;
					case 1:
						UIHelper.showCustomTost(BoardAddActivity.this, 1, "保存成功", 0);
						// Code 100 lets the caller tell a deletion apart from a save.
						setResult(100);
						finish();

						break;
					default:
						break;
					}
					break;
				case MESSAGE_GETEMP:
					// Employees have just been loaded, so the picker can open with a filled map.
					showLinkmanDialog();
					break;
				default:
					break;
				}
			}

		};
		iniData();
	}

	private void iniData() {
		Intent intent = getIntent();
		mLookBoardNo = intent.getStringExtra("No");
		ifCanEdit = intent.getBooleanExtra("ifCanEdit", false);//是否是修改界面
		// A key plus edit permission means edit mode; the board is loaded and both save and delete
		// stay visible.
		if (mLookBoardNo != null && !mLookBoardNo.equalsIgnoreCase("") && ifCanEdit) { // 修改
			getLookBoardByNet(mLookBoardNo); // 获取要显示的看板数据
			mtxtTitle.setText("修改看板");
		} else if (mLookBoardNo != null && !mLookBoardNo.equalsIgnoreCase("") && !ifCanEdit) {
			// A key without edit permission means view mode, so save and delete are hidden.
			getLookBoardByNet(mLookBoardNo); // 获取要显示的看板数据
			mtxtTitle.setText("查看看板");
			mrelAdd.setVisibility(View.GONE);
			mrelDelete.setVisibility(View.GONE);
		} else {// 新建
			ifCanEdit = true;
			mrelDelete.setVisibility(View.GONE);
		}

	}

	/**
	 * 联网获取看板数据
	 */
	private void getLookBoardByNet(final String no) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();

				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				// The request uses the field mLookBoardNo, which iniData sets before this call.
				param.put("LookBoardNo", mLookBoardNo);
				HttpTools ht = new HttpTools(ia, "GetLookBoardByNo", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);

				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					msg.what = MESSAGE_REFRESH_BOARD;

					mboard = new Board();
					// Each value is read from the current record of the returned DataSet.
					mboard.lookBoardNo = dataSet.getFieldValue("LookBoardNo");
					mboard.lookBoardTitle = dataSet.getFieldValue("LookBoardTitle");
					mboard.lookBoardText = dataSet.getFieldValue("LookBoardText");
					mboard.particManType = dataSet.getFieldValue("ParticManType");
					mboard.particManList = dataSet.getFieldValue("ParticManList");
					mboard.particManNm = dataSet.getFieldValue("ParticManNm");
					mboard.manageManNm = dataSet.getFieldValue("ManageManNm");
					mboard.manageManList = dataSet.getFieldValue("ManageManList");
					// Restores the stored type as a zero-based index, so "3" gives mPos 2, and the
					// next save sends "3" again.
					if (mboard != null && !mboard.particManType.equalsIgnoreCase(""))
						mPos = Integer.parseInt(mboard.particManType) - 1;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}

				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The dialog opens before mHandler can run, since both happen on the main thread and the
		// reply waits in its queue.
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	private void showSelectPatisipateDialog() {
		Intent intent = new Intent(this, SelectPatisipateActivity.class);
		// Passes the current type so the picker knows which kind of participant list to offer.
		intent.putExtra("POS", mPos);
		startActivityForResult(intent, OPENPATISIPATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OPENPATISIPATE && resultCode == RESULT_OK) {
			// Names go in the text and numbers in the tag; doAdd and doEdit read the tag only when
			// the text is not blank.
			medtPaticipateMan.setText(data.getStringExtra("SelNms"));
			medtPaticipateMan.setTag(data.getStringExtra("SelNos"));
		}
		if (requestCode == 99 && resultCode == RESULT_OK) {
			medtChargeMan.setText(data.getStringExtra("SelNms"));
			medtChargeMan.setTag(data.getStringExtra("SelNos"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.board_add_cansel:
			finish();
			break;
		case R.id.board_add_delete:// 删除按钮
			doDelete();
			break;
		case R.id.board_add_save:// 保存按钮
			// A board with no key has never been stored, so saving creates it; otherwise it
			// updates the existing one.
			if (mLookBoardNo == null || mLookBoardNo.equalsIgnoreCase(""))// 没有主键，肯定是添加
				doAdd();
			else
				doEdit();
			break;
		case R.id.board_add_chargeman_edt:// 责任人
			// The first tap loads the employees, and MESSAGE_GETEMP opens the picker once they
			// arrive.
			if (convenerMap == null)
				doGetUnselMan(true);
			else
				showLinkmanDialog();
			break;
		case R.id.board_add_orderman_edt:// 参与人
			// In view mode the participant field does not open the type spinner.
			if (ifCanEdit) {
				mspChooseMan.performClick();
			}
			break;
		default:
			break;
		}
	}

	private void showLinkmanDialog() {
		Intent intent = new Intent(this, SelectActivity.class);
		// The picker gets the whole employee map and returns the chosen names and numbers under
		// request code 99.
		intent.putExtra("Datas", convenerMap);
		startActivityForResult(intent, 99);
	}

	/**
	 * 获取未被选择的成员
	 */
	private void doGetUnselMan(final boolean isSingle) {

		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "QueryEmp", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);

				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					// The map is replaced even when the reply is empty, so later taps open the
					// picker without reloading.
					convenerMap = new HashMap<String, SelItem>();

					// An empty result posts code 0, which only closes the wait dialog, so no
					// picker opens on that tap.
					if (dataSet.getRecordCount() != 0) {
						dataSet.first();

						SelItem item;
						while (!dataSet.eof()) {
							item = new SelItem();
							item.setselNo(dataSet.getFieldValue("EmpNo"));
							item.setselName(dataSet.getFieldValue("EmpNm"));

							// The search code is the first pinyin of a Chinese name, or the name
							// itself otherwise.
							String temp = item.getselName();
							if (HanziUtil.isChineseChar(temp))
								temp = HanziUtil.getFirstPinYin(temp);
							item.setselCode(temp);
							// The cursor moves on after the item is built, so the current record
							// is not skipped.
							dataSet.next();

							// Keyed by employee number, so a repeated number keeps only the last
							// record.
							convenerMap.put(item.getselNo(), item);
						}

						msg.what = MESSAGE_GETEMP;
					} else {
						msg.what = 0;
					}

				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}

				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	private void doDelete() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();

				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("LookBoardNo", mLookBoardNo);
				HttpTools ht = new HttpTools(((InfoApplication) getApplication()), "DeleteLookBoard", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);

				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					// The reply string is parsed by mHandler like an add or edit reply: "1" means
					// deleted.
					msg.what = MESSAGE_EDIT_DELETE;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "保存中...", false, false);
	}

	/**
	 * 保存数据
	 */
	private void doAdd() {
		// A blank or whitespace-only title stops the save before any request is made.
		if (medtTitle.getText().toString().trim().equalsIgnoreCase("")) {
			UIHelper.showCustomTost(BoardAddActivity.this, 3, "请填写标题！", 0);
		} else {
			Thread t = new Thread() {
				public void run() {
					Message msg = new Message();

					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());

					param.put("LookBoardTitle", medtTitle.getText().toString());
					param.put("LookBoardText", medtContent.getText().toString());
					// The participant list and its type are sent only when names were chosen;
					// otherwise the type defaults to "1" with no list.
					if (!medtPaticipateMan.getText().toString().trim().equalsIgnoreCase("")) {
						param.put("ParticManList", medtPaticipateMan.getTag().toString());
						param.put("ParticManType", (mPos + 1) + "");
					} else {
						param.put("ParticManType", "1");
					}
					// The responsible-person numbers are sent only when a name is shown in the
					// field.
					if (!medtChargeMan.getText().toString().trim().equalsIgnoreCase("")) {
						param.put("ManageManList", medtChargeMan.getTag().toString());
					}

					HttpTools ht = new HttpTools(((InfoApplication) getApplication()), "AddLookBoard", param);
					HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);

					if (res.isIsSuccess()) {
						String value = res.getResultStr();
						// Code 1 is handled the same way as MESSAGE_EDIT_BOARD.
						msg.what = 1;
						msg.obj = value;
					} else {
						msg.what = -1;
						msg.obj = res.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);
				}
			};
			t.start();
			UIHelper.showCustomWaitDialog(this, "保存中...", false, false);
		}
	}

	private void doEdit() {
		// Same blank-title check as doAdd, since editing can also clear the title.
		if (medtTitle.getText().toString().trim().equalsIgnoreCase("")) {
			UIHelper.showCustomTost(BoardAddActivity.this, 3, "请填写标题！", 0);
		} else {
			Thread t = new Thread() {
				public void run() {
					Message msg = new Message();
					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
					// The key tells the server which board to update; the other parameters follow
					// the same rules as in doAdd.
					param.put("LookBoardNo", mLookBoardNo);

					param.put("LookBoardTitle", medtTitle.getText().toString());
					param.put("LookBoardText", medtContent.getText().toString());

					if (!medtPaticipateMan.getText().toString().trim().equalsIgnoreCase("")) {
						param.put("ParticManList", medtPaticipateMan.getTag().toString());
						param.put("ParticManType", (mPos + 1) + "");
					} else {
						param.put("ParticManType", "1");
					}
					if (!medtChargeMan.getText().toString().trim().equalsIgnoreCase("")) {
						param.put("ManageManList", medtChargeMan.getTag().toString());
					}

					HttpTools ht = new HttpTools(((InfoApplication) getApplication()), "EditLookBoard", param);
					HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);

					if (res.isIsSuccess()) {
						String value = res.getResultStr();
						msg.what = MESSAGE_EDIT_BOARD;
						msg.obj = value;
					} else {
						msg.what = -1;
						msg.obj = res.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);
				}
			};
			t.start();

			UIHelper.showCustomWaitDialog(this, "保存中...", false, false);
		}
	}

}
