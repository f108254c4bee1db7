/*
 * Plays a video file named by the intent extra "path1" on a SurfaceView through the shared
 * MediaManager instance, with the shared CodeManager instance handling replay, previous and next.
 * onCreate requires a Bluetooth adapter, and each onResume asks to enable Bluetooth, registers a
 * receiver for system dialog closing, and rebinds both shared instances' listeners and the surface
 * to this screen. It also acquires a wake lock and schedules an idle task, and onPause undoes each
 * of these. Playback starts in surfaceCreated, and the paused flag links the play, pause and
 * progress methods. Stopping always returns RESULT_OK and finishes the screen.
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixredor.smartaudioguide.c.AppLog;
import com.ixredor.smartaudioguide.b.CodeManager;
import com.ixredor.smartaudioguide.b.MediaManager;

public class MP4Activity extends android.app.Activity
  implements SurfaceHolder.Callback, View.OnClickListener
{
  boolean seekBarReleased = true;
  private RelativeLayout contentLayout;
  EditText codeEdit;

  RelativeLayout progressLayout;
  RelativeLayout miniPlayLayout;
  private ImageButton prevButton;
  private ImageButton nextButton;
  ImageButton playButton;
  private ImageButton repeatButton;
  private ImageButton stopButton;
  ImageButton pauseButton;
  private SurfaceView videoView;
  private SurfaceHolder videoHolder;
  private SeekBar seekBar;
  private TextView currentTimeText;
  private TextView totalTimeText;
  /**
   * True only after pausePlayback. While it is set, refreshProgress leaves the display alone and
   * playOrResume resumes rather than restarts.
   */
  boolean paused;
  Handler progressHandler = new Handler();

  /**
   * onPause removes any pending run of this task from progressHandler.
   */
  Runnable progressTask = new MP4ProgressUpdater(this);

  Handler idleHandler = new Handler();

  Runnable idleTimeoutTask = new MP4PromptRunnable(this);

  private BluetoothAdapter bluetoothAdapter;

  boolean bluetoothDeclined;

  CodeManager playbackQueue;

  MediaManager videoPlayer;

  PowerManager.WakeLock wakeLock;

  /**
   * Registered in onResume and unregistered in onPause. Calling unregisterReceiver on a receiver
   * that was not registered throws IllegalArgumentException, so the two calls must stay paired.
   */
  private BroadcastReceiver closeDialogReceiver = new CloseDialogsReceiver(this);

  /**
   * Converts milliseconds to whole seconds, shows mm:ss and sets the bar as a percentage. For
   * 75500 of 300000 ms this shows "01:15", "05:00" and progress 25. Minutes are not capped, so
   * 3725 s shows "62:05".
   */
  void updateProgress(int paramInt1, int paramInt2)
  {
    int i = paramInt1 / 1000;
    int j = paramInt2 / 1000;
    int k = i / 60;
    int m = i % 60;
    String str1 = String.format("%02d:%02d", k, m);
    int n = j / 60;
    int i1 = j % 60;
    String str2 = String.format("%02d:%02d", n, i1);
    int i2 = 0;
    // A duration under one second gives j = 0, and the progress then stays 0 rather than dividing
    // by zero.
    if (j != 0)
    {
      float f1 = (float)i / j * 100.0F;
      i2 = (int)f1;
    }
    this.seekBar.setProgress(i2);
    this.currentTimeText.setText(str1);
    this.totalTimeText.setText(str2);
  }

  /**
   * Compares the screen-to-view ratio on each axis and sizes the surface by the smaller scale. For
   * a 1080x1920 screen and a 1080x960 view, f1 = 1 and f2 = 2, so the else branch sets 1080 by
   * 960*1 = 960.
   */
  final void updateVideoSize()
  {
    DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
    int i = localDisplayMetrics.widthPixels;
    int j = localDisplayMetrics.heightPixels;
    this.videoPlayer.setVideoWidth(i);
    this.videoPlayer.setVideoHeight(j);
    int k = this.videoView.getWidth();
    int m = this.videoView.getHeight();
    float f1 = i * 1.0F / k;
    float f2 = j * 1.0F / m;
    if (f1 > f2)
    {
      int n = (int)(k * f2);
      this.videoHolder.setFixedSize(n, j);
    }
    else
    {
      int i1 = (int)(m * f1);
      this.videoHolder.setFixedSize(i, i1);
    }
  }

  private void initViews()
  {
    contentLayout = (RelativeLayout)findViewById(R.id.rl_content);
    contentLayout.setOnClickListener(new MP4ToggleFadeClickListener(this));
    codeEdit = (EditText)findViewById(R.id.et_code);
    codeEdit.addTextChangedListener(new CodeTextWatcher(this));
    progressLayout = (RelativeLayout)findViewById(R.id.progressLayout);
    miniPlayLayout = ((RelativeLayout)findViewById(R.id.miniplayLayout));
    playButton = (ImageButton)findViewById(R.id.buttonPlay);
    pauseButton = (ImageButton)findViewById(R.id.buttonPause);
    stopButton = (ImageButton)findViewById(R.id.buttonStop);
    prevButton = (ImageButton)findViewById(R.id.buttonPlayPre);
    nextButton = (ImageButton)findViewById(R.id.buttonPlayNext);
    repeatButton = (ImageButton)findViewById(R.id.buttonRepeat);
    // All playback buttons go through the switch in onClick.
    playButton.setOnClickListener(this);
    pauseButton.setOnClickListener(this);
    stopButton.setOnClickListener(this);
    prevButton.setOnClickListener(this);
    nextButton.setOnClickListener(this);
    stopButton.setOnClickListener(this);
    repeatButton.setOnClickListener(this);
    videoView = (SurfaceView)findViewById(R.id.sfv_video);
    videoHolder = videoView.getHolder();
    videoHolder.addCallback(this);
    currentTimeText = (TextView)findViewById(R.id.textViewCurTime);
    totalTimeText = (TextView)findViewById(R.id.textViewTotalTime);
    seekBar = (SeekBar)findViewById(R.id.seekBar);
    seekBar.setOnSeekBarChangeListener(new MP4SeekBarListener(this));
  }

  final void refreshProgress()
  {
    if (!this.paused)
    {
      // Position and duration are both read in milliseconds and converted by updateProgress.
      updateProgress(this.videoPlayer.getCurrentPosition(), this.videoPlayer.getDuration());
    }
  }

  final void playOrResume()
  {
    // Resumes only a player that exists, is not playing and was paused here. Any other state goes
    // to stopPlayback, which finishes the screen, and then asks playbackQueue to replay.
    if ((this.videoPlayer.getPlayer() != null) && (!this.videoPlayer.getPlayer().isPlaying()) && (this.paused))
    {
      this.videoPlayer.getPlayer().start();
      this.paused = false;
      this.playButton.setVisibility(View.INVISIBLE);
      this.pauseButton.setVisibility(View.VISIBLE);
    }
    else
    {
      stopPlayback();
      this.playbackQueue.replay();
    }
  }

  final void pausePlayback()
  {
    if ((this.videoPlayer.getPlayer() != null) && (this.videoPlayer.getPlayer().isPlaying()))
    {
      this.videoPlayer.getPlayer().pause();
      this.paused = true;
      this.playButton.setVisibility(View.VISIBLE);
      this.pauseButton.setVisibility(View.INVISIBLE);
    }
  }

  final void stopPlayback()
  {
    // The player is stopped and dropped only if it is playing. The result and finish below run in
    // every case.
    if ((this.videoPlayer.getPlayer() != null) && (this.videoPlayer.getPlayer().isPlaying()))
    {
      this.videoPlayer.getPlayer().stop();
      this.videoPlayer.setPlayer(null);
      this.playButton.setVisibility(View.VISIBLE);
      this.pauseButton.setVisibility(View.INVISIBLE);
    }
    setResult(RESULT_OK, new Intent());
    finish();
  }

  final void repeatPlay()
  {
    this.playbackQueue.replay();
  }

  public void resetProgressView()
  {
    // Puts the bar and both time labels back to their zero state.
    this.seekBar.setProgress(0);
    this.currentTimeText.setText("00:00");
    this.totalTimeText.setText("00:00");
  }

  @Override
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    switch (paramInt1)
    {
    // 2 is the request code passed with REQUEST_ENABLE in onResume. After a refusal onResume
    // does not ask again.
    case 2:
      // Any result other than RESULT_OK, including the user backing out of the system prompt,
      // counts as a refusal.
      if (paramInt2 == RESULT_OK)
      {
        AppLog.info("MP4Activity", "Bluetooth is now enabled");
        break;
      }
      AppLog.debug("MP4Activity", "BT not enabled");
      this.bluetoothDeclined = true;
      break;
    default:
      break;
    }
  }

  @Override
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.buttonStop:
      stopPlayback();
      break;
    case R.id.buttonRepeat:
      repeatPlay();
      break;
    case R.id.buttonPlayPre:
      // Previous and next are handled entirely by the shared queue; this screen changes no state
      // of its own here.
      this.playbackQueue.previous();
      break;
    case R.id.buttonPlayNext:
      this.playbackQueue.next();
      break;
    case R.id.buttonPlay:
      playOrResume();
      break;
    case R.id.buttonPause:
      pausePlayback();
      break;
    default:
      break;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    super.onConfigurationChanged(paramConfiguration);
    AppLog.debug("MP4Activity", "onConfigurationChanged keyboard = " + paramConfiguration.keyboard);
    // Recomputes the surface size because screen width and height swap on rotation.
    updateVideoSize();
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_mp4);
    this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // Without an adapter, initViews and the wake lock are skipped, so the screen finishes and
    // onResume and onPause, which dereference bluetoothAdapter, wakeLock and videoPlayer, never run.
    if (this.bluetoothAdapter == null)
    {
      Toast.makeText(this, "设备不支持蓝牙，无法使用产品，谢谢 ", Toast.LENGTH_LONG).show();
      finish();
    }
    else
    {
      initViews();
      PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
      // Held from onResume to onPause, so the screen stays on, dimmed, while the video is showing.
      this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    if (paramInt == KeyEvent.KEYCODE_BACK)
      AppLog.debug("MP4Activity", "KEYCODE_BACK");
    // Only logs, then leaves back handling to the default, which closes the screen.
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    this.progressHandler.removeCallbacks(this.progressTask);
    unregisterReceiver(this.closeDialogReceiver);
    // Releases the shared player on every pause; onResume fetches the instance again and rebinds
    // its listener and surface.
    this.videoPlayer.release();
    this.wakeLock.release();
    this.idleHandler.removeCallbacks(this.idleTimeoutTask);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Asks with request code 2 on each resume until onActivityResult records a refusal.
    if (!this.bluetoothDeclined && !this.bluetoothAdapter.isEnabled())
    {
      startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
    }
    registerReceiver(this.closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    // Both shared instances are rebound on each resume so their callbacks reach this activity.
    this.playbackQueue = CodeManager.getInstance();
    this.playbackQueue.setContext(this);
    this.playbackQueue.setListener(new MP4PlaybackListenerImpl(this));
    this.videoPlayer = MediaManager.getInstance();
    this.videoPlayer.setListener(new MP4PlaybackStateListener(this));
    this.videoPlayer.setSurfaceHolder(this.videoHolder);
    this.wakeLock.acquire();
    this.idleHandler.removeCallbacks(this.idleTimeoutTask);
    // The idle task runs 180000 ms (3 minutes) after each resume. It is removed first so that only
    // one is ever pending.
    this.idleHandler.postDelayed(this.idleTimeoutTask, 180000L);
  }

  @Override
  public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  @Override
  public void surfaceCreated(SurfaceHolder paramSurfaceHolder)
  {
    // A surface created again while the player is still running does not restart the video.
    if (!this.videoPlayer.isPlaying())
    {
      DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
      int i = localDisplayMetrics.widthPixels;
      int j = localDisplayMetrics.heightPixels;
      this.videoPlayer.setVideoWidth(i);
      this.videoPlayer.setVideoHeight(j);
      Intent localIntent = getIntent();
      String str1 = localIntent.getStringExtra("path1");
      // Plays the file named by the "path1" extra with the fixed type argument "type4"; the size
      // set just above uses the full screen metrics.
      this.videoPlayer.play(str1, "type4");
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
  {
  }
}
