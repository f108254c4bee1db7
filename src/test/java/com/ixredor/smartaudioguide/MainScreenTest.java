/*
 * Drives the main screen the way the pen does: each code is typed into codeInput with a line end.
 * Effects are read from the media player shadow, view visibility and the info text. setUp creates
 * book 60002 with four of the files its list names, loads it through switchBook and saves it as
 * the current book before starting the screen. Timing is driven by idling the main looper by the
 * host's fixed media length.
 */
package com.ixredor.smartaudioguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixredor.smartaudioguide.c.Preferences;
import com.ixredor.smartaudioguide.sqlite.dao.CodeMappingDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Pen codes and playback on the main screen, with book 60002 loaded through switchBook.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Code 100 is an image and 101 two tracks with a translation after >. 102 pairs an image and a
	 * track with /, and 103 names a file not on the device. 104 has a wrong file type, 105 pairs
	 * two images, 106 has only a translation, and 65535 is the highest code.
	 */
	static final String LIST = "60002\tintro.type3\n" + "100\ta.type1\n"
			+ "101\tb.type3,c.type3>t.type3\n" + "102\ta.type1/b.type3\n" + "103\tgone.type3\n"
			+ "104\tnotes.txt\n" + "105\ta.type1/c.type1\n" + "106\t>t.type3\n"
			+ "65535\ta.type1\n";

	private Context context;
	private File book;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		context = TestHost.start();
		// gone.type3 is never created, which the code 103 case relies on.
		book = TestHost.book(context, 60002, LIST, "a.type1", "b.type3", "c.type3", "t.type3");
		DownloadFileActivity.switchBook(context, 60002);
		Preferences.saveInt(context, "current_book_code", 60002);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The text watcher turns each line into one handled code and clears the field.
	 */
	private void type(String code) {
		main.codeInput.append(code + "\n");
	}

	/**
	 * Checks that playback is running before reading the data source, so a stopped player fails
	 * here.
	 */
	private DataSource playing() {
		assertTrue(main.mediaManager.isPlaying());
		return shadowOf(main.mediaManager.getPlayer()).getDataSource();
	}

	private DataSource file(String name) {
		return DataSource.toDataSource(new File(book, name).getAbsolutePath());
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void imageCodeShowsImageAndCopiesItToTemp() {
		type("100");
		assertEquals(View.VISIBLE, main.imageView.getVisibility());
		// Showing an item copies its file into the temp folder under the same name.
		assertTrue(new File(context.getExternalFilesDir("temp"), "a.type1").exists());
		assertEquals("", main.codeInput.getText().toString());
	}

	@Test
	public void mp3PlaysWithProgressThenNextItemThenNoNext() {
		type("100");
		type("101");
		assertEquals(file("b.type3"), playing());
		assertEquals(View.VISIBLE, main.pauseButton.getVisibility());
		assertEquals(View.INVISIBLE, main.playButton.getVisibility());

		// At 75.5 s the clock shows 01:15. With a 200 s track, shown as 03:20, the bar is at 75500
		// * 100 / 200000 = 37.75, shown as 37.
		ShadowLooper.idleMainLooper(75500, TimeUnit.MILLISECONDS);
		assertEquals("01:15", text(R.id.textViewCurTime));
		assertEquals("03:20", text(R.id.textViewTotalTime));
		assertEquals(37, ((SeekBar) main.findViewById(R.id.seekBar)).getProgress());

		// One full track length ends b.type3 and starts c.type3. The next length ends the last
		// item, so playback stops, play shows again and the image from 100 hides.
		ShadowLooper.idleMainLooper(TestHost.MEDIA_LENGTH, TimeUnit.MILLISECONDS);
		assertEquals(file("c.type3"), playing());
		ShadowLooper.idleMainLooper(TestHost.MEDIA_LENGTH, TimeUnit.MILLISECONDS);
		assertFalse(main.mediaManager.isPlaying());
		assertEquals(View.VISIBLE, main.playButton.getVisibility());
		assertEquals(View.INVISIBLE, main.imageView.getVisibility());
	}

	@Test
	public void pairShowsImageAndPlaysMp3() {
		type("102");
		assertEquals(View.VISIBLE, main.imageView.getVisibility());
		assertEquals(file("b.type3"), playing());
	}

	@Test
	public void translationCodePlaysTranslationOfLastCode() {
		// 65321 plays the translation of the last content code, which here is t.type3 from 101.
		type("101");
		type("65321");
		assertEquals(file("t.type3"), playing());
	}

	@Test
	public void errorsReachInfoText() {
		// Each pair is a typed code and the info text it must show. 999 has no row, and 103 to 106
		// hit their content errors.
		String[][] cases = { { "999", "目前没选择课本，请扫描课本码" },
				{ "103", "编码(103)对应的内容在手机卡里没找到，请确认课本是否一致，扫描课本码" },
				{ "104", "编码(104)对应的内容有误，应该是 jpg,png,mp3,mp4 文件" },
				{ "105", "编码(105)对应的内容有误，组合码必须是图片与 MP3" },
				{ "106", "编码(106)没有对应的内容" }, { "65030", "点读笔电量低,请更换电池" } };
		for (String[] c : cases) {
			type(c[0]);
			assertEquals(View.VISIBLE, main.infoText.getVisibility());
			assertEquals(c[1], main.infoText.getText().toString());
		}
		// 100 has no translation, so 65321 right after it gives the no-translation message naming
		// 100.
		type("100");
		type("65321");
		assertEquals("编码(100)没有对应的翻译", main.infoText.getText().toString());
		main.infoText.setText("");
		// The 60000 button shows the same message as typed code 65030.
		main.findViewById(R.id.btn_60000).performClick();
		assertEquals("点读笔电量低,请更换电池", main.infoText.getText().toString());
	}

	@Test
	public void nonNumberDoesNothing() {
		// A line that is not a number is cleared and dropped, and the info text stays hidden.
		type("12a");
		assertEquals(View.INVISIBLE, main.infoText.getVisibility());
		assertEquals("", main.codeInput.getText().toString());
	}

	@Test
	public void pauseThenPlayResumesInPlace() {
		type("101");
		MediaPlayer player = main.mediaManager.getPlayer();
		main.findViewById(R.id.buttonPause).performClick();
		assertFalse(player.isPlaying());
		assertEquals(View.VISIBLE, main.playButton.getVisibility());
		main.findViewById(R.id.buttonPlay).performClick();
		// Play after pause resumes the same player instead of making a new one.
		assertSame(player, main.mediaManager.getPlayer());
		assertTrue(player.isPlaying());
	}

	@Test
	public void playPauseAndStopCodes() {
		type("101");
		MediaPlayer player = main.mediaManager.getPlayer();
		// 65387 toggles pause and play, and 65388 stops and drops the player. After that, the play
		// button starts the last item over from b.type3.
		type("65387");
		assertFalse(player.isPlaying());
		type("65387");
		assertTrue(player.isPlaying());
		type("65388");
		assertNull(main.mediaManager.getPlayer());
		assertEquals(View.VISIBLE, main.playButton.getVisibility());
		main.findViewById(R.id.buttonPlay).performClick();
		assertEquals(file("b.type3"), playing());
		main.findViewById(R.id.buttonStop).performClick();
		assertNull(main.mediaManager.getPlayer());
	}

	@Test
	public void seekCodesMoveFiveSecondsWithinTheTrack() {
		type("101");
		// 65028 seeks 5 s forward and 65029 seeks 5 s back. 3000 + 5000 = 8000, 3000 - 5000 is
		// held at 0, and forward from 2000 before the end is held at the track length.
		assertEquals(8000, seekFrom(3000, 65028));
		assertEquals(0, seekFrom(3000, 65029));
		assertEquals(TestHost.MEDIA_LENGTH, seekFrom(TestHost.MEDIA_LENGTH - 2000, 65028));
	}

	private int seekFrom(int position, int code) {
		MediaPlayer player = main.mediaManager.getPlayer();
		player.seekTo(position);
		// Idling lets each seek finish before the code is handled and again before the position is
		// read.
		ShadowLooper.idleMainLooper();
		main.playerManager.handleCode(code);
		ShadowLooper.idleMainLooper();
		return player.getCurrentPosition();
	}

	@Test
	public void seekBarSeeksByPercent() {
		type("101");
		SeekBar seekBar = (SeekBar) main.findViewById(R.id.seekBar);
		// The listener is called directly, and releasing the bar at 50 seeks to half the track
		// length.
		MainSeekBarListener listener = new MainSeekBarListener(main);
		listener.onStartTrackingTouch(seekBar);
		seekBar.setProgress(50);
		listener.onStopTrackingTouch(seekBar);
		ShadowLooper.idleMainLooper();
		assertEquals(TestHost.MEDIA_LENGTH / 2, main.mediaManager.getPlayer().getCurrentPosition());
	}

	@Test
	public void previousNextAndRepeat() {
		type("101");
		// Next and 65027 step to the following code, 102, which shows its image, while 65026 steps
		// back to 101.
		main.findViewById(R.id.buttonPlayNext).performClick();
		assertEquals(View.VISIBLE, main.imageView.getVisibility());
		MediaPlayer pairPlayer = main.mediaManager.getPlayer();
		type("65026");
		assertEquals(file("b.type3"), playing());
		type("65027");
		assertEquals(View.VISIBLE, main.imageView.getVisibility());
		main.findViewById(R.id.buttonRepeat).performClick();
		// Repeat replays the current pair with a new player.
		assertNotSame(pairPlayer, main.mediaManager.getPlayer());
		assertEquals(file("b.type3"), playing());
		// The highest code stays the highest.
		type("65535");
		// Hiding the info text first shows that next from 65535 raises no error and still leaves
		// the image showing.
		main.infoText.setVisibility(View.INVISIBLE);
		type("65027");
		assertEquals(View.VISIBLE, main.imageView.getVisibility());
		assertEquals(View.INVISIBLE, main.infoText.getVisibility());
	}

	@Test
	public void tappingContentTogglesTheControlBars() {
		View content = main.findViewById(R.id.rl_content);
		// Each tap switches both control bars between GONE and VISIBLE.
		content.performClick();
		assertEquals(View.GONE, main.progressLayout.getVisibility());
		assertEquals(View.GONE, main.miniPlayLayout.getVisibility());
		content.performClick();
		assertEquals(View.VISIBLE, main.progressLayout.getVisibility());
		assertEquals(View.VISIBLE, main.miniPlayLayout.getVisibility());
	}

	@Test
	public void idlePromptPlaysAfterThreeMinutesOfQuiet() {
		List<ShadowMediaPlayer> created = new ArrayList<ShadowMediaPlayer>();
		// Records every player created, so the test can see the idle prompt's player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(shadow));
		// No player exists at 179 s of quiet. At 180 s one is made and started, and it ends after
		// one media length.
		ShadowLooper.idleMainLooper(179, TimeUnit.SECONDS);
		assertTrue(created.isEmpty());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, created.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, created.get(0).getState());
		ShadowLooper.idleMainLooper(TestHost.MEDIA_LENGTH, TimeUnit.MILLISECONDS);
		assertEquals(ShadowMediaPlayer.State.END, created.get(0).getState());
	}

	@Test
	public void bluetoothOffAsksToEnableAndHomeKeyStops() {
		// The adapter is off here, so creating the screen asks to enable Bluetooth with request
		// code 2.
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
		assertEquals(2, asked.requestCode);
		type("101");
		// A close-dialogs broadcast with reason homekey stops playback and drops the player.
		main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		ShadowLooper.idleMainLooper();
		assertNull(main.mediaManager.getPlayer());
	}

	@Test
	public void noBluetoothAdapterSaysSo() {
		// Without an adapter, both screens finish during create, and the main screen also shows a
		// toast.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertTrue(Robolectric.buildActivity(MainActivity.class).create().get().isFinishing());
		assertEquals("设备不支持蓝牙，无法使用产品，谢谢 ", ShadowToast.getTextOfLatestToast());
		assertTrue(Robolectric.buildActivity(MP4Activity.class).create().get().isFinishing());
	}

	@Test
	public void insertTestFillsEveryCode() {
		CodeMappingDao dao = new CodeMappingDao();
		// insertTest stores one row for each code from 0 to 65535, with content and translation
		// named after the code, and nothing beyond 65535.
		dao.insertTest();
		assertEquals("content 0", dao.selectByCode("0").getContent());
		assertEquals("translation 65535", dao.selectByCode("65535").getTranslation());
		assertNull(dao.selectByCode("65536"));
	}
}
