/*
 * An Android screen for editing one student held in the shared JsonUtil.appBean, chosen by the
 * intent's "position" index. The user can rename the student, pick a grade from a single-choice
 * dialog, replace the portrait from the camera or gallery, or delete the student. A new portrait
 * is uploaded through UploadUtil as soon as it is chosen; the listener tracks progress in the
 * upload field and swaps defaultPath for the path the server returns. Save waits on that field
 * before MyAsyncTask posts the student as JSON. After a save or delete, the caller's name list is
 * patched and returned with result code 5 under "studentlist".
 */
package com.ixvara.report.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.bean.AppBean;
import com.ixvara.report.bean.ModifyStudentInfo;
import com.ixvara.report.utils.AbLog;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.ConnectIsOnline;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.ImageLoader;
import com.ixvara.report.utils.ImageUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.ToastUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.utils.UploadUtil;
import com.ixvara.report.view.RoundImageView;
import com.ixvara.report.view.ShadeView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyMessage extends Activity implements View.OnClickListener,
		DialogInterface.OnClickListener {
	private ImageView imageview_bg;
	private TextView modify_student_name;
	private RoundImageView student_portrait;
	private EditText student_name;
	private EditText student_class;
	private TextView delete_student;
	private ImageView bar_left_icon;
	private ImageView bar_right_icon;
	private TextView bar_center_text;
	private TextView left_more_click;
	private TextView right_more_click;
	private TextView select_photo;
	private TextView camera;
	private TextView cancel;
	private int studentId;
	private int gradeId;
	/**
	 * Endpoint that MyAsyncTask posts the edited student to.
	 */
	String path = URLUtil.getURL() + "/report_card/v01/students/modify";
	private ShadeView mShadeView;
	private View view_mask;
	/**
	 * Kept as a field because onPostExecute reads its response code for logging after
	 * doInBackground has used it.
	 */
	private HttpURLConnection httpURLConnection;
	private AppBean appBean;
	private String studentName;
	/**
	 * Names from the caller, in display order; entries are found by the original studentName, so a
	 * save or delete edits the slot that held that name.
	 */
	private ArrayList<String> studentList;
	private String[] items;
	private int position;
	private String gradeName;
	/**
	 * Photo path sent on save; starts as the stored photo and is replaced only by a successful
	 * upload reply.
	 */
	private String defaultPath;
	private int userId;
	/**
	 * Trimmed edited name sent to the server, distinct from studentName, the unedited name used to
	 * find the list entry.
	 */
	private String studentname;
	protected static final String Tag = "ModifyMessage";
	/**
	 * Written by the UploadUtil listener callbacks and read by the save branch of onClick; starts
	 * at 0 so a save with no new photo can go straight ahead.
	 */
	private int upload;
	private MyAsyncTask task;
	private int SUCCESS = 1;
	private int FAILE = 0;
	private int NOPIC = -1;
	/**
	 * The two request codes tell onActivityResult whether the camera or the gallery returned.
	 */
	private static final int ALBUM_REQUEST = 1881;
	private static final int CAMERA_REQUEST = 1882;
	private final String IMAGE_TYPE = "image/*";
	/**
	 * Screen transitions are overridden only when this parsed SDK value exceeds 5.
	 */
	int version = Integer.valueOf(Build.VERSION.SDK);
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_student);
		TCAgent.setReportUncaughtExceptions(true);
		AppManager.getAppManager().addActivity(this);
		// appBean refers to the same object as JsonUtil.appBean, so the deletions and list
		// rebuilds done here are visible wherever that object is read.
		appBean = JsonUtil.appBean;
		Intent intent = getIntent();
		this.studentName = intent.getStringExtra("name");
		this.studentList = intent.getStringArrayListExtra("list");
		this.position = intent.getIntExtra("position", 0);
		// initView must come first, because initData sets text and listeners on the views it looks
		// up.
		this.initView();
		this.initData();
	}

	private void initData() {
		// gradeId is 1-based against gradeList: a gradeId of 3 reads gradeList.get(2). The grade
		// dialog keeps the same mapping.
		this.gradeId = appBean.data.studentInfoList.get(position).gradeId;
		this.studentId = appBean.data.studentInfoList.get(position).studentId;
		gradeName = appBean.data.gradeList.get(gradeId - 1).gradeName;
		this.defaultPath = appBean.data.studentInfoList.get(position).photo;
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_right_icon.setBackgroundResource(R.drawable.save);
		student_class.setText(gradeName);
		modify_student_name.setText(this.studentName);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg);
		// The background is the bg drawable blurred with radius 70 before it is shown.
		Bitmap blur = ImageUtil.fastblur(bitmap, 70, this.imageview_bg);
		this.imageview_bg.setImageBitmap(blur);
		this.student_portrait.setOnClickListener(this);
		this.student_class.setOnClickListener(this);
		this.bar_left_icon.setOnClickListener(this);
		this.bar_right_icon.setOnClickListener(this);
		this.view_mask.setOnClickListener(this);
		this.select_photo.setOnClickListener(this);
		this.camera.setOnClickListener(this);
		this.cancel.setOnClickListener(this);
		this.delete_student.setOnClickListener(this);
		this.left_more_click.setOnClickListener(this);
		this.right_more_click.setOnClickListener(this);
		right_more_click.setText("保存");
		right_more_click.setTextSize(20);
		right_more_click.setGravity(Gravity.CENTER);
		right_more_click.setPadding(0, 30, 30, 30);
		right_more_click.setTextColor(Color.WHITE);
		// The image save button is hidden and the "保存" text view takes its place; both ids lead to
		// the same save branch in onClick.
		bar_right_icon.setVisibility(View.GONE);
		bar_center_text.setText("修改学生");
		ImageLoader imageLoader = new ImageLoader(this);
		// An empty stored path skips loading, so the portrait keeps its layout image.
		if (!"".equals(defaultPath)) {
			imageLoader.DisplayImage(defaultPath, student_portrait);
		}
		// Keeps the mask's visibility in step with the photo sheet, so a tap on the mask can close
		// the sheet.
		mShadeView.setOnStatusListener(new ShadeView.onStatusListener() {
			@Override
			public void onShow() {
				view_mask.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDismiss() {
				view_mask.setVisibility(View.GONE);
			}
		});
		// Opening the dialog on focus covers the first tap; the click listener covers later taps
		// once the field already has focus.
		student_class
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							dialog();
						}
					}

				});
	}

	private void initView() {
		student_name = ((EditText) findViewById(R.id.modify_edit_student_name));
		student_name.setText(this.studentName);
		this.delete_student = ((TextView) findViewById(R.id.delete_student));
		this.bar_center_text = ((TextView) findViewById(R.id.bar_centre_text));
		this.bar_left_icon = ((ImageView) findViewById(R.id.bar_left_icon));
		this.bar_right_icon = ((ImageView) findViewById(R.id.bar_right_icon));
		this.left_more_click = ((TextView) findViewById(R.id.left_more_click));
		this.right_more_click = ((TextView) findViewById(R.id.right_more_click));
		this.student_class = ((EditText) findViewById(R.id.modify_edit_student_class));
		this.modify_student_name = ((TextView) findViewById(R.id.modify_student_name));
		this.student_portrait = ((RoundImageView) findViewById(R.id.modify_student_portrait));
		this.mShadeView = ((ShadeView) findViewById(R.id.modify_shadeView));
		this.view_mask = findViewById(R.id.modify_view_mask);
		this.select_photo = ((TextView) findViewById(R.id.select_photo));
		this.camera = ((TextView) findViewById(R.id.camera));
		this.cancel = ((TextView) findViewById(R.id.cancel));
		this.imageview_bg = ((ImageView) findViewById(R.id.modify_imageview_bg));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, the keyboard is hidden if the focused view is a text field and the touch
		// lands outside it; the event is then dispatched as usual so the touched view still gets
		// it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Compares the touch coordinates with the field's window location, using strict bounds so edge
	 * pixels count as outside. With the field at left 40 and width 200, x = 100 keeps the keyboard
	 * (false) and x = 300 hides it (true). Focus on a non-text view gives false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if ((v != null) && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A portrait tap toggles the photo sheet (album, camera, cancel).
		case R.id.modify_student_portrait:
			if (mShadeView.isShow())
				mShadeView.dismiss();
			else
				mShadeView.show();
			break;
		case R.id.modify_edit_student_class:
			dialog();
			break;
		case R.id.delete_student:
			// When the student being deleted is the selected one and others remain, the server is
			// told to select a neighbour first: the next entry, or the previous one if this is the
			// last. With 3 students, position 2 picks index 1 and position 0 picks index 1.
			int currentStudentID = appBean.data.selectedStudentInfo.studentId;
			if (studentId == currentStudentID
					&& appBean.data.studentInfoList.size() > 1) {
				int changeID;
				if (position == appBean.data.studentInfoList.size() - 1)
					changeID = appBean.data.studentInfoList.get(position - 1).studentId;
				else
					changeID = appBean.data.studentInfoList.get(position + 1).studentId;
				String changeStudentUrl = URLUtil.getURL()
						+ "/report_card/v01/students/changeOne/" + changeID;
				AsyncHttpClient client = new AsyncHttpClient();
				client.put(changeStudentUrl, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

				});
			}
			// The delete request is sent and its reply is ignored; the local lists are updated and
			// the screen closes at once, without waiting for it.
			String deleteUrl = URLUtil.getURL()
					+ "/report_card/v01/students/del";
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("studentId", studentId);
			client.post(deleteUrl, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] errorResponse) {
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {

				}

			});
			// Removes the student from the shared list and the original name from the caller's
			// list, so both match what the caller shows.
			appBean.data.studentInfoList.remove(position);
			int index = studentList.indexOf(studentName);
			studentList.remove(index);
			Intent returnModifyList = new Intent();
			returnModifyList.putStringArrayListExtra("studentlist", studentList);
			// Result code 5 with the shortened list tells the caller to redraw its names.
			setResult(5, returnModifyList);
			finish();
			if (version > 5) {
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		// Tapping the dim mask only closes the photo sheet.
		case R.id.modify_view_mask:
			if (mShadeView.isShow())
				mShadeView.dismiss();
			break;
		// Back buttons close without saving; any upload already done is not sent to the student
		// record.
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			finish();
			if (version > 5) {
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			break;
		case R.id.right_more_click:
		case R.id.bar_right_icon:
			studentname = student_name.getText().toString().trim();
			if (!TextUtils.isEmpty(studentname)) {
				// Upload state: 1 after initUpload, 2 while bytes are sent, 3 after a successful
				// reply, 0 if no photo was picked or its upload failed. Saving starts only in state 0
				// or 3, so a finished upload's path is sent. A tap while the post is still running
				// starts no second one.
				if (upload == 1) {
					ToastUtil.showToast(this, "正在准备上传", Toast.LENGTH_SHORT);

				}

				else if (upload == 2) {
					ToastUtil.showToast(this, "图片上中...", Toast.LENGTH_SHORT);
				} else if ((upload == 3 || upload == 0)
						&& (task == null || task.getStatus() == AsyncTask.Status.FINISHED)) {
					// A new task is built for each save because an AsyncTask instance can be
					// executed only once.
					task = new MyAsyncTask();
					task.execute();
				}

			} else
				Toast.makeText(getApplicationContext(), "学生姓名不能为空",
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.camera:
			// No output file is given, so the camera returns a thumbnail bitmap in the "data"
			// extra, which onActivityResult reads.
			Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(cameraIntent,
					ModifyMessage.CAMERA_REQUEST);
			break;
		case R.id.select_photo:
			Intent open_photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
			open_photoIntent.setType(IMAGE_TYPE);
			startActivityForResult(open_photoIntent,
					ModifyMessage.ALBUM_REQUEST);
			break;
		case R.id.cancel:
			if (mShadeView.isShow())
				mShadeView.dismiss();
			break;
		}
	}

	/**
	 * Builds the grade names fresh from JsonUtil.appBean each time and preselects gradeId - 1;
	 * this activity receives the choice through onClick(DialogInterface, int).
	 */
	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		items = new String[JsonUtil.appBean.data.gradeList.size()];
		for (int i = 0; i < JsonUtil.appBean.data.gradeList.size(); i++) {
			items[i] = JsonUtil.appBean.data.gradeList.get(i).gradeName;
		}
		builder.setSingleChoiceItems(items, gradeId - 1, this);
		AlertDialog ad = builder.create();
		ad.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is 0-based, so choosing the third grade shows items[2] and sets gradeId to 3,
		// matching the 1-based lookup in initData.
		student_class.setText(items[which]);
		gradeId = which + 1;
		dialog.dismiss();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The sheet is closed first whichever picker returned, including a cancel.
		if (mShadeView.isShow())
			mShadeView.dismiss();
		final UploadUtil uploadUtil = UploadUtil.getInstance();
		String imageUrl = URLUtil.getURL() + "/report_card/v01/files/photos/";
		// The listener is registered before any upload begins, so the upload state is set by the
		// time the first callback arrives.
		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			@Override
			public void onUploadProcess(int uploadSize) {
				// When ConnectIsOnline.isMobileConnected reports no connection, only a toast is
				// shown and upload keeps its previous value.
				if (!ConnectIsOnline.isMobileConnected(ModifyMessage.this)) {
					ToastUtil.showToast(getApplicationContext(), "当前网络不可用，上传失败！");
				} else {
					upload = 2;
				}
			}

			@Override
			public void onUploadDone(int responseCode, String message) {
				AbLog.i(ModifyMessage.class, "responseCode:" + responseCode
						+ "****message:" + message);
				// Only a response code of 1 with a readable reply replaces defaultPath. Otherwise
				// the state goes back to 0 and the save sends the photo path the student already had.
				upload = 0;
				if (responseCode == 1) {
					// The reply is read as JSON whose "data" field is itself a JSON string
					// carrying defaultPath; a parse error is printed and leaves upload at 0.
					try {
						String dataString = new JSONObject(message)
								.getString("data");
						JSONObject obj2 = new JSONObject(dataString);
						defaultPath = null;
						defaultPath = obj2.getString("defaultPath");
						upload = 3;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void initUpload(int fileSize) {
				// Called as the upload starts; the save branch refuses to start while upload is 1.
				upload = 1;
			}
		});
		if (requestCode == ModifyMessage.CAMERA_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			// The photo is saved and uploaded only when external storage is mounted; otherwise the
			// thumbnail is neither shown nor uploaded.
			String sdState = Environment.getExternalStorageState();
			String filename1 = null;
			if (sdState.equals(Environment.MEDIA_MOUNTED)) {
				DateFormat df = new DateFormat();
				// The file name is the capture time in the pattern yyyyMMdd_hhmmss followed by
				// ".jpg", placed in a "myImage" folder under the app's external files directory.
				String name = df.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				student_portrait.setImageBitmap(bitmap);
				FileOutputStream fout = null;
				File file = new File(getExternalFilesDir(null), "myImage");
				file.mkdirs();
				filename1 = file.getPath() + File.separator + name;
				try {
					fout = new FileOutputStream(filename1);
					// Written as JPEG at quality 100 so the uploaded file keeps the thumbnail's
					// full detail.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fout != null) {
							fout.flush();
							fout.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Uploading happens in the finally block after the stream is flushed and
					// closed, so the whole file is on disk before it is read.
					if (filename1 != null) {
						uploadUtil.uploadFile(filename1, "file", imageUrl, null);
					}
				}
			}
		}
		if (requestCode == ModifyMessage.ALBUM_REQUEST
				&& resultCode == Activity.RESULT_OK && data != null) {
			ContentResolver resolver = getContentResolver();
			Uri originalUri = data.getData();
			if (originalUri != null) {
				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					String columnName = null;
					String[] proj = { MediaStore.Images.Media.DATA };

					// Asks the content provider for the file path in the DATA column, since
					// uploadFile and scaleLoad both take a path rather than a URI.
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					String imagepath = null;
					if (cursor != null) {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						columnName = cursor.getColumnName(column_index);
						cursor.moveToFirst();
						imagepath = cursor.getString(column_index);
						Log.i(ModifyMessage.Tag, "图片的路径+" + imagepath
								+ "+columnName:" + columnName);
						Bitmap bitmap = scaleLoad(imagepath);
						student_portrait.setImageBitmap(bitmap);
						uploadUtil.uploadFile(imagepath, "file", imageUrl, null);
					} else {
						// With no cursor, the URI's own path is used as the file path.
						String phontString = originalUri.getPath();
						Bitmap bitmap = scaleLoad(phontString);
						student_portrait.setImageBitmap(bitmap);
						uploadUtil.uploadFile(phontString, "file", imageUrl,
								null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mShadeView.isShow())
				mShadeView.dismiss();
		}
	}

	/**
	 * Decodes in two passes: the first reads only the size, the second decodes with a sample size.
	 * The ratio per axis is image size divided by screen size in whole numbers, and the larger one
	 * is used. A 4000 x 3000 image on a 1080 x 1920 screen gives 3 and 1, so every third pixel is
	 * kept. An image smaller than the screen gives 0, which BitmapFactory treats as 1.
	 */
	public Bitmap scaleLoad(String path) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, option);
		int imgWidth = option.outWidth;
		int imgHeight = option.outHeight;
		Log.i(Tag, "图片的宽和高: " + imgWidth + " * " + imgHeight);
		// 得到显示屏的宽和高
		Display display = this.getWindowManager().getDefaultDisplay();
		int windowWidth = display.getWidth();
		int windowHeight = display.getHeight();
		Log.i(Tag, "屏幕的宽和高: " + windowWidth + " * " + windowHeight);
		// 取得要缩放的比例
		int widthRatio = imgWidth / windowWidth;
		int heightRatio = imgHeight / windowHeight;
		if (widthRatio > heightRatio) {
			heightRatio = widthRatio;
		}
		Log.i(Tag, "缩放比例为: " + heightRatio);
		/* 设置可以进行图像压缩 */
		option.inJustDecodeBounds = false;
		option.inSampleSize = heightRatio;
		Bitmap bm = BitmapFactory.decodeFile(path, option);
		return bm;
	}

	/**
	 * Sends the edited student (id, user id, photo path, grade id, trimmed name) as JSON on a
	 * background thread, then replaces the shared student list with the one the server returns.
	 */
	class MyAsyncTask extends AsyncTask<String, Void, String> {
		private String data;
		private String result;
		private AppBean.StudentInfoList student;

		@Override
		protected void onPreExecute() {
			// 准备工作
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// 耗时操作
			try {
				// userId is read from the shared appBean on the background thread and stored in
				// the activity's field.
				userId = appBean.data.user.userId;
				ModifyStudentInfo modifyStudentInfo = new ModifyStudentInfo();
				modifyStudentInfo.studentId = studentId;
				modifyStudentInfo.userId = userId;
				modifyStudentInfo.photo = defaultPath;
				modifyStudentInfo.gradeId = gradeId;
				modifyStudentInfo.name = studentname;
				Gson gson = new Gson();
				String json = gson.toJson(modifyStudentInfo);
				URL urlRequest = new URL(path);
				URLConnection con = urlRequest.openConnection();
				httpURLConnection = (HttpURLConnection) con;
				httpURLConnection.setDoInput(true); // 允许输入流
				httpURLConnection.setConnectTimeout(30000);
				httpURLConnection.setReadTimeout(30000);
				httpURLConnection.setRequestMethod("POST"); // 请求方式
				httpURLConnection.setDoOutput(true); // 允许输出流
				// 设置Http请求属性
				httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
				httpURLConnection.setRequestProperty("accept", "*/*");
				httpURLConnection
						.setRequestProperty("connection", "Keep-Alive");
				httpURLConnection.setRequestProperty("content-type",
						"application/json");
				httpURLConnection.setInstanceFollowRedirects(true);
				// The body is streamed in chunked mode, so no content length has to be known
				// before writing.
				httpURLConnection.setChunkedStreamingMode(5);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setInstanceFollowRedirects(true);
				OutputStream conOut = httpURLConnection.getOutputStream();
				// 获得输出流，向服务器写数据
				DataOutputStream dos = new DataOutputStream(conOut); // 输出流
				dos.write(json.getBytes("UTF8"));
				dos.flush();
				dos.close();
				int resultCode = httpURLConnection.getResponseCode(); // 服务器返回响应码
				if (resultCode == HttpURLConnection.HTTP_OK) {
					InputStream isSave = httpURLConnection.getInputStream();
					byte[] b = IOUtil.readStream(isSave);
					result = new String(b);
					Log.i("ModifyMessage", "result:" + result);
					// The value is cut out of the raw reply text rather than parsed: the text is
					// split on ':' into at most 4 parts, and the fourth part minus its last
					// character is kept. For {"a":1,"b":"x","data":[...]} the fourth part is
					// [...]} and the result is [...].
					String[] dataStrings = result.split(":", 4);
					int index = dataStrings[3].length();
					data = dataStrings[3].substring(0, index - 1);
					AbLog.i("ModifyMessage", "data" + data);
					isSave.close();
					return data;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A reply other than 200, or an exception, ends here; result stays null unless the
			// exception came after the body was read.
			httpURLConnection.disconnect();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means nothing usable came back, and the screen stays open.
			if (result != null) {
				try {
					Log.i("ModifyMessage",
							httpURLConnection.getResponseCode() + "result"
									+ result + "********************8");
					JSONArray jsonArray = new JSONArray(result);
					Log.i("ModifyMessage", "jsonArray.length():"
							+ jsonArray.length());
					// The shared list is cleared and refilled from the returned array, one
					// StudentInfoList per element, in the server's order.
					JsonUtil.appBean.data.studentInfoList.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						student = new Gson().fromJson(jsonArray.get(i).toString(), AppBean.StudentInfoList.class);
						JsonUtil.appBean.data.studentInfoList.add(student);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The new name replaces the old one at the same index, so the caller's order is
				// kept. This runs even when parsing failed above.
				int index = studentList.indexOf(studentName);
				studentList.remove(index);
				studentList.add(index, studentname);
				Intent returnModifyList = new Intent();
				returnModifyList.putStringArrayListExtra("studentlist",
						studentList);
				setResult(5, returnModifyList);
				finish();
				if (version > 5) {
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}

			} else {
				// On failure the edits stay on screen, so the user can press save again.
				Toast.makeText(ModifyMessage.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
			}

			super.onPostExecute(result);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// TCAgent page tracking starts here and ends in onPause under the same page name.
		TCAgent.onResume(this);
		TCAgent.onPageStart(this, "ModifyStudent_Page");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same right-slide transition as the back buttons, then
		// the key is still passed on to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			if (version > 5) {
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		TCAgent.onPageEnd(this, "ModifyStudent_Page");
	}
}
