/*
 * Drives HomeActivity and the screens it opens under Robolectric. It checks tab switching, which
 * activity each button starts with which extras, and the logged-in and logged-out views. Tests
 * that need the network start stubs/ApiStandIn.java as a child process through standIn(true), and
 * that process serves later tests until one stops it or the class ends. Login must come before
 * launch(), because HomeActivity reads the uid only in onCreate. The helpers view, tap and next
 * act on whatever activity home holds.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.wurenxiangwo.xiaoxueyuwen.R;

import fragment.CommunityFragment;
import fragment.MineFragment;
import fragment.PlayTheVideoFragment;
import fragment.VideoFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import utils.GetToken;
import utils.GetUid;

/**
 * The app's jobs through its launcher and fragments; the server jobs talk to stubs/ApiStandIn.java.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	/**
	 * The running server process, or null while stopped; it is static so one process serves all
	 * tests of the class.
	 */
	private static Process standIn;
	private HomeActivity home;

	/** Starts or stops the stand-in server on 127.0.0.1:443. */
	private static void standIn(boolean up) throws Exception {
		// Does nothing when the server is already in the requested state, so each network test can
		// call standIn(true) without restarting it.
		if (up == (standIn != null)) return;
		if (up) {
			standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ApiStandIn.java")
					.redirectErrorStream(true).start();
			// Blocks until the process prints its first line; because stderr is merged, the
			// assertion message shows what it printed if startup went wrong.
			String line = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
			assertTrue(line, line.startsWith("ApiStandIn listening"));
		} else {
			standIn.destroy();
			standIn.waitFor();
			// Clearing the field lets a later standIn(true) start a fresh process.
			standIn = null;
		}
	}

	@AfterClass
	public static void stopStandIn() throws Exception {
		standIn(false);
	}

	/**
	 * Polls up to 100 times, 100 ms apart (about 10 s), idling the main looper each round so
	 * handler messages posted from OkHttp threads get run; it fails if the condition is still
	 * false at the end.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private HomeActivity launch() {
		return home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private <T extends View> T view(int id) {
		return home.findViewById(id);
	}

	private void tap(int id) {
		view(id).performClick();
		// Idling runs the fragment transaction that commit() only schedules, plus any other posted
		// work, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent next(Class<? extends Activity> expected) {
		// getNextStartedActivity removes the intent it returns, so successive calls see successive
		// starts; when nothing was started it is null and the test fails.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private MainActivity login(String password) throws Exception {
		standIn(true);
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText("xiaoming");
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		// Finishing means the login succeeded; a toast means it failed.
		waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return login;
	}

	@Test
	public void launcherShowsFourTabsAndATapShowsItsFragment() {
		launch();
		int[] tabs = {R.id.home_video, R.id.home_course, R.id.home_community, R.id.home_mine};
		Class<?>[] fragments = {VideoFragment.class, PlayTheVideoFragment.class, CommunityFragment.class, MineFragment.class};
		// Going from the last tab to the first makes each tap replace a different fragment, ending
		// on the video tab that launch already showed, so no check passes merely because the
		// fragment was already there.
		for (int i = tabs.length - 1; i >= 0; i--) {
			assertEquals(View.VISIBLE, view(tabs[i]).getVisibility());
			tap(tabs[i]);
			assertEquals(fragments[i], home.getFragmentManager().findFragmentById(R.id.home_content).getClass());
		}
	}

	@Test
	public void categoryAndMoreButtonsOpenTheirCourseList() {
		launch();
		tap(R.id.gengduo);
		assertEquals("JTOneChinese2", next(LearningTheWordActivity.class).getStringExtra("index"));
		tap(R.id.home_course);
		Object[][] buttons = {{R.id.playthevideo_shizi, "识字", "firstGrageLanguage10"},
				{R.id.playthevideo_yuedu, "阅读", "firstGrageLanguage11"}, {R.id.playthevideo_pinyin, "拼音", "firstGrageLanguage12"},
				{R.id.playthevideo_kouyu, "口语", "firstGrageLanguage13"}, {R.id.gengduo1, "热门推荐", "firstGrageLanguage14"},
				{R.id.gengduo2, "最新发布", "JTOneChinese1"}, {R.id.gengduo3, "名师指导", "JTOneChinese4"}};
		for (Object[] button : buttons) {
			tap((Integer) button[0]);
			Intent intent = next(LearningTheWordActivity.class);
			assertEquals(button[2], intent.getStringExtra("index"));
			// Building the started screen from the same intent checks that its title comes from
			// the "title" extra.
			assertEquals(button[1], Robolectric.buildActivity(LearningTheWordActivity.class, intent).setup().get().getTitle());
		}
	}

	@Test
	public void communityLoggedOutPromptsLogin() {
		launch();
		tap(R.id.home_community);
		// With no login, community shows the prompt and hides the list, and both the prompt and
		// the publish button lead to MainActivity.
		assertEquals(View.VISIBLE, view(R.id.communication_image).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.communication_rl1).getVisibility());
		assertEquals(View.GONE, view(R.id.community_lv).getVisibility());
		tap(R.id.communication_rl1);
		next(MainActivity.class);
		tap(R.id.community_publish);
		next(MainActivity.class);
	}

	@Test
	public void mineLoggedOutOffersLoginAndFeedback() {
		launch();
		tap(R.id.home_mine);
		assertEquals("未登录", ((TextView) view(R.id.mine_username)).getText().toString());
		assertEquals(View.GONE, view(R.id.tuichu).getVisibility());
		tap(R.id.profile_image);
		next(MainActivity.class);
		tap(R.id.fankui);
		next(FeedBackActivity.class);
	}

	@Test
	public void loginStoresTheSessionAndAWrongPasswordIsRefused() throws Exception {
		MainActivity login = login("123#456");
		assertTrue(login.isFinishing());
		String token = GetToken.getFirst(login)[0];
		int uid = GetUid.getFirst(login);
		// The server's key() makes 128 random bits as 32 hex digits, hence the expected length.
		assertEquals(32, token.length());
		assertTrue(uid > 0);
		// Same name, different password: the server refuses, and the failure path writes nothing,
		// so the first session stays stored.
		assertFalse(login("123#789").isFinishing());
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertEquals(token, GetToken.getFirst(login)[0]);
		assertEquals(uid, GetUid.getFirst(login));
	}

	@Test
	public void communityLoggedInListsTheChannelNewestFirst() throws Exception {
		login("123#456");
		launch();
		tap(R.id.home_community);
		ListView list = view(R.id.community_lv);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The list fills from a network request, so the test waits for the three posts before
		// reading rows.
		waitFor(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("语文老师", ((TextView) row.findViewById(R.id.communication_tv1)).getText().toString());
		// The expected text is formatted with the machine's default zone, so the check holds
		// wherever it runs as long as the row uses the same pattern.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(1767312000000L),
				((TextView) row.findViewById(R.id.communication_tv2)).getText().toString());
		assertEquals("明天早读背诵《静夜思》。", ((TextView) row.findViewById(R.id.communication_tv3)).getText().toString());
		assertEquals("5", ((TextView) row.findViewById(R.id.communication_tv4)).getText().toString());
		list.performItemClick(row, 0, 0);
		assertEquals(102, next(DetailsActivity.class).getIntExtra("feedid", 0));
		tap(R.id.community_publish);
		next(ReleaseActivity.class);
	}

	/**
	 * Logs in, opens the mine tab and waits for the name fetched from the server, returning its
	 * view for later checks.
	 */
	private TextView mineLoggedIn() throws Exception {
		login("123#456");
		launch();
		tap(R.id.home_mine);
		TextView name = view(R.id.mine_username);
		waitFor(() -> name.getText().toString().equals("xiaoming"));
		return name;
	}

	@Test
	public void mineLoggedInShowsTheNameAndOpensTheProfile() throws Exception {
		TextView name = mineLoggedIn();
		assertEquals(View.VISIBLE, view(R.id.tuichu).getVisibility());
		tap(R.id.profile_image);
		assertEquals("xiaoming", next(ModifyTheActivity.class).getStringExtra("username"));
	}

	@Test
	public void logoutClearsTheSessionAndASecondOneFails() throws Exception {
		TextView name = mineLoggedIn();
		tap(R.id.tuichu);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您已成功退出", ShadowToast.getTextOfLatestToast());
		assertEquals("", GetToken.getFirst(home)[0]);
		assertEquals(0, GetUid.getFirst(home));
		assertEquals("未登录", name.getText().toString());
		// Resetting the toast record makes the next waitFor wait for the second logout's own
		// toast.
		ShadowToast.reset();
		// The second logout sends the now-empty session, which the server rejects.
		tap(R.id.tuichu);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("退出失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoAndCourseTilesPlayTheParsedAddress() throws Exception {
		standIn(true);
		launch();
		tap(R.id.shipin_image1);
		// The tile fetches the video address over the network first; peeking waits without
		// consuming the intent that next() then takes.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent intent = next(VideoViewActivity.class);
		assertEquals("https://api.videoparser.example/video/w_19rwlfgndx.mp4", intent.getStringExtra("videoName"));
		VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
		// VideoViewActivity sets a bare VideoView as its content view, so it is the first child of
		// the content frame.
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(intent.getStringExtra("videoName"), shadowOf(video).getVideoURIString());
		tap(R.id.home_course);
		tap(R.id.zhidao_ll2);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals("https://api.videoparser.example/video/w_19rz78jv39.mp4",
				next(VideoViewActivity.class).getStringExtra("videoName"));
	}

	@Test
	public void leavingBeforeTheAddressArrivesOpensNothing() throws Exception {
		standIn(true);
		for (int[] tile : new int[][]{{R.id.home_video, R.id.shipin_image3}, {R.id.home_course, R.id.fabu_rl1}}) {
			ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
			home = controller.get();
			tap(tile[0]);
			tap(tile[1]);
			// Destroying the screen right after the tap makes the network reply arrive for a dead
			// activity.
			controller.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idle();
			// Waits up to 100 rounds of 50 ms for the reply to post work to the main looper, then
			// runs it, so the assertion sees its effect.
			for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(home).getNextStartedActivity());
		}
	}

	@Test
	public void videoTileWithTheParserUnreachableSaysSo() throws Exception {
		// Stopping the shared server makes the request fail; later tests that need it start it
		// again through standIn(true).
		standIn(false);
		launch();
		tap(R.id.shipin_image2);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
	}
}
