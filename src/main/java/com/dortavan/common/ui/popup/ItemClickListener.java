/*
 * Forwards a row click to the popup's selection listener with the row's position, then closes the
 * popup.
 */
package com.dortavan.common.ui.popup;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final PopupMenu menu;
    ItemClickListener(PopupMenu menu) {
        this.menu = menu;
    }
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        menu.listener.onItemSelected(position);
        menu.dismiss();
    }
}
