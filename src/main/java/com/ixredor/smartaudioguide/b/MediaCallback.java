package com.ixredor.smartaudioguide.b;

public interface MediaCallback {

	/**
	 * 播放状态更新
	 * @param state 1 开始播放，2 播放完成，3 播放出错
	 */
	public void onStateChanged(int state);

}
