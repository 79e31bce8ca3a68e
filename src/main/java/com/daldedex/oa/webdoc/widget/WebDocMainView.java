/*
 * A composite view that shows either public or personal web digests in a list, with a sliding
 * category menu and a popup to switch mode or open categories. Background threads call the HTTP
 * service, fill the shared fields clsList, webList and selfAllWebList, and post a result code to
 * mHandler. The handler then pushes that data into the two adapters on the UI thread.
 * isPublicWebUI selects both the service calls and the list that fetched rows go into, and
 * currClsNo tracks the chosen category. setActivity must be called first, since it binds the
 * views, creates the handler and starts the first load.
 */
package com.daldedex.oa.webdoc.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SlideMenu;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.webdoc.adapter.WebClsAdapter;
import com.daldedex.oa.webdoc.adapter.WebMainAdapter;
import com.daldedex.oa.webdoc.entity.WebCls;
import com.daldedex.oa.webdoc.entity.WebDoc;
import com.daldedex.oa.webdoc.ui.WebDocDetailActivity;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网页文摘主页面自定义组件
 */
public class WebDocMainView extends RelativeLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private InfoApplication ia = null;
	private Activity mActivity = null;
	private Handler mHandler = null;
	private List<WebDoc> webList = null;
	private List<WebDoc> selfAllWebList = null;
	private List<WebCls> clsList = null;
	private WebMainAdapter wAdapter;
	private WebClsAdapter cAdapter;
	private SlideMenu slideMenu;
	private ListView wLView;
	private ListView cLView;
	/**
	 * true shows public digests and false shows personal ones; it decides which service is called
	 * and whether rows go into webList or selfAllWebList.
	 */
	private boolean isPublicWebUI = true;
	private RelativeLayout returnBtn;
	private RelativeLayout menuBtn;
	private RelativeLayout menuCloseBtn;
	private RelativeLayout addBtn;
	/**
	 * The row last clicked in the main list; the host activity's context menu acts on it.
	 */
	public WebDoc mSelectItem;

	private PopupWindow pw;
	private RelativeLayout selType;
	private RelativeLayout selCls;

	private TextView selTypeTxt;
	private TextView title;
	/**
	 * The selected category number, or one of the pseudo numbers new, all or null that fillClsData
	 * adds.
	 */
	private String currClsNo = "";
	/**
	 * Message codes posted to mHandler by the loader methods.
	 */
	private final byte NET_RESULT_ERROR = -1;
	private final byte NET_RESULT_WEB_INI = 1;
	private final byte NET_RESULT_CLS_INI = 4;
	private final byte NET_RESULT_SELF_CLS = 3;
	private final byte NET_RESULT_SELF_WEB = 5;
	/**
	 * 是否从网络获取过数据
	 */
	public boolean mIsGetData;
	/**
	 * Callbacks supplied by the host and run when the mode changes; they must be set before
	 * setActivity, which invokes one of them.
	 */
	public PublicImpl SetPublicTitle;
	public PublicImpl SetSelfTitle;
	/**
	 * 是否隐藏返回按钮
	 */
	private boolean isNotShowReturn;
	/**
	 * 主界面
	 */
	private RelativeLayout mainRel;
	/**
	 * 底部菜单界面
	 */
	private RelativeLayout buttomRel;

	private LayoutInflater mLayoutInflater;// xml资源管理器
	private View mView;

	public WebDocMainView(Context context) {
		super(context);
		mLayoutInflater = LayoutInflater.from(context);
		mView = mLayoutInflater.inflate(R.layout.web_main_view, this);
	}

	public WebDocMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayoutInflater = LayoutInflater.from(context);
		mView = mLayoutInflater.inflate(R.layout.web_main_view, this);
	}

	/**
	 * isNotRV hides the return button and shows the logo bar; isSelf picks personal or public for
	 * the first load. iniView must run before iniData because the loaders use the handler and
	 * adapters that iniView creates. The slide menu is locked, so it opens only through the
	 * popup's category entry.
	 */
	public void setActivity(Activity activity, boolean isNotRV, boolean isSelf) {
		this.mActivity = activity;
		this.ia = (InfoApplication) mActivity.getApplication();
		this.isNotShowReturn = isNotRV;
		iniView();
		iniData(isSelf);
		slideMenu.lock();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Each row view carries its WebDoc as its tag.
		mSelectItem = (WebDoc) view.getTag();
		if (isPublicWebUI) {
			openIEBrower(mSelectItem);
		} else {
			// In personal mode a tap opens the context menu instead, and its entries act on
			// mSelectItem.
			wLView.performLongClick();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.web_menu_foot:
			slideMenu.closeMenu();
			break;
		case R.id.web_sel_type_rel:
			pw.dismiss();
			// Toggles the mode and reloads data for the new mode. It also swaps the header title
			// and the popup label, so the label always names the other mode.
			if (isPublicWebUI) {
				isPublicWebUI = false;
				iniSelfWebData();
				title.setText(getResources().getString(R.string.web_self_title));
				selTypeTxt.setText(getResources().getString(
						R.string.web_public_title));
				SetSelfTitle.publicMethod();
			} else {
				isPublicWebUI = true;
				iniData(false);
				title.setText(getResources().getString(
						R.string.web_public_title));
				selTypeTxt.setText(getResources().getString(
						R.string.web_self_title));
				SetPublicTitle.publicMethod();
			}
			break;
		case R.id.web_sel_cls_rel:
			pw.dismiss();
			// The menu is unlocked only long enough to open it, then locked again to match the
			// lock set in setActivity.
			slideMenu.unlock();
			slideMenu.openMenu();
			slideMenu.lock();
			break;
		case R.id.web_return_rel:
			mActivity.finish();
			break;
		case R.id.web_more_rel:
			// Opens the popup only while the main screen shows; if the category menu is open, the
			// button closes it instead.
			if (slideMenu.isMainScreenShowing()) {
				showPopMenu(mainRel, buttomRel);
			} else {
				slideMenu.closeMenu();
			}
			break;
		case R.id.web_add_rel:
			// Passes null as WebBean; the result returns to the activity under request code 99.
			openEditView(null);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新本人文摘列表
	 */
	public void refreshSelfData() {
		// Switches to personal mode whatever the current mode is, then reloads both the categories
		// and the digests.
		isPublicWebUI = false;
		iniSelfWebData();
		title.setText(getResources().getString(R.string.web_self_title));
		SetSelfTitle.publicMethod();
	}

	@SuppressLint("HandlerLeak")
	private void iniView() {
		mainRel = (RelativeLayout) mView.findViewById(R.id.web_main_rel);
		buttomRel = (RelativeLayout) mView.findViewById(R.id.web_foot);
		slideMenu = (SlideMenu) mView.findViewById(R.id.slide_menu);
		returnBtn = (RelativeLayout) mView.findViewById(R.id.web_return_rel);
		returnBtn.setOnClickListener(this);
		RelativeLayout relMainTitle = (RelativeLayout) mView
				.findViewById(R.id.oa_main_logo_rlayout);
		if (isNotShowReturn) {
			returnBtn.setVisibility(View.GONE);
			relMainTitle.setVisibility(View.VISIBLE);
		}
		menuBtn = (RelativeLayout) mView.findViewById(R.id.web_more_rel);
		menuBtn.setOnClickListener(this);
		addBtn = (RelativeLayout) mView.findViewById(R.id.web_add_rel);
		addBtn.setOnClickListener(this);
		menuCloseBtn = (RelativeLayout) mView.findViewById(R.id.web_menu_foot);
		menuCloseBtn.setOnClickListener(this);
		title = (TextView) mView.findViewById(R.id.web_title_text);
		wLView = (ListView) mView.findViewById(R.id.web_list);
		wLView.setOnItemClickListener(this);
		// On first setup isPublicWebUI still holds its initial true here, because iniData sets the
		// mode only after iniView.
		if (isPublicWebUI) {
			mActivity.registerForContextMenu(wLView);
		}
		cLView = (ListView) mView.findViewById(R.id.web_memu_cls_list);
		cLView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Category rows carry their WebCls and their list position under separate tag
				// keys.
				WebCls cls = (WebCls) view.getTag(R.id.data_object);
				int pos = Integer.parseInt(view.getTag(R.id.data_pos)
						.toString());
				currClsNo = cls.getCNo();
				if (isPublicWebUI) {
					// Public mode reuses a list the category already holds, or else fetches one
					// from the server; personal mode filters the local selfAllWebList without any
					// request.
					if (cls.getWebList() == null) {
						getWebListByNet(currClsNo);
					} else {
						wAdapter.setNewDatas(cls.getWebList());
					}
				} else {
					fillSelfWebList(currClsNo);
				}
				slideMenu.closeMenu();
				cAdapter.setCurrPos(pos);
			}

		});
		// The main adapter starts with no data; the category adapter gets this empty clsList,
		// which fillClsData later replaces with a new instance.
		clsList = new ArrayList<WebCls>();
		selfAllWebList = new ArrayList<WebDoc>();
		wAdapter = new WebMainAdapter(mActivity, null, false);
		cAdapter = new WebClsAdapter(mActivity, clsList);
		wLView.setAdapter(wAdapter);
		cLView.setAdapter(cAdapter);
		// Worker threads fill webList, clsList and selfAllWebList themselves and then post a code,
		// so the adapters are updated only on the UI thread. Every message sets mIsGetData; every
		// message except the public category result, which the newest docs follow, closes the
		// wait dialog.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				mIsGetData = true;
				int result = msg.what;
				switch (result) {
				case NET_RESULT_WEB_INI:
					wAdapter.setNewDatas(webList);
					break;
				case NET_RESULT_CLS_INI:
					// Selects the new pseudo-category, which fillClsData always puts at position
					// 0.
					currClsNo = "new";
					cAdapter.setCurrPos(0);
					cAdapter.setNewDatas(clsList);
					return;
				// Falls through so that, once the categories load, the list is refiltered under
				// the all pseudo-category.
				case NET_RESULT_SELF_CLS:
					cAdapter.setNewDatas(clsList);
					cAdapter.setCurrPos(0);
					currClsNo = "all";
				case NET_RESULT_SELF_WEB:
					fillSelfWebList(currClsNo);
					break;
				case NET_RESULT_ERROR:
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showConnetionErrorTost(mActivity,
							(ExceptionType) msg.obj);
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}

	private void iniData(boolean isSelf) {
		// Public mode runs both requests in sequence on one thread, so the category message is
		// posted before the newest-digest message.
		if (isSelf) {
			isPublicWebUI = false;
			iniSelfWebData();
			title.setText(getResources().getString(R.string.web_self_title));
			SetSelfTitle.publicMethod();
		} else {
			isPublicWebUI = true;
			SetPublicTitle.publicMethod();
			Thread t = new Thread() {
				public void run() {
					getPublicCls();
					getPublicNewWeb();
				}
			};
			t.start();
			UIHelper.showCustomWaitDialog(mActivity, "数据加载中...", false, false);
		}
	}

	/**
	 * 获取公共文摘分类
	 */
	private void getPublicCls() {
		Message msg = new Message();
		Map<String, String> param = new HashMap<String, String>();
		// Each request sends the user mark; on failure, the exception type travels in msg.obj for
		// the error toast.
		param.put("UserMark", ia.getUserMarkNo());
		HttpTools ht = new HttpTools(ia, "GetPublicClsList", param);
		HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
		if (result.isIsSuccess()) {
			DataSet ds = result.getResultDs();
			// fillClsData reads isPublicWebUI as it stands when this worker runs, not as it stood
			// when the thread started.
			msg.what = NET_RESULT_CLS_INI;
			// 在此直接填充
			fillClsData(ds, isPublicWebUI);
		} else {
			msg.what = NET_RESULT_ERROR;
			msg.obj = result.getErrMsg().getExcType();
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * 获取公共的最新网页文摘
	 */
	private void getPublicNewWeb() {
		Message msg = new Message();
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", ia.getUserMarkNo());
		HttpTools ht = new HttpTools(ia, "GetNewPublicWeb", param);
		HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
		if (result.isIsSuccess()) {
			DataSet ds = result.getResultDs();
			msg.what = NET_RESULT_WEB_INI;
			// 在此直接填充
			fillWebData(ds, isPublicWebUI);
		} else {
			msg.what = NET_RESULT_ERROR;
			msg.obj = result.getErrMsg().getExcType();
		}
		mHandler.sendMessage(msg);
	}

	public int getDataSize() {
		return clsList != null ? clsList.size() : 0;
	}

	/**
	 * Called on a worker thread: it fills a new clsList, which the handler then hands to the
	 * adapter. A pseudo-category is placed first: "new" for public, "all" for personal. The
	 * personal "null" (unclassified) entry is appended only when the data set is not null.
	 */
	private void fillClsData(DataSet cdataSet, boolean isPublicWebUI) {
		// Example: a personal data set with rows A and B gives [all, A, B, null], while a null
		// data set gives only [all].
		clsList = new ArrayList<WebCls>();
		if (isPublicWebUI) {
			// 公共文摘多增加一个最新文摘供查询
			WebCls cls = new WebCls();
			cls.setCNo("new");
			cls.setCName("最新文摘");
			clsList.add(cls);
		} else {
			// 本人文摘多增加一个全部供查询
			WebCls cls = new WebCls();
			cls.setCNo("all");
			cls.setCName("全部");
			clsList.add(cls);
		}
		if (cdataSet != null) {
			cdataSet.first();
			while (!cdataSet.eof()) {
				WebCls cls = new WebCls();
				cls.setCNo(cdataSet.getFieldValue("ClsNo"));
				cls.setCName(cdataSet.getFieldValue("ClsName"));
				clsList.add(cls);
				cdataSet.next();
			}
			if (!isPublicWebUI) {
				// 本人文摘多增加一个 待分类供查询
				WebCls cls = new WebCls();
				cls.setCNo("null");
				cls.setCName("待分类");
				clsList.add(cls);
			}
		}
	}

	/**
	 * Rows go into a new webList for the public list and into a new selfAllWebList for the personal
	 * one, which replaces the old list when filled. The public path therefore empties the personal cache.
	 */
	private void fillWebData(DataSet wdataSet, boolean isPublicWebUI) {
		webList = new ArrayList<WebDoc>();
		List<WebDoc> selfList = new ArrayList<WebDoc>();
		if (wdataSet != null) {
			wdataSet.first();
			while (!wdataSet.eof()) {
				WebDoc web = new WebDoc();
				web.setWebNo(wdataSet.getFieldValue("WebNo"));
				web.setWebTitle(wdataSet.getFieldValue("WebTitle"));
				web.setWebAddr(wdataSet.getFieldValue("WebAddress"));
				web.setAuthor(wdataSet.getFieldValue("EmpNm"));
				web.setWebCls(wdataSet.getFieldValue("ClsNo"));
				web.setRegdt(wdataSet.getFieldValue("RegDt"));
				// Each row goes into exactly one list, chosen by mode; the other list ends up
				// empty.
				if (isPublicWebUI) {
					webList.add(web);
				} else {
					selfList.add(web);
				}
				wdataSet.next();
			}
		}
		selfAllWebList = selfList;
	}

	/**
	 * 从网络获得文摘列表
	 * 
	 * @param clsNo
	 */
	private void getWebListByNet(final String clsNo) {
		Thread t = new Thread() {
			public void run() {
				// new is the pseudo-category for the newest public digests; any other number is
				// fetched by category.
				if (clsNo.equalsIgnoreCase("new")) {
					// 取最新的公共文摘
					getPublicNewWeb();
				} else {
					// 仅取此分类下的公共文摘
					getPublicWebByCls();
				}
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(mActivity, "数据加载中...", false, false);
	}

	/**
	 * 获取此分类下的公共文摘
	 */
	private void getPublicWebByCls() {
		Message msg = new Message();
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", ia.getUserMarkNo());
		// Uses currClsNo, which the category click sets before this thread starts.
		param.put("ClsNo", currClsNo);
		HttpTools ht = new HttpTools(ia, "GetPublicWebByCls", param);
		HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
		if (result.isIsSuccess()) {
			DataSet ds = result.getResultDs();
			msg.what = NET_RESULT_WEB_INI;
			// 在此直接填充
			fillWebData(ds, isPublicWebUI);
		} else {
			msg.what = NET_RESULT_ERROR;
			msg.obj = result.getErrMsg().getExcType();
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Public so the host can trigger a personal reload; categories are fetched before digests on
	 * one thread.
	 */
	public void iniSelfWebData() {
		Thread t = new Thread() {
			public void run() {
				getSelfCls();
				getSelfWeb();
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(mActivity, "数据加载中...", false, false);
	}

	private void getSelfCls() {
		Message msg = new Message();
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", ia.getUserMarkNo());
		HttpTools ht = new HttpTools(ia, "GetPrivateClsList", param);
		HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
		if (result.isIsSuccess()) {
			DataSet ds = result.getResultDs();
			msg.what = NET_RESULT_SELF_CLS;
			// 在此直接填充
			fillClsData(ds, isPublicWebUI);
		} else {
			msg.what = NET_RESULT_ERROR;
			msg.obj = result.getErrMsg().getExcType();
		}
		mHandler.sendMessage(msg);
	}

	private void getSelfWeb() {
		Message msg = new Message();
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", ia.getUserMarkNo());
		HttpTools ht = new HttpTools(ia, "GetPrivateWebByMan", param);
		HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
		if (result.isIsSuccess()) {
			DataSet ds = result.getResultDs();
			msg.what = NET_RESULT_SELF_WEB;
			// 在此直接填充
			fillWebData(ds, isPublicWebUI);
		} else {
			msg.what = NET_RESULT_ERROR;
			msg.obj = result.getErrMsg().getExcType();
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Rebuilds webList from selfAllWebList for one category and hands it to the adapter. If
	 * selfAllWebList is null, the adapter is not updated at all.
	 */
	private void fillSelfWebList(String clsNo) {
		if (webList == null) {
			webList = new ArrayList<WebDoc>();
		} else {
			webList.clear();
		}
		if (selfAllWebList != null) {
			if (clsNo.equalsIgnoreCase("all")) {
				for (WebDoc i : selfAllWebList) {
					webList.add(i);
				}
			} else {
				// The null pseudo-category collects digests whose class is null, empty, or the
				// text null, compared ignoring case.
				if (clsNo.equalsIgnoreCase("null")) {
					for (WebDoc i : selfAllWebList) {
						if (i.getWebCls() == null
								|| i.getWebCls().equalsIgnoreCase("null")
								|| i.getWebCls().equalsIgnoreCase("")) {
							webList.add(i);
						}
					}
				} else {
					for (WebDoc i : selfAllWebList) {
						// Class fields can hold several slash-separated numbers, and wrapping both
						// sides in slashes matches whole segments only, ignoring case. Example: 03
						// matches 01/03, because /01/03/ contains /03/, but it does not match 013.
						String order = "/" + clsNo + "/";
						Pattern pat = Pattern.compile(order,
								Pattern.CASE_INSENSITIVE);
						Matcher mat = pat.matcher("/" + i.getWebCls() + "/");
						if (mat.find()) {
							webList.add(i);
						}
					}
				}
			}
			wAdapter.setNewDatas(webList);
		}
	}

	public void openEditView(WebDoc web) {
		Intent intent = new Intent(mActivity, WebDocDetailActivity.class);
		intent.putExtra("WebBean", web);
		// The host activity checks request code 99 to refresh the personal list.
		mActivity.startActivityForResult(intent, 99);
	}

	public void openIEBrower(WebDoc web) {
		String urlstr = web.getWebAddr().toString().toUpperCase();
		if (urlstr.indexOf("HTTP://") == -1
				&& urlstr.indexOf("HTTPS://") == -1) {
			urlstr = "http://" + web.getWebAddr().toString();
		} else {
			urlstr = web.getWebAddr().toString();
		}
		Uri uri = Uri.parse(urlstr);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mActivity.startActivity(intent);
	}

	/**
	 * 显示popupWindow
	 */
	private void showPopMenu(View anchor, View button) {
		View view;
		// The popup is built once and reused, but its listeners and labels are bound again on
		// every show.
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.web_main_sel_pw, null);
			pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}
		selType = (RelativeLayout) view.findViewById(R.id.web_sel_type_rel);
		selType.setOnClickListener(this);
		selCls = (RelativeLayout) view.findViewById(R.id.web_sel_cls_rel);
		selCls.setOnClickListener(this);
		selTypeTxt = (TextView) selType.findViewById(R.id.lable_name);
		// The label names the mode that the type entry switches to.
		if (isPublicWebUI) {
			title.setText(getResources().getString(R.string.web_public_title));
			selTypeTxt.setText(getResources().getString(
					R.string.web_self_title));
		} else {
			title.setText(getResources().getString(R.string.web_self_title));
			selTypeTxt.setText(getResources().getString(
					R.string.web_public_title));
		}
		pw.setFocusable(true);
		view.setFocusable(true);
		// 使其聚集
		view.setFocusableInTouchMode(true);
		// 设置允许在外点击消失
		pw.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		pw.setBackgroundDrawable(new BitmapDrawable());
		// The left offset is 10 dp in pixels. The bottom offset is the footer height, or twice
		// that plus 10 px when the return button is hidden; for example, a 50 px footer gives 110
		// px instead of 50 px.
		int w = UIHelper.dip2px(mActivity, 10);
		if (isNotShowReturn) {
			pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w,
					button.getHeight() * 2 + 10);
		} else {
			pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w,
					button.getHeight());
		}
	}
}
