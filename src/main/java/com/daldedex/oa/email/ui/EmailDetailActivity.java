/*
 * Shows one mail and lets the user page through the list it came from and toggle its finished
 * state. onCreate takes the current Mail and the whole list from the intent, builds a three-page
 * ViewPager whose middle page holds the text views, and finds the mail's index. Swiping to a side
 * page moves myPosition by one and snaps back to the middle. A worker thread then posts
 * RefreshData, and the Handler loads list[myPosition] into the middle page. The state buttons send
 * "SetMailState" on a thread; on reply "1" the Handler flips the local state, swaps the buttons
 * and sets RESULT_OK.
 */
package com.daldedex.oa.email.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.email.entity.Mail;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmailDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * setUnDealBtn and setDealBtn are shown one at a time, chosen by the mail's overState.
	 */
	private RelativeLayout returnBtn, attBtn, setUnDealBtn, setDealBtn;
	private ViewPager mViewPager;// ViewPager
	/**
	 * Three fixed pages; only the middle one's text views are kept in the fields below.
	 */
	private List<View> mViews = null;// ViewPager内容
	private Context ctx;// 上下文
	private InfoApplication ia;
	private TextView textInfo = null, title = null, time = null, hint = null;// 信件内容
	private Mail mail = null;// 当前信件
	private Handler mHandler;// Handler
	private List<Mail> list = null;// 信件集合
	/**
	 * Index into list of the mail shown; changed by paging and clamped to the list bounds.
	 */
	private int myPosition = 0;// 当前页位置
	private boolean isMyEmailBox = true;// 是否来自我的信箱

	/**
	 * Message.what codes matched in handleMessage.
	 */
	private final byte RefreshData = 1, SetSucces = 2, AppError = -1;// 消息类型-刷新页面,设置成功,程序异常

	/**
	 * 单击事件分发
	 */
	public void onClick(View v) {
		switch (v.getId()) {// 判断ID
		case R.id.mail_detail_return:// 返回按钮
			finish();// 关闭界面
			break;
		case R.id.mail_detail_att:// 附件按钮
			Intent intent = new Intent(this, EmailAttachActivity.class);// 并创建新Intent对象
			// mail is replaced on each RefreshData, so the attachment screen follows paging.
			intent.putExtra("MailNo", mail.getMailNo());// 存入信件编号
			startActivity(intent);// 跳转界面
			break;
		case R.id.mail_detail_deal:// 设置为办结
		// Both buttons share one path; doSetMailState picks the direction from mail's current
		// overState, not from which button was tapped.
		case R.id.mail_detail_undeal: // 设置为未办结
			doSetMailState();// 设置信件状态
			break;
		default:// 默认未注册
			break;
		}
	}

	/**
	 * Activity创建时被调用
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_detail);// 设置容器
		ctx = this;// 存储上下文
		// 获取Intent携带数据
		Intent intent = this.getIntent();
		// 获取当前信件
		mail = (Mail) intent.getSerializableExtra("mail");
		// Unchecked cast of a Serializable extra; list must be non-null, since doListToMap and
		// paging read its size.
		list = (List) intent.getSerializableExtra("list");
		this.isMyEmailBox = this.getIntent()
				.getBooleanExtra("IsMyEmailBox", true);// 获取是否为我的信箱
		this.iniObject();// 初始化对象
		this.iniView();// 初始化控件

		// Needs both mail and list from the intent.
		doListToMap();// 取得当前信件在列表中的位置
	}

	/**
	 * <br>功能简述:初始化控件
	 */
	private void iniView() {
		// 获取控件
		returnBtn = (RelativeLayout) findViewById(R.id.mail_detail_return);
		returnBtn.setOnClickListener(this);// 添加监听
		attBtn = (RelativeLayout) findViewById(R.id.mail_detail_att);
		attBtn.setOnClickListener(this);// 添加监听
		setUnDealBtn = (RelativeLayout) findViewById(R.id.mail_detail_undeal);
		setUnDealBtn.setOnClickListener(this);// 添加监听
		setDealBtn = (RelativeLayout) findViewById(R.id.mail_detail_deal);
		setDealBtn.setOnClickListener(this);// 添加监听
		
		mViewPager = (ViewPager) findViewById(R.id.mail_detail_vp);// 获取ViewPager
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());// 添加监听
		this.iniViewPagerContext();// 初始化ViewPager
	}

	/**
	 * <br>功能简述:初始化ViewPager
	 */
	private void iniViewPagerContext() {
		this.mViews = new ArrayList<View>();// 初始化列表
		// Always three pages: two side placeholders to swipe onto and the middle page that shows
		// content.
		for (int i = 0; i < 3; i++) {
			View v = getLayoutInflater()
					.inflate(R.layout.mail_detail_vp_context, null);// 获取布局并设置到view
			if (i == 1) {// 如果是当前位置
				textInfo = (TextView) v.findViewById(R.id.mail_detail_text);// 信件内容TextView
				title = (TextView) v.findViewById(R.id.mail_detail_title);// 信件标题TextView
				hint = (TextView) v.findViewById(R.id.mail_detail_hint);// 信件底部TextView
				time = (TextView) v.findViewById(R.id.mail_detail_time);// 信件时间TextView
			}
			this.mViews.add(v);// 将Context存入mViews
		}
		mViewPager.setAdapter(new MyPagerAdapter());// 为mViewPager加载适配器
		// Starting on the middle page lets the user swipe in both directions.
		mViewPager.setCurrentItem(1);// 定位于中间页
	}

	/**
	 * <br>功能简述:取得当前信件在列表中的位置
	 */
	private void doListToMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Keeps the index of the last mail whose number matches; with no match myPosition stays 0.
		for (int i = 0; i < list.size(); i++) {// 循环列表
			Mail temp = list.get(i);// 取得信件
			// 如果信件编号相同
			if (temp.getMailNo().equals(mail.getMailNo())) {
				// 获取当前位置
				myPosition = i;
			}
		}
	}

	/**
	 * Fills the middle page from mail: the hint shows the mailbox name in personal mode and the
	 * sender otherwise. overState "1" means finished and shows the unfinish button; overState must
	 * be non-null.
	 */
	private void refData() {
		title.setText(mail.getMailTitle());// 显示信件标题
		textInfo.setText(mail.getMailText());// 显示信件内容
		time.setText(mail.getSendTime());// 显示信件时间
		if (isMyEmailBox) {
			hint.setText(mail.getMailBoxName());// 显示信箱名称
		} else {
			hint.setText(mail.getSendMan());// 显示发件人
		}

		// 如果信件存在附件
		if (mail.ifHaveAdjunct) {
			// 显示附件按钮
			attBtn.setVisibility(View.VISIBLE);
		} else {
			// 隐藏附件按钮
			attBtn.setVisibility(View.GONE);
		}

		// 如果信件为办结
		if (mail.getOverState().equals("1")) {
			// 显示未办结按钮
			setUnDealBtn.setVisibility(View.VISIBLE);
			// 隐藏办结按钮
			setDealBtn.setVisibility(View.GONE);
		} else {// 如果信件为未办结
			// 显示办结按钮
			setDealBtn.setVisibility(View.VISIBLE);
			// 隐藏未办结按钮
			setUnDealBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * <br>功能简述:初始化对象
	 */
	private void iniObject() {
		this.ia = (InfoApplication) getApplication();// 获取全局变量
		this.mHandler = new Handler() {// 初始化Handler,并实现消息处理方法
			public void handleMessage(Message msg) {
				// Closed for every code, covering both the paging and the state-setting dialogs.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case AppError:// 程序异常
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					break;
				case RefreshData:// 刷新数据
					// The index is read from the field on the UI thread.
					mail = list.get(myPosition);// 获取当前信件
					refData();//刷新数据
					break;
				case SetSucces:// 设置成功
					// The server's string reply: "1" means success and "0" failure; any other
					// value shows no toast.
					String res = msg.obj.toString();// 获取返回类型
					if (res.equals("1")) {// 返回码＝1
						UIHelper.showCustomTost(EmailDetailActivity.this,
								1, "设置成功", 0);
						// RESULT_OK tells the caller the state of a mail changed.
						setResult(RESULT_OK);//设置回调缺省码
						String tmp = mail.getOverState();// 获取办结状态
						// Flipped locally instead of refetching: e.g. tmp "0" makes overState "1",
						// and the unfinish button appears.
						mail.setOverState(tmp.equals("1") ? "0" : "1");// 设置办结状态
						if (tmp.equals("0")) {// 如果原为未办结
							setUnDealBtn.setVisibility(View.VISIBLE);// 显示未办结按钮
							setDealBtn.setVisibility(View.GONE);// 隐藏办结按钮
						} else {// 如果原为办结
							setDealBtn.setVisibility(View.VISIBLE);// 显示办结按钮
							setUnDealBtn.setVisibility(View.GONE);// 隐藏未办结按钮
						}
					} else if (res.equals("0")) {// 返回码＝0
						UIHelper.showCustomTost(EmailDetailActivity.this,
								1, "设置失败", 0);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * <br>功能简述:设置信件状态
	 */
	private void doSetMailState() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();// 初始化Message
				Map<String, String> param = new HashMap<String, String>();// 初始化Map
				param.put("UserMark", ia.getUserMarkNo());// 存入用户MARK
				param.put("MailNo", mail.getMailNo());// 存入信件编号
				// 信件为办结
				if (mail.getOverState().equals("1")) {
					param.put("ManageState", "0");// 存入管理状态
					param.put("SendState", "0");// 存入发送状态
				} else {
					// 是否为我的信箱
					if (isMyEmailBox) {
						param.put("SendState", "1");// 存入发送状态
					} else {
						param.put("ManageState", "1");// 存入管理状态
					}
				}
				HttpTools ht = new HttpTools(ia, "SetMailState", param);// 初始化HttpTools
				// The String result type yields a plain reply string.
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);// 访问网络
				if (res.isIsSuccess()) {// 访问成功
					String value = res.getResultStr();// 获取返回值String
					msg.what = SetSucces;
					msg.obj = value;
				} else {// 访问失败
					msg.what = AppError;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);// 发送消息
			}
		};
		t.start();// 启动线程
		UIHelper.showCustomWaitDialog(EmailDetailActivity.this, "", false, false);
	}

	/**
	 * ViewPager适配器
	 *
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Views stay in mViews for the activity's life, so removing them only detaches them for
		 * later reuse.
		 */
		public void destroyItem(View container, int position, Object obj) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return mViews.size();
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			// The page object is the view itself, which isViewFromObject matches by identity.
			return mViews.get(position);
		}

		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}
	}

	/**
	 * viewPager监听
	 *
	 */
	private class MyPagerOnPageChangeListener implements
			ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// Example: myPosition 4 and a swipe to page 0 gives 3; the current item is not 1, so
			// setCurrentItem(1) selects the middle page and calls this listener again, where 3 is
			// in range and a reload starts.
			if (position == 0) {// 位置在0的时候
				myPosition = myPosition - 1;
			} else if (position == 2) {// 位置在2的时候
				myPosition = myPosition + 1;
			}

			if (mViewPager.getCurrentItem() != 1) {// 如果当前位置不是中间位置
				mViewPager.setCurrentItem(1);// 设置显示位置为中间位置
			} else if (myPosition == list.size()) {
				// At either end the index is clamped and no reload runs, so the middle page keeps
				// the previous mail; e.g. a left swipe at 0 gives -1, then 0.
				myPosition = list.size() - 1;
			} else if (myPosition < 0) {
				myPosition = 0;
			} else {
				// Old text is cleared so the previous mail does not show while the reload waits.
				title.setText("");
				textInfo.setText("");
				UIHelper.showCustomWaitDialog(EmailDetailActivity.this, "加载中...",
						false, false);
				// 创建加载线程
				Thread t = new Thread() {
					public void run() {
						Message msg = new Message();// 初始化msg
						try {
							// Both the normal path and the catch post the same RefreshData, so the
							// reload happens even if the sleep is interrupted.
							sleep(100);
							msg.what = RefreshData;// 刷新数据
							msg.obj = myPosition;
							mHandler.sendMessage(msg);// 发送消息
						} catch (Exception e) {
							msg.what = RefreshData;// 刷新数据
							msg.obj = myPosition;
							mHandler.sendMessage(msg);// 发送消息
						}
					}
				};
				t.start();// 启动线程
			}
		}
	}
}
