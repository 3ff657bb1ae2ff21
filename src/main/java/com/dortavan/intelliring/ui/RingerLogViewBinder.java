/*
 * Binds the entry image of each ringer log row from an Integer drawable resource id and leaves
 * every other view to SimpleAdapter.
 */
package com.dortavan.intelliring.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.dortavan.intelliring.IdRes;

class RingerLogViewBinder implements SimpleAdapter.ViewBinder {
    final RingerLogListView listView;

    RingerLogViewBinder(RingerLogListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean setViewValue(View view, Object data,
                                String textRepresentation) {
        // the entry image is bound from an Integer resource id
        if (view.getId() == IdRes.entry_image) {
            //sets the image value
            ((ImageView) view).setImageResource((Integer) data);
            return true;
        }
        // Returning false makes SimpleAdapter bind the view itself.
        return false;
    }
}
