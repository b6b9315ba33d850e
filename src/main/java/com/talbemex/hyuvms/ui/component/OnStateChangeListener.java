/*
 * Callback reporting whether something was toggled open.
 */
package com.talbemex.hyuvms.ui.component;

public interface OnStateChangeListener {
	public void onToggled(boolean open);
}
