/*
 * Lets the user prepare a book's resources for a given bookId, either from a zip found on local
 * storage or by downloading one through the system DownloadManager, then unpacking it on a
 * background thread. onCreate reads bookId from the intent extra "info" and records the larger of
 * two free-space readings in freeSpace. The mode buttons switch the layout and set localMode, and
 * the ok button then either checks the zip and starts the unzip, or checks space and hands off to
 * BookListFetcher. onResume and onPause must stay paired: one registers the downloads content
 * observer and acquires the wake lock, the other reverses both. The downloading, unzipping and
 * initializing flags decide whether the back key asks for confirmation.
 */
package com.ixredor.smartaudioguide;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixredor.smartaudioguide.c.AppLog;
import com.ixredor.smartaudioguide.c.StoragePaths;
import com.ixredor.smartaudioguide.sqlite.dao.CodeMappingDao;
import com.ixredor.smartaudioguide.a.FileUtils;
import com.ixredor.smartaudioguide.a.StorageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DownloadFileActivity extends android.app.Activity
  implements View.OnClickListener
{
  /**
   * Registered in onResume with notifyForDescendants set to true, so changes to any row beneath
   * this URI reach downloadObserver.
   */
  private static final Uri downloadsUri = Uri.parse("content://downloads/my_downloads");
  TextView infoText;

  ProgressBar downloadProgress;

  TextView downloadResult;

  ProgressBar zipProgress;

  TextView zipResult;

  Button okButton;

  Button completedButton;

  LinearLayout initBookLayout;
  private LinearLayout operationLayout;
  private LinearLayout modeLayout;
  private Button localButton;
  private Button downloadButton;

  DownloadManager downloadManager;
  private DownloadProgressObserver downloadObserver;
  /**
   * The id returned by enqueue in startDownload. It is 0 until a request is queued.
   */
  long downloadId;
  int unzippedCount;
  /**
   * Read by onKeyDown together with downloading and initializing. The first of the three that is
   * true picks the confirmation message.
   */
  boolean unzipping;
  boolean downloading;
  boolean localMode;
  boolean initializing;
  int bookId;
  WakeLock wakeLock;
  Handler handler = new DownloadHandler(this);

  /**
   * Set once in onCreate to the larger of the external storage and root path figures. Each mode
   * branch checks it before doing any work.
   */
  long freeSpace;
  /**
   * Length of the found zip, cast to int and compared against freeSpace. If the zip is larger, a
   * retry prompt is shown instead of unzipping.
   */
  int requiredSpace;

  /**
   * Prefers <externalFilesDir>/Books/<id>/list.txt and otherwise falls back to
   * <root>/<id>/list.txt without checking that the fallback exists. For id 12 the first path ends
   * in /Books/12/list.txt. The chosen path is passed to CodeMappingDao.switchBookList.
   */
  public static void switchBook(Context paramContext, int paramInt)
  {
    File localFile = paramContext.getExternalFilesDir("Books");
    String str1 = localFile.getAbsolutePath() + File.separator + paramInt + File.separator + "list.txt";
    if (!FileUtils.fileExists(str1))
    {
      String str2 = StoragePaths.getRootPath();
      str1 = str2 + File.separator + paramInt + File.separator + "list.txt";
    }
    CodeMappingDao localCodeMappingDao = new CodeMappingDao();
    localCodeMappingDao.switchBookList(paramInt, str1);
  }

  /**
   * Shows a warning message and turns the ok button into a retry button, so the user's next tap
   * re-enters the btn_ok branch of onClick.
   */
  final void showRetry(String paramString)
  {
    infoText.setText(paramString);
    // Yellow marks warning text; white marks normal text.
    infoText.setTextColor(Color.YELLOW);
    okButton.setVisibility(View.VISIBLE);
    okButton.setText("重试");
  }

  /**
   * Queues the book zip with DownloadManager and shows the in-progress text with the ok button
   * hidden until something else makes it visible.
   */
  final void startDownload(String paramString)
  {
    AppLog.debug("DownloadFileActivity", "Start download url = " + paramString);
    infoText.setText("正在下载课本资源(" + bookId + ")，请耐心等待");
    infoText.setTextColor(Color.WHITE);
    okButton.setVisibility(View.INVISIBLE);
    Uri localUri1 = Uri.parse(encodeUrl(paramString));
    DownloadManager.Request localRequest = new DownloadManager.Request(localUri1);
    // Both mobile and Wi-Fi networks are allowed. Roaming is
    // excluded on the next line.
    localRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
    localRequest.setAllowedOverRoaming(false);
    MimeTypeMap localMimeTypeMap = MimeTypeMap.getSingleton();
    String str1 = MimeTypeMap.getFileExtensionFromUrl(paramString);
    String str2 = localMimeTypeMap.getMimeTypeFromExtension(str1);
    localRequest.setMimeType(str2);
    localRequest.setShowRunningNotification(true);
    localRequest.setVisibleInDownloadsUi(true);
    // Together with the file name this saves to <externalFilesDir>/Books/<bookId>.zip, for example
    // Books/12.zip.
    StringBuilder localStringBuilder1 = new StringBuilder("/Books/");
    int i = bookId;
    String str3 = i + ".zip";
    localRequest.setDestinationInExternalFilesDir(this, localStringBuilder1.toString(), str3);
    int j = bookId;
    String str4 = "正在下载课本资源(" + j + ")";
    localRequest.setTitle(str4);
    DownloadManager localDownloadManager = downloadManager;
    // enqueue returns at once; the transfer runs in the system download service, and its progress
    // reaches this screen through the content observer.
    long l = localDownloadManager.enqueue(localRequest);
    downloadId = l;
  }

  /**
   * Every button is given this activity as its click listener, so all taps go through the switch
   * in onClick.
   */
  private void initViews()
  {
    infoText = (TextView)findViewById(R.id.tv_info);
    downloadProgress = (ProgressBar)findViewById(R.id.pb_download);
    downloadResult = (TextView)findViewById(R.id.tv_download_result);
    zipProgress = (ProgressBar)findViewById(R.id.pb_zip);
    zipResult = (TextView)findViewById(R.id.tv_zip_result);
    okButton = ((Button)findViewById(R.id.btn_ok));
    okButton.setOnClickListener(this);
    completedButton = (Button)findViewById(R.id.btn_completed);
    completedButton.setOnClickListener(this);
    initBookLayout = (LinearLayout)findViewById(R.id.ll_init_book);
    operationLayout = (LinearLayout)findViewById(R.id.ll_operation);
    modeLayout = (LinearLayout)findViewById(R.id.ll_mode);
    localButton = (Button)findViewById(R.id.btn_local);
    localButton.setOnClickListener(this);
    downloadButton = (Button)findViewById(R.id.btn_download);
    downloadButton.setOnClickListener(this);
  }

  final void startUnzip()
  {
    // The flag is set before the thread starts, so a second tap while unpacking cannot start a
    // second BookDownloadTask.
    if (!unzipping)
    {
      AppLog.debug("DownloadFileActivity", "Start unzip");
      infoText.setText("开始解压缩课本资源(" + bookId + ")，请耐心等待");
      infoText.setTextColor(Color.WHITE);
      unzipping = true;
      okButton.setVisibility(View.INVISIBLE);
      new Thread(new BookDownloadTask(this)).start();
    }
  }

  private void checkSpaceAndDownload()
  {
    // Only checks that some space is free, not how much the download needs. With zero free space
    // the ok button's visibility is left unchanged.
    if (freeSpace > 0L)
    {
      infoText.setText("开始下载课本资源(" + bookId + ")，请耐心等待");
      infoText.setTextColor(Color.WHITE);
      okButton.setVisibility(View.INVISIBLE);
      new BookListFetcher(this).start();
    }
    else
    {
      infoText.setText("存储卡没有可用空间");
      infoText.setTextColor(Color.YELLOW);
    }
  }

  // Encodes every path segment as GB2312 and rejoins them; '+' becomes %20.
  public String encodeUrl(String paramString)
  {
    String[] arrayOfString = paramString.split("/");
    for (int i = 1; i < arrayOfString.length; i++)
    {
      try
      {
        String str1 = URLEncoder.encode(arrayOfString[i], "GB2312");
        arrayOfString[i] = str1;
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException)
      {
        // On failure the segment stays unencoded but is still appended on the next line.
        AppLog.debug("DownloadFileActivity", localUnsupportedEncodingException);
      }
      arrayOfString[0] = arrayOfString[0] + "/" + arrayOfString[i];
    }
    // URLEncoder writes a space as '+', so "a b" becomes "a+b" and then "a%20b".
    arrayOfString[0] = arrayOfString[0].replaceAll("\\+", "%20");
    return arrayOfString[0];
  }

  @Override
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.btn_ok:
      // In local mode the zip is looked up again on each tap, so a file copied in after the first
      // prompt is found on retry.
      if (this.localMode)
      {
        String str1 = FileUtils.findZipFile(this.bookId);
        if (str1 != null)
        {
          this.requiredSpace = (int)FileUtils.fileLength(str1);
          if (this.requiredSpace > this.freeSpace)
          {
            this.infoText.setText("存储空间不足，请清理后重试");
            this.infoText.setTextColor(Color.YELLOW);
            this.okButton.setVisibility(View.VISIBLE);
            this.okButton.setText("重试");
            break;
          }
          startUnzip();
          break;
        }
        this.infoText.setText("请将课本资源(" + this.bookId + ".zip)放到根目录下，谢谢");
        this.infoText.setTextColor(Color.YELLOW);
        this.okButton.setVisibility(View.VISIBLE);
        this.okButton.setText("重试");
        break;
      }
      // Download mode goes through the same free-space check on every tap, including retries.
      checkSpaceAndDownload();
      break;
    case R.id.btn_completed:
      {
        // Returns bookId under the same "info" key it was read from, with RESULT_OK.
        Intent localIntent = new Intent();
        localIntent.putExtra("info", this.bookId);
        setResult(RESULT_OK, localIntent);
        finish();
        break;
      }
    case R.id.btn_local:
      this.modeLayout.setVisibility(View.GONE);
      this.operationLayout.setVisibility(View.VISIBLE);
      // No download happens in local mode, so its progress bar and result text are hidden and only
      // the unzip pair stays visible.
      this.downloadProgress.setVisibility(View.INVISIBLE);
      this.downloadResult.setVisibility(View.INVISIBLE);
      this.localMode = true;
      if (this.freeSpace > 0L)
      {
        String str2 = FileUtils.findZipFile(this.bookId);
        if (str2 != null)
        {
          this.requiredSpace = (int)FileUtils.fileLength(str2);
          if (this.requiredSpace > this.freeSpace)
          {
            showRetry("存储空间不足，请清理后重试");
            break;
          }
          // Success only shows a confirmation message; unpacking starts when the user taps ok,
          // which takes the localMode branch above.
          this.infoText.setText("确认将加载根目录下的课本资源(" + this.bookId + ".zip)，谢谢");
          this.infoText.setTextColor(Color.WHITE);
          break;
        }
        showRetry("请将课本资源(" + this.bookId + ".zip)放到根目录下，谢谢");
        break;
      }
      this.infoText.setText("存储卡没有可用空间");
      this.infoText.setTextColor(Color.YELLOW);
      this.okButton.setVisibility(View.INVISIBLE);
      break;
    case R.id.btn_download:
      this.modeLayout.setVisibility(View.GONE);
      this.operationLayout.setVisibility(View.VISIBLE);
      // Only switches the layout and mode; the download itself starts when ok is tapped.
      this.localMode = false;
      break;
    default:
      break;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    super.onConfigurationChanged(paramConfiguration);
    AppLog.debug("DownloadFileActivity", "onConfigurationChanged keyboard = " + paramConfiguration.keyboard);
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_download_file);
    initViews();
    this.downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
    this.downloadObserver = new DownloadProgressObserver(this);
    this.unzipping = false;
    this.unzippedCount = 0;
    // Both readings are taken because the zip may sit on either storage, and the larger one is
    // kept.
    long l1 = StorageUtils.getExternalAvailableBytes();
    this.freeSpace = l1;
    String str = StoragePaths.getRootPath();
    if (str != null)
    {
      long l2 = StorageUtils.getAvailableBytes(str);
      if (l2 > this.freeSpace)
        this.freeSpace = l2;
    }
    this.requiredSpace = 0;
    this.downloadId = 0L;
    Intent localIntent = getIntent();
    // Defaults to 0 when the caller passes no "info" extra.
    int i = localIntent.getIntExtra("info", 0);
    this.bookId = i;
    TextView localTextView = this.infoText;
    int j = this.bookId;
    String str2 = "课本资源(" + j + ")文件比较大，请使用 WIFI 进行下载";
    localTextView.setText(str2);
    this.infoText.setTextColor(Color.WHITE);
    PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
    // Created here but held only between onResume and onPause. A wake lock is reference counted by
    // default, so every acquire needs its matching release.
    this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
    AppLog.debug("DownloadFileActivity", "onCreate");
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    this.handler = null;
    AppLog.debug("DownloadFileActivity", "onDestroy");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent)
  {
    // While a download, unzip or initialisation is running, leaving needs
    // confirmation. Returning false still lets the key through to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      String str1 = null;
      if (this.downloading)
        str1 = "返回将取消下载，您确定么";
      else if (this.unzipping)
        str1 = "返回将取消解压缩，您确定么";
      else if (this.initializing)
        str1 = "返回将取消课本初始化，您确定么";
      if (str1 != null)
      {
        // The positive button runs CancelDownloadClickListener and the negative button runs
        // NoOpClickListener. The screen stays open until one of them acts.
        CancelDownloadClickListener localCancelDownloadClickListener = new CancelDownloadClickListener(this);
        NoOpClickListener localNoOpClickListener = new NoOpClickListener(this);
        new AlertDialog.Builder(this).setTitle("确定返回？").setMessage(str1).setIcon(R.drawable.ic_launcher).setPositiveButton("确定", localCancelDownloadClickListener).setNegativeButton("取消", localNoOpClickListener).create().show();
      }
      else
      {
        // With nothing running, back closes the screen without asking.
        finish();
      }
    }
    return false;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    AppLog.debug("DownloadFileActivity", "onPause");
    // Undoes the registration made in onResume, so no download progress is delivered while the
    // screen is paused.
    getContentResolver().unregisterContentObserver(this.downloadObserver);
    this.wakeLock.release();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    AppLog.debug("DownloadFileActivity", "onResume");
    getContentResolver().registerContentObserver(downloadsUri, true, this.downloadObserver);
    this.wakeLock.acquire();
  }
}
