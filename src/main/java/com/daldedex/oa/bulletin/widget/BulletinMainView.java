/*
 * Shows bulletins that the user can switch between unread, all and collected views, narrow with a
 * text search, and open for detail. setActivity binds the inflated layout, creates the three lists
 * and starts a background request. The result comes back through a Handler on the UI thread, where
 * fillData sorts each record into the lists and doFilter passes the selected, searched list to the
 * adapter. currType, the three lists and the search text are the state that every filter path
 * reads. The host supplies three PublicImpl callbacks, run whenever the view switches to all,
 * unread or collected.
 */
package com.daldedex.oa.bulletin.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.bulletin.adapter.BulletinAdapter;
import com.daldedex.oa.bulletin.entity.Bulletin;
import com.daldedex.oa.bulletin.ui.BulletinDetailAcvitity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BulletinMainView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
	/**
	 * Returns 0 before setActivity has created the lists, so callers may ask at any time.
	 */
	public int getDataSize(){
		return allData!=null?allData.size():0;
	}
	/**
	 * Set on every Handler message, including a failed request, so it means a load has finished
	 * rather than that it succeeded.
	 */
	public boolean mIsGetData = false; //是否获得过数据
	private RelativeLayout returnBtn = null;
	private EditText searchEdt=null;
	private RelativeLayout resView = null;
	private ViewPager mViewPager;
	private List<View> mViews = null;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private RelativeLayout searchRel = null;
	private RelativeLayout searchBtn = null, mainRel, buttomRel;
	private RelativeLayout mrelMain;
	private TextView emptyTxt, headTypeTxt = null;	
	/**
	 * Starts at 0, so the first load tries the unread view and falls back to all when that view is
	 * empty.
	 */
	private int currType = 0; // 全部-1,未阅-0,收藏-2
	/**
	 * allData holds every record; noReadData and collData hold subsets of the same Bulletin
	 * objects, and one bulletin can be in both subsets.
	 */
	private List<Bulletin> allData, noReadData, collData;
	private BulletinAdapter bAdapter = null;
	private Activity mActivity;
	private Handler mHandler;
	private DataSet dataSet;
	
	/**
	 * When true, the return button is hidden, the title block is shown and the popup menu sits
	 * higher.
	 */
	private boolean isNotShowReturn = false;
	
	/**
	 * Inflates the layout into this view and keeps the root in mView, which iniView searches for
	 * its children.
	 */
	public BulletinMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayoutInflater = LayoutInflater.from(context);
		mView = mLayoutInflater.inflate(R.layout.bulletin_mian_view, this);
		mContext = context;
	}

	/**
	 * Must be called before the view is used, because it binds every child view and listener and
	 * starts the first load.
	 */
	public void setActivity(Activity activity, boolean isNotShow){
		this.mActivity = activity;
		this.isNotShowReturn = isNotShow;
		iniView();
		noReadData = new ArrayList<Bulletin>();
		allData = new ArrayList<Bulletin>();
		collData = new ArrayList<Bulletin>();
		iniData(currType);
	}
	
	public BulletinMainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public BulletinMainView(Context context) {
		super(context);
		mLayoutInflater = LayoutInflater.from(context);
		mView = mLayoutInflater.inflate(R.layout.bulletin_mian_view, this);
		mContext = context;
	}
//public 方法触发
 
	private  PublicImpl publicImplAll;

	public PublicImpl getPublicImplAll() {
		return publicImplAll;
	}

	/**
	 * Must be set before a load finishes, because the Handler calls this callback when it falls
	 * back to the all view.
	 */
	public void setPublicImplAll(PublicImpl publicImplAll) {
		this.publicImplAll = publicImplAll;
	}
	
	private  PublicImpl publicImplNoRead;

	public PublicImpl getPublicImplNoRead() {
		return publicImplNoRead;
	}

	public void setPublicImplNoRead(PublicImpl publicImplNoRead) {
		this.publicImplNoRead = publicImplNoRead;
	}
	
	private  PublicImpl publicImplClassy;

	public PublicImpl getPublicImplClassy() {
		return publicImplClassy;
	}

	public void setPublicImplClassy(PublicImpl publicImplClassy) {
		this.publicImplClassy = publicImplClassy;
	}

	/**
	 * Root returned by inflate; all findViewById lookups in iniView go through it.
	 */
	private View mView;

	/**
	 * Looks up and wires every control, builds the single pager page, and creates the Handler that
	 * receives load results.
	 */
	private void iniView() {
		mainRel = (RelativeLayout) mView.findViewById(R.id.bulletin_main_rel);
		buttomRel = (RelativeLayout) mView.findViewById(R.id.bulletin_foot);
		headTypeTxt = (TextView) mView.findViewById(R.id.bullentin_main_hint);
		mViewPager = (ViewPager) mView.findViewById(R.id.sc_bulletin_vp);
		// Returning true consumes every touch, so the pager can't be swiped; its list still gets
		// touches because the page is a child view.
		mViewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		bAdapter = new BulletinAdapter(mContext, allData, false);
		searchBtn = (RelativeLayout) mView.findViewById(R.id.bulletin_search_llayout);
		searchBtn.setOnClickListener(this);
		searchRel = (RelativeLayout) mView.findViewById(R.id.bulletin_search_rel);
		popMenuBtn = (RelativeLayout) mView.findViewById(R.id.bulletin_more_menu);
		popMenuBtn.setOnClickListener(this);
		returnBtn =(RelativeLayout)mView.findViewById(R.id.bulletin_return_llayout);
		returnBtn.setOnClickListener(this);
		
		RelativeLayout layout =(RelativeLayout)mView.findViewById(R.id.bulletin_main_rel);
		RelativeLayout relMainTitle = (RelativeLayout)mView.findViewById(R.id.oa_main_logo_rlayout);
		// Only the hidden case is handled here; otherwise the two views keep the visibility set in
		// the layout.
		if(isNotShowReturn){
			returnBtn.setVisibility(View.GONE);
			relMainTitle.setVisibility(View.VISIBLE);
		}
		searchEdt = (EditText) mView.findViewById(R.id.bulletin_search_edt);
		searchEdt.addTextChangedListener(this);
		resView=(RelativeLayout)mView.findViewById(R.id.bulletin_res_btn);
		resView.setOnClickListener(this);
		iniViewPagerContext();

		// Runs on the thread that created it, so list and view updates made here are safe for the
		// UI, unlike in the worker thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mIsGetData = true;
				int resutl = msg.what;
				switch (resutl) {
				// msg.obj is an Integer, 1 when the data set has records and 0 when it is empty,
				// so toString gives "1" or "0".
				case 1:
					if (msg.obj.toString().equalsIgnoreCase("1")) {
						mViewPager.setVisibility(View.VISIBLE);
						fillData();
						// If the chosen view has nothing to show, switch to all; for example, with
						// currType 0 and no unread records, the user sees every bulletin instead
						// of an empty list.
						if ((currType == 0 && noReadData.size() == 0) ||
							(currType == 2 && collData.size() == 0) ){
							currType = 1; 
							headTypeTxt.setText("全部");
							publicImplAll.publicMethod();
						}
						doFilter();
					} else {
						// Empty result: clear any earlier data so the list and popup menu don't
						// show stale bulletins.
						noReadData.clear();
						allData.clear();
						collData.clear();
						currType = 1;
						headTypeTxt.setText("全部");
						publicImplAll.publicMethod();
						doFilter();
					}
					break;
				// Request failed: the retry view replaces the pager, and tapping it runs iniData
				// again.
				case -1:
					UIHelper.showConnetionErrorTost(mContext, (ExceptionType) msg.obj);
					resView.setVisibility(View.VISIBLE);
					mViewPager.setVisibility(View.GONE);
					break;
				default : 
					break;
				}
				// Closes the wait dialog opened in iniData, whatever the message.
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}
	/**
	 * Builds one page holding the bulletin list and its empty view, and hands it to the pager
	 * through MyPagerAdapter.
	 */
	private void iniViewPagerContext() {
		mViews = new ArrayList<View>();
		View v = mLayoutInflater.inflate(R.layout.bulletin_main_vp_context, null);
		ListView lv = (ListView) v.findViewById(R.id.bulletin_body_list);
		mrelMain = (RelativeLayout) v.findViewById(R.id.bulletin_main);
		RelativeLayout emptyView = (RelativeLayout) v.findViewById(R.id.bullentin_r_list_empty);
		emptyTxt = (TextView) emptyView.findViewById(R.id.bullentin_empty_txt);
		lv.setAdapter(bAdapter);
		emptyView.setVisibility(View.VISIBLE);
		// The list shows emptyView by itself when the adapter has no rows.
		lv.setEmptyView(emptyView);
		lv.setOnItemClickListener(this);
		mViews.add(v);
		
		// 使用adapter将各个区域交给viewpage统一管理
		mViewPager.setAdapter(new MyPagerAdapter());
	}
	/**
	 * Fetches bulletins on a worker thread and stores the data set in the dataSet field, which
	 * fillData reads only after the Handler receives the message.
	 */
	public void iniData(int ifRead) {
		resView.setVisibility(View.GONE);
		Thread t = new Thread() {
			@Override
			public void run() {
				InfoApplication ia = (InfoApplication) mActivity.getApplication();
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				// Integer.MAX_VALUE becomes the string "2147483647".
				param.put("MC", Integer.toString(Integer.MAX_VALUE));
				param.put("IfRead", "2");
				HttpTools ht = new HttpTools(ia, "GetBulletinData", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				// On success msg.what is 1 and msg.obj tells whether records came back; on failure
				// msg.what is -1 and msg.obj carries the exception type for the error toast.
				if (res.isIsSuccess()) {
					dataSet = res.getResultDs();
					msg.what = 1;
					if (dataSet.getRecordCount() == 0) {
						msg.obj = 0;
					} else {
						msg.obj = 1;
					}
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// Shown right after the thread starts; the Handler always dismisses it.
		UIHelper.showCustomWaitDialog(mContext, "数据加载中", true, false);
	}

	

	/**
	 * Rebuilds all three lists from the current data set, so they never mix records from two
	 * loads.
	 */
	private void fillData() {
		noReadData.clear();
		allData.clear();
		collData.clear();
		// Rewinds the cursor first, since the same data set may have been read before.
		dataSet.first();
		while (!dataSet.eof()) {
			Bulletin bull = new Bulletin();
			bull.setAnnouncementNo(dataSet.getFieldValue("AnnouncementNo"));
			bull.setAnnouncementTitle(dataSet.getFieldValue("AnnouncementTitle"));
			bull.setAnnouncementText(dataSet.getFieldValue("AnnouncementText"));
			bull.setAnnouncementType(dataSet.getFieldValue("AnnouncementType"));
			bull.setPublishDt(dataSet.getFieldValue("PublishDt"));
			bull.setDeptNm(dataSet.getFieldValue("DeptNm"));
			bull.setIsAttach(dataSet.getFieldValue("IsAttach"));
			bull.setIfCollection(dataSet.getFieldValue("IfCollection"));
			bull.setReadState(dataSet.getFieldValue("IsRead"));
			allData.add(bull);
			// A read state of "0" puts the bulletin in the unread list, and an IfCollection of "1"
			// puts it in the collected list.
			if (bull.getReadState().equals("0")) {
				noReadData.add(bull);
			}
			if (bull.getIfCollection().equals("1")) {
				collData.add(bull);
			}
			dataSet.next();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mActivity, BulletinDetailAcvitity.class);
		// The tag of the clicked row is passed to the detail screen, which is started with request
		// code 99.
		intent.putExtra("bull", (Serializable) view.getTag());
		mActivity.startActivityForResult(intent, 99);
	}

	private RelativeLayout popMenuBtn;
	private RelativeLayout collBtn, unreadBtn, allBtn;
	private PopupWindow pw;

	/**
	 * Dispatches taps from the header, the retry view and the popup menu entries.
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		// Each menu entry sets currType and the header text, runs its callback and reapplies the
		// search; pw is non-null here because these entries exist only inside the popup.
		case R.id.bulletin_all_rel:
			currType = 1;
			headTypeTxt.setText("全部");
			publicImplAll.publicMethod();
			doFilter();
			pw.dismiss();
			break;
		case R.id.bulletin_unread_rel:
			currType = 0;
			headTypeTxt.setText("未阅");
			publicImplNoRead.publicMethod();
			doFilter();
			pw.dismiss();
			break;
		case R.id.bulletin_coll_rel:
			currType = 2;
			headTypeTxt.setText("收藏");
			publicImplClassy.publicMethod();
			doFilter();
			pw.dismiss();
			break;

		case R.id.bulletin_return_llayout:
			mActivity.finish();
			break;
		// Toggles the search bar.
		case R.id.bulletin_search_llayout:
			if (searchRel.getVisibility() == View.VISIBLE) {

				searchRel.setVisibility(View.GONE);
				searchEdt.clearFocus();
				// Clearing the text fires afterTextChanged, so the list returns to the unsearched
				// view as the bar closes.
				searchEdt.setText("");
				InputMethodManager imm = (InputMethodManager) mActivity
						.getSystemService(mActivity.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				imm.hideSoftInputFromWindow(searchEdt.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			} else {

				// Focus is requested before the input method call so the keyboard targets the
				// search field.
				searchRel.setVisibility(View.VISIBLE);
				searchEdt.setFocusable(true);
				searchEdt.setFocusableInTouchMode(true);
				searchEdt.requestFocus();

				InputMethodManager imm = (InputMethodManager) mActivity
						.getSystemService(mActivity.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				imm.hideSoftInputFromWindow(searchEdt.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			break;
		case R.id.bulletin_more_menu:
			showPopMenu(mainRel, buttomRel);
			break;
		case R.id.bulletin_res_btn:
			iniData(currType);
			break;
		}
	}
	/**
	 * Picks the list for currType and narrows it by the search text, if any; for example, with
	 * currType 2 and text "abc" the adapter gets only collected bulletins whose text contains
	 * "abc". A currType outside 0 to 2 leaves an empty list.
	 */
	private void doFilter(){ 
		List<Bulletin> listTemp = new ArrayList<Bulletin>();
		switch (currType) {
		case 0:
			listTemp = noReadData;
			break;
		case 1:
			listTemp = allData;
			break;
		case 2:
			listTemp = collData;
			break;
		}
		if (!searchEdt.getText().toString().equals(""))
			listTemp = doSearch(searchEdt.getText().toString(), listTemp);
		bAdapter.setNewDatas(listTemp);
	}
	private List<Bulletin> doSearch(String s,List<Bulletin> list){
		List<Bulletin> newList = new ArrayList<Bulletin>();
            boolean matched = false;
            // Returns a new list, so the source lists are never changed; an empty search or a null
            // list gives an empty result.
            if(list != null && !s.toString().equals("")){
            	// 搜索词按字面匹配
            	String value = ".*" + Pattern.quote(s.toString()) + ".*";
            	for(Bulletin i :list){
            		// Pattern.quote makes the input literal and the surrounding ".*" with find
            		// makes this a case-insensitive substring test on the announcement text only,
            		// so "a.b" matches "xA.Bx" but not "axb".
            		Pattern pat =Pattern.compile(value,Pattern.CASE_INSENSITIVE);
                    Matcher mat = pat.matcher(i.getAnnouncementText());
                    matched = mat.find();
                    if(matched){
                    	newList.add(i);
                    }
            	}
            }
            
		return newList;
	}
	/**
	 * Refilters after every edit, including programmatic ones such as setText("").
	 */
	@Override
	public void afterTextChanged(Editable s) {
		doFilter();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	
	/**
	 * Shows the view-type menu above the footer, built once and reused; its state is refreshed on
	 * every call.
	 */
	private void showPopMenu(View anchor, View button) {
		View view;
		if (pw == null) {
			
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.bulletin_main_pw, null);

			// 创建PopupWindow实例
			pw = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}

		// Listeners are bound again on each call; rebinding the same listener is harmless.
		collBtn = (RelativeLayout) view.findViewById(R.id.bulletin_coll_rel);
		collBtn.setOnClickListener(this);
		unreadBtn = (RelativeLayout) view.findViewById(R.id.bulletin_unread_rel);
		unreadBtn.setOnClickListener(this);
		// Entries for empty lists are hidden, so the user can't choose a view with nothing to
		// show.
		if(noReadData.size()==0){
			unreadBtn.setVisibility(View.GONE);
		}else{
			unreadBtn.setVisibility(View.VISIBLE);
		}
		if(collData.size()==0){
			collBtn.setVisibility(View.GONE);
		}else{
			collBtn.setVisibility(View.VISIBLE);
		}
		allBtn = (RelativeLayout) view.findViewById(R.id.bulletin_all_rel);
		allBtn.setOnClickListener(this);
		// Marks the current view: 0 is unread, 1 is all, and any other value is collected.
		if (currType == 0) {
			allBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			unreadBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
			collBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
		} else if (currType == 1) {
			allBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
			unreadBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			collBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
		} else {
			allBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			unreadBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			collBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
		}
		// Hides the keyboard that an open search bar may be showing, before the popup takes focus.
		if(mActivity.getCurrentFocus()!=null){
			((InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
		}
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// 此处为popWindow设置背景，同事做到点击外部区域，popWindow消失
		pw.setBackgroundDrawable(new BitmapDrawable());
		// x offset is 10dp in pixels; y is the footer height, or twice that plus 10 when the
		// return button is hidden, so a 48px footer gives y 48 or 106.
		int w =UIHelper.dip2px(mContext, 10);
		if(isNotShowReturn){
			pw.showAtLocation(anchor,Gravity.LEFT|Gravity.BOTTOM,w,button.getHeight()*2 +10);
		}else{
			pw.showAtLocation(anchor,Gravity.LEFT|Gravity.BOTTOM,w,button.getHeight());
		}
		
	}
	// pagerAdatepr实现

	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * Serves the single page in mViews; each page view is also its own key, which
		 * isViewFromObject checks by identity.
		 */
		@Override
		public void destroyItem(View v, int position, Object obj) {
			((ViewPager) v).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * Returning null means no pager state is saved, and restoreState has nothing to restore.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}
}
