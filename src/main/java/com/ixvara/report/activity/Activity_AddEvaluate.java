/*
 * Loads the signed-in user's comments for one order, lists each commodity of that order with its
 * earlier comments and a box for a follow-up comment, and posts the collected follow-ups as JSON.
 * onCreate reads orderId and calls initData, which starts AllEvaluateTask. The task's result feeds
 * MyAdapter, which fills the shared evaluateInfo with one entry per row, and text watchers copy
 * typed text into those entries. The send button runs SendEvaluateTask, which drops unfilled
 * entries, posts evaluateInfo and closes the screen when the reply code is 200.
 */
package com.ixvara.report.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.pay.Add_EvaluateBean;
import com.ixvara.report.bean.pay.EvaluateInfo;
import com.ixvara.report.bean.pay.EvaluateItem;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.ImageLoaderUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.LongToDate;
import com.ixvara.report.utils.URLUtil;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Activity_AddEvaluate extends FragmentActivity implements
		View.OnClickListener {

	private TextView bar_centre_text;// 中心标题TextView
	private ImageView bar_left_icon;// 左侧图标
	private TextView left_more_click;// 左侧

	private ListView lv_addevaluate;
	private TextView send_add_evaluate;

	/**
	 * Falls back to 0 when the intent carries no orderId; the value is used both in the fetch URL
	 * and in every entry sent.
	 */
	private int orderId;

	/**
	 * Entries are addressed by list row position, so entry i belongs to row i of lv_addevaluate.
	 */
	private EvaluateInfo evaluateInfo;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_add_evaluate);

		orderId = getIntent().getIntExtra("orderId", 0);

		initView();
		initData();
	}

	private void initView() {
		bar_centre_text = (TextView) findViewById(R.id.bar_centre_text);
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		left_more_click = (TextView) findViewById(R.id.left_more_click);

		lv_addevaluate = (ListView) findViewById(R.id.lv_addevaluate);
		send_add_evaluate = (TextView) findViewById(R.id.send_add_evaluate);

	}

	private void initData() {
		bar_centre_text.setText("追加评论");

		bar_left_icon.setBackgroundResource(R.drawable.back_left);

		// With userId 7 and orderId 42 this becomes URLUtil.all_evaluate + "7/order/42".
		String url = URLUtil.all_evaluate + JsonUtil.appBean.data.user.userId
				+ "/order/" + orderId;

		// evaluateInfo is created only after the task starts, but onPostExecute runs on the main
		// thread after initData returns, so it exists before any row is drawn.
		AllEvaluateTask allEvaluateTask = new AllEvaluateTask();
		allEvaluateTask.execute(url);

		left_more_click.setOnClickListener(this);
		bar_left_icon.setOnClickListener(this);
		send_add_evaluate.setOnClickListener(this);

		evaluateInfo = new EvaluateInfo();
		evaluateInfo.commodityCommentList = new ArrayList<EvaluateItem>();
	}

	class AllEvaluateTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				conn.setReadTimeout(3000);
				conn.setConnectTimeout(3000);
				Log.i("AddEvaluateCode", conn.getResponseCode() + "");
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					String result = new String(IOUtil.readStream(is));
					return result;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					// Both the HTTP status and the "code" field inside the JSON body must be 200;
					// otherwise, or on any parse error, no adapter is set and the list stays
					// empty.
					if (new JSONObject(result).getInt("code") == 200) {
						Add_EvaluateBean add_Evaluate = GsonUtil.json2Bean(
								result, Add_EvaluateBean.class);

						lv_addevaluate.setAdapter(new MyAdapter(
								add_Evaluate.data));
					}
				}
			} catch (Exception e) {
			}

			super.onPostExecute(result);
		}
	}

	class MyAdapter extends MyBaseAdapter<Add_EvaluateBean.Add_EvaluateData> {
		private ViewHolder holder;

		private EvaluateItem info;

		public MyAdapter(List<Add_EvaluateBean.Add_EvaluateData> list) {
			super(list);
		}

		/**
		 * Every time a row is drawn, a new entry is appended to evaluateInfo, and entry [position]
		 * is then given the order, user, commodity and style ids and a default of 5 stars.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(Activity_AddEvaluate.this,
						R.layout.item_add_evaluate, null);
				holder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.commodity_name = (TextView) convertView
						.findViewById(R.id.commodity_name);
				holder.commodity_content = (TextView) convertView
						.findViewById(R.id.commodity_content);
				holder.color_name = (TextView) convertView
						.findViewById(R.id.color_name);
				holder.item_evaluate_list = (ListView) convertView
						.findViewById(R.id.item_evaluate_list);
				holder.evaluate_context = (AutoCompleteTextView) convertView
						.findViewById(R.id.evaluate_context);
				holder.evluate_camera = (ImageView) convertView
						.findViewById(R.id.evluate_camera);
				holder.goods_picture = (ImageView) convertView
						.findViewById(R.id.goods_picture);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.commodity_name.setText(list.get(position).commodityName);
			holder.color_name
					.setText(list.get(position).commodityStyleName);

			ImageLoaderUtil.getImageLoader(Activity_AddEvaluate.this)
					.displayImage(list.get(position).commodityPicture,
							holder.iv_icon);

			holder.item_evaluate_list.setAdapter(new MyItemAdapter(list
					.get(position).commodityCommentList));

			// Entries appended past the last row are never filled by index and keep their starting
			// ids; SendEvaluateTask removes those with both ids 0 before posting. For example, 2
			// rows drawn twice leave 4 entries, and only indices 0 and 1 are filled.
			info = new EvaluateItem();
			evaluateInfo.commodityCommentList.add(info);
			// These ids are rewritten on each redraw, while commentContent is left alone here, so
			// text typed earlier survives when the row comes back.
			evaluateInfo.commodityCommentList.get(position).orderId = orderId;
			evaluateInfo.commodityCommentList.get(position).userId = JsonUtil.appBean.data.user.userId;
			evaluateInfo.commodityCommentList.get(position).starNumber = 5;
			evaluateInfo.commodityCommentList.get(position).commodityId = list
					.get(position).commodityId;
			evaluateInfo.commodityCommentList.get(position).commodityStyleId = list
					.get(position).commodityStyleId;

			// Typed text goes to the entry of the row the box shows now (its tag): a recycled box
			// keeps the watchers of its earlier rows, and only the current row's writes. The box
			// shows that row's own text.
			final AutoCompleteTextView context = holder.evaluate_context;
			context.setTag(position);
			context.setText(evaluateInfo.commodityCommentList.get(position).commentContent);
			holder.evaluate_context.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The tag holds an Integer and position is autoboxed, so equals compares the
					// values.
					if (context.getTag().equals(position)) {
						Log.e("afterTextChanged", position + "=====" + s.toString());
						evaluateInfo.commodityCommentList
								.get(position).commentContent = s.toString();
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView iv_icon;
			TextView commodity_name;
			TextView commodity_content;
			TextView color_name;
			ListView item_evaluate_list;
			AutoCompleteTextView evaluate_context;
			ImageView evluate_camera;
			ImageView goods_picture;
		}

	}

	/**
	 * Read-only inner list that shows a commodity's earlier comments with their creation time.
	 */
	class MyItemAdapter extends
			MyBaseAdapter<Add_EvaluateBean.CommodityCommentList> {
		private ItemHolder holder;

		public MyItemAdapter(
				List<Add_EvaluateBean.CommodityCommentList> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = View.inflate(Activity_AddEvaluate.this,
						R.layout.item_item_evaluate, null);
				holder.evaluate_content = (TextView) convertView
						.findViewById(R.id.evaluate_content);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.evaluate_content.setText(list.get(position).commentContent);
			// commodityCommentCreateTime is parsed with Long.valueOf before formatting; a
			// non-numeric value throws NumberFormatException inside getView.
			holder.tv_date.setText(LongToDate.transferLongToDate(
					"yyyy-MM-dd HH:mm:ss",
					Long.valueOf(list.get(position).commodityCommentCreateTime)));
			return convertView;
		}

		class ItemHolder {
			TextView evaluate_content;
			TextView tv_date;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_add_evaluate:
			// The task receives the same evaluateInfo that its onPreExecute prunes on the main
			// thread, so the background step serializes the pruned list.
			new SendEvaluateTask().execute(evaluateInfo);
			break;
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	class SendEvaluateTask extends AsyncTask<EvaluateInfo, Integer, String> {

		private String send_evaluate;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs before doInBackground, so removing entries here does not race with the
			// serialization done in the background.
			send_evaluate = URLUtil.send_evaluate;
			// 去掉未填充订单和用户的多余条目
			for (Iterator<EvaluateItem> iterator = evaluateInfo.commodityCommentList
					.iterator(); iterator.hasNext();) {
				EvaluateItem evaluateItem = iterator.next();
				// An entry is kept when either its orderId or its userId is nonzero, and removed
				// only when both are 0.
				if ((evaluateItem.orderId != 0) || (evaluateItem.userId != 0)) {
					continue;
				}
				iterator.remove();
			}
		}

		@Override
		protected String doInBackground(EvaluateInfo... params) {
			// The whole EvaluateInfo, including every remaining entry and its commentContent,
			// becomes the JSON request body.
			String info = new Gson().toJson(params[0]);
			try {
				URL url = new URL(send_evaluate);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(3000);
				conn.setConnectTimeout(3000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				conn.setRequestProperty("Accept-Charset", "UTF-8");
				conn.setRequestProperty("accept", "*/*");
				conn.setRequestProperty("connection", "Keep-Alive");
				conn.setRequestProperty("content-type", "application/json");

				conn.setInstanceFollowRedirects(true);
				// The body is streamed in chunks of 5 bytes instead of being sent with a fixed
				// Content-Length.
				conn.setChunkedStreamingMode(5);
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				OutputStream out = conn.getOutputStream();
				DataOutputStream messageout = new DataOutputStream(out);
				// Written as UTF-8 bytes, matching the Accept-Charset header set above.
				messageout.write(info.getBytes("UTF8"));
				messageout.flush();
				messageout.close();

				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					String json = new String(IOUtil.readStream(is));
					return json;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// A body code of 200 closes the screen. Any other code shows the same toast,
					// and a null result leaves the screen open with no message.
					if (new JSONObject(result).getInt("code") == 200) {
						finish();
						if (AnimUtil.version > 5) {
							overridePendingTransition(R.anim.push_left_in,
									R.anim.alphanormal);
						}
					} else {
						Toast.makeText(Activity_AddEvaluate.this, "评论内容不能为空！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
