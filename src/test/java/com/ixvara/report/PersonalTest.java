/*
 * Drives the personal-centre screens under Robolectric against the server from App.server(). Each
 * test signs a user in, seeds data over HTTP with App.call, then clicks through PersonalCenter,
 * Person_Setting, IdeaReturn and the about page. The static helpers centre, text and edit are
 * shared, and PointsTest reuses centre and text. centre returns only once the points counter shows
 * the expected value, so counters read after it have loaded. Tests that force a server reply with
 * StandInServer.reply set it back in a finally block, so a failing step does not leave the forced
 * reply for later tests.
 */
package com.ixvara.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.ixvara.report.activity.About_UsActivity;
import com.ixvara.report.activity.IdeaReturn;
import com.ixvara.report.activity.MineIntegralActivity;
import com.ixvara.report.activity.MineOrderActivity;
import com.ixvara.report.activity.Person_Setting;
import com.ixvara.report.activity.PersonalCenter;
import com.ixvara.report.activity.ShoppingcarActivity;
import com.ixvara.report.activity.SystemSetting;
import com.ixvara.report.server.StandInServer;
import com.ixvara.report.utils.JsonUtil;
import org.json.JSONArray;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19 to 22: the personal centre, the profile, feedback, about us. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

	@Before
	public void setUp() {
		// JUnit runs this before every test, so the server is up before any screen or App.call
		// needs it; the returned address is not used here.
		App.server();
	}

	/** Home -> the personal centre, once its counters have loaded. */
	static PersonalCenter centre(MainActivity home, String points) {
		// rb3 is the home tab that opens the personal centre; App.follow then returns the activity
		// that click started.
		home.findViewById(R.id.rb3).performClick();
		PersonalCenter centre = (PersonalCenter) App.follow(home);
		// The counters load after the screen opens, so waiting on the points text both gives them
		// time and checks the value the caller expects.
		App.waitUntil(() -> points.equals(text(centre, R.id.ll_mine_integral_count)));
		return centre;
	}

	static String text(Activity a, int id) {
		// The view with this id must be a TextView, or the cast throws ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theCentreShowsPointsCartAndOrdersAndOpensItsEntries() throws Exception {
		MainActivity home = App.signIn("小明");
		int userId = JsonUtil.appBean.data.user.userId;
		// Points are set on the server first, so the centre's counter has a known value, 120, to
		// wait for.
		StandInServer.setPoints(userId, 120);
		// Adds goods 1, 2 and 3, one of each, giving three cart rows.
		for (int goods = 1; goods <= 3; goods++) {
			App.call("GET", "/report_card/v03/shoppingCar/" + userId + "/addCommodity/" + goods + "?count=1", null, null);
		}
		// Index 2 is the third cart row; its id is what the order below refers to.
		int row = App.call("GET", "/report_card/v03/shoppingCar/" + userId, null, null).getJSONArray("data")
				.getJSONObject(2).getInt("id");
		// order/save needs a consignee id, so an address is created and its id kept.
		int address = App.call("POST", "/report_card/v03/consignee/add", "application/json", new JSONObject()
				.put("userId", userId).put("consigneeName", "王芳").put("consigneeAddress", "人民路1号")
				.put("consigneePhone", "13800000002").put("addressRange", "北京市东城区").toString())
				.getJSONObject("data").getInt("id");
		// Orders one of the third row; the asserts below then expect the cart count to go from 3
		// to 2 and the order count to be 1.
		App.call("POST", "/report_card/v03/order/save", "application/json", new JSONObject().put("userId", userId)
				.put("commodityInfo", new JSONObject().put("" + row, 1)).put("consigneeId", address)
				.put("price", 99.0).put("remarks", "").toString());

		PersonalCenter centre = centre(home, "120");
		assertEquals("2", text(centre, R.id.ll_shopping_car_count));
		assertEquals("1", text(centre, R.id.ll_mine_order_count));
		// rows and screens are parallel arrays: a click on rows[k] must start screens[k], so both
		// need the same order and length.
		int[] rows = { R.id.head_icon, R.id.tv_editmessage, R.id.ll_mine_integral, R.id.ll_shopping_car,
				R.id.ll_mine_order, R.id.rl_opinion, R.id.rl_about, R.id.rl_system_setting };
		Class<?>[] screens = { Person_Setting.class, Person_Setting.class, MineIntegralActivity.class,
				ShoppingcarActivity.class, MineOrderActivity.class, IdeaReturn.class, About_UsActivity.class,
				SystemSetting.class };
		for (int k = 0; k < rows.length; k++) {
			centre.findViewById(rows[k]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass checks only the
			// start caused by its own click.
			Intent next = shadowOf(centre).getNextStartedActivity();
			assertEquals(screens[k].getName(), next.getComponent().getClassName());
			// Only the points entry is checked for an extra: the current points as the
			// integralcount string.
			if (rows[k] == R.id.ll_mine_integral) {
				assertEquals("120", next.getStringExtra("integralcount"));
			}
		}
	}

	/** Opens the editor from the row, picks the list row with this text (no text: types a new name), saves, hands the result back. */
	static void edit(Person_Setting profile, int rowId, String pick) {
		profile.findViewById(rowId).performClick();
		Activity editor = App.follow(profile);
		// A non-null pick selects an entry in the editor's lv_old list, waiting first because the
		// list may fill in after the editor opens.
		if (pick != null) {
			ListView list = (ListView) editor.findViewById(R.id.lv_old);
			App.waitUntil(() -> App.withText(list, pick) != null);
			android.view.View item = App.withText(list, pick);
			list.performItemClick(item, list.getPositionForView(item), 0);
		} else {
			((EditText) editor.findViewById(R.id.et_name)).setText("王小明");
		}
		// bar_right_icon saves; the editor then finishes by itself, so the wait is on isFinishing.
		editor.findViewById(R.id.bar_right_icon).performClick();
		App.waitUntil(editor::isFinishing);
		// The editor's result code and intent are handed to the profile with receiveResult, as in
		// onActivityResult; the profile texts checked by callers depend on this step.
		shadowOf(profile).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
	}

	@Test
	public void theProfileSavesNameSexAgeAndANewPhoto() throws Exception {
		MainActivity home = App.signIn("小明");
		int userId = JsonUtil.appBean.data.user.userId;
		PersonalCenter centre = centre(home, "100");
		centre.findViewById(R.id.tv_editmessage).performClick();
		Person_Setting profile = (Person_Setting) App.follow(centre);
		// rl3 gets a typed name (no pick); rl4 and rl5 pick the sex and the age from lists.
		edit(profile, R.id.rl3, null);
		edit(profile, R.id.rl4, "女");
		edit(profile, R.id.rl5, "30");
		assertEquals("王小明", text(profile, R.id.tv_name));
		assertEquals("女", text(profile, R.id.tv_sex));
		// The age row adds 岁 to the picked number, e.g. pick 30 shows 30岁.
		assertEquals("30岁", text(profile, R.id.tv_old));

		// Marks external storage as mounted before the photo step, so the camera choice runs with
		// storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		profile.findViewById(R.id.rl1).performClick();
		profile.findViewById(R.id.camera).performClick();
		// Answers the camera intent the profile started with a 40x40 bitmap in the data extra, the
		// form an image-capture result takes for a thumbnail.
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		// The upload is taken as done once the cached user's photo URL lies under the server's
		// /files/ path.
		App.waitUntil(() -> JsonUtil.appBean.data.user.photo.startsWith(App.server() + "/files/"));
		String photo = JsonUtil.appBean.data.user.photo;
		// Leaves the profile and waits for it to finish before reading the user back from the
		// server.
		profile.findViewById(R.id.bar_left_icon).performClick();
		App.waitUntil(profile::isFinishing);

		JSONObject user = App.call("GET", "/report_card/v02/init/" + userId, null, null)
				.getJSONObject("data").getJSONObject("user");
		assertEquals("王小明", user.getString("loginName"));
		// Sex is stored as a number; picking 女 is expected to give 2.
		assertEquals(2, user.getInt("sex"));
		assertEquals(30, user.getInt("age"));
		assertEquals(photo, user.getString("photo"));
	}

	@Test
	public void unsettingTheAgeShowsItUnset() {
		PersonalCenter centre = centre(App.signIn("小明"), "100");
		centre.findViewById(R.id.tv_editmessage).performClick();
		Person_Setting profile = (Person_Setting) App.follow(centre);
		// 未设置 is the list's unset entry; the age text then shows it with no 岁 suffix.
		edit(profile, R.id.rl5, "未设置");
		assertEquals("未设置", text(profile, R.id.tv_old));
	}

	/** Home -> centre -> feedback, once its first poll of the conversation has had time to answer. */
	private static IdeaReturn feedback() {
		PersonalCenter centre = centre(App.signIn("小明"), "100");
		centre.findViewById(R.id.rl_opinion).performClick();
		IdeaReturn feedback = (IdeaReturn) App.follow(centre);
		// A fixed settle is used because an empty conversation gives no view to wait for.
		App.settle(1000);
		return feedback;
	}

	@Test
	public void aFeedbackMessageIsStoredAndShowsInTheConversation() throws Exception {
		IdeaReturn feedback = feedback();
		int userId = JsonUtil.appBean.data.user.userId;
		((EditText) feedback.findViewById(R.id.et_content)).setText("作业太多了");
		feedback.findViewById(R.id.tv_send).performClick();
		ListView conversation = (ListView) feedback.findViewById(R.id.lv_content);
		// The message must first show in the conversation list; findAll then has to hold exactly
		// one stored message with that text.
		App.waitUntil(() -> App.withText(conversation, "作业太多了") != null);
		JSONArray stored = App.call("GET", "/report_card/v01/feedback/findAll/" + userId, null, null).getJSONArray("data");
		assertEquals(1, stored.length());
		assertEquals("作业太多了", stored.getJSONObject(0).getString("message"));
	}

	@Test
	public void aMessageSentBeforeAnyPollHasAnsweredIsStored() {
		PersonalCenter centre = centre(App.signIn("小明"), "100");
		String list = "/report_card/v01/feedback/findAll/" + JsonUtil.appBean.data.user.userId;
		// Forces the conversation poll to fail with HTTP 500, so the send happens while no poll
		// has answered successfully.
		StandInServer.reply(list, 500, "{}");
		IdeaReturn feedback;
		try {
			centre.findViewById(R.id.rl_opinion).performClick();
			feedback = (IdeaReturn) App.follow(centre);
			App.settle(1000);
			((EditText) feedback.findViewById(R.id.et_content)).setText("早上好");
			feedback.findViewById(R.id.tv_send).performClick();
		} finally {
			// Runs even when a step above throws, passing code 0 and no body so later tests do not
			// get the forced 500.
			StandInServer.reply(list, 0, null);
		}
		ListView conversation = (ListView) feedback.findViewById(R.id.lv_content);
		// The message must still appear, so sending does not rely on a poll having succeeded
		// first.
		App.waitUntil(() -> App.withText(conversation, "早上好") != null);
	}

	/** After the app's process has been restarted on one of these screens, no user is loaded. */
	@Test
	public void theCentreAndFeedbackWorkWithoutALoadedUser() {
		// With JsonUtil.appBean null, the centre must still show its title and feedback must
		// answer a send with the 消息发送失败 toast.
		JsonUtil.appBean = null;
		assertEquals("个人中心", text(App.open(PersonalCenter.class), R.id.bar_centre_text));
		IdeaReturn feedback = App.open(IdeaReturn.class);
		App.settle(1000);
		((EditText) feedback.findViewById(R.id.et_content)).setText("你好");
		feedback.findViewById(R.id.tv_send).performClick();
		App.waitUntil(() -> "消息发送失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackClosedByTheSystemStopsPolling() {
		JsonUtil.appBean = null;
		// setup() takes the screen through create, start and resume, so it polls as on a normal
		// open.
		ActivityController<IdeaReturn> screen = Robolectric.buildActivity(IdeaReturn.class).setup();
		App.settle(1000);
		// Closed through the lifecycle, with no back press, as the system would close it.
		screen.pause().stop().destroy();
		App.settle(2500);
		// After 2.5 s of settling, a next-task time of zero on the main looper means nothing,
		// including a poll, is still scheduled.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void anEmptyFeedbackMessageIsNotSent() throws Exception {
		IdeaReturn feedback = feedback();
		int userId = JsonUtil.appBean.data.user.userId;
		// Send is clicked with the content field left empty.
		feedback.findViewById(R.id.tv_send).performClick();
		App.settle(1000);
		// An empty findAll list shows nothing reached the server.
		assertEquals(0, App.call("GET", "/report_card/v01/feedback/findAll/" + userId, null, null)
				.getJSONArray("data").length());
	}

	@Test
	public void aboutUsShowsItsPage() {
		MainActivity home = App.signIn("小明");
		PersonalCenter centre = centre(home, "100");
		centre.findViewById(R.id.rl_about).performClick();
		Activity about = App.follow(centre);
		assertEquals("关于我们", text(about, R.id.bar_centre_text));
		// Searches the whole about window for a view showing the R.string.app_name text.
		assertNotNull(App.withText(about.getWindow().getDecorView(), App.context().getString(R.string.app_name)));
		about.findViewById(R.id.bar_left_icon).performClick();
		// The back icon must finish the page at once, with no wait.
		assertTrue(about.isFinishing());
	}
}
