/*
 * Dialog button handler that starts setting up a book resource. It shows a progress dialog naming
 * the resource id, then hands the id and the dialog to a ResourceInitThread that does the work off
 * the main thread.
 */
package com.ixredor.smartaudioguide;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class ResourceInitClickListener implements
        DialogInterface.OnClickListener {

    final MainActivityListener owner;
    private final int resourceId;

    ResourceInitClickListener(MainActivityListener owner, int resourceId) {
        this.owner = owner;
        this.resourceId = resourceId;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        ProgressDialog dialogInit = new ProgressDialog(
                owner.activity);
        dialogInit.setIcon(R.drawable.ic_launcher);
        dialogInit.setTitle("等待");
        dialogInit.setMessage("初始化课本资源(" + resourceId + ")，请稍后");
        // Because the dialog cannot be cancelled, the user cannot leave it while the thread runs;
        // only the thread's dismiss closes it.
        dialogInit.setCancelable(false);
        dialogInit.show();
        new ResourceInitThread(this, resourceId, dialogInit)
                .start();
    }
}
