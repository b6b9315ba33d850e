/*
 * Callback giving the changed ClearEditText together with its new text.
 */
package com.talbemex.hyuvms.ui.component;

public interface OnTextChangedListener {
	public void onTextChanged(ClearEditText editText, String text);
}
