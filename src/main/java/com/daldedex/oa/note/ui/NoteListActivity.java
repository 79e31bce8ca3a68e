/*
 * Lists the notes of one type fetched with "getDocByClsNo". A slide menu selects the type, and a
 * popup chooses whether collected notes are shown. getDateForNet loads on a worker thread and
 * rebuilds list through iniAllData and, when needed, the type groups in listType. mHandler then,
 * on the main thread, fills the adapter through doResListView and refreshes the title and menu.
 * typeNo, typeNm and docType hold the current type and change on menu clicks; isCheck picks
 * between the full list and the uncollected subset in notes. Screens opened with request code 99
 * trigger a reload when they return RESULT_OK.
 */
package com.daldedex.oa.note.ui;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SlideMenu;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.note.adapter.NoteAdapter;
import com.daldedex.oa.note.adapter.NoteTypePwAdapter;
import com.daldedex.oa.note.entity.Note;
import com.daldedex.oa.note.entity.NoteType;
import com.daldedex.oa.note.util.NoteUtil;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity作用：显示所有笔记信息
 */
public class NoteListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private InfoApplication ia = null;
	
	/**
	 * "-2" is the recent-notes pseudo type and "-1" the followed-notes pseudo type; getDateForNet
	 * inserts both at the head of listType.
	 */
	private String typeNo = "-2";// default note
	
	private Context ctx;
	
	private SlideMenu slideMenu = null;
	
	private String typeNm = "最近笔记";
	
	/**
	 * Passed to NoteDetailViewActivity as "DocType" and replaced by the selected type's tDocType
	 * from the menu.
	 */
	private String docType = "3";
	
	// 添加按钮
	private RelativeLayout addBtn = null;
	private RelativeLayout returnBtn = null;
	
	// 设置下拉按钮
	private RelativeLayout settingBtn = null;
	
	// 笔记的ListView
	private ListView noteLv = null;
	
	// 无内容View
	private RelativeLayout emptyRel = null;
	
	// 网络超时
	private RelativeLayout errorRel = null;
	
	// 关闭弹出层
	private RelativeLayout mSlideMenuCancelRel = null;
	
	private TextView titleTxt = null;
	private RelativeLayout includeCollectionBtn;
	private RelativeLayout inhindCollectionBtn;
	private PopupWindow pw;
	private View showView;
	private RelativeLayout noteTypeManageBtn;//笔记类型管理
	private View inhindView;
	
	// 底部栏，改变选中状态使用
	private LinearLayout bottomRel = null;
	
	// Handler
	private Handler mHandler = null;
	
	// 网络连接后的返回数据
	private DataSet dataSet = null;
	
	// 所有的笔记Entity集合
	private List<Note> list = null;
	
	// listview的adapter
	private NoteAdapter nAdapter = null;
	
	// 主页
	private RelativeLayout includeRel = null;
	
	// 需要分组显示的笔记类型集合
	private List<NoteType> listType = null;
	
	// 标识：是否已经填充过弹出窗
	private boolean isFillSp = false;
	
	// 添加参数来确定是显示所有笔记还是不够笔记
	private boolean isCheck = false;
	
	// 侧滑菜单
	private ListView groupLv = null;
	
	// 菜单的adapter
	private NoteTypePwAdapter gpAdapter = null;
	
	// 显示所有未收藏笔记的list
	private List<Note> notes = new ArrayList<Note>();
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row view carries its Note as the plain tag and its index under R.id.data_pos.
		Note note4item = (Note) arg1.getTag();
		int pos = Integer.parseInt(arg1.getTag(R.id.data_pos).toString());
		Intent intent = new Intent(this, NoteDetailViewActivity.class);
		intent.putExtra("NoteEntity", note4item);
		intent.putExtra("NotePosition", pos);
	
		// Sends the same list the adapter currently shows, so NotePosition indexes into it; with
		// collected notes hidden, position 2 is the third uncollected note, not the third overall.
		if(!isCheck){
			intent.putExtra("NoteList", (Serializable)notes);
		}else{
			intent.putExtra("NoteList", (Serializable)list);
		}
		
		intent.putExtra("DocType", docType);
		this.startActivityForResult(intent, 99);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 99 is shared by the detail, add and type-manage screens, and -1 is
		// Activity.RESULT_OK. Reloading with refresh true makes the worker rebuild the type groups
		// too.
		if (requestCode==99 && resultCode==-1){
			// 再调一次，服务器数据刷新之后重加载
			iniNoteType();
			this.getDateForNet(true);
			iniNoteType();
			// Pushes the type list as it stands now; mHandler sets it again once the reload
			// finishes.
			gpAdapter.setNewDataSet(listType);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.note_return_rel:
			this.finish();
			break;
		case R.id.note_add_rel:
			Intent intent = new Intent(this, NoteAddActivity.class);
			// A new note starts in the type currently shown.
			intent.putExtra("Type", typeNo);
			intent.putExtra("Name", typeNm);
			this.startActivityForResult(intent, 99);
			break;
		case R.id.note_cls_inhind:
			pw.dismiss();
			// Shows every note, collected ones included.
			isCheck=true;
			doResListView(isCheck);
			
			break;
		case R.id.note_not_include_rel:
			pw.dismiss();
			// Hides collected notes.
			isCheck=false;
		doResListView(isCheck);
			break;
		
		case R.id.note_cls_manage:
		
            pw.dismiss();
            Intent intentTypeManage = new Intent(NoteListActivity.this, NoteTypeManage.class);
            startActivityForResult(intentTypeManage, 99);
            break;
		case R.id.note_memu_for_buttom:
			// 菜单页的遮挡层，只需考虑关闭的情况
			if (!slideMenu.isMainScreenShowing()){
				slideMenu.closeMenu();
			}
			break;
		case R.id.note_main_include_rel:
			if (!slideMenu.isMainScreenShowing()){
				slideMenu.closeMenu();
			}else{
				slideMenu.openMenu();
			}
			break;
		case R.id.note_main_setting_rel:
			showSettingSelView(bottomRel,settingBtn);
			break;
		case R.id.note_type_list_error:
			// 刷新
			getDateForNet(true);
			break;
		}
	}

	/**
	 * With isRefresh true the type groups are fetched again; with false they are reused unless
	 * none have been loaded yet.
	 */
	private void getDateForNet(boolean isRefresh){
		// 加载中隐藏
		emptyRel.setVisibility(View.GONE);
		
		// Clears the rows while loading, and emptyRel is hidden above so the empty message does
		// not show during the load.
		nAdapter.setNewDatas(null);
		
		Thread t = new Thread(){
			public void run(){
				// 创建消息
				Message msg = new Message();
				// 创建访问服务所使用的参数
				Map<String,String> param = new HashMap<String,String>();
				// 每一次和后台交互，都要有一个可用户效验的用户标识
				param.put("UserMark", ((InfoApplication)(getApplication())).getUserMarkNo());
				// typeNo is read when the thread runs, which is right after a menu click or create
				// has set it.
				param.put("DocClsNo", typeNo);
				//创建HttpTools对象
				HttpTools ht = new HttpTools(
						ia, 
						"getDocByClsNo", param);
				//请求数据
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				//判断是否正常执行
				if(res.isIsSuccess()){
					// 获得返回的dataset
					dataSet = res.getResultDs();
					// 将dataset转换为list
					iniAllData();
					
					// 分组为空或刷新时重新提取分组
					if (listType.size()==0 || isRefresh){
						// A null result from NoteUtil.getNoteTypes becomes an empty list, so the
						// two pseudo groups can still be added. Example: server types A and B give
						// [-2 recent, -1 followed, A, B].
						listType = NoteUtil.getNoteTypes(NoteListActivity.this, true, true);
						if (listType == null)
							listType = new ArrayList<NoteType>();
						// 添加“最近笔记”和“关注笔记”分组
						// “最近”分组
						NoteType nt = new NoteType();
						nt.setTid("-2");
						nt.settName("最近笔记");
						listType.add(0, nt);
						// “关注”分组
						NoteType nt1 = new NoteType();
						nt1.setTid("-1");
						nt1.settName("关注笔记");
						listType.add(1, nt1);
					}
					
					// 发送成功消息
					msg.what = 1;
				}else{
					//将错误信息返回
					msg.what = -1;
					// The -1 case in mHandler casts obj back to ExceptionType.
					msg.obj = res.getErrMsg().getExcType();
				}
				// Views are only touched in mHandler, which was created on the main thread in
				// iniView and so handles messages there.
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		//请求时，使用等待框
		UIHelper.showCustomWaitDialog(this, "数据加载中",true, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_type_list);
		// iniView must run first because getDateForNet uses the emptyRel, nAdapter, listType and
		// mHandler it creates.
		iniView();
		// 获取上下文
		ctx = this;
		ia = ((InfoApplication)this.getApplication());
		// 获取传入的typeid
		typeNo = this.getIntent().getStringExtra("typeNo");
		// Without a "typeNo" extra, the screen opens on the recent-notes pseudo type.
		if (typeNo==null){
			typeNo = "-2";// default type id
		}
		getDateForNet(false);
	}
	
	@SuppressLint("HandlerLeak")
	private void iniView(){
		includeRel = (RelativeLayout) this.findViewById(R.id.note_main_include_rel);
		includeRel.setOnClickListener(this);
		
		titleTxt = (TextView) this.findViewById(R.id.note_title_text);
		
		addBtn = (RelativeLayout) this.findViewById(R.id.note_add_rel);
		addBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout) this.findViewById(R.id.note_return_rel);
		returnBtn.setOnClickListener(this);
		
		settingBtn = (RelativeLayout) this.findViewById(R.id.note_main_setting_rel);
		settingBtn.setOnClickListener(this);
		
		bottomRel = (LinearLayout) this.findViewById(R.id.note_button_line);
		
		emptyRel = (RelativeLayout) this.findViewById(R.id.note_type_ls_empty);
		// ListView
		noteLv = (ListView) this.findViewById(R.id.note_type_ls);
		noteLv.setOnItemClickListener(this);
		// The empty view shows whenever the adapter has no rows.
		noteLv.setEmptyView(emptyRel);
		
		// listview初始化
		list = new ArrayList<Note>();
		nAdapter = new NoteAdapter(NoteListActivity.this, list);
		noteLv.setAdapter(nAdapter);

		// 侧滑菜单生效
		slideMenu = (SlideMenu) this.findViewById(R.id.slide_menu);
		mSlideMenuCancelRel = (RelativeLayout) this.findViewById(R.id.note_memu_for_buttom);
		mSlideMenuCancelRel.setOnClickListener(this);
		
		listType = new ArrayList<NoteType>();
		// 分组的ListView
		groupLv = (ListView) this.findViewById(R.id.all_type_list);
		gpAdapter = new NoteTypePwAdapter(NoteListActivity.this, null);
		groupLv.setAdapter(gpAdapter);
		groupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Menu rows keep their NoteType under R.id.data_object and their index under
				// R.id.data_pos.
				NoteType nt = (NoteType) arg1.getTag(R.id.data_object);
				int pos = Integer.parseInt(arg1.getTag(R.id.data_pos).toString());
				// 设置选中行状态
				gpAdapter.setCurPos(pos);
				// 赋值
				typeNo = nt.getTid();
				typeNm = nt.gettName();
				titleTxt.setText(typeNm);
				// docType follows the chosen type, so the detail view opens with that type's
				// document type.
				docType = nt.gettDocType();
				// 关闭侧滑菜单
				if (!slideMenu.isMainScreenShowing()){
					// The reload that follows passes false, which keeps the existing menu entries
					// and the selection just set.
					slideMenu.closeMenu();
				}
				// 发送请求获取新的集合
				getDateForNet(false);
			}
		});
		
		// 超时重连
		errorRel = (RelativeLayout) this.findViewById(R.id.note_type_list_error);
		errorRel.setOnClickListener(this);
		
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				int resultCode = msg.what;
				switch (resultCode) {
				case -1:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					break;
				case 1:
					if (!isFillSp){
						isFillSp = true;
					}
					// ListView显示
					doResListView(isCheck);
					
					// 关注分组时设置标题和选中行
				if("-1".equalsIgnoreCase(typeNo)){
						// The followed group always sits at index 1 of listType, so its menu row
						// is marked selected when the screen shows "-1".
						typeNm="关注笔记";
						gpAdapter.currPos=1;
					}
					titleTxt.setText(typeNm);
					gpAdapter.setNewDataSet(listType);
					break;
				default:
					break;
				}
				// 消失
				UIHelper.cancelCustomWaitDialog();
			}
		};
		// 初始化Type数据
		iniNoteType();
	}
	private void iniNoteType(){
		NoteType temp1 = new NoteType();
		temp1.setTid("-2");
		temp1.settName("最近笔记");
		NoteType temp2 = new NoteType();
		temp2.setTid("-1");
		temp2.settName("关注笔记");
	}
	private void iniAllData(){
		// Each load replaces the list, and the adapter receives the new one through doResListView
		// rather than through its constructor reference.
		list = new ArrayList<Note>();
		if (null!=dataSet){
			// The cursor walks from the first row until eof, and each row becomes one Note built
			// from the named columns. A null dataSet leaves the list empty.
			dataSet.first();
			while (!dataSet.eof()){
				Note note = new Note();
				note.setNid(dataSet.getFieldValue("DocNo"));
				note.setnTitle(dataSet.getFieldValue("DocName"));
				note.setnContext(dataSet.getFieldValue("DocText"));
				note.setnType(dataSet.getFieldValue("DocClsNo"));
				note.setnTypeName(dataSet.getFieldValue("DocClsName"));
				note.setAuditState(dataSet.getFieldValue("AuditState"));
				note.setnDate(dataSet.getFieldValue("DocDt"));
				note.setIfAttention(dataSet.getFieldValue("ifAttention"));
				note.setIsImportant(dataSet.getFieldValue("IsImportant"));
				note.setIfCollection(dataSet.getFieldValue("IfCollection"));//笔记状态
				note.setNoteTime(dataSet.getFieldValue("RegDt"));//笔记时间
				list.add(note);

				// 游标下移
				dataSet.next();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
	
	// 按是否显示全部笔记刷新列表
	private void doResListView(boolean isHave){
		// notes is rebuilt on each call, so onItemClick always sends the list currently shown.
		notes=new ArrayList<Note>();
		if(!isHave)
		{
			for(Note n:list){
				// Only notes whose IfCollection is exactly "0" count as uncollected; rows with
				// "0", "1" and "0" show two notes.
				if(n.getIfCollection().equals("0")){
					notes.add(n);
				}
			}//end for
			nAdapter.setNewDatas(notes);
			
		}
		else if(isHave){
			nAdapter.setNewDatas(list);
		}
	}
	
	
	// 添加功能后的PopUpWindow对象
		// 单例
		private void showSettingSelView(View anchor, View button) {
			// The popup is inflated once and reused, while its child views and click listeners are
			// looked up again on each show.
			View view;
	        // 第一次显示需要创建实例
	        if (pw == null) {
	            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	            view = inflater.inflate(R.layout.note_cls_alert, null);
	            pw = new PopupWindow(view,
	                    ViewGroup.LayoutParams.WRAP_CONTENT,
	                    ViewGroup.LayoutParams.WRAP_CONTENT);
	        } else {
	            view = pw.getContentView();
	        }
	        includeCollectionBtn = (RelativeLayout) view.findViewById(R.id.note_not_include_rel);
	        includeCollectionBtn.setOnClickListener(this);
	        inhindCollectionBtn=(RelativeLayout) view.findViewById(R.id.note_cls_inhind);
	        inhindCollectionBtn.setOnClickListener(this);
	        showView=(View)view.findViewById(R.id.show_is_sel);
	        noteTypeManageBtn=(RelativeLayout) view.findViewById(R.id.note_cls_manage);
	        noteTypeManageBtn.setOnClickListener(this);
	        
	        inhindView=(View)view.findViewById(R.id.inhind_is_sel);
	        // The check mark shows the current mode: inhindView for all notes, showView for
	        // uncollected only.
	        if(isCheck)
	        {
	        	inhindView.setVisibility(View.VISIBLE);
	        	showView.setVisibility(View.GONE);
	        }	        	
	        else
	        {
	        	inhindView.setVisibility(View.GONE);
	        	showView.setVisibility(View.VISIBLE);	    
	        }
	      
	        pw.setFocusable(true);
	        view.setFocusable(true);
	        // This makes sure our popup gets focus.
	        view.setFocusableInTouchMode(true);
	        pw.setOutsideTouchable(true);
	        // So we can dismiss the popup.
	        pw.setBackgroundDrawable(new BitmapDrawable());
	        // Opens in the bottom bar's window at its lower-left corner, shifted right by the
	        // button's left edge and up by the button's height.
	        pw.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM ,button.getLeft(), button.getHeight());
	    }
}
