/*
 * Robolectric tests for adding students from the home menu and for editing and deleting them from
 * the modify list. Each test checks the screens and also the server's studentInfoList, read from
 * /report_card/v02/init/{userId}. Photo picking is simulated by answering the started album or
 * camera intent with receiveResult. Upload progress is read by reflection from each screen's
 * private int field upload, where 3 means answered and 0 means failed. back() hands a finished
 * screen's result to the screen that started it, by hand, and tests call it before checking the
 * starter.
 */
package com.ixvara.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.ixvara.report.activity.AddStudent;
import com.ixvara.report.activity.ModifyList;
import com.ixvara.report.activity.ModifyMessage;
import com.ixvara.report.server.StandInServer;
import com.ixvara.report.utils.JsonUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: add a student from the menu; edit one and delete one from the modify list. */
@RunWith(RobolectricTestRunner.class)
public class StudentTest {

	@Before
	public void setUp() {
		App.server();
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// Each adapter item is taken as a String, so this suits only adapters whose items are
		// names.
		for (int k = 0; k < list.getAdapter().getCount(); k++) {
			names.add((String) list.getAdapter().getItem(k));
		}
		return names;
	}

	static ListView menu(MainActivity home) {
		return (ListView) home.findViewById(R.id.left_menu_listview);
	}

	static JSONArray students(int userId) throws Exception {
		// The order of this array is relied on: index 0 is the first student, and index 1 is the
		// one added after it.
		return App.call("GET", "/report_card/v02/init/" + userId, null, null).getJSONObject("data")
				.getJSONArray("studentInfoList");
	}

	/** Picks item `which` in the list dialog the click opened. */
	static void choose(int which) {
		// The latest alert dialog is the list the click just opened. choose(1) picks the second
		// entry, which is saved as gradeId 2, and choose(5) gives gradeId 6.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
	}

	/** Waits until the screen's photo upload has answered (its upload state is 3). */
	static void uploaded(Activity screen) {
		uploadState(screen, 3);
	}

	static void uploadState(Activity screen, int state) {
		App.waitUntil(() -> {
			try {
				// getDeclaredField looks only at the screen's own class, so upload must be
				// declared there and be an int.
				java.lang.reflect.Field f = screen.getClass().getDeclaredField("upload");
				f.setAccessible(true);
				return f.getInt(screen) == state;
			} catch (ReflectiveOperationException e) {
				// Reflection failures become an unchecked AssertionError, so the lambda can throw
				// them.
				throw new AssertionError(e);
			}
		});
	}

	/** Picks a photo in the album for the screen, as the album hands it back. */
	static void pickAlbumPhoto(Activity screen, int portrait) throws Exception {
		// The portrait opens the photo choices, and select_photo starts the album intent answered
		// below.
		screen.findViewById(portrait).performClick();
		screen.findViewById(R.id.select_photo).performClick();
		// A real 60x60 PNG is written to the cache, so the screen can open the file behind the
		// returned Uri.
		File photo = new File(App.context().getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The album's intent is answered with RESULT_OK and the file's Uri as data.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
	}

	/** Picks a photo whose upload the server fails after it has begun, and waits for that answer. */
	static void failedUpload(Activity screen, int portrait) throws Exception {
		String photos = "/report_card/v01/files/photos/";
		// Every photo upload to this path is answered with 500.
		StandInServer.reply(photos, 500, "{}");
		try {
			pickAlbumPhoto(screen, portrait);
			App.waitUntil(() -> StandInServer.replied(photos));
			// Running the main looper's queued work lets the upload's start (state 1 or 2) post
			// first. Otherwise the 0 from before the upload could satisfy the wait.
			shadowOf(Looper.getMainLooper()).idle(); // the upload's start is in (state 1 or 2)
			uploadState(screen, 0);
		} finally {
			// The override is undone in finally, even when a wait fails.
			StandInServer.reply(photos, 0, null);
		}
	}

	/** Hands the screen's finish result back to the screen that started it. */
	static void back(Activity from, Activity to) {
		App.waitUntil(from::isFinishing);
		// The screen's own intent is passed as the request being answered, with the result code
		// and intent it finished with.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		App.settle(100);
	}

	@Test
	public void addAStudentWithAnAlbumPhotoFromTheMenu() throws Exception {
		MainActivity home = App.signIn("小明");
		int userId = JsonUtil.appBean.data.user.userId;
		App.waitUntil(() -> menu(home).getAdapter() != null && menu(home).getAdapter().getCount() == 1);
		home.findViewById(R.id.add_student).performClick();
		Activity add = App.follow(home);
		assertTrue(add instanceof AddStudent);
		((EditText) add.findViewById(R.id.student_name)).setText(" 小红 ");
		add.findViewById(R.id.student_class).performClick();
		// Picking the second grade gives 小学二年级 in the menu and gradeId 2 on the server.
		choose(1);
		pickAlbumPhoto(add, R.id.student_portrait);
		uploaded(add);
		add.findViewById(R.id.right_more_click).performClick();
		back(add, home);
		// the menu lists each name once until home comes back and reloads
		assertEquals(Arrays.asList("小明"), names(menu(home)));
		// Resuming home reloads the menu from the server, so the new student appears only after
		// this.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		App.waitUntil(() -> menu(home).getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("小明", "小红"), names(menu(home)));
		// The text view sits inside its row, so its parent holds the row's grade view.
		android.view.View row = (android.view.View) App.withText(menu(home), "小红").getParent();
		assertEquals("小学二年级", ((TextView) row.findViewById(R.id.item_grade_textview)).getText().toString());
		JSONObject added = students(userId).getJSONObject(1);
		assertEquals("小红", added.getString("name"));
		assertEquals(2, added.getInt("gradeId"));
		// The uploaded photo is stored as a URL under the server's /files/ path.
		assertTrue(added.getString("photo").startsWith(App.server() + "/files/"));
	}

	@Test
	public void aBlankNameOrNoGradeIsRefused() throws Exception {
		App.signIn("小明");
		int userId = JsonUtil.appBean.data.user.userId;
		Activity add = App.open(AddStudent.class);
		((EditText) add.findViewById(R.id.student_name)).setText("  ");
		add.findViewById(R.id.right_more_click).performClick();
		assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.student_name)).setText("小红");
		add.findViewById(R.id.right_more_click).performClick();
		// With a name but no grade, saving is refused with a different message.
		assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
		App.settle(300);
		assertFalse(add.isFinishing());
		// Neither refusal reached the server: it still holds only the signed-in user's first
		// student.
		assertEquals(1, students(userId).length());
	}

	@Test
	public void aFailedSaveKeepsTheScreenAndADoubleTapAddsTheStudentOnce() throws Exception {
		App.signIn("小明");
		int userId = JsonUtil.appBean.data.user.userId;
		Activity add = App.open(AddStudent.class, new Intent(App.context(), AddStudent.class)
				.putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("小明"))));
		((EditText) add.findViewById(R.id.student_name)).setText("小红");
		add.findViewById(R.id.student_class).performClick();
		choose(1);
		String post = "/report_card/v01/students/add";
		// Adding a student is answered with 500 until the override is undone.
		StandInServer.reply(post, 500, "{}");
		add.findViewById(R.id.right_more_click).performClick();
		App.waitUntil(() -> "添加学生失败".equals(ShadowToast.getTextOfLatestToast()));
		StandInServer.reply(post, 0, null);
		assertFalse(add.isFinishing());
		// After the failure, the screen stays open and the server still holds one student.
		assertEquals(1, students(userId).length());
		// saving again, with a second tap before the post has answered
		add.findViewById(R.id.right_more_click).performClick();
		add.findViewById(R.id.right_more_click).performClick();
		App.waitUntil(add::isFinishing);
		App.settle(500);
		// Two taps add the student once: the result list gains 小红 a single time, and the server
		// holds two students.
		assertEquals(Arrays.asList("小明", "小红"), shadowOf(add).getResultIntent().getStringArrayListExtra("data"));
		assertEquals(2, students(userId).length());
	}

	@Test
	public void afterAFailedPhotoUploadBothScreensStillSave() throws Exception {
		App.signIn("小明");
		int userId = JsonUtil.appBean.data.user.userId;
		Activity add = App.open(AddStudent.class);
		((EditText) add.findViewById(R.id.student_name)).setText("小红");
		add.findViewById(R.id.student_class).performClick();
		choose(1);
		// With the upload failed, its state is back at 0, and the save still goes ahead without a
		// photo.
		failedUpload(add, R.id.student_portrait);
		add.findViewById(R.id.right_more_click).performClick();
		App.waitUntil(add::isFinishing);
		assertEquals("小红", students(userId).getJSONObject(1).getString("name"));

		// The edit screen takes the student's name, its position in the list, and the full name
		// list as extras.
		Activity edit = App.open(ModifyMessage.class, new Intent(App.context(), ModifyMessage.class)
				.putExtra("name", "小明").putExtra("position", 0)
				.putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("小明", "小红"))));
		((EditText) edit.findViewById(R.id.modify_edit_student_name)).setText("小华");
		failedUpload(edit, R.id.modify_student_portrait);
		edit.findViewById(R.id.right_more_click).performClick();
		App.waitUntil(edit::isFinishing);
		assertEquals("小华", students(userId).getJSONObject(0).getString("name"));
	}

	@Test
	public void editAStudentWithACameraPhotoThenDeleteAnother() throws Exception {
		App.signIn("小明");
		int userId = JsonUtil.appBean.data.user.userId;
		// 小红 is added directly on the server with an empty photo, so home's menu starts with two
		// students.
		App.call("POST", "/report_card/v01/students/add", "application/json",
				new JSONObject().put("userId", userId).put("name", "小红").put("gradeId", 2).put("photo", "").toString());
		MainActivity home = App.open(MainActivity.class);
		App.waitUntil(() -> menu(home).getAdapter() != null && menu(home).getAdapter().getCount() == 2);
		home.findViewById(R.id.rl_modify_student).performClick();
		Activity list = App.follow(home);
		assertTrue(list instanceof ModifyList);
		ListView rows = (ListView) list.findViewById(R.id.lv);
		// The row for 小红 is at position 1.
		rows.performItemClick(App.withText(rows, "小红"), 1, 1);
		Activity edit = App.follow(list);
		assertTrue(edit instanceof ModifyMessage);
		((EditText) edit.findViewById(R.id.modify_edit_student_name)).setText("小华");
		edit.findViewById(R.id.modify_edit_student_class).performClick();
		// Picking entry 5 is saved as gradeId 6.
		choose(5);
		// The picture folder is on external storage, which has to read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(App.context().getExternalFilesDir(null), "myImage");
		folder.mkdirs();
		// The folder's names before the photo let the check below find only the new file.
		List<String> before = Arrays.asList(folder.list());
		edit.findViewById(R.id.modify_student_portrait).performClick();
		edit.findViewById(R.id.camera).performClick();
		// The camera answers with a 60x60 bitmap in the "data" extra, as a thumbnail result.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
		uploaded(edit);
		// the camera's picture is kept in the app's picture folder
		assertTrue(Arrays.stream(folder.list()).anyMatch(name -> name.endsWith(".jpg") && !before.contains(name)));
		edit.findViewById(R.id.right_more_click).performClick();
		// Both taps come before the answer, and the server still ends up with a single updated
		// student.
		edit.findViewById(R.id.right_more_click).performClick(); // a second tap before the answer posts nothing more
		back(edit, list);
		assertEquals(Arrays.asList("小明", "小华"), names(rows));
		// the shared list holds the server's students as saved
		assertEquals("小华", JsonUtil.appBean.data.studentInfoList.get(1).name);
		assertEquals(6, JsonUtil.appBean.data.studentInfoList.get(1).gradeId);
		JSONObject edited = students(userId).getJSONObject(1);
		assertEquals("小华", edited.getString("name"));
		assertEquals(6, edited.getInt("gradeId"));
		assertTrue(edited.getString("photo").startsWith(App.server() + "/files/"));

		// Clicking 小明 opens a screen whose delete_student button removes that student.
		rows.performItemClick(App.withText(rows, "小明"), 0, 0);
		Activity delete = App.follow(list);
		delete.findViewById(R.id.delete_student).performClick();
		back(delete, list);
		assertEquals(Arrays.asList("小华"), names(rows));
		// The server is polled until it holds a single student.
		App.waitUntil(() -> {
			try {
				return students(userId).length() == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		JSONObject left = students(userId).getJSONObject(0);
		assertEquals("小华", left.getString("name"));
		// With 小明 deleted, the remaining student 小华 is marked as selected.
		assertEquals(1, left.getInt("isSelected"));
	}
}
