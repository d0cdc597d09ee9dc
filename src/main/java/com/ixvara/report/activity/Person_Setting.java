/*
 * Lets the user view and edit a profile (photo, name, sex and age) held in the shared
 * JsonUtil.appBean. Tapping the photo row toggles a ShadeView sheet offering camera or album; the
 * other rows start SettingNameSexOld for a result. onActivityResult updates the labels, or saves,
 * scales, shows and uploads the chosen photo through the UploadUtil singleton. Upload callbacks
 * advance the state field, and leaving through the title bar reads it: it waits while an upload is
 * under way, posts the new photo path once one is done, or finishes at once if nothing was
 * uploaded.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.bean.AppBean;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.ConnectIsOnline;
import com.ixvara.report.utils.ImageLoader;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.ToastUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.utils.UploadUtil;
import com.ixvara.report.view.RoundImageView;
import com.ixvara.report.view.ShadeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Person_Setting extends Activity implements OnClickListener{
	/**请求相机**/
	private static final int CAMERA_REQUEST = 1888; 
	/** 请求相册  **/
	private static final int ALBUM_REQUEST = 1881;

	/**
	 * Concatenation uses Class.toString, so the tag reads "class
	 * com.ixvara.report.activity.Person_Setting".
	 */
	private static final String Tag =Person_Setting.class+"";

	private RelativeLayout rl1,rl3,rl4,rl5;

	private ShadeView mShadeView;

	private TextView camera,select_photo,cancel,tv_name,tv_sex,tv_old,tv_login_name;

	private View view_mask ;

	/** 图片路径的默认值 */
	private String defaultPath = "";

	private Intent intent;

	private RoundImageView ri_head;

	private ImageView bar_left_icon;
	private TextView  left_more_click;
	private TextView bar_centre_text;


	private Bitmap bitMap;
	/**
	 * 用户信息的json对象
	 */
	private AppBean appBean;

	/**
	 * Upload progress: 0 means no upload has started, 1 is set by initUpload, 2 is set as progress
	 * arrives, and 3 is set once onUploadDone has parsed the returned path. Only the title-bar
	 * exit reads this value.
	 */
	private int state =0;

	/**
	 * Local path of the last camera photo saved to storage. When it is not empty, it is returned
	 * to the caller with result code 1 after the server accepts the new photo.
	 */
	private String imagePath ="";

	private int sexIndex;

	private int age;
	/**
	 * NAME, SEX and OLD double as request codes and as the result codes onActivityResult expects
	 * back. The child must call setResult with the same value before its extras are read.
	 */
	private static final int NAME = 1;// 修改名字forresult 标识

	private static final int SEX = 2; // 修改性别forresult 标识

	private static final int OLD = 3; // 修改年龄forresult 标识;

	/**
	 * SDK level parsed from the string field Build.VERSION.SDK. Transitions are overridden only
	 * when it exceeds 5.
	 */
	int version = Integer.valueOf(Build.VERSION.SDK).intValue();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_person_setting);
		// Only window setup and registration happen here; views and data are bound in onResume.
		TCAgent.setReportUncaughtExceptions(true);
		AppManager.getAppManager().addActivity(this);
	}
	@Override
	protected void onResume() {
		//加载
		initView();
		initData();
		super.onResume();
		TCAgent.onResume(this);
		TCAgent.onPageStart(this, "PersonSetting_Page");
	}

	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);

		bar_centre_text = (TextView) findViewById(R.id.bar_centre_text);

		left_more_click = (TextView) findViewById(R.id.left_more_click);

		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		rl4 = (RelativeLayout) findViewById(R.id.rl4);
		rl5 = (RelativeLayout) findViewById(R.id.rl5);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_old = (TextView) findViewById(R.id.tv_old);
		tv_login_name = (TextView) findViewById(R.id.tv_login_name);


		ri_head=(RoundImageView) findViewById(R.id.ri_head);
	}

	/**
	 * 初始化内容框数据
	 */

	private void initData() {
		// sexIndex and age are cached so the editor can be opened with the current values.
		appBean=JsonUtil.appBean;
		if(appBean!=null&&appBean.data.user!=null&&appBean.data !=null){
			sexIndex= appBean.data.user.sex;
			age =  appBean.data.user.age;
		}
		bar_left_icon.setBackgroundResource(R.drawable.back_left); 
		bar_centre_text.setText("个人设置"); 
		camera = (TextView) findViewById(R.id.camera);
		select_photo = (TextView) findViewById(R.id.select_photo);
		mShadeView = (ShadeView) findViewById(R.id.shadeView);


		view_mask = findViewById(R.id.view_mask);

		cancel = (TextView) findViewById(R.id.cancel);
		ImageLoader  loader = new ImageLoader(this);
		loader.DisplayImage(appBean.data.user.photo, ri_head);
		tv_name.setText(appBean.data.user.loginName);
		tv_login_name.setText(appBean.data.user.mobile);

		// The mask view appears and disappears together with the sheet, and tapping it dismisses
		// the sheet (see onClick).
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
		//设置性别来源 
		switch (appBean.data.user.sex) {
		case 0:
			tv_sex.setText("未设置");
			break;
		case 1:
			tv_sex.setText("男");
			break;
		case 2:
			tv_sex.setText("女");
			break;

		default:
			break;
		}

		/**
		 * 判断防止出现年龄为0
		 */

		if (appBean.data.user.age==0) {
			tv_old.setText("未设置");
		} else {
			tv_old.setText(appBean.data.user.age+"岁");
		}

		rl1.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		rl5.setOnClickListener(this);
		camera.setOnClickListener(this);
		select_photo.setOnClickListener(this);
		view_mask.setOnClickListener(this);
		cancel.setOnClickListener(this);
		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.view_mask:
			if(mShadeView.isShow()){
				mShadeView.dismiss();
			}
			break;
		// The photo row toggles the camera/album sheet.
		case R.id.rl1:
			if(mShadeView.isShow()){
				mShadeView.dismiss();
			}
			else{
				mShadeView.show();
			}
			break;
		case R.id.rl3:
			intent = new Intent(this, SettingNameSexOld.class);
			intent.putExtra("name", tv_name.getText().toString().trim());
			intent.putExtra("code", NAME);
			startActivityForResult(intent, NAME);
			if(version>5){
				overridePendingTransition(R.anim.push_left_in,R.anim.alphanormal);
			}
			break;
		case R.id.rl4:
			intent = new Intent(this, SettingNameSexOld.class);
			intent.putExtra("name", tv_sex.getText().toString().trim());
			intent.putExtra("code", SEX);
			intent.putExtra("sexIndex", sexIndex);
			startActivityForResult(intent, SEX);
			if(version>5){
				overridePendingTransition(R.anim.push_left_in,R.anim.alphanormal);
			}
			break;
		case R.id.rl5:
			intent = new Intent(this, SettingNameSexOld.class);
			intent.putExtra("name", tv_old.getText().toString().trim());
			intent.putExtra("code", OLD);
			intent.putExtra("age", age-24);
			startActivityForResult(intent, OLD);
			if(version>5){
				overridePendingTransition(R.anim.push_left_in,R.anim.alphanormal);
			}
			break;
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			// Both title-bar controls share this exit path. The request is built before the state
			// check but is sent only in state 3. At that point defaultPath holds the path returned
			// by the upload.
			String url=URLUtil.getURL()+"/report_card/v01/users/modifyPhoto/";
			AsyncHttpClient client  = new AsyncHttpClient();
			RequestParams params  = new RequestParams();
			params.put("userId", appBean.data.user.userId);
			params.put("photo", defaultPath);

			// In states 1 and 2 the upload is still running, so the screen only shows a toast and
			// stays open.
			if(state ==1){
				Toast.makeText(this, "正准备上传图片", Toast.LENGTH_SHORT).show();
				break;
			}else if(state ==2){
				Toast.makeText(this, "图片上传中...", Toast.LENGTH_SHORT).show();
				break;
			}else if(state ==3){
				// On success, a camera photo's local path is handed back with result code 1 and
				// the screen closes. On failure only the status code is logged, and the screen
				// stays open.
				client.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if(!imagePath.isEmpty()){
							Intent intent = new Intent(); 
							intent.putExtra("imagePath", imagePath); 
							setResult(1, intent); 
						}
						finish();
						if(version>5){
							overridePendingTransition(R.anim.alphanormal,R.anim.push_right_out);}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Log.i(Tag, arg0+"************失败");
					}
				});

				break;
			}
			else if(state ==0){
				finish();
				//动画效果向右滑动退出。
				if(version>5){
					overridePendingTransition(R.anim.alphanormal,R.anim.push_right_out);}
				break;
			}
			// A state outside 0 to 3 leaves the screen open without any message.
			break;
		case R.id.camera:
			// Without an output URI, the camera returns only a small bitmap in the "data" extra,
			// which the result handler reads.
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			startActivityForResult(cameraIntent, CAMERA_REQUEST); 

			break;
		case R.id.select_photo:
			// The picker returns a content URI, which onActivityResult resolves to a file path.
			Intent open_photoIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(open_photoIntent, ALBUM_REQUEST);
			break;
		case R.id.cancel:
			if(mShadeView.isShow()){
				mShadeView.dismiss();
			}
			break;

		default:
			break;
		}
	}

	/*
	 * 接收从子页面传回来的值中间过度的界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// The sheet is closed first, whatever the result.
		if(mShadeView.isShow()){
			mShadeView.dismiss();}
		String url = URLUtil.getURL() + "/report_card/v01/files/questions/images/" ;
		// The listener is set on the UploadUtil singleton for every result, before either photo
		// branch below starts an upload, so the callbacks update this activity's state.
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {

			@Override
			public void onUploadProcess(int uploadSize) {
				// When ConnectIsOnline.isMobileConnected returns false, a toast is shown and state
				// keeps its earlier value. Otherwise state becomes 2.
				if(!ConnectIsOnline.isMobileConnected(Person_Setting.this)){
					ToastUtil.showToast(getApplicationContext(),"当前网络不可用，上传失败！" );
				}else{
					state =2;
				}
			}

			@Override
			public void onUploadDone(int responseCode, String message) {
				try {
					// The response's "data" field holds JSON text, which is parsed a second time
					// to read defaultPath. That path becomes the new photo both here and in
					// appBean. If either parse throws, the stack trace is printed and state is not
					// moved to 3.
					String data =  new JSONObject(message).getString("data");
					JSONObject jsonObject=new JSONObject(data);
					defaultPath = jsonObject.getString("defaultPath");
					appBean.data.user.photo = defaultPath;
					// The image reload is posted to the UI thread because views may only be
					// changed there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImageLoader loader = new ImageLoader(Person_Setting.this);  
							loader.DisplayImage(appBean.data.user.photo, ri_head);
						}
					});
					state =3;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void initUpload(int fileSize) {
				state =1;
			}
		});

		/**这里处理相机返回**/
		if (requestCode == CAMERA_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			if(mShadeView.isShow()){
				mShadeView.dismiss();
			}
			if (resultCode == Activity.RESULT_OK) {
				//判断sd卡是否存在，
				String sdStatus = Environment.getExternalStorageState();
				// Without mounted external storage, the photo is neither saved nor uploaded.
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED))
					return;
				String name = new DateFormat().format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA))
						+ ".png"; // 照片名称
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				// 创建文件夹
				File dirs = new File("/sdcard/myImage/"); 
				dirs.mkdirs();
				FileOutputStream outStream = null;
				String out = "/sdcard/myImage/" + name; 
				// The saved file's path is kept in imagePath so it can be returned to the caller
				// once the photo update succeeds.
				imagePath = out;
				try {
					outStream = new FileOutputStream(out);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

					Bitmap bmp = scaleLoad(imagePath);
					ri_head.setImageBitmap(bmp);

				} catch (FileNotFoundException e) { 
					e.printStackTrace();
				} finally {
					// 文件未能打开时流为空
					if (outStream != null) {
						try {
							outStream.flush();
							outStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The camera photo is uploaded after the finally block has closed the stream, and
				// it goes to the photos endpoint. The album branch uses the questions-images url
				// built above instead.
				uploadUtil.uploadFile(out,
						"file", URLUtil.getURL()
						+ "/report_card/v01/files/photos/", null);
			}
		}
		if (requestCode == ALBUM_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			if (data!=null)
			{
				//得到图片的全路径
				Uri uri = data.getData(); 
				if(uri!=null){

					// The MediaStore DATA column turns a content URI into a file path. If the
					// query returns no cursor, the URI's own path is used, as for a file URI.
					String[] proj = { MediaStore.Images.Media.DATA };

					@SuppressWarnings("deprecation")
					Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);

					if (actualimagecursor != null) {
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

						actualimagecursor.getColumnName(actual_image_column_index);

						actualimagecursor.moveToFirst();
						String imagepath = actualimagecursor.getString(actual_image_column_index);//路径
						Bitmap bp = scaleLoad(imagepath);
						ri_head.setImageBitmap(bp);
						uploadUtil.uploadFile(imagepath,
								"file", url, null);
					} else {
						String photoPath = uri.getPath();
						Bitmap bp = scaleLoad(photoPath);
						ri_head.setImageBitmap(bp);
						uploadUtil.uploadFile(photoPath,
								"file", url, null);
					}
				}
			}
		}

		/**
		 * 修改名字
		 */
		if (requestCode == NAME && resultCode == NAME) {
			Log.e("", data.getStringExtra("name") + "");
			String temp = data.getStringExtra("name");

			tv_name.setText(temp);
		}

		/*
		 * 修改性别
		 */
		if (requestCode == SEX && resultCode == SEX) {
			Log.e("", data.getIntExtra("sex", 0) + "");

			int temp = data.getIntExtra("sex", 0);
			// sexIndex is updated so the next edit opens with the new value; the labels map as in
			// initData.
			sexIndex= temp;
			switch (temp) {
			case 0:
				tv_sex.setText("未设置");
				break;
			case 1:
				tv_sex.setText("男");
				break;
			case 2:
				tv_sex.setText("女");
				break;

			default:
				break;
			}
		}

		/*
		 * 修改年龄
		 */
		if (requestCode == OLD && resultCode == OLD) {
			Log.e("", data.getIntExtra("old", 0) + "");

			// An age of 0, which is also the default when the extra is missing, is shown as "not
			// set".
			age = data.getIntExtra("old", 0);

			if (age==0) {
				tv_old.setText("未设置");
			} else {
				tv_old.setText(age + "岁");
			}
		}

	}

	/**
	 * Decodes the file twice: first only its bounds, then at a sample size taken from the larger
	 * ratio of image size to screen size.
	 */
	public Bitmap scaleLoad(String pathName){
		//首先，获取图片所需要的宽高，然后通解码照片到指向该目录下的位图。
		BitmapFactory.Options options = new BitmapFactory.Options();
		//获得这个图片的宽和高这个时候bitmap为null
		options.inJustDecodeBounds = true;
		//直接调用BitmapFactory.decodeFile，使用完成之后，系统并不给这个Bitmap对象分配内存，但是我们可以得到原始图片的高和宽，并根据手机屏幕的高和宽对图片进行缩放。
		BitmapFactory.decodeFile(pathName,options);
		//现在主要知道的options.outHeight和options.outWidth就是分别是原始图片的宽高
		int width = options.outWidth;
		int height = options.outHeight;
		Log.i(Tag, "图片的宽和高: " + width + " * " + height);
		//获取屏幕相关高宽信息
		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		Log.i(Tag, "屏幕的宽和高: " + screenWidth + " * " + screenHeight);
		//第一次得到缩放的比例x，y方向
		int s_x = width/screenWidth;
		int s_y = height/screenHeight;
		//选择较大的比例作为缩放比例
		int s = s_x>s_y?s_x:s_y;
		Log.i(Tag, "缩放比例为: " + s);
		//InSampleSize标识二次采样大小，第二次解码才真正得到bitmap。
		options.inJustDecodeBounds = false;
		options.inSampleSize = s;
		Bitmap bm = BitmapFactory.decodeFile(pathName,options);
		return bm;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the title-bar exit, the back key finishes at once without checking the upload
		// state.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			//动画效果向右滑动退出。
			if(version>5){
				overridePendingTransition(R.anim.alphanormal,R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// These calls pair with the TCAgent calls in onResume, so each page start has a matching
		// end.
		TCAgent.onPause(this);
		TCAgent.onPageEnd(this, "PersonSetting_Page");
	}
}
