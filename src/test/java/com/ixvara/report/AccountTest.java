/*
 * Drives the login, registration, password-reset, try-account and logout screens under Robolectric
 * against the in-process StandInServer. Most tests type into fields and click, then use App.follow
 * to open whichever screen the current one started. They check the outcome in SharedPreferences
 * through SharePrefUtil and on the server through App.call. Each test uses its own mobile number,
 * so accounts registered on the server that App.server starts once don't collide. Replies arrive
 * asynchronously, so toasts and server state are awaited with App.waitUntil rather than asserted
 * right after a click.
 */
package com.ixvara.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import com.ixvara.report.activity.FindPassWActivity;
import com.ixvara.report.activity.FirstActivity;
import com.ixvara.report.activity.LoginActivity;
import com.ixvara.report.activity.PersonalCenter;
import com.ixvara.report.activity.RegisterActivity;
import com.ixvara.report.activity.SystemSetting;
import com.ixvara.report.activity.TryUserLogin;
import com.ixvara.report.activity.WanningActivity;
import com.ixvara.report.bean.TryUser;
import com.ixvara.report.dao.DBDao;
import com.ixvara.report.server.StandInServer;
import com.ixvara.report.utils.SharePrefUtil;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3-7: log in, register, reset the password, the try account, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		// Starts the server and sets the device clock before any screen opens, as App.server
		// requires.
		App.server();
	}

	/** A user registered on the server with this mobile and password; returns its userId. */
	static int registered(String mobile, String password) throws Exception {
		// Requesting the register SMS first makes the server issue a code for this mobile, which
		// StandInServer.smsCode reads back; without it the registration below would have no code
		// to send.
		App.call("GET", "/report_card/v02/sms/register/" + mobile, null, null);
		return App.call("POST", "/report_card/v01/users/register", "application/x-www-form-urlencoded",
				"mobile=" + mobile + "&password=" + password + "&deviceModel=x&verifyCode="
						+ StandInServer.smsCode(mobile)).getJSONObject("data").getInt("userId");
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static JSONObject userOn(int userId) throws Exception {
		return App.call("GET", "/report_card/v02/init/" + userId, null, null).getJSONObject("data").getJSONObject("user");
	}

	/**
	 * Returns right after the click without waiting, so callers either follow the started screen
	 * or wait for a failure toast.
	 */
	static LoginActivity login(String mobile, String password) {
		LoginActivity login = App.open(LoginActivity.class);
		type(login, R.id.et_admin, mobile);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}

	@Test
	public void logInWithMobileAndPassword() throws Exception {
		int userId = registered("13911110003", "secret3");
		// A successful login opens WanningActivity first, which in turn opens MainActivity; the
		// prefs then hold the server's userId and the typed mobile.
		Activity notice = App.follow(login("13911110003", "secret3"));
		assertTrue(notice instanceof WanningActivity);
		assertTrue(App.follow(notice) instanceof MainActivity);
		assertEquals(userId, SharePrefUtil.getInt(App.context(), "userId", 0));
		assertEquals("13911110003", SharePrefUtil.getString(App.context(), "mobile", ""));
	}

	@Test
	public void theLocalRecordIsTheDefaultUserThatLoggedIn() throws Exception {
		registered("13911110006", "secret6");
		// Prefs are seeded with another mobile and password before logging in; local record 1 must
		// still name the account that actually logged in, not the seeded one.
		SharePrefUtil.saveString(App.context(), "mobile", "13911110016");
		SharePrefUtil.saveString(App.context(), "password", "old16");
		assertTrue(App.follow(login("13911110006", "secret6")) instanceof WanningActivity);
		assertEquals("13911110006", new DBDao(App.context()).findUser(1).name);
	}

	@Test
	public void logInRefusesAnEmptyField() {
		LoginActivity login = login("13911110003", "");
		// The empty-field toast is read right after the click with no waiting, so it comes before
		// any request; settling 300 ms then lets any late screen start show up before asserting
		// none did.
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		App.settle(300);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void logInRefusesAWrongPassword() throws Exception {
		registered("13911110013", "secret13");
		LoginActivity login = login("13911110013", "wrong");
		// The refusal comes back from the server, so the toast is awaited rather than read at
		// once.
		App.waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerWithTheSmsCode() throws Exception {
		LoginActivity login = App.open(LoginActivity.class);
		login.findViewById(R.id.tv_register).performClick();
		Activity register = App.follow(login);
		type(register, R.id.et_name, "13911110004");
		// tv_timer asks for the code; waiting for the code-sent toast makes sure the request
		// reached the server before smsCode is read below.
		register.findViewById(R.id.tv_timer).performClick();
		App.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(register, R.id.et_password1, "secret4");
		type(register, R.id.et_verificacode, StandInServer.smsCode("13911110004"));
		register.findViewById(R.id.tv_register).performClick();
		// Registration goes straight to MainActivity, without the notice screen that login shows,
		// and the server stores the mobile and password exactly as typed.
		assertTrue(App.follow(register) instanceof MainActivity);
		JSONObject user = userOn(SharePrefUtil.getInt(App.context(), "userId", 0));
		assertEquals("13911110004", user.getString("mobile"));
		assertEquals("secret4", user.getString("password"));
	}

	@Test
	public void registerRefusesAWrongCode() {
		RegisterActivity register = App.open(RegisterActivity.class);
		// The code is requested directly, so one exists; prefixing 0 makes the typed code one
		// digit longer than the issued one (1234 would become 01234), so it can never match.
		App.call("GET", "/report_card/v02/sms/register/13911110014", null, null);
		type(register, R.id.et_name, "13911110014");
		type(register, R.id.et_password1, "secret14");
		type(register, R.id.et_verificacode, "0" + StandInServer.smsCode("13911110014"));
		register.findViewById(R.id.tv_register).performClick();
		App.waitUntil(() -> "注册失败,可能用户已经存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void aRefusedCodeRequestAndAFailedResetSaySo() {
		String sms = "/report_card/v02/sms/retrievePassword/13911110007", reset = "/report_card/v02/users/retrievePassword";
		// Canned replies: the code request gets HTTP 200 with a body code of 201, and the reset
		// gets HTTP 500, so both failure paths are taken whatever is typed.
		StandInServer.reply(sms, 200, "{\"code\":201,\"msg\":\"refused\"}");
		StandInServer.reply(reset, 500, "{}");
		try {
			FindPassWActivity find = App.open(FindPassWActivity.class);
			type(find, R.id.forget_et_name, "13911110007");
			find.findViewById(R.id.forget_tv_timer).performClick();
			App.waitUntil(() -> "验证码发送失败".equals(ShadowToast.getTextOfLatestToast()));
			type(find, R.id.forget_et_password1, "new7");
			type(find, R.id.forget_et_verificacode, "123456");
			find.findViewById(R.id.forget_tv_reset).performClick();
			App.waitUntil(() -> "重置失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(find).getNextStartedActivity());
		} finally {
			// Passing 0 and null in finally, which runs even when an assertion fails, undoes the
			// canned replies for the tests that follow.
			StandInServer.reply(sms, 0, null);
			StandInServer.reply(reset, 0, null);
		}
	}

	@Test
	public void resetThePasswordWithTheSmsCodeThenLogIn() throws Exception {
		int userId = registered("13911110005", "old5");
		LoginActivity login = App.open(LoginActivity.class);
		login.findViewById(R.id.tv_forget_password).performClick();
		Activity find = App.follow(login);
		assertTrue(find instanceof FindPassWActivity);
		type(find, R.id.forget_et_name, "13911110005");
		find.findViewById(R.id.forget_tv_timer).performClick();
		App.waitUntil(() -> StandInServer.smsCode("13911110005") != null);
		type(find, R.id.forget_et_password1, "new5");
		type(find, R.id.forget_et_verificacode, StandInServer.smsCode("13911110005"));
		find.findViewById(R.id.forget_tv_reset).performClick();
		Activity back = App.follow(find);
		assertTrue(back instanceof LoginActivity);
		assertEquals("new5", userOn(userId).getString("password"));
		// Login is clicked without typing anything, so this passes only if the returned login
		// screen already holds the mobile and the new password.
		back.findViewById(R.id.bt_login).performClick();
		assertTrue(App.follow(back) instanceof WanningActivity);
		assertEquals(userId, SharePrefUtil.getInt(App.context(), "userId", 0));
	}

	@Test
	public void tryAccountRegisteredThenLoggedInFromTheLoginScreen() throws Exception {
		LoginActivity login = App.open(LoginActivity.class);
		login.findViewById(R.id.tv_tryUser_register).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity tryUser = App.follow(login);
		assertTrue(tryUser instanceof TryUserLogin);
		tryUser.findViewById(R.id.tv_guide_register).performClick();
		assertTrue(App.follow(tryUser) instanceof MainActivity);
		int userId = SharePrefUtil.getInt(App.context(), "userId", 0);
		// The try account name saved in prefs must be the loginName the server gave this user.
		assertEquals(SharePrefUtil.getString(App.context(), "TryUserName", ""), userOn(userId).getString("loginName"));
		// With userId zeroed but the try account still stored, the second tap on the try link
		// skips the dialog and goes straight to WanningActivity with the same userId, marking the
		// session as a try login.
		SharePrefUtil.saveInt(App.context(), "userId", 0);
		LoginActivity again = App.open(LoginActivity.class);
		again.findViewById(R.id.tv_tryUser_register).performClick();
		Activity notice = App.follow(again);
		assertTrue(notice instanceof WanningActivity);
		assertEquals(userId, notice.getIntent().getIntExtra("userId", 0));
		assertEquals(userId, SharePrefUtil.getInt(App.context(), "userId", 0));
		assertTrue(SharePrefUtil.getBoolean(App.context(), "isTry", false));
	}

	@Test
	public void theGuideLoginLogsInWithTheStoredTryAccount() throws Exception {
		// Registers a try account on the server directly and stores its uuid and verifyCode
		// locally as TryUser 1 with count 1, so tryGuideLogin can be called without the guide
		// screens.
		JSONObject reg = App.call("POST", "/report_card/v02/users/registerTryUser", null, null).getJSONObject("data");
		DBDao dao = new DBDao(App.context());
		TryUser stored = new TryUser();
		stored.login_name = reg.getString("uuid");
		stored.password = reg.getString("verifyCode");
		stored.count = 1;
		stored.is_try_user = 1;
		dao.addTryUser(stored);
		LoginActivity login = App.open(LoginActivity.class);
		login.tryGuideLogin(dao.findTryUser(1), dao);
		assertTrue(App.follow(login) instanceof WanningActivity);
		assertEquals(userOn(SharePrefUtil.getInt(App.context(), "userId", 0)).getString("loginName"), stored.login_name);
		// A successful guide login raises the stored count from 1 to 2.
		assertEquals(2, dao.findTryUser(1).count);
	}

	@Test
	public void logOutFromTheSettingsThenTheNextStartStaysOnTheLoginScreen() {
		MainActivity home = App.signIn(null);
		home.findViewById(R.id.rb3).performClick();
		Activity centre = App.follow(home);
		assertTrue(centre instanceof PersonalCenter);
		centre.findViewById(R.id.rl_system_setting).performClick();
		Activity settings = App.follow(centre);
		assertTrue(settings instanceof SystemSetting);
		settings.findViewById(R.id.exit).performClick();
		assertTrue(App.follow(settings) instanceof LoginActivity);
		// Logging out finishes both the settings screen and home, and a fresh FirstActivity then
		// routes to LoginActivity instead of home.
		assertTrue(settings.isFinishing() && home.isFinishing());
		assertTrue(App.follow(App.open(FirstActivity.class)) instanceof LoginActivity);
	}
}
