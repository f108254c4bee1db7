/*
 * Dialog button handler that takes no action on click, so pressing the button only closes the
 * dialog.
 */
package com.ixredor.smartaudioguide;

import android.content.DialogInterface;

class EmptyClickListener implements
        DialogInterface.OnClickListener {

    final MainActivityListener owner;

    EmptyClickListener(MainActivityListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        // Nothing
    }
}
