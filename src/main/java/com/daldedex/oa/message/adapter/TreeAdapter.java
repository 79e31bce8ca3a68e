/*
 * Shows a department tree as a flat, indented list with expand icons and checkboxes. The
 * constructor walks the tree once in pre-order into allsCache and ticks the nodes whose value is
 * among the selected keys. filterNode then rebuilds alls, the visible rows, from allsCache. Every
 * expand or collapse goes through filterNode followed by notifyDataSetChanged, while a check
 * change edits the Node objects themselves and only needs a redraw. Both selection getters read
 * allsCache, so nodes hidden under collapsed parents are counted too.
 */
package com.daldedex.oa.message.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldedex.oa.message.entity.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 可勾选、可展开收起的树形列表（部门树）。
 * 只列出上级都已展开的节点；勾选一个节点时其下级一并勾选，取消勾选时其下级和上级一并取消。
 */
public class TreeAdapter extends BaseAdapter {

	private Context con;
	// 全部节点（先序）和当前显示的节点
	private List<Node> allsCache = new ArrayList<Node>();
	private List<Node> alls = new ArrayList<Node>();
	private boolean hasCheckBox = true;
	private int expandedIcon = -1;
	private int collapsedIcon = -1;
	/**
	 * Indent step in pixels: 20 dp times the screen density, for example 40 px at density 2.0. It
	 * sets the icon size, the left padding per level and half the minimum row height.
	 */
	private int indent;

	/**
	 * @param selected 已选节点（编号 → 名称），这些节点一开始就勾上
	 */
	public TreeAdapter(Context context, Node rootNode, Map<String, String> selected) {
		this.con = context;
		this.indent = (int) (20 * context.getResources().getDisplayMetrics().density);
		addNode(rootNode, selected);
		// Nodes start collapsed unless the caller expanded them, so usually only the root row
		// shows after construction.
		filterNode();
	}

	private void addNode(Node node, Map<String, String> selected) {
		// Matching uses the node value as the map key; the names stored in the map are not read.
		if (selected != null && selected.containsKey(node.getValue())) {
			node.setChecked(true);
		}
		allsCache.add(node);
		// Each child is added right after its parent, so allsCache is in pre-order, and filterNode
		// keeps that order for the rows.
		for (Node child : node.getChildren()) {
			addNode(child, selected);
		}
	}

	/**
	 * Sets the state on this node and on every node below it, recursively; ancestors are left as
	 * they are.
	 */
	private void checkNode(Node node, boolean isChecked) {
		node.setChecked(isChecked);
		for (Node child : node.getChildren()) {
			checkNode(child, isChecked);
		}
	}

	/** 全部勾选的节点（含根节点"全部部门"）。 */
	public List<Node> getSeletedNodes() {
		List<Node> nodes = new ArrayList<Node>();
		// Walks allsCache in pre-order, so the result follows tree order and includes checked
		// nodes that are currently hidden.
		for (Node n : allsCache) {
			if (n.isChecked()) {
				nodes.add(n);
			}
		}
		return nodes;
	}

	/** 勾选的部门节点，含有下级的部门，不含根节点"全部部门"。 */
	public List<Node> getSeletedNodes2() {
		List<Node> nodes = new ArrayList<Node>();
		for (Node n : allsCache) {
			// A null parent marks the root, so it is left out. Any node built without setParent is
			// treated the same way.
			if (n.isChecked() && n.getParent() != null) {
				nodes.add(n);
			}
		}
		return nodes;
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
		notifyDataSetChanged();
	}

	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
		notifyDataSetChanged();
	}

	/** 展开到第 level 层：层级小于 level 的节点展开，其余收起（根为第 0 层）。 */
	public void setExpandLevel(int level) {
		for (Node n : allsCache) {
			// Example: level 1 expands only the root, showing it and its children; level 0
			// collapses everything and leaves just the root.
			n.setExpanded(n.getLevel() < level);
		}
		filterNode();
		notifyDataSetChanged();
	}

	/** 展开或收起第 position 行（叶子节点不变）。 */
	public void ExpandOrCollapse(int position) {
		// position indexes the visible rows in alls, not allsCache.
		Node n = alls.get(position);
		// A leaf cannot expand, so tapping one changes nothing and triggers no redraw.
		if (!n.isLeaf()) {
			n.setExpanded(!n.isExpanded());
			filterNode();
			notifyDataSetChanged();
		}
	}

	private void filterNode() {
		// Rebuilt from scratch on each call, keeping the pre-order of allsCache.
		alls.clear();
		for (Node n : allsCache) {
			if (isShown(n)) {
				alls.add(n);
			}
		}
	}

	private static boolean isShown(Node n) {
		// A node is shown only while every ancestor is expanded, and the root, having no parent,
		// is always shown. Example: root expanded and A collapsed, so A is listed but A's children
		// are not.
		for (Node p = n.getParent(); p != null; p = p.getParent()) {
			if (!p.isExpanded()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int getCount() {
		return alls.size();
	}

	@Override
	public Object getItem(int position) {
		return alls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The row is built in code once and then reused through the ViewHolder stored in its tag.
		if (convertView == null) {
			LinearLayout row = new LinearLayout(con);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// At least two indent steps tall, for example 80 px at density 2.0.
			row.setMinimumHeight(indent * 2);
			row.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.ivExEc = new ImageView(con);
			holder.chbSelect = new CheckBox(con);
			// 不抢焦点，行点击（展开收起）仍然有效
			holder.chbSelect.setFocusable(false);
			holder.tvText = new TextView(con);
			// The icon gets a fixed square one indent step wide, so icon rows and rows without an
			// icon line up.
			row.addView(holder.ivExEc, new LinearLayout.LayoutParams(indent, indent));
			row.addView(holder.chbSelect);
			row.addView(holder.tvText);
			// One listener is created per row view. Because the row is later rebound to other
			// nodes, the listener reads the node from the checkbox tag set on each bind instead of
			// capturing it.
			holder.chbSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Node n = (Node) v.getTag();
					boolean checked = ((CheckBox) v).isChecked();
					checkNode(n, checked);
					// Unchecking also clears every ancestor up to the root, so a parent is never
					// left ticked above an unticked child. Checking does not tick ancestors, even
					// when all siblings end up checked.
					if (!checked) {
						for (Node p = n.getParent(); p != null; p = p.getParent()) {
							p.setChecked(false);
						}
					}
					// Redraws so that the affected descendants and ancestors already on screen
					// show their new state.
					notifyDataSetChanged();
				}
			});
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Node n = alls.get(position);
		// Left padding grows one indent step per level, so a level 2 node is padded by 2 * indent.
		convertView.setPadding(indent * n.getLevel(), 0, 0, 0);
		// The tag is updated before setChecked. setChecked does not fire the click listener, so
		// rebinding a row never changes a node.
		holder.chbSelect.setTag(n);
		holder.chbSelect.setChecked(n.isChecked());
		holder.chbSelect.setVisibility(hasCheckBox ? View.VISIBLE : View.GONE);
		holder.tvText.setText(n.getText());
		int icon = n.isExpanded() ? expandedIcon : collapsedIcon;
		// INVISIBLE, not GONE, keeps the icon's space so the text stays aligned. A value of -1
		// means no icons were set through setExpandedCollapsedIcon.
		if (n.isLeaf() || icon == -1) {
			holder.ivExEc.setVisibility(View.INVISIBLE);
		} else {
			holder.ivExEc.setImageResource(icon);
			holder.ivExEc.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView ivExEc;
		CheckBox chbSelect;
		TextView tvText;
	}
}
