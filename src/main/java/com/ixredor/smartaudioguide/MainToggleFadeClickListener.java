/*
 * Click handler that toggles the progress and mini-play layouts together. When the progress layout
 * is visible, both are hidden with a 500 ms fade-out; otherwise both are shown with a 500 ms
 * fade-in.
 */
package com.ixredor.smartaudioguide;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

final class MainToggleFadeClickListener implements View.OnClickListener {

	final MainActivity activity;

	MainToggleFadeClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only progressLayout is checked, so the two layouts stay in step only while nothing else
		// changes just one of them.
		if (activity.progressLayout.getVisibility() == View.VISIBLE) {
			activity.progressLayout.setVisibility(View.GONE);
			activity.miniPlayLayout.setVisibility(View.GONE);
			AnimationSet animationSet = new AnimationSet(true);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(500);
			animationSet.addAnimation(alphaAnimation);
			activity.progressLayout.startAnimation(animationSet);
			// The same AnimationSet is started on both layouts, so they fade on one timeline.
			activity.miniPlayLayout.startAnimation(animationSet);
		} else {
			activity.progressLayout.setVisibility(View.VISIBLE);
			activity.miniPlayLayout.setVisibility(View.VISIBLE);
			AnimationSet animationSet = new AnimationSet(true);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(500);
			animationSet.addAnimation(alphaAnimation);
			activity.progressLayout.startAnimation(animationSet);
			activity.miniPlayLayout.startAnimation(animationSet);
		}
	}

}
