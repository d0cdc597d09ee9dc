/*
 * Runs the screen for adding one student. The user types a name, picks a grade from a fixed list
 * and can add a portrait from the camera or the album. The portrait is uploaded first through
 * UploadUtil, whose callbacks move the upload field through its states and store the server's
 * defaultPath. Saving maps the grade name to a gradeId from the shared AppBean and runs
 * MyAsyncTask, which posts the student as JSON. On a non-null reply the name is appended to the
 * caller's list and returned with result code 2.
 */
package com.ixvara.report.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.bean.AddStudentInfo;
import com.ixvara.report.bean.AppBean;
import com.ixvara.report.utils.AbLog;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.ConnectIsOnline;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.ToastUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.utils.UploadUtil;
import com.ixvara.report.view.RoundImageView;
import com.ixvara.report.view.ShadeView;
import com.google.gson.Gson;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for view clicks and for taps in the grade dialog, so both
 * onClick overloads live here.
 */
public class AddStudent extends FragmentActivity implements View.OnClickListener,
		DialogInterface.OnClickListener {
	/**
	 * Concatenating the Class object yields its toString(), e.g. "class
	 * com.ixvara.report.activity.AddStudent".
	 */
	private static final String TAG = "" + AddStudent.class;
	/**
	 * Names handed over in the "list" extra; the new name is appended and the whole list goes back
	 * to the caller in closeActivity.
	 */
	private ArrayList<String> list;
	/**
	 * Endpoint for both JSON posts, built from URLUtil's base address when the activity is
	 * created.
	 */
	private String path = URLUtil.getURL() + "/report_card/v01/students/add";
	private TextView left_more_click, right_more_click;
	private TextView bar_center_text;
	private ImageView bar_left_icon, bar_right_icon;
	private EditText student_name, student_class;
	private AppBean appBean;
	private String studentname;
	private RoundImageView student_portrait;
	private ShadeView mShadeView;
	private View view_mask;
	private Intent intent, resultData;
	/**
	 * Server-side path of the uploaded portrait, set only by a successful upload callback and sent
	 * as the photo field; it stays null when no photo was uploaded.
	 */
	private String defaultPath;
	/**
	 * Stays 0 until the save handler finds a matching grade name; as a field, it keeps the last
	 * found id when a later save has an unmatched grade.
	 */
	private int gradeId;
	private static final int CAMERA_REQUEST = 1883; // take a photo with the camera
	private static final int ALBUM_REQUEST = 1884; // pick a photo from the album
	private TextView select_photo, camera, cancel;
	/**
	 * Shared by upload() and MyAsyncTask; each call replaces it with a new connection.
	 */
	private HttpURLConnection httpURLConnection;
	/**
	 * Filled by dialog() and read by the dialog callback, so the callback indexes the array of the
	 * dialog that is showing.
	 */
	private String[] items;
	// 0 = none, 1 = preparing, 2 = uploading, 3 = photo uploaded
	private int upload;
	/**
	 * Last save task, kept so that a tap during a running post doesn't start another.
	 */
	private MyAsyncTask task;
	/**
	 * Build.VERSION.SDK is the API level as a string; it gates overridePendingTransition, which
	 * exists from API level 5.
	 */
	int version = Integer.valueOf(Build.VERSION.SDK);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must come before setContentView, since Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_student);
		TCAgent.setReportUncaughtExceptions(true);
		AppManager appManager = AppManager.getAppManager();
		appManager.addActivity(this);
		intent = getIntent();
		// A caller that passes no list still gets a one-element list back.
		list = intent.getStringArrayListExtra("list");
		if (list == null) {
			list = new ArrayList<String>();
		}
		// Both the grade list and the user id come from this shared bean; if it is null, the save
		// and post code throw into their catch blocks.
		appBean = JsonUtil.appBean;
		initView();
	}

	private void initView() {
		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_right_icon = (ImageView) findViewById(R.id.bar_right_icon);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		right_more_click = (TextView) findViewById(R.id.right_more_click);

		student_name = (EditText) findViewById(R.id.student_name);
		student_class = (EditText) findViewById(R.id.student_class);
		student_portrait = (RoundImageView) findViewById(R.id.student_portrait);
		mShadeView = (ShadeView) findViewById(R.id.shadeView);
		view_mask = findViewById(R.id.view_mask);
		select_photo = (TextView) findViewById(R.id.select_photo);
		camera = (TextView) findViewById(R.id.camera);
		cancel = (TextView) findViewById(R.id.cancel);
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		right_more_click.setText("\u4fdd\u5b58");
		right_more_click.setTextSize(20);
		right_more_click.setGravity(Gravity.CENTER);
		right_more_click.setPadding(0, 30, 30, 30);
		right_more_click.setTextColor(0xffffffff);
		bar_right_icon.setVisibility(View.GONE);
		left_more_click.setOnClickListener(this);
		right_more_click.setOnClickListener(this);
		student_portrait.setOnClickListener(this);
		student_class.setOnClickListener(this);
		bar_left_icon.setOnClickListener(this);
		bar_right_icon.setOnClickListener(this);
		view_mask.setOnClickListener(this);
		select_photo.setOnClickListener(this);
		camera.setOnClickListener(this);
		cancel.setOnClickListener(this);
		bar_center_text.setText("\u6dfb\u52a0\u5b66\u751f");
		// Keeps the mask in step with the shade panel, so a tap on the dimmed area closes the
		// panel through the view_mask click.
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
		// Opening the dialog on focus as well as on click means the first tap, which only focuses
		// the field, already shows the choices.
		student_class.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					dialog();
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a finger-down, hide the keyboard when the touch lands outside the focused text field,
		// then dispatch normally; other events take the window-then-onTouchEvent path the platform
		// uses.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isShouldHideInput(view, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true when the focused view is an EditText and the touch lies
	 * outside of it, so the soft keyboard should be hidden.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Bounds are strict. With the field at (100,200) and size 300x80, a touch at (150,250)
			// is inside and keeps the keyboard, while a touch at x=100, on the edge, counts as
			// outside.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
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
		case R.id.student_portrait:
			if (mShadeView.isShow()) {
				mShadeView.dismiss();
			} else {
				mShadeView.show();
			}
			// Forces the keyboard hidden only when no soft input state has been set yet; after
			// that, the mode is left as it is.
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
			break;
		case R.id.student_class:
			dialog();
			break;
		case R.id.view_mask:
			if (mShadeView.isShow()) {
				mShadeView.dismiss();
			}
			break;
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			// Leaving this way sets no result, so the caller sees RESULT_CANCELED.
			finish();
			if (version > 5) {
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.right_more_click:
		case R.id.bar_right_icon:
			studentname = student_name.getText().toString().trim();
			String grade = student_class.getText().toString().trim();
			if (!TextUtils.isEmpty(studentname)) {
				try {
					// Scans every grade; if names repeat, the last match sets gradeId. An
					// exception here only shows a failure toast, and the checks below still run.
					for (int i = 0; i < appBean.data.gradeList.size(); i++) {
						if (grade.equals(appBean.data.gradeList.get(i).gradeName)) {
							gradeId = appBean.data.gradeList.get(i).gradeId;
						}
					}
				} catch (Exception e) {
					Toast.makeText(this, "\u6dfb\u52a0\u5b66\u751f\u5931\u8d25", Toast.LENGTH_SHORT).show();
				}
				// 0 means no photo was chosen or its upload failed, and 3 means the photo is stored,
				// so defaultPath is final. In states 1 and 2 only a toast is shown. A tap while the
				// post is still running starts no second one. Without a grade nothing is posted: the
				// menu lists each student with its grade's name.
				if (gradeId == 0) {
					Toast.makeText(this, "\u8bf7\u9009\u62e9\u5e74\u7ea7", Toast.LENGTH_SHORT).show();
				} else if (upload == 3 || upload == 0) {
					if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
						task = new MyAsyncTask();
						task.execute();
					}
				} else if (upload == 2) {
					ToastUtil.showToast(getApplicationContext(), "\u56fe\u7247\u4e0a\u4f20\u4e2d...");
				} else if (upload == 1) {
					ToastUtil.showToast(this, "\u6b63\u51c6\u5907\u4e0a\u4f20");
				}
			} else {
				Toast.makeText(this, "\u540d\u5b57\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.camera:
			// Without an output location, the camera app returns only a small thumbnail in the
			// "data" extra, which onActivityResult saves to a file and uploads.
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, CAMERA_REQUEST);
			break;
		case R.id.select_photo:
			// ACTION_PICK on the external images table returns a content URI, which
			// onActivityResult turns into a file path.
			Intent open_photoIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(open_photoIntent, ALBUM_REQUEST);
			break;
		case R.id.cancel:
			if (mShadeView.isShow()) {
				mShadeView.dismiss();
			}
			break;
		default:
			break;
		}
	}

	private void addData(String data) {
		list.add(data);
	}

	/**
	 * Returns the name list to the caller and closes this page.
	 */
	private void closeActivity() {
		// The caller reads result code 2 and the "data" extra; the list holds the names it passed
		// in plus the added one.
		resultData = new Intent();
		resultData.putStringArrayListExtra("data", list);
		setResult(2, resultData);
		finish();
		if (version > 5) {
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The save handler matches the chosen text against gradeName in the bean, so a gradeId is
		// found only when these entries equal those names.
		items = new String[] { "\u5c0f\u5b66\u4e00\u5e74\u7ea7", "\u5c0f\u5b66\u4e8c\u5e74\u7ea7",
				"\u5c0f\u5b66\u4e09\u5e74\u7ea7", "\u5c0f\u5b66\u56db\u5e74\u7ea7", "\u5c0f\u5b66\u4e94\u5e74\u7ea7",
				"\u5c0f\u5b66\u516d\u5e74\u7ea7", "\u521d\u4e2d\u4e00\u5e74\u7ea7", "\u521d\u4e2d\u4e8c\u5e74\u7ea7",
				"\u521d\u4e2d\u4e09\u5e74\u7ea7", "\u9ad8\u4e2d\u4e00\u5e74\u7ea7",
				"\u9ad8\u4e2d\u4e8c\u5e74\u7ea7(\u7406)", "\u9ad8\u4e2d\u4e8c\u5e74\u7ea7(\u6587)",
				"\u9ad8\u4e2d\u4e09\u5e74\u7ea7(\u7406)", "\u9ad8\u4e2d\u4e09\u5e74\u7ea7(\u6587)" };
		// Preselects the current field text: if it equals items[3], row 3 is checked; with no
		// match, row 0.
		int index = 0;
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(student_class.getText().toString().trim())) {
				index = i;
			}
		}
		builder.setSingleChoiceItems(items, index, this);
		AlertDialog ad = builder.create();
		ad.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped row's index in items; this only fills the field and starts no save.
		student_class.setText(items[which]);
		dialog.dismiss();
	}

	/**
	 * Posts the same JSON as MyAsyncTask but with an empty photo, on the calling thread; any
	 * failure is only printed, and the connection is disconnected afterwards.
	 */
	public void upload() {
		try {
			int userId = appBean.data.user.userId;
			AddStudentInfo post = new AddStudentInfo();
			post.userId = userId;
			post.photo = "";
			post.gradeId = gradeId;
			post.name = studentname;
			Gson gson = new Gson();
			String data = gson.toJson(post);

			URL url = new URL(path);
			httpURLConnection = (HttpURLConnection) url.openConnection();

			httpURLConnection.setDoInput(true);
			httpURLConnection.setConnectTimeout(30000);
			httpURLConnection.setReadTimeout(30000);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
			httpURLConnection.setRequestProperty("accept", "*/*");
			httpURLConnection.setRequestProperty("connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("content-type",
					"application/json");
			httpURLConnection.setInstanceFollowRedirects(true);
			// Chunked mode sends the body without a Content-Length header, in pieces of the given
			// size.
			httpURLConnection.setChunkedStreamingMode(5);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setInstanceFollowRedirects(true);
			DataOutputStream sendtofile;
			OutputStream os = httpURLConnection.getOutputStream();
			sendtofile = new DataOutputStream(os);
			byte[] ds = data.getBytes("UTF8");
			sendtofile.write(ds);
			sendtofile.flush();
			sendtofile.close();
			AbLog.i(TAG, "code:" + httpURLConnection.getResponseCode());
			ToastUtil.showToast(
					getApplicationContext(),
					Integer.valueOf(httpURLConnection.getResponseCode()));
			if (httpURLConnection.getResponseCode() >= 300) {

				InputStream inputStream = httpURLConnection.getInputStream();
				byte[] dd = IOUtil.readStream(inputStream);
				String str = new String(dd);
				String[] str1 = str.split(":", 4);
				int numm = str1[3].length();
				str1[3].substring(0, numm - 1);
				AbLog.i(TAG, "data" + str);
				inputStream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		httpURLConnection.disconnect();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// UploadUtil is a single instance, so each result registers the listener again. Its
		// callbacks drive the upload field: initUpload sets 1, progress sets 2 while
		// ConnectIsOnline reports a mobile connection (otherwise it only toasts), and done resets
		// it to 0, or to 3 on success.
		UploadUtil uploadUtil = UploadUtil.getInstance();
		String newUrl = URLUtil.getURL() + "/report_card/v01/files/photos/";
		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			@Override
			public void onUploadProcess(int uploadSize) {
				if (!ConnectIsOnline.isMobileConnected(AddStudent.this)) {
					ToastUtil.showToast(getApplicationContext(), "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u4e0a\u4f20\u5931\u8d25\uff01");
				} else {
					upload = 2;
				}
			}

			@Override
			public void onUploadDone(int responseCode, String message) {
				// Until the reply gives a stored path, a save goes on without this photo.
				upload = 0;
				// responseCode 1 marks success here. The "data" field is read with getString and
				// parsed again, which works whether the server sends it as an object or as JSON
				// text.
				if (responseCode == 1) {
					try {
						String dataimg = new JSONObject(message).getString(
								"data");
						JSONObject data = new JSONObject(dataimg);
						defaultPath = null;
						defaultPath = data.getString("defaultPath");
						AbLog.i(AddStudent.class, defaultPath);
						upload = 3;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// The message from UploadUtil is shown unchanged.
					Toast.makeText(AddStudent.this, message, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void initUpload(int fileSize) {
				upload = 1;
			}

		});
		try {
			if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
				String state = Environment.getExternalStorageState();
				// Without mounted external storage the method returns here, so the shade panel
				// stays open.
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					DateFormat df = new DateFormat();
					// Names the file from the current time; hh is the 12-hour field, so 14:05:09
					// gives a name ending in _020509.jpg.
					String newPath = df.format("yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA)) + ".jpg";
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					student_portrait.setImageBitmap(bitmap);
					// save the camera thumbnail to a file so it can be uploaded
					FileOutputStream fout = null;
					// getExternalFilesDir(null) is this app's own folder on external storage;
					// mkdirs creates myImage on first use.
					File parent = new File(getExternalFilesDir(null), "myImage");
					parent.mkdirs();
					String filename = new File(parent, newPath).getPath();
					try {
						fout = new FileOutputStream(filename);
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

						// Runs in finally, so the upload starts even when the file could not be
						// opened for writing.
						if (filename != null) {
							uploadUtil.uploadFile(filename, "file", newUrl,
									null);
						}
					}

				} else {
					return;
				}
			}
			if (requestCode == ALBUM_REQUEST && resultCode == RESULT_OK) {
				if (data != null) {
					ContentResolver resolver = getContentResolver();
					Uri originalUri = data.getData();
					if (originalUri != null) {
						try {
							MediaStore.Images.Media.getBitmap(resolver,
									originalUri);
							String[] proj = { MediaStore.Images.Media.DATA };
							// Asks for the DATA column, the file path behind the content URI;
							// managedQuery ties the cursor to this activity's lifecycle.
							Cursor cursor = managedQuery(originalUri, proj,
									null, null, null);
							if (cursor != null) {
								int column_index = cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor.getColumnName(column_index);
								cursor.moveToFirst();
								// file path of the picked image
								String imagepath = cursor
										.getString(column_index);
								Bitmap bitmap = scaleLoad(imagepath);
								student_portrait.setImageBitmap(bitmap);
								uploadUtil.uploadFile(imagepath, "file", newUrl,
										null);
							} else {
								String phontString = originalUri.getPath();
								Bitmap bitmap = scaleLoad(phontString);
								student_portrait.setImageBitmap(bitmap);
								uploadUtil.uploadFile(phontString, "file",
										newUrl, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Reached after either request, including a cancelled one, so the panel closes
			// whenever the picker or camera returns.
			if (mShadeView.isShow()) {
				mShadeView.dismiss();
			}
		} finally {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name here must match the one in onPause so that the analytics pair the start
		// and end.
		TCAgent.onResume(this);
		TCAgent.onPageStart(this, "AddStudent_Page");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the page with the same slide as the back icon and, like it, sets no
			// result.
			finish();
			if (version > 5) {
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		TCAgent.onPageEnd(this, "AddStudent_Page");
	}

	/**
	 * Posts the student on a background thread and returns the reply text, or null if no reply was
	 * read; onPostExecute then decides whether to close.
	 */
	class MyAsyncTask extends AsyncTask<String, Void, String> {
		private String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				int userId = appBean.data.user.userId;
				AddStudentInfo post = new AddStudentInfo();
				post.userId = userId;
				// This is null when no photo was uploaded; Gson leaves null fields out of the JSON
				// by default.
				post.photo = defaultPath;
				post.gradeId = gradeId;
				post.name = studentname;
				AbLog.e(TAG, defaultPath);
				Gson gson = new Gson();
				String data = gson.toJson(post);

				URL url = new URL(path);
				httpURLConnection = (HttpURLConnection) url.openConnection();

				httpURLConnection.setDoInput(true);
				httpURLConnection.setConnectTimeout(30000);
				httpURLConnection.setReadTimeout(30000);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
				httpURLConnection.setRequestProperty("accept", "*/*");
				httpURLConnection.setRequestProperty("connection", "Keep-Alive");
				httpURLConnection.setRequestProperty("content-type",
						"application/json");
				httpURLConnection.setInstanceFollowRedirects(true);
				httpURLConnection.setChunkedStreamingMode(5);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setInstanceFollowRedirects(true);
				DataOutputStream sendtofile;
				OutputStream os = httpURLConnection.getOutputStream();
				sendtofile = new DataOutputStream(os);
				byte[] ds = data.getBytes("UTF8");
				sendtofile.write(ds);
				sendtofile.flush();
				sendtofile.close();
				AbLog.i(TAG, "code:" + httpURLConnection.getResponseCode());
				ToastUtil.showToast(getApplicationContext(),
						Integer.valueOf(httpURLConnection.getResponseCode()));
				// Any code from 200 reads the body; for codes of 400 and above getInputStream
				// throws, the catch prints it and result stays null.
				if (httpURLConnection.getResponseCode() >= 200) {
					InputStream inputStream = httpURLConnection
							.getInputStream();
					byte[] dd = IOUtil.readStream(inputStream);
					// result is set before the split below, so an exception from a reply with
					// fewer than three colons still returns the text and counts as success.
					result = new String(dd);
					String[] str1 = result.split(":", 4);
					int numm = str1[3].length();
					str1[3].substring(0, numm - 1);
					inputStream.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each save creates a new task, so result starts null on every run.
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means the post threw or the server answered an error code: the page
			// stays open, so the user can save again.
			if (result != null) {
				addData(studentname);
				closeActivity();
			} else {
				Toast.makeText(AddStudent.this, "\u6dfb\u52a0\u5b66\u751f\u5931\u8d25", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	// Loads the image downsampled to roughly the screen size.
	public Bitmap scaleLoad(String path) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		// read only the image bounds first
		option.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, option);
		int w = option.outWidth;
		int h = option.outHeight;
		Display display = getWindowManager().getDefaultDisplay();
		int setW = display.getWidth();
		int setH = display.getHeight();
		// These are integer ratios: a 4000x3000 photo on a 1080x1920 screen gives 3 and 1, so 3 is
		// used. BitmapFactory rounds a sample size down to a power of two and treats 0 or 1 as
		// full size, so an image smaller than the screen loads whole.
		int w_i = w / setW;
		int h_i = h / setH;
		int scalePro = 0;
		// use the larger ratio as the sample size
		if (w_i > h_i)
			scalePro = w_i;
		else
			scalePro = h_i;
		option.inJustDecodeBounds = false;
		option.inSampleSize = scalePro;
		Bitmap bm = BitmapFactory.decodeFile(path, option);
		return bm;
	}

}
