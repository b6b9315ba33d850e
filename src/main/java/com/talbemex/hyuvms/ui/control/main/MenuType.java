/*
 * Lists the menu pages, each with an enabled flag fixed at construction; the two test entries are
 * the only disabled ones.
 */
package com.talbemex.hyuvms.ui.control.main;

public enum MenuType {
	MENU_ACCOUNT(true),
	MENU_LIVE_VIEW(true),
	MENU_PLAYBACK(true),
	MENU_DEVICES(true),
	MENU_ALARM(true),
	MENU_IMAGE(true),
	MENU_SETTING(true),

	// 测试用完注销掉
	MENU_TEST_LIVE_VIEW(false),
	MENU_TEST_PLAY_BACK(false),
	;

	private final boolean enabled;

	MenuType(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}
}
