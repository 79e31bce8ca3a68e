/*
 * Static helpers shared by the app's screens. Most methods build an explicit Intent for one
 * activity and start it from the given Context, and some add an extra that selects a mode. Several
 * build a web page address from the application's server path and user mark number and open it in
 * a web activity. The rest build custom toasts and dialogs, read the screen size, convert between
 * dp and px, load saved server settings into the application object, notify the server on exit and
 * debounce clicks. Two static fields hold shared state: loadingDialog, which showCustomWaitDialog
 * creates and cancelCustomWaitDialog clears, and lastClickTime, used by isFastDoubleClick.
 */
package com.daldedex.oa.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.backlog.ui.BacklogMainActivity;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.widget.BaseWebActivity;
import com.daldedex.oa.blog.ui.BlogMainActivity;
import com.daldedex.oa.board.ui.BoardActivity;
import com.daldedex.oa.bulletin.ui.BulletinMainAcvitity;
import com.daldedex.oa.care.ui.CareMainActivity;
import com.daldedex.oa.crm.ui.CRMmainActivity;
import com.daldedex.oa.email.ui.EmailListForMineActivity;
import com.daldedex.oa.email.ui.EmailMainActivity;
import com.daldedex.oa.expense.ui.MyExpenseTypeActivity;
import com.daldedex.oa.group.ui.GroupMessageActivity;
import com.daldedex.oa.infomation.ui.InfomationActivity;
import com.daldedex.oa.linkman.ui.LinkmanCommonUseActicitiy;
import com.daldedex.oa.main.ui.LoginActivity;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.meeting.ui.MeetingHomeActivity;
import com.daldedex.oa.memo.ui.MemoMainAcvitity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.ui.MessageMainActivity;
import com.daldedex.oa.news.ui.NewsMainActivity;
import com.daldedex.oa.note.ui.NoteListActivity;
import com.daldedex.oa.organization.ui.OrgListActivity;
import com.daldedex.oa.other.ui.OtherManMainActivity;
import com.daldedex.oa.ratify.ui.AgreeRatifyAcvitity;
import com.daldedex.oa.ratify.ui.DisagreeRatifyAcvitity;
import com.daldedex.oa.ratify.ui.RatifyDetailAcvitity;
import com.daldedex.oa.ratify.ui.RatifyListAcvitity;
import com.daldedex.oa.ratify.ui.ReviewPoolDetailAcvitity;
import com.daldedex.oa.ratify.ui.ReviewPoolListAcvitity;
import com.daldedex.oa.resource.ui.FolderListActivity;
import com.daldedex.oa.schedule.ui.ScheduleMonthActivity;
import com.daldedex.oa.section.ui.SectionMainActivity;
import com.daldedex.oa.sms.ui.SMSMainActivity;
import com.daldedex.oa.task.ui.TaskMainActivity;
import com.daldedex.oa.topic.ui.TopicMainActivity;
import com.daldedex.oa.webdoc.ui.WebDocMainActivity;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class UIHelper {
	/**
	 * The single wait dialog this class tracks; it is set back to null only by
	 * cancelCustomWaitDialog.
	 */
	private static Dialog loadingDialog;

	/**
	 * Type codes read by showCustomTost to pick the icon; any other value leaves the layout's own
	 * image.
	 */
	public static final int TOAST_SUCCESS = 1;
	public static final int TOAST_ERROR = 2;
	public static final int TOAST_HINT = 3;
	
	
	public static void showMain(Context cont){
		// Like most show methods below, it starts the target screen with no extras and returns at
		// once, leaving the new activity on top of the caller.
		Intent intent=new Intent(cont,MainActivity.class);
		cont.startActivity(intent);
	}
	
	public static void showLogin(Context cont){
		Intent intent=new Intent(cont,LoginActivity.class);
		cont.startActivity(intent);
	}

	/**
	 * 显示话题
	 * @param cont
	 */
	public static void showTopicMain(Context cont){
		Intent intent=new Intent(cont,TopicMainActivity.class);
		cont.startActivity(intent);
	}

	/**
	 * 显示小组消息
	 * @param cont
	 */
	public static void showGroupMessage(Context cont){
		Intent intent=new Intent(cont,GroupMessageActivity.class);
		cont.startActivity(intent);
	}
	
	/**
	 * 显示消息
	 * @param cont
	 */
	public static void showMessageInfo(Context cont){
		Intent intent=new Intent(cont,MessageMainActivity.class);
		cont.startActivity(intent);
	}
	
	/**
	 * 显示便签
	 * @param cont
	 */
	public static void showNoteMain(Context cont){
		Intent intent=new Intent(cont,NoteListActivity.class);
		cont.startActivity(intent);
	}

	/**
	 * 显示个人博客
	 * @param cont
	 */
	public static void showMyBlogMain(Context cont){
		Intent intent=new Intent(cont,BlogMainActivity.class);
		// The true isMyBlog extra is all that separates this from showBlogMain, which opens the
		// same activity without it.
		intent.putExtra("isMyBlog", true);
		cont.startActivity(intent);
	}
	/**
	 * 显示博客
	 * @param cont
	 */
	public static void showBlogMain(Context cont){
		Intent intent=new Intent(cont,BlogMainActivity.class);
		cont.startActivity(intent);
	}
	
	
	/**
	 * 显示公告
	 * @param cont
	 */
	public static void showBulletinMain(Context cont){
		Intent intent=new Intent(cont,BulletinMainAcvitity.class);
		cont.startActivity(intent);
	}
	/**
	 * 显示备忘
	 * @param cont
	 */
	public static void showMemoMain(Context cont){
		Intent intent=new Intent(cont,MemoMainAcvitity.class);
		cont.startActivity(intent);
	}
	/**
	 * 显示日程
	 * @param cont
	 */
	public static void showSchedeleMain(Context cont){
		Intent intent=new Intent(cont,ScheduleMonthActivity.class);
		cont.startActivity(intent);
	}
	
	/**
	 * 显示日程（周视图）
	 * @param cont
	 */
	public static void showSchedeleWeekMain(Context cont){
		Intent intent=new Intent(cont,ScheduleMonthActivity.class);
		// CalenderMode 1 is the week view per the doc comment; showSchedeleMain sends no mode at
		// all.
		intent.putExtra("CalenderMode", 1);
		cont.startActivity(intent);
	}
	
	/**
	 * 显示日程（日视图）
	 * @param cont
	 */
	public static void showSchedeleDayMain(Context cont){
		Intent intent=new Intent(cont,ScheduleMonthActivity.class);
		// CalenderMode 0 is the day view per the doc comment.
		intent.putExtra("CalenderMode", 0);
		cont.startActivity(intent);
	}
	
	/**
	 * 显示联系人
	 * @param cont
	 */
	public static void showLinkmanMain(Context cont){
		Intent intent=new Intent(cont,LinkmanCommonUseActicitiy.class);
		cont.startActivity(intent);
	}	

	/**
	 * 显示工作汇报
	 * @param cont
	 */
	public static void showWorkeva(Context cont){
		// The Context must be an Activity to reach getApplication, and the application must be an
		// InfoApplication, or the casts throw ClassCastException.
		InfoApplication ia=(InfoApplication)((Activity)cont).getApplication();		
		// Server path and user mark are appended unencoded, so with path "abc" and mark "U1" the
		// query ends in ServerIP=abc&loginid=U1.
		String url="http://portal.example/weboa/Y2/HTML/INDEX.html?EnterType=1&ServerIP="+
				ia.getSERVER_PATH()+"&loginid="+ia.getUserMarkNo();
		Intent intent=new Intent(cont,BaseWebActivity.class);
		// The page address goes to the web activity under the key "Url"; the other web-backed
		// methods use the same key.
		intent.putExtra("Url", url);
		cont.startActivity(intent);
	}
	/**
	 * 显示请假
	 * @param cont
	 */
	public static void showLeave(Context cont){
		InfoApplication ia=(InfoApplication)((Activity)cont).getApplication();
		// Same scheme as showWorkeva; only the path segment of the page differs.
		String url="http://portal.example/weboa/E4/HTML/INDEX.html?EnterType=1&ServerIP="+
				ia.getSERVER_PATH()+"&loginid="+ia.getUserMarkNo();
		Intent intent=new Intent(cont,BaseWebActivity.class);
		intent.putExtra("Url", url);
		cont.startActivity(intent);
	}
	/**
	 * 显示审批
	 * @param cont
	 */
	public static void showRatifyMain(Context cont){
		InfoApplication ia=(InfoApplication)((Activity)cont).getApplication();
		// Same scheme again, with its own path segment.
		String url="http://portal.example/weboa/E2/HTML/index.html?EnterType=1&ServerIP="+
				ia.getSERVER_PATH()+"&loginid="+ia.getUserMarkNo();
		Intent intent=new Intent(cont,BaseWebActivity.class);
		intent.putExtra("Url", url);
		cont.startActivity(intent);
	}
	/**
	 * 显示审批
	 * @param cont
	 */
	public static void showRatifyList(Context cont){
		Intent intent=new Intent(cont,RatifyListAcvitity.class);
		cont.startActivity(intent);
	}	

	/**
	 * 不同意审批
	 * @param cont
	 */
	public static void showDisagreeRatify(Context cont,int where){
		Intent intent=new Intent(cont,DisagreeRatifyAcvitity.class);
		// The caller's where value travels as whatIn, and the result comes back to the caller's
		// onActivityResult with request code 1.
		intent.putExtra("whatIn", where);
		((Activity)cont).startActivityForResult(intent, 1);
	}
	
	/**
	 * 显示审批
	 * @param cont
	 */
	public static void showRatifyDetail(Context cont,int type){
		Intent intent=new Intent(cont,RatifyDetailAcvitity.class);
		// The caller's type value is passed under the key type.
		intent.putExtra("type", type);
		
		cont.startActivity(intent);
	}
	/**
	 * 显示审批
	 * @param cont
	 */
	public static void showReviewPool(Context cont){
		Intent intent=new Intent(cont,ReviewPoolListAcvitity.class);
		cont.startActivity(intent);
	}	

	public static void showReviewPoolDetail(Context cont){
		Intent intent=new Intent(cont,ReviewPoolDetailAcvitity.class);
		cont.startActivity(intent);
	}	
	
	/**
	 * 显示新闻
	 * @param cont
	 */
	public static void showNewsMain(Context cont){
		Intent intent=new Intent(cont,NewsMainActivity.class);
		cont.startActivity(intent);
	}	

	/**
	 * 同意审批
	 * @param cont
	 */
	public static void showAgreeRatify(Context cont){
		// Uses request code 1, the same as showDisagreeRatify, so a caller that starts both must
		// tell the results apart by their data.
		Intent intent=new Intent(cont,AgreeRatifyAcvitity.class);
		((Activity)cont).startActivityForResult(intent, 1);
	}
	
	/**
	 * 显示短信
	 * @param cont
	 */
	public static void showSMSMain(Context cont){
		Intent intent=new Intent(cont,SMSMainActivity.class);
		cont.startActivity(intent);
	}
	

	/**
	 * 显示办理
	 * @param cont
	 */
	public static void showBacklogMain(Context cont){
		Intent intent=new Intent(cont,BacklogMainActivity.class);
		// Type 2 is fixed here, so this entry always opens the screen in that mode.
		intent.putExtra("Type", 2);
		cont.startActivity(intent);
	}
	
	/**
	 * 显示关怀
	 * @param cont
	 */
	public static void showCareMain(Context cont){
		Intent intent=new Intent(cont,CareMainActivity.class);
		cont.startActivity(intent);
	}
	
	
	/**
	 * 显示CRM
	 * @param cont
	 */
	public static void showCRMMain(Context cont){
		Intent intent=new Intent(cont,CRMmainActivity.class);
		cont.startActivity(intent);
	}	

	
	/**
	 * 显示资源
	 * @param cont
	 */
	public static void showResMain(Context cont){
		Intent intent=new Intent(cont,FolderListActivity.class);
		cont.startActivity(intent);
	}	

	/**
	 * 显示会议
	 * @param cont
	 */
	public static void showMeetingMain(Context cont){
		Intent intent=new Intent(cont,MeetingHomeActivity.class);
		cont.startActivity(intent);
	}		

	/**
	 * 显示网络文档
	 * @param cont
	 */
	public static void showWebDocMain(Context cont){
		Intent intent=new Intent(cont,WebDocMainActivity.class);
		cont.startActivity(intent);
	}
	/**
	 * 显示个人网络文档
	 * @param cont
	 */
	public static void showMyWebDocMain(Context cont){
		Intent intent=new Intent(cont,WebDocMainActivity.class);
		// The true isSelf extra separates the personal view from showWebDocMain.
		intent.putExtra("isSelf", true);
		cont.startActivity(intent);
	}	

	/**
	 * 显示EMAIL
	 * @param cont
	 */
	public static void showEmailMain(Context cont){
		Intent intent=new Intent(cont,EmailMainActivity.class);
		cont.startActivity(intent);
	}	

	/**
	 * 显示个人EMAIL
	 * @param cont
	 */
	public static void showMyEmailMain(Context cont){
		Intent intent=new Intent(cont,EmailListForMineActivity.class);
		cont.startActivity(intent);
	}	
	
	/**
	 * 显示他人天地
	 * @param cont
	 */
	public static void showOthersMain(Context cont){
		Intent intent=new Intent(cont,OtherManMainActivity.class);
		cont.startActivity(intent);
	}		
	
	/**
	 * 显示组织机构
	 * @param cont
	 */
	public static void showOrgMain(Context cont){
		Intent intent=new Intent(cont,OrgListActivity.class);
		cont.startActivity(intent);
	}		
	/**
	 * 显示企业解析
	 * @param cont
	 */
	public static void showSectionMain(Context cont){
		Intent intent=new Intent(cont,SectionMainActivity.class);
		cont.startActivity(intent);
	}		
	/**
	 * 显示我的工作
	 * @param cont
	 */
	public static void showTaskMain(Context cont){
		Intent intent=new Intent(cont,TaskMainActivity.class);
		cont.startActivity(intent);
	}		
	
	public static void showInfomationMain(Context cont){
		Intent intent=new Intent(cont,InfomationActivity.class);
		cont.startActivity(intent);
	}
	/**
	 * 显示项目开支
	 * @param cont
	 */
	public static void showExpense(Context cont){
		Intent intent=new Intent(cont,MyExpenseTypeActivity.class);
		cont.startActivity(intent);
	}

	/**
	 * 显示Board
	 * @param cont
	 */
	public static void showBoard(Context cont){
		Intent intent=new Intent(cont,BoardActivity.class);
		cont.startActivity(intent);
	}

	/**
	 * 显示绩效
	 * @param cont
	 */
	public static void showFailure(Context cont){
		InfoApplication ia=(InfoApplication)((Activity)cont).getApplication();		
			// Same address scheme as the other web methods, using the WebOA path segment and the
			// E3 page.
			String url="http://portal.example/WebOA/E3/HTML/index.html?EnterType=1&ServerIP="+
				ia.getSERVER_PATH()+"&loginid="+
				ia.getUserMarkNo();
			Intent intent=new Intent(cont,BaseWebActivity.class);
			intent.putExtra("Url", url);
			cont.startActivity(intent);		
	}
	
	/**
	 * 显示团队工作
	 * @param cont
	 */
	public static void showTeamWork(Context cont){
		InfoApplication ia=(InfoApplication)((Activity)cont).getApplication();
		// FItemType=0 here and FItemType=1 in showFocusTeamWork are all that separate the two team
		// pages.
		String url="http://portal.example/WebOA/Y3/HTML/index.html?FItemType=0&ServerIP="+
			ia.getSERVER_PATH()+"&loginid="+
			ia.getUserMarkNo();
		Intent intent=new Intent(cont,BaseWebActivity.class);
		intent.putExtra("Url", url);
		cont.startActivity(intent);				
	}
	
	
	
	/**
	 * 显示重点团队工作
	 * @param cont
	 */
	public static void showFocusTeamWork(Context cont){
		InfoApplication ia=(InfoApplication)((Activity)cont).getApplication();
		String url="http://portal.example/WebOA/Y3/HTML/index.html?FItemType=1&ServerIP="+
			ia.getSERVER_PATH()+"&loginid="+
			ia.getUserMarkNo();
		Intent intent=new Intent(cont,BaseWebActivity.class);
		intent.putExtra("Url", url);
		cont.startActivity(intent);				
	}	
	
	
	/**
	 * 获取屏幕的高度
	 * 
	 * @param context
	 * @return
	 */
	public static int getHight(Context context) {
		// Gives 0 for a null context. If the cast or the display lookup throws, for example with
		// an Application context, it falls back to 850; otherwise it is the default display's
		// height in pixels.
		int result;
		if (context == null)
			result = 0;
		else {
			try {
				// Verify that the context is an activity
				Activity temp = ((Activity) context);
				Display display = temp.getWindowManager().getDefaultDisplay();
				result = display.getHeight();
			} catch (Exception ex) {
				result = 850;
			}
		}
		return result;
	}
	
	
	
	/**
	 * 获取屏幕的宽度
	 * 
	 * @param context
	 * @return
	 */
	public static int getWidth(Context context) {
		// Gives 0 for a null context and 480 if the cast or lookup throws; otherwise it is the
		// default display's width in pixels.
		int result;
		if (context == null)
			result = 0;
		else {
			try {
				// Verify that the context is an activity
				Display display = ((Activity) context).getWindowManager()
						.getDefaultDisplay();
				result = display.getWidth();
			} catch (Exception ex) {
				result = 480;
			}
		}
		return result;
	}
	
	
	
	
	
	/**
	 * 自定义Dialog 全局提示
	 * 
	 * @param view
	 * @param con
	 * @param isButtom
	 *            是否是下方的，true是，false不是
	 */
	public static Dialog showCustomDialog(View view, Context con,
			boolean isButtom) {

		// The dialog is returned unshown, so the caller must call show(), and it uses the view it
		// is given as its whole content.
		Dialog dialog = new Dialog(con, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();

		// The same bottom-entry animation style is applied whether the dialog sits at the bottom
		// or in the center.
		window.setWindowAnimations(R.style.MyDialogStyleBottom);  // 添加动画
		
		WindowManager.LayoutParams wl = window.getAttributes();
		
		dialog.getWindow().setType(1000);
		
		int width;
		if (!isButtom) {
			width = UIHelper.getWidth(con) - 20;
		}
		Window win = dialog.getWindow();
		// isButtom picks the placement alone: true docks the window at the bottom edge, false
		// centers it.
		if (isButtom) {
			win.setGravity(Gravity.BOTTOM);
		} else
			win.setGravity(Gravity.CENTER);
		// Pushes the attributes read earlier back to the window after the gravity change.
		dialog.onWindowAttributesChanged(wl);
		// A tap outside the window dismisses it.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	
	public static OnClickListener finish(final Activity activity){
		// The listener keeps a reference to the activity and finishes it on any click, so it can
		// be attached directly as a back or close button handler.
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		};
	}
	
	
	/**
	 *根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density
		// 1.5, 11dp gives 16.5 + 0.5 = 17.0, so 17px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 *根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds the same way in reverse: at density 1.5, 25px gives 16.67 + 0.5 = 17.17, so 17dp.
		return (int) (pxValue / scale + 0.5f);
	}	
	
	
	
	/**
	 * A variant of showCustomTost that always uses the hint icon, hides the close icon, adds
	 * padding and enlarges the text to 22sp.
	 */
	public static void showCustomTostUndvlp(Context context,String msg,int time){
		final Toast toast = new Toast(context);
		// 得到打气瓶
		View layout = LayoutInflater.from(context).inflate(
				R.layout.base_toast_view, null);
		// 定义Toast布局
		layout.setPadding(30, 50, 30, 50);
		// 为toast设置图标
		ImageView image = (ImageView) layout
				.findViewById(R.id.base_toast_image);
		ImageView delImage = (ImageView) layout
				.findViewById(R.id.base_toast_del);

		LinearLayout toastLayout = (LinearLayout) layout
				.findViewById(R.id.toast_layout_root);
		// A tap anywhere on the toast's root layout cancels it early.
		toastLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				toast.cancel();
				return;
			}
		});
		
		// The close icon is hidden, but it keeps its listener, so the root layout tap is the only
		// way to close the toast early.
		delImage.setVisibility(View.GONE);
		delImage.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				toast.cancel();
				return;
			}
		});

		image.setImageResource(R.drawable.toast_hint);
		TextView text = (TextView) layout.findViewById(R.id.base_toast_text);
		text.setTextSize(22);
		text.setText(msg);
		// 为toast设置文字

		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		// 定义toast的出现
		if (time == 0)
			time = Toast.LENGTH_SHORT;
		// A time of 0 is replaced by Toast.LENGTH_SHORT; any other value, such as
		// Toast.LENGTH_LONG, is passed through unchanged.
		toast.setDuration(time);
		toast.setView(layout);
		// 设置LAYOUT
		toast.show();

		// 1.5秒后自动关闭
		Thread t = new Thread() {
			// The thread cancels the toast after 1500 ms whatever duration was set, so the toast
			// stays up for 1.5 seconds at most; an interrupt only ends the wait sooner.
			public void run() {
				try {
					sleep(1500);// 休眠1500毫秒
				} catch (InterruptedException e) {
				}
				toast.cancel();
				return;
			}
		};
		t.start();
	}	
	
	
	/**
	 * 自定义Toast 全局提示
	 * 
	 * @param context
	 * @param type
	 *            信息类型
	 * @param msg
	 *            信息内容
	 */
	public static void showCustomTost(Context context, int type, String msg,
			int time) {
		// Builds the toast from the same layout as showCustomTostUndvlp but shows the close icon,
		// keeps the default text size and picks its icon from type.
		final Toast toast = new Toast(context);
		// 得到打气瓶
		View layout = LayoutInflater.from(context).inflate(
				R.layout.base_toast_view, null);
		// 为toast设置图标
		ImageView image = (ImageView) layout
				.findViewById(R.id.base_toast_image);
		ImageView delImage = (ImageView) layout
				.findViewById(R.id.base_toast_del);

		LinearLayout toastLayout = (LinearLayout) layout
				.findViewById(R.id.toast_layout_root);
		toastLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				toast.cancel();
				return;
			}
		});
		delImage.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				toast.cancel();
				return;
			}
		});

		// An unmatched type, such as 0, skips every case and keeps the layout's default image.
		switch (type) {
		case TOAST_SUCCESS:// 成功
			image.setImageResource(R.drawable.toast_ok);
			break;
		case TOAST_ERROR:// 错误
			image.setImageResource(R.drawable.toast_error);
			break;
		case TOAST_HINT://小提示
			image.setImageResource(R.drawable.toast_hint);
			break;
		}
		TextView text = (TextView) layout.findViewById(R.id.base_toast_text);
		text.setText(msg);
		// 为toast设置文字

		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		// 定义toast的出现
		if (time == 0)
			time = Toast.LENGTH_SHORT;
		// As in the variant above, a time of 0 becomes Toast.LENGTH_SHORT before it is set.
		toast.setDuration(time);
		toast.setView(layout);
		// 设置LAYOUT
		toast.show();

		// 1.7秒后自动关闭
		Thread t = new Thread() {
			// Cancels after 1700 ms, so the toast lasts about 1.7 seconds at most, even with a
			// long duration.
			public void run() {
				try {
					sleep(1700);// 休眠1700毫秒
				} catch (InterruptedException e) {
				}
				toast.cancel();
				return;
			}
		};
		t.start();
	}
	
	
	/**
	 * 错误提示
	 * 
	 * @param context
	 * @param et
	 *            ExceptionType
	 */
	public static void showConnetionErrorTost(Context context, ExceptionType et) {
		// An enum value that no case matches leaves this empty, and the error toast then shows no
		// text.
		String hintStr = "";
		// Switching on a null et throws NullPointerException before any toast is built.
		switch (et) {
		case NO_NETWORK_FOUND:
			hintStr = "设备未连接网络";
			break;
		case CONNECT_TIME_OUT:
			hintStr = "连接超时";
			break;
		case SOCKET_TIME_OUT:
			hintStr = "响应超时";
			break;
		case CONNECT_ERROR:
			hintStr = "连接错误";
			break;
		case MALFORMED_URL_ERROR:
			hintStr = "地址拼写错误";
			break;
		case UNSUPPORTED_ENCODING_ERROR:
			hintStr = "请求编码错误";
			break;
		case DATA_IO_ERROR:
			hintStr = "数据流错误";
			break;
		case OTHER_ERROR:
			hintStr = "其他未知错误";
			break;
		case SERVER_RETURN_CODE:
			hintStr = "服务器返回错误码";
			break;
		case DATA_CANT_FORMAT:
			hintStr = "数据不能被格式化";
			break;
		case JSON_ERROR:
			hintStr = "JSON格式错误";
			break;
		}

		// Passes time 0, so the toast gets the short duration and is cancelled after about 1.7
		// seconds.
		UIHelper.showCustomTost(context, UIHelper.TOAST_ERROR, hintStr, 0);

	}
	
	/**
	 * 自定义进度按钮对话框
	 */
	public static void showCustomWaitDialog(Context context, String msg,
			boolean isCancel, boolean isRight) {
		// A new dialog is built only when none is tracked or the tracked one is no longer showing.
		// A second call while one is visible does nothing, even if it passes a different message.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			LinearLayout.LayoutParams wrap_content = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams wrap_content0 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			LinearLayout main=new LinearLayout(context);
			// isRight puts the spinner to the left of the text in a row; otherwise the spinner
			// sits above the text, with margins set to suit each layout.
			if(isRight){
				main.setOrientation(LinearLayout.HORIZONTAL);
				wrap_content.setMargins(10, 0, 35, 0);
				wrap_content0.setMargins(35, 25, 0, 25);
			}else{
				main.setOrientation(LinearLayout.VERTICAL);
				wrap_content.setMargins(10, 5, 10, 15);
				wrap_content0.setMargins(35, 25, 35, 0);
			}
			main.setGravity(Gravity.CENTER);
			
			ImageView spaceshipImage = new ImageView(context);
			spaceshipImage.setImageResource(R.drawable.publicloading);
			
			TextView tipTextView = new TextView(context);
			// The R.string.wait text is the default and is replaced below only when msg is
			// non-null and non-empty.
			tipTextView.setText(context.getResources().getString(R.string.wait));// 设置加载信息
			
			// 加载动画
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
					context, R.anim.loading_animation);
			// 使用ImageView显示动画
			spaceshipImage.startAnimation(hyperspaceJumpAnimation);

			if (!(msg == null || msg.equals(""))) {
				tipTextView.setText(msg);// 设置加载信息
			}

			loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
			// With back and outside taps both disabled, the dialog closes only through
			// cancelCustomWaitDialog or a direct call on the field.
			loadingDialog.setCancelable(false);// 不可以用“返回键”取消
			main.addView(spaceshipImage, wrap_content0);
			main.addView(tipTextView, wrap_content);
			loadingDialog.setCanceledOnTouchOutside(false);
			// The row or column fills the dialog, and the gravity set above keeps the spinner and
			// text centered.
			loadingDialog.setContentView(main,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			loadingDialog.show();

		}
	}	
	
	
	/**
	 * 取消自定义按圈圈的进度对话框
	 * 
	 */
	public static void cancelCustomWaitDialog() {
		// Clears the field only when the dialog is showing; if it was dismissed elsewhere, the
		// field keeps the old dialog, but showCustomWaitDialog still builds a new one because
		// isShowing is false.
		if ((loadingDialog != null) && loadingDialog.isShowing()) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}	
	

	
	
	
	/**
	 * 检测是否是第一次启动
	 * 
	 * @param cont
	 * @return
	 */
	public static boolean checkFristUse(Context cont) {
		// Returns true when the saved server path or database name is missing or empty. Otherwise
		// it copies both into the InfoApplication and returns false.
		boolean isFirst=false;
		// The cast runs before the preferences are read, so the Context must be an Activity even
		// on first use.
		InfoApplication ia = (InfoApplication) ((Activity) cont).getApplication();
		// Mode 0 is Context.MODE_PRIVATE; the keys read here are SERVER_PATH and DB_NAME.
		SharedPreferences sp = cont.getSharedPreferences("daldedex", 0);
		String path = sp.getString("SERVER_PATH", null);
		String name = sp.getString("DB_NAME", null);
		if (path == null || name == null || path.equals("") || name.equals("") )
			isFirst=true;
		else if(	(path != null || path.equals("")) && (name != null || name.equals("")))
		{
			//保存系统信息
			ia.setSERVER_PATH(path);
			ia.setDB_NAME(name);
		}		
		return isFirst;
	}
	
	
	
	
	/**
	 * 检测网络设置
	 * 
	 * @param cont
	 */
	public static void checkNetWorkSetting(Context cont) {
		// Runs the same load as checkFristUse without reporting anything, and leaves the
		// application untouched when the settings are incomplete.
		InfoApplication ia = (InfoApplication) ((Activity) cont).getApplication();		
		SharedPreferences sp = cont.getSharedPreferences("daldedex", 0);
		String path = sp.getString("SERVER_PATH", null);
		String name = sp.getString("DB_NAME", null);
		if ( path == null || name == null || path.equals("") || name.equals("") )
		{
			// 未配置时不做处理
		}else if(	(path != null || path.equals("")) && (name != null || name.equals("")))
		{
			//保存系统信息
			ia.setSERVER_PATH(path);
			ia.setDB_NAME(name);
		}		
	}
	
	
	/**
	 * 通知推送服务器，此人已经退出
	 * 
	 * @param context
	 *   APP 全局
	 */
	public static void doExitAPP(final Context context) {
		// The request runs on a new thread so the caller does not wait for it; nothing joins the
		// thread, and no result or error comes back to the caller.
		Thread t = new Thread() {
			public void run() {
				
				InfoApplication ia = (InfoApplication) ((Activity) context).getApplication();				
				// 请求需要的参数
				Map<String, String> param = new HashMap<String, String>();
				// The service name Close and the parameter map go to HttpTools, and the user mark
				// is then put into that map under UserMark.
				HttpTools ht = new HttpTools(ia, "Close", param);
				param.put("UserMark", ia.getUserMarkNo());
				// The result is requested as a String and then discarded.
				ht.getResult(HttpTools.GetResultType.String);
			}};
		t.start();
	}	
	

	
	
	/**
	 * 复制内容到剪切板
	 * 
	 * @param cont
	 * @param text
	 */
	public static void COPY_CONTENT(Context cont,String text) {
		// Uses the older android.text.ClipboardManager; setText replaces whatever the clipboard
		// held.
		@SuppressWarnings("deprecation")
		ClipboardManager cm = (ClipboardManager) cont.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(text);
		
	}
	
	
	
	/**
	 * Holds the time of the last click accepted by isFastDoubleClick; it starts at 0, so the first
	 * call is always accepted.
	 */
	private static long lastClickTime;

	/**
	 * Returns true for a click less than 800 ms after the last accepted one. For example, a click
	 * accepted at 1000 ms makes a call at 1500 return true, with lastClickTime unchanged. A call
	 * at 1900 then returns false and stores 1900, because the gap is measured from the last
	 * accepted click.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A gap of 0 or less, as after the clock moves back, counts as a new click rather than a
		// fast one.
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}



	
}
