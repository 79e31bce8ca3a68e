/*
 * Listener with one no-argument callback, run when an item is clicked.
 */
package com.daldedex.oa.base.widget;

interface OnValueClickListener {
	public void onClickItem();
}
