/*
 * Shows a chat-style feedback thread for the logged-in user and posts new messages to the server.
 * On creation the user's id and photo are read from JsonUtil.appBean and ImageLoader is
 * configured. A Handler runnable then fetches the whole thread every 2000 ms and rebuilds
 * MyAdapter only when the thread has grown. The send button starts MyAsyncTask, which posts the
 * edit box text as a form body and reports the outcome by toast. The back key, both title-bar back
 * controls and onDestroy each remove the shared polling runnable from the handler.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.AppBean;
import com.ixvara.report.bean.FeedbackBean;
import com.ixvara.report.utils.FeedbackInfoJson;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.ToastUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IdeaReturn extends Activity {
	private static final String Tag = "IdeaReturn";
	private ListView lv_content;
	private MyAdapter myAdapter;
	private ImageView bar_left_icon;
	private TextView bar_centre_text, left_more_click,tv_send;
	private AppBean appBean;
	private EditText et_content;
	private FeedbackBean feedbackBean;
	private int userId;
	/**
	 * path is set in initData and passed to MyAsyncTask as its only parameter; photo is the avatar
	 * shown on every row of the first view type.
	 */
	private String photo, path;//path（发送消息地址）
	/**
	 * Entry count of the thread last shown. A poll rebuilds the list only when the server returns
	 * more entries than this, so it starts at 0.
	 */
	private int size = 0;
	private Handler handler;
	private Runnable runnable;
	private static int i = 0;
	/*获取系统版本号*/
	int version = Integer.valueOf(Build.VERSION.SDK);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_idea2);
		initView();
		initData();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		/** 标题栏中间的文字 */
		bar_centre_text = (TextView) this.findViewById(R.id.bar_centre_text);
		/** 左边返回图标 */
		bar_left_icon = (ImageView) this.findViewById(R.id.bar_left_icon);
		/** 左边文字 */
		left_more_click = (TextView) this.findViewById(R.id.left_more_click);

		lv_content = (ListView) findViewById(R.id.lv_content);

		et_content = (EditText) findViewById(R.id.et_content);

		tv_send = (TextView) findViewById(R.id.tv_send);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Removing the poll before the default back handling finishes the activity keeps the
		// runnable from posting itself again after the screen is gone.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.handler != null && this.runnable != null)
				this.handler.removeCallbacks(runnable);
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		/*删除定时器*/
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void initData() {
		/*获取APPbean*/
		appBean = JsonUtil.appBean;
		// If the bean or its user is missing, userId stays 0 and photo stays null, so the thread
		// URL then ends in 0.
		if (appBean != null && appBean.data != null
				&& appBean.data.user != null) {
			/* 获取userID */
			userId = appBean.data.user.userId;
			/* 获取图片路径 */
			photo = appBean.data.user.photo;
		}
		/*创建默认的ImageLoader配置参数*/
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		/* Create configuration for ImageLoader(all atributes are optional) */
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		/*Initiolization ImageloaderConfiguration*/
		ImageLoader.getInstance().init(config);
		/* Sendmessage */
		path = URLUtil.getURL() + "/report_card/v01/feedback/add/";

		bar_centre_text.setText("用户反馈");
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		// The user id is fixed into the URL here, so later changes to userId don't affect polling.
		final String feedbackUrl = URLUtil.getURL()
				+ "/report_card/v01/feedback/findAll/" + userId;
		handler = new Handler();
		// Each run starts one GET and then schedules itself again 2000 ms later, whether or not
		// that request has finished. With a 4000 ms timeout, requests can still be in flight when
		// the next one starts.
		runnable = new Runnable() {
			@Override
			public void run() {
				try {
					AsyncHttpClient client = new AsyncHttpClient();
					/*超时设置*/
					client.setTimeout(4000);
					client.get(feedbackUrl, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							String json = new String(arg2);
							feedbackBean = FeedbackInfoJson
									.processData(json);
							// Example: with size 0, a reply of 3 entries builds a new adapter and
							// scrolls to index 2. A later reply still holding 3 entries changes
							// nothing.
							if (feedbackBean.data != null
									&& feedbackBean.data.size() != 0
									&& feedbackBean.data.size() > size) {
								size = feedbackBean.data.size();
								myAdapter = new MyAdapter(feedbackBean.data);
								lv_content.setAdapter(myAdapter);
								lv_content.setSelection(size - 1);
							}
						}
						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							ToastUtil.showToast(IdeaReturn.this, "失败", Toast.LENGTH_SHORT);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				/*Handler做定时器*/
				handler.postDelayed(this, 2000);
			}
		};
		// A delay of 0 runs the first fetch on the next pass of the message loop rather than after
		// 2000 ms.
		handler.postDelayed(runnable, 0);
		/*返回按钮*/
		left_more_click.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/*删除定时器*/
				handler.removeCallbacks(runnable);
				finish();
				/* 自定义退出动画效果 */
				if (version > 5) {
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
			}
		});
		bar_left_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.removeCallbacks(runnable);
				finish();
				/* 自定义退出动画效果 */
				if (version > 5) {
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
			}
		});
		tv_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!et_content.getText().toString().isEmpty()){
					// execute calls onPreExecute before it returns, so the text is captured there
					// before setText("") below clears the box.
					MyAsyncTask myAsyncTask = new MyAsyncTask();
					/* 开始消息发送 */
					myAsyncTask.execute(path);
					// The adapter still holds the last polled list, so neither branch adds the
					// sent message. It appears only when a later poll returns a longer thread.
					if (myAdapter == null && feedbackBean != null) {
						myAdapter = new MyAdapter(feedbackBean.data);
						lv_content.setAdapter(myAdapter);
					} else if (myAdapter != null) {
						myAdapter.notifyDataSetChanged();
					}
					et_content.setText("");
				}else {
					ToastUtil.showToast(IdeaReturn.this,"发送内容不能为空",Toast.LENGTH_SHORT);
				}
			}
		});
	}
	/**
	 * Each entry gets one of two row layouts. Rows whose toUserId is 1 use item_content_custom
	 * with the avatar; every other value uses item_content_server with text only.
	 */
	class MyAdapter extends MyBaseAdapter<FeedbackBean.Data> {
		private final int TYPE_1 = 0, TYPE_2 = 1;
		LayoutInflater inflater;
		/**
		 * holder1 and holder2 are overwritten on each getView call and are valid only for the row
		 * being bound.
		 */
		private ViewHolder1 holder1;
		private ViewHolder2 holder2;
		private ImageLoader loader;
		public MyAdapter(List<FeedbackBean.Data> list) {
			super(list);
			loader = ImageLoader.getInstance();
			inflater = LayoutInflater.from(IdeaReturn.this);
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		/**
		 * 返回条目类型
		 */
		@Override
		public int getItemViewType(int position) {
			int p = list.get(position).toUserId;
			return p == 1 ? TYPE_1 : TYPE_2;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// getViewTypeCount returns 2 and ListView hands back only recycled views of the same
			// type, so the getTag cast below always matches the holder stored for that type.
			if (convertView == null) {
				switch (type) {
					case TYPE_1:
						convertView = inflater.inflate(
								R.layout.item_content_custom, parent, false);
						holder1 = new ViewHolder1();
						holder1.tv_content_custom = (AutoCompleteTextView) convertView
								.findViewById(R.id.tv_content_custom);
						holder1.ri_head_custom = (RoundImageView) convertView
								.findViewById(R.id.ri_head_custom);

						convertView.setTag(holder1);
						break;
					case TYPE_2:
						convertView = inflater.inflate(
								R.layout.item_content_server, parent, false);
						holder2 = new ViewHolder2();
						holder2.tv_content_server = (AutoCompleteTextView) convertView
								.findViewById(R.id.tv_content_server);
						convertView.setTag(holder2);
						break;
				}

			} else {
				switch (type) {
					case TYPE_1:
						holder1 = (ViewHolder1) convertView.getTag();
						break;
					case TYPE_2:
						holder2 = (ViewHolder2) convertView.getTag();
						break;
				}

			}
			switch (type) {
				case TYPE_1:
					holder1.tv_content_custom.setText(list.get(position).message);
					// Every row of this type shows the same photo URL, the current user's,
					// whatever the entry is.
					loader.displayImage(photo, holder1.ri_head_custom);
					break;
				case TYPE_2:
					holder2.tv_content_server.setText(list.get(position).message);
					break;
			}

			return convertView;
		}
	}

	class ViewHolder1 {
		AutoCompleteTextView tv_content_custom;
		RoundImageView ri_head_custom;
	}

	class ViewHolder2 {
		AutoCompleteTextView tv_content_server;

	}

	/**
	 * Posts one feedback message. It returns the raw response body on HTTP 200 and null otherwise,
	 * and onPostExecute turns that into toasts.
	 */
	class MyAsyncTask extends AsyncTask<String, Void, String> {
		private int userId;
		private String content;
		private HttpURLConnection openConnection;
		private String string = null;

		/**
		 * Runs on the UI thread, so the widget and userId are read here rather than in
		 * doInBackground.
		 */
		@Override
		protected void onPreExecute() {
			/* 获取UserID */
			userId = IdeaReturn.this.userId;
			/* 获取编辑框的内容 */
			content = et_content.getText().toString().trim();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				/* 拿到参数 */
				String path = params[0];
				/* 把从路径打开 */
				URL url = new URL(path);
				URLConnection openConnection2 = url.openConnection();
				/* 转型成HttpURLConnection */
				openConnection = (HttpURLConnection) openConnection2;
				/* 允许读取响应 */
				openConnection.setDoInput(true);
				/* 连接超时 */
				openConnection.setConnectTimeout(30000);
				/* 响应超时 */
				openConnection.setReadTimeout(30000);
				/* 设置发送方式 */
				openConnection.setRequestMethod("POST");
				/* 允许输出数据 */
				openConnection.setDoOutput(true);
				/* 设置提交数据字符集编码 */
				openConnection
						.setRequestProperty("Accept-Charset", "utf-8");
				/* 设置内容类型 */
				openConnection
						.setRequestProperty("content-type",
								"application/x-www-form-urlencoded;charset=utf8");

				/*
				 * HttpURLConnection.setFollowRedirects()是static函数，作用于所有的URLConnection对象。
				 * HttpURLConnection.setInstanceFollowRedirects
				 * ()是成员函数，仅作用于当前函数
				 */
				openConnection.setInstanceFollowRedirects(true);

				// The body is streamed in chunks of 5 bytes, so no Content-Length header is sent.
				openConnection.setChunkedStreamingMode(5);
				openConnection.setUseCaches(false);

				// 设置此 HttpURLConnection 实例是否应该自动执行 HTTP 重定向
				openConnection.setInstanceFollowRedirects(true);
				/* 拼接提交的数据 */
				String contentString = "&userId="
						+ userId;
				contentString += "&message="
						+ URLEncoder.encode(content, "UTF8");
				System.out.println("contentString" + contentString);

				// 获得一个输出流

				OutputStream outputStream = openConnection
						.getOutputStream();

				DataOutputStream dataOutputStream = new DataOutputStream(
						outputStream);
				/* 数据在这里写 */
				dataOutputStream.write(contentString.getBytes("UTF8"));
				dataOutputStream.flush();
				dataOutputStream.close();

				System.out.println("code------" + openConnection.getResponseCode());


				// Any other status, or any exception above, falls through with string still null.
				if (openConnection.getResponseCode() == 200) {
					InputStream openStream =openConnection.getInputStream();
					byte[] byte_arr  = IOUtil.readStream(openStream);
					/* 转字符串 */
					string = new String(byte_arr);
					openStream.close();
					return string;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


			//最后记得关闭连接
			openConnection.disconnect();
			return string;
		}

		@Override
		protected void onPostExecute(String result) {
			/* 解析String类型的json数据 */
			if (result!= null) {
				try {
					// A 200 HTTP status can still carry a failing code in the JSON body, and only
					// that field decides the "send failed" toast. A body that is not JSON with an
					// int code is only printed.
					int code = new JSONObject(result).getInt("code");
					if (code != 200) {
						Toast.makeText(IdeaReturn.this, "消息发送失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e(Tag, result);
			} else {
				// A null result means the request threw or the HTTP status was not 200.
				Toast.makeText(IdeaReturn.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
