/*
 * Handles taps in the ringer log list by choosing the tapped call-log entry and passing it to
 * RingerLogListView.sendLog with the list's context.
 */
package com.dortavan.intelliring.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import unnamed.CallLogEntry;
import unnamed.RingerLog;

class RingerLogItemClickListener implements AdapterView.OnItemClickListener {
    final RingerLogListView listView;

    RingerLogItemClickListener(RingerLogListView listView) {
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        CallLogEntry item;
        // special handling for last entry
        if (position == listView.adapter.getCount())
            item = RingerLog.currentLog();
        else
            item = (CallLogEntry)
                    ((Map) listView.adapter.getItem(position))
                            .get("RingerLogEntry");
        RingerLogListView.sendLog(item, listView.context);
    }
}
