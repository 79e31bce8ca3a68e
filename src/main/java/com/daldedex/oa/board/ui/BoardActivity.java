/*
 * Screen listing the user's work boards, loaded from the server. onCreate sets the layout, and
 * iniView wires the buttons, list and adapter, then iniData creates the Handler before the first
 * fetch. getlookBoardListForNet runs the GetLookBoardList request on a background thread and turns
 * the DataSet into Board objects. It then posts a message that the main-thread Handler uses to
 * refresh the adapter or show the error, closing the wait dialog either way. Tapping a row opens
 * the personal or team board screen, and a RESULT_OK from any child started with OPEN_ADD reloads
 * the list.
 */
package com.daldedex.oa.board.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.board.adapter.BoardAdapter;
import com.daldedex.oa.board.entity.Board;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardActivity extends Activity implements View.OnClickListener {

	private RelativeLayout mrelExit;// 左上角返回按钮
	private RelativeLayout mrelAdd;// 右上按钮
	private RelativeLayout mrelnull;
	private ListView mlvData;
	private List<Board> mlistBoard;
	private InfoApplication ia;// 全局上下文

	private Handler mHandler;
	private BoardAdapter mAdapter;

	/**
	 * Handler message codes; with MESSAGE_ERROR, msg.obj carries the ExceptionType to display.
	 */
	private final int MESSAGE_ERROR = -1;
	private final int MESSAGE_REFRESH_BOARD = 1;

	/**
	 * The same request code serves the add screen and both board screens, so RESULT_OK from any of
	 * them triggers a reload.
	 */
	private final int OPEN_ADD = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ia = (InfoApplication) getApplication();
		setContentView(R.layout.board_activity);
		iniView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful child result refetches; cancelling or going back leaves the current
		// list as is.
		if (requestCode == OPEN_ADD && resultCode == RESULT_OK) {
			getlookBoardListForNet();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.board_main_return_llayout:
			finish();
			break;
		case R.id.board_main_add_llayout:
			Intent OpenAddActivity = new Intent(this, BoardAddActivity.class);
			startActivityForResult(OpenAddActivity, OPEN_ADD);
			break;
		default:
			break;
		}
	}

	private void iniView() {

		mrelAdd = (RelativeLayout) findViewById(R.id.board_main_add_llayout);
		mrelAdd.setOnClickListener(this);

		mrelExit = (RelativeLayout) findViewById(R.id.board_main_return_llayout);
		mrelExit.setOnClickListener(this);

		mlistBoard = new ArrayList<Board>();

		mrelnull = (RelativeLayout) findViewById(R.id.board_main_body_list_null);
		mlvData = (ListView) findViewById(R.id.board_main_body_list);
		mlvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The Board is read from the row view's tag, not looked up by position, so the
				// adapter must tag each row.
				Board item = (Board) view.getTag();
				// Personal boards pass the whole Serializable Board; team boards pass only number,
				// title and edit flag.
				if (item.empLookBoardMark) {
					Intent intent = new Intent(BoardActivity.this,
							EmpBoardItemActivity.class);
					intent.putExtra("Board", item);
					startActivityForResult(intent, OPEN_ADD);
				} else {
					Intent intent = new Intent(BoardActivity.this,
							BoardWorkActivity.class);
					intent.putExtra("No", item.lookBoardNo);
					intent.putExtra("Name", item.lookBoardTitle);
					intent.putExtra("IfCanEdit", item.ifCanEdit);
					startActivityForResult(intent, OPEN_ADD);

				}
			}
		});
		// The empty view is shown whenever the adapter has no rows, including before the first
		// load completes.
		mlvData.setEmptyView(mrelnull);

		mAdapter = new BoardAdapter(this, mlistBoard);
		mlvData.setAdapter(mAdapter);

		// Must run after the adapter is set, because the handler's refresh message calls mAdapter.
		iniData();
	}

	private void iniData() {
		// Built on the UI thread, so handleMessage runs there; it must exist before the fetch
		// thread posts to it.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int rMsg = msg.what;
				switch (rMsg) {
				case MESSAGE_ERROR:
					ExceptionType ee = (ExceptionType) msg.obj;
					UIHelper.showConnetionErrorTost(BoardActivity.this, ee);
					break;
				case MESSAGE_REFRESH_BOARD:
					mAdapter.setNewDatas(mlistBoard);
					break;
				default:
					break;
				}
				// Runs for every message code, so the wait dialog closes on success and on error
				// alike.
				UIHelper.cancelCustomWaitDialog();
			}
		};
		getlookBoardListForNet();
	}

	private void getlookBoardListForNet() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "GetLookBoardList", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					// The field is swapped for a new list off the main thread; the adapter sees it
					// only when the refresh message calls setNewDatas.
					mlistBoard = fillBoardDataSet(dataSet);
					msg.what = MESSAGE_REFRESH_BOARD;
				} else {
					msg.what = MESSAGE_ERROR;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// Shown right after the thread starts; the handler dismisses it when the result message
		// arrives.
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	private List<Board> fillBoardDataSet(DataSet ds) {
		List<Board> boards = new ArrayList<Board>();
		// A null DataSet gives an empty list, so the empty view appears instead of rows.
		if (ds != null) {
			while (!ds.eof()) {
				Board b = new Board();
				// Flags are true only for "1", in any letter case; "0" or any other text gives
				// false.
				b.ifCanEdit = ds.getFieldValue("IfCanEdit").equalsIgnoreCase(
						"1");
				b.lookBoardNo = ds.getFieldValue("LookBoardNo");
				b.lookBoardTitle = ds.getFieldValue("LookBoardTitle");
				b.manageManNm = ds.getFieldValue("ManageManNm");
				b.mostEarly = ds.getFieldValue("MostEarly");
				b.empLookBoardMark = ds.getFieldValue("EmpLookBoardMark")
						.equalsIgnoreCase("1");
				boards.add(b);
				// Advancing the cursor is what ends the loop at eof; without it the same row
				// repeats forever.
				ds.next();
			}
		}
		return boards;

	}
}
