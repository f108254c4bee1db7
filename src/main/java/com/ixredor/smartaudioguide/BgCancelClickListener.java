/*
 * Negative-button handler for the background confirmation dialog; clicking it takes no action, so
 * pressing the button only closes the dialog.
 */
package com.ixredor.smartaudioguide;

import android.content.DialogInterface;

class BgCancelClickListener implements
        DialogInterface.OnClickListener {

    final BgItemClickListener owner;

    BgCancelClickListener(BgItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        // Do nothing
    }
}
