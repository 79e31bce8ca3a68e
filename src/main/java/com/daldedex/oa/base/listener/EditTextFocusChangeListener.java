/*
 * One shared focus listener for EditTexts. It saves a field's hint when the field gains focus and
 * puts it back when focus leaves, keyed per view.
 */
package com.daldedex.oa.base.listener;

import android.view.View;
import android.widget.EditText;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 输入框焦点监听（全局单例）：获得焦点时隐藏提示文字并把光标移到末尾，失去焦点时恢复提示文字。
 */
public class EditTextFocusChangeListener implements View.OnFocusChangeListener {

	private static EditTextFocusChangeListener listener;

	/**
	 * Weak keys let a discarded view's saved hint be collected without explicit cleanup.
	 */
	private Map<View, CharSequence> hints = new WeakHashMap<View, CharSequence>();

	private EditTextFocusChangeListener() {
	}

	public static synchronized EditTextFocusChangeListener getListener() {
		if (listener == null) {
			listener = new EditTextFocusChangeListener();
		}
		return listener;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!(v instanceof EditText)) {
			return;
		}
		EditText edt = (EditText) v;
		if (hasFocus) {
			// An empty hint is not saved. This way, focusing a field again after its hint was
			// cleared keeps the original text instead of overwriting it with "".
			if (edt.getHint() != null && edt.getHint().length() > 0) {
				hints.put(v, edt.getHint());
			}
			edt.setHint("");
			edt.setSelection(edt.getText().length());
		} else if (hints.containsKey(v)) {
			edt.setHint(hints.get(v));
		}
	}
}
