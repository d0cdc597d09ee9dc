/*
 * Drives the report-card screens under Robolectric: adding reports, listing and changing them, and
 * the analysis list with its chart. App.server() is called before each test. Tests build reports
 * either through the UI or by posting them straight to the server with report(). They then open a
 * screen from home, wait for its asynchronous load with App.waitUntil or App.settle, act on its
 * views, and check both the screen and the stored data through reports() and scores(). Grade
 * pickers list scores from 100 downward, so item n picks 100 - n.
 */
package com.ixvara.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import cn.limc.androidcharts.diagram.SpiderWebChart;
import cn.limc.androidcharts.series.TitleValueEntity;
import com.ixvara.report.activity.AddGrade;
import com.ixvara.report.activity.GradeAnalyze;
import com.ixvara.report.activity.GradeJiLuList;
import com.ixvara.report.activity.ModifyGrade;
import com.ixvara.report.bean.GradeAnalyzeInfo;
import com.ixvara.report.server.StandInServer;
import com.ixvara.report.utils.JsonUtil;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13, 14 and 15: add a report, list and modify reports, the grade analysis. */
@RunWith(RobolectricTestRunner.class)
public class GradeTest {

	@Before
	public void setUp() {
		App.server();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** A report for the student: its type and subjectId, score pairs. */
	static void report(int studentId, String name, int type, int... scores) throws Exception {
		// Scores come in pairs, so an odd trailing value throws at scores[k + 1]. For example,
		// report(id, name, 3, 2, 70, 1, 80) sends subject 2 scored 70, then subject 1 scored 80,
		// in that order.
		JSONArray list = new JSONArray();
		for (int k = 0; k < scores.length; k += 2) {
			list.put(new JSONObject().put("subjectId", scores[k]).put("score", scores[k + 1]));
		}
		App.call("POST", "/report_card/v01/report/add", "application/json", new JSONObject().put("studentId", studentId)
				.put("reportName", name).put("reportType", type).put("scoreList", list).toString());
	}

	/** The student's reports on the server. */
	static JSONArray reports(int studentId) throws Exception {
		// The tests read index 0 of this array as the first report added for the student.
		return App.call("GET", "/report_card/v01/analysis/getBigExamReport?studentId=" + studentId, null, null)
				.getJSONArray("data");
	}

	/** The scores of a report on the server, as subjectId=score in its order. */
	static String scores(JSONObject report) throws Exception {
		StringBuilder sb = new StringBuilder();
		JSONArray list = report.getJSONArray("scoreList");
		for (int k = 0; k < list.length(); k++) {
			// Pairs are space-separated with no leading space. Subjects 2 and 1 scored 95 and 80
			// give "2=95 1=80".
			sb.append(k == 0 ? "" : " ").append(list.getJSONObject(k).getInt("subjectId")).append('=')
					.append(list.getJSONObject(k).getInt("score"));
		}
		return sb.toString();
	}

	/** Clicks the view and picks item `which` of the list dialog it opens (scores run 100, 99, ...). */
	static void pick(View view, int which) {
		// The click comes first so the list dialog exists for StudentTest.choose to answer. Item
		// 30 thus means a score of 70, item 5 means 95 and item 10 means 90.
		view.performClick();
		StudentTest.choose(which);
	}

	/** Home's title menu -> the report list. */
	static Activity reportList(MainActivity home) {
		home.findViewById(R.id.bar_right_icon).performClick();
		// The title icon opens a popup; the shadow application keeps the latest one, and its
		// pop_rb1 option leads to the report list that App.follow returns.
		PopupWindow top = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		top.getContentView().findViewById(R.id.pop_rb1).performClick();
		return App.follow(home);
	}

	@Test
	public void addASingleSubjectThenASeveralSubjectReportAndHomeFollows() throws Exception {
		MainActivity home = App.signIn("小明");
		int studentId = JsonUtil.appBean.data.selectedStudentInfo.studentId;
		home.findViewById(R.id.add_grade).performClick();
		Activity single = App.follow(home);
		assertTrue(single instanceof AddGrade);
		// The text prefilled in the name field is kept to check that it becomes the saved
		// reportName.
		String date = text(single, R.id.name);
		// Type item 0 is saved as reportTypeId 1 with one subject picker. Subject item 1 becomes
		// subjectId 2 and grade item 30 becomes 70, giving "2=70" below.
		pick(single.findViewById(R.id.clzz), 0);
		pick(single.findViewById(R.id.subject), 1);
		pick(single.findViewById(R.id.grade), 30);
		single.findViewById(R.id.right_more_click).performClick();
		App.waitUntil(single::isFinishing);

		home.findViewById(R.id.add_grade).performClick();
		Activity several = App.follow(home);
		// Type item 2 is saved as reportTypeId 3 and shows one row per subject instead of a single
		// subject picker.
		pick(several.findViewById(R.id.clzz), 2);
		ListView rows = (ListView) several.findViewById(R.id.subject_list);
		// The rows are filled in asynchronously, so the list is given time before rows are found
		// by their position tags.
		App.settle(100);
		for (int k = 0; k < rows.getCount(); k++) {
			// Row 1 gets 95 and every other row 90. With nine rows the total is 8 * 90 + 95 = 815,
			// written below as 9 * 90 + 5.
			pick(rows.findViewWithTag(k), k == 1 ? 5 : 10);
		}
		App.settle(100);
		several.findViewById(R.id.right_more_click).performClick();
		App.waitUntil(several::isFinishing);

		JSONArray reports = reports(studentId);
		assertEquals(2, reports.length());
		assertEquals(date, reports.getJSONObject(0).getString("reportName"));
		assertEquals(1, reports.getJSONObject(0).getInt("reportTypeId"));
		assertEquals("2=70", scores(reports.getJSONObject(0)));
		assertEquals(3, reports.getJSONObject(1).getInt("reportTypeId"));
		assertEquals(9 * 90 + 5, reports.getJSONObject(1).getInt("totalScore"));
		// After resume, home must show 25: maths went from 70 in the first report to 95 in the
		// second.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		App.waitUntil(() -> "25".equals(text(home, R.id.score)));
		assertEquals("数学 上升", text(home, R.id.subjects));
	}

	@Test
	public void theReportListOpensAReportAndASubjectScoreIsChanged() throws Exception {
		MainActivity home = App.signIn("小明");
		int studentId = JsonUtil.appBean.data.selectedStudentInfo.studentId;
		// A type-3 report with subject 2 at 70 and subject 1 at 80, so its list row shows 150.
		report(studentId, "期中考试", 3, 2, 70, 1, 80);
		Activity list = reportList(home);
		assertTrue(list instanceof GradeJiLuList);
		ListView rows = (ListView) list.findViewById(R.id.grade_listview);
		// Rows appear only after the list's request answers, so the test waits for an adapter and
		// exactly one child.
		App.waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() == 1);
		assertEquals("150分", text(rows.getChildAt(0), R.id.tv_grade));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity modify = App.follow(list);
		assertTrue(modify instanceof ModifyGrade);
		ListView subjects = (ListView) modify.findViewById(R.id.modify_grade_listview);
		App.settle(100);
		assertEquals("数学", text(subjects.getChildAt(0), R.id.item_modify_subjectName));
		// Item 5 sets the first row to 95. The saved order stays 2 then 1, and the list total
		// moves from 150 to 175 once the list reloads on resume.
		pick(subjects.findViewWithTag(0), 5);
		modify.findViewById(R.id.right_more_click).performClick();
		App.waitUntil(modify::isFinishing);
		assertEquals("2=95 1=80", scores(reports(studentId).getJSONObject(0)));
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
		App.waitUntil(() -> "175分".equals(text(rows.getChildAt(0), R.id.tv_grade)));
	}

	@Test
	public void aSingleSubjectReportTakesTheSubjectAndScorePicked() throws Exception {
		MainActivity home = App.signIn("小明");
		int studentId = JsonUtil.appBean.data.selectedStudentInfo.studentId;
		report(studentId, "周测", 1, 2, 70);
		Activity list = reportList(home);
		ListView rows = (ListView) list.findViewById(R.id.grade_listview);
		App.waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() == 1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity modify = App.follow(list);
		// A type-1 report opens with the single subject picker rather than rows. Subject item 0
		// switches it to subjectId 1 and score item 15 sets 85.
		assertEquals("数学", text(modify, R.id.modify_grade_subject));
		pick(modify.findViewById(R.id.modify_grade_subject), 0);
		pick(modify.findViewById(R.id.modify_grade_score), 15);
		modify.findViewById(R.id.right_more_click).performClick();
		App.waitUntil(modify::isFinishing);
		assertEquals("1=85", scores(reports(studentId).getJSONObject(0)));
	}

	@Test
	public void analysisListsTheExamsAndChartsASeveralSubjectOne() throws Exception {
		MainActivity home = App.signIn("小明");
		int studentId = JsonUtil.appBean.data.selectedStudentInfo.studentId;
		report(studentId, "期中考试", 3, 1, 80, 2, 90, 3, 70);
		report(studentId, "周测", 1, 2, 85);
		// The rb1 button on home opens the analysis list.
		home.findViewById(R.id.rb1).performClick();
		Activity analysis = App.follow(home);
		assertTrue(analysis instanceof GradeAnalyze);
		ListView rows = (ListView) analysis.findViewById(R.id.gradeanalyze_listview);
		App.waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() == 2);
		// Rows follow the order the reports were added. The three-subject exam comes first, then
		// the one-subject quiz, whose row shows its own score and subject.
		View exam = rows.getChildAt(0), quiz = rows.getChildAt(1);
		assertEquals("期中考试", text(exam, R.id.date));
		assertEquals("期中测试", text(exam, R.id.grade_analyze_type));
		assertEquals("周测", text(quiz, R.id.date));
		assertEquals("85分", text(quiz, R.id.tv_grade));
		assertEquals("数学", text(quiz, R.id.subject));
		// Clicking the several-subject row makes its chart area visible.
		exam.findViewById(R.id.grade_rr).performClick();
		assertEquals(View.VISIBLE, exam.findViewById(R.id.ll_leida).getVisibility());
		// The chart keeps its series in a private field, so it is read by reflection. Series 0
		// holds one spoke per subject in scoreList order.
		java.lang.reflect.Field data = SpiderWebChart.class.getDeclaredField("data");
		data.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<TitleValueEntity> spokes = ((List<List<TitleValueEntity>>) data.get(exam.findViewById(R.id.spiderwebchart))).get(0);
		assertEquals(3, spokes.size());
		// Spoke values are the scores divided by ten: 80 gives 8 and 70 gives 7.
		assertEquals("语文", spokes.get(0).getTitle());
		assertEquals(8f, spokes.get(0).getValue(), 0.01f);
		assertEquals("英语", spokes.get(2).getTitle());
		assertEquals(7f, spokes.get(2).getValue(), 0.01f);
	}

	@Test
	public void aSaveWithARowLeftWithoutAGradeStaysOpenAndTheNextSaveSendsOnlyItsOwnScore() throws Exception {
		MainActivity home = App.signIn("小明");
		int studentId = JsonUtil.appBean.data.selectedStudentInfo.studentId;
		home.findViewById(R.id.add_grade).performClick();
		Activity add = App.follow(home);
		pick(add.findViewById(R.id.clzz), 2);
		ListView rows = (ListView) add.findViewById(R.id.subject_list);
		App.settle(100);
		for (int k = 0; k < rows.getCount() - 1; k++) { // the last row, 地理, gets no grade
			pick(rows.findViewWithTag(k), 10);
		}
		App.settle(100);
		add.findViewById(R.id.right_more_click).performClick();
		// One row left without a grade makes the save fail with a toast. The screen stays open and
		// no report reaches the server.
		App.waitUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertEquals(0, reports(studentId).length());

		// the user records it as a daily test of one subject instead
		pick(add.findViewById(R.id.clzz), 0);
		pick(add.findViewById(R.id.subject), 1);
		pick(add.findViewById(R.id.grade), 30);
		add.findViewById(R.id.right_more_click).performClick();
		add.findViewById(R.id.right_more_click).performClick(); // tapped twice: saved once
		App.waitUntil(add::isFinishing);
		// Waiting after the screen finishes gives any second request from the double tap time to
		// arrive before reports are counted.
		App.settle(300);
		// Only the single-subject report is stored; the failed several-subject attempt left
		// nothing behind.
		assertEquals(1, reports(studentId).length());
		assertEquals(1, reports(studentId).getJSONObject(0).getInt("reportTypeId"));
		assertEquals("2=70", scores(reports(studentId).getJSONObject(0)));
	}

	@Test
	public void aMidTermReportSwitchedToADailyTestIsSavedOnlyWithASubjectAndScore() throws Exception {
		MainActivity home = App.signIn("小明");
		int studentId = JsonUtil.appBean.data.selectedStudentInfo.studentId;
		report(studentId, "期中考试", 3, 2, 70, 1, 80);
		Activity list = reportList(home);
		ListView rows = (ListView) list.findViewById(R.id.grade_listview);
		App.waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() == 1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity modify = App.follow(list);
		// Type item 0 turns the mid-term report into a daily test, which needs a subject and a
		// score picked before it will save.
		pick(modify.findViewById(R.id.modify_grade_clzz), 0);
		modify.findViewById(R.id.right_more_click).performClick();
		assertEquals("请选择科目和分数", ShadowToast.getTextOfLatestToast());
		// The wait gives the screen time to finish had the save gone through; it must stay open
		// instead.
		App.settle(300);
		assertFalse(modify.isFinishing());

		// Subject item 1 is subjectId 2 and score item 5 is 95. The saved report keeps only that
		// score and drops subject 1's 80.
		pick(modify.findViewById(R.id.modify_grade_subject), 1);
		pick(modify.findViewById(R.id.modify_grade_score), 5);
		modify.findViewById(R.id.right_more_click).performClick();
		App.waitUntil(modify::isFinishing);
		assertEquals(1, reports(studentId).getJSONObject(0).getInt("reportTypeId"));
		assertEquals("2=95", scores(reports(studentId).getJSONObject(0)));
	}

	@Test
	public void scrolledRowsShowTheirOwnExamsScoreOrExpandingRow() throws Exception {
		MainActivity home = App.signIn("小明");
		int studentId = JsonUtil.appBean.data.selectedStudentInfo.studentId;
		for (int k = 0; k < 20; k++) { // 8 several-subject exams, 8 single ones, 4 several-subject ones
			// Several-subject reports hold two scores each; the single ones score 60 + k, so 68 to
			// 75.
			if (k < 8 || k >= 16) {
				report(studentId, "考试" + k, 3, 1, 80, 2, 90);
			} else {
				report(studentId, "周测" + k, 1, 2, 60 + k);
			}
		}
		home.findViewById(R.id.rb1).performClick();
		Activity analysis = App.follow(home);
		ListView rows = (ListView) analysis.findViewById(R.id.gradeanalyze_listview);
		App.waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
		// Scrolls 80 pixels at a time, at most 60 steps, until the last row is visible. After each
		// step every shown row is checked against the item at its own position, so a recycled row
		// that kept another exam's state fails with that exam's name.
		for (int step = 0; step < 60 && rows.getLastVisiblePosition() < rows.getCount() - 1; step++) {
			rows.scrollListBy(80);
			for (int i = 0; i < rows.getChildCount(); i++) {
				View row = rows.getChildAt(i);
				GradeAnalyzeInfo.ExamMessage exam =
						(GradeAnalyzeInfo.ExamMessage) rows.getItemAtPosition(rows.getFirstVisiblePosition() + i);
				if (exam.scoreList.size() > 1) {
					assertTrue(exam.reportName, row.findViewById(R.id.grade_rr).isEnabled());
				} else {
					assertEquals(exam.reportName, View.VISIBLE, row.findViewById(R.id.tv_grade).getVisibility());
					assertEquals(exam.reportName, View.VISIBLE, row.findViewById(R.id.subject).getVisibility());
					assertEquals(exam.scoreList.get(0).score + "分", text(row, R.id.tv_grade));
				}
			}
		}
		// Proves the loop ended by reaching the end of the list, not by running out of steps.
		assertEquals(rows.getCount() - 1, rows.getLastVisiblePosition());
	}

	@Test
	public void theAnalysisFilterAfterAFailedScoreRequestKeepsTheScreen() throws Exception {
		MainActivity home = App.signIn("小明");
		// Only the analysis scores request is made to fail. The filter popup's type list must
		// still load, and a pick in it must close the popup without finishing the screen.
		String scores = "/report_card/v01/analysis/getBigExamReport";
		StandInServer.reply(scores, 500, "{}");
		try {
			home.findViewById(R.id.rb1).performClick();
			Activity analysis = App.follow(home);
			App.settle(300);
			analysis.findViewById(R.id.bar_right_icon).performClick();
			PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView types = (ListView) filter.getContentView().findViewById(R.id.lv_grade_type);
			// The type list fills asynchronously, so the test waits for the all-exams row before
			// clicking it.
			App.waitUntil(() -> App.withText(types, "全部考试") != null);
			types.performItemClick(App.withText(types, "全部考试"), 0, 0);
			assertFalse(filter.isShowing());
			assertFalse(analysis.isFinishing());
		} finally {
			// Passing 0 and null here undoes the arranged reply for this path even when an
			// assertion throws.
			StandInServer.reply(scores, 0, null);
		}
	}

	@Test
	public void gradeScreensOpenedWithMissingAppDataShowWhatTheyCan() throws Exception {
		App.signIn("小明");
		// the score types are missing: the subject and grade pickers still open
		JsonUtil.appBean.data.scoreTypeList = null;
		// App.open starts the screen directly, without going through home.
		Activity add = App.open(AddGrade.class);
		pick(add.findViewById(R.id.subject), 1);
		pick(add.findViewById(R.id.grade), 30);
		assertEquals("数学", text(add, R.id.subject));
		assertEquals("70", text(add, R.id.grade));

		// the whole app data is gone, as when the app's process was restored on these screens
		JsonUtil.appBean = null;
		// With no app data, each screen shows a message in place of its content. The two screens
		// word it differently, one with a trailing tilde.
		assertEquals("尚无学生信息", text(App.open(GradeAnalyze.class), R.id.tv_list_message));
		assertEquals("尚无学生信息~", text(App.open(AddGrade.class), R.id.tv_list_message));
	}
}
