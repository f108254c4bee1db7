/*
 * Worker thread that switches to the given book through DownloadFileActivity.switchBook, then
 * dismisses the progress dialog. It then sends message 1 with the resource id to MainActivity's
 * state handler, so the follow-up runs on the main thread.
 */
package com.ixredor.smartaudioguide;

import android.app.ProgressDialog;

class ResourceInitThread extends Thread {

    final ResourceInitClickListener owner;
    private final int resourceId;
    private final ProgressDialog progressDialog;

    ResourceInitThread(ResourceInitClickListener owner, int resourceId,
            ProgressDialog progressDialog) {
        this.owner = owner;
        this.resourceId = resourceId;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        // The activity is reached through two owner links: first the click listener, then its
        // MainActivityListener.
        DownloadFileActivity.switchBook(owner.owner.activity, resourceId);
        progressDialog.dismiss();
        // The message is sent only after switchBook returns, so the handler sees a finished
        // switch.
        owner.owner.activity.stateHandler.sendMessage(owner.owner.activity.stateHandler
                .obtainMessage(1, Integer.valueOf(resourceId)));
    }
}
