/*
 * An Android screen for entering exam scores for the selected student and posting them as JSON to
 * a report endpoint. onCreate builds the views and, when student data exists, initData fills the
 * exam-type, subject and score pick lists from the shared app bean. Taps on the date, type,
 * subject and score fields open pickers, and those pickers, like the per-subject list adapter,
 * write into one shared map of subject name to score text. Saving runs MyAsyncTask, which turns
 * that map into score entries with subject ids, posts them, and closes the screen only when the
 * server answers 200.
 */
package com.ixvara.report.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.AddGradeInfo;
import com.ixvara.report.bean.AddGradeInfo.Grade;
import com.ixvara.report.bean.AddGradeWrongInfo;
import com.ixvara.report.bean.AppBean;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.ToastUtil;
import com.ixvara.report.utils.URLUtil;
import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Every clickable view is wired to this activity, so all taps arrive at onClick below and are told
 * apart by view id.
 */
public class AddGrade extends FragmentActivity implements OnClickListener {
	/**
	 * Concatenating with a Class gives its toString, a "class " prefix followed by the full class
	 * name, used as the log tag.
	 */
	public static final String Tag = "" + AddGrade.class;
	private ImageView bar_left_icon;
	private TextView bar_center_text, left_more_click, right_more_click;
	private AddGradeInfo info;
	private List<AddGradeWrongInfo> wrongList;
	private TextView subjectEditText, clazzEditText, gradeEditText;
	private ImageView image, bar_right;
	private EditText nameEditText;
	private Intent intent;
	private Dialog dialog;
	private String date, m_Type, m_Date;
	private int m_Subject, m_Score;
	/**
	 * Build.VERSION.SDK is a numeric string; it is parsed once and used to apply the custom exit
	 * animations only above API level 5.
	 */
	int version = Integer.valueOf(Build.VERSION.SDK);
	private RelativeLayout kemu, fenshu;
	private View line4, line5;
	private List<String> subjectList, clazzList, gradeList;
	private ListView subject_list;
	private MyAdapter adapter;
	private ViewHolder holder;
	private TextView tv_add_student, tv_list_message;
	private LinearLayout ll_have_student;

	/**
	 * Subject name to score text, exactly as shown on screen; the pickers and MyAdapter.getView
	 * rebuild it, and doInBackground reads it to build the upload.
	 */
	private Map<String, String> map;
	private String path = URLUtil.getURL() + "/report_card/v01/report/add";
	private AppBean appBean;
	/**
	 * Kept between taps so onClick can tell whether an upload is still running.
	 */
	private MyAsyncTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addgrade);
		TCAgent.setReportUncaughtExceptions(true);
		final AppManager appManager = AppManager.getAppManager();
		appManager.addActivity(AddGrade.this);
		appBean = JsonUtil.appBean;
		initView();
		bar_center_text.setText("添加成绩");
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_left_icon.setOnClickListener(this);
		// With no selected student this returns early: map, info and the pick lists stay null, and
		// only the back icon and the add-student link get listeners.
		if (appBean == null || appBean.data == null || appBean.data.selectedStudentInfo == null) {
			tv_list_message.setVisibility(View.VISIBLE);
			tv_list_message.setText("尚无学生信息~");
			ll_have_student.setVisibility(View.GONE);
			tv_add_student.setVisibility(View.VISIBLE);
			tv_add_student.setOnClickListener(this);
			return;
		} else {
			ll_have_student.setVisibility(View.VISIBLE);
			tv_add_student.setVisibility(View.GONE);
		}

		right_more_click.setText("保存");
		right_more_click.setTextSize(20);
		right_more_click.setGravity(Gravity.CENTER);
		right_more_click.setPadding(0, 30, 30, 30);
		right_more_click.setTextColor(Color.WHITE);
		bar_right.setVisibility(View.GONE);
		// Gives a zero-padded year, month and day with Chinese unit marks; the date picker below
		// writes month and day without padding.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		date = sDateFormat.format(new Date());
		map = new HashMap<String, String>();
		info = new AddGradeInfo();
		info.scoreList = new ArrayList<Grade>();
		info.questionIdList = new ArrayList<Integer>();
		wrongList = new ArrayList<AddGradeWrongInfo>();
		dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.image_dialog);
		// 初始化数据
		initData();
	}

	private void initData() {
		nameEditText.setText(date);
		// Seeds map with the layout's default subject and score text, so a save with type 0 or 1
		// counts that pair even if neither field was touched.
		map.put(subjectEditText.getText().toString(), gradeEditText.getText()
				.toString());
		nameEditText.setOnClickListener(this);
		bar_left_icon.setOnClickListener(this);
		bar_right.setOnClickListener(this);
		right_more_click.setOnClickListener(this);
		left_more_click.setOnClickListener(this);

		clazzEditText.setOnClickListener(this);
		subjectEditText.setOnClickListener(this);
		gradeEditText.setOnClickListener(this);

		clazzList = new ArrayList<String>();
		// Without score types the type picker is empty; the subject and grade lists are still
		// built below.
		if (appBean!=null &&appBean.data.scoreTypeList!=null) {
			for (int i = 0; i < appBean.data.scoreTypeList.size(); i++) {
				clazzList.add(appBean.data.scoreTypeList.get(i).scoreTypeName);
			}
		}

		subjectList = new ArrayList<String>();
		// subjectList is read with no null check, so it must be present whenever
		// selectedStudentInfo is.
		for (int i = 0; i < appBean.data.subjectList.size(); i++) {
			subjectList.add(appBean.data.subjectList.get(i).name);
		}

		gradeList = new ArrayList<String>();
		// Scores run from 100 down to 1, so picker index 0 is "100" and 0 is not offered.
		for (int i = 100; i >= 1; i--) {
			gradeList.add(i + "");
		}
	}

	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		bar_right = (ImageView) findViewById(R.id.bar_right_icon);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		right_more_click = (TextView) findViewById(R.id.right_more_click);
		nameEditText = (EditText) findViewById(R.id.name);
		clazzEditText = (TextView) findViewById(R.id.clzz);
		subjectEditText = (TextView) findViewById(R.id.subject);
		gradeEditText = (TextView) findViewById(R.id.grade);
		kemu = (RelativeLayout) findViewById(R.id.kemu);
		fenshu = (RelativeLayout) findViewById(R.id.fenshu);
		subject_list = (ListView) findViewById(R.id.subject_list);
		line4 = findViewById(R.id.line4);
		line5 = findViewById(R.id.line5);
		tv_add_student = (TextView) findViewById(R.id.tv_add_student);
		tv_list_message = (TextView) findViewById(R.id.tv_list_message);
		ll_have_student = (LinearLayout) findViewById(R.id.ll_have_student);
	}

	/**
	 * 完全展开ListView控件，使其能够自动适配高度（使滚动条失效)
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// A ListView with no adapter is left at its current height.
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// A measure spec of 0 is UNSPECIFIED, so each row reports its natural height.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Rows plus the gaps between them: three rows of 50 px with a 2 px divider give 150 +
			// 2 × 2 = 154 px.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}

	}

	// 按返回键时带动画退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The view finishes here and the event still goes on to super.onKeyDown; the animation
		// override has to follow finish to take effect.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (version > 5) {
				this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_add_student:
			Intent intent = new Intent(AddGrade.this, AddStudent.class);
			startActivity(intent);
			// Finishing first keeps this screen off the back stack, so leaving AddStudent does not
			// come back to the empty state.
			finish();
			break;
		case R.id.name:
			// The picker opens on today's date.
			Calendar calendar = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(AddGrade.this,
					new OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// DatePicker months are 0-based, so choosing March arrives as 2 and is
							// written as 3月.
							nameEditText.setText(year + "年" + (monthOfYear + 1)
									+ "月" + dayOfMonth + "日");

						}
					}, calendar.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.clzz:
			showTypeDialog("选择你要录入的考试类型", clazzList);
			break;
		case R.id.subject:
			// The subject picker re-adds the chosen subject with the current score text; if it is
			// cancelled, map stays empty and a save posts an empty score list.
			map.clear();
			showSubjectDialog("选择你要录入的考试科目", subjectList);
			break;
		case R.id.grade:
			// Cleared here too. showScoreDialog then holds just this subject with its new grade.
			map.clear();
			showScoreDialog("输入考试成绩", gradeList);
			break;
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			finish();
			if (version > 5) {
				this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			break;
		case R.id.right_more_click:
		case R.id.bar_right_icon:

			// 上传成绩. A tap while the upload is still running starts no second one.
			if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
				task = new MyAsyncTask();
				task.execute();
			}
			break;
		}
	}

	public void showTypeDialog(String title, List<String> itemList) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AddGrade.this);
		builder.setTitle(title);
		// Copied into an array because setSingleChoiceItems takes String[]; the final array is
		// also what the click callback indexes.
		final String[] items = new String[itemList.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = itemList.get(i);
		}
		int index = 0;
		builder.setSingleChoiceItems(items, index,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						clazzEditText.setText(items[which]);
						map.clear();
						// Type positions 2 to 4 switch to the per-subject list and hide the single
						// subject and score rows; positions 0 and 1 restore them; any other
						// position only sets the text and leaves map empty.
						if (which == 2 || which == 3
								|| which == 4) {
							// A fresh adapter each time means the list always starts from the full
							// subject list.
							adapter = new MyAdapter(subjectList);
							subject_list.setAdapter(adapter);

							// This calls getView for every row, and each call puts that row's
							// subject and score text into map, so map holds all subjects right
							// after the type is picked.
							setListViewHeightBasedOnChildren(subject_list);
							subject_list.setVisibility(View.VISIBLE);
							kemu.setVisibility(View.GONE);
							fenshu.setVisibility(View.GONE);
							line4.setVisibility(View.GONE);
							line5.setVisibility(View.GONE);
						} else if (which == 0 || which == 1) {
							map.clear();
							subject_list.setVisibility(View.GONE);
							kemu.setVisibility(View.VISIBLE);
							fenshu.setVisibility(View.VISIBLE);
							line4.setVisibility(View.VISIBLE);
							line5.setVisibility(View.VISIBLE);
							// Back in single-subject mode, map again holds just the one visible
							// pair.
							map.put(subjectEditText.getText()
									.toString(), gradeEditText
									.getText().toString());
						}
						dialog.dismiss();
					}
				});
		AlertDialog ad = builder.create();
		ad.show();
	}

	public void showSubjectDialog(String title, List<String> itemList) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AddGrade.this);
		builder.setTitle(title);
		final String[] items = new String[itemList.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = itemList.get(i);
		}
		int index = 0;
		builder.setSingleChoiceItems(items, index,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Replaces map with the one newly chosen subject paired with whatever
						// score text is showing.
						subjectEditText.setText(items[which]);
						map.clear();
						map.put(subjectEditText.getText().toString(),
								gradeEditText.getText().toString());
						dialog.dismiss();
					}
				});
		AlertDialog ad = builder.create();
		ad.show();
	}

	public void showScoreDialog(String title, List<String> itemList) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AddGrade.this);
		builder.setTitle(title);
		final String[] items = new String[itemList.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = itemList.get(i);
		}
		int index = 0;
		builder.setSingleChoiceItems(items, index,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking index 0 writes "100", since gradeList counts down from 100.
						gradeEditText.setText(items[which]);
						map.put(subjectEditText.getText().toString(),
								gradeEditText.getText().toString());
						dialog.dismiss();
					}
				});
		AlertDialog ad = builder.create();
		ad.show();

	}

	// 处理图片大小,加载图片问题
	public Bitmap scaleLoad(String path) {
		// 获取bitmap大小
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are loaded.
		opts.inJustDecodeBounds = true; // 只是获取bitmap的宽高，并不显示图片内容
		BitmapFactory.decodeFile(path, opts);

		int imageWidth = opts.outWidth;
		int imageHeight = opts.outHeight;

		// 获取屏幕的大小
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		// Integer division: a 3000×2000 image on a 1080×1920 screen gives 2 and 1, so scale is 2
		// and the image loads at half size.
		int widthScale = imageWidth / screenWidth;
		int heightScale = imageHeight / screenHeight;

		// 设置采样率
		int scale = widthScale > heightScale ? widthScale : heightScale;

		// 设置正真加载图片到内存
		opts.inJustDecodeBounds = false;
		// An image smaller than the screen gives 0; BitmapFactory treats any value of 1 or less as
		// no subsampling.
		opts.inSampleSize = scale; // 设置图片采样率

		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		return bm;
	}

	/**
	 * Row views for the per-subject list; MyAdapter keeps the current one in the activity's holder
	 * field.
	 */
	class ViewHolder {
		public TextView subject_name;
		public TextView subject_grade;
	}

	class ViewHolderMap {
		public ImageView wrong_picture;
		public TextView wrong_context;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TCAgent page start and end use the same page name, so each onResume pairs with the
		// onPause below.
		TCAgent.onResume(this);
		TCAgent.onPageStart(AddGrade.this, "AddScore_Page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		TCAgent.onPageEnd(AddGrade.this, "AddScore_Page");
	}

	/**
	 * Each save builds a new task, so result starts null on every attempt.
	 */
	class MyAsyncTask extends AsyncTask<String, Void, String> {
		private HttpURLConnection httpURLConnection;
		private Grade grade;
		private int studentId;
		private String reportName;
		private String reportType;
		private String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				studentId = appBean.data.selectedStudentInfo.studentId;
				reportName = nameEditText.getText().toString();
				reportType = clazzEditText.getText().toString();
				// Returning null still runs onPostExecute, which keeps the screen open and says the
				// save failed when the date or exam type is empty.
				if (reportName.equals("") || reportType.equals("")) {
					// Both texts are compared against "", so a field left blank stops the upload
					// before any request is made.
					return null;
				}
				// Defaults to id 1 when the chosen type name matches no entry; if names repeat,
				// the last match wins.
				int reportIndex = 1;
				for (int i = 0; i < appBean.data.scoreTypeList.size(); i++) {
					if (reportType
							.equals(appBean.data.scoreTypeList.get(i).scoreTypeName)) {
						reportIndex = appBean.data.scoreTypeList.get(i).scoreTypeId;
					}
				}
				info.reportName = reportName;
				info.reportType = reportIndex;
				info.studentId = studentId;
				// A save tapped again starts from no grades, not from those of the last try.
				info.scoreList.clear();

				// Each map entry becomes one Grade per subject entry with the same name; a name
				// with no match adds nothing.
				Iterator<Entry<String, String>> iterator = map.entrySet()
						.iterator();
				while (iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();
					String sub = entry.getKey();
					// Every map value must parse as an int. An empty or non-numeric grade throws
					// here, the catch prints it, and nothing is sent.
					int sco = Integer.parseInt(entry.getValue());
					for (int i = 0; i < appBean.data.subjectList.size(); i++) {
						if (sub.equals(appBean.data.subjectList.get(i).name)) {
							int subjectId = appBean.data.subjectList.get(i).subjectId;
							grade = info.new Grade();
							grade.score = sco;
							grade.subjectId = subjectId;
							info.scoreList.add(grade);
						}
					}
				}
				// Gson serializes the whole info object, so questionIdList goes out as an empty
				// array.
				Gson gson = new Gson();
				String addGradeJson = gson.toJson(info);
				Log.i(Tag, "添加成绩：" + addGradeJson);
				URL url = new URL(path);
				// Only HTTP 200 reads the body; any other status, or any exception above, leaves
				// result null, and onPostExecute keeps the screen open.
				httpURLConnection = (HttpURLConnection) (url.openConnection());
				httpURLConnection.setConnectTimeout(30000);
				httpURLConnection.setReadTimeout(30000);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestProperty("Accept-Charset", "UTF-8");
				httpURLConnection.setRequestProperty("accept", "*/*");
				httpURLConnection.setRequestProperty("connection", "Keep-Alive");
				httpURLConnection.setRequestProperty("content-type",
						"application/json");
				httpURLConnection.setInstanceFollowRedirects(true);
				// Chunked mode sends the body in 5-byte chunks with no Content-Length header.
				httpURLConnection.setChunkedStreamingMode(5);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setInstanceFollowRedirects(true);
				OutputStream outputStream = httpURLConnection
						.getOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(
						outputStream);
				// The JSON is encoded as UTF-8 to match the Accept-Charset header set above.
				dataOutputStream.write(addGradeJson.getBytes("UTF8"));
				dataOutputStream.flush();
				dataOutputStream.close();
				if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = httpURLConnection
							.getInputStream();
					// The whole response body is read into memory before it becomes the result
					// string.
					byte[] data = IOUtil.readStream(inputStream);
					result = new String(data);
					ToastUtil.showToast(AddGrade.this, "result" + result);

					inputStream.close();
				}
				httpURLConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Nothing was saved: the screen stays open with what was entered.
			if (result == null) {
				Toast.makeText(AddGrade.this, "保存失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached only when doInBackground read a 200 response body.
			finish();
			if (version > 5) {
				AddGrade.this.overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 适配器
	 */
	class MyAdapter extends MyBaseAdapter<String> {

		public MyAdapter(List<String> list) {
			super(list);
			
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// A row is inflated only when the list has none to recycle; otherwise its holder comes
			// back from the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View
						.inflate(AddGrade.this,
								R.layout.item_subject_list, null);
				holder.subject_name = (TextView) convertView
						.findViewById(R.id.subject_name);
				holder.subject_grade = (TextView) convertView
						.findViewById(R.id.subject_grade);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.subject_name.setText(list.get(position));
			// The position tag lets the score dialog find this row's view again through
			// findViewWithTag.
			holder.subject_grade.setTag(position);

			holder.subject_grade.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AddGrade.this);
					builder.setTitle("输入考试成绩");
					final String[] items = new String[gradeList.size()];
					for (int i = 0; i < items.length; i++) {
						items[i] = gradeList.get(i);
					}
					int index = 0;
					builder.setSingleChoiceItems(items, index,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// findViewWithTag compares with equals, so the boxed position
									// matches the tag set in getView.
									View childView = subject_list
											.findViewWithTag(position);
									TextView grade = (TextView) childView
											.findViewById(R.id.subject_grade);
									// The score lives only in the row view; notifyDataSetChanged
									// makes the list call getView again, and that call copies the
									// new text into map.
									grade.setText(gradeList.get(which));
									adapter.notifyDataSetChanged();
									
									dialog.dismiss();
								}
							});
					AlertDialog ad = builder.create();
					ad.show();
					adapter.notifyDataSetChanged();
					

				}
			});

			// Runs on every getView, so map follows what the rows show; it is keyed by subject
			// name, so a repeated name keeps the last row's score.
			map.put(holder.subject_name.getText().toString(),
					holder.subject_grade.getText().toString());
			return convertView;
		}

	}

}
