/*
 * Listener that maps each monitor value onto the widget's flags: 1 sets both meetingOn and
 * tableOn, 0 sets only tableOn, and any other value clears both; the widget is then invalidated
 * only if it is registered.
 */
package com.dortavan.intelliring.ui;

import unnamed.MonitorListener;
import unnamed.ObservableMonitor;

class FlatStatusListener implements MonitorListener {
	final DeviceStatusWidget widget;

	FlatStatusListener(DeviceStatusWidget widget) {
		this.widget = widget;
	}

	@Override
	public void onValueChanged(Object value, ObservableMonitor monitor) {
		// A value that is not an Integer throws ClassCastException here, and a null one fails at
		// intValue.
		onFlatValueChanged((Integer) value, monitor);
	}

	public void onFlatValueChanged(Integer v, ObservableMonitor monitor) {
		DeviceStatusWidget.LOG.info("got new flat value = " + v);

		widget.meetingOn = v.intValue() == 1;
		widget.tableOn = widget.meetingOn || (v.intValue() == 0);

		if (widget.registered)
			widget.invalidate();
	}
}
