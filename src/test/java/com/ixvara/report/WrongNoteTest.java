package com.ixvara.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.ixvara.report.activity.AddWrong;
import com.ixvara.report.activity.ModifyWrong;
import com.ixvara.report.activity.WrongNote;
import com.ixvara.report.server.StandInServer;
import com.ixvara.report.utils.JsonUtil;
import java.io.File;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16-18: the wrong-question notebook: list, filter, zoom and delete; add; modify. */
@RunWith(RobolectricTestRunner.class)
public class WrongNoteTest {

	@Before
	public void setUp() {
		App.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Home's wrong-question tab -> the notebook. */
	static WrongNote openNote(MainActivity home) {
		// Home's rb2 tab starts the notebook. App.follow hands it back, cast to WrongNote.
		home.findViewById(R.id.rb2).performClick();
		return (WrongNote) App.follow(home);
	}

	static JSONArray questions() throws Exception {
		// The list is asked for by studentId, as a query parameter.
		return App.call("GET", "/report_card/v01/question/list?studentId="
				+ JsonUtil.appBean.data.selectedStudentInfo.studentId, null, null).getJSONArray("data");
	}

	static void addQuestion(int subjectId, String description, String images) throws Exception {
		// Subject ids match the names the screens show: 1 is 语文, 2 is 数学 and 3 is 英语, as the tests
		// below confirm.
		App.call("POST", "/report_card/v01/question/add", "application/json", new JSONObject()
				.put("description", description).put("images", images).put("subjectId", subjectId)
				.put("studentId", JsonUtil.appBean.data.selectedStudentInfo.studentId).toString());
	}

	/** Swipes the list's row left with the finger and returns its menu (item 0 modify, 1 delete). */
	static ViewGroup swipeOpen(ListView list, int row) {
		// The row is counted among the visible children, not by adapter position.
		View view = list.getChildAt(row);
		// The swipe starts 20 px inside the right edge, halfway down the row.
		float x = list.getWidth() - 20, y = view.getTop() + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A 200 px move left in 50 ms, then a lift at 100 ms, makes one quick swipe.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 200, y, 0));
		// The row's second child is its menu, which the swipe must leave visible.
		ViewGroup menu = (ViewGroup) ((ViewGroup) view).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		return menu;
	}

	/** Opens the photo choices, takes a picture with the camera, and waits until it is uploaded. */
	static void takePhoto(Activity screen, int photoButton) throws Exception {
		screen.findViewById(photoButton).performClick();
		screen.findViewById(R.id.camera).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		// The photo button's camera choice must start the system camera intent.
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera answers with a 64x48 bitmap in the "data" extra.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		// The boxed Integer from field() is unboxed for the comparison with 3.
		App.waitUntil(() -> (int) field(screen, "upload") == 3); // the server's path for it has come back
		// savePath is read after the upload has answered, then its file on the sd card is removed.
		new File((String) field(screen, "savePath")).delete(); // the copy the screen kept on the sd card
	}

	static Object field(Object screen, String name) {
		try {
			java.lang.reflect.Field field = screen.getClass().getDeclaredField(name);
			field.setAccessible(true);
			// This reads any field declared on the screen's own class, boxed as an Object.
			return field.get(screen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void listsFiltersZoomsAndDeletesWrongQuestions() throws Exception {
		MainActivity home = App.signIn("小明");
		addQuestion(1, "古诗默写", "");
		// Only the second question has a picture, served from the server's /images/ path.
		addQuestion(2, "分数加法", App.server() + "/images/question-2.png");
		WrongNote note = openNote(home);
		ListView list = note.findViewById(R.id.listview);
		App.waitUntil(() -> list.getChildCount() == 2);

		note.findViewById(R.id.icon_up).performClick();
		// The filter's subject list lives in the latest popup window, not in the notebook's own
		// views.
		ListView subjects = shadowOf((Application) App.context()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.wrong_note_filter_listview);
		App.waitUntil(() -> App.withText(subjects, "数学") != null);
		View math = App.withText(subjects, "数学");
		// The item is clicked at its own position, so the pick matches the row showing 数学.
		subjects.performItemClick(math, subjects.getPositionForView(math), 0);
		App.waitUntil(() -> list.getChildCount() == 1);
		// The filtered row shows both its description and its subject name.
		assertNotNull(App.withText(list, "分数加法"));
		assertNotNull(App.withText(list, "数学"));

		list.getChildAt(0).findViewById(R.id.item_wrongnote_image).performClick();
		Dialog zoom = ShadowDialog.getLatestDialog();
		ImageView image = zoom.findViewById(R.id.image);
		// the server's placeholder picture is 240 pixels wide (the loading image is 48)
		App.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 240);
		assertTrue(zoom.isShowing());
		assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType()); // PhotoView zooms it
		// Tapping the zoomed picture closes the dialog.
		image.performClick();
		assertFalse(zoom.isShowing());

		// Menu item 1 of row 0 deletes the question. The server then keeps only 古诗默写, and the
		// filtered list is left empty.
		swipeOpen(list, 0).getChildAt(1).performClick();
		App.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, questions().length());
		assertEquals("古诗默写", questions().getJSONObject(0).getString("description"));
		App.waitUntil(() -> list.getChildCount() == 0);

		// all subjects again: the deleted question is gone from them too
		note.findViewById(R.id.icon_up).performClick();
		ListView again = shadowOf((Application) App.context()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.wrong_note_filter_listview);
		App.waitUntil(() -> App.withText(again, "全部") != null);
		// 全部 is at position 0 of the filter list.
		again.performItemClick(App.withText(again, "全部"), 0, 0);
		App.waitUntil(() -> list.getChildCount() == 1);
		assertNotNull(App.withText(list, "古诗默写"));
	}

	@Test
	public void addsAWrongQuestionWithSubjectDescriptionAndPhoto() throws Exception {
		WrongNote note = openNote(App.signIn("小红"));
		// A student with no questions sees this message instead of rows.
		App.waitUntil(() -> ((TextView) note.findViewById(R.id.tv_list_message)).getText().toString().equals("尚无错题信息"));
		note.findViewById(R.id.bar_right_icon).performClick();
		AddWrong add = (AddWrong) App.follow(note);
		add.findViewById(R.id.ll).performClick();
		// Subject item 2 is saved as subjectId 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 英语, the subjects in server order
		((TextView) add.findViewById(R.id.wrong_context)).setText("完形填空第3题");
		takePhoto(add, R.id.camera_click_rl);
		add.findViewById(R.id.right_more_click).performClick();
		App.waitUntil(add::isFinishing);

		// the camera's picture is kept in the app's picture folder
		String photo = shadowOf(add).getResultIntent().getStringExtra("imagePath");
		// The result's imagePath points at the saved camera copy in the app's picture folder.
		assertEquals("/sdcard/myImage", new File(photo).getParent());
		JSONObject question = questions().getJSONObject(0);
		assertEquals(3, question.getInt("subjectId"));
		assertEquals("完形填空第3题", question.getString("description"));
		assertTrue(question.getString("images").startsWith(App.server() + "/files/"));

		// back on the notebook, which reloads when it comes to the front again
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(note);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(note);
		ListView list = note.findViewById(R.id.listview);
		App.waitUntil(() -> App.withText(list, "完形填空第3题") != null);
		assertNotNull(App.withText(list, "英语"));
	}

	@Test
	public void anEmptyDescriptionWithoutAPhotoIsRefused() throws Exception {
		WrongNote note = openNote(App.signIn("小丽"));
		note.findViewById(R.id.bar_right_icon).performClick();
		AddWrong add = (AddWrong) App.follow(note);
		add.findViewById(R.id.right_more_click).performClick();
		// Without a description or a photo, saving is refused. The screen stays open and nothing
		// reaches the server.
		assertEquals("描述内容为空", ShadowToast.getTextOfLatestToast());
		App.settle(300);
		assertFalse(add.isFinishing());
		assertEquals(0, questions().length());
	}

	@Test
	public void modifiesAWrongQuestionsDescriptionSubjectAndPhoto() throws Exception {
		MainActivity home = App.signIn("小刚");
		addQuestion(1, "拼音", App.server() + "/images/question-old.png");
		WrongNote note = openNote(home);
		ListView list = note.findViewById(R.id.listview);
		App.waitUntil(() -> list.getChildCount() == 1);
		// Menu item 0 opens the modify screen with the question's fields filled in.
		swipeOpen(list, 0).getChildAt(0).performClick();
		ModifyWrong modify = (ModifyWrong) App.follow(note);
		TextView description = modify.findViewById(R.id.modify_wrong_context);
		assertEquals("拼音", description.getText().toString());
		assertEquals("语文", ((TextView) modify.findViewById(R.id.modify_wrong_select_type)).getText().toString());

		modify.findViewById(R.id.modify_wrong_ll).performClick();
		// Subject item 1 is saved as subjectId 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 数学
		description.setText("应用题");
		takePhoto(modify, R.id.modify_wrong_camera_click_rl);
		modify.findViewById(R.id.right_more_click).performClick();
		App.waitUntil(modify::isFinishing);

		JSONObject question = questions().getJSONObject(0);
		assertEquals(2, question.getInt("subjectId"));
		assertEquals("应用题", question.getString("description"));
		// The new photo replaces the old image URL with one under /files/.
		assertTrue(question.getString("images").startsWith(App.server() + "/files/"));
	}

	@Test
	public void allSubjectsPickedBeforeTheListHasComeLeaveTheNotebookEmpty() throws Exception {
		MainActivity home = App.signIn("小明");
		addQuestion(1, "古诗默写", "");
		String list = "/report_card/v01/question/list";
		// Every list request is answered with 500 while the override is in place.
		StandInServer.reply(list, 500, "{}");
		try {
			WrongNote note = openNote(home);
			App.waitUntil(() -> "亲,请您检查网络~".equals(ShadowToast.getTextOfLatestToast()));
			note.findViewById(R.id.icon_up).performClick();
			ListView subjects = shadowOf((Application) App.context()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.wrong_note_filter_listview);
			App.waitUntil(() -> App.withText(subjects, "全部") != null);
			// Picking 全部 while no list has loaded leaves the notebook empty and open.
			subjects.performItemClick(App.withText(subjects, "全部"), 0, 0);
			App.settle(300);
			assertEquals(0, ((ListView) note.findViewById(R.id.listview)).getChildCount());
			assertFalse(note.isFinishing());
		} finally {
			StandInServer.reply(list, 0, null);
		}
	}

	@Test
	public void theNotebookOpenedWithoutTheAppDataShowsNoStudent() {
		// With the shared app data cleared, the notebook has no selected student to list.
		JsonUtil.appBean = null; // as when the app's process was restored on this screen
		WrongNote note = App.open(WrongNote.class);
		assertEquals("尚无学生信息", ((TextView) note.findViewById(R.id.tv_list_message)).getText().toString());
	}

	/** Takes a picture whose upload the server answers with an error, and waits for its message. */
	static void takeFailingPhoto(Activity screen, int photoButton) {
		// Earlier toasts are cleared so that only this upload's message can satisfy the wait.
		ShadowToast.reset();
		String upload = "/report_card/v01/files/questions/images/";
		StandInServer.reply(upload, 500, "{}");
		try {
			screen.findViewById(photoButton).performClick();
			screen.findViewById(R.id.camera).performClick();
			Intent camera = shadowOf(screen).getNextStartedActivity();
			shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
			// String.valueOf turns a missing toast into "null", so startsWith never meets a null.
			App.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传失败"));
		} finally {
			StandInServer.reply(upload, 0, null);
		}
		// savePath is read after the failed upload, so the screen must have set it even though the
		// upload failed.
		new File((String) field(screen, "savePath")).delete();
	}

	@Test
	public void aFailedPhotoUploadLeavesTheQuestionSavableWithItsDescription() throws Exception {
		MainActivity home = App.signIn("小明");
		WrongNote note = openNote(home);
		note.findViewById(R.id.bar_right_icon).performClick();
		AddWrong add = (AddWrong) App.follow(note);
		((TextView) add.findViewById(R.id.wrong_context)).setText("阅读理解");
		// The failed upload leaves the screen open, and the description is still saved without a
		// photo.
		takeFailingPhoto(add, R.id.camera_click_rl);
		add.findViewById(R.id.right_more_click).performClick();
		App.waitUntil(add::isFinishing);
		assertEquals("阅读理解", questions().getJSONObject(0).getString("description"));

		InstrumentationRegistry.getInstrumentation().callActivityOnPause(note);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(note);
		ListView list = note.findViewById(R.id.listview);
		App.waitUntil(() -> list.getChildCount() == 1);
		// The reloaded row's modify item opens the same question for editing.
		swipeOpen(list, 0).getChildAt(0).performClick();
		ModifyWrong modify = (ModifyWrong) App.follow(note);
		((TextView) modify.findViewById(R.id.modify_wrong_context)).setText("阅读理解第2题");
		takeFailingPhoto(modify, R.id.modify_wrong_camera_click_rl);
		modify.findViewById(R.id.right_more_click).performClick();
		App.waitUntil(modify::isFinishing);
		// The edited description is saved even though its photo upload failed too.
		assertEquals("阅读理解第2题", questions().getJSONObject(0).getString("description"));
	}
}
