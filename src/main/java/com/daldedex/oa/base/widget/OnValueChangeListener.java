/*
 * Listener with one no-argument callback, run when a value changes.
 */
package com.daldedex.oa.base.widget;

interface OnValueChangeListener {
	public void onChange();
}
