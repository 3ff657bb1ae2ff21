/*
 * Raw list that keeps the owning widget and is filled, in a fixed order, with five monitor
 * singletons: power plug, silent mode, dock, headset and user presence.
 */
package com.dortavan.intelliring.ui;

import java.util.ArrayList;

import unnamed.DockMonitor;
import unnamed.HeadsetMonitor;
import unnamed.UserPresenceMonitor;
import unnamed.SilentModeMonitor;
import unnamed.PowerPlugMonitor;

@SuppressWarnings("serial")
class DeviceStatusList extends ArrayList {
	final DeviceStatusWidget widget;
	
	DeviceStatusList(DeviceStatusWidget widget, int size) {
		// size only sets the initial capacity; the list still grows to hold all five monitors if
		// it is smaller.
		super(size);
		this.widget = widget;
		
		add(PowerPlugMonitor.getInstance());
		add(SilentModeMonitor.getInstance());
		add(DockMonitor.getInstance());
		add(HeadsetMonitor.getInstance());
		add(UserPresenceMonitor.getInstance());
	}
}
