package com.ixredor.smartaudioguide;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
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
  boolean visible = true;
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
  boolean paused;
  Handler progressHandler = new Handler();

  Runnable progressTask = new MP4ProgressUpdater(this);

  Handler hideHandler = new Handler();

  Runnable hideTask = new MP4PromptRunnable(this);

  private BluetoothAdapter bluetoothAdapter;

  boolean bluetoothDeclined;

  CodeManager playbackQueue;

  MediaManager videoPlayer;

  PowerManager.WakeLock wakeLock;

  private BroadcastReceiver closeDialogReceiver = new CloseDialogsReceiver(this);

  /**
   * Both arguments are in milliseconds. For 95000 of 200000 ms the labels read "01:35" and
   * "03:20", and the seek bar shows (95/200)*100 = 47. Seconds are truncated before the ratio is
   * taken, and a zero duration leaves the bar at 0 instead of dividing by zero.
   */
  void updateProgress(int paramInt1, int paramInt2)
  {
    int i = paramInt1 / 1000;
    int j = paramInt2 / 1000;
    int k = i / 60;
    int m = i % 60;
    String str1 = String.format("%02d:%02d", new Object[] { Integer.valueOf(k), Integer.valueOf(m) });
    int n = j / 60;
    int i1 = j % 60;
    String str2 = String.format("%02d:%02d", new Object[] { Integer.valueOf(n), Integer.valueOf(i1) });
    int i2 = 0;
    if (j != 0)
    {
      float f1 = (float)i / j * 100.0F;
      i2 = (int)f1;
    }
    SeekBar localSeekBar = this.seekBar;
    localSeekBar.setProgress(i2);
    this.currentTimeText.setText(str1);
    this.totalTimeText.setText(str2);
  }

  /**
   * Fits the surface inside the screen while keeping the view's aspect ratio. Each axis gets a
   * scale factor, and the smaller one is applied. With a 1080x1920 screen and a 540x540 view, f1=2
   * and f2≈3.56, so the size becomes 1080x1080.
   */
  final void updateVideoSize()
  {
    DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
    int i = localDisplayMetrics.widthPixels;
    int j = localDisplayMetrics.heightPixels;
    MediaManager localMediaManager1 = this.videoPlayer;
    localMediaManager1.setVideoWidth(i);
    MediaManager localMediaManager2 = this.videoPlayer;
    localMediaManager2.setVideoHeight(j);
    int k = this.videoView.getWidth();
    int m = this.videoView.getHeight();
    // A view with zero width or height makes these factors infinite, and the cast then yields
    // Integer.MAX_VALUE.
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
    RelativeLayout localRelativeLayout = (RelativeLayout)findViewById(R.id.rl_content);
    contentLayout = localRelativeLayout;
    RelativeLayout localRelativeLayout1 = contentLayout;
    MP4ToggleFadeClickListener localMP4ToggleFadeClickListener = new MP4ToggleFadeClickListener(this);
    localRelativeLayout1.setOnClickListener(localMP4ToggleFadeClickListener);
    EditText localEditText = (EditText)findViewById(R.id.et_code);
    codeEdit = localEditText;
    CodeTextWatcher localCodeTextWatcher = new CodeTextWatcher(this);
    codeEdit.addTextChangedListener(localCodeTextWatcher);
    progressLayout = (RelativeLayout)findViewById(R.id.progressLayout);
    miniPlayLayout = ((RelativeLayout)findViewById(R.id.miniplayLayout));
    ImageButton localImageButton1 = (ImageButton)findViewById(R.id.buttonPlay);
    playButton = localImageButton1;
    ImageButton localImageButton2 = (ImageButton)findViewById(R.id.buttonPause);
    pauseButton = localImageButton2;
    ImageButton localImageButton3 = (ImageButton)findViewById(R.id.buttonStop);
    stopButton = localImageButton3;
    ImageButton localImageButton4 = (ImageButton)findViewById(R.id.buttonPlayPre);
    prevButton = localImageButton4;
    ImageButton localImageButton5 = (ImageButton)findViewById(R.id.buttonPlayNext);
    nextButton = localImageButton5;
    ImageButton localImageButton6 = (ImageButton)findViewById(R.id.buttonRepeat);
    repeatButton = localImageButton6;
    ImageButton localImageButton7 = playButton;
    localImageButton7.setOnClickListener(this);
    ImageButton localImageButton8 = pauseButton;
    localImageButton8.setOnClickListener(this);
    ImageButton localImageButton9 = stopButton;
    localImageButton9.setOnClickListener(this);
    ImageButton localImageButton10 = prevButton;
    localImageButton10.setOnClickListener(this);
    ImageButton localImageButton11 = nextButton;
    localImageButton11.setOnClickListener(this);
    ImageButton localImageButton12 = stopButton;
    localImageButton12.setOnClickListener(this);
    ImageButton localImageButton13 = repeatButton;
    localImageButton13.setOnClickListener(this);
    SurfaceView localSurfaceView = (SurfaceView)findViewById(R.id.sfv_video);
    videoView = localSurfaceView;
    SurfaceHolder localSurfaceHolder = videoView.getHolder();
    videoHolder = localSurfaceHolder;
    SurfaceHolder localSurfaceHolder1 = videoHolder;
    localSurfaceHolder1.addCallback(this);
    TextView localTextView1 = (TextView)findViewById(R.id.textViewCurTime);
    currentTimeText = localTextView1;
    TextView localTextView2 = (TextView)findViewById(R.id.textViewTotalTime);
    totalTimeText = localTextView2;
    SeekBar localSeekBar = (SeekBar)findViewById(R.id.seekBar);
    seekBar = localSeekBar;
    SeekBar localSeekBar1 = seekBar;
    MP4SeekBarListener localMP4SeekBarListener = new MP4SeekBarListener(this);
    localSeekBar1.setOnSeekBarChangeListener(localMP4SeekBarListener);
  }

  final void refreshProgress()
  {
    if (!this.paused)
    {
      MediaManager localMediaManager = this.videoPlayer;
      int i = localMediaManager.getCurrentPosition();
      MediaManager localMediaManager2 = this.videoPlayer;
      int j = localMediaManager2.getDuration();
      updateProgress(i, j);
    }
  }

  /**
   * Resumes only a paused, non-playing player. In every other case it calls stopPlayback, which
   * finishes this activity, and then asks the queue to replay.
   */
  final void playOrResume()
  {
    MediaPlayer localMediaPlayer = this.videoPlayer.getPlayer();
    if ((localMediaPlayer != null) && (!this.videoPlayer.getPlayer().isPlaying()) && (this.paused))
    {
      MediaPlayer localMediaPlayer2 = this.videoPlayer.getPlayer();
      localMediaPlayer2.start();
      this.paused = false;
      this.playButton.setVisibility(4);
      ImageButton localImageButton1 = this.pauseButton;
      localImageButton1.setVisibility(0);
    }
    else
    {
      stopPlayback();
      this.playbackQueue.replay();
    }
  }

  final void pausePlayback()
  {
    MediaPlayer localMediaPlayer = this.videoPlayer.getPlayer();
    if ((localMediaPlayer != null) && (this.videoPlayer.getPlayer().isPlaying()))
    {
      MediaPlayer localMediaPlayer2 = this.videoPlayer.getPlayer();
      localMediaPlayer2.pause();
      this.paused = true;
      this.playButton.setVisibility(0);
      ImageButton localImageButton1 = this.pauseButton;
      localImageButton1.setVisibility(4);
    }
  }

  /**
   * Always ends the activity with RESULT_OK, even when nothing was playing. The player reference
   * is cleared only when the player was actually stopped.
   */
  final void stopPlayback()
  {
    MediaPlayer localMediaPlayer = this.videoPlayer.getPlayer();
    if ((localMediaPlayer != null) && (this.videoPlayer.getPlayer().isPlaying()))
    {
      MediaPlayer localMediaPlayer2 = this.videoPlayer.getPlayer();
      localMediaPlayer2.stop();
      MediaManager localMediaManager = this.videoPlayer;
      localMediaManager.setPlayer((MediaPlayer)null);
      this.playButton.setVisibility(0);
      ImageButton localImageButton1 = this.pauseButton;
      localImageButton1.setVisibility(4);
    }
    Intent localIntent = new Intent();
    setResult(-1, localIntent);
    finish();
  }

  final void repeatPlay()
  {
    this.playbackQueue.replay();
  }

  public void resetProgressView()
  {
    SeekBar localSeekBar = this.seekBar;
    localSeekBar.setProgress(0);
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
      if (paramInt2 == -1)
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
      CodeManager localCodeManager1 = this.playbackQueue;
      localCodeManager1.previous();
      break;
    case R.id.buttonPlayNext:
      CodeManager localCodeManager2 = this.playbackQueue;
      localCodeManager2.next();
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
    updateVideoSize();
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_mp4);
    BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    this.bluetoothAdapter = localBluetoothAdapter;
    BluetoothAdapter localBluetoothAdapter2 = this.bluetoothAdapter;
    // Without an adapter, initViews and the wake lock are skipped, so the screen finishes and
    // onResume and onPause, which dereference bluetoothAdapter, wakeLock and videoPlayer, never run.
    if (localBluetoothAdapter2 == null)
    {
      Toast.makeText(this, "设备不支持蓝牙，无法使用产品，谢谢 ", 1).show();
      finish();
    }
    else
    {
      initViews();
      PowerManager localPowerManager = (PowerManager)getSystemService("power");
      int i = PowerManager.SCREEN_DIM_WAKE_LOCK;
      PowerManager.WakeLock localWakeLock = localPowerManager.newWakeLock(i, "My Tag");
      this.wakeLock = localWakeLock;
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
    if (paramInt == 4)
      AppLog.debug("MP4Activity", "KEYCODE_BACK");
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    Handler localHandler1 = this.progressHandler;
    Runnable localRunnable1 = this.progressTask;
    localHandler1.removeCallbacks(localRunnable1);
    unregisterReceiver(this.closeDialogReceiver);
    // Releases the shared MediaManager player. onResume wires it up again, and surfaceCreated then
    // starts playback afresh when nothing is playing.
    this.videoPlayer.release();
    this.wakeLock.release();
    Handler localHandler2 = this.hideHandler;
    Runnable localRunnable2 = this.hideTask;
    localHandler2.removeCallbacks(localRunnable2);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    if (!this.bluetoothDeclined && !this.bluetoothAdapter.isEnabled())
    {
      Intent localIntent1 = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
      startActivityForResult(localIntent1, 2);
    }
    IntentFilter localIntentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    BroadcastReceiver localBroadcastReceiver1 = this.closeDialogReceiver;
    registerReceiver(localBroadcastReceiver1, localIntentFilter);
    // The shared CodeManager and MediaManager are re-bound to this activity on each resume. This
    // replaces any listener left by another screen, and must happen before the surface callback
    // plays.
    this.playbackQueue = CodeManager.getInstance();
    CodeManager localCodeManager1 = this.playbackQueue;
    localCodeManager1.setContext(this);
    CodeManager localCodeManager2 = this.playbackQueue;
    MP4PlaybackListenerImpl localMP4PlaybackListenerImpl = new MP4PlaybackListenerImpl(this);
    localCodeManager2.setListener(localMP4PlaybackListenerImpl);
    this.videoPlayer = MediaManager.getInstance();
    MediaManager localMediaManager1 = this.videoPlayer;
    MP4PlaybackStateListener localMP4PlaybackStateListener = new MP4PlaybackStateListener(this);
    localMediaManager1.setListener(localMP4PlaybackStateListener);
    MediaManager localMediaManager2 = this.videoPlayer;
    SurfaceHolder localSurfaceHolder = this.videoHolder;
    localMediaManager2.setSurfaceHolder(localSurfaceHolder);
    PowerManager.WakeLock localWakeLock = this.wakeLock;
    localWakeLock.acquire();
    Handler localHandler = this.hideHandler;
    Runnable localRunnable1 = this.hideTask;
    localHandler.removeCallbacks(localRunnable1);
    Handler localHandler2 = this.hideHandler;
    Runnable localRunnable2 = this.hideTask;
    // The hide task runs 180000 ms (3 minutes) after each resume. It is removed first so that only
    // one is ever pending.
    long l = 180000L;
    localHandler2.postDelayed(localRunnable2, l);
  }

  @Override
  public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  @Override
  public void surfaceCreated(SurfaceHolder paramSurfaceHolder)
  {
    MediaManager localMediaManager1 = this.videoPlayer;
    boolean bool = localMediaManager1.isPlaying();
    if (!bool)
    {
      DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
      int i = localDisplayMetrics.widthPixels;
      int j = localDisplayMetrics.heightPixels;
      MediaManager localMediaManager2 = this.videoPlayer;
      localMediaManager2.setVideoWidth(i);
      MediaManager localMediaManager3 = this.videoPlayer;
      localMediaManager3.setVideoHeight(j);
      Intent localIntent = getIntent();
      // The "path1" extra is played with type "type4". When nothing is playing, a surface
      // recreated after a pause restarts the file from this intent.
      String str1 = localIntent.getStringExtra("path1");
      MediaManager localMediaManager4 = this.videoPlayer;
      String str2 = "type4";
      localMediaManager4.play(str1, str2);
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
  {
  }
}
