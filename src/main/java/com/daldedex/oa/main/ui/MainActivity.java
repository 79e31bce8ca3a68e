/*
 * Hosts the app's main screen. It is a paged view: the even pages (0, 2, 4, 6, 8) are copies of
 * one menu layout, and the odd pages hold the communication, my-space, information and ERP panels,
 * with pop-up menus for page switching, settings and logout. Server work runs on plain threads
 * that call HttpTools and post a Message to mHandler, whose handleMessage runs on the main thread
 * and updates lists, dialogs and the message icon's red dot; the what code ties each thread to its
 * UI step. A BroadcastReceiver feeds the unsent-SMS banner and the red dot; it is registered once
 * the home page is shown and unregistered in onDestroy. Shared preferences hold the per-page
 * background colors, the user name and the my-space items the user closed, and SetMenuItemvisible
 * keeps the my-space page and its pop-up in step with those closed flags.
 */
package com.daldedex.oa.main.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.backlog.ui.BacklogMainActivity;
import com.daldedex.oa.base.MyManager;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.NotificationBean;
import com.daldedex.oa.base.entity.Receipts;
import com.daldedex.oa.base.entity.ReceiptsLUT;
import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.service.MessageService;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.PhoneHelper;
import com.daldedex.oa.base.util.UIAddHelper;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.base.widget.BaseDialog;
import com.daldedex.oa.base.widget.ListViewExtend;
import com.daldedex.oa.base.widget.NoScrollViewPager;
import com.daldedex.oa.base.widget.NotificationDialog;
import com.daldedex.oa.base.widget.ScrollViewExtend;
import com.daldedex.oa.base.widget.SelectColorActivity;
import com.daldedex.oa.base.widget.ShareAppDialog;
import com.daldedex.oa.base.widget.UnsentMsgDialog;
import com.daldedex.oa.blog.util.BlogUtil;
import com.daldedex.oa.bulletin.ui.BulletinMainAcvitity;
import com.daldedex.oa.care.ui.CareModifyActivity;
import com.daldedex.oa.config.entity.Employee;
import com.daldedex.oa.config.ui.selft.PasswordUpdateActivity;
import com.daldedex.oa.email.ui.EmailMainActivity;
import com.daldedex.oa.email.ui.SendMailActivity;
import com.daldedex.oa.linkman.ui.LinkmanCommonUseActicitiy;
import com.daldedex.oa.main.adapter.MainRemindListAdapter;
import com.daldedex.oa.main.adapter.WelcomeAdapter;
import com.daldedex.oa.meeting.ui.MeetingMainActivity;
import com.daldedex.oa.memo.ui.MemoMainAcvitity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.ui.ImportantMsgActivity;
import com.daldedex.oa.message.ui.MessageMainActivity;
import com.daldedex.oa.note.ui.NoteAddActivity;
import com.daldedex.oa.note.ui.NoteListActivity;
import com.daldedex.oa.proposer.ui.ProposerListActivity;
import com.daldedex.oa.ratify.ui.RatifyMainAcvitity;
import com.daldedex.oa.resource.ui.FolderListActivity;
import com.daldedex.oa.schedule.ui.ScheduleMonthActivity;
import com.daldedex.oa.sms.entity.MsgBean;
import com.daldedex.oa.sms.ui.UnSendListActivity;
import com.daldedex.oa.topic.ui.TopicMainActivity;
import com.daldedex.oa.webdoc.ui.WebDocDetailActivity;
import com.valbenor.oa.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the OnClickListener and OnItemClickListener, so every view registered
 * with this is routed to onClick or onItemClick below. Views that need other behaviour use the
 * inner listener classes instead: menuItemClick, pagingItemClick, pagingItemLongClick,
 * MenuCloseItemClick and remindItemClick.
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements
        OnItemClickListener, OnClickListener {
    /**
     * Name of the closed-items file. The closed state that is actually read and written lives in
     * the "daldedex" shared preferences under keys of the form "ITEM_CLOSE_<name>".
     */
    private final static String ITEMCLOSE_FILE_NAME = "itemclose.txt";
    /**
     * Set to this activity in onCreate. Inner listener classes use it where they need a Context
     * without writing MainActivity.this.
     */
    private Context ctx;
    /**
     * Divider inside the page-switch pop-up. showMenuView hides it together with the ERP or coop
     * entry when that entry is hidden.
     */
    private View line4pw;
    /**
     * Title logo images on the content pages, used as drop-down anchors for showMenuView.
     * fillViewGroup assigns line4Comm, line4Zone, line4Info and line4Erp from the pages it
     * inflates.
     */
    private ImageView line4Home, line4Notify, line4Comm, line4Coop, line4Erp,
            line4Info, line4Zone, line4Work, line4Focus;
    /**
     * The my-space item last long-pressed. It is kept so that onActivityResult for ITEM_CLOSE can
     * clear its highlight and hide it when the close is confirmed.
     */
    private RelativeLayout pageZone_Item;
    /**
     * Application object holding the session. Every server call in this class reads the user mark
     * from it, and the message and contact paths read the privilege string from it.
     */
    private InfoApplication ia = null;
    /**
     * Banner showing the unsent-SMS count that arrives by broadcast. Tapping it opens the SMS
     * screen.
     */
    private TextView notificationHint = null;
    /**
     * Pager holding the nine pages built by fillViewGroup. onPageSelected turns swiping on for
     * content pages and off for menu pages.
     */
    private NoScrollViewPager viewPager;
    private LinearLayout mainRel;
    /**
     * Container of the my-space items. iniZoneObjList makes it visible once the to-do rows are
     * loaded.
     */
    private LinearLayout lZoneLL;
    /**
     * Of these, fillViewGroup binds only zoneLView, the to-do list on the my-space page, to
     * zoneAdapter with remindItemClick.
     */
    private ListViewExtend focusLV, notifyLV, zoneLView;
    private ScrollViewExtend mZoneWork, mZoneInfo, mZoneERP;
    private CheckBox mZoneWork_chk, mZoneInfo_chk, mZoneERP_chk,
            mZoneRemind_chk;
    /**
     * Created in iniEvent on the main thread, so handleMessage always runs there. Worker threads
     * must only touch views through it. iniView calls iniEvent before onCreate starts any thread,
     * which keeps this field set before its first use.
     */
    private Handler mHandler;
    /**
     * Dot indicators rebuilt by addPoints. The imageView field below is the scratch reference used
     * while they are created.
     */
    private ImageView[] imageViews;
    private ImageView imageView;
    private Dialog dialog;
    private Button ok, cancel;
    /**
     * These pop-ups are created on first use and then reused. pw_zone is also created by
     * SetMenuItemvisible, so its entries can be toggled before the pop-up is ever shown. pw_Home
     * is shared by the three home pop-up methods.
     */
    private PopupWindow pw4Menu;
    private PopupWindow pw_Home;
    private PopupWindow pw_zone;
    private TextView msgTxt;
    /**
     * zoneAdapter is created in fillViewGroup with null data and filled by the SET_ZONE_MENU_SUCC
     * handler.
     */
    private MainRemindListAdapter notifyAdapter, zoneAdapter, focusAdapter;
    /**
     * True while the message icon shows its red dot. Pressing the message button on a menu page
     * clears the dot before opening messages.
     */
    private boolean Shandonging = false;
    private String msgStr;
    private List<Employee> emps;
    private List<NotificationBean> notifyList = new ArrayList<NotificationBean>();
    private ViewGroup viewPoints;
    private List<View> views;
    private RelativeLayout pageZoneRel;
    private RelativeLayout pageCommRel;
    private RelativeLayout pageInfoRel;
    private RelativeLayout pageErpRel;
    private RelativeLayout pageWorkRel;
    private RelativeLayout pageCoopRel;
    private RelativeLayout pageExitRel;
    private RelativeLayout pageHomeRel;
    private RelativeLayout pageMenuAllRlayout;
    private RelativeLayout menuRel;
    private RelativeLayout helpRel;
    private RelativeLayout sharePwRel;
    private RelativeLayout exitpwRel;
    private RelativeLayout smsHelpRel;
    /**
     * Number of reminder rows counted by fillNotifyList. remindItemClick lowers it by one for each
     * reminder it deletes, and hides the hint button once the count is zero or less.
     */
    private int notifyCount = 0;
    /**
     * Each starter method sets its flag to false right after starting its thread, and the thread
     * sets it to true before posting its message. The SET_ZONE_MENU_SUCC handler rebuilds the
     * my-space list only while getwaitdo_OK is true.
     */
    private boolean getwaitdo_OK = false, getNotify_OK = false, getFocus_OK = false;
    private DataSet objectDS, waitdoDs, notifyDS;
    /**
     * To-do rows kept by fillWaitdoList after filtering. iniZoneObjList copies them into
     * zoneObjList, and a further copy goes to the adapter.
     */
    private List<NotificationBean> waidoObjList = new ArrayList<NotificationBean>();
    private List<NotificationBean> focusObjList = new ArrayList<NotificationBean>();
    private List<NotificationBean> zoneObjList = new ArrayList<NotificationBean>();
    /**
     * Unsent-message dialog. Handler case 3 shows it with the pending count, while case 4 builds
     * it with 0 and leaves it unshown.
     */
    private UnsentMsgDialog umDialog;
    private RelativeLayout notificationRel;
    private RelativeLayout hintBtn;
    private NotificationDialog nd = null;

    /**
     * Maps a business kind number to its enabled flag, as returned by GetStartObjectNo.
     * getCanAddList and getShowIcon test only whether a key is present, not its value.
     */
    private Map<String, Boolean> iconStatus;

    /**
     * Per-page background colors, loaded from preferences by iniMainBackground. The default
     * 0xff030303 has its top bit set, so as a Java int it is negative, and onPageSelected applies
     * it with setBackgroundColor.
     */
    private int bgColor_0 = 0xff030303;
    private int bgColor_1 = 0xff030303;
    private int bgColor_2 = 0xff030303;
    private int bgColor_3 = 0xff030303;// 沟通
    private int bgColor_4 = 0xff030303;// 我的
    private int bgColor_5 = 0xff030303;
    private int bgColor_6 = 0xff030303;
    private int bgColor_7 = 0xff030303;
    private int bgColor_mune = 0xff030303;

    /**
     * Highlight put on a long-pressed my-space item. bgColor_unselect is written back when the
     * close dialog returns, whatever its result.
     */
    private int bgColor_select = 0xff1b315e;
    private int bgColor_unselect = 0xff030303;
    private RelativeLayout changeBgRel;
    private RelativeLayout changePwd;
    private RelativeLayout mrelLocalfile;

    /**
     * Message codes for mHandler. The handler also uses the literal codes -4 to 8 and the
     * SHANDONG_* values, so a new code must differ from all of them.
     */
    private final int MAIN_UI_INI = 9;
    private final int GET_OBJECT_SUCCEED = 20, SET_COMM_OBJECT = 21,
            SET_ZONE_MENU_SUCC = 22;
    /**
     * Request codes for startActivityForResult. onActivityResult also handles 1, 2,
     * CHOOSE_CAN_ADD_RES (10) and OPEN_ADD_VIEW_CODE (11), so these must stay distinct from those.
     */
    private final int ITEM_CLOSE = 40;
    private final int ITEM_OPEN = 50;

    /**
     * Pager indices. fillViewGroup adds nine pages: menu copies at 0, 2, 4, 6 and 8, and panels at
     * 1 (comm), 3 (zone), 5 (info) and 7 (ERP). Reordering the pages there means changing these
     * values and the switch statements that use them.
     */
    private final int MENU_INDEX_MENU = 0;
    private final int MENU_INDEX_COMM = 1;
    private final int MENU_INDEX_ZONE = 3;
    private final int MENU_INDEX_INFO = 5;
    private final int MENU_INDEX_ERP = 7;
    private final int MENU_INDEX_COOP = 9;
    
    /**
     * Red-dot codes. GetInfoShanDong answering 1 posts SHANDONG_BEGIN and any other reply
     * SHANDONG_END; DeleteShanDongData posts SHANDONG_DELETE.
     */
    private final int SHANDONG_BEGIN=30;
    private final int SHANDONG_END=31;
    private final int SHANDONG_DELETE=32;
    private boolean DeleteShanDong_OK=false;
    private List<Receipts> canAddList = new ArrayList<Receipts>();
    private boolean isShowHint = false;
    /**
     * Read from the launching intent by iniIntent. It decides whether the home page is shown
     * immediately and whether the first red-dot load skips the wait dialog.
     */
    private boolean fromReLogin;
    /**
     * Guard so the receiver is never registered twice and is unregistered only if it was
     * registered.
     */
    private boolean isReceiverRegistered = false;

	/**
	 * Cleared by showHomePage. While it is true, onPageSelected ignores page changes, onResume
	 * does not register the receiver, and fillNotifyList resolves icons.
	 */
	private boolean isInit = true;// 是否首次进入系统
	private final int CHOOSE_CAN_ADD_RES = 10;
	private boolean notificationIsVisi = false;
	private final int OPEN_ADD_VIEW_CODE = 11;
	/**
	 * Business number taken from the CHOOSE_CAN_ADD_RES result. startAddView and openObjectView
	 * parse it with Integer.parseInt, so it must hold only digits when they run.
	 */
	private String blNo = "";
	/**
	 * One listener instance shared by the buttons of all five menu pages and by the entries of the
	 * page-switch pop-up.
	 */
	OnClickListener menuItemClick = new menuItemClick();

    /**
     * Registered by registerBoradcastReceiver for the two actions below. onReceive runs on the
     * main thread, so it may change views directly.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Both action strings must match those added to the IntentFilter in
            // registerBoradcastReceiver, or the broadcasts never arrive here.
            if (action.equals("action.notification.service")) {

                // 未发送短信数量大于0时显示提示
                int count = intent.getIntExtra("counts", -1);

                // A missing counts extra reads as -1 and hides the banner, the same as a count of
                // zero.
                if (count > 0) {
                    notificationHint.setVisibility(View.VISIBLE);
                    // The resource text contains the literal word count, which is replaced by the
                    // number. With 3 unsent messages, every occurrence of count in the text
                    // becomes 3.
                    String hint = getResources().getString(
                            R.string.send_msg_count_hint).replace("count",
                            (count + ""));
                    notificationHint.setText(hint);
                } else {
                    notificationHint.setVisibility(View.GONE);
                }

            } else if (action.equals("action.notification.service.hint")) {
                // 接收的数据为 红点,声音
                Bundle bundle = intent.getBundleExtra("HINT");

                intent.getBooleanExtra("ISOAMAIN",false);


                // The result string holds two comma-separated flags: the first turns the red dot
                // on, the second adds a sound. Because reuslt[1] is read, the sender must always
                // supply both flags.
                String result= bundle.getString("result");
                String[] reuslt=result.split(",");


                // "1,1" shows the dot and plays the sound, "1,0" shows the dot silently, and any
                // other pair, for example "0,1", clears the dot with no sound.
                if(reuslt[0].equals("1")&& reuslt[1].equals("1"))
                {
                    SetInfoShanDongState(true,true);
                }
                else if(reuslt[0].equals("1")&& reuslt[1].equals("0"))
                {
                    SetInfoShanDongState(true,false);
                }
                else
                    SetInfoShanDongState(false,false);
            }
        }

    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 以 Intent.FLAG_ACTIVITY_CLEAR_TOP 方式请求退出时结束进程
        if (intent.getBooleanExtra("IsExit", false)) {
            // The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly. An exit intent that carries
            // any additional flag is ignored here.
            if (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
                finish();
                // finish alone would leave the process running. System.exit ends it after the
                // activity has been asked to finish.
                System.exit(0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.oa_main);

        ctx = MainActivity.this;
        ia = (InfoApplication) getApplication();

        // iniView must run first: it creates mHandler through iniEvent and looks up the views that
        // later steps and the worker threads use.
        iniView();
        // Page colors are loaded before any page can be selected, so onPageSelected never reads
        // unset values.
        iniMainBackground();
        // 检查服务端是否存在未发送的信息
        iniServerMsgStatus();

        // This first fill builds the pages with the my-space item area set INVISIBLE. It stays
        // hidden until showHomePage or the MAIN_UI_INI rebuild shows it.
        fillViewGroup();
        // The adapter serves the views list in order, so a page's index in views is its pager
        // index.
        viewPager.setAdapter(new WelcomeAdapter(views));
        viewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
        // Starts on the my-space panel. onPageSelected returns early while isInit is true, so no
        // background or button change happens yet.
        viewPager.setCurrentItem(MENU_INDEX_ZONE);
        iniIntent();
        // This load ends in SET_ZONE_MENU_SUCC, whose handler calls showHomePage while isInit is
        // still true. That is what reveals the home page on a normal start.
        doGetWaitdoData();
        // After a re-login, iniIntent has already shown the home page, and doGetRemindInfo(true)
        // runs without a wait dialog. On a normal start the wait dialog is shown until the red-dot
        // reply arrives.
        if (fromReLogin) {
            doGetRemindInfo(true);
        } else {
            doGetRemindInfo(false);
        }
        registerLog();
    }

    /**
     * Loads which business kinds are enabled into iconStatus, then posts MAIN_UI_INI to rebuild
     * all pages. The post sits in finally, so it happens after a failed request as well as a
     * successful one.
     */
    private void iniViewIconShowStatus(final boolean isShowWaitDialog) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark", ia.getUserMarkNo());
					HttpTools ht = new HttpTools(ia, "GetStartObjectNo", param);
					Result res = ht.getResult(GetResultType.DataSet);

					if (res.isIsSuccess()) {
						DataSet ds = res.getResultDs();

						// An empty result leaves the previous iconStatus untouched; only a
						// non-empty result clears and refills it.
						if (ds.getRecordCount() != 0) {
							ds.first();

							iconStatus.clear();

							while (!ds.eof()) {
								// 业务编号
								String blNo = ds.getFieldValue("BlKindNo");
								// 启用
								Boolean blStatus = ds.getFieldValue("Flag")
										.equals("1");
								iconStatus.put(blNo, blStatus);
								ds.next();
							}
						}
					}
				} finally {
					msg.what = MAIN_UI_INI;
					// msg.obj carries isShowWaitDialog, and the handler casts it back to Boolean
					// to decide whether to reload the red-dot state.
					msg.obj = isShowWaitDialog;
					mHandler.sendMessage(msg);
				}
			}
		};

		t.start();
		// Showing the dialog after t.start() still works: the posted message can only be handled
		// after this main-thread method returns, so the handler's cancel always comes after the
		// show.
		if (isShowWaitDialog) {
			UIHelper.showCustomWaitDialog(this, "界面初始化..", false, false);
		}

	}
    
    /**
     * Records this login with a second service when a company key (UserKey) is stored. It first
     * asks GetSAASAddr on the login service for that service's address, then calls
     * RegisterLoginRecord there with the company key, account set name and user code. The reply to
     * the second call is not read.
     */
    private void registerLog() {
        Thread t = new Thread() {
            public void run() {
            	SharedPreferences sp = getSharedPreferences(
                        "daldedex", MODE_PRIVATE);
                String comID = sp.getString(
                        "UserKey", "");
                // With no stored UserKey, nothing is registered and no request is made.
                if(comID.equals("")) {
                	return;
                }
                // A separate InfoApplication carries the alternate server path and plug-in path
                // for both calls, so the session object ia keeps its own settings.
                InfoApplication a = new InfoApplication();
                a.setSERVER_PATH(ia.getLinkPath(MainActivity.this));
                a.PLUG_PATH = "webloginservice.dll/";
                
                HttpTools ht = new HttpTools(MainActivity.this, a, "GetSAASAddr", null);
                Result res = ht.getResult(GetResultType.String);
                if (res.isIsSuccess()) {
                    String result = res.getResultStr();
                    // An empty address ends the registration.
                    if (result.equals("")) return;
                    if(result.toUpperCase().indexOf("HTTP://") == -1) {
                    	result = "http://" + result;
                    }
                    if(result.lastIndexOf(":") < result.indexOf("//")) {
                    	result += ":89/";
                    }
                    
                    a.setSERVER_PATH(result);
                    a.PLUG_PATH = "SAASService.dll/";
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("CustNo", comID);
                    param.put("SuiteName", ia.getDB_NAME());
                    param.put("HandleNo", ia.getUserCode());
                    HttpTools ht2 = new HttpTools(MainActivity.this, a, "RegisterLoginRecord", param);
                    ht2.getResult(GetResultType.String);
                }
            }
        };
        t.start();
    }

    @Override
    public void onClick(View v) {
        // Handles views registered with this: the logout dialog buttons, the hint button, the menu
        // button, the content pages' title and add buttons, and the entries of the home pop-up.
        final int id = v.getId();
        switch (id) {
            // base_cancel and base_ok exist only in the dialog built by logoutAlert. That is why
            // the dialog is kept in a field, so it can be cancelled here.
            case R.id.base_cancel:
                dialog.cancel();
                break;
            case R.id.base_ok:
                MyManager.getMyManager().AppExit(this, true);
                break;
            case R.id.oa_main_hint_img_rel:
                // Hides the hint button, clears isShowHint and reloads the red-dot state with the
                // wait dialog shown.
                hintBtn.setVisibility(View.GONE);
                isShowHint = false;
                doGetRemindInfo(false);
                break;
            case R.id.main_menu_rel:
	    		int i = viewPager.getCurrentItem();
	    		// On the my-space panel the menu button opens the closed-items pop-up; on any
	    		// other page it opens the home settings pop-up.
	    		if(i == MENU_INDEX_ZONE){
	    			showOtherMenuView_Zone(menuRel);
	    		}else{
	    			showMenuView_Zone(menuRel);
	    		}
                break;
            case R.id.oa_main_page_close:
                viewPager.setCurrentItem(MENU_INDEX_MENU);
                break;
            case R.id.oa_main_page_comm_rlayout:
                showMenuView(line4Comm);
                break;
	        case R.id.oa_main_comm_add: {
	    		// Each add button builds a list of name/tag maps and passes it to
	    		// MainObjectAddSelDialog, which offers those entries; the tag identifies the item
	    		// to create. Later maps are clones of the first, so each is its own map with both
	    		// keys replaced.
	    		ArrayList<HashMap<String,String>> alist3 = new ArrayList<HashMap<String,String>>();
	    		HashMap<String,String> map111 = new HashMap<String,String>();
	    		map111.put("name", "发送消息");
	    		map111.put("tag", "msg");
	    		alist3.add(map111);
	    		
	    		HashMap<String,String> map222 = (HashMap<String, String>) map111.clone();
	    		map222.put("name","会议");
	    		map222.put("tag", "meeting");
	    		
	    		alist3.add(map222);
	    		HashMap<String,String> map444 = (HashMap<String, String>) map111.clone();
	    		map444.put("name", "话题");
	    		map444.put("tag", "topic");
	    		alist3.add(map444);
	    		HashMap<String,String> map333 = (HashMap<String, String>) map111.clone();
	    		map333.put("name", "发送信件");
	    		map333.put("tag", "mail");
	    		alist3.add(map333);
	    		Intent intent4CommAdd = new Intent(this, MainObjectAddSelDialog.class);
	    		intent4CommAdd.putExtra("ObjList", alist3);
	    		startActivity(intent4CommAdd);
	    		break;
	    	}
            case R.id.oa_main_page_coop_rlayout:
                showMenuView(line4Coop);
                break;
	        case R.id.oa_main_coop_add: {
	    		ArrayList<HashMap<String,String>> alist2 = new ArrayList<HashMap<String,String>>();
	    		HashMap<String,String> map11 = new HashMap<String,String>();
	    		map11.put("name", "待办事项");
	    		map11.put("tag", "backlog_to_other");
	    		alist2.add(map11);
	    		HashMap<String,String> map22 = (HashMap<String, String>) map11.clone();
	    		map22.put("name","看板");
	    		map22.put("tag", "board");
	    		alist2.add(map22);
	    		HashMap<String,String> map33 = (HashMap<String, String>) map11.clone();
	    		map33.put("name", "发送消息");
	    		map33.put("tag", "msg");
	    		alist2.add(map33);
	    		Intent intent4CoopAdd = new Intent(this, MainObjectAddSelDialog.class);
	    		intent4CoopAdd.putExtra("ObjList", alist2);
	    		startActivity(intent4CoopAdd);
	    		break;
	    	}
            case R.id.oa_main_page_erp_rlayout:
                showMenuView(line4Erp);
                break;
	        case R.id.oa_main_erp_add: {
	    		ArrayList<HashMap<String,String>> alist5 = new ArrayList<HashMap<String,String>>();
	    		HashMap<String,String> map11111 = new HashMap<String,String>();
	    		map11111.put("name", "报销");
	    		map11111.put("tag", "expense");
	    		alist5.add(map11111);
	    		HashMap<String,String> map33333 = (HashMap<String, String>) map11111.clone();
	    		map33333.put("name","发送消息");
	    		map33333.put("tag", "msg");
	    		alist5.add(map33333);
	    		Intent intent4ErpAdd = new Intent(this, MainObjectAddSelDialog.class);
	    		intent4ErpAdd.putExtra("ObjList", alist5);
	    		startActivity(intent4ErpAdd);
	    		break;
	    	}
            case R.id.oa_main_page_focus_rlayout:
                showMenuView(line4Focus);
                break;
            case R.id.oa_main_page_info_rlayout:
                showMenuView(line4Info);
                break;
            case R.id.oa_menu_help:
                // Each home pop-up entry dismisses pw_Home first. pw_Home is always set when these
                // ids are clicked, because the views carrying them exist only inside its content
                // view.
                pw_Home.dismiss();
                openHelpView();
                break;
            case R.id.oa_menu_sms_help:
                pw_Home.dismiss();
                UIHelper.showSMSMain(this);
                break;
            case R.id.oa_menu_change_bg:
            	pw_Home.dismiss();
            	Intent intentBg = new Intent();
            	intentBg.setClass(this, SelectColorActivity.class);
            	// Request code 2 sends the picked color back to onActivityResult, which stores it
            	// for the page showing when the result arrives.
            	startActivityForResult(intentBg, 2);
                break;
            case R.id.oa_menu_change_pwd:
            	pw_Home.dismiss();
            	Intent intent = new Intent();
        		intent.setClass(this, PasswordUpdateActivity.class);
        		startActivity(intent);
                break;
            case R.id.oa_notification_emp:
                pw_Home.dismiss();
                sendNotifySMS();
                break;
            case R.id.oa_share_rel:
                pw_Home.dismiss();
                ShareAppDialog sad = new ShareAppDialog(this,"星云OA，员工工作平台，下载即可使用。download.example");
                sad.show();
                break;
            case R.id.main_local_file: {
	    		pw_Home.dismiss();
	    		Intent intentLocalfile = new Intent(this, LocalFileListActivity.class);
	    		startActivity(intentLocalfile);
	    		break;
	    	}
            case R.id.oa_menu_exit:
                pw_Home.dismiss();
                logoutAlert();
                break;
            case R.id.oa_main_page_notify_rlayout:
                showMenuView(line4Notify);
                break;
            case R.id.oa_main_page_home_rlayout:
                showMenuView(line4Home);
                break;
            case R.id.oa_main_page_work_rlayout:
                showMenuView(line4Work);
                break;
	        case R.id.oa_main_work_add:{
	    		ArrayList<HashMap<String,String>> alist  = new ArrayList<HashMap<String,String>>();
	    		HashMap<String,String> map1 = new HashMap<String,String>();
	    		map1.put("name", "待办事项");
	    		map1.put("tag", "backlog_to_me");
	    		alist.add(map1);
	    		HashMap<String,String> map4 = (HashMap<String, String>) map1.clone();
	    		map4.put("name","日程");
	    		map4.put("tag", "plan_day");
	    		alist.add(map4);
	    		HashMap<String,String> map6 = (HashMap<String, String>) map1.clone();
	    		map6.put("name", "周计划");
	    		map6.put("tag", "plan_week");
	    		alist.add(map6);
	    		HashMap<String,String> map8 = (HashMap<String, String>) map1.clone();
	    		map8.put("name", "月计划");
	    		map8.put("tag", "plan_month");
	    		alist.add(map8);
	    		HashMap<String,String> map3 = (HashMap<String, String>) map1.clone();
	    		map3.put("name","发送消息");
	    		map3.put("tag", "msg");
	    		alist.add(map3);    		
	    		Intent intent4WorkAdd = new Intent(this, MainObjectAddSelDialog.class);
	    		intent4WorkAdd.putExtra("ObjList", alist);
	    		startActivity(intent4WorkAdd);  		
	    		break;
	    	}
            case R.id.oa_main_page_zone_rlayout:
                showMenuView(line4Zone);
                break;
            case R.id.oa_main_zone_add:{
            	ArrayList<HashMap<String, String>> alist_zone = new ArrayList<HashMap<String, String>>();
	    		HashMap<String, String> map1_zone = new HashMap<String, String>();
	    		map1_zone.put("name", "发送消息");
	    		map1_zone.put("tag", "msg");
	    		alist_zone.add(map1_zone);
	    		HashMap<String, String> map3_zone = (HashMap<String, String>) map1_zone
						.clone();
				map3_zone.put("name", "待办事项");
				map3_zone.put("tag", "backlog_to_me");
				alist_zone.add(map3_zone);
	    		HashMap<String,String> map4_zone = (HashMap<String, String>)map1_zone.clone();
	    		map4_zone.put("name", "日程");
	    		map4_zone.put("tag", "plan_day");
	    		alist_zone.add(map4_zone);    		
	    		Intent intent4WorkAdd_zone = new Intent(this, MainObjectAddSelDialog.class);
	    		intent4WorkAdd_zone.putExtra("ObjList", alist_zone);
	    		startActivity(intent4WorkAdd_zone);
	    		break;
	    	}
            case R.id.oa_main_zone_other:
                showOtherMenuView_Zone(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        // Rows must carry an integer under the R.id.data_pos tag. A missing tag or a non-numeric
        // one throws here before any module opens.
        final int res = Integer.parseInt(arg1.getTag(R.id.data_pos).toString());

        // Tag values 0 to 4 open the matching module; any other value opens nothing.
        switch (res){
            case 0:
                UIHelper.showSchedeleDayMain(this);
                break;
            case 1:

                UIHelper.showOthersMain(this);
                break;
            case 2:
                UIHelper.showSectionMain(this);
                break;
            case 3:
                UIHelper.showOrgMain(this);
                break;
            case 4:
                UIHelper.showCRMMain(this);
                break;
            default:
                break;
        }

        boolean hintNeedShow = false;
        if(hintNeedShow)
            sendBroadcast2Service(hintNeedShow);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on a content page (odd index) returns to menu page 0. Back on a menu page sends the
        // user to the launcher without finishing, so this activity and its state remain.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if(isOdd(viewPager.getCurrentItem())){
                viewPager.setCurrentItem(MENU_INDEX_MENU);
            } else {
                showSystemHome();
            }
            return false;
        } else
            return false;
    }

    /**
     * 短信通知企业员工
     */
    private void sendNotifySMS() {
        // Builds the invitation text and hands it to ShareAppDialog. With a stored company key the
        // text names that key; otherwise it gives the server address and account set name taken
        // from preferences.
        String notifyStr = "";
        SharedPreferences sp = getSharedPreferences(
                "daldedex", MODE_PRIVATE);
        String comID = sp.getString("UserKey", "");
        String replaceStr = "";
        if (comID.equals("")) {
            String path = sp.getString("SERVER_PATH", "");
            String httpStr = "HTTP://";
            int index = path.toUpperCase().indexOf(httpStr);
            if (index != -1) {
                path = path.substring(index + httpStr.length());
            }

            if (path.indexOf(":89") != -1)
                path = path.replace(":89", "");

            // 帐套
            String dbName = sp.getString("DB_NAME", "");
            replaceStr = "服务器地址为：" + path + "\n";
            replaceStr += "帐套名为：" + dbName + "\n";

        } else {
            replaceStr = "企业ID为：" + comID;
        }
        // {replaceStr} is a placeholder in the template, replaced by the lines built above.
        notifyStr = new StringBuilder()
                .append("公司OA系统已上线，请登录使用。\n下载地址：download.example\n{replaceStr}")
                .toString().replace("{replaceStr}", replaceStr);
        ShareAppDialog sa = new ShareAppDialog(this, notifyStr);
        sa.show();
    }

    /**
     * 打开帮助视图
     */
    private void openHelpView() {
        Intent intent = new Intent(this, UseHintActivity.class);
        intent.putExtra("fromWhere", 1);
        startActivity(intent);
    }

    private void iniView() {
        // iconStatus is created here, before any thread can fill it or fillViewGroup's callers
        // read it.
        iconStatus = new HashMap<String, Boolean>();
        menuRel = (RelativeLayout) findViewById(R.id.main_menu_rel);
        menuRel.setOnClickListener(this);
        pageExitRel = (RelativeLayout) findViewById(R.id.oa_main_page_close);
        pageExitRel.setOnClickListener(this);
        mainRel = (LinearLayout) findViewById(R.id.oa_main_view_rel);

        notificationHint = (TextView) findViewById(R.id.notification_hint_txt);

        hintBtn = (RelativeLayout) findViewById(R.id.oa_main_hint_img_rel);
        hintBtn.setOnClickListener(this);

        viewPoints = (ViewGroup) findViewById(R.id.icon_viewgroup);
        views = new ArrayList<View>();

        viewPager = (NoScrollViewPager) findViewById(R.id.icons_viewpager);


        // The banner is the only view with an anonymous listener; a tap opens the SMS screen,
        // whatever the count.
        notificationHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showSMSMain(MainActivity.this);

            }
        });

        // iniEvent creates mHandler, which must exist before onCreate starts its worker threads.
        iniEvent();
    }
    /**
     * Wires every button of one menu page to the shared menuItemClick. It is called once for each
     * menu copy, because each inflation has its own button instances.
     */
    private void setMenuBtOnClick(View vMenu) {
        //通讯
        Button commBt_1 = (Button) vMenu.findViewById(R.id.oa_main_menu_comm_bt_1);
        commBt_1.setOnClickListener(menuItemClick);
        Button commBt_2 = (Button) vMenu.findViewById(R.id.oa_main_menu_comm_bt_2);
        commBt_2.setOnClickListener(menuItemClick);
        //我的空间
        Button myzoneBt = (Button) vMenu.findViewById(R.id.oa_main_menu_myzone_bt);
        myzoneBt.setOnClickListener(menuItemClick);
        //信息中心
        Button infoBt_1 = (Button) vMenu.findViewById(R.id.oa_main_menu_info_bt_1);
        infoBt_1.setOnClickListener(menuItemClick);
        Button infoBt_2 = (Button) vMenu.findViewById(R.id.oa_main_menu_info_bt_2);
        infoBt_2.setOnClickListener(menuItemClick);
        //协作平台
        Button coopBt_1 = (Button) vMenu.findViewById(R.id.oa_main_menu_coop_bt_1);
        coopBt_1.setOnClickListener(menuItemClick);
        Button coopBt_2 = (Button) vMenu.findViewById(R.id.oa_main_menu_coop_bt_2);
        coopBt_2.setOnClickListener(menuItemClick);
        //ERP管理
        Button erpBt_1 = (Button) vMenu.findViewById(R.id.oa_main_menu_erp_bt_1);
        erpBt_1.setOnClickListener(menuItemClick);
        Button erpBt_2 = (Button) vMenu.findViewById(R.id.oa_main_menu_erp_bt_2);
        erpBt_2.setOnClickListener(menuItemClick);
        //消息
        Button msgBt = (Button) vMenu.findViewById(R.id.oa_main_menu_msg_bt);
        msgBt.setOnClickListener(menuItemClick);
        RelativeLayout addBt_1 = (RelativeLayout) vMenu.findViewById(R.id.oa_main_menu_home_add);
        addBt_1.setOnClickListener(menuItemClick);
        RelativeLayout menuBtn = (RelativeLayout) vMenu.findViewById(R.id.oa_main_menu_more);
        menuBtn.setOnClickListener(menuItemClick);
        //查询 
        RelativeLayout queryBtn = (RelativeLayout) vMenu.findViewById(R.id.oa_main_menu_query);
        queryBtn.setOnClickListener(menuItemClick);
    }

    /**
     * Turns menu-page buttons and page-pop-up entries into page switches. Several ids share a
     * case, so a section's two buttons and its pop-up entry behave the same.
     */
    class menuItemClick implements OnClickListener {
    	@Override
        public void onClick(View arg0) {
    		switch(arg0.getId()){
	     		case R.id.oa_main_menu_comm_bt_1:
	     		case R.id.oa_main_menu_comm_bt_2:
	     		case R.id.oa_page_menu_comm:
		            // pw4Menu is null until showMenuView builds it, so a menu-page button may run
		            // this case before any pop-up exists.
		            if (pw4Menu != null)
		                pw4Menu.dismiss();
	     			viewPager.setCurrentItem(MENU_INDEX_COMM);//通讯
	     			break;
	     		case R.id.oa_main_menu_myzone_bt:
	     		case R.id.oa_page_menu_zone:
		            if (pw4Menu != null)
		                pw4Menu.dismiss();
	     			viewPager.setCurrentItem(MENU_INDEX_ZONE);//我的空间
	     			break;	
     			case R.id.oa_main_menu_info_bt_1:
	     		case R.id.oa_main_menu_info_bt_2:
	     		case R.id.oa_page_menu_info:
		            if (pw4Menu != null)
		                pw4Menu.dismiss();
	     			viewPager.setCurrentItem(MENU_INDEX_INFO);//信息中心
	     			break;
	     		case R.id.oa_main_menu_coop_bt_1:
	     		case R.id.oa_main_menu_coop_bt_2:
	     		case R.id.oa_page_menu_coop:
		            if (pw4Menu != null)
		                pw4Menu.dismiss();
	     			// The coop entries only dismiss the pop-up and show a toast; no page is
	     			// selected.
	     			UIHelper.showCustomTostUndvlp(MainActivity.this,
	                        "该功能开发中...",Toast.LENGTH_SHORT);
	     			break;
	     		case R.id.oa_main_menu_erp_bt_1:
	     		case R.id.oa_main_menu_erp_bt_2:
	     		case R.id.oa_page_menu_erp:
		            if (pw4Menu != null)
		                pw4Menu.dismiss();
	     			viewPager.setCurrentItem(MENU_INDEX_ERP);//ERP
	     			break;
	     		case R.id.oa_main_menu_msg_bt:
					// Opening messages clears the red dot first. When the privilege string
					// contains 101, judgeNeedShowAlert(-2) checks employee registration before
					// messages open; otherwise messages open directly.
					if (Shandonging) {
						SetInfoShanDongState(false, false);
					}
					if (ia.getPrivilege(MainActivity.this).indexOf("101") != -1) {
						judgeNeedShowAlert(-2);
					} else {
						UIHelper.showMessageInfo(MainActivity.this);
					}
					break;
	     		case R.id.oa_main_menu_query: {
	    			// The query button opens LocalFileListActivity.
	    			Intent intentLocalfile = new Intent(ctx, LocalFileListActivity.class);
	        		ctx.startActivity(intentLocalfile);
	        		break;
	    		}
	     		case R.id.oa_main_menu_home_add:{
	        		ArrayList<HashMap<String,String>> alist = new ArrayList<HashMap<String,String>>();
	        		HashMap<String,String> map1 = new HashMap<String,String>();
	        		map1.put("name", "发送消息");
	        		map1.put("tag", "msg");
	        		alist.add(map1);
	        		HashMap<String,String> map3 = (HashMap<String,String>)map1.clone();
	        		map3.put("name","待办事项");
	        		map3.put("tag", "backlog_to_me");
					alist.add(map3);
					HashMap<String,String> map4 = (HashMap<String, String>) map1.clone();
					map4.put("name", "日程");
					map4.put("tag", "plan_day");
					alist.add(map4);
					
					Intent intent4WorkAdd = new Intent(ctx, MainObjectAddSelDialog.class);
            		intent4WorkAdd.putExtra("ObjList", alist);
            		ctx.startActivity(intent4WorkAdd);       	
	            	break;
	        	}
	     		case R.id.oa_main_menu_more:
	     			// Shows the home pop-up over mainRel, offset by the pressed button's baseline
	     			// and height.
	     			showAddSelView_Home(mainRel, arg0);
	     			break;
	     		default:
	     			break;
	     	}
    	}
    }
    
    /**
     * Inflates the nine pages in pager order and appends them to views. MAIN_UI_INI calls it again
     * after views.clear(), which rebinds every field set here (line4*, zoneAdapter,
     * pageMenuAllRlayout, lZoneLL, mZoneWork) to the new views.
     */
    private void fillViewGroup() {
        LayoutInflater inflaterRe = getLayoutInflater();
        //1、菜单
        OnClickListener pagingItemClick1 = new pagingItemClick();
    	OnLongClickListener pagingItemLongClick1 = new pagingItemLongClick();
        View vMenu0 = inflaterRe.inflate(R.layout.oa_main_menu_content, null);
      //菜单按钮
        setMenuBtOnClick(vMenu0);
        views.add(vMenu0);
        //2、通讯
        View vComm = inflaterRe.inflate(R.layout.oa_main_comm_content, null);
        //通讯内容
      //消息
        RelativeLayout pageMsg = (RelativeLayout) vComm.findViewById(R.id.oa_main_menu_msg);
        pageMsg.setOnClickListener(pagingItemClick1);
        //会议
        RelativeLayout pageMeeting = (RelativeLayout) vComm.findViewById(R.id.oa_main_menu_meeting);
        pageMeeting.setOnClickListener(pagingItemClick1);
        //话题
        RelativeLayout pageTopic = (RelativeLayout) vComm.findViewById(R.id.oa_main_menu_topic);
        pageTopic.setOnClickListener(pagingItemClick1);
        //邮件
        RelativeLayout pageMail = (RelativeLayout) vComm.findViewById(R.id.oa_main_menu_mail);
        pageMail.setOnClickListener(pagingItemClick1);
        //通信录
        RelativeLayout pageLink = (RelativeLayout) vComm.findViewById(R.id.oa_main_menu_linkman);
        pageLink.setOnClickListener(pagingItemClick1);
        
        RelativeLayout rLayout4Comm = (RelativeLayout) vComm.findViewById(R.id.oa_main_page_comm_rlayout);
        // Title and add buttons route to this activity's onClick; the section items route to
        // pagingItemClick.
        rLayout4Comm.setOnClickListener(this);
        RelativeLayout pageCommAdd = (RelativeLayout) vComm.findViewById(R.id.oa_main_comm_add);
        pageCommAdd.setOnClickListener(this);
        line4Comm = (ImageView) vComm.findViewById(R.id.oa_main_logo_img);
        views.add(vComm);
      //3、菜单
        View vMenu2 = inflaterRe.inflate(R.layout.oa_main_menu_content, null);
      //菜单按钮
        setMenuBtOnClick(vMenu2);
        views.add(vMenu2);
        //4、我的空间
        View vZone = inflaterRe.inflate(R.layout.oa_main_zone_content, null);
        // pageMenuAllRlayout is reset to the new my-space page on every fill and starts INVISIBLE.
        pageMenuAllRlayout = (RelativeLayout) vZone.findViewById(R.id.oa_main_remind_view_rel);
        pageMenuAllRlayout.setVisibility(View.INVISIBLE);
        lZoneLL = (LinearLayout) vZone.findViewById(R.id.oa_main_page_item_content);
      //待办事项
        zoneLView = (ListViewExtend) vZone.findViewById(R.id.oa_main_zone_list_view);
        // Starts with null data; the SET_ZONE_MENU_SUCC handler supplies the rows.
        zoneAdapter = new MainRemindListAdapter(this, null);
        zoneLView.setAdapter(zoneAdapter);
        zoneLView.setOnItemClickListener(new remindItemClick());
      //我的空间内容
        //消息
        RelativeLayout pageMsg_z = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_msg);
        pageMsg_z.setOnClickListener(pagingItemClick1);
        //业务群
        RelativeLayout pageGroup_z = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_group);
        pageGroup_z.setOnClickListener(pagingItemClick1);
        // Items with a long-click listener can be closed through the long-press menu. The message
        // and task items get only a click listener, so they cannot be closed this way.
        pageGroup_z.setOnLongClickListener(pagingItemLongClick1);
        //日程
        RelativeLayout pageSchedule = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_day_work);
        pageSchedule.setOnClickListener(pagingItemClick1);
        pageSchedule.setOnLongClickListener(pagingItemLongClick1);
        //待办
        RelativeLayout pageBacklog_yz = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_backlog);
        pageBacklog_yz.setOnClickListener(pagingItemClick1);
        pageBacklog_yz.setOnLongClickListener(pagingItemLongClick1);
        //备忘录
        RelativeLayout pageMemo = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_memo);
        pageMemo.setOnClickListener(pagingItemClick1);
        pageMemo.setOnLongClickListener(pagingItemLongClick1);
        //资源
        RelativeLayout pageRes = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_res);
        pageRes.setOnClickListener(pagingItemClick1);
        pageRes.setOnLongClickListener(pagingItemLongClick1);
        //便笺
        RelativeLayout pageNote = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_note);
        pageNote.setOnClickListener(pagingItemClick1);
        pageNote.setOnLongClickListener(pagingItemLongClick1);
        //档案
        RelativeLayout pageMyWebdoc = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_my_webdoc);
        pageMyWebdoc.setOnClickListener(pagingItemClick1);
        pageMyWebdoc.setOnLongClickListener(pagingItemLongClick1);
        //审批
        RelativeLayout pageRatify_z = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_ratify);
        pageRatify_z.setOnClickListener(pagingItemClick1);
        pageRatify_z.setOnLongClickListener(pagingItemLongClick1);
        //客户
        RelativeLayout pageCrm_z = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_crm);
        pageCrm_z.setOnClickListener(pagingItemClick1);
        pageCrm_z.setOnLongClickListener(pagingItemLongClick1);
        //报销
        RelativeLayout pageExpense_z = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_expense);
        pageExpense_z.setOnClickListener(pagingItemClick1);
        pageExpense_z.setOnLongClickListener(pagingItemLongClick1);
        //请销假
        RelativeLayout pageleave_z = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_leave);
        pageleave_z.setOnClickListener(pagingItemClick1);
        pageleave_z.setOnLongClickListener(pagingItemLongClick1);
        //任务
        RelativeLayout pageTask_z = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_task);
        pageTask_z.setOnClickListener(pagingItemClick1);
	    // Must come after pageMenuAllRlayout is set above, because SetMenuItemvisible finds the
	    // items through it and applies the stored closed flags to this new page.
	    SetMenuItemvisible();
	    mZoneWork = (ScrollViewExtend) vZone.findViewById(R.id.oa_main_zone_work_view);
	    // This local shadows the pageExitRel field, so the field keeps pointing at the
	    // activity-level close button that onPageSelected shows and hides.
	    RelativeLayout pageExitRel = (RelativeLayout) vZone.findViewById(R.id.oa_main_page_close);
	    pageExitRel.setOnClickListener(this);
	    RelativeLayout pagezoneAdd = (RelativeLayout) vZone.findViewById(R.id.oa_main_zone_add);
	    pagezoneAdd.setOnClickListener(this);
	    RelativeLayout pagezoneOther = (RelativeLayout) vZone.findViewById(R.id.oa_main_zone_other);
	    pagezoneOther.setOnClickListener(this);
	    RelativeLayout rLayout4Zone = (RelativeLayout) vZone.findViewById(R.id.oa_main_page_zone_rlayout);
	    rLayout4Zone.setOnClickListener(this);
	    line4Zone = (ImageView) vZone.findViewById(R.id.oa_main_logo_img);
	    views.add(vZone);
        //5、菜单
        View vMenu4 = inflaterRe.inflate(R.layout.oa_main_menu_content, null);
      //菜单按钮
        setMenuBtOnClick(vMenu4);
        views.add(vMenu4);
      //6、信息中心
		View vInfo = inflaterRe.inflate(R.layout.oa_main_infomation_content, null);
	      //信息中心内容 
        //公告
        RelativeLayout pageBulletin = (RelativeLayout) vInfo.findViewById(R.id.oa_main_menu_bulletin);
        pageBulletin.setOnClickListener(pagingItemClick1);
        //新闻
        RelativeLayout pageNews = (RelativeLayout) vInfo.findViewById(R.id.oa_main_menu_news);
        pageNews.setOnClickListener(pagingItemClick1);
        //通讯录
        RelativeLayout pagetxl = (RelativeLayout) vInfo.findViewById(R.id.oa_main_menu_linkman);
        pagetxl.setOnClickListener(pagingItemClick1);
    	//博客
        RelativeLayout pageBlog = (RelativeLayout) vInfo.findViewById(R.id.oa_main_menu_blog);
        pageBlog.setOnClickListener(pagingItemClick1);
    	//档案
        RelativeLayout pageWebdoc = (RelativeLayout) vInfo.findViewById(R.id.oa_main_menu_webdoc);
        pageWebdoc.setOnClickListener(pagingItemClick1);
        //公共资源
        RelativeLayout pageRes_p = (RelativeLayout) vInfo.findViewById(R.id.oa_main_menu_res_public);
        pageRes_p.setOnClickListener(pagingItemClick1);
        //知识库
        RelativeLayout pageKnow = (RelativeLayout) vInfo.findViewById(R.id.oa_main_menu_knowledge);
        pageKnow.setOnClickListener(pagingItemClick1);
        RelativeLayout rLayout4Info = (RelativeLayout) vInfo.findViewById(R.id.oa_main_page_info_rlayout);
        rLayout4Info.setOnClickListener(this);
        line4Info = (ImageView) vInfo.findViewById(R.id.oa_main_logo_img);
        views.add(vInfo);
      //7、菜单
        View vMenu6 = inflaterRe.inflate(R.layout.oa_main_menu_content, null);
      //菜单按钮
        setMenuBtOnClick(vMenu6);
        views.add(vMenu6);
      //8、ERP管理
		View vErp = inflaterRe.inflate(R.layout.oa_main_erp_content, null);
		//erp管理内容
        //审批	 
        RelativeLayout pageRatify = (RelativeLayout) vErp.findViewById(R.id.oa_main_menu_ratify);
        pageRatify.setOnClickListener(pagingItemClick1);
        //CRM客户管理	
        RelativeLayout pageCrm = (RelativeLayout) vErp.findViewById(R.id.oa_main_menu_crm);
        pageCrm.setOnClickListener(pagingItemClick1);
        //报销	
        RelativeLayout pageExpense = (RelativeLayout) vErp.findViewById(R.id.oa_main_menu_expense);
        pageExpense.setOnClickListener(pagingItemClick1);
        //故障报告	
        RelativeLayout pageFail = (RelativeLayout) vErp.findViewById(R.id.oa_main_menu_failure);
        pageFail.setOnClickListener(pagingItemClick1);
        RelativeLayout rLayout4Erp = (RelativeLayout) vErp.findViewById(R.id.oa_main_page_erp_rlayout);
        rLayout4Erp.setOnClickListener(this);
        RelativeLayout pageErpAdd = (RelativeLayout) vErp.findViewById(R.id.oa_main_erp_add);
        pageErpAdd.setOnClickListener(this);
        line4Erp = (ImageView) vErp.findViewById(R.id.oa_main_logo_img);
        views.add(vErp);
      //9、菜单
        View vMenu8 = inflaterRe.inflate(R.layout.oa_main_menu_content, null);
      //菜单按钮
        setMenuBtOnClick(vMenu8);
		// With this last menu copy, views holds nine pages, indices 0 to 8.
		views.add(vMenu8);
    }

    /**
     * Fills canAddList with the entries of the addable table whose keys are not in iconStatus.
     * Keys are removed from the returned table, and the remaining values are copied into
     * canAddList.
     */
    @SuppressLint("unused")
	private void getCanAddList(){
        canAddList.clear();
        //清单中所有记录
        Map<String,Receipts> canAddTable = new ReceiptsLUT(this).getCanAddTable();
        //减去已显示列表
        for(String key : iconStatus.keySet()){
            if(canAddTable.containsKey(key)){
                canAddTable.remove(key);
            }
        }
        //返回可增加清单
        for(String key : canAddTable.keySet()){
            canAddList.add(canAddTable.get(key));
        }
    }

    /**
     * Collects up to 12 Receipts for one icon page. It scans icons from index i and keeps those
     * whose record number is a key in iconStatus; pos is where the next page's scan should start.
     * Example: 20 icons, i = 0, 5 enabled: the scan ends at k = 20, res holds those 5 plus the add
     * entry, and pos is 20.
     */
    @SuppressLint("unused")
	private TempObject getShowIcon(int i,String[]icons,boolean isFull){
        TempObject to = new TempObject();

        List<Receipts> res = new ArrayList<Receipts>();

        Map<String,Receipts> rlut = new ReceiptsLUT(this).getTable();
        int k = i;

        int j = 0;
        while (j < 12) {
            String name = icons[k];
            Receipts temp = rlut.get(name);
            if(iconStatus.containsKey(temp.getRecNo())){
                res.add(temp);
                j++;
            }
            // k is advanced after each kept entry too, so when j reaches 12, pos points just past
            // the 12th kept icon.
            k++;
            if(k == icons.length){
                break;
            }
        }
        //未满且未添加全部时追加“添加”项
        if(res.size() != 12){
            if(!isFull){
                Receipts nullRce = new Receipts();
                nullRce.setRecNo("-1");
                nullRce.setRecNm("添加");
                nullRce.setRecIcon(R.drawable.obj_add);
                res.add(nullRce);
            }
        }
        to.res = res;
        to.pos = k;
        return to;
    }

    /**
     * 事件处理
     */
    @SuppressLint("HandlerLeak")
    private void iniEvent() {
        // Every worker thread in this class posts here. Each case below corresponds to one posted
        // what code.
        mHandler = new Handler() {

            public void handleMessage(Message msg) {
                int result = msg.what;
                // Every message dismisses the wait dialog, whichever thread sent it.
                UIHelper.cancelCustomWaitDialog();
                switch (result) {
                    // -4 opens the send-message screen for the current user mark.
                    case -4:
                        UIAddHelper.showSendMessage(MainActivity.this, ia.getUserMarkNo());
                        break;
                    case -3: {
                        Intent intent = new Intent(MainActivity.this,
                                LinkmanCommonUseActicitiy.class);
                        startActivityForResult(intent, 1);
                        break;
                    }
                    // -2 is the default code from judgeNeedShowAlert when no registration prompt
                    // is needed, so messages open.
                    case -2:
                        UIHelper.showMessageInfo(MainActivity.this);
                        break;
                    // Error code from the workers. obj, when present, is an ExceptionType for the
                    // connection toast; without it no toast appears.
                    case -1:
                        if (msg.obj != null) {
                            UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
                        }
                        break;
                    // User name from getUserName, kept on ia and saved to preferences; onStart
                    // skips the request while ia has a name.
                    case 0: {
                        String userName = (String) msg.obj;

                        ia.setUserName(userName);
                        SharedPreferences mSharedPreferences = getSharedPreferences(
                                "daldedex", MODE_PRIVATE);
                        Editor mEditor = mSharedPreferences.edit();
                        mEditor.putString("userName",
                                userName);
                        mEditor.commit();
                        break;
                    }
                    // Posted by judgeNeedShowAlert(-2) when no application rows exist and there
                    // are 1 or 2 employees. Yes opens the contact screen with request code 1.
                    case 1: {
                        // 企业尚未注册员工时提示注册
                        BaseDialog bDialog = new BaseDialog(MainActivity.this,
                                "　　企业还未注册员工，无法发送消息，是否立即注册员工？");
                        bDialog.setOnDialogYesClickListener(new PublicImpl() {
                            @Override
                            public void publicMethod() {
                                Intent intent = new Intent(MainActivity.this,
                                        LinkmanCommonUseActicitiy.class);
                                startActivityForResult(intent, 1);
                            }
                        });
                        bDialog.show();
                        break;
                    }
                    // Pending messages from iniServerMsgStatus. The dialog shows their count and
                    // is not closed by a touch outside it.
                    case 3: {
                        List<MsgBean> msgList = (List<MsgBean>) msg.obj;
                        umDialog = new UnsentMsgDialog(MainActivity.this, msgList.size());
                        umDialog.setCanceledOnTouchOutside(false);
                        umDialog.show();
                        break;
                    }
                    // No pending messages: broadcasts send.service.start. The dialog built with
                    // count 0 is kept but not shown.
                    case 4: {
                        umDialog = new UnsentMsgDialog(MainActivity.this, 0);
                        Intent mIntent = new Intent("send.service.start");
                        sendBroadcast(mIntent);
                        break;
                    }
                    // Counterpart of case 1 for judgeNeedShowAlert(-3): it opens the contact
                    // screen directly, with no prompt.
                    case 5: {
                        Intent intent1 = new Intent(MainActivity.this,
                                LinkmanCommonUseActicitiy.class);
                        startActivityForResult(intent1, 1);
                        break;
                    }
                    // IfMailManageMan reply: 1 (any case) opens the mail-manager screen, anything
                    // else the personal mailbox.
                    case 6:
                        if (msg.obj.toString().equalsIgnoreCase("1")) {
                            UIHelper.showEmailMain(MainActivity.this);
                        } else {
                            UIHelper.showMyEmailMain(MainActivity.this);
                        }
                        break;
                    case 8://重新加载关注事项
                        // An empty list gets one row saying there are no followed items, so the
                        // list is never blank.
                        if (focusObjList.size() == 0) {
                            NotificationBean nb = new NotificationBean();
                            nb.setBlKindNm("没有关注事项！");
                            focusObjList.add(nb);
                        }
                        focusAdapter.setNewData(focusObjList);
                        break;
                    case MAIN_UI_INI:
                        // Rebuilds the pages and dot indicators after iconStatus changes, then
                        // returns to page 0. msg.obj must be the Boolean sent by
                        // iniViewIconShowStatus. The new pages replace the old ones, my space showing its icons
                        // and its to-do rows loaded again.
                        views.clear();
                        fillViewGroup();
                        pageMenuAllRlayout.setVisibility(View.VISIBLE);
                        // Dots are rebuilt from the new views list; see addPoints for the count.
                        addPoints();
                        viewPager.setAdapter(new WelcomeAdapter(views));

                        viewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
                        viewPager.setCurrentItem(MENU_INDEX_MENU);
                        doGetWaitdoData();

                        // msg.obj is the Boolean sent by iniViewIconShowStatus; true also reloads
                        // the red-dot state without the wait dialog.
                        if ((Boolean) msg.obj) {
                            doGetRemindInfo(true);
                        }
                        break;
                    // Posted by doGetWaitdoData and by doGetFocObjectInfo. The list is rebuilt
                    // only once the to-do load has finished.
                    case SET_ZONE_MENU_SUCC:
                        if (getwaitdo_OK) {
                            iniZoneObjList();
                            List<NotificationBean> lokal = new ArrayList<NotificationBean>();
                            lokal.addAll(zoneObjList);

                            // The adapter gets its own copy, so a later clear of zoneObjList does
                            // not empty the list on screen.
                            zoneAdapter.setNewData(lokal);

                            // The first refresh after start-up reveals the home page; later
                            // refreshes only update the list.
                            if (isInit) {
                                showHomePage();
                            }
                        }
                        break;
                    // The server reports a red dot here, so the dot comes with a sound.
                    case SHANDONG_BEGIN:
                        SetInfoShanDongState(true,true);
                        break;
                    case SHANDONG_END:
                        SetInfoShanDongState(false,false);
                    default:
                        break;
                }
            }
        };
    }

    private void logoutAlert() {
        // Builds the yes/no exit dialog. Both buttons route to onClick, where base_ok exits the
        // app through MyManager and base_cancel cancels this dialog.
        View view = this.getLayoutInflater().inflate(R.layout.base_dialog, null);
        String msg = getResources().getString(R.string.oa_main_return_msg);
        msgTxt = (TextView) view.findViewById(R.id.base_alert_msg);
        msgTxt.setText(msg);
        cancel = (Button) view.findViewById(R.id.base_cancel);
        cancel.setText(getResources().getString(R.string.app_no));
        cancel.setOnClickListener(this);
        ok = (Button) view.findViewById(R.id.base_ok);
        ok.setText(getResources().getString(R.string.app_yes));
        ok.setOnClickListener(this);

        dialog = UIHelper.showCustomDialog(view, this, true);
        dialog.show();
    }

    /**
     * Runs three requests in sequence on one thread: the user name, UpdateTopicState, and the
     * employee number from BlogUtil. Code 0 with the name is posted only if all three succeed.
     * Otherwise -1 is posted with the exception type of the first failure, checking the name, then
     * topic, then employee number.
     */
    private void getUserName() {
        Thread t = new Thread() {
            public void run() {
                Message msg = new Message();
                Result userNmRes = getUserNameMethods();
                Result topicRes = upTopicState();

                BlogUtil bu = new BlogUtil(ia);
                Result userCodeRes = bu.getEmpNoByCode();
                if (userNmRes.isIsSuccess()) {
                    msg.what = 0;
                    msg.obj = userNmRes.getResultStr();
                    if (!topicRes.isIsSuccess()) {
                        msg.what = -1;
                        msg.obj = topicRes.getErrMsg().getExcType();
                    } else if (!userCodeRes.isIsSuccess()) {
                        msg.what = -1;
                        msg.obj = userCodeRes.getErrMsg().getExcType();
                    }
                } else {
                    msg.what = -1;
                    msg.obj = userNmRes.getErrMsg().getExcType();
                }
                mHandler.sendMessage(msg);
            }
        };
        t.start();
    }

    /**
     * Fetches the display name for the current user mark as a plain string.
     */
    private Result getUserNameMethods() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("UserMark", ia.getUserMarkNo());
        HttpTools ht = new HttpTools(ia, "GetUserNameByUserMark", param);
        return ht.getResult(GetResultType.String);
    }

    /**
     * Sends UpdateTopicState for the current user mark; only the success flag of the reply is
     * used.
     */
    private Result upTopicState() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("UserMark", ia.getUserMarkNo());
        HttpTools ht = new HttpTools(ia, "UpdateTopicState", param);
        return ht.getResult(GetResultType.String);
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	// Set on every start, before the name check.
    	MessageService.isSendMsg = true;
    	// The name is fetched only while ia has none, so once handler case 0 has stored it, later
    	// starts skip the request.
    	if (ia.getUserName() == null || ia.getUserName().equals("")
    			) {
            getUserName();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("=====", "onrestart");
        // Returning to this activity reloads the red-dot state without a wait dialog.
        doGetRemindInfo(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first showHomePage, showHomePage itself registers the receiver. After that
        // onResume registers it, and the guard in registerBoradcastReceiver makes repeat calls
        // return early.
        if (!isInit) {
            registerBoradcastReceiver();

        }
        sendBroadcast2Service(false);
    }

    /**
     * The guard flag is set after registering and cleared in onDestroy after unregistering, so
     * registrations and unregistrations stay paired.
     */
    public void registerBoradcastReceiver() {
        if (isReceiverRegistered) {
            return;
        }
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action.notification.service");
        myIntentFilter.addAction("action.notification.service.hint");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        isReceiverRegistered = true;
    }

    /**
     * Opens the system SMS composer with url as the body. The smsto: URI has no number, so the
     * recipient is left empty.
     */
    private void showShareMore(String title, String url) {
        Uri smsToUri = Uri.parse("smsto:");
        // 创建Intent
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
                smsToUri);
        // 设置短信内容
        intent.putExtra("sms_body", url);
        // 跳转到发送短信的系统界面
        this.startActivity(intent);
    }

    /**
     * Sends the user to the launcher in a new task; this activity is not finished.
     */
    private void showSystemHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        this.startActivity(intent);
    }

    public void showHintAlert() {
    }

    /**
     * Switches from start-up to the normal home view. It registers the receiver, clears isInit so
     * page changes apply, and shows the menu button and my-space items with the my-space color. It
     * is called from the first SET_ZONE_MENU_SUCC or, after a re-login, from iniIntent.
     */
    private void showHomePage() {
        registerBoradcastReceiver();
        isInit = false;
        menuRel.setVisibility(View.VISIBLE);
        pageMenuAllRlayout.setVisibility(View.VISIBLE);
        // bgColor_4 is the my-space color, matching page 3, the page shown at start-up.
        mainRel.setBackgroundColor(bgColor_4);
        if (isShowHint) {
            hintBtn.setVisibility(View.VISIBLE);
        } else {
            hintBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Makes views.size() - 2 dot indicators, each 4 dp square with 5 px margins, the first marked
     * as current. With nine pages that is seven dots.
     */
    private void addPoints() {
        viewPoints.removeAllViews();
        imageViews = new ImageView[views.size()-2];
        for (int i = 0; i < views.size()-2; i++) {
            imageView = new ImageView(this);
            int px = UIHelper.dip2px(this, 4);
            LinearLayout.LayoutParams pl2 = new LinearLayout.LayoutParams(px,
                    px);
            pl2.width = px;
            pl2.height = px;
            pl2.setMargins(5, 5, 5, 5);
            imageView.setLayoutParams(pl2);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.net_setting_c);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.net_setting_uc);
            }
            viewPoints.addView(imageViews[i]);
        }
    }

    /**
     * Decides between opening the requested screen and prompting to register employees.
     * defaultWhat is -2 (messages) or -3 (contacts). Rows from getEmpApplyList keep the default.
     * With none, GetAllEmp is asked: 1 or 2 employees switch to 1 (for -2) or 5 (for -3), while 0
     * or more than 2 keep the default. Example: -3, no rows, 2 employees gives 5.
     */
    private void judgeNeedShowAlert(final int defaultWhat) {
        Thread t = new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = defaultWhat;
                Map<String, String> param = new HashMap<String, String>();
                param.put("UserMark", ia.getUserMarkNo());
                HttpTools ht = new HttpTools(ia, "getEmpApplyList", param);
                Result res = ht.getResult(GetResultType.DataSet);
                if (res.isIsSuccess()) {
                    DataSet ds = res.getResultDs();
                    if (ds == null || ds.getRecordCount() == 0) {

                        // The same param map, holding only the user mark, is reused for the second
                        // call.
                        HttpTools ht2 = new HttpTools(ia, "GetAllEmp", param);
                        Result res2 = ht2.getResult(GetResultType.DataSet);
                        if (res2.isIsSuccess()) {
                            int count = res2.getResultDs().getRecordCount();
                            if (count > 0 && count <= 2) {
                                if (defaultWhat == -3) {
                                    msg.what = 5;
                                } else {
                                    msg.what = 1;
                                }

                            } else {
                                msg.what = defaultWhat;
                            }
                        } else {
                            // Either failed request posts -1 with its exception type for the
                            // toast.
                            msg.what = -1;
                            msg.obj = res2.getErrMsg().getExcType();
                        }
                    }
                } else {
                    msg.what = -1;
                    msg.obj = res.getErrMsg().getExcType();
                }
                mHandler.sendMessage(msg);
            }
        };
        t.start();
        UIHelper.showCustomWaitDialog(this, "", false, false);
    }

    /**
     * 查询消息提醒（闪动）状态
     */
	private void doGetRemindInfo(final boolean isforUI) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();

                Map<String, String> param = new HashMap<String, String>();
                param.put("UserMark", ia.getUserMarkNo());
                HttpTools ht = new HttpTools(ia, "GetInfoShanDong", param);
                Result res = ht.getResult(GetResultType.String);
                // A reply of 1 (any case) posts SHANDONG_BEGIN, which shows the dot with sound;
                // any other successful reply clears it. A failure posts -1 with no obj, so the
                // handler shows no toast.
                if (res.isIsSuccess()) {
                	String Statestr = res.getResultStr();
                	if(Statestr.toString().equalsIgnoreCase("1"))
	                	msg.what = SHANDONG_BEGIN;
	                else
	                   	msg.what = SHANDONG_END;
                }
                else
                {
                	msg.what = -1;
                }
                
				getNotify_OK = true;
				mHandler.sendMessage(msg);

			}
		};
		t.start();
		getNotify_OK = false;
		// isforUI true means a silent refresh with no wait dialog.
		if (!isforUI) {
			UIHelper.showCustomWaitDialog(this, "", false, false);
		}
	}

    private void sendBroadcast2Service(boolean status) {

    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
        // The receiver is unregistered only if it was registered, since unregistering one that was
        // never registered throws IllegalArgumentException.
        if (isReceiverRegistered) {
            unregisterReceiver(mBroadcastReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Resets the send state on the server and reads pending messages.
     */
    private void iniServerMsgStatus() {
        Thread t = new Thread() {
        	
            public void run() {
            	
            	Message message = new Message();
                Map<String, String> param = new HashMap<String, String>();
                param.put("UserMark", ia.getUserMarkNo());
                HttpTools ht2 = new HttpTools(ia, "initMySendState", param);
                // initMySendState is sent before the read request, and only its success decides
                // whether anything is posted. If it fails, nothing is posted at all.
                Result res2 = ht2.getResult(GetResultType.String);
                
                HttpTools ht = new HttpTools(ia, "getMyMessageForRead", param);
                Result res = ht.getResult(GetResultType.DataSet);
                if(res2.isIsSuccess())
                {
                	DataSet dataSet = res.getResultDs();
                	// A null or empty set posts 4, which starts the send service. Otherwise each
                	// row becomes a MsgBean with its message number and called number, and the
                	// list is posted as 3.
                	if (dataSet == null || dataSet.getRecordCount() == 0) 
                	{
                		
                		message.what = 4;
                	}
                	else{
                		List<MsgBean> msgList = new ArrayList<MsgBean>();
                		dataSet.first();
                        while (!dataSet.eof()) {
                            MsgBean msg = new MsgBean();
                            msg.setmNo(dataSet.getFieldValue("MessageNo"));
                            msg.settPhone(dataSet.getFieldValue("CalledNo"));
                            msgList.add(msg);
                            dataSet.next();
                        }
                    	message.what = 3;
                    	message.obj = msgList;
                	}
                	mHandler.sendMessage(message);
                }
                
            }
        };
        t.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ITEM_OPEN is tested apart from the chain below, so returning from a screen opened from a
        // to-do row always reloads the to-do list.
        if (requestCode == ITEM_OPEN) {
        	doGetWaitdoData();
      	}
        
        
        if (requestCode == 1) {
            // Code 1 comes back from the contact screen. With OK and data, the chosen employees
            // and text are kept, and the user confirms before any SMS is sent.
            if (data != null && resultCode == RESULT_OK) {
                // 联系人页面选择员工后发送通知
                emps = (List<Employee>) data.getSerializableExtra("Emps");
                msgStr = data.getStringExtra("MsgStr");
                ShowDlg4MsgToEmp();
            }
        } else if (requestCode == 2) {
        	if(data != null && resultCode == RESULT_OK){
        		// Code 2: the picked color is stored under the preference key of the page showing
        		// now and applied at once. On page 3 it goes to oaMainBackground_p5 and bgColor_4;
        		// on menu pages to oaMainBackground_menu and bgColor_mune.
        		int color = data.getIntExtra("Color", Color.argb(0, 0, 0, 255));
        		String editorName;
        		switch (viewPager.getCurrentItem()) {
				case MENU_INDEX_COMM:
					editorName = "oaMainBackground_p4";
					bgColor_3 = color;
					break;
				case MENU_INDEX_ZONE:
					editorName = "oaMainBackground_p5";
					bgColor_4 = color;
					break;
				case MENU_INDEX_INFO:
					editorName = "oaMainBackground_p6";
					bgColor_5 = color;
					break;
				case MENU_INDEX_ERP:
					editorName = "oaMainBackground_p7";
					bgColor_6 = color;
					break;
				case MENU_INDEX_COOP:
					editorName = "oaMainBackground_p3";
					bgColor_2 = color;
					break;
				default:
					editorName = "oaMainBackground_menu";
					bgColor_mune = color;
					break;
				}
        		
	            if (color > 0) {
	            	mainRel.setBackgroundResource(color);
				} else {
					mainRel.setBackgroundColor(color);
				}
	            SharedPreferences mSharedPreferences = getSharedPreferences(
	                    "daldedex", MODE_PRIVATE);
	            Editor mEditor = mSharedPreferences.edit();
	            // commit writes the color at once, so iniMainBackground reads it on the next
	            // onCreate.
	            mEditor.putInt(editorName, color);
	            mEditor.commit();
            }
        } else if (requestCode == CHOOSE_CAN_ADD_RES && resultCode == RESULT_OK && data != null) {
            // The BlNo extra selects which add screen startAddView opens.
            blNo = data.getStringExtra("BlNo");
            startAddView();
        } else if (requestCode == OPEN_ADD_VIEW_CODE && resultCode == RESULT_OK) {
            // After an add screen returns OK, icon states reload silently and the module's main
            // screen for the same blNo opens.
            iniViewIconShowStatus(false);
            openObjectView();
        } else if (requestCode == ITEM_CLOSE){
        	// The long-press highlight is cleared whatever the result. Only OK hides the item,
        	// saves its closed flag under its translated name, and resyncs the page with the zone
        	// pop-up.
        	pageZone_Item.setBackgroundColor(bgColor_unselect);
        	if (resultCode == RESULT_OK) {
        		pageZone_Item.setVisibility(View.GONE);
        		String id = translateIDName(pageZone_Item);
        		AddSaveItemClose(id);
        		SetMenuItemvisible();
			}
        }
    }

    /**
     * emps and msgStr come from the last request-code-1 result; the dialog's Yes sends to them.
     */
    private void ShowDlg4MsgToEmp() {
        BaseDialog bDialog = new BaseDialog(this, getResources().getString(
                R.string.ini_inform_emp));
        bDialog.setOnDialogYesClickListener(new PublicImpl() {
            @Override
            public void publicMethod() {
                doSendInform(emps, msgStr);
            }
        });
        bDialog.show();
    }

    /**
     * Sends msgStr to each employee that has a phone number, replacing the word nikeName with the
     * employee code. Employees with a null or empty phone are skipped. The success toast appears
     * after the loop, whether or not any message was sent.
     */
    private void doSendInform(List<Employee> emps, String msgStr) {
        SmsManager sms = SmsManager.getDefault();
        for (Employee emp : emps) {
            if (emp.getPhone() == null || emp.getPhone().equals(""))
                continue;
            String temp = msgStr.replace("nikeName", emp.getEmpCode());
            // 70 characters is the limit of one SMS in UCS-2 encoding. Longer texts are split by
            // divideMessage and sent as a multipart message.
            if (temp.length() > 70) {
                ArrayList<String> msgs = sms.divideMessage(temp);
                sms.sendMultipartTextMessage(emp.getPhone(), null, msgs, null,
                        null);
            } else {
                sms.sendTextMessage(emp.getPhone(), null, temp, null, null);
            }
        }
        UIHelper.showCustomTost(this, 1, "发送成功!",
                Toast.LENGTH_SHORT);
    }

    /**
     * Asks IfMailManageMan whether the user manages mail. Handler case 6 then opens the manager or
     * personal mailbox, or -1 shows the error.
     */
    private void judgeIsEmailManager() {
        Thread t = new Thread() {
            public void run() {
                Message msg = new Message();
                Map<String, String> param = new HashMap<String, String>();
                param.put("UserMark", ia.getUserMarkNo());
                HttpTools ht = new HttpTools(ia, "IfMailManageMan", param);
                Result res = ht.getResult(GetResultType.String);
                if (res.isIsSuccess()) {
                    String value = res.getResultStr();
                    msg.what = 6;
                    msg.obj = value;
                } else {
                    msg.what = -1;
                    msg.obj = res.getErrMsg().getExcType();
                }
                mHandler.sendMessage(msg);
            }
        };
        t.start();
        UIHelper.showCustomWaitDialog(this, "", false, false);
    }

    /**
     * Reads the stored page colors, defaulting to 0xff030303. Key oaMainBackground_pN fills
     * bgColor_(N-1); for example p5 goes to bgColor_4, matching the key written for page 3 in
     * onActivityResult.
     */
    private void iniMainBackground() {
        SharedPreferences sp = getSharedPreferences(
                "daldedex", MODE_PRIVATE);
        bgColor_0= sp.getInt("oaMainBackground_p1", 0xff030303);
        bgColor_1= sp.getInt("oaMainBackground_p2", 0xff030303);
        bgColor_2= sp.getInt("oaMainBackground_p3", 0xff030303);
        bgColor_3= sp.getInt("oaMainBackground_p4", 0xff030303);
        bgColor_4= sp.getInt("oaMainBackground_p5", 0xff030303);
        bgColor_5= sp.getInt("oaMainBackground_p6", 0xff030303);
        bgColor_6= sp.getInt("oaMainBackground_p7", 0xff030303);
        bgColor_7= sp.getInt("oaMainBackground_p7", 0xff030303);
    }

    /**
     * Rebuilds notifyList and notifyCount from a reminder DataSet. TDE020 and TDA038 rows get the
     * _Remind suffix that remindItemClick matches. TDA002_Remind goes first, and TAW022_Remind
     * goes after it, or first if none came before. Rows A, TAW022_Remind, TDA002_Remind end up as
     * TDA002_Remind, TAW022_Remind, A.
     */
    private void fillNotifyList(DataSet ds, boolean isForUI) {
        notifyList.clear();
        notifyCount = 0;
        if (ds.getRecordCount() != 0) {
            boolean isFindMsg = false;
            ds.first();
            while (!ds.eof()) {
                NotificationBean nb = new NotificationBean();
                String blKindNo = ds.getFieldValue("BlKindNo");
                if(blKindNo.equalsIgnoreCase("TDE020")){
                    nb.setBlKindNo(blKindNo+"_Remind");
                }
                else if(blKindNo.equalsIgnoreCase("TDA038")){
                    nb.setBlKindNo(blKindNo+"_Remind");
                }
                else{
                    nb.setBlKindNo(blKindNo);
                }
                nb.setBlKindNm(ds.getFieldValue("BlKindNm"));
                nb.setNum(ds.getFieldValue("Num"));
                // Icons are looked up only for a UI refresh or during start-up, using the raw kind
                // number from the row rather than the suffixed one.
                if (isForUI || isInit) {
                    // 获取图标图片
                    nb.setImgNm(getNotificationBeanImgNm(ds
                            .getFieldValue("BlKindNo")));
                }

                // 排序特殊项目
                if (blKindNo.equalsIgnoreCase("TDA002_Remind")) {
                    notifyList.add(0, nb);
                    isFindMsg = true;
                }else if(blKindNo.equalsIgnoreCase("TAW022_Remind")){
                    if(isFindMsg){
                        notifyList.add(1,nb);
                    } else {
                        notifyList.add(0,nb);
                    }
                } else {
                    notifyList.add(nb);
                }
                notifyCount++;
                ds.next();
            }
        } else {
            // An empty set also clears the hint flag.
            isShowHint = false;
        }
    }

    /**
     * 删除提醒数据，最多尝试两次
     */
    private void doDeleteSysAlert(final String blNo) {
        Thread t = new Thread() {
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("UserMark", ia.getUserMarkNo());
                param.put("BlkindNo", blNo);
                param.put("BlNo", "");
                param.put("EmpNo", "");
                HttpTools ht = new HttpTools(ia, "DeleteRemindInfo", param);
                int i = 0;
                // Stops on a reply of 1. A failed call or any other reply counts as one attempt,
                // and the same HttpTools object is reused for the retry. The outcome is not posted
                // to the UI.
                while (i < 2) {
                    Result res = ht.getResult(GetResultType.String);
                    if (res.isIsSuccess()) {
                        if (res.getResultStr().equals("1")) {
                            break;
                        }
                        i += 1;
                    } else {
                        i += 1;
                    }
                }

            }
        };
        t.start();
    }

    /**
     * 获取关注事项
     */
    private void doGetFocObjectInfo() {
        Thread t = new Thread() {
            public void run() {
                Message msg = new Message();
                Map<String, String> param = new HashMap<String, String>();
                param.put("UserMark", ia.getUserMarkNo());
                HttpTools ht = new HttpTools(ia, "GetDataQueryRemindInfo",
                        param);
                Result res = ht.getResult(GetResultType.DataSet);
                if (res.isIsSuccess()) {
                    objectDS = res.getResultDs();
                    focusObjList.clear();
                    if (objectDS.getRecordCount() != 0) {
                        objectDS.first();
                        while (!objectDS.eof()) {
                            // Rows whose Num is 0 or the text null are skipped, so only kinds with
                            // pending items are listed.
                            if (objectDS.getFieldValue("Num").equals("0")
                                    || objectDS.getFieldValue("Num")
                                    .equalsIgnoreCase("null")) {
                                objectDS.next();
                                continue;
                            }
                            NotificationBean nb = new NotificationBean();
                            nb.setBlKindNo(objectDS.getFieldValue("BlKindNo"));
                            nb.setBlKindNm(objectDS.getFieldValue("BlKindNm"));
                            nb.setNum(objectDS.getFieldValue("Num"));
                            nb.setImgNm(getNotificationBeanImgNm(objectDS
                                    .getFieldValue("BlKindNo")));
                            // IfRemindInfo false means opening one of these rows deletes no
                            // reminder on the server.
                            nb.IfRemindInfo = false;
                            focusObjList.add(nb);
                            objectDS.next();
                        }
                    }
                }
                // SET_ZONE_MENU_SUCC is posted whether or not the request succeeded; on failure
                // focusObjList keeps its previous rows.
                getFocus_OK = true;
                msg.what = SET_ZONE_MENU_SUCC;
                mHandler.sendMessage(msg);
            }
        };
        t.start();
        getFocus_OK = false;
    }

    /**
     * Opens the main screen of the module identified by blNo; numbers without a case open nothing.
     * For 9008 it first asks whether the user manages mail, and handler case 6 then picks the
     * mailbox.
     */
    private void openObjectView() {
        int blNoInt = Integer.parseInt(blNo);
        switch (blNoInt) {
            case 6127:
                UIHelper.showCareMain(this);
                 break;
            case 6121:
                UIHelper.showResMain(this);
                break;
            case 6134:
                UIHelper.showWebDocMain(this);
                break;
            case 7163:
                UIHelper.showWorkeva(this);
                break;
            case 8109:
                UIHelper.showNoteMain(this);
                break;
            case 9008:
                judgeIsEmailManager();
                break;
        }
    }

    /**
     * Picks the add screen for blNo and starts it with OPEN_ADD_VIEW_CODE, so an OK result later
     * opens the module's main screen through openObjectView.
     */
    private void startAddView() {
        Intent intent = new Intent();
        int blNoInt = Integer.parseInt(blNo);
        switch (blNoInt) {
            case 9008:
                intent.setClass(this, SendMailActivity.class);
                break;
            case 6121:
                intent.setClass(this, FolderListActivity.class);
                break;
            case 8109:
                intent.setClass(this, NoteAddActivity.class);
                break;
            case 6134:
                intent.setClass(this, WebDocDetailActivity.class);
                break;
            case 6127:
                intent.setClass(this, CareModifyActivity.class);
        }
        startActivityForResult(intent, OPEN_ADD_VIEW_CODE);
    }

    /**
     * Maps a kind number to an icon drawable, comparing without regard to case. Branches are
     * tested top to bottom and the first match wins; unknown kinds get main_news.
     */
    private int getNotificationBeanImgNm(String BlKindNo) {
        int i = R.drawable.main_bulletin;

        if(BlKindNo.equalsIgnoreCase("TDA002_Remind")  ||
                BlKindNo.equalsIgnoreCase("TDA047") ||
                BlKindNo.equalsIgnoreCase("TDA002_New_Remind")||
                BlKindNo.equalsIgnoreCase("TDA047_DL")){
            i = R.drawable.main_msg;
        }else if (BlKindNo.equalsIgnoreCase("TDE020_Remind")
                || BlKindNo.equalsIgnoreCase("TDE020")||
                BlKindNo.equalsIgnoreCase("TDE020_DL") ||
                BlKindNo.equalsIgnoreCase("TDE020_DK")) {
            i = R.drawable.main_meeting;
        } else if (BlKindNo.equalsIgnoreCase("TDA038_Remind")
                || BlKindNo.equalsIgnoreCase("TDA038") ||
                BlKindNo.equalsIgnoreCase("TDA038_DL")) {
            i = R.drawable.main_topic;
        } else if (BlKindNo.equalsIgnoreCase("TDA052_Remind")||
                BlKindNo.equalsIgnoreCase("TDA052")||
                BlKindNo.equalsIgnoreCase("TDA052_DL")) {
            i = R.drawable.main_mail;
        } else if (BlKindNo.equalsIgnoreCase("TDA002Bulletin_Remind")) {
            i = R.drawable.main_bulletin;
        } else if (BlKindNo.equalsIgnoreCase("TDF006_Remind")||
                BlKindNo.equalsIgnoreCase("TDF006")||
                BlKindNo.equalsIgnoreCase("TDF003_GZHB_7")||
                BlKindNo.equalsIgnoreCase("TDF003_GZHB_8")||
                BlKindNo.equalsIgnoreCase("TDF003_GZHB_9")) {
            i = R.drawable.main_schedule;
        }else if (BlKindNo.equalsIgnoreCase("TDF003_3_UnReceive") ) {
            i = R.drawable.main_plan;
        } else if (BlKindNo.equalsIgnoreCase("TDE022_Remind")||
                BlKindNo.equalsIgnoreCase("TDE022") ||
                BlKindNo.equalsIgnoreCase("TDE022_DL")||
                BlKindNo.equalsIgnoreCase("TDF003_GZHB_2")||
                BlKindNo.equalsIgnoreCase("TDE022_3_DL")) {
            i = R.drawable.main_todo_yz;
        } else if (BlKindNo.equalsIgnoreCase("TDA002_3_Remind")||
                BlKindNo.equalsIgnoreCase("TDA002_3") ||
                BlKindNo.equalsIgnoreCase("TDE006"))  {
            i = R.drawable.main_memo;
        } else if (BlKindNo.equalsIgnoreCase("TDA002_Bulletin_Remind")) {
            i = R.drawable.main_bulletin;
        } else if (BlKindNo.equalsIgnoreCase("TAW022_Remind")||BlKindNo.equalsIgnoreCase("Shenpi")) {
            i = R.drawable.main_ratify;
        } else if (BlKindNo.equalsIgnoreCase("TDA004_Remind")) {
            i = R.drawable.main_mail;
        } else if (BlKindNo.equalsIgnoreCase("TAS076_GZ")||BlKindNo.equalsIgnoreCase("TAS076_GZ_DL")) {
            i = R.drawable.main_note;
        } else if (BlKindNo.equalsIgnoreCase("TDE011") || BlKindNo.equalsIgnoreCase("TDE009"))  {
            i = R.drawable.main_res;
        } else if (BlKindNo.equalsIgnoreCase("TAX075_Home")||BlKindNo.equalsIgnoreCase("TDF003_2")) {
            i = R.drawable.main_org;
        } else if (BlKindNo.equalsIgnoreCase("TDE022")) {
            i = R.drawable.main_curr;
        } else if (BlKindNo.equalsIgnoreCase("TAF066_GL")) {
            i = R.drawable.main_dept;
        } else if (BlKindNo.equalsIgnoreCase("TDF003_1")) {
            i = R.drawable.main_others;
        } else if (BlKindNo.equalsIgnoreCase("TDF003_3")) {
            i = R.drawable.main_org;
        } else if (BlKindNo.equalsIgnoreCase("TDF003_5") || BlKindNo.equalsIgnoreCase("TDF022")||
                BlKindNo.equalsIgnoreCase("TDF022_DL")) {
            i = R.drawable.main_org;
        } else if (BlKindNo.equalsIgnoreCase("TDE015Ex")) {
            i = R.drawable.main_news;
        } else if (BlKindNo.equalsIgnoreCase("TAS076_Blog_1")||BlKindNo.equalsIgnoreCase("TAS076_Blog_2")) {
            i = R.drawable.main_blog;
        } else if (BlKindNo.equalsIgnoreCase("TDE028_1")||BlKindNo.equalsIgnoreCase("TDE028_2")) {
            i = R.drawable.main_webdoc;
        } else if (BlKindNo.equalsIgnoreCase("TDE018")) {
            i = R.drawable.main_news;
        } else if (BlKindNo.equalsIgnoreCase("TAX075_SQ"))  {
            i = R.drawable.main_org;
        } else if (BlKindNo.equalsIgnoreCase("TAF071_KH"))  {
            i = R.drawable.main_crm;
        } else if (BlKindNo.equalsIgnoreCase("TCA004_OA"))  {
            i = R.drawable.main_expense;
        } else if (BlKindNo.equalsIgnoreCase("TCC010_5"))  {
            i = R.drawable.main_expense;
        } else if (BlKindNo.equalsIgnoreCase("TCE003_OA"))  {
            i = R.drawable.main_expense;
        } else if (BlKindNo.equalsIgnoreCase("TDF039_JS")) {
            i = R.drawable.main_plan;
        } else if (BlKindNo.equalsIgnoreCase("Ding")) {
            i = R.drawable.main_log;
        } else if (BlKindNo.equalsIgnoreCase("LookBoard")) {
            i = R.drawable.main_log;
        }else {
            i = R.drawable.main_news;
        }
        return i;
    }

    /**
     * Shows the page-switch pop-up under the given title view. The pop-up and its entry fields are
     * created once and then reused. Each call makes all entries visible, then hides the coop entry
     * and the entry of the page on screen.
     */
    private void showMenuView(View line4Title) {
        View view;
        if (pw4Menu == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.oa_main_page_menu_pw, null);
            pw4Menu = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            pageCommRel = (RelativeLayout) view.findViewById(R.id.oa_page_menu_comm);
            pageCommRel.setOnClickListener(menuItemClick);
            pageZoneRel = (RelativeLayout) view.findViewById(R.id.oa_page_menu_zone);
            pageZoneRel.setOnClickListener(menuItemClick);
            pageInfoRel = (RelativeLayout) view.findViewById(R.id.oa_page_menu_info);
            pageInfoRel.setOnClickListener(menuItemClick);
            pageErpRel = (RelativeLayout) view.findViewById(R.id.oa_page_menu_erp);
            pageErpRel.setOnClickListener(menuItemClick);
            pageCoopRel = (RelativeLayout) view.findViewById(R.id.oa_page_menu_coop);
            pageCoopRel.setOnClickListener(menuItemClick);
            line4pw = view.findViewById(R.id.temp_line);
        } else {
            view = pw4Menu.getContentView();
        }
        pageCommRel.setVisibility(View.VISIBLE);
        pageZoneRel.setVisibility(View.VISIBLE);
        pageInfoRel.setVisibility(View.VISIBLE);
        pageErpRel.setVisibility(View.VISIBLE);
        pageCoopRel.setVisibility(View.VISIBLE);
        line4pw.setVisibility(View.VISIBLE);
        // The coop entry is always hidden again here, after the loop of VISIBLE calls above.
        pageCoopRel.setVisibility(View.GONE);
        // 隐藏当前页对应的菜单项
        switch (viewPager.getCurrentItem()) {
            case MENU_INDEX_COMM:
                pageCommRel.setVisibility(View.GONE);
                break;
            case MENU_INDEX_ZONE:
                pageZoneRel.setVisibility(View.GONE);
                break;
            case MENU_INDEX_INFO:
                pageInfoRel.setVisibility(View.GONE);
                break;
            case MENU_INDEX_ERP:
                pageErpRel.setVisibility(View.GONE);
                // On the ERP page the divider is hidden together with the ERP entry.
                line4pw.setVisibility(View.GONE);
                break;
            case MENU_INDEX_COOP:
                pageCoopRel.setVisibility(View.GONE);
                line4pw.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        pw4Menu.setFocusable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        pw4Menu.setOutsideTouchable(true);
        // A background drawable is set because, on older platform versions, a PopupWindow without
        // one does not dismiss on outside touches or the back key.
        pw4Menu.setBackgroundDrawable(new BitmapDrawable());
        pw4Menu.showAsDropDown(line4Title, 0, 0);
    }

    /**
     * Loads GetCYObjectNo, passes the result to fillObjectData, and posts 10 on success or -1 on
     * failure.
     */
    private void doGetCYObjectList() {
        Thread t = new Thread() {
            public void run() {
                Message msg = new Message();
                Map<String, String> param = new HashMap<String, String>();
                param.put("UserMark", ia.getUserMarkNo());
                HttpTools ht = new HttpTools(ia, "GetCYObjectNo", param);
                Result res = ht.getResult(GetResultType.DataSet);
                if (res.isIsSuccess()) {
                    DataSet dataSet = res.getResultDs();
                    fillObjectData(dataSet);
                    msg.what = 10;
                    mHandler.sendMessage(msg);
                } else {
                    msg.what = -1;
                    mHandler.sendMessage(msg);
                }
            }
        };
        t.start();
    }

    private void fillObjectData(DataSet dataSet) {
    }

    private void setCommObject() {
    }

    /**
     * Shows the my-space pop-up holding the closed-item entries and exit, anchored to the bottom
     * right. The content view may already exist from SetMenuItemvisible, which decides which
     * entries are visible. Listeners are attached on every call, each time with a new
     * MenuCloseItemClick.
     */
    private void showOtherMenuView_Zone(View anchor) {
        View view;
        if (pw_zone == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.oa_main_menu_zone_pw, null);
            pw_zone = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        } else {
            view = pw_zone.getContentView();
        }
        OnClickListener menuCloseItemClick = new MenuCloseItemClick();
        ((RelativeLayout) view.findViewById(R.id.oa_menu_close_msg)).setOnClickListener(menuCloseItemClick);
        ((RelativeLayout) view.findViewById(R.id.oa_menu_close_group)).setOnClickListener(menuCloseItemClick);
        ((RelativeLayout) view.findViewById(R.id.oa_menu_close_day_work)).setOnClickListener(menuCloseItemClick);
        ((RelativeLayout) view.findViewById(R.id.oa_menu_close_backlog)).setOnClickListener(menuCloseItemClick);
        ((RelativeLayout) view.findViewById(R.id.oa_menu_close_memo)).setOnClickListener(menuCloseItemClick);
        RelativeLayout menu_plan = (RelativeLayout) view.findViewById(R.id.oa_menu_close_plan);
        menu_plan.setOnClickListener(menuCloseItemClick);
        RelativeLayout menu_res = (RelativeLayout) view.findViewById(R.id.oa_menu_close_res);
        menu_res.setOnClickListener(menuCloseItemClick);
        RelativeLayout menu_note = (RelativeLayout) view.findViewById(R.id.oa_menu_close_note);
        menu_note.setOnClickListener(menuCloseItemClick);
        RelativeLayout menu_my_blog = (RelativeLayout) view.findViewById(R.id.oa_menu_close_my_blog);
        menu_my_blog.setOnClickListener(menuCloseItemClick);
        RelativeLayout menu_my_webdoc = (RelativeLayout) view.findViewById(R.id.oa_menu_close_my_webdoc);
        menu_my_webdoc.setOnClickListener(menuCloseItemClick);
        RelativeLayout menu_ratify = (RelativeLayout) view.findViewById(R.id.oa_menu_close_ratify);
        menu_ratify.setOnClickListener(menuCloseItemClick);
        ((RelativeLayout) view.findViewById(R.id.oa_menu_close_crm)).setOnClickListener(menuCloseItemClick);
        ((RelativeLayout) view.findViewById(R.id.oa_menu_close_expense)).setOnClickListener(menuCloseItemClick);
        ((RelativeLayout) view.findViewById(R.id.oa_menu_close_leave)).setOnClickListener(menuCloseItemClick);
        RelativeLayout menu_other = (RelativeLayout) view.findViewById(R.id.oa_menu_close_other);
        menu_other.setOnClickListener(menuCloseItemClick);
        ((RelativeLayout) view.findViewById(R.id.oa_menu_exit)).setOnClickListener(menuCloseItemClick);
        pw_zone.setFocusable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        pw_zone.setOutsideTouchable(true);
        pw_zone.setBackgroundDrawable(new BitmapDrawable());
        // The y offset is the anchor's baseline plus its height, measured up from the bottom edge
        // because of Gravity.BOTTOM.
        pw_zone.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, 0,
                anchor.getBaseline() + anchor.getHeight());
    }

    /**
     * Shows the home settings pop-up with exit and the local-file divider visible. pw_Home is
     * shared with showAddSelView_Home and showAddSelViewMore, which change the exit, divider and
     * background-entry visibility. For that reason each of these methods sets the visibility it
     * needs on every call.
     */
    private void showMenuView_Zone(View anchor) {
        View view;
        if (pw_Home == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.oa_main_menu_home_pw, null);
            pw_Home = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        } else {
            view = pw_Home.getContentView();
        }
        helpRel = (RelativeLayout) view.findViewById(R.id.oa_menu_help);
        helpRel.setOnClickListener(this);
        sharePwRel = (RelativeLayout) view.findViewById(R.id.oa_share_rel);
        sharePwRel.setOnClickListener(this);
        notificationRel = (RelativeLayout) view.findViewById(R.id.oa_notification_emp);
        notificationRel.setOnClickListener(this);
        exitpwRel = (RelativeLayout) view.findViewById(R.id.oa_menu_exit);
        exitpwRel.setVisibility(View.VISIBLE);
        view.findViewById(R.id.main_local_file_line)
                .setVisibility(View.VISIBLE);
        exitpwRel.setOnClickListener(this);
        changePwd = (RelativeLayout) view.findViewById(R.id.oa_menu_change_pwd);
        changePwd.setOnClickListener(this);
        smsHelpRel = (RelativeLayout) view.findViewById(R.id.oa_menu_sms_help);
        smsHelpRel.setOnClickListener(this);
        changeBgRel = (RelativeLayout) view.findViewById(R.id.oa_menu_change_bg);
        changeBgRel.setOnClickListener(this);
        mrelLocalfile = (RelativeLayout) view.findViewById(R.id.main_local_file);
        mrelLocalfile.setOnClickListener(this);
        pw_Home.setFocusable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        pw_Home.setOutsideTouchable(true);
        pw_Home.setBackgroundDrawable(new BitmapDrawable());
        pw_Home.setAnimationStyle(R.style.mypopwindow_anim_style_normal);
        pw_Home.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, 0,
                anchor.getBaseline() + anchor.getHeight());
    }

    /**
     * Same pop-up as showMenuView_Zone, but the background-color entry shows only on content pages
     * (odd index). The y offset is taken from the pressed button, not the anchor.
     */
    private void showAddSelView_Home(View anchor, View botton) {
        View view;
        if (pw_Home == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.oa_main_menu_home_pw, null);
            pw_Home = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        } else {
            view = pw_Home.getContentView();
        }
        helpRel = (RelativeLayout) view.findViewById(R.id.oa_menu_help);
        helpRel.setOnClickListener(this);
        sharePwRel = (RelativeLayout) view.findViewById(R.id.oa_share_rel);
        sharePwRel.setOnClickListener(this);
        notificationRel = (RelativeLayout) view
                .findViewById(R.id.oa_notification_emp);
        notificationRel.setOnClickListener(this);
        exitpwRel = (RelativeLayout) view.findViewById(R.id.oa_menu_exit);
        exitpwRel.setVisibility(View.VISIBLE);
        view.findViewById(R.id.main_local_file_line)
                .setVisibility(View.VISIBLE);
        exitpwRel.setOnClickListener(this);
        changePwd = (RelativeLayout) view.findViewById(R.id.oa_menu_change_pwd);
        changePwd.setOnClickListener(this);
        smsHelpRel = (RelativeLayout) view.findViewById(R.id.oa_menu_sms_help);
        smsHelpRel.setOnClickListener(this);
        changeBgRel = (RelativeLayout) view.findViewById(R.id.oa_menu_change_bg);
	    changeBgRel.setVisibility(View.GONE);
	    mrelLocalfile = (RelativeLayout) view.findViewById(R.id.main_local_file);
        mrelLocalfile.setOnClickListener(this);
	    if(isOdd(viewPager.getCurrentItem())){
	    	changeBgRel.setVisibility(View.VISIBLE);
	    }else{
	    	changeBgRel.setVisibility(View.GONE);
	    }
        pw_Home.setFocusable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        pw_Home.setOutsideTouchable(true);
        pw_Home.setBackgroundDrawable(new BitmapDrawable());
        pw_Home.setAnimationStyle(R.style.mypopwindow_anim_style_normal);
        pw_Home.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, 0,
                botton.getBaseline() + botton.getHeight());
    }    
    /**
     * Variant opened from the zone pop-up's other entry. It hides exit and its divider and places
     * the pop-up at the top left, offset by half the screen width minus 100 px and by one third of
     * the screen height. On a 1080 x 1920 screen that gives x = 440 and y = 640.
     */
    private void showAddSelViewMore(View anchor) {
        View view;
        if (pw_Home == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.oa_main_menu_home_pw, null);
            pw_Home = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        } else {
            view = pw_Home.getContentView();
        }
        helpRel = (RelativeLayout) view.findViewById(R.id.oa_menu_help);
        helpRel.setOnClickListener(this);
        sharePwRel = (RelativeLayout) view.findViewById(R.id.oa_share_rel);
        sharePwRel.setOnClickListener(this);
        notificationRel = (RelativeLayout) view.findViewById(R.id.oa_notification_emp);
        notificationRel.setOnClickListener(this);
        exitpwRel = (RelativeLayout) view.findViewById(R.id.oa_menu_exit);
        exitpwRel.setVisibility(View.GONE);
        view.findViewById(R.id.main_local_file_line)
        		.setVisibility(View.GONE);
        exitpwRel.setOnClickListener(this);
        changePwd = (RelativeLayout) view.findViewById(R.id.oa_menu_change_pwd);
        changePwd.setOnClickListener(this);
        smsHelpRel = (RelativeLayout) view.findViewById(R.id.oa_menu_sms_help);
        smsHelpRel.setOnClickListener(this);
        changeBgRel = (RelativeLayout) view.findViewById(R.id.oa_menu_change_bg);
	    changeBgRel.setVisibility(View.GONE);
	    mrelLocalfile = (RelativeLayout) view.findViewById(R.id.main_local_file);
        mrelLocalfile.setOnClickListener(this);
	    if(isOdd(viewPager.getCurrentItem())){
	    	changeBgRel.setVisibility(View.VISIBLE);
	    }else{
	    	changeBgRel.setVisibility(View.GONE);
	    }
        pw_Home.setFocusable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        pw_Home.setOutsideTouchable(true);
        pw_Home.setBackgroundDrawable(new BitmapDrawable());
        pw_Home.setAnimationStyle(R.style.mypopwindow_anim_style);
        pw_Home.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, getScreenWidth(this)/2 - 100, getScreenHeight(this)/3);
    }

    /**
     * Current display size in pixels from the resources' display metrics.
     */
    public static int getScreenHeight(Context context) {  
        DisplayMetrics dm = context.getResources().getDisplayMetrics();  
        return dm.heightPixels;  
    }
    
    public static int getScreenWidth(Context context) {  
        DisplayMetrics dm = context.getResources().getDisplayMetrics();  
		return dm.widthPixels;  
    }

    /**
     * True only for 1, 3, 5, 7, 9, 11 and 13; other odd numbers such as 15 give false. Content
     * pages sit on odd indices, so callers use this to tell them from menu pages.
     */
    private boolean isOdd(int i) {
    	boolean res = false;
    	switch (i) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 9:
		case 11:
		case 13:
			res = true;
			break;
		default:
			break;
		}
    	return res;
    }
	/**
	 * Reads fromReLogin from the launching intent. After a re-login the home page shows at once
	 * instead of waiting for the first to-do load.
	 */
	private void iniIntent() {
		fromReLogin = getIntent().getBooleanExtra("fromReLogin", false);
		if (fromReLogin) {
			showHomePage();
		}
	}

	/**
	 * 初始化我的空间的待办列表
	 */
	private void iniZoneObjList() {
		// Copies the filtered to-do rows into zoneObjList and makes the item area visible; called
		// only from the SET_ZONE_MENU_SUCC handler.
		zoneObjList.clear();

		for (NotificationBean fo : waidoObjList) {
			zoneObjList.add(fo);
		}
		zoneObjList.size();
		lZoneLL.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads the to-do rows with GetRemindDataSet. Success and failure both post
	 * SET_ZONE_MENU_SUCC; on failure waidoObjList keeps its previous rows, and the list is redrawn
	 * from them.
	 */
	private void doGetWaitdoData() {
        Thread t = new Thread() {
            public void run() {
                Message msg = new Message();
                Map<String, String> param = new HashMap<String, String>();
                param.put("UserMark", ia.getUserMarkNo());
                HttpTools ht = new HttpTools(ia, "GetRemindDataSet", param);
                Result res = ht.getResult(GetResultType.DataSet);
                if (res.isIsSuccess()) {
                    waitdoDs = res.getResultDs();
                    fillWaitdoList(waitdoDs);
                    msg.what = SET_ZONE_MENU_SUCC;
                } else {
                    msg.what = SET_ZONE_MENU_SUCC;
                }
                // The flag is set before posting, so the handler sees the load as finished when it
                // checks getwaitdo_OK.
                getwaitdo_OK = true;
                mHandler.sendMessage(msg);
            }
        };
        t.start();
        getwaitdo_OK = false;
	}
	/**
	 * Keeps rows whose Num is neither 0 nor the text null, and skips the TDF039_JS, TAX075_Home,
	 * Ding and NewTrends kinds. Every branch calls ds.next, which the loop needs in order to reach
	 * eof. Rows (TDE022, 3), (Ding, 1), (TDA052, 0) leave one bean, TDE022 with Num 3.
	 */
	private void fillWaitdoList(DataSet ds) {
		waidoObjList.clear();
		if (ds.getRecordCount() != 0) {
			ds.first();
			while (!ds.eof()) {
				if (ds.getFieldValue("Num").equals("0")
						|| ds.getFieldValue("Num")
						.equalsIgnoreCase("null")) {
					ds.next();
					continue;
				}
				if(ds.getFieldValue("BlKindNo").equalsIgnoreCase("TDF039_JS")){
					ds.next();
                }else if(ds.getFieldValue("BlKindNo").equalsIgnoreCase("TAX075_Home")){
					ds.next();
				}  else if(ds.getFieldValue("BlKindNo").equalsIgnoreCase("Ding")){
					ds.next();
				}
				else if(ds.getFieldValue("BlKindNo").equalsIgnoreCase("NewTrends")){
					ds.next();
				}else {
					NotificationBean nb = new NotificationBean();
					nb.setBlKindNo(ds.getFieldValue("BlKindNo"));
					nb.setBlKindNm(ds.getFieldValue("BlKindNm"));
					nb.setNum(ds.getFieldValue("Num"));
					nb.setImgNm(getNotificationBeanImgNm(ds
							.getFieldValue("BlKindNo")));
					// Rows from this list delete no server reminder when opened.
					nb.IfRemindInfo = false;
					waidoObjList.add(nb);

					ds.next();
				}
			}

		}
	}

	/**
	 * 设置菜单页消息图标的闪动（红点）状态
	 */
	private void SetInfoShanDongState(boolean state,boolean NeedSound)
	{
		// Menu pages are found by comparing each page's root id with the root id of a freshly
		// inflated menu layout, since all five menu pages come from that layout. true shows the
		// red-dot view and hides the plain icon on each one; false does the reverse. With views
		// empty only the flag changes, though the sound may still play.
		if(state){
			Shandonging=true;
			if (views.size() != 0) {
				View oamenu = getLayoutInflater().inflate(R.layout.oa_main_menu_content, null);
				int oamenuID = oamenu.getId();
				for(int i=0;i<views.size();i++)
				{
					View aV=views.get(i);
					int aVID=aV.getId();
					if(oamenuID==aVID)
					{
						RelativeLayout msg_regimg_btn = (RelativeLayout)aV.findViewById(R.id.oa_main_menu_red_img_rl);
						RelativeLayout msg_img_btn = (RelativeLayout)aV.findViewById(R.id.oa_main_menu_img_rl);
						msg_regimg_btn.setVisibility(View.VISIBLE);
						msg_img_btn.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		else
		{
			Shandonging=false;
			if (views.size() != 0) {
				View oamenu = getLayoutInflater().inflate(R.layout.oa_main_menu_content, null);
				int oamenuID = oamenu.getId();
				for(int i=0;i<views.size();i++)
				{
					View aV=views.get(i);
					int aVID=aV.getId();
					if(oamenuID==aVID)
					{
						RelativeLayout msg_regimg_btn = (RelativeLayout)aV.findViewById(R.id.oa_main_menu_red_img_rl);
						RelativeLayout msg_img_btn = (RelativeLayout)aV.findViewById(R.id.oa_main_menu_img_rl);
						msg_regimg_btn.setVisibility(View.INVISIBLE);
						msg_img_btn.setVisibility(View.VISIBLE);


					}
				}
			}
		}
		// The sound is independent of state, so a caller could pass true here with state false.
		if(NeedSound)
			PhoneHelper.PlaySound(ia);
	}

	/**
	 * Asks DeleteShanDong to clear the server's red-dot state. A reply of 1 (any case) posts
	 * SHANDONG_DELETE; other replies and failures post -1 without an exception type.
	 */
	private void DeleteShanDongData() {
        Thread t = new Thread() {
            public void run() {
                Message msg = new Message();
                Map<String, String> param = new HashMap<String, String>();
                param.put("UserMark", ia.getUserMarkNo());
                HttpTools ht = new HttpTools(ia, "DeleteShanDong", param);
                Result res = ht.getResult(GetResultType.String);
                if (res.isIsSuccess()) {
                	if(res.getResultStr().equalsIgnoreCase("1"))
                		msg.what = SHANDONG_DELETE;
                	else
                		msg.what=-1;
                } else {
                	msg.what=-1;
                }
                DeleteShanDong_OK = true;
                mHandler.sendMessage(msg);
            }
        };
        t.start();
        DeleteShanDong_OK = false;
	}

	/**
	 * Long-press on a closable my-space item: it remembers and highlights the item, then opens the
	 * close menu. Returning true consumes the press, so no click follows it.
	 */
	class pagingItemLongClick implements OnLongClickListener {
		public boolean onLongClick(View v)
		{
			// This listener is attached only to RelativeLayout items in fillViewGroup, so the cast
			// holds.
			pageZone_Item = (RelativeLayout) v;
			pageZone_Item.setBackgroundColor(bgColor_select);
			ShowItemMenu(pageZone_Item);			
			return true;
		}
		
	} 
	
	/**
	 * Offers a single close entry, tagged MENU_ITEMCLOSE, through MainObjectAddSelDialog. The
	 * choice comes back to onActivityResult under ITEM_CLOSE, which acts on pageZone_Item.
	 */
	private void ShowItemMenu(View v)
	{
		ArrayList<HashMap<String, String>> alist_zone = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map1_zone = new HashMap<String, String>();
		map1_zone.put("name", "关闭");
		map1_zone.put("tag", "MENU_ITEMCLOSE");
		alist_zone.add(map1_zone);
		
		Intent intent4WorkAdd_zone = new Intent(this,
				MainObjectAddSelDialog.class);
		intent4WorkAdd_zone.putExtra("ObjList", alist_zone);
		startActivityForResult(intent4WorkAdd_zone, ITEM_CLOSE);
	}
	/**
	 * Stores 1 under ITEM_CLOSE_ plus the item name; for example memo becomes the key
	 * ITEM_CLOSE_memo, which SetMenuItemvisible reads.
	 */
	private void AddSaveItemClose(String ItemName)
	{
		SharedPreferences mSharedPreferences = getSharedPreferences(
                "daldedex", MODE_PRIVATE);
        Editor mEditor = mSharedPreferences.edit();
        String name = "ITEM_CLOSE_"+ItemName;
        mEditor.putString(name, "1");
        mEditor.commit();
	}
	/**
	 * Unlike AddSaveItemClose, this takes the full key with its prefix and writes 0, which
	 * checkItemClose reads as open.
	 */
	private void deleteItemClose(String ItemName)
	{
		SharedPreferences mSharedPreferences = getSharedPreferences(
                "daldedex", MODE_PRIVATE);
        Editor mEditor = mSharedPreferences.edit();
        String name = ItemName;
        mEditor.putString(name, "0");
        mEditor.commit();
	}
	/**
	 * True only when the stored value is 1, ignoring case. A missing key reads as empty and counts
	 * as open, so every item starts visible.
	 */
	private boolean checkItemClose(String ItemName)
	{
		SharedPreferences settings = getSharedPreferences(
                "daldedex", MODE_PRIVATE);
        String str = settings.getString(ItemName, "");
        if (str.equalsIgnoreCase("1")) 
        	return true;
        return false;
	}

	/**
	 * 将我的空间中的条目转换为关闭记录所用的名称
	 */
	private String translateIDName(View v) {
		// Ids without a case give an empty name.
		int id = v.getId();
		if (id == R.id.oa_main_menu_msg) {
			return "msg";
		} else if (id == R.id.oa_main_menu_group) {
			return "group";
		} else if (id == R.id.oa_main_menu_day_work) {
			return "daywork";
		} else if (id == R.id.oa_main_menu_backlog) {
			return "backlog";
		} else if (id == R.id.oa_main_menu_memo) {
			return "memo";
		} else if (id == R.id.oa_main_menu_plan) {
			return "plan";
		} else if (id == R.id.oa_main_menu_res) {
			return "res";
		} else if (id == R.id.oa_main_menu_note) {
			return "note";
		} else if (id == R.id.oa_main_menu_my_blog) {
			return "myblog";
		} else if (id == R.id.oa_main_menu_my_webdoc) {
			return "mywebdoc";
		} else if (id == R.id.oa_main_menu_ratify) {
			return "ratify";
		} else if (id == R.id.oa_main_menu_crm) {
			return "crm";
		} else if (id == R.id.oa_main_menu_expense) {
			return "expense";
		} else if (id == R.id.oa_main_menu_leave) {
			return "leave";
		}
		return "";
	}

	/**
	 * Makes the my-space item matching a zone pop-up entry visible again at once, before
	 * SetMenuItemvisible resyncs everything; ids without a case change nothing.
	 */
	private void ShowMenuItem(int id)
	{
    	switch (id) {
			case R.id.oa_menu_close_msg: {
				pageMenuAllRlayout.findViewById(R.id.oa_main_menu_msg).setVisibility(View.VISIBLE);
				break;
			}
			case R.id.oa_menu_close_group: {
				pageMenuAllRlayout.findViewById(R.id.oa_main_menu_group).setVisibility(View.VISIBLE);
				break;
			}
			case R.id.oa_menu_close_day_work: {
				pageMenuAllRlayout.findViewById(R.id.oa_main_menu_day_work).setVisibility(View.VISIBLE);
				break;
			}
			case R.id.oa_menu_close_backlog: {
				pageMenuAllRlayout.findViewById(R.id.oa_main_menu_backlog).setVisibility(View.VISIBLE);
				break;
			}
			case R.id.oa_menu_close_memo: {
				pageMenuAllRlayout.findViewById(R.id.oa_main_menu_memo).setVisibility(View.VISIBLE);
				break;
			}
			case R.id.oa_menu_close_res: {
				pageMenuAllRlayout.findViewById(R.id.oa_main_menu_res).setVisibility(View.VISIBLE);
				break;
			}
			case R.id.oa_menu_close_note: {
				pageMenuAllRlayout.findViewById(R.id.oa_main_menu_note).setVisibility(View.VISIBLE);
				break;
			}
			case R.id.oa_menu_close_my_webdoc: {
				pageMenuAllRlayout.findViewById(R.id.oa_main_menu_my_webdoc).setVisibility(View.VISIBLE);
				break;
			}
			case R.id.oa_menu_close_ratify: {
				pageMenuAllRlayout.findViewById(R.id.oa_main_menu_ratify).setVisibility(View.VISIBLE);
				break;
			}
			case R.id.oa_menu_close_crm: {
				pageMenuAllRlayout.findViewById(R.id.oa_main_menu_crm).setVisibility(View.VISIBLE);
				break;
			}
			case R.id.oa_menu_close_expense: {
				pageMenuAllRlayout.findViewById(R.id.oa_main_menu_expense).setVisibility(View.VISIBLE);
				break;
			}
			case R.id.oa_menu_close_leave: {
				pageMenuAllRlayout.findViewById(R.id.oa_main_menu_leave).setVisibility(View.VISIBLE);
				break;
			}
			default:
				break;
		}
	}
	/**
	 * Syncs each closable item with its stored flag. A closed item is hidden on the my-space page
	 * and its entry shown in the zone pop-up; an open item is the reverse. This way the pop-up
	 * lists exactly the twelve items handled here that can be reopened. pageMenuAllRlayout must
	 * already point at the current my-space page.
	 */
	private void SetMenuItemvisible()
	{
		View vZone = pageMenuAllRlayout;
		View viewpw;
        // pw_zone is created here if needed, so its entries exist to toggle even before the pop-up
        // has been shown.
        if (pw_zone == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewpw = layoutInflater.inflate(R.layout.oa_main_menu_zone_pw, null);
            pw_zone = new PopupWindow(viewpw, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
        	viewpw = pw_zone.getContentView();
        }
        
      //我的空间内容
        //消息
        RelativeLayout pageMsg_z = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_msg);
      //菜单中对应的项
        RelativeLayout menu_msg = (RelativeLayout) viewpw.findViewById(R.id.oa_menu_close_msg);

        // These keys must match what AddSaveItemClose writes through translateIDName and what
        // MenuCloseItemClick resets.
        if(checkItemClose("ITEM_CLOSE_msg"))
        {
        	pageMsg_z.setVisibility(View.GONE);
        	menu_msg.setVisibility(View.VISIBLE);
        }
        else
        {
        	pageMsg_z.setVisibility(View.VISIBLE);
        	menu_msg.setVisibility(View.GONE);
        }
        //业务群
        RelativeLayout pageGroup_z = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_group);
        RelativeLayout menu_Group = (RelativeLayout) viewpw.findViewById(R.id.oa_menu_close_group);
        if(checkItemClose("ITEM_CLOSE_group"))
        {
        	pageGroup_z.setVisibility(View.GONE);
        	menu_Group.setVisibility(View.VISIBLE);
        }
        else
        {
        	pageGroup_z.setVisibility(View.VISIBLE);
        	menu_Group.setVisibility(View.GONE);
        }
        //日程
        RelativeLayout pageSchedule = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_day_work);
        RelativeLayout menu_day_work = (RelativeLayout) viewpw.findViewById(R.id.oa_menu_close_day_work);
        if(checkItemClose("ITEM_CLOSE_daywork"))
        {
        	pageSchedule.setVisibility(View.GONE);
        	menu_day_work.setVisibility(View.VISIBLE);
        }
        else
        {
        	pageSchedule.setVisibility(View.VISIBLE);
        	menu_day_work.setVisibility(View.GONE);
        }
        //待办
        RelativeLayout pageBacklog_yz = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_backlog);
        RelativeLayout menu_backlog = (RelativeLayout) viewpw.findViewById(R.id.oa_menu_close_backlog);
        if(checkItemClose("ITEM_CLOSE_backlog"))
        {
        	pageBacklog_yz.setVisibility(View.GONE);
        	menu_backlog.setVisibility(View.VISIBLE);
        }
        else
        {
        	pageBacklog_yz.setVisibility(View.VISIBLE);
        	menu_backlog.setVisibility(View.GONE);
        }
        //备忘录
        RelativeLayout pageMemo = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_memo);
        RelativeLayout menu_memo = (RelativeLayout) viewpw.findViewById(R.id.oa_menu_close_memo);
        if(checkItemClose("ITEM_CLOSE_memo"))
        {
        	pageMemo.setVisibility(View.GONE);
        	menu_memo.setVisibility(View.VISIBLE);
        }
        else
        {
        	pageMemo.setVisibility(View.VISIBLE);
        	menu_memo.setVisibility(View.GONE);
        }
        //资源
        RelativeLayout pageRes = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_res);
        RelativeLayout menu_res = (RelativeLayout) viewpw.findViewById(R.id.oa_menu_close_res);
        if(checkItemClose("ITEM_CLOSE_res"))
        {
        	pageRes.setVisibility(View.GONE);
        	menu_res.setVisibility(View.VISIBLE);
        }
        else
        {
        	pageRes.setVisibility(View.VISIBLE);
        	menu_res.setVisibility(View.GONE);
        }
        //便笺
        RelativeLayout pageNote = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_note);
        RelativeLayout menu_note = (RelativeLayout) viewpw.findViewById(R.id.oa_menu_close_note);
        if(checkItemClose("ITEM_CLOSE_note"))
        {
        	pageNote.setVisibility(View.GONE);
        	menu_note.setVisibility(View.VISIBLE);
        }
        else
        {
        	pageNote.setVisibility(View.VISIBLE);
        	menu_note.setVisibility(View.GONE);
        }
        //档案
        RelativeLayout pageMyWebdoc = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_my_webdoc);
        RelativeLayout menu_my_webdoc = (RelativeLayout) viewpw.findViewById(R.id.oa_menu_close_my_webdoc);
        if(checkItemClose("ITEM_CLOSE_mywebdoc"))
        {
        	pageMyWebdoc.setVisibility(View.GONE);
        	menu_my_webdoc.setVisibility(View.VISIBLE);
        }
        else
        {
        	pageMyWebdoc.setVisibility(View.VISIBLE);
        	menu_my_webdoc.setVisibility(View.GONE);
        }
        //审批
        RelativeLayout pageRatify_z = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_ratify);
        RelativeLayout menu_ratify = (RelativeLayout) viewpw.findViewById(R.id.oa_menu_close_ratify);
        if(checkItemClose("ITEM_CLOSE_ratify"))
        {
        	pageRatify_z.setVisibility(View.GONE);
        	menu_ratify.setVisibility(View.VISIBLE);
        }
        else
        {
        	pageRatify_z.setVisibility(View.VISIBLE);
        	menu_ratify.setVisibility(View.GONE);
        }
        //客户
        RelativeLayout pageCrm_z = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_crm);
        RelativeLayout menu_crm = (RelativeLayout) viewpw.findViewById(R.id.oa_menu_close_crm);
        if(checkItemClose("ITEM_CLOSE_crm"))
        {
        	pageCrm_z.setVisibility(View.GONE);
        	menu_crm.setVisibility(View.VISIBLE);
        }
        else
        {
        	pageCrm_z.setVisibility(View.VISIBLE);
        	menu_crm.setVisibility(View.GONE);
        }
        //报销
        RelativeLayout pageExpense_z = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_expense);
        RelativeLayout menu_expense = (RelativeLayout) viewpw.findViewById(R.id.oa_menu_close_expense);
        if(checkItemClose("ITEM_CLOSE_expense"))
        {
        	pageExpense_z.setVisibility(View.GONE);
        	menu_expense.setVisibility(View.VISIBLE);
        }
        else
        {
        	pageExpense_z.setVisibility(View.VISIBLE);
        	menu_expense.setVisibility(View.GONE);
        }
        //请销假
        RelativeLayout pageleave_z = (RelativeLayout) vZone.findViewById(R.id.oa_main_menu_leave);
        RelativeLayout menu_leave = (RelativeLayout) viewpw.findViewById(R.id.oa_menu_close_leave);
        if(checkItemClose("ITEM_CLOSE_leave"))
        {
        	pageleave_z.setVisibility(View.GONE);
        	menu_leave.setVisibility(View.VISIBLE);
        }
        else
        {
        	pageleave_z.setVisibility(View.VISIBLE);
        	menu_leave.setVisibility(View.GONE);
        }
	}

	/**
	 * 我的空间“其他”菜单：重新打开已关闭的条目
	 */
	class MenuCloseItemClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The pop-up is dismissed before acting. SetMenuItemvisible runs after every click to
			// resync the page and pop-up with the stored flags.
			pw_zone.dismiss();
			switch (id) {
				case R.id.oa_menu_exit:
					logoutAlert();
					break;
				case R.id.oa_menu_close_msg:
					// Reopening writes 0 for the key, shows the item, then opens the module as a
					// normal click on the item would.
					deleteItemClose("ITEM_CLOSE_msg");
					ShowMenuItem(id);
					if (ia.getPrivilege(MainActivity.this).indexOf("101") != -1) {
						judgeNeedShowAlert(-2);
					} else {
						UIHelper.showMessageInfo(MainActivity.this);
					}
					break;
				case R.id.oa_menu_close_group:
					deleteItemClose("ITEM_CLOSE_group");
					ShowMenuItem(id);
					UIHelper.showGroupMessage(MainActivity.this);
					break;
				case R.id.oa_menu_close_day_work:
					deleteItemClose("ITEM_CLOSE_daywork");
					ShowMenuItem(id);
					UIHelper.showSchedeleDayMain(MainActivity.this);
					break;
				case R.id.oa_menu_close_backlog: {
					deleteItemClose("ITEM_CLOSE_backlog");
					Intent intentdo = new Intent();
					intentdo.setClass(MainActivity.this, BacklogMainActivity.class);
					startActivity(intentdo);
					ShowMenuItem(id);
					break;
				}
				case R.id.oa_menu_close_memo:
					deleteItemClose("ITEM_CLOSE_memo");
					ShowMenuItem(id);
					UIHelper.showMemoMain(MainActivity.this);
					break;
				case R.id.oa_menu_close_plan:
					deleteItemClose("ITEM_CLOSE_plan");
					ShowMenuItem(id);
					UIHelper.showWorkeva(MainActivity.this);
					break;
				case R.id.oa_menu_close_res:
					deleteItemClose("ITEM_CLOSE_res");
					ShowMenuItem(id);
					UIHelper.showResMain(MainActivity.this);
					break;
				case R.id.oa_menu_close_note:
					deleteItemClose("ITEM_CLOSE_note");
					ShowMenuItem(id);
					UIHelper.showNoteMain(MainActivity.this);
					break;
				case R.id.oa_menu_close_my_blog:
					deleteItemClose("ITEM_CLOSE_myblog");
					ShowMenuItem(id);
					UIHelper.showMyBlogMain(MainActivity.this);
					break;
				case R.id.oa_menu_close_my_webdoc:
					deleteItemClose("ITEM_CLOSE_mywebdoc");
					ShowMenuItem(id);
					UIHelper.showMyWebDocMain(MainActivity.this);
					break;
				case R.id.oa_menu_close_ratify:
					deleteItemClose("ITEM_CLOSE_ratify");
					ShowMenuItem(id);
					UIHelper.showRatifyMain(MainActivity.this);
					break;
				case R.id.oa_menu_close_crm:
					deleteItemClose("ITEM_CLOSE_crm");
					ShowMenuItem(id);
					UIHelper.showCRMMain(MainActivity.this);
					break;
				case R.id.oa_menu_close_expense:
					deleteItemClose("ITEM_CLOSE_expense");
					ShowMenuItem(id);
					UIHelper.showExpense(MainActivity.this);
					break;
				case R.id.oa_menu_close_leave:
					deleteItemClose("ITEM_CLOSE_leave");
					ShowMenuItem(id);
					UIHelper.showLeave(MainActivity.this);
					break;
				// other opens the home pop-up variant placed by screen size, rather than a module.
				case R.id.oa_menu_close_other:
					showAddSelViewMore(menuRel);
					break;
				default:
					break;
			}
			SetMenuItemvisible();
		}
	}

	/**
	 * Opens the screen for a to-do row using its kind number; the bean sits on the row view's tag.
	 * Kinds with no screen class are handled by a UIHelper call (TDF022, LookBoard) or answered
	 * with a toast, and return early. Mapped kinds delete the reminder when IfRemindInfo is set
	 * and start with ITEM_OPEN, so the list reloads on return.
	 */
	class remindItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			NotificationBean nb = (NotificationBean) arg1.getTag();
			// Placeholder rows without a kind number do nothing when tapped.
			if (nb.getBlKindNo() != null) {

				String blKindNo = nb.getBlKindNo();
				
				// TDE009 only shows a toast, before any intent is built.
				if(blKindNo.equalsIgnoreCase("TDE009")){
					UIHelper.showCustomTost(MainActivity.this, 3, "该功能开发中...", Toast.LENGTH_SHORT);
					return;
				}
				
				Intent intent = new Intent();
				if (blKindNo.equalsIgnoreCase("TDA002_Remind") || 
						blKindNo.equalsIgnoreCase("TDA002_New_Remind")) {
					intent.setClass(MainActivity.this, MessageMainActivity.class);
					intent.putExtra("FormNotification", true);
				}else if (blKindNo.equalsIgnoreCase("TDE020_Remind")) {
					intent.setClass(MainActivity.this, MeetingMainActivity.class);
					intent.putExtra("CurrType", 1);
					// The bean's kind number loses its _Remind suffix, but blKindNo was read
					// earlier, so the reminder deletion below still uses the _Remind form.
					nb.setBlKindNo("TDE020");
				}else if(blKindNo.equalsIgnoreCase("TDE020_DL") || 
						blKindNo.equalsIgnoreCase("TDE020_DK")){
					intent.setClass(MainActivity.this, MeetingMainActivity.class);
					intent.putExtra("CurrType", 1);
				} else if (blKindNo.equalsIgnoreCase("TDA038_Remind")) {
					intent.setClass(MainActivity.this, TopicMainActivity.class);
					nb.setBlKindNo("TDA038");
				} else if(blKindNo.equalsIgnoreCase("TDA052_Remind")){
					intent.setClass(MainActivity.this, EmailMainActivity.class);
				}else if(blKindNo.equalsIgnoreCase("TDA052_DL")){
					intent.setClass(MainActivity.this, EmailMainActivity.class);
				}else if(blKindNo.equalsIgnoreCase("TDA002Bulletin_Remind")){
					intent.setClass(MainActivity.this, BulletinMainAcvitity.class);
				}else if (blKindNo.equalsIgnoreCase("TDF006_Remind")) {
					intent.setClass(MainActivity.this, ScheduleMonthActivity.class);
					intent.putExtra("CalenderMode", 0);
				} else if (blKindNo.equalsIgnoreCase("TAF074_Remind")) {
					intent.setClass(MainActivity.this, ProposerListActivity.class);
				} else if (blKindNo.equalsIgnoreCase("TDE022_Remind")||
						blKindNo.equalsIgnoreCase("TDE022_3_DL")) {
					intent.setClass(MainActivity.this, BacklogMainActivity.class);
					intent.putExtra("Type", 2);
				} else if (blKindNo.equalsIgnoreCase("TDA002_3_Remind")||
						blKindNo.equalsIgnoreCase("TDE006")) {
					// 备忘录界面
					intent.setClass(MainActivity.this,MemoMainAcvitity.class);
				} else if(blKindNo.equalsIgnoreCase("TAW022_Remind")||blKindNo.equalsIgnoreCase("Shenpi")){
					intent.setClass(MainActivity.this, RatifyMainAcvitity.class);
				}else if (blKindNo.equalsIgnoreCase("TDA004_Remind")) {
					intent.setClass(MainActivity.this,UnSendListActivity.class);
				}else if(blKindNo.equalsIgnoreCase("TDA047")||blKindNo.equalsIgnoreCase("TDA047_DL")){
					intent.setClass(MainActivity.this, ImportantMsgActivity.class);
				}else if(blKindNo.equalsIgnoreCase("TDA038")||blKindNo.equalsIgnoreCase("TDA038_DL")){
					intent.setClass(MainActivity.this, TopicMainActivity.class);
				}else if (blKindNo.equalsIgnoreCase("TAS076_GZ")||blKindNo.equalsIgnoreCase("TAS076_GZ_DL")){
					intent.setClass(MainActivity.this, NoteListActivity.class);
					intent.putExtra("typeNo", "-1");
				}

				// getComponent stays null when none of the branches above set a class.
				if (intent.getComponent() == null) {
					if(blKindNo.equalsIgnoreCase("TDF022") || blKindNo.equalsIgnoreCase("TDF022_DL")){
						UIHelper.showTeamWork(ctx);
					}else if(blKindNo.equalsIgnoreCase("LookBoard")){
						UIHelper.showBoard(MainActivity.this);
					}else{
						UIHelper.showCustomTost(MainActivity.this, 3, "未实现该功能，请登录PC版查看。",Toast.LENGTH_SHORT);
					}
					if(isShowHint){
						sendBroadcast2Service(true);
					}
					return;
				}

				// 删除提醒信息
				if (nb.IfRemindInfo) {
					doDeleteSysAlert(blKindNo);
					// One deleted reminder lowers the count by one; at zero or below the hint
					// button is hidden below.
					notifyCount--;
				}
				startActivityForResult(intent, ITEM_OPEN);

				if (notifyCount > 0) {
					if(isShowHint){
						sendBroadcast2Service(true);
					}
				}else{
					isShowHint = false;
					hintBtn.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Opens the module for a tapped panel item; ids without a case show a toast instead. For users
	 * whose privilege string contains 101, the message and contact items pass through
	 * judgeNeedShowAlert first.
	 */
	class pagingItemClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
				case R.id.oa_main_menu_msg: {
					if (ia.getPrivilege(MainActivity.this).indexOf("101") != -1) {
						judgeNeedShowAlert(-2);
					} else {
						UIHelper.showMessageInfo(MainActivity.this);
					}
					break;
				}
				case R.id.oa_main_menu_topic: {
					UIHelper.showTopicMain(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_meeting: {
					UIHelper.showMeetingMain(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_linkman: {
					if (ia.getPrivilege(MainActivity.this).indexOf("101") != -1) {
						judgeNeedShowAlert(-3);
					} else {
						Intent intent2 = new Intent(MainActivity.this,LinkmanCommonUseActicitiy.class);
						startActivityForResult(intent2, 1);
					}
					break;
				}
				case R.id.oa_main_menu_mail: {
					judgeIsEmailManager();
					break;
				}
				case R.id.oa_main_menu_teamwork: {
					UIHelper.showTeamWork(ctx);
					break;
				}
				case R.id.oa_main_menu_board: {
					UIHelper.showBoard(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_ratify: {
					UIHelper.showRatifyMain(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_crm: {
					UIHelper.showCRMMain(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_expense: {
					UIHelper.showExpense(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_failure: {
					UIHelper.showFailure(ctx);
					break;
				}
				case R.id.oa_main_menu_bulletin: {
					UIHelper.showBulletinMain(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_news: {
					UIHelper.showNewsMain(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_blog: {
					UIHelper.showBlogMain(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_webdoc: {
					UIHelper.showWebDocMain(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_backlog: {
					Intent intentdo = new Intent();
					intentdo.setClass(MainActivity.this, BacklogMainActivity.class);
					startActivity(intentdo);
					break;
				}
				case R.id.oa_main_menu_task: {	
					UIHelper.showTaskMain(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_day_work: {
					UIHelper.showSchedeleDayMain(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_group: {
					UIHelper.showGroupMessage(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_memo: {
					UIHelper.showMemoMain(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_plan: {
					UIHelper.showWorkeva(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_res: {
					UIHelper.showResMain(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_note: {
					UIHelper.showNoteMain(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_my_blog: {
					UIHelper.showMyBlogMain(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_my_webdoc: {
					UIHelper.showMyWebDocMain(MainActivity.this);
					break;
				}
				case R.id.oa_main_menu_leave:{
					UIHelper.showLeave(MainActivity.this);
					break;
				}
				default:
					UIHelper.showCustomTost(MainActivity.this, 3, "该功能开发中，请登录PC版使用。", Toast.LENGTH_SHORT);
					break;
			}
			// The hint state comes from the hint button's current visibility.
			boolean hintNeedShow = hintBtn.getVisibility() == View.VISIBLE;
			if (hintNeedShow) {
				sendBroadcast2Service(hintNeedShow);
			}
		}
	}

	/**
	 * Applies each page's background and button visibility when the page changes, and suppresses
	 * the pager's edge glow.
	 */
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener{
        private EdgeEffectCompat leftEdge;
        private EdgeEffectCompat rightEdge;

        public MyPagerOnPageChangeListener() {
            // 通过反射取得边缘效果，用于去除滑动到边缘时的光晕
            try {
                // getDeclaredField searches only the class returned by getClass, not its
                // superclasses. If the fields are not found there, the exception is caught, both
                // edges stay null, and onPageScrolled leaves the glow alone.
                Field leftEdgeField = viewPager.getClass().getDeclaredField("mLeftEdge");
                Field rightEdgeField = viewPager.getClass().getDeclaredField("mRightEdge");
                if (leftEdgeField != null && rightEdgeField != null) {
                    leftEdgeField.setAccessible(true);
                    rightEdgeField.setAccessible(true);
                    leftEdge = (EdgeEffectCompat) leftEdgeField.get(viewPager);
                    rightEdge = (EdgeEffectCompat) rightEdgeField.get(viewPager);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // Finishing both edge effects and shrinking them to zero on every scroll step keeps
            // the glow from being drawn.
            if (leftEdge != null && rightEdge != null){
                leftEdge.finish();
                rightEdge.finish();
                leftEdge.setSize(0, 0);
                rightEdge.setSize(0, 0);
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            // Ignored during start-up, so the initial setCurrentItem(MENU_INDEX_ZONE) changes no
            // background or buttons before the home page is shown.
            if (isInit) {
                return;
            }
            // Swiping and the menu button are turned on first; the default branch, which covers
            // the menu pages at even indices, turns them off again and hides the close button.
            viewPager.setScrollble(true);
            menuRel.setVisibility(View.VISIBLE);
            int color;
            switch (arg0) {
                case MENU_INDEX_COMM:
                    color = bgColor_3;
                    pageExitRel.setVisibility(View.VISIBLE);
                    break;
                case MENU_INDEX_ZONE:
                    color = bgColor_4;
                    pageExitRel.setVisibility(View.GONE);
                    break;
                case MENU_INDEX_INFO:
                    color = bgColor_5;
                    pageExitRel.setVisibility(View.VISIBLE);
                    break;
                case MENU_INDEX_ERP:
                    color = bgColor_6;
                    pageExitRel.setVisibility(View.VISIBLE);
                    break;
                case MENU_INDEX_COOP:
                    color = bgColor_2;
                    pageExitRel.setVisibility(View.VISIBLE);
                    break;
                default:
                    color = bgColor_mune;
                    viewPager.setScrollble(false);
                    pageExitRel.setVisibility(View.GONE);
                    menuRel.setVisibility(View.GONE);
                    break;
            }
            // Opaque colors such as 0xff030303 have the top bit set and are negative ints, so they
            // go to setBackgroundColor; a positive value is passed on as a drawable resource id.
            if (color > 0) {
                mainRel.setBackgroundResource(color);
            } else {
                mainRel.setBackgroundColor(color);
            }
        }
    }

	@SuppressLint("unused")
    class TempObject{
        public List<Receipts> res;
        public int pos;
    }

}
