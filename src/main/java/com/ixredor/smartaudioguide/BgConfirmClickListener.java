/*
 * Positive-button handler for the background confirmation dialog: it saves the chosen image under
 * the "main_bg" preference and finishes the picker screen.
 */
package com.ixredor.smartaudioguide;

import android.content.DialogInterface;

import com.ixredor.smartaudioguide.c.Preferences;

class BgConfirmClickListener implements
        DialogInterface.OnClickListener {

    final BgItemClickListener owner;
    private final int position;

    BgConfirmClickListener(BgItemClickListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        Preferences.get(owner.activity, "main_bg");
        // The grid position is zero-based but image names start at bg1, so item 0 stores "bg1" and
        // item 2 stores "bg3"; MainActivity.onResume later reads this name and looks it up as a
        // drawable.
        Preferences.put(owner.activity, "main_bg", "bg" + (position + 1));
        owner.activity.finish();
    }
}
