/*
 * Checks home, its sliding menu of students and the share actions under Robolectric, with
 * App.server() called before each test. Tests prepare data by posting to the server with App.call
 * and open MainActivity. They wait for its asynchronous loads, then assert on views, on
 * JsonUtil.appBean, and on what the server's init endpoint returns. The share test reads the
 * static log lists of the Tencent and WXAPIFactory classes, which it clears first.
 */
package com.ixvara.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.view.ShowGuidePage;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8, 9 and 10: home, the students' sliding menu, sharing the trend. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		App.server();
	}

	/** Two reports for the selected student: maths goes from 70 to 95. */
	static MainActivity homeWithTrend() throws Exception {
		App.signIn("小明");
		int studentId = JsonUtil.appBean.data.selectedStudentInfo.studentId;
		for (int score : new int[] { 70, 95 }) {
			App.call("POST", "/report_card/v01/report/add", "application/json", new JSONObject()
					.put("studentId", studentId).put("reportName", "月考").put("reportType", 1)
					.put("scoreList", new org.json.JSONArray().put(new JSONObject().put("subjectId", 2).put("score", score)))
					.toString());
		}
		// A new home is opened after the reports are posted and is returned only once its score
		// reads 25, that is 95 - 70.
		MainActivity home = App.open(MainActivity.class);
		App.waitUntil(() -> "25".equals(((TextView) home.findViewById(R.id.score)).getText().toString()));
		return home;
	}

	@Test
	public void homeShowsTheSelectedStudentAndTheTrend() throws Exception {
		MainActivity home = homeWithTrend();
		assertEquals("小明", ((TextView) home.findViewById(R.id.student_name)).getText().toString());
		assertEquals("数学 上升", ((TextView) home.findViewById(R.id.subjects)).getText().toString());
	}

	@Test
	public void theGuideOverlayShowsOnceWhenThereIsNoStudent() {
		// Signing in with no student shows the guide overlay on the first home. A second home,
		// checked once its name falls back to "--", leaves the overlay hidden.
		MainActivity home = App.signIn(null);
		assertTrue(((ShowGuidePage) home.findViewById(R.id.show_page)).isShow());
		MainActivity again = App.open(MainActivity.class);
		App.waitUntil(() -> "--".equals(((TextView) again.findViewById(R.id.student_name)).getText().toString()));
		assertFalse(((ShowGuidePage) again.findViewById(R.id.show_page)).isShow());
	}

	@Test
	public void pickingAStudentInTheMenuSelectsItOnTheServerAndHomeShowsItsPhotoOrNone() throws Exception {
		MainActivity home = App.signIn("小明");
		int userId = JsonUtil.appBean.data.user.userId;
		// The first student gets a photo served from the server's images path and a second student
		// is added with an empty photo. The menu thus holds two students, and only the first has
		// an image to load.
		App.call("POST", "/report_card/v01/students/modify", "application/json", new JSONObject().put("name", "小明")
				.put("studentId", JsonUtil.appBean.data.selectedStudentInfo.studentId).put("gradeId", 3)
				.put("photo", App.server() + "/images/xiaoming.png").toString());
		App.call("POST", "/report_card/v01/students/add", "application/json",
				new JSONObject().put("userId", userId).put("name", "小红").put("gradeId", 2).put("photo", "").toString());
		MainActivity menuHome = App.open(MainActivity.class);
		App.waitUntil(() -> JsonUtil.appBean.data.studentInfoList.size() == 2);
		ImageView photo = menuHome.findViewById(R.id.iv_about);
		// A resource id of -1 means the drawable was not built from a resource, that is, the
		// loaded photo. The empty photo later falls back to the default_student resource.
		App.waitUntil(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() == -1); // 小明's photo
		ListView[] menu = new ListView[1]; // each load of home puts in a new menu
		App.waitUntil(() -> (menu[0] = menuHome.findViewById(R.id.left_menu_listview)).getAdapter() != null
				&& menu[0].getAdapter().getCount() == 2);
		View row = App.withText(menu[0], "小红");
		// Picking the second row must update appBean, home's name, the photo and the server's init
		// data, checked in turn.
		menu[0].performItemClick(row, 1, 1);
		App.waitUntil(() -> "小红".equals(JsonUtil.appBean.data.selectedStudentInfo.name));
		assertEquals("小红", ((TextView) menuHome.findViewById(R.id.student_name)).getText().toString());
		App.settle(300); // the failed load of no photo
		assertEquals(R.drawable.default_student, shadowOf(photo.getDrawable()).getCreatedFromResId());
		JSONObject init = App.call("GET", "/report_card/v02/init/" + userId, null, null);
		assertEquals("小红", init.getJSONObject("data").getJSONObject("selectedStudentInfo").getString("name"));
	}

	@Test
	public void leavingHomeRightAfterPickingAStudentIsQuiet() throws Exception {
		App.signIn("小明");
		int userId = JsonUtil.appBean.data.user.userId;
		App.call("POST", "/report_card/v01/students/add", "application/json",
				new JSONObject().put("userId", userId).put("name", "小红").put("gradeId", 2).put("photo", "").toString());
		// The controller is kept so the screen can be paused, stopped and destroyed right after
		// the pick, before its reload answers.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		ListView[] menu = new ListView[1]; // each load of home puts in a new menu
		App.waitUntil(() -> (menu[0] = screen.get().findViewById(R.id.left_menu_listview)).getAdapter() != null
				&& menu[0].getAdapter().getCount() == 2);
		menu[0].performItemClick(App.withText(menu[0], "小红"), 1, 1);
		screen.pause().stop().destroy();
		// the menu's reload of home answers after home has gone
		App.waitUntil(() -> "小红".equals(JsonUtil.appBean.data.selectedStudentInfo.name));
		AtomicBoolean reloaded = new AtomicBoolean();
		// AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so once this task has run,
		// work queued before it has finished. The settle then lets posted callbacks run against
		// the destroyed screen; the test passes if nothing throws.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> reloaded.set(true));
		App.waitUntil(reloaded::get);
		App.settle(100);
		JSONObject init = App.call("GET", "/report_card/v02/init/" + userId, null, null);
		assertEquals("小红", init.getJSONObject("data").getJSONObject("selectedStudentInfo").getString("name"));
	}

	@Test
	public void eachShareItemReachesItsStandInWithTheTrend() throws Exception {
		MainActivity home = homeWithTrend();
		String[] items = { "分享到QQ空间", "分享到QQ", "分享到微信朋友圈", "分享到微信好友" };
		// The logs are static and outlive a test, so they are cleared before the four items are
		// tapped.
		Tencent.log.clear();
		WXAPIFactory.log.clear();
		for (String item : items) {
			// Each item needs the title menu reopened and its share option tapped, which opens a
			// dialog listing the share items.
			home.findViewById(R.id.bar_right_icon).performClick();
			PopupWindow top = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			top.getContentView().findViewById(R.id.pop_rb3).performClick();
			Dialog sheet = ShadowDialog.getLatestDialog();
			App.withText(sheet.getWindow().getDecorView(), item).performClick();
			App.settle(50);
		}
		// The two QQ items land in the Tencent log in tap order, Qzone then QQ. The two WeChat
		// items land in the WXAPIFactory log, timeline first, then friends.
		assertEquals(2, Tencent.log.size());
		assertTrue(Tencent.log.get(0).startsWith("shareToQzone title=成绩变动"));
		assertTrue(Tencent.log.get(0).contains("[号外]小明最近数学上升了25分"));
		assertTrue(Tencent.log.get(1).startsWith("shareToQQ title=成绩变动"));
		assertEquals(2, WXAPIFactory.log.size());
		assertTrue(WXAPIFactory.log.get(0).contains("title=成绩变动") && WXAPIFactory.log.get(0).endsWith("timeline=true"));
		assertTrue(WXAPIFactory.log.get(1).endsWith("timeline=false"));
	}
}
