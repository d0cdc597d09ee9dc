/*
 * Lets the user write a wrong-question note, pick a subject, attach a photo from the camera or
 * gallery, and post the note to the server. A picture chosen in onActivityResult is shown at once
 * and uploaded through UploadUtil, whose callbacks move the shared upload state and store the
 * server image path in defaultPath. Saving from the title bar runs MyAsyncTask, which reads the
 * text, subject and student on the UI thread, posts JSON in the background and, on a parsed reply,
 * hands questionId, the local image path and the description back to the caller.
 */
package com.ixvara.report.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.bean.AddWrongInfo;
import com.ixvara.report.bean.AppBean;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.ConnectIsOnline;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.ToastUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.utils.UploadUtil;
import com.ixvara.report.view.ShadeView;
import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AddWrong extends FragmentActivity implements OnClickListener {

	/**
	 * Request codes that let onActivityResult tell a camera capture apart from a gallery pick.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private static final int ALBUM_REQUEST = 1881;
	private ImageView bar_left_icon, bar_right_icon, item_image;
	private TextView bar_center, left_more_click, right_more_click,
			select_type, cancel, camera, select_photo;
	private RelativeLayout ll, camera_click_rl;
	private AutoCompleteTextView wrong_context;
	/**
	 * Endpoint that receives the finished question as a JSON POST.
	 */
	private String path = URLUtil.getURL() + "/report_card/v01/question/add";
	private String subjectname;
	/**
	 * Set when the subject picker is opened, not when a subject is chosen; while false, saving
	 * forces the subject to the default one.
	 */
	boolean isselected = false;
	/**
	 * Subject names in the same order as appBean.data.subjectList, used as the picker choices.
	 */
	private List<String> list;
	private ShadeView mShadeView;
	private View view_mask;
	private int windowWidth;
	private int windowHeight;
	/**
	 * Server-side path of the uploaded image, filled by onUploadDone and sent as the question's
	 * images field; stays empty until an upload succeeds.
	 */
	private String defaultPath = "";
	private Dialog dialog;
	ImageView image;
	private PhotoViewAttacher mAttacher;
	private AppBean appBean;
	/**
	 * Local file path of the current picture, used by the preview dialog and returned to the
	 * caller after saving.
	 */
	private String savePath = "";
	/**
	 * Upload state shared by the upload callbacks and the save button.
	 */
	private int upload;
	/**
	 * Platform API level parsed from the SDK string; the transition animation is applied only
	 * above level 5.
	 */
	int version = Integer.valueOf(Build.VERSION.SDK);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_wrong);
		TCAgent.setReportUncaughtExceptions(true);
		AppManager am = AppManager.getAppManager();
		am.addActivity(this);
		Intent intent1 = getIntent();
		subjectname = intent1.getStringExtra("subjectname");

		Display display = getWindowManager().getDefaultDisplay();
		this.windowWidth = display.getWidth();
		this.windowHeight = display.getHeight();

		// One full-screen dialog is built here and reused for every image preview; its dim amount
		// is zero, so nothing behind it is darkened.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.image_dialog);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.dimAmount = 0.0f;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Subject data comes from the app-wide bean parsed elsewhere; an empty or null subject
		// list leaves the picker with no entries.
		appBean = JsonUtil.appBean;
		list = new ArrayList<String>();
		if (appBean.data.subjectList != null
				&& appBean.data.subjectList.size() > 0) {
			for (int m = 0; m < appBean.data.subjectList.size(); m++) {

				list.add(appBean.data.subjectList.get(m).name);
			}
		}

		initView();
		if (image != null) {
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}

	}

	/**
	 * Loads the image at savePath into the preview dialog, sized at least to the screen, and
	 * attaches a new PhotoViewAttacher for pinch zoom on each opening.
	 */
	private void initImageView() {
		if (image == null) {
			image = (ImageView) dialog.findViewById(R.id.image);
		}
		image.setMinimumHeight(windowHeight);
		image.setMinimumWidth(windowWidth);
		Bitmap bitmap = scaleLoad(savePath);
		image.setImageBitmap(bitmap);
		mAttacher = new PhotoViewAttacher(image);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The keyboard is hidden only on ACTION_DOWN, so a drag or release outside the field never
		// closes it.
		boolean flag = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			View v = getCurrentFocus();

			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			// 必不可少，否则所有的组件都不会有TouchEvent了
			flag = super.dispatchTouchEvent(ev);
		} else {
			// 其他事件先交给Window分发，未被处理时交给onTouchEvent
			flag = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
		}
		return flag;
	}

	// 判断是否需要隐藏
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText is checked; any other focus keeps the keyboard as it is.
		// Example: a field at (100,200) that is 300 wide and 80 high keeps the keyboard for a
		// touch at (150,250) and hides it for (50,250). The bounds are strict, so a touch exactly
		// on an edge counts as outside.
		if (v != null && (v instanceof EditText)) {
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

	// 按比例缩放图片
	public Bitmap scaleLoad(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 只解码图片尺寸，不分配内存
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);

		int imageWidth = opts.outWidth;
		int imageHeight = opts.outHeight;

		// 获取屏幕的宽高
		Display display = getWindowManager().getDefaultDisplay();
		int windowWidth = display.getWidth();
		int windowHeight = display.getHeight();

		// 计算放缩比
		int scaleX = imageWidth / windowWidth;
		int scaleY = imageHeight / windowHeight;

		// 取较大的放缩倍数
		int scale = scaleX > scaleY ? scaleX : scaleY;
		// 设为false,解码位图时会为位图分配内存
		opts.inJustDecodeBounds = false;
		// 设置放缩比
		opts.inSampleSize = scale;
		// 设置好缩放比例后，加载图片进内容，比较节省内存
		Bitmap imageBitmap = BitmapFactory.decodeFile(filePath, opts);
		return imageBitmap;
	}

	private void show() {
		dialog.show();
	}

	private void initView() {
		wrong_context = (AutoCompleteTextView) findViewById(R.id.wrong_context);

		bar_center = (TextView) findViewById(R.id.bar_centre_text);
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_right_icon = (ImageView) findViewById(R.id.bar_right_icon);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		right_more_click = (TextView) findViewById(R.id.right_more_click);
		ll = (RelativeLayout) findViewById(R.id.ll);
		item_image = (ImageView) findViewById(R.id.item_grid_image);
		select_type = (TextView) findViewById(R.id.select_type);
		cancel = (TextView) findViewById(R.id.cancel);
		mShadeView = (ShadeView) findViewById(R.id.shadeView);
		camera_click_rl = (RelativeLayout) findViewById(R.id.camera_click_rl);
		select_photo = (TextView) findViewById(R.id.select_photo);
		camera = (TextView) findViewById(R.id.camera);
		view_mask = findViewById(R.id.view_mask);

		// Title-bar setup: the right text becomes the save button and the right icon is hidden.
		bar_center.setText("添加错题");
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		right_more_click.setText("保存");
		right_more_click.setTextSize(20);
		right_more_click.setGravity(Gravity.CENTER);
		right_more_click.setPadding(0, 30, 30, 30);
		right_more_click.setTextColor(Color.WHITE);
		bar_right_icon.setVisibility(View.GONE);

		// Tapping the thumbnail loads the preview from savePath before showing the dialog, so the
		// preview always reflects the latest chosen picture.
		item_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initImageView();
				show();
			}
		});
		// 选择科目
		ll.setOnClickListener(this);
		select_type.setOnClickListener(this);
		camera_click_rl.setOnClickListener(this);
		camera.setOnClickListener(this);
		view_mask.setOnClickListener(this);
		cancel.setOnClickListener(this);
		select_photo.setOnClickListener(this);

		bar_right_icon.setOnClickListener(this);
		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
		right_more_click.setOnClickListener(this);
		// The mask view is shown and hidden together with the shade panel, so a tap on the mask
		// reaches onClick and closes the panel.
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
	}

	/**
	 * Shows a single-choice list with the first item preselected; picking an item updates both the
	 * label and subjectname and closes the dialog. Closing it without a pick leaves subjectname
	 * unchanged.
	 */
	public void dialog(String title, List<String> items) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		final String[] items2 = new String[items.size()];
		for (int k = 0; k < items2.length; k++) {
			items2[k] = items.get(k);
		}

		builder.setSingleChoiceItems(items2, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						select_type.setText(items2[which]);
						subjectname = items2[which];
						dialog.dismiss();
					}
				});
		AlertDialog ad = builder.create();
		ad.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.view_mask:
			if (mShadeView.isShow()) {
				mShadeView.dismiss();
			}
			break;
		case R.id.ll:
			isselected = true;
			dialog("请选择科目", list);
			break;
		case R.id.camera_click_rl:
			if (mShadeView.isShow()) {
				mShadeView.dismiss();
			} else {
				mShadeView.show();
			}
			break;
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			finish();
			// The custom exit animation must be set right after finish to replace the default
			// transition.
			if (version > 5) {
				overridePendingTransition(R.anim.push_right_in, R.anim.alphaout);
			}
			break;
		case R.id.right_more_click:

			// The default subject applies only if the picker was never opened; once opened,
			// subjectname keeps whatever it held before.
			if (!isselected) {
				select_type.setText("语文");
				subjectname = "语文";
			}

			// upload is 0 before any picture or after a failed upload, 1 once the upload starts, 2
			// while progress arrives and 3 after the server returns defaultPath; saving is refused in
			// states 1 and 2 so the question is never posted without its image path.
			if (upload == 1) {
				Toast.makeText(this, "正在准备上传", Toast.LENGTH_SHORT).show();
			} else if (upload == 2) {
				Toast.makeText(this, "正在准备上传", Toast.LENGTH_SHORT).show();
			} else if (upload == 3 || upload == 0) {

				// An empty description is rejected only when there is no uploaded image; with
				// upload at 3 the question can be saved with an image and no text.
				if (upload == 0 && wrong_context.getText().toString().trim().isEmpty()) {
					Toast.makeText(this, "描述内容为空", Toast.LENGTH_SHORT).show();
				} else {
					MyAsyncTask myAsyncTask = new MyAsyncTask();
					myAsyncTask.execute();
				}
			}

			break;

		// The camera returns only a small thumbnail in its result extras, which onActivityResult
		// saves to a file.
		case R.id.camera:
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, CAMERA_REQUEST);
			break;

		case R.id.select_photo:
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, ALBUM_REQUEST);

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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the open shade panel and consumes the key; otherwise the animation
			// is set and the default handling ends the activity.
			if (mShadeView.isShow()) {
				mShadeView.dismiss();
				return true;
			} else {
				if (version > 5) {
					overridePendingTransition(R.anim.push_right_in, R.anim.alphaout);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyAsyncTask extends AsyncTask<String, Void, String> {

		private int studentId;
		private String description;
		private int subjectId;
		private String result;
		private HttpURLConnection httpURLConnection;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread, so the views and bean are read here rather than in
			// doInBackground. subjectId stays 0 when no subject name matches, and the last
			// matching entry wins if names repeat.
			studentId = appBean.data.selectedStudentInfo.studentId;
			description = wrong_context.getText().toString().trim();
			for (int i = 0; i < appBean.data.subjectList.size(); i++) {
				if (subjectname.equals(appBean.data.subjectList.get(i).name)) {
					subjectId = appBean.data.subjectList.get(i).subjectId;
				}
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				AddWrongInfo addWrongInfo = new AddWrongInfo();
				addWrongInfo.studentId = studentId;
				addWrongInfo.images = defaultPath;
				addWrongInfo.description = description;
				addWrongInfo.subjectId = subjectId;
				Gson gson = new Gson();
				String json = gson.toJson(addWrongInfo);
				URL url = new URL(path);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setDoInput(true);
				httpURLConnection.setConnectTimeout(30000);
				httpURLConnection.setReadTimeout(30000);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestProperty("Accept-Charset",
						"utf-8");
				httpURLConnection.setRequestProperty("accept", "*/*");
				httpURLConnection.setRequestProperty("connection",
						"Keep-Alive");
				httpURLConnection.setRequestProperty("content-type",
						"application/json");
				httpURLConnection.setInstanceFollowRedirects(true);
				// Chunked streaming sends the body without knowing its length in advance.
				httpURLConnection.setChunkedStreamingMode(5);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setInstanceFollowRedirects(true);
				OutputStream os = httpURLConnection.getOutputStream();
				DataOutputStream out = new DataOutputStream(os);
				out.write(json.getBytes("UTF8"));
				out.flush();
				out.close();
				// Only HTTP 200 yields a body; any other code or any exception ends in null, which
				// onPostExecute reports as a network error.
				if (httpURLConnection.getResponseCode() == 200) {
					return new String(IOUtil.readStream(httpURLConnection.getInputStream()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpURLConnection.disconnect();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				JSONObject jo2;
				try {
					jo2 = new JSONObject(result);
					// The reply must carry a data member holding a questionId; getString turns a
					// nested object into text, so parsing it again works whether data arrives as
					// an object or a JSON string. A JSONException keeps the activity open without
					// any message.
					String string = jo2.getString("data");
					JSONObject jo3 = new JSONObject(string);
					int questionId = jo3.getInt("questionId");
					Intent intent = new Intent();
					intent.putExtra("questionId", questionId);
					intent.putExtra("imagePath", savePath);
					intent.putExtra("description", description);
					// Result code 100 with the extras below is what the caller receives for a
					// saved question.
					setResult(100, intent);
					finish();
					if (version > 5) {
						overridePendingTransition(R.anim.push_right_in, R.anim.alphaout);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(AddWrong.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 上传图片进度反馈
		UploadUtil uploadUtil = UploadUtil.getInstance();
		final String imageUrl = URLUtil.getURL() + "/report_card/v01/files/questions/images/";

		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() { // 设置监听器监听上传状态

			@Override
			public void onUploadProcess(int uploadSize) {
				// Progress moves the state to 2 only when ConnectIsOnline.isMobileConnected
				// returns true; otherwise a toast appears and the state stays where it was.
				if (ConnectIsOnline.isMobileConnected(AddWrong.this)) {
					upload = 2;
				} else {
					ToastUtil.showToast(getApplicationContext(), "当前网络不可用，上传失败！");
				}
			}

			@Override
			public void onUploadDone(int responseCode, String message) {
				// Only responseCode 1 counts as success; any other code shows the message, leaves
				// defaultPath unchanged and returns upload to 0, as if no picture was taken.
				if (responseCode == 1) {
					try {
						JSONObject jo = new JSONObject(message);
						String data = jo.getString("data");
						JSONObject jo2 = new JSONObject(data);
						defaultPath = null;
						defaultPath = jo2.getString("defaultPath");
						upload = 3;
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					upload = 0;
					Toast.makeText(AddWrong.this, message, Toast.LENGTH_SHORT).show();
				}
			}

			// Called as an upload begins, blocking saves until progress or completion changes the
			// state.
			public void initUpload(int fileSize) {
				upload = 1;
			}
		});

		// The camera path requires mounted external storage; without it the method returns before
		// the shade panel is dismissed.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {// 获取采集的图片
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
				String filename = DateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";

				// The thumbnail is written as JPEG at quality 100 into a fixed folder, with a name
				// built from the current time using the 12-hour hh field.
				Bitmap photo = (Bitmap) data.getExtras().get("data"); // 接收返回的数据,图像对象
				item_image.setImageBitmap(photo);

				// 文件保存在sd卡
				File parent = new File("/sdcard/myImage/");
				parent.mkdirs();
				String fileName = parent.getPath() + File.separator + filename;
				savePath = fileName;
				FileOutputStream fout = null;
				try {
					fout = new FileOutputStream(fileName);
					photo.compress(Bitmap.CompressFormat.JPEG,
							100, fout);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fout != null) {
							fout.flush();
							fout.close();// 关闭文件流
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Upload starts in the finally block, so it is attempted even when the file
					// could not be opened for writing.
					if (fileName != null) {

						uploadUtil.uploadFile(fileName, "file", imageUrl, null);

					}
				}
			} else {
				return;
			}
		}

		if (requestCode == ALBUM_REQUEST && resultCode == RESULT_OK) {// 获取图库所选的图片

			if (null != data) {
				ContentResolver resolver = getContentResolver();

				Uri originalUri = data.getData();

				if (originalUri != null) {

					try {
						// Queries the media store for the file path behind the content Uri; the
						// first row's DATA column is both previewed and uploaded. Any exception
						// here is printed and stops the preview and upload.
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(originalUri, proj, null,
								null, null);
						if (cursor != null) {
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							String column_name = cursor
									.getColumnName(column_index);
							cursor.moveToFirst();

							String imagepath = cursor.getString(column_index);
							Bitmap bm = scaleLoad(imagepath);

							item_image.setImageBitmap(bm);
							savePath = imagepath;
							uploadUtil.uploadFile(imagepath, "file", imageUrl, null);

						} else {
							// 查询不到时直接使用Uri的路径
							String phontString = originalUri.getPath();
							savePath = phontString;
							Bitmap bm = scaleLoad(phontString);
							item_image.setImageBitmap(bm);
							uploadUtil.uploadFile(phontString, "file", imageUrl, null);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Reached for every request and result code, so the photo options close after any return
		// from the camera or gallery.
		if (mShadeView.isShow()) {
			mShadeView.dismiss();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session and page timing are paired between onResume and onPause under the same
		// page name.
		TCAgent.onResume(this);
		TCAgent.onPageStart(this, "AddWrongNote_Page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		TCAgent.onPageEnd(this, "AddWrongNote_Page");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Releases the zoom helper created by the last preview, if any preview was opened.
		if (mAttacher != null){
			mAttacher.cleanup();
		}
	}

}
