/*
 * Main player screen: onCreate builds the views, and each onResume binds this activity to the
 * shared CodeManager and MediaManager instances, whose callbacks return through
 * MainActivityListener and PlaybackStateListener. Course buttons and next/previous go to
 * CodeManager, while play, pause and stop act directly on MediaManager's current player. The
 * isPaused flag, the progress and idle handlers and the wake lock are shared with those helper
 * classes. onResume and onPause must pair up, because onPause unregisters the receiver and
 * releases the wake lock that onResume registered and acquired. The window background comes from
 * the "main_bg" preference.
 */
package com.ixredor.smartaudioguide;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixredor.smartaudioguide.b.CodeManager;
import com.ixredor.smartaudioguide.b.MediaCallback;
import com.ixredor.smartaudioguide.b.MediaManager;
import com.ixredor.smartaudioguide.b.PlayerListener;
import com.ixredor.smartaudioguide.c.AppLog;
import com.ixredor.smartaudioguide.c.Preferences;

public class MainActivity extends android.app.Activity implements View.OnClickListener {

	private static final String TAG = "MainActivity";

	ImageButton playButton;
	ImageButton pauseButton;
	/**
	 * isPaused is set only by pausePlayback and cleared only by a resume in playOrResume.
	 * playOrResume uses it to choose between resume and replay, and syncProgress skips updates
	 * while it is true.
	 */
	boolean isPaused;

	private ImageButton stopButton;
	private ImageButton nextButton;
	private ImageButton prevButton;
	private ImageButton repeatButton;
	private SeekBar progressSeekBar;
	private TextView curTimeText;
	private TextView totalTimeText;

	private BluetoothAdapter bluetoothAdapter;
	/**
	 * This flag is read by onResume before it requests Bluetooth. Once set, it stays set for the
	 * life of this activity instance.
	 */
	boolean bluetoothDeclined;

	CodeManager playerManager;
	MediaManager mediaManager;

	boolean seekBarReleased = true;

	/**
	 * PlaybackStateListener posts progressUpdater when playback starts. It is removed on stop, on
	 * completion and in onPause.
	 */
	Handler progressHandler = new Handler();
	Runnable progressUpdater = new MainProgressUpdater(this);

	Handler stateHandler = new MainHandler(this);

	private PlayerListener playerListener;
	MediaCallback stateListener;

	/**
	 * idleTimeoutTask is scheduled for three minutes after each resume and after each finished
	 * item. Pending copies are removed first, so at most one is queued.
	 */
	Handler idleHandler = new Handler();
	Runnable idleTimeoutTask = new MainPromptRunnable(this);
	private RelativeLayout rootLayout;
	private RelativeLayout contentLayout;
	/**
	 * The wake lock is created in onCreate, acquired in onResume and released in onPause.
	 */
	PowerManager.WakeLock wakeLock;
	EditText codeInput;
	TextView infoText;
	ImageView imageView;

	private Button courseButtonA;
	private Button courseButtonB;
	private Button courseButtonC;

	private ImageButton settingButton;

	RelativeLayout progressLayout;
	RelativeLayout miniPlayLayout;

	/**
	 * Milliseconds are cut to whole seconds before building the mm:ss texts and the percentage.
	 * For example, 95000 of 190000 gives 01:35, 03:10 and 50%. A duration under one second leaves
	 * progress at 0, which avoids dividing by zero.
	 */
	private void updateProgress(int position, int duration) {
		int curPositionSecond = position / 1000;
		int curDurationSecond = duration / 1000;
		int curMinute = curPositionSecond / 60;
		int curSecond = curPositionSecond % 60;
		String curText = String.format("%02d:%02d", curMinute, curSecond);

		int totalMinute = curDurationSecond / 60;
		int totalSecond = curDurationSecond % 60;
		String totalText = String.format("%02d:%02d", totalMinute, totalSecond);

		int progress = 0;
		if (curDurationSecond != 0) {
			progress = (int) ((float) curPositionSecond / curDurationSecond * 100);
		}

		progressSeekBar.setProgress(progress);

		curTimeText.setText(curText);
		totalTimeText.setText(totalText);
	}

	/**
	 * Finds each view in activity_main and attaches listeners. Buttons go to this class's onClick,
	 * while the content area, code field and seek bar get their own helper listeners.
	 */
	private void initViews() {
		settingButton = (ImageButton) findViewById(R.id.btn_setting);
		settingButton.setOnClickListener(this);

		courseButtonA = (Button) findViewById(R.id.btn_60000);
		courseButtonA.setOnClickListener(this);

		courseButtonB = (Button) findViewById(R.id.btn_60002);
		courseButtonB.setOnClickListener(this);

		courseButtonC = (Button) findViewById(R.id.btn_60005);
		courseButtonC.setOnClickListener(this);

		 rootLayout = (RelativeLayout) findViewById(R.id.container);

		contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
		contentLayout.setOnClickListener(new MainToggleFadeClickListener(this));

		codeInput = (EditText) findViewById(R.id.et_code);
		codeInput.addTextChangedListener(new MainCodeTextWatcher(this));

		infoText = (TextView) findViewById(R.id.tv_info);
		imageView = (ImageView) findViewById(R.id.iv_image);

		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		miniPlayLayout = (RelativeLayout) findViewById(R.id.miniplayLayout);

		playButton = (ImageButton) findViewById(R.id.buttonPlay);
		pauseButton = (ImageButton) findViewById(R.id.buttonPause);
		stopButton = (ImageButton) findViewById(R.id.buttonStop);
		prevButton = (ImageButton) findViewById(R.id.buttonPlayPre);
		nextButton = (ImageButton) findViewById(R.id.buttonPlayNext);
		repeatButton = (ImageButton) findViewById(R.id.buttonRepeat);

		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		repeatButton.setOnClickListener(this);

		curTimeText = (TextView) findViewById(R.id.textViewCurTime);
		totalTimeText = (TextView) findViewById(R.id.textViewTotalTime);

		progressSeekBar = (SeekBar) findViewById(R.id.seekBar);
		progressSeekBar.setOnSeekBarChangeListener(new MainSeekBarListener(
				this));
	}

	/**
	 * Refreshes the time labels and the seek bar from the media manager, but leaves them frozen
	 * while playback is paused.
	 */
	final void syncProgress() {
		if (isPaused == false) {
			updateProgress(mediaManager.getCurrentPosition(),
					mediaManager.getDuration());
		}
	}

	final void playOrResume() {
		// Resume needs all three conditions: a player exists, it is not playing, and pausePlayback
		// paused it. After stopPlayback has cleared the player, pressing play always replays.
		if (mediaManager.getPlayer() != null
				&& mediaManager.getPlayer().isPlaying() == false && isPaused) {
			// If current state is paused, then resume playback.
			AppLog.debug(TAG, "btnPlay() resume");
			mediaManager.getPlayer().start();
			isPaused = false;
			playButton.setVisibility(View.INVISIBLE);
			pauseButton.setVisibility(View.VISIBLE);
		} else {
			// Otherwise, replay the whole playback sequence.
			// Hide the image when user presses the play button.
			imageView.setVisibility(View.INVISIBLE);
			AppLog.debug(TAG, "btnPlay() updateByCode" + ", mMediaManager.getMediaPlayer() = "
					+ mediaManager.getPlayer() + ", isPause = " + isPaused);
			playerManager.replay();
		}
	}

	final void pausePlayback() {
		// Nothing happens unless the media manager reports playing, so isPaused only becomes true
		// for a player that was really paused.
		if (mediaManager.isPlaying()) {
			mediaManager.getPlayer().pause();
			isPaused = true;
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.INVISIBLE);
		}
	}

	final void stopPlayback() {
		if (mediaManager.isPlaying()) {
			mediaManager.getPlayer().stop();
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.INVISIBLE);
			resetProgress();
			progressHandler.removeCallbacks(progressUpdater);
		}
		
		// The player reference is dropped even when nothing was playing, so a paused player is
		// discarded too and the next play press replays instead of resuming.
		if (mediaManager.getPlayer() != null) {
			mediaManager.setPlayer(null);
			AppLog.debug(TAG, "btnStop mMediaManager.setMediaPlayer(null); ");
		}
	}

	/**
	 * Unlike playOrResume, this always replays the sequence, even when a paused player could be
	 * resumed.
	 */
	final void repeatPlayback() {
		imageView.setVisibility(View.INVISIBLE);
		playerManager.replay();
	}

	/**
	 * Public so that PlaybackStateListener can reset the display when an item ends.
	 */
	public void resetProgress() {
		progressSeekBar.setProgress(0);
		curTimeText.setText("00:00");
		totalTimeText.setText("00:00");
	}

	/**
	 * For request 1, the "type" extra picks the PlayerListener callback: 1 is an mp3 path, 2 an
	 * image path, 3 both paths, 4 error text, 5 a web-service code, 6 a book switch code and 7
	 * power off. A missing type reads as 0 and is ignored. Request 2 answers the Bluetooth prompt
	 * from onResume.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				infoText.setVisibility(View.INVISIBLE);
				switch (data.getIntExtra("type", 0)) {
				case 4: {
					String msg = data.getStringExtra("info");
					playerListener.onError(msg);
				}
					break;

				case 1: {
					String path = data.getStringExtra("path1");
					playerListener.onMp3(path);
				}
					break;

				case 2: {
					String path = data.getStringExtra("path1");
					playerListener.onImage(path);
				}
					break;

				case 3: {
					String path1 = data.getStringExtra("path1");
					String path2 = data.getStringExtra("path2");
					playerListener.onCompound(path1, path2);
				}
					break;

				case 7: {
					playerListener.onPowerOff();
				}
					break;

				case 5: {
					// Types 5 and 6 read "info" as an int, while type 4 reads the same key as a
					// string.
					int code = data.getIntExtra("info", 0);
					playerListener.onWebServiceCode(code);
				}
					break;

				case 6: {
					int code = data.getIntExtra("info", 0);
					playerListener.onSwitchBook(code);
				}
					break;

				default:
					break;
				}
			}
			break;

		case 2:
			if (resultCode == RESULT_OK) {
				AppLog.info(TAG, "Bluetooth is now enabled");
			} else {
				// User did not enable Bluetooth or an error occured; onResume does not ask again
				AppLog.debug(TAG, "BT not enabled");
				bluetoothDeclined = true;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_setting: {
			startActivity(new Intent(MainActivity.this, SettingActivity.class));
		}
			break;

		case R.id.btn_60000:
			// The button with id btn_60000 sends code 65030, while the other two course buttons
			// send the number in their id.
			playerManager.handleCode(65030);
			break;

		case R.id.btn_60002:
			playerManager.handleCode(60002);
			break;

		case R.id.btn_60005:
			playerManager.handleCode(60005);
			break;

		case R.id.buttonPlayPre:
			playerManager.previous();
			break;

		case R.id.buttonPlayNext:
			playerManager.next();
			break;

		case R.id.buttonPlay:
			playOrResume();
			break;

		case R.id.buttonPause:
			pausePlayback();
			break;

		case R.id.buttonStop:
			stopPlayback();
			break;

		case R.id.buttonRepeat:
			repeatPlayback();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppLog.debug(TAG, "onConfigurationChanged keyboard = " + newConfig.keyboard);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Without a Bluetooth adapter the views, listeners and wake lock are never set up, so the
		// screen finishes and onResume and onPause, which use them, never run.
		if (bluetoothAdapter == null) {
			// Device does not support Bluetooth
			Toast.makeText(this, "设备不支持蓝牙，无法使用产品，谢谢 ",
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			playerListener = new MainActivityListener(this);
			stateListener = new PlaybackStateListener(this);
			initViews();
			// SCREEN_DIM_WAKE_LOCK keeps the screen on at reduced brightness for as long as the
			// lock is held.
			wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.debug(TAG, "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is only logged; the default handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppLog.debug(TAG, "KEYCODE_BACK");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// This undoes what onResume set up. mediaManager and the receiver registration exist only
		// after onResume, so this relies on Android calling onResume before any onPause.
		progressHandler.removeCallbacks(progressUpdater);
		unregisterReceiver(closeDialogReceiver);
		mediaManager.release();
		wakeLock.release();
		idleHandler.removeCallbacks(idleTimeoutTask);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Bluetooth is requested with request code 2 unless the user already declined, and the
		// answer arrives in onActivityResult.
		if (!bluetoothDeclined && bluetoothAdapter.isEnabled() == false) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 2);
		}

		IntentFilter filter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(closeDialogReceiver, filter);

		// The shared managers are re-bound on every resume so their callbacks target this activity
		// instance.
		playerManager = CodeManager.getInstance();
		playerManager.setContext(this);
		playerManager.setListener(playerListener);

		mediaManager = MediaManager.getInstance();
		mediaManager.setListener(stateListener);

		wakeLock.acquire();

		// Removing the task first keeps a single pending idle task. It fires 180000 ms, three
		// minutes, later unless it is restarted.
		idleHandler.removeCallbacks(idleTimeoutTask);
		idleHandler.postDelayed(idleTimeoutTask, 3 * 60 * 1000);

		String bg = Preferences.get(this, "main_bg");
		// While no background has been chosen, the empty stored value falls back to "bg1". The
		// name is then resolved at runtime to a drawable id in this package.
		if (bg.length() == 0) {
			bg = "bg1";
		}
		
		int resId = this.getResources().getIdentifier(bg, "drawable", this.getPackageName());
		
		rootLayout.setBackgroundResource(resId);
	}

	/**
	 * The receiver is registered for ACTION_CLOSE_SYSTEM_DIALOGS in onResume and unregistered in
	 * onPause.
	 */
	private BroadcastReceiver closeDialogReceiver = new MainCloseReceiver(this);
}
