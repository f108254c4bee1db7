/*
 * Tests switching to a book and installing one. Each test starts the test host, mounts fake
 * external storage with registered space stats, and runs a loopback HTTP server. That server
 * returns the bookList field as booklist.txt, and its URL is passed in through the booklist.url
 * system property. A book is a list.txt of code-tab-content lines plus its files. Installing
 * unpacks the zip, loads the list into the mapping table, saves the current book code and deletes
 * the zip. Switching deletes the list once it is loaded.
 */
package com.ixredor.smartaudioguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.ixredor.smartaudioguide.a.FileUtils;
import com.ixredor.smartaudioguide.a.ZipUtils;
import com.ixredor.smartaudioguide.c.Preferences;
import com.ixredor.smartaudioguide.sqlite.dao.CodeMappingDao;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Switching to a book on the device, and installing one from a local zip or from the book server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookTest {

	/**
	 * Code 60008 is the book's own line, and its intro plays when the book is switched to; code
	 * 100 maps to a.type1.
	 */
	private static final String LIST = "60008\tintro.type3\n100\ta.type1\n";

	private Context context;
	private HttpServer server;
	/**
	 * This is the body the fake server sends. It stays empty unless a test sets it, so by default
	 * the list has no entry for the book.
	 */
	private String bookList = "";

	@Before
	public void setUp() throws Exception {
		context = TestHost.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1000 available blocks for the storage root. downloadProgressAndErrorMessages
		// later asks for exactly that much space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// Port 0 takes any free port, which is read back below to build the list URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Sends the current bookList as UTF-8 plain text, with a 200 status and the exact body
		// length.
		server.createContext("/Books/booklist.txt", exchange -> {
			byte[] body = bookList.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("booklist.url",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/Books/booklist.txt");
	}

	@After
	public void tearDown() {
		server.stop(0);
		// Leaves no list URL behind for later tests.
		System.clearProperty("booklist.url");
	}

	/**
	 * The arguments alternate an entry name and its UTF-8 text. An odd count fails with an index
	 * error on the missing text.
	 */
	static void zip(File file, String... nameAndText) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < nameAndText.length; i += 2) {
				out.putNextEntry(new ZipEntry(nameAndText[i]));
				out.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * Opens the download screen fully set up for a book code, which is passed as the int extra
	 * info.
	 */
	private DownloadFileActivity downloadScreen(int id) {
		return Robolectric.buildActivity(DownloadFileActivity.class,
				new Intent(context, DownloadFileActivity.class).putExtra("info", id)).setup().get();
	}

	/**
	 * Runs the main looper after the click so work posted by the button handler is done before the
	 * asserts.
	 */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String info(DownloadFileActivity screen) {
		return screen.infoText.getText().toString();
	}

	@Test
	public void bookOnDeviceSwitchesAfterConfirm() throws Exception {
		// Puts book 60008 on the device with its list and both files, so the main screen can
		// switch to it without a download.
		File book = TestHost.book(context, 60008, LIST, "intro.type3", "a.type1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Typing the book code asks for confirmation first. Declining leaves the mapping table
		// without code 100.
		main.codeInput.append("60008\n");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(new CodeMappingDao().selectByCode("100"));

		main.codeInput.append("60008\n");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The intro does not start synchronously with the click, so the test waits until the
		// player reports playing.
		TestHost.waitFor(() -> main.mediaManager.isPlaying());
		assertEquals(DataSource.toDataSource(new File(book, "intro.type3").getAbsolutePath()),
				shadowOf(main.mediaManager.getPlayer()).getDataSource());
		assertEquals(60008, Preferences.getInt(context, "current_book_code"));
		assertEquals("a.type1", new CodeMappingDao().selectByCode("100").getContent());
		assertFalse(new File(book, "list.txt").exists());
	}

	@Test
	public void bookNotOnDeviceOpensDownloadScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Book 60005 is not on the device, so its button opens the download screen with 60005 as
		// info instead of switching.
		main.findViewById(R.id.btn_60005).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(DownloadFileActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(60005, started.getIntExtra("info", 0));
	}

	@Test
	public void localZipIsUnpackedAndBookReturned() throws Exception {
		DownloadFileActivity screen = downloadScreen(60008);
		screen.findViewById(R.id.btn_local).performClick();
		// With no zip on storage, local install shows a message naming 60008.zip and relabels OK
		// as retry.
		assertEquals("请将课本资源(60008.zip)放到根目录下，谢谢", info(screen));
		assertEquals("重试", screen.okButton.getText().toString());

		File zip = new File(Environment.getExternalStorageDirectory(), "60008.zip");
		// Unpacked, the book is larger than its zip, as media books are.
		zip(zip, "list.txt", LIST, "a.type1", "a".repeat(20000), "pics/p.type1", "p");
		// Retry now finds the zip, and unpacking runs in the background until the completed button
		// appears.
		screen.findViewById(R.id.btn_ok).performClick();
		TestHost.waitFor(() -> screen.completedButton.getVisibility() == View.VISIBLE);
		// The pics/p.type1 entry checks that folders inside the zip are recreated in the book.
		assertNotNull(FileUtils.findBookFile(context, 60008, "pics/p.type1"));
		assertEquals("解压缩进度: 100%", screen.zipResult.getText().toString());
		assertEquals("已完成课本资源(60008)的配置，开始使用", info(screen));
		assertEquals(60008, Preferences.getInt(context, "current_book_code"));
		assertEquals("a.type1", new CodeMappingDao().selectByCode("100").getContent());
		assertFalse(zip.exists());

		// Completing returns RESULT_OK with the book code in info.
		screen.completedButton.performClick();
		assertEquals(DownloadFileActivity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(60008, shadowOf(screen).getResultIntent().getIntExtra("info", 0));
	}

	@Test
	public void brokenLocalZipOffersRetry() throws Exception {
		// The fixed seed gives the same hard-to-compress text each run. The zip therefore stays
		// large enough that cutting it to 10000 bytes leaves a broken archive.
		byte[] noise = new byte[20000];
		new Random(1).nextBytes(noise);
		File zip = new File(Environment.getExternalStorageDirectory(), "60008.zip");
		zip(zip, "list.txt", new String(noise, StandardCharsets.ISO_8859_1));
		// The copy broke off halfway.
		Files.write(zip.toPath(), Arrays.copyOf(Files.readAllBytes(zip.toPath()), 10000));
		DownloadFileActivity screen = downloadScreen(60008);
		screen.findViewById(R.id.btn_local).performClick();
		screen.findViewById(R.id.btn_ok).performClick();
		// After a failed unpack, the OK button shows again with a retry message, and the unzipping
		// flag is cleared.
		TestHost.waitFor(() -> screen.okButton.getVisibility() == View.VISIBLE);
		assertEquals("解压缩失败，请重试", info(screen));
		assertFalse(screen.unzipping);
	}

	@Test
	public void downloadedZipIsUnpacked() throws Exception {
		// The host's download queue already holds another app's download.
		DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// Because of this entry, the book's request is not the only one in the queue, so the test
		// must look it up by screen.downloadId.
		downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other.zip")));
		// The list format is code, comma, URL. The 60008 URL has non-ASCII characters and a space,
		// which must reach the request percent-encoded as asserted below, with the space as %20.
		bookList = "60001,http://127.0.0.1/Books/other.zip\n60008,http://127.0.0.1/Books/课本 8.zip\n";
		DownloadFileActivity screen = downloadScreen(60008);
		screen.findViewById(R.id.btn_download).performClick();
		screen.findViewById(R.id.btn_ok).performClick();
		// downloadId stays 0 until the list has been fetched and the download enqueued.
		TestHost.waitFor(() -> screen.downloadId != 0);

		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(screen.downloadId));
		assertEquals("http://127.0.0.1/Books/%BF%CE%B1%BE%208.zip", request.getUri().toString());
		File zip = new File(request.getDestination().getPath());
		// The download target is <code>.zip in the app's external Books folder.
		assertEquals(new File(context.getExternalFilesDir("Books"), "60008.zip"), zip);
		// The fake download manager writes no file, so the test writes the zip at the request's
		// destination and marks the request complete with its full size.
		zip(zip, "list.txt", LIST, "a.type1", "a");
		request.setTotalSize(zip.length());
		request.setBytesSoFar(zip.length());
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// This is the content change the system sends for download updates. On it, the screen
		// reads the successful status and unpacks the zip.
		context.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/1"), null);
		TestHost.waitFor(() -> screen.completedButton.getVisibility() == View.VISIBLE);
		assertEquals("a.type1", new CodeMappingDao().selectByCode("100").getContent());
		assertFalse(zip.exists());
	}

	@Test
	public void bookListErrorsOfferRetry() throws Exception {
		DownloadFileActivity screen = downloadScreen(60008);
		screen.findViewById(R.id.btn_download).performClick();
		screen.findViewById(R.id.btn_ok).performClick();
		// With the default empty list the book is not found, and the screen offers retry.
		TestHost.waitFor(() -> screen.okButton.getVisibility() == View.VISIBLE);
		assertEquals("没有找到对应的课本资源", info(screen));

		// With the server stopped, the retry fails while fetching the list and shows the
		// network-error message instead.
		server.stop(0);
		screen.okButton.performClick();
		TestHost.waitFor(() -> screen.okButton.getVisibility() == View.VISIBLE);
		assertEquals("下载课本列表 booklist 出错，请检查网络无误后重试", info(screen));
		assertEquals("重试", screen.okButton.getText().toString());
	}

	@Test
	public void downloadProgressAndErrorMessages() {
		DownloadFileActivity screen = downloadScreen(60008);
		screen.downloadId = 5;
		// Message 4 carries bytes so far in arg1, the total in arg2 and the status as obj: 3000 of
		// 12000 shows as 25%.
		screen.handler.obtainMessage(4, 3000, 12000, DownloadManager.STATUS_RUNNING).sendToTarget();
		ShadowLooper.idleMainLooper();
		assertEquals("下载进度: 25%", screen.downloadResult.getText().toString());
		assertTrue(screen.downloading);

		// A failed status shows the failure message and clears the downloading flag.
		screen.handler.obtainMessage(4, 3000, 12000, DownloadManager.STATUS_FAILED).sendToTarget();
		ShadowLooper.idleMainLooper();
		assertEquals("下载失败，请重试", info(screen));
		assertFalse(screen.downloading);

		// With bytes so far at -1 and a total equal to the 1000 blocks registered in setUp, the
		// screen reports too little space and resets requiredSpace to 0.
		screen.handler.obtainMessage(4, -1, 1000 * ShadowStatFs.BLOCK_SIZE, DownloadManager.STATUS_RUNNING)
				.sendToTarget();
		ShadowLooper.idleMainLooper();
		assertEquals("存储空间不足，请清理后重试", info(screen));
		assertEquals(0, screen.requiredSpace);
	}

	@Test
	public void backWhileDownloadingAsksThenCancels() {
		DownloadFileActivity screen = downloadScreen(60008);
		// While downloading, back asks before leaving, and only confirming finishes the screen.
		screen.downloading = true;
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());

		// When not downloading, back finishes at once with no dialog.
		DownloadFileActivity idle = downloadScreen(60008);
		idle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(idle.isFinishing());
	}

	@Test
	public void switchBookListLineRules() throws Exception {
		File list = new File(context.getCacheDir(), "list.txt");
		// The book's own code is stored once, from its first line. A > splits content from
		// translation, and a line with no tab gets empty content. Nothing after 65535 is stored,
		// so code 9 is missing, and the list file is deleted afterwards.
		TestHost.write(list, "60008\tintro.type3\n7\ta.type1>t.type3\n60008\tskipped.type3\n8\n"
				+ "65535\tlast.type3\n9\tafter.type3\n");
		CodeMappingDao dao = new CodeMappingDao();
		dao.switchBookList(60008, list.getAbsolutePath());
		assertEquals("intro.type3", dao.selectByCode("60008").getContent());
		assertEquals(1, dao.select(new String[] { "60008" }).size());
		assertEquals("t.type3", dao.selectByCode("7").getTranslation());
		assertEquals("", dao.selectByCode("8").getContent());
		assertNotNull(dao.selectByCode("65535"));
		assertNull(dao.selectByCode("9"));
		assertFalse(list.exists());
	}

	@Test
	public void unzipRejectsEntryOutsideTarget() throws Exception {
		File zip = new File(context.getCacheDir(), "bad.zip");
		zip(zip, "../escaped.txt", "x");
		File target = new File(context.getCacheDir(), "book");
		try {
			ZipUtils.unzip(zip.getAbsolutePath(), target.getAbsolutePath(), (arg, type) -> {
			});
			fail();
		} catch (IOException expected) {
			assertFalse(new File(context.getCacheDir(), "escaped.txt").exists());
		}
	}
}
