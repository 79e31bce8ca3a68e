/*
 * Shows a full-screen popup menu centred over an anchor. It lists entries from a list of string
 * maps and passes taps to the caller's listener. The PopupWindow and its MessageContextMenuAdapter
 * are created on the first call and kept in fields. Later calls reuse the same content view and
 * adapter, swapping in only the new list and listener. The close button and the background both
 * dismiss the popup.
 */
package com.daldedex.oa.message.helper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daldedex.oa.message.adapter.MessageContextMenuAdapter;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.List;

public class MessageMenu {

	public MessageMenu() {

	}

	private MessageContextMenuAdapter mMenuAdapter;
	private ListView mlvMenu;
	/**
	 * Public so that callers can reach the window; it stays null until the first
	 * showContextMenuView call.
	 */
	public PopupWindow contextMenu = null;

	/**
	 * 显示右键菜单
	 */
	public void showContextMenuView(final Context ctx, View anchor,
			List<HashMap<String, String>> list,
			AdapterView.OnItemClickListener oi) {
		View view;
		// Only the first call uses ctx to inflate the layout; later calls ignore ctx and reuse the
		// existing content view.
		if (contextMenu == null) {
			LayoutInflater mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.message_context_menu, null);
			contextMenu = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		} else
			view = contextMenu.getContentView();

		mlvMenu = (ListView) view.findViewById(R.id.message_menu_lv);
		// The adapter is built once with the first list. setDatas below refreshes it on every
		// call, so lists from later calls still show.
		if (mMenuAdapter == null)
			mMenuAdapter = new MessageContextMenuAdapter(ctx, list);

		// 关闭右键菜单按钮
		View.OnClickListener onClose = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contextMenu.dismiss();
			}
		};
		RelativeLayout mClose = (RelativeLayout) view
				.findViewById(R.id.message_menu_close);
		mClose.setOnClickListener(onClose);

		RelativeLayout mBackgroup = (RelativeLayout) view
				.findViewById(R.id.message_menu_bg);
		mBackgroup.setOnClickListener(onClose);

		// 初始化右键弹出窗口列表
		mlvMenu.setAdapter(mMenuAdapter);
		mMenuAdapter.setDatas(list);
		mlvMenu.setOnItemClickListener(oi);

		// 设置该窗口可以获取焦点
		contextMenu.setFocusable(true);
		view.setFocusable(true);
		// 设置Cntext菜单响应OnKey事件
		view.setFocusableInTouchMode(true);
		// 允许该popwindow响应外界的触摸事件
		contextMenu.setOutsideTouchable(true);
		// popwindow背景全透明
		contextMenu.setBackgroundDrawable(new BitmapDrawable());
		// Gravity.CENTER with zero offsets puts the window in the middle of the anchor's window.
		contextMenu.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
