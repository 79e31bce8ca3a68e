/*
 * Tree node for the department tree, linked both ways through a children list and a parent
 * pointer. It holds the expanded and checked flags that TreeAdapter reads and writes. add and
 * setParent are separate calls, so code building a tree must make both to keep the links
 * consistent. Both flags start false.
 */
package com.daldedex.oa.message.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点（部门树）：显示文本、值（编号）、上级和下级节点，以及展开和勾选状态。
 */
public class Node {

	private String text;
	private String value;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();
	private boolean expanded = false;
	private boolean checked = false;

	public Node(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	/** 增加一个下级节点（不改动其上级，调用方另行 setParent）。 */
	public void add(Node node) {
		children.add(node);
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isLeaf() {
		// Whether a node is a leaf depends only on its children list, which can change as nodes
		// are added.
		return children.isEmpty();
	}

	/** 层级：根节点为 0，每往下一层加 1。 */
	public int getLevel() {
		// Walks the parent chain on every call. For example, root → A → A1 gives 2 for A1, and a
		// node whose parent was never set reports 0.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
