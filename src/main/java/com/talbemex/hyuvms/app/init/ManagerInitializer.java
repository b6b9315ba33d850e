/*
 * Initializes DeviceDiscovery with the given Context as a side effect of construction; the
 * instance itself holds no state.
 */
package com.talbemex.hyuvms.app.init;

import android.content.Context;

import com.talbemex.hyuvms.business.devicecontrol.DeviceDiscovery;

public class ManagerInitializer {
	
	public ManagerInitializer(Context context) {
		initManagers(context);
	}

	private void initManagers(Context context) {
		DeviceDiscovery.getInstance().init(context);
	}

}
