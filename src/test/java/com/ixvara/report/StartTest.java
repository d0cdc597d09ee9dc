/*
 * Checks where the launcher screen leads on first and later starts, seeding and reading the app's
 * shared preferences through SharePrefUtil. firstStart walks splash, guide, notice and home, and
 * two tests reuse it. The other tests seed saved credentials or force a server reply, then check
 * which screen comes next. Forced replies are set back in a finally block.
 */
package com.ixvara.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import com.ixvara.report.activity.FirstActivity;
import com.ixvara.report.activity.GuideActivity;
import com.ixvara.report.activity.LoginActivity;
import com.ixvara.report.activity.WanningActivity;
import com.ixvara.report.server.StandInServer;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.SharePrefUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 2: the first start and the later starts, from the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		App.server();
	}

	/** Splash -> guide; the start button, once the try account is registered, -> notice -> home. */
	static MainActivity firstStart() {
		Activity guide = App.follow(App.open(FirstActivity.class));
		assertTrue(guide instanceof GuideActivity);
		// Waits for the try account registration to save a non-zero userId before moving on.
		App.waitUntil(() -> SharePrefUtil.getInt(App.context(), "userId", 0) != 0);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		App.settle(300);
		guide.findViewById(R.id.iv_start).performClick();
		Activity notice = App.follow(guide);
		assertTrue(notice instanceof WanningActivity);
		return (MainActivity) App.follow(notice);
	}

	@Test
	public void firstStartRegistersATryAccountAndReachesHome() {
		firstStart();
		int userId = SharePrefUtil.getInt(App.context(), "userId", 0);
		// The cached user must become the saved try account, and the flags must record a try login
		// that is no longer the first.
		App.waitUntil(() -> JsonUtil.appBean != null && JsonUtil.appBean.data.user.userId == userId);
		assertTrue(SharePrefUtil.getBoolean(App.context(), "isTry", false));
		assertEquals(false, SharePrefUtil.getBoolean(App.context(), "isFirstLogin", true));
	}

	@Test
	public void laterStartLogsInWithTheSavedTryAccount() {
		firstStart();
		int userId = SharePrefUtil.getInt(App.context(), "userId", 0);
		// After the saved userId is zeroed, the later start must restore the same id and go to the
		// notice screen.
		SharePrefUtil.saveInt(App.context(), "userId", 0);
		Activity next = App.follow(App.open(FirstActivity.class));
		assertTrue(next instanceof WanningActivity);
		assertEquals(userId, SharePrefUtil.getInt(App.context(), "userId", 0));
	}

	@Test
	public void laterStartLogsInWithTheSavedMobileAndPassword() {
		String mobile = "13800000001";
		App.call("GET", "/report_card/v02/sms/register/" + mobile, null, null);
		// StandInServer.smsCode returns the code the server issued, so registration sends a valid
		// verifyCode.
		String code = com.ixvara.report.server.StandInServer.smsCode(mobile);
		App.call("POST", "/report_card/v01/users/register", "application/x-www-form-urlencoded",
				"mobile=" + mobile + "&password=secret1&deviceModel=x&verifyCode=" + code);
		// A saved mobile and password with isFirstLogin false lead to a password login, after
		// which isTry must be false.
		SharePrefUtil.saveBoolean(App.context(), "isFirstLogin", false);
		SharePrefUtil.saveString(App.context(), "mobile", mobile);
		SharePrefUtil.saveString(App.context(), "password", "secret1");
		Activity next = App.follow(App.open(FirstActivity.class));
		assertTrue(next instanceof WanningActivity);
		assertEquals(false, SharePrefUtil.getBoolean(App.context(), "isTry", true));
		assertTrue(SharePrefUtil.getInt(App.context(), "userId", 0) != 0);
	}

	@Test
	public void withNoNoticeTheNoticeScreenGoesHome() {
		String notices = "/report_card/v03/notice/list";
		// An empty notice list must send the notice screen straight to home.
		StandInServer.reply(notices, 200, "{\"code\":200,\"msg\":\"success\",\"data\":[]}");
		try {
			WanningActivity notice = App.open(WanningActivity.class);
			App.waitUntil(() -> shadowOf(notice).peekNextStartedActivity() != null);
			assertEquals(MainActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
		} finally {
			StandInServer.reply(notices, 0, null);
		}
	}

	@Test
	public void aFailedSavedLoginOpensTheLoginScreen() {
		// A wrong saved password makes the automatic login fail, and the launcher then opens
		// LoginActivity.
		SharePrefUtil.saveBoolean(App.context(), "isFirstLogin", false);
		SharePrefUtil.saveString(App.context(), "mobile", "13800000009");
		SharePrefUtil.saveString(App.context(), "password", "wrong");
		Activity next = App.follow(App.open(FirstActivity.class));
		assertTrue(next instanceof LoginActivity);
	}
}
