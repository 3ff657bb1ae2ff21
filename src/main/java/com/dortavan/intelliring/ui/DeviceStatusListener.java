/*
 * Receives Boolean status changes from device monitors, matches the reporting monitor by reference
 * against each monitor singleton, and copies the value into the matching flag on the widget. The
 * widget is redrawn only while its registered flag is set.
 */
package com.dortavan.intelliring.ui;

import unnamed.DockMonitor;
import unnamed.HeadsetMonitor;
import unnamed.MonitorListener;
import unnamed.UserPresenceMonitor;
import unnamed.ObservableMonitor;
import unnamed.SilentModeMonitor;
import unnamed.PowerPlugMonitor;

class DeviceStatusListener implements MonitorListener {
    final DeviceStatusWidget widget;

    DeviceStatusListener(DeviceStatusWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onValueChanged(Object value, ObservableMonitor monitor) {
        // The value is cast to Boolean, so a monitor reporting any other type throws
        // ClassCastException here.
        updateStatus((Boolean) value, monitor);
    }

    public void updateStatus(Boolean value, ObservableMonitor monitor) {
        if (monitor == PowerPlugMonitor.getInstance())
            widget.powerOn = value;
        else if (monitor == SilentModeMonitor.getInstance())
            widget.silentOn = value;
        else if (monitor == DockMonitor.getInstance())
            widget.dockOn = value;
        else if (monitor == HeadsetMonitor.getInstance())
            widget.headphonesOn = value;
        else if (monitor == UserPresenceMonitor.getInstance())
            widget.screenOn = value;
        // A monitor matching none of the singletons changes no flag but still triggers a redraw.
        if (widget.registered)
            widget.invalidate();
    }
}
