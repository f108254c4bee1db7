/*
 * Receives player state changes from MediaManager and updates MainActivity. State 1 starts the
 * progress ticks and shows the pause button. States 2 and 3 reset the display, drop the finished
 * player, ask CodeManager to advance and restart the three-minute idle timeout.
 */
package com.ixredor.smartaudioguide;

import android.view.View;

import com.ixredor.smartaudioguide.b.MediaCallback;

class PlaybackStateListener implements MediaCallback {

    final MainActivity activity;

    PlaybackStateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case 1:
                // Removing before posting keeps only one progress updater queued, even if state 1
                // arrives more than once.
                activity.progressHandler.removeCallbacks(activity.progressUpdater);
                activity.progressHandler.post(activity.progressUpdater);

                activity.playButton.setVisibility(View.INVISIBLE);
                activity.pauseButton.setVisibility(View.VISIBLE);
                break;

            case 2:
            case 3:
                // Both ending states stop the ticks and show the play button before moving on.
                activity.resetProgress();
                activity.progressHandler.removeCallbacks(activity.progressUpdater);

                activity.playButton.setVisibility(View.VISIBLE);
                activity.pauseButton.setVisibility(View.INVISIBLE);

                // Hide image view after play.
                activity.imageView.setVisibility(View.GONE);

                // The ended player is cleared before advance(), so that the next item's player
                // stays with the media manager.
                if (activity.mediaManager.getPlayer() != null) {
                    activity.mediaManager.setPlayer(null);
                }

                // advance() runs only after the display and buttons are reset, so whatever it does
                // next starts from a clean screen.
                activity.playerManager.advance();


                // Restart the idle timeout
                activity.idleHandler.removeCallbacks(activity.idleTimeoutTask);
                activity.idleHandler.postDelayed(activity.idleTimeoutTask, 3 * 60 * 1000);
                break;
        }
    }
}
