/*
 * Shows one or more notes as swipeable pages in a custom paging scroll view, and lets the user
 * edit, share, delete, re-categorise, or toggle the attention, publish and collection flags of the
 * note on the current page. The notes come from the launching intent (a note, a list and a
 * position), or are fetched by identifier on a worker thread when neither a note nor a list was
 * passed. Every server call runs on a new Thread and posts a Message whose `what` code selects a
 * branch in mHandler, which updates bean, list and the cached page views on the main thread. The
 * fields pos and bean track the page being shown and are rewritten by the page listener, so every
 * action applies to whichever note is visible. isChange records each successful change so that the
 * return button can report RESULT_OK.
 */
package com.daldedex.oa.note.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.DefinedScrollView;
import com.daldedex.oa.base.widget.ShareAppDialog;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.note.entity.Note;
import com.daldedex.oa.note.entity.NoteType;
import com.daldedex.oa.note.util.NoteUtil;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 笔记详细内容主页面，包含笔记的标题，详细内容。
 * 并至上而下分为笔记标题、详细内容两部加以展示。
 * 并在最底部显示下一篇笔记的标题。
 * 
 * @see Activity
 * 
 */
public class NoteDetailViewActivity extends Activity implements
		View.OnClickListener {
	/** 页面布局控件LinearLayout */
	private LinearLayout mLinearLayout;
	/** 页面布局控件LayoutParams */
	private LinearLayout.LayoutParams param;
	/** 页面布局构造器 */
	private LayoutInflater inflater;
	/** 自定义的scrollview */
	private DefinedScrollView scrollView;
	/** 页面布局控件：笔记主标题 */
	private TextView noteTitle;
	/** 页面布局控件：笔记内容 */
	private TextView noteContext;
	/** 存储视图信息 */
	private List<Map<String, TextView>> views;
	/** 页面布局控件：返回按钮父级 */
	private RelativeLayout returnBtn;
	/** 页面布局控件：编辑按钮父级 */
	private RelativeLayout editBtn;
	/** 页面布局控件：更多设置列表父级 */
	private RelativeLayout moreBtn;
	/** 页面布局控件：设置关注按钮父级 */
	private RelativeLayout setAttention = null;
	/** 页面布局控件：设置发布按钮父级 */
	private RelativeLayout setAudit = null;
	/** 页面布局控件：设置收藏按钮父级 */
	private RelativeLayout setCollect = null;
	/** 页面布局控件：删除笔记按钮父级 */
	private RelativeLayout deleteNote = null;
	/** 页面布局控件：分享笔记按钮父级 */
	private RelativeLayout shareNote = null;
	/** 页面布局控件：设置类别按钮父级 */
	private RelativeLayout clsSet = null;
	/** 页面布局控件：关注文本 */
	private TextView setAttentionTxt = null;
	/** 页面布局控件：发布文本 */
	private TextView setAuditTxt = null;
	/** 页面布局控件：收藏文本 */
	private TextView setCollectTxt = null;
	/** 页面布局控件：下一篇笔记标题 */
	private TextView nextNoteTitle = null;
	/** 页面布局控件：更多设置弹出POP容器 */
	private PopupWindow pw;
	/** 笔记实体对象 */
	private Note bean = null;
	/** 笔记是否已被修改 */
	private boolean isChange = false;
	/** 文档类型 */
	private String docType = "3";
	/** 自定义对话框自定义对象 */
	private Dialog dialog;
	/** 自定义对话框消息对象 */
	private TextView msgTxt;
	/** 自定义对话框按钮(取消)对象 */
	private Button cancel;
	/** 自定义对话框按钮(确定)对象 */
	private Button ok;
	/** 异步操作句柄对象 */
	private Handler mHandler;
	/** 主界面视图对象（上级界面） */
	private RelativeLayout mainRel;
	/** 底部按钮栏视图 */
	private RelativeLayout buttomRel;
	/** 笔记类别集合 */
	private List<NoteType> listType = null;
	/**
	 * 选择类别界面请求编号
	 */
	private final int SELECTTYPE_REQUEST_CODE = 99;
	/**
	 * 选择类别界面响应编号
	 */
	private final int SELECTTYPE_RESULT_CODE = 98;
	/** 页面滑动消息类型 */
	private final int SCROLL_BOTTOM_MESSAGE = 0x0f;
	/** 按编号获取笔记消息类型 */
	private final int GETDATABYNO = 0x0a;
	/** 是否滑动到底部的再次滑动标志符 */
	private boolean isSeccendLast = false;

	/**
	 * These hold the views of the page most recently inflated in setupView, so after its loop they
	 * point at the last page; per-page updates go through the views list instead.
	 */
	private TextView noteDate = null;
	private TextView noteClassify = null;
	/** 记录类型 */
	protected NoteType checkType = null;
	/** 笔记在页面所在组件自定义组件中的位置 */
	private int pos = 0;
	/** 传递的待显示集 */
	private List<Note> list = null;
	/** 笔记标识 */
	private String infoNo = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Clicks arrive from the toolbar, from the settings popup and from the delete dialog, all
		// of which register this activity as listener. The popup items exist only inside pw, so pw
		// is always built by showSettingView before any of those cases can run.
		int vid = v.getId();
		switch (vid) {
		case R.id.note_return_rel:// 返回主页面
			// RESULT_OK is set only after a successful edit, flag change or category update raised
			// isChange; otherwise the default result is left in place.
			if (isChange) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.note_edit_lin:// 编辑按钮
			Intent intent = new Intent(NoteDetailViewActivity.this,
					NoteDetailActivity.class);
			// The edit screen gets the current page's note and uses the same request code as the
			// category picker; onActivityResult tells the two apart by result code alone,
			// RESULT_OK for an edited note and SELECTTYPE_RESULT_CODE for a chosen category.
			intent.putExtra("NoteEntity", bean);
			startActivityForResult(intent, SELECTTYPE_REQUEST_CODE);
			break;
		case R.id.note_setting_rel:// 更多设置按钮
			showSettingView(mainRel, buttomRel);
			break;
		case R.id.note_alert_share:// 分享按钮
			pw.dismiss();
			if (bean != null) {
				// The shared text is the title inside 《》 brackets, then a newline and a space,
				// then the note content.
				ShareAppDialog sa = new ShareAppDialog(NoteDetailViewActivity.this, "《" + bean.getnTitle() + "》\n "
						+ bean.getnContext(), true);
				sa.show();
			}
			break;
		case R.id.note_alert_delete:// 删除笔记
			pw.dismiss();
			// Only the confirmation dialog is shown here; the delete request is sent from the
			// base_ok case.
			deleteAlert();
			break;
		case R.id.note_set_attention:// 关注按钮
			// The request is started before the popup closes; the flag and its label change only
			// when the handler receives a "1" reply.
			doSetAttention();
			pw.dismiss();
			break;
		case R.id.note_set_audit:// 发布按钮
			doSetAudit();
			pw.dismiss();
			break;
		case R.id.note_set_collect:// 收藏按钮
			doSetCollect();
			pw.dismiss();
			break;
		case R.id.note_alert_cls:// 分类按钮
			pw.dismiss();
			Intent typeIntent = new Intent(NoteDetailViewActivity.this,
					NoteTypeSelectActivity.class);
			startActivityForResult(typeIntent, SELECTTYPE_REQUEST_CODE);
			break;
		// Confirm button of the dialog built in deleteAlert; this is the only place a delete
		// request is started.
		case R.id.base_ok:
			dialog.dismiss();
			doDelete();
			break;
		case R.id.base_cancel:
			dialog.dismiss();
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An edited note returns with RESULT_OK: it replaces bean, is stored back into list at
		// pos, and that page's cached title, content and category views are refreshed, so the page
		// shows the edit without rebuilding the pager.
		if (resultCode == RESULT_OK) {
			isChange = true;
			if (data != null) {
				bean = (Note) data.getSerializableExtra("NoteEntity");
			}
			list.set(pos, bean);
			Map<String, TextView> temp = views.get(pos);
			temp.get("noteTitle").setText(bean.getnTitle());
			temp.get("noteContext").setText(bean.getnContext());
			temp.get("noteClassify").setText(bean.getnTypeName());
		}

		// The category picker answers with SELECTTYPE_RESULT_CODE and the chosen NoteType under
		// "result"; doSetClassify sends it, and the handler's case 8 applies it to the note.
		if (requestCode == SELECTTYPE_REQUEST_CODE
				&& resultCode == SELECTTYPE_RESULT_CODE) {// 单选框选中项
			checkType = (NoteType) data.getSerializableExtra("result");
			doSetClassify();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_detail_view);
		listType = new ArrayList<NoteType>();
		// iniView must run before iniData, because iniData may start worker threads that post to
		// mHandler, which only iniView creates.
		iniView();
		iniData();
	}

	/**
	 * 获取笔记类别成员。
	 * 
	 */
	private void getNoteType() {
		// The category list is loaded off the main thread and copied into listType in place, so
		// the list object created in onCreate is reused.
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				List<NoteType> temp = NoteUtil.getNoteTypes(NoteDetailViewActivity.this, true, false);
				if (listType != null)
					listType.clear();
				else
					listType = new ArrayList<NoteType>();

				if (temp != null)
					for (int i = 0; i < temp.size(); i++) {
						listType.add(temp.get(i));
					}
				// what 7 reaches the handler, whose final call closes the wait dialog shown after
				// the thread starts.
				msg.what = 7;
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(NoteDetailViewActivity.this, "正在获取数据..", false, false);
	}

	/**
	 * 初始化视图
	 */
	@SuppressLint("HandlerLeak")
	private void iniView() {
		returnBtn = (RelativeLayout) findViewById(R.id.note_return_rel);
		returnBtn.setOnClickListener(this);
		editBtn = (RelativeLayout) findViewById(R.id.note_edit_lin);
		editBtn.setOnClickListener(this);
		moreBtn = (RelativeLayout) findViewById(R.id.note_setting_rel);
		moreBtn.setOnClickListener(this);
		mainRel = (RelativeLayout) findViewById(R.id.note_detail_view_rel);
		buttomRel = (RelativeLayout) findViewById(R.id.note_button_line);

		// Created on the main thread in onCreate, so every worker's result is applied there. Each
		// message, whatever its code, ends with cancelCustomWaitDialog, closing the dialog the
		// requesting method opened.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int rMsg = msg.what;
				switch (rMsg) {
				// Reply to getNoteByNo: this path is taken only while list is null, so the fetched
				// note becomes the only page, and pos is still 0.
				case GETDATABYNO:
					if(list==null){
						list = new ArrayList<Note>();
					}
					list.add(bean);
					setupView();
					break;
				// Delete reply: "1" shows success, sets RESULT_OK and closes the screen; "0" shows
				// a failure toast; any other string shows nothing.
				case 1:
					String deleteRe = msg.obj.toString();
					if (deleteRe.equalsIgnoreCase("1")) {
						UIHelper.showCustomTost(NoteDetailViewActivity.this, 1, "删除成功", 0);
						NoteDetailViewActivity.this.setResult(RESULT_OK);
						finish();
					} else if (deleteRe.equalsIgnoreCase("0")) {
						UIHelper.showCustomTost(NoteDetailViewActivity.this, 2, "删除失败", 0);
					}
					break;
				case 2:
					String memoRe = msg.obj.toString();
					if (memoRe.equalsIgnoreCase("1")) {
						UIHelper.showCustomTost(NoteDetailViewActivity.this, 1, "设置成功", 0);
						bean.setIsImportant(bean.getIsImportant().equals("1") ? "0" : "1");
						isChange = true;
					} else if (memoRe.equalsIgnoreCase("0")) {
						UIHelper.showCustomTost(NoteDetailViewActivity.this, 2, "设置失败", 0);
					}
					break;
				// Attention reply: on "1" the local flag flips to the value that was sent, e.g.
				// "0" becomes "1", and the popup label switches to the action now offered.
				case 3:
					String attentRe = msg.obj.toString();
					if (attentRe.equalsIgnoreCase("1")) {
						UIHelper.showCustomTost(NoteDetailViewActivity.this, 1, "设置成功", 0);
						boolean isAttentin = bean.getIfAttention().equals("1");
						bean.setIfAttention(isAttentin ? "0" : "1");
						if (isAttentin)
							setAttentionTxt.setText("加入关注");
						else
							setAttentionTxt.setText("取消关注");
						isChange = true;
					} else if (attentRe.equalsIgnoreCase("0")) {
						UIHelper.showCustomTost(NoteDetailViewActivity.this, 2, "设置失败", 0);
					}
					break;
				case 4:
					String auditRe = msg.obj.toString();
					// No label is updated here; showSettingView rebuilds every label from bean
					// each time the popup opens.
					if (auditRe.equalsIgnoreCase("1")) {
						UIHelper.showCustomTost(NoteDetailViewActivity.this, 1, "设置成功", 0);
						bean.setAuditState(bean.getAuditState().equals("1") ? "0" : "1");
						isChange = true;
					} else if (auditRe.equalsIgnoreCase("0")) {
						UIHelper.showCustomTost(NoteDetailViewActivity.this, 2, "设置失败", 0);
					}
					break;
				// Collection reply: on "1" the flag flips, and the toast is picked from the new
				// value, "收藏成功" after collecting and "取消收藏" after removing.
				case 5:
					String collectRe = msg.obj.toString();
					if (collectRe.equalsIgnoreCase("1")) {
						boolean isCollec = bean.getIfCollection().equals("1");
						bean.setIfCollection(isCollec ? "0" : "1");

						if (isCollec)
							setAuditTxt.setText("收藏笔记");
						else
							setAuditTxt.setText("取消收藏");

						if (bean.getIfCollection().equals("1")) {
							UIHelper.showCustomTost(NoteDetailViewActivity.this, 1, "收藏成功", 0);
						} else if (bean.getIfCollection().equals("0")) {
							UIHelper.showCustomTost(NoteDetailViewActivity.this, 1, "取消收藏", 0);
						}
						isChange = true;
					} else if (collectRe.equalsIgnoreCase("0")) {
						UIHelper.showCustomTost(NoteDetailViewActivity.this, 2, "设置失败", 0);
					}
					break;
				case 6:
					bean.setnType("A");
					bean.setnTypeName("博客");
					if (bean.getnType().equalsIgnoreCase("A")) {
						bean.setnTypeName("博客");
					} else if (bean.getnType().equalsIgnoreCase("B")) {
						bean.setnTypeName("微博");
					}
					list.set(pos, bean);
					Map<String, TextView> temp = views.get(pos);
					temp.get("noteTitle").setText(bean.getnTitle());
					temp.get("noteContext").setText(bean.getnContext());
					temp.get("noteClassify").setText(bean.getnTypeName());
					break;
				// Every worker whose request failed sends -1 with the ExceptionType from its
				// result, shown as a connection-error toast.
				case -1: {
					UIHelper.showConnetionErrorTost(NoteDetailViewActivity.this,
							((ExceptionType) msg.obj));
					break;

				}
				// Two bottom-reached touches turn the page: the first only sets isSeccendLast, the
				// second moves on and clears it. Example: on page 2, lifting the finger at the
				// bottom twice calls setToScreen(3).
				case SCROLL_BOTTOM_MESSAGE:
					if (isSeccendLast) {
						scrollView.setToScreen(scrollView.getPage() + 1);
						isSeccendLast = false;
					} else {
						isSeccendLast = true;
					}
					break;
				// Category reply: it is applied whenever the request succeeded, whatever string
				// came back; checkType is copied into bean, stored at pos, and only that page's
				// category view is refreshed.
				case 8:
					isChange = true;
					bean.setnType(checkType.getTid());
					bean.setnTypeName(checkType.gettName());
					list.set(pos, bean);
					((TextView) (views.get(pos).get("noteClassify"))).setText(bean.getnTypeName());
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}

	/**
	 * 初始化基础数据
	 */
	private void iniData() {
		// Three launch forms are handled: a note with its list and position, a list alone, or
		// neither, in which case the note is fetched by the "InfoNo" identifier.
		Intent intent = getIntent();
		bean = (Note) intent.getSerializableExtra("NoteEntity");
		if (bean != null) {
			// checkType mirrors the note's current category until the picker replaces it.
			checkType = new NoteType();
			checkType.setTid(bean.getnType());
			checkType.settName(bean.getnTypeName());
			getNoteType();
			docType = intent.getStringExtra("DocType");
			// Type codes "A" and "B" get fixed display names, overriding any name that was passed;
			// other codes keep their own.
			if (bean.getnType().equalsIgnoreCase("A")) {
				bean.setnTypeName("博客");
			} else if (bean.getnType().equalsIgnoreCase("B")) {
				bean.setnTypeName("微博");
			}
			// Without a "NotePosition" extra, pos becomes -1.
			pos = intent.getIntExtra("NotePosition", -1);
		}
		list = (List<Note>) intent.getSerializableExtra("NoteList");
		infoNo = intent.getStringExtra("InfoNo");
		// The fetch path is taken only when the intent carried neither a note nor a list.
		if (bean == null && list == null && !"".equalsIgnoreCase(infoNo) ) {
			getNoteByNo();
		} else {
			setupView();
		}
	}

	/**
	 * 根据笔记标识获取笔记数据
	 */
	private void getNoteByNo() {
		// The document is requested by identifier as a DataSet, and the first record's fields are
		// mapped onto a new Note. A failed request posts -1 with its error type; a successful one
		// with no records leaves what at 0, which no handler case matches, so no page is built.
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				InfoApplication ia = (InfoApplication) getApplication();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("DocNo", infoNo);
				HttpTools ht = new HttpTools(ia, "getDocByBlNo", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet ds = res.getResultDs();
					if (ds.getRecordCount() != 0) {
						msg.what = GETDATABYNO;
						ds.first();
						if (!ds.eof()) {
							Note note = new Note();
							note.setNid(ds.getFieldValue("DocNo"));
							note.setnTitle(ds.getFieldValue("DocName"));
							note.setnContext(ds.getFieldValue("DocText"));
							note.setnType(ds.getFieldValue("DocClsNo"));
							note.setnTypeName(ds.getFieldValue("DocClsName"));
							note.setAuditState(ds.getFieldValue("AuditState"));
							note.setnDate(ds.getFieldValue("DocDt"));
							note.setIfAttention(ds.getFieldValue("ifAttention"));
							note.setIsImportant(ds.getFieldValue("IsImportant"));
							note.setIfCollection(ds.getFieldValue("IfCollection"));
							// bean is written before sendMessage, so the handler sees the new note
							// when it adds it to the list.
							bean = note;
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
	}

	/**
	 * 设置笔记详细内容至界面
	 */
	private void setupView() {
		// One page is built per note in list, each wrapped in its own LinearLayout and added to
		// the DefinedScrollView in list order, so a page index equals both the list index and the
		// views index.
		scrollView = (DefinedScrollView) findViewById(R.id.definedview);
		views = new ArrayList<Map<String, TextView>>();
		for (int i = 0; i < list.size(); i++) {
			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			inflater = getLayoutInflater();
			View addview = inflater.inflate(R.layout.note_content_view, null);

			noteDate = (TextView) addview.findViewById(R.id.note_detail_data);
			noteClassify = (TextView) addview.findViewById(R.id.note_detail_type);
			noteTitle = (TextView) addview.findViewById(R.id.note_detail_title);
			noteContext = (TextView) addview.findViewById(R.id.note_detail_context);
			nextNoteTitle = (TextView) addview.findViewById(R.id.note_next_title);
			ScrollView scrollnoteContent = (ScrollView) addview.findViewById(R.id.note_detail_scroll);

			// The touch listener returns false, so the inner ScrollView still scrolls normally. It
			// only posts a delayed bottom check when a touch ends with the content height at or
			// below the scrolled offset plus the visible height.
			scrollnoteContent.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The content measured is the one cached at pos, the page the pager is
					// currently showing.
					View content = views.get(pos).get("noteContext");
					if (event.getAction() == MotionEvent.ACTION_UP
							&& content.getMeasuredHeight() <= scrollnoteContent.getScrollY() + scrollnoteContent.getHeight()) {
						mHandler.sendEmptyMessageDelayed(SCROLL_BOTTOM_MESSAGE, 100);
					}
					return false;
				}
			});

			// Type names are normalised again for every note in the list, not just the one passed
			// alone.
			if (list.get(i).getnType().equalsIgnoreCase("A")) {
				list.get(i).setnTypeName("博客");
			} else if (list.get(i).getnType().equalsIgnoreCase("B")) {
				list.get(i).setnTypeName("微博");
			}

			noteTitle.setText(list.get(i).getnTitle());
			noteContext.setText(list.get(i).getnContext());
			noteDate.setText(list.get(i).getnDate());
			noteClassify.setText(list.get(i).getnTypeName());
			// Each page's footer names the following note; the last page's footer is blank.
			// Example: with three notes, page 0 shows note 1's title and page 2 shows nothing.
			if (i + 1 < list.size()) {
				nextNoteTitle.setText("下一篇：" + list.get(i + 1).getnTitle());
			} else {
				nextNoteTitle.setText("");
			}
			mLinearLayout = new LinearLayout(this);
			mLinearLayout.addView(addview, param);
			scrollView.addView(mLinearLayout);

			// Only the title, content and category views are cached per page, under the keys that
			// the handler and onActivityResult look up.
			Map<String, TextView> v = new HashMap<String, TextView>();
			v.put("noteTitle", noteTitle);
			v.put("noteContext", noteContext);
			v.put("noteClassify", noteClassify);

			views.add(v);
		}
		// Opens on the page given by NotePosition, or on page 0 after a fetch by identifier.
		scrollView.setToScreen(pos);
		// Each page change makes the shown note current: bean and checkType are reset from list,
		// so menu actions and later category changes apply to it.
		scrollView.setPageListener(new DefinedScrollView.PageListener() {
			@Override
			public void page(int page) {
				pos = page;
				bean = list.get(pos);
				checkType = new NoteType();
				checkType.setTid(bean.getnType());
				checkType.settName(bean.getnTypeName());
			}
		});
	}

	/**
	 * 显示更多设置列表
	 * 
	 * @param anchor
	 *            主界面对象
	 * 
	 * @param button
	 *            底部按钮栏
	 * 
	 */
	private void showSettingView(View anchor, View button) {
		// The popup is inflated once and reused; every call rebinds the listeners and recomputes
		// the attention, publish and collection labels from bean, so they always match the note
		// now showing.
		View view = null;
		if (pw == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mLayoutInflater.inflate(R.layout.note_setting, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else
			view = pw.getContentView();

		RelativeLayout edit = (RelativeLayout) view
				.findViewById(R.id.note_edit_lin);
		edit.setOnClickListener(this);

		setAttention = (RelativeLayout) view
				.findViewById(R.id.note_set_attention);
		setAttention.setOnClickListener(this);

		setAudit = (RelativeLayout) view.findViewById(R.id.note_set_audit);
		setAudit.setOnClickListener(this);

		setCollect = (RelativeLayout) view.findViewById(R.id.note_set_collect);
		setCollect.setOnClickListener(this);

		shareNote = (RelativeLayout) view.findViewById(R.id.note_alert_share);
		shareNote.setOnClickListener(this);

		setAttentionTxt = (TextView) view.findViewById(R.id.attention_txt);
		if (bean.getIfAttention().equals("1")) {
			setAttentionTxt.setText("取消关注");
		} else {
			setAttentionTxt.setText("加入关注");
		}

		// The publish item appears only when docType is "1"; docType starts as "3" and is replaced
		// from the intent only when a note was passed.
		if ("1".equalsIgnoreCase(docType)) {
			setAudit.setVisibility(View.VISIBLE);
		} else {
			setAudit.setVisibility(View.GONE);
		}

		setAuditTxt = (TextView) view.findViewById(R.id.audit_txt);
		if (bean.getAuditState().equals("1")) {
			setAuditTxt.setText("取消发布");
		} else {
			setAuditTxt.setText("发布笔记");
		}

		setCollectTxt = (TextView) view.findViewById(R.id.collect_txt);
		if (bean.getIfCollection().equals("1")) {
			setCollectTxt.setText("取消收藏");
		} else {
			setCollectTxt.setText("收藏笔记");
		}

		deleteNote = (RelativeLayout) view.findViewById(R.id.note_alert_delete);
		deleteNote.setOnClickListener(this);

		clsSet = (RelativeLayout) view.findViewById(R.id.note_alert_cls);
		clsSet.setOnClickListener(this);

		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);

		pw.setOutsideTouchable(true);
		// An empty BitmapDrawable background together with outside-touchable lets a touch outside
		// the popup dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// The popup sits 10dp from the left edge and is raised by the bottom bar's height, so it
		// appears just above that bar.
		int w = UIHelper.dip2px(this, 10.0f);
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w,
				button.getHeight());
	}

	/**
	 * 对删除操作的表示对话框创建
	 */
	private void deleteAlert() {
		// The dialog, its message and both buttons are kept in fields so that onClick can dismiss
		// it when either button is pressed.
		View view = getLayoutInflater().inflate(R.layout.base_dialog, null);
		String msg = getResources().getString(R.string.note_delete_hint);
		msgTxt = (TextView) view.findViewById(R.id.base_alert_msg);
		msgTxt.setText(msg);

		cancel = (Button) view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(this);

		ok = (Button) view.findViewById(R.id.base_ok);
		ok.setOnClickListener(this);

		dialog = UIHelper.showCustomDialog(view, this, true);
		dialog.show();
	}

	/**
	 * 删除单个笔记
	 */
	private void doDelete() {
		// Sends DeleteEmpDoc for bean's id and posts what 1 with the reply string, or -1 with the
		// error type; the screen closes only on a "1" reply.
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("DocNo", bean.getNid());
				HttpTools ht = new HttpTools((InfoApplication) getApplication(), "DeleteEmpDoc",
						param);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();
					msg.what = 1;
					msg.obj = resultStr;
				} else {
					msg.what = -1;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(NoteDetailViewActivity.this, "数据删除中", false, false);
	}

	/**
	 * 设置笔记关注标志
	 */
	private void doSetAttention() {
		// The request carries the opposite of the current attention flag, e.g. "1" when
		// ifAttention is "0"; bean keeps the old value until a "1" reply arrives, so a failed call
		// changes nothing locally.
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("DocNo", bean.getNid());
				param.put("ifAttention", bean.getIfAttention().equals("1") ? "0" : "1");
				HttpTools ht = new HttpTools((InfoApplication) getApplication(),
						"setAttetionState", param);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();
					msg.what = 3;
					msg.obj = resultStr;
				} else {
					msg.what = -1;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(NoteDetailViewActivity.this, "设置中", false, false);
	}

	/**
	 * 设置笔记发布标志
	 */
	private void doSetAudit() {
		// Same pattern as doSetAttention for the publish flag, posting what 4; the popup shows
		// this item only when docType is "1".
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("DocNo", bean.getNid());
				param.put("AuditState", bean.getAuditState().equals("1") ? "0" : "1");
				HttpTools ht = new HttpTools((InfoApplication) getApplication(),
						"SetAuditState", param);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();
					msg.what = 4;
					msg.obj = resultStr;
				} else {
					msg.what = -1;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(NoteDetailViewActivity.this, "设置中", false, false);
	}

	/**
	 * 设置笔记收藏标志
	 */
	private void doSetCollect() {
		// Same pattern for the collection flag, posting what 5, where the handler flips
		// IfCollection and chooses the toast.
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("DocNo", bean.getNid());
				param.put("IfCollection", bean.getIfCollection().equals("1") ? "0" : "1");
				HttpTools ht = new HttpTools((InfoApplication) getApplication(),
						"SetCollection", param);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();
					msg.what = 5;
					msg.obj = resultStr;
				} else {
					msg.what = -1;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(NoteDetailViewActivity.this, "设置中...", false, false);
	}

	/**
	 * 设置笔记类别标志
	 */
	private void doSetClassify() {
		// Called only after the category picker returns; the local category changes in the
		// handler's case 8, not here.
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("DocNo", bean.getNid());
				param.put("DocName", bean.getnTitle());
				param.put("DocText", bean.getnContext());
				// Title and text are resent unchanged along with the category in a POST, with
				// DocClsNo taken from checkType when it differs from bean's type.
				param.put("DocClsNo", bean.getnType().equalsIgnoreCase(checkType.getTid()) ? bean
						.getnType() : checkType.getTid());
				HttpTools ht = new HttpTools((InfoApplication) getApplication(),
						"UpdateEmpDoc", param, HttpTools.RequsetType.POST);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();
					msg.what = 8;
					msg.obj = resultStr;
				} else {
					msg.what = -1;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The wait dialog opens after the thread starts and stays until the handler has processed
		// the reply.
		UIHelper.showCustomWaitDialog(NoteDetailViewActivity.this, "更新中", false, false);
	}

}
