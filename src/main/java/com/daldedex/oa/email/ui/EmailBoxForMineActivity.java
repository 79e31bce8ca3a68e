/*
 * Lists the user's mailboxes, either personal ones or managed ones depending on the "IsMyEmailBox"
 * extra. onCreate reads that flag, builds the Handler, then builds the views, picking the title,
 * footer and buttons by the flag. Each onResume starts a worker thread that requests
 * "GetMailBoxList" or "GetManageMailBoxList" with the user mark. The thread parses the DataSet
 * into a new list held in mboxs and posts a message. On the UI thread the Handler closes the wait
 * dialog and either hands the list to the adapter or shows an error toast. Tapping a row opens
 * that box's mail list.
 */
package com.daldedex.oa.email.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.email.adapter.MailBoxAdapter;
import com.daldedex.oa.email.entity.MailBox;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: 邮箱列表</p>
 */
public class EmailBoxForMineActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout returnBtn, addBtn, moreBtn, viewAll, viewUnOver;// 内部控件

	/**
	 * Volatile because a worker thread replaces this reference in analysisData while the UI thread
	 * reads it in handleMessage; the reference is swapped, never the list in place.
	 */
	private volatile List<MailBox> mboxs;// 信箱列表
	private ListView mboxLv;// 信箱ListView
	private MailBoxAdapter mbAdapter;// Adapter
	private Context ctx;// 上下文
	private RelativeLayout mainRel, buttomRel;
	private InfoApplication ia;
	private RelativeLayout mineFootRel, manageFootRel;// 脚
	private Handler mHandler;// Handler
	private PopupWindow pw;// PopupWindow
	private RelativeLayout lvEmptyView;// ListView空视图
	private boolean isMyEmailBox = true;// 是否为我的信箱
	private TextView titleTxt;

	/**
	 * Message.what codes set by the fetch threads and matched in handleMessage; the bytes widen to
	 * int in that switch.
	 */
	private final byte GetDataSucces = 1, GetDataError = 2, AppError = -1;// 消息类型,正常,网络异常,程序异常

	/**
	 * ListView每行点击事件
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each row view is expected to carry its MailBox as its tag; position and id are not used.
		MailBox mb = (MailBox) view.getTag();// 获取信箱
		Intent intent = new Intent(this, EmailListActivity.class);// 并创建新Intent对象
		intent.putExtra("MailBoxNo", mb.getMailBoxNo());// 存入信箱编号
		intent.putExtra("MailBoxNm", mb.getMailBoxName());// 存入信箱名称
		// 存入是否为我的信箱
		intent.putExtra("IsMyEmailBox", isMyEmailBox);
		// Request code 99; onActivityResult only forwards to super, and the list is reloaded by
		// onResume when this screen comes back.
		startActivityForResult(intent, 99);// 跳转界面
	}

	/**
	 * 单击事件分发
	 */
	public void onClick(View v) {
		switch (v.getId()) {// 判断ID
		case R.id.mailbox_list_return:// 返回按钮
			finish();// 关闭界面
			break;
		case R.id.mailbox_list_more:// 更多按钮
			// mainRel anchors the popup and buttomRel's height sets its vertical offset; the more
			// button is wired only in manage mode.
			showPopMenu(mainRel, buttomRel);// 显示更多Menu
			break;
		case R.id.mail_all_rel:// 全部信件按钮
			// These rows get listeners only inside showPopMenu, after pw has been created, so pw
			// is set when they are clicked.
			pw.dismiss();// 关闭Menu
			break;
		case R.id.mail_unover_rel:// 未办结信件按钮
			pw.dismiss();// 关闭Menu
			Intent intentEx = new Intent(this, EmailListForUndealActivity.class);// 并创建新Intent对象
			startActivity(intentEx);// 跳转界面
			// This screen is closed so the unfinished-mail screen replaces it instead of stacking
			// above it.
			this.finish();// 关闭界面
			break;
		case R.id.mailbox_list_add:// 撰写按钮
			Intent intent = new Intent(this, SelMailBoxActivity.class);// 并创建新Intent对象
			intent.putExtra("IsFromMain", true);
			this.startActivityForResult(intent, 98);// 跳转界面
			break;
		default:// 默认未注册
			break;
		}
	}

	/**
	 * 跳转后返回结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No request code is handled here; refreshing after any child screen happens in onResume.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Activity创建时被调用
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emailbox_list);// 设置容器
		this.ctx = this;// 存储上下文
		// Defaults to true, so an intent without the extra shows the personal mailboxes.
		this.isMyEmailBox = this.getIntent().getBooleanExtra("IsMyEmailBox",
				true);// 获取是否为我的信箱

		// ia and mHandler, then mboxs and mbAdapter, must all exist before onResume starts a fetch
		// whose reply uses them.
		this.iniObject();// 初始化对象
		this.iniView();// 初始化控件
		// onResume, which follows, loads the list.
	}

	/**
	 * <br>功能简述:初始化控件
	 */
	private void iniView() {
		mainRel = (RelativeLayout) findViewById(R.id.mailbox_list_main);
		buttomRel = (RelativeLayout) findViewById(R.id.mailbox_list_foot);

		// mboxs must exist before the adapter is built, because the adapter starts with this same
		// list.
		this.mboxs = new ArrayList<MailBox>();// 创建列表对象
		mboxLv = (ListView) findViewById(R.id.mail_box_lv);// 获取信箱ListView

		lvEmptyView = (RelativeLayout) findViewById(R.id.mail_box_lv_empty);
		// The ListView shows this view whenever the adapter is empty, e.g. before the first reply
		// or when no boxes come back.
		mboxLv.setEmptyView(lvEmptyView);

		mbAdapter = new MailBoxAdapter(this, mboxs);// 初始化适配器
		mboxLv.setAdapter(mbAdapter);// 加载适配器到ListView
		mboxLv.setOnItemClickListener(this);// 添加监听器

		titleTxt = (TextView) findViewById(R.id.mailbox_title_text);

		// 判断是否为我的信箱
		if (isMyEmailBox) {
			titleTxt.setText("我的信箱");
			mineFootRel = (RelativeLayout) findViewById(R.id.mailbox_list_foot_mine);// 获取底部布局
			mineFootRel.setVisibility(RelativeLayout.VISIBLE);// 显示底部布局

			addBtn = (RelativeLayout) findViewById(R.id.mailbox_list_add);// 获取添加按钮
			addBtn.setOnClickListener(this);// 添加监听

			// The lookup is scoped to the visible footer, so it finds that footer's return button
			// even if both footers hold this id.
			returnBtn = (RelativeLayout) mineFootRel
					.findViewById(R.id.mailbox_list_return);// 获取返回按钮
			returnBtn.setOnClickListener(this);// 添加监听
		} else {
			titleTxt.setText("信箱管理");
			manageFootRel = (RelativeLayout) findViewById(R.id.mailbox_list_foot_manage);// 获取底部布局
			manageFootRel.setVisibility(RelativeLayout.VISIBLE);// 显示底部布局

			returnBtn = (RelativeLayout) manageFootRel
					.findViewById(R.id.mailbox_list_return);// 获取返回按钮
			returnBtn.setOnClickListener(this);// 添加监听

			moreBtn = (RelativeLayout) findViewById(R.id.mailbox_list_more);// 获取更多按钮
			moreBtn.setOnClickListener(this);// 添加监听
		}

	}

	/**
	 * <br>功能简述:初始化对象
	 */
	private void iniObject() {
		this.ia = (InfoApplication) getApplication();// 获取全局变量
		// Created on the UI thread with no looper argument, so handleMessage runs on the main
		// thread, where the adapter and toasts are touched.
		this.mHandler = new Handler() {// 初始化Handler,并实现消息处理方法
			public void handleMessage(Message msg) {
				// Closed first for every code, so the dialog opened by a fetch is closed by any
				// reply.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case AppError:// 程序异常
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
					break;
				case GetDataSucces:// 获取数据成功
					// The volatile write in analysisData comes before sendMessage, so this read
					// sees the new list.
					mbAdapter.setNewDatas(mboxs);
					break;
				case GetDataError:// 获取数据失败
					UIHelper.showCustomTost(EmailBoxForMineActivity.this, 3,
							"数据获取失败", 0);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * <br>功能简述:从网络获取我的信箱
	 */
	private void getMineDataForNet() {
		// A new thread per call; each resume starts one, and each posts its own reply.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();// 创建消息对象
				Map<String, String> param = new HashMap<String, String>();// 创建参数Map
				param.put("UserMark", ia.getUserMarkNo());// 存入用户MARK
				HttpTools ht = new HttpTools(ia, "GetMailBoxList", param);// 初始化HttpTools
				// Blocking request; on failure the ExceptionType from the error is passed to the
				// Handler.
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);// 访问网络
				if (res.isIsSuccess()) {// 成功时
					DataSet ds = res.getResultDs();// 得到网络返回的DataSet
					// In this personal-mode fetch the parse runs even with zero records, so an
					// empty reply replaces the list with an empty one.
					analysisData(ds);
					msg.what = GetDataSucces;
				} else {// 网络访问失败时
					msg.what = AppError;
					msg.obj = res.getErrMsg().getExcType();// 存入ExceptionType
				}
				mHandler.sendMessage(msg);// 发送消息
			}
		};
		t.start();// 启动线程
		// Shown after the thread starts and closed in handleMessage when the reply arrives.
		UIHelper.showCustomWaitDialog(this, "加载中..", false, false);
	}

	/**
	 * <br>功能简述:解析网络返回结果
	 */
	private void analysisData(DataSet ds) {
		// A fresh list makes a reload replace the rows instead of appending duplicates. This method
		// runs on a worker thread, so it never touches the list the adapter holds.
		List<MailBox> list = new ArrayList<MailBox>();
		// Cursor-style walk: first() rewinds, eof() ends the loop, next() advances; each record
		// becomes one MailBox with its name, number and unfinished count.
		ds.first();// 初始化光标,指向第一条数据
		while (!ds.eof()) {// 循环获取DataSet数据
			MailBox mb = new MailBox();// 创建信箱
			mb.setMailBoxName(ds.getFieldValue("MailBoxName"));// 存入信箱名称
			mb.setMailBoxNo(ds.getFieldValue("MailBoxNo"));// 存入信箱编号
			mb.setUnOverCount(ds.getFieldValue("UnManageNum"));// 存入未处理数量
			list.add(mb);// 加入列表
			ds.next();// 指向下条数据
		}
		// One reference write publishes the complete list; the list the adapter was built with is
		// not modified.
		mboxs = list;
	}

	/**
	 * <br>功能简述:从网络获取管理信箱
	 */
	private void getManageDataForNet() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();// 创建消息对象
				Map<String, String> param = new HashMap<String, String>();// 创建参数Map
				param.put("UserMark", ia.getUserMarkNo());// 存入用户MARK
				HttpTools ht = new HttpTools(ia, "GetManageMailBoxList", param);// 初始化HttpTools
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);// 访问网络
				if (res.isIsSuccess()) {// 成功时
					DataSet ds = res.getResultDs();// 得到网络返回的DataSet
					// With zero records the parse is skipped, so mboxs keeps its earlier contents
					// (empty on the first load) and GetDataSucces still redisplays them.
					if (ds.getRecordCount() != 0) {// 如果网络返回有数据
						analysisData(ds);// 解析数据
					}
					msg.what = GetDataSucces;
				} else {// 网络访问失败时
					msg.what = AppError;
					msg.obj = res.getErrMsg().getExcType();// 存入ExceptionType
				}
				mHandler.sendMessage(msg);// 发送消息
			}
		};
		t.start();// 启动线程
		UIHelper.showCustomWaitDialog(this, "加载中..", false, false);
	}

	/**
	 * 返回按钮
	 */
	public void onReturnClick(View view) {
		finish();// 关闭界面
	}

	/**
	 * 添加按钮
	 */
	public void onAddBtnClick(View view) {
		Intent intent = new Intent(this, SendMailActivity.class);// 创建Intent
		// Uses the same request code 99 as onItemClick; nothing tells the two results apart.
		startActivityForResult(intent, 99);// 跳转界面
	}

	/**
	 * 当界面获得焦点时
	 */
	protected void onResume() {
		super.onResume();
		// 判断是否为我的信箱
		if (isMyEmailBox) {
			getMineDataForNet();// 从网络获取数据
		} else {
			getManageDataForNet();// 从网络获取数据
		}
	}

	/**
	 * <br>功能简述:显示更多Menu
	 * @param anchor 弹出位置参照的布局
	 * @param button 底部布局,用于计算纵向偏移
	 */
	private void showPopMenu(View anchor, View button) {
		View view;
		// The popup is inflated once and reused; later calls take its existing content view.
		if (pw == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mLayoutInflater.inflate(R.layout.email_list_pw, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}
		// Listeners and marks are set on every show; the "all" row is always marked, and choosing
		// it in onClick only dismisses the menu.
		viewAll = (RelativeLayout) view.findViewById(R.id.mail_all_rel);
		viewAll.setOnClickListener(this);
		viewUnOver = (RelativeLayout) view.findViewById(R.id.mail_unover_rel);
		viewUnOver.setOnClickListener(this);
		viewUnOver.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
		viewAll.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);

		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// An outside touch dismisses a PopupWindow only when it has a background, hence the empty
		// drawable.
		pw.setBackgroundDrawable(new BitmapDrawable());

		// With BOTTOM|LEFT the offsets count from the window's bottom-left corner: 10 dp to the
		// right, and upward by the footer's height, so the menu sits just above the footer.
		int w = UIHelper.dip2px(this, 10);
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w,
				button.getHeight() );

	}
}
