/*
 * Lets the user edit a stored wrong-answer question: its subject, description and picture. The
 * changed question is then posted to the server as JSON. onCreate reads the question from the
 * launching intent and collects subject names from the shared AppBean. A ShadeView panel offers
 * camera or album. onActivityResult stores or locates the chosen picture and hands it to
 * UploadUtil, whose listener keeps the upload and defaultPath fields current. The save click
 * checks upload before starting MyAsyncTask, which maps the shown subject name back to an id,
 * posts the JSON and closes the screen when the reply's code is 200.
 */
package com.ixvara.report.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.bean.AppBean;
import com.ixvara.report.bean.ModifyWrongMessageInfo;
import com.ixvara.report.bean.QuestionInfo;
import com.ixvara.report.utils.AbLog;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.ConnectIsOnline;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.ImageLoaderUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.ToastUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.utils.UploadUtil;
import com.ixvara.report.utils.UploadUtil.OnUploadProcessListener;
import com.ixvara.report.view.ShadeView;
import com.ixvara.report.view.ShadeView.onStatusListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("SdCardPath")
public class ModifyWrong extends Activity implements OnClickListener {
	private RelativeLayout modify_wrong_ll,modify_wrong_camera_click_rl;//修改错题科目选择,拍照选择
	private TextView cancel,camera,select_photo,modify_wrong_select_type;//取消,拍照,相册,显示科目
	private ShadeView modify_wrong_shadeView;//背景遮罩
	private View modify_wrong_view_mask;//背景遮罩view
	private ImageView modify_wrong_camera_click;//开启选择拍照或相册
	private ImageView modify_wrong_item_grid_image;//选择图片
	private QuestionInfo.Question question;//错题
	private static final int CAMERA_REQUEST = 1888;//照相
	private static final int ALBUM_REQUEST = 1881;//相册
	private String savePath="";//新拍照或选择图片路径
	private String defaultPath="";//上传后服务器返回的图片路径
	/**
	 * Opened afresh by each MyAsyncTask run in its background thread and disconnected at the end
	 * of that run.
	 */
	private HttpURLConnection httpURLConnection;
	private ImageView bar_left_icon,bar_right_icon;//返回键,右侧图标（隐藏）
	private TextView bar_center_text,right_more_click;//中心title，保存
	private AutoCompleteTextView modify_wrong_context;//输入问题描述
	private AppBean appBean;//json解析课程与title
	private List<String> list;//引用dialog单选科目
	/**
	 * Parsed from the platform's SDK string; each screen exit only plays the custom slide
	 * animation when it is above 5.
	 */
	private int version=Integer.valueOf(android.os.Build.VERSION.SDK);
	private Dialog dialog;//全屏幕图片展示
	private ImageView image;//全屏幕图片展示
	/**
	 * Endpoint that receives the edited question as a JSON POST body.
	 */
	private String path=URLUtil.getURL()+"/report_card/v01/question/modify";	
	private PhotoViewAttacher mAttacher;
	/**
	 * Screen size captured once in onCreate and used as the minimum size of the full-screen image
	 * view.
	 */
	private int windowWidth,windowHeight;
	/**
	 * Starts at 0 and is changed only by the upload listener set up in onActivityResult.
	 */
	private int upload;
	boolean isselected=false;//判断是否选择了科目
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or the window would
		// reject it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);      
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_wrong);
		TCAgent.setReportUncaughtExceptions(true);
		AppManager appManager = AppManager.getAppManager();
        appManager.addActivity(this);
		Display display=getWindowManager().getDefaultDisplay();
		windowWidth=display.getWidth();
		windowHeight=display.getHeight();
		// Everything later reads fields of this question without a null check, so the launching
		// intent has to supply it.
		question=getIntent().getParcelableExtra("question");
		// One dialog is built here and reused for every full-screen view of the picture.
		dialog=new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.image_dialog);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A dim amount of 0 together with FLAG_DIM_BEHIND leaves the screen behind the dialog
        // undarkened.
        lp.dimAmount = 0f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		appBean=JsonUtil.appBean;
		list=new ArrayList<String>();
		// The names keep subjectList's order; with a null or empty subjectList the subject dialog
		// offers no choices.
		if(appBean.data.subjectList!=null&&appBean.data.subjectList.size()>0){
			for (int i = 0; i < appBean.data.subjectList.size(); i++) {				
				list.add(appBean.data.subjectList.get(i).name);
			}
		}	
		initView();
		initData();
		// The description is filled in after initView, because the text field only exists once it
		// is looked up there.
		modify_wrong_context.setText(question.description);
	}
	private void initView(){
		bar_right_icon=(ImageView) this.findViewById(R.id.bar_right_icon);
		bar_left_icon=(ImageView) this.findViewById(R.id.bar_left_icon);
		bar_center_text=(TextView) this.findViewById(R.id.bar_centre_text);
		right_more_click=(TextView) this.findViewById(R.id.right_more_click);
		modify_wrong_camera_click=(ImageView) this.findViewById(R.id.modify_wrong_camera_click);
		modify_wrong_item_grid_image=(ImageView) this.findViewById(R.id.modify_wrong_item_grid_image);
		modify_wrong_select_type=(TextView) this.findViewById(R.id.modify_wrong_select_type);
		modify_wrong_context=(AutoCompleteTextView) this.findViewById(R.id.modify_wrong_context);
		modify_wrong_ll=(RelativeLayout) this.findViewById(R.id.modify_wrong_ll);
		modify_wrong_camera_click_rl=(RelativeLayout) this.findViewById(R.id.modify_wrong_camera_click_rl);
		modify_wrong_view_mask=findViewById(R.id.modify_wrong_view_mask);		
		modify_wrong_shadeView=(ShadeView) this.findViewById(R.id.modify_wrong_shadeView);
		cancel=(TextView) this.findViewById(R.id.cancel);
		camera=(TextView) this.findViewById(R.id.camera);
		select_photo=(TextView) this.findViewById(R.id.select_photo);
		bar_left_icon.setOnClickListener(this);
		bar_right_icon.setOnClickListener(this);
		right_more_click.setOnClickListener(this);
		modify_wrong_ll.setOnClickListener(this);
		modify_wrong_camera_click_rl.setOnClickListener(this);
		modify_wrong_camera_click.setOnClickListener(this);	
		modify_wrong_view_mask.setOnClickListener(this);		
		cancel.setOnClickListener(this);
		camera.setOnClickListener(this);		
		select_photo.setOnClickListener(this);
		modify_wrong_item_grid_image.setOnClickListener(this);
		// The mask is shown and hidden in step with the panel, so a tap outside the panel reaches
		// the modify_wrong_view_mask case in onClick and closes it.
		modify_wrong_shadeView.setOnStatusListener(new onStatusListener() {
			@Override
			public void onShow() {
				modify_wrong_view_mask.setVisibility(View.VISIBLE);
			}
			@Override
			public void onDismiss() {
				modify_wrong_view_mask.setVisibility(View.GONE);
			}
		});			
	}	
	private void initData(){
		bar_center_text.setText("修改错题");
		bar_left_icon.setBackgroundResource(R.drawable.back_left);			
		right_more_click.setText("保存");
		right_more_click.setTextSize(20);
		right_more_click.setGravity(Gravity.CENTER);
		right_more_click.setPadding(0, 30,30,30);
		right_more_click.setTextColor(Color.WHITE);	
		bar_right_icon.setVisibility(View.GONE);
		if(appBean.data!=null){			
			if(appBean.data.subjectList!=null&&appBean.data.subjectList.size()>0){
				for(int i=0;i<appBean.data.subjectList.size();i++){
					// Shows the name whose id equals the question's subjectId; if several match,
					// the last one wins, and if none match the layout's default text stays.
					if(appBean.data.subjectList.get(i).subjectId==question.subjectId){					
						modify_wrong_select_type.setText(appBean.data.subjectList.get(i).name);
					}
				}
			}
		}
		// Loads the question's current image URL into the thumbnail.
		ImageLoader.getInstance().displayImage(question.images,modify_wrong_item_grid_image);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_wrong_ll:
			// Set as soon as the dialog opens, even if the user then picks nothing.
			isselected=true;
			dialog("请选择科目", list);
			break;
		case R.id.modify_wrong_camera_click_rl:
			if(modify_wrong_shadeView.isShow()){
				modify_wrong_shadeView.dismiss();
			}else{
				modify_wrong_shadeView.show();
			}
			break;
		case R.id.modify_wrong_item_grid_image:
			initImageView();
			dialog.show();
			break;
		case R.id.modify_wrong_view_mask:
			if(modify_wrong_shadeView.isShow()){
				modify_wrong_shadeView.dismiss();
			}
			break;
		case R.id.bar_left_icon:
			finish();
			// The exit animation is applied right after finish so it replaces the default
			// transition.
			if(version>5){
				overridePendingTransition(R.anim.push_right_in, R.anim.alphaout);
			}
			break;
		case R.id.right_more_click:
		case R.id.bar_right_icon:
			// If the subject dialog was never opened, the name is re-set from the question's id so
			// doInBackground's name lookup still finds it.
			if(!isselected){
				if(appBean.data.subjectList!=null&&appBean.data.subjectList.size()>0){
					for (int i = 0; i < appBean.data.subjectList.size(); i++) {
						if(appBean.data.subjectList.get(i).subjectId==question.subjectId){
							modify_wrong_select_type.setText(appBean.data.subjectList.get(i).name);		
						}
					}
				}
			}
			// upload tracks the image upload: 0 none started or failed, 1 initialised, 2 sending, 3 server
			// path received. Saving is only allowed at 0 or 3. At 0 the description must not be
			// blank; at 3 a new image alone is enough.
			if(upload==1){
				ToastUtil.showToast(this, "正在准备上传", Toast.LENGTH_SHORT);
			}else if(upload==2){
				ToastUtil.showToast(this, "正在准备上传", Toast.LENGTH_SHORT);
			}else if(upload==3||upload==0){
				// At state 3 a blank description is accepted, because the new image alone counts
				// as an edit.
				if(upload==0&&modify_wrong_context.getText().toString().trim().isEmpty()){		
					Toast.makeText(this, "修改内容不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				MyAsyncTask task=new MyAsyncTask();
				task.execute();	
			}				
			break;
		case R.id.camera:
			// Without an output URI, the camera returns only a small bitmap in the "data" extra,
			// which onActivityResult reads.
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent,CAMERA_REQUEST);
			break;		
		case R.id.select_photo:
			Intent intent=new Intent(Intent.ACTION_PICK,MediaStore .Images.Media. EXTERNAL_CONTENT_URI);
			startActivityForResult(intent,ALBUM_REQUEST);//ALBUM_REQUEST为当次意图唯一操作代码标识
			break;
		case R.id.cancel:
			if(modify_wrong_shadeView.isShow()){
				modify_wrong_shadeView.dismiss();
			}
			break;		
		default:
			break;
		}		
	}
	private void initImageView(){
		// The image view is looked up once, but every call makes a new PhotoViewAttacher;
		// mAttacher keeps only the latest for onDestroy.
		if(image==null){
			image=(ImageView)dialog.findViewById(R.id.image);
		}
		// Minimum sizes stretch the view to the whole screen captured in onCreate.
		image.setMinimumHeight(windowHeight);
		image.setMinimumWidth(windowWidth);
		ImageLoaderUtil.getImageLoader(this).displayImage(question.images,image);
		mAttacher=new PhotoViewAttacher(image);	
		// Tapping the enlarged image closes the dialog.
		image.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(dialog!=null){
					dialog.dismiss();
				}			
			}
		});
		
	}
	/**
	 * Posts the edited question off the main thread. The server reply is returned as a string and
	 * stays null when the request throws.
	 */
	class MyAsyncTask extends AsyncTask<String, Void, String>{
		private String result;
		private JSONObject object;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				
				ModifyWrongMessageInfo info=new ModifyWrongMessageInfo();
				info.setQuestionId(question.questionId);
				// The subject is sent as an id, found by matching the shown name; if no name
				// matches, the id is left at ModifyWrongMessageInfo's default.
				String subject=modify_wrong_select_type.getText().toString().trim();
				if(appBean.data!=null){			
					if(appBean.data.subjectList!=null&&appBean.data.subjectList.size()>0){
						for (int i = 0; i < appBean.data.subjectList.size(); i++) {
							if(appBean.data.subjectList.get(i).name.equals(subject)){
								info.setSubjectId(appBean.data.subjectList.get(i).subjectId);
							}
						}
					}
				}	
				info.setStudentId(question.studentId);
				info.setDescription(modify_wrong_context.getText().toString().trim()+"");
				// While no upload has stored a server path, the question's existing image URL is
				// sent unchanged.
				if(defaultPath==""){
					defaultPath=question.images;	
				}
				info.setImages(defaultPath);
				Gson gson=new Gson();
				// Gson turns the info object's fields into the JSON request body.
				String message=gson.toJson(info);
				InputStream inputStream = null;
				URL url = new URL(path);
				httpURLConnection = (HttpURLConnection) url.openConnection();

				httpURLConnection.setDoInput(true);
				httpURLConnection.setConnectTimeout(30 * 1000);
				httpURLConnection.setReadTimeout(30 * 1000);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
				httpURLConnection.setRequestProperty("accept", "*/*");
				httpURLConnection.setRequestProperty("connection", "Keep-Alive");
				httpURLConnection.setRequestProperty("content-type",
						"application/json");
				httpURLConnection.setInstanceFollowRedirects(true);
				// Chunked streaming sends the body without knowing its length in advance, so no
				// Content-Length header is needed.
				httpURLConnection.setChunkedStreamingMode(5);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setInstanceFollowRedirects(true);
				OutputStream os = httpURLConnection.getOutputStream();	
				DataOutputStream out = new DataOutputStream(os);
				out.write(message.getBytes("UTF8"));
				out.flush();
				out.close();
				ToastUtil.showToast(getApplicationContext(), httpURLConnection.getResponseCode());
				// The body is read only for codes from 200 upward; if reading throws, result keeps
				// whatever it held before.
				if (httpURLConnection.getResponseCode() >= 200) {
					inputStream = httpURLConnection.getInputStream();
					byte[] bt = IOUtil.readStream(inputStream);
					result = new String(bt);
					inputStream.close();	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after both success and a caught exception, so the connection is released either
			// way.
			httpURLConnection.disconnect();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 请求失败时没有返回内容
			if(result==null){
				return;
			}
			try {
				// The reply must carry an integer "code"; only 200 closes the screen, and any
				// other code or a parse error leaves the user on the form.
				object=new JSONObject(result);
				if(object.getInt("code")==200){
					finish();
					if(version>5){
						overridePendingTransition(R.anim.push_right_in, R.anim.alphaout);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	//压缩图片
		public Bitmap scaleLoad(String path){
			// The first decode with inJustDecodeBounds only fills in the picture's width and
			// height without allocating pixels.
			BitmapFactory.Options opts=new BitmapFactory.Options();
			opts.inJustDecodeBounds=true;
			BitmapFactory.decodeFile(path,opts);
			int imgWidth=opts.outWidth;
			int imgHeight=opts.outHeight;
			Display display=this.getWindowManager().getDefaultDisplay();
			int windowWidth=display.getWidth();
			int windowHeight=display.getHeight();
			// Integer division gives whole-number ratios: a 4000x3000 picture on a 1080x1920
			// screen gives scaleX 3 and scaleY 1, so scale becomes 3.
			int scaleX=imgWidth/windowWidth;
			int scaleY=imgHeight/windowHeight;
			int scale=1;
			if(scaleX>scaleY){
				scale=scaleX;
			}else{
				scale=scaleY;
			}
			opts.inJustDecodeBounds=false;
			// The larger ratio is used so both sides fit the screen; a ratio of 0, as for a
			// picture smaller than the screen, is treated by BitmapFactory as 1.
			opts.inSampleSize=scale;
			Bitmap bm=BitmapFactory.decodeFile(path,opts);
			return bm;
		}
		/**
		 * Back first closes an open panel and consumes the key; otherwise the exit animation is
		 * set and the default handling finishes the activity.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(modify_wrong_shadeView.isShow()){
					modify_wrong_shadeView.dismiss();
					return true;
				}
				if(version>5){
					overridePendingTransition(R.anim.push_right_in, R.anim.alphaout);
				}				
			}
			return super.onKeyDown(keyCode, event);
		}
		@Override
		protected void onActivityResult(final int requestCode, final int resultCode,
				final Intent data) {
			// UploadUtil is a shared instance, so each result replaces its listener with one bound
			// to this screen.
			final UploadUtil uploadUtil=UploadUtil.getInstance();
			final String imageUrl=URLUtil.getURL()+"/report_card/v01/files/questions/images/";	
			uploadUtil.setOnUploadProcessListener(new OnUploadProcessListener() {
				@Override
				public void initUpload(int fileSize) {
					upload=1;
				}
				@Override
				public void onUploadProcess(int uploadSize) {
					// When the connectivity check fails, a toast is shown and upload keeps its
					// earlier value.
					if(!ConnectIsOnline.isMobileConnected(ModifyWrong.this)){
						ToastUtil.showToast(getApplicationContext(), "当前网络不可用，上传失败！");
						return;
					}else{
						upload=2;
					}				
				}

				@Override
				public void onUploadDone(final int responseCode,
						 final String message) {
					    AbLog.i(ModifyWrong.class, "responseCode:"+responseCode+"****message:"+message);
							// A responseCode of 1 is treated as success; the reply's "data" field
							// is itself a JSON string holding defaultPath.
							if (responseCode == 1) {
								try {									
										String data=new JSONObject(message).getString("data");
										JSONObject obj2 =new JSONObject(data);									
										defaultPath=null;
										defaultPath = obj2.getString("defaultPath");	
										// Updating question.images makes the full-screen viewer
										// show the newly uploaded picture.
										question.images=defaultPath;											
										upload=3;
								} catch (JSONException e) {
									e.printStackTrace();
								}							
							}else{
								// Any other code returns upload to 0, which lets the user save
								// again but requires a description.
								upload=0;
								Toast.makeText(ModifyWrong.this, message, Toast.LENGTH_SHORT).show();
							}
						}
					}	
			);
			
			if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) { 					
				String sdStatus = Environment.getExternalStorageState(); 
				// The photo is only saved and uploaded when external storage is mounted.
				if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) { 						
					return; 
				} 				
				// The file name is the current time formatted with a 12-hour hour field, plus
				// ".jpg".
				String name = DateFormat.format("yyyyMMdd_hhmmss", 
						Calendar.getInstance(Locale.CHINA)) + ".jpg"; 					
				// The camera's small bitmap from the "data" extra is what gets shown and saved.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				modify_wrong_item_grid_image.setImageBitmap(bitmap);
				FileOutputStream fout = null; 
				// The fixed folder is created if it does not exist; mkdirs leaves an existing one
				// alone.
				File file = new File("/sdcard/myImage/"); 					
				file.mkdirs();
			    String filename = file.getPath() + File.separator + name; 
			    savePath=filename;
	            try { 
	                fout = new FileOutputStream(filename); 
	                // Saved as JPEG at quality 100, the highest setting.
	                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout); 
	            } catch (FileNotFoundException e) { 
	                e.printStackTrace(); 
	            } finally { 
	                try { 
	                	if(fout!=null){
	                		fout.flush(); 
	                		fout.close(); 
	                	}
	                } catch (IOException e) { 
	                    e.printStackTrace(); 
	                } 
	                // The upload call sits in the finally block, so it runs after the stream is
	                // closed.
	                if(filename!=null){
	                	uploadUtil.uploadFile( filename,"file",imageUrl, null);
	                }
	            }
			 }
			 // The album result holds a content URI; its file path is read from the MediaStore
			 // DATA column.
			 if (requestCode == ALBUM_REQUEST && resultCode == Activity.RESULT_OK&&data!=null) { 
				 Uri originalUri=data.getData();
				 if(originalUri!=null){
				     try {
						String[] proj = {MediaStore.Images.Media.DATA};   
						Cursor cursor = managedQuery(originalUri, proj, null,null,null);
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.getColumnName(column_index);
						cursor.moveToFirst();  
				        String imagepath = cursor.getString(column_index); 
				        // The picture is decoded scaled down to the screen, as a full-size photo can
				        // use up the memory.
				        Bitmap bm=scaleLoad(imagepath);
				        if (bm != null) {
						 modify_wrong_item_grid_image.setImageBitmap(bm);
					}	
				        savePath=imagepath;
						// The chosen file is uploaded to the same image endpoint as camera photos.
						uploadUtil.uploadFile(savePath,"file",imageUrl, null);
						
				     } catch (Exception e) {
							e.printStackTrace();
				     } 			     
			      }
			}	
			// Any result, including a cancelled one, closes the choice panel.
			if(modify_wrong_shadeView.isShow()){
				modify_wrong_shadeView.dismiss();
			 }
				
		}
		/**
		 * Shows a single-choice list of the given names, and the choice becomes the subject text
		 * that doInBackground later maps back to an id.
		 */
		public void dialog(String title,List<String> items2){		
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 			 
			builder.setTitle(title);
			String []items=new String[items2.size()];
			for(int i=0;i<items.length;i++){
				items[i]=items2.get(i);
			}
			// The first item is always pre-checked, whatever subject is currently shown.
			int index=0; 
			builder.setSingleChoiceItems(items,index, new DialogInterface.OnClickListener() { 								
				@Override
				public void onClick(DialogInterface dialog, int which) {		
					modify_wrong_select_type.setText(items[which]);
					dialog.dismiss();			
				} 
			});		
			AlertDialog ad = builder.create();
			ad.show();
		}
		@Override
		public void onDestroy(){
			super.onDestroy();
			if(mAttacher!=null){
				mAttacher.cleanup();
			}			
		}
}
