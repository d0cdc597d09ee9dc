/*
 * Shows shipping progress for one order: onCreate reads the "orderId" extra, and LogisticsTask
 * GETs the logistics record for that order and the user id held in JsonUtil.appBean. When the JSON
 * code is 200, Gson maps the body into LogisticsBean. Its status, carrier and waybill number fill
 * three text views, and its detail list feeds MyAdapter, which colours the first row differently.
 * The back icon, the back text and the back key all finish with the same exit transition.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.LogisticsBean;
import com.ixvara.report.bean.LogisticsBean.LogisticsInfo.LogisticsDetail;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.view.MyListView;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
这是发货单的物流界面
*/
public class LogisticsActivity extends Activity implements View.OnClickListener {
	/**
	 * Starts empty and is replaced by the parsed detailList when the request succeeds.
	 */
	private List<LogisticsDetail> logisticsDetailsList=new ArrayList<LogisticsDetail>();
	private LogisticsDetail logisticsDetail;
	private int orderId;
	private LogisticsBean logisticsBean;
	
	private ImageView activity_logistics_order_iv;//进度条
	private MyListView activity_logistics_lv;//历史揽件信息
	private TextView activity_logistics_state;//订单状态
	private TextView activity_logistics_carrier;//物流承运
	private TextView activity_logistics_waybill;//运单编号
	private ImageView bar_left_icon;//返回按钮
	private TextView bar_center_text;//标题
	private TextView left_more_click;//返回文字
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logistics);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, and the request is still made with that id.
		orderId = intent.getIntExtra("orderId", 0);
		initView();
		initData();
	}

	private void initView() {
		bar_left_icon=(ImageView) findViewById(R.id.bar_left_icon);
		bar_center_text=(TextView) findViewById(R.id.bar_centre_text);
		left_more_click=(TextView) findViewById(R.id.left_more_click);
		
		activity_logistics_order_iv=(ImageView) findViewById(R.id.activity_logistics_order_iv);
		activity_logistics_lv=(MyListView) findViewById(R.id.activity_logistics_lv);
		activity_logistics_state=(TextView) findViewById(R.id.activity_logistics_state);
		activity_logistics_carrier=(TextView) findViewById(R.id.activity_logistics_carrier);
		activity_logistics_waybill=(TextView) findViewById(R.id.activity_logistics_waybill);
		//使listview不可点击
		activity_logistics_lv.setEnabled(false);
		
		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);

	}

	private void initData() {
		bar_center_text.setText("查看物流");
		bar_left_icon.setBackgroundResource(R.drawable.back_left);

		// Started once per onCreate; it takes no parameters because the URL is built from fields.
		LogisticsTask logisticsTask=new LogisticsTask();
		logisticsTask.execute();
		
	}


	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_icon://返回按钮
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
			break;
		case R.id.left_more_click://返回按钮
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
	
	/*
	 * 右侧平移出去显示前一界面
	 */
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

	
	
	

	/**
	 * 异步请求物流数据
	 */
	class LogisticsTask extends AsyncTask<String, Integer, String> {
		/**
		 * Stays null unless the status is 200 and the stream is read without error; doInBackground
		 * returns it as is.
		 */
		private String result;

		@Override
		protected String doInBackground(String... params) {
			try {
				// For orderId 15 and userId 7 this builds base +
				// "/report_card/v03/order/logistics/15?userId=7"; JsonUtil.appBean must already
				// hold data.user when this runs.
				URL url = new URL(URLUtil.getURL()+"/report_card/v03/order/logistics/"+orderId+"?userId="+JsonUtil.appBean.data.user.userId);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setRequestMethod("GET");
				// Connect timeout is 200 seconds and read timeout 50 seconds.
				httpURLConnection.setConnectTimeout(200000);
				httpURLConnection.setReadTimeout(50000);
				httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
				httpURLConnection.connect();
				if (httpURLConnection.getResponseCode() == 200) {
					InputStream inStream = httpURLConnection.getInputStream();
					try {
						byte[] bs = IOUtil.readStream(inStream);
						result = new String(bs);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Concatenating with "" logs the text "null" instead of passing a null message to Log.
			Log.e("==========", result+"");
			if (result!=null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The code field is checked with a JSONObject first, and Gson parses the whole
				// body only after that succeeds.
				if(jsonObject.getInt("code")==200){
					Gson gson = new Gson();
					logisticsBean = gson.fromJson(result, LogisticsBean.class);
					// The list reference is replaced, not appended to, so the adapter below gets
					// exactly the server's detail entries.
					logisticsDetailsList=logisticsBean.data.detailList;
					if (logisticsBean!=null) {
						activity_logistics_state.setText(logisticsBean.data.status);
						activity_logistics_carrier.setText(logisticsBean.data.companyName);
						activity_logistics_waybill.setText(logisticsBean.data.logisticsNumber);
					}
					activity_logistics_lv.setAdapter(new MyAdapter(logisticsDetailsList));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		}
	}

	/**
	 * 
	 * @des 物流适配器
	 */
	class MyAdapter extends MyBaseAdapter<LogisticsDetail> {

		public MyAdapter(List<LogisticsDetail> list) {
			super(list);
		}

		private static final int TYPE_ONE = 1;
		private static final int TYPE_TWO = 2;

		@Override
		public int getItemViewType(int position) {
			// Position 0 is TYPE_ONE and every other position is TYPE_TWO; a list of 4 entries
			// gives types 1, 2, 2, 2.
			return position == 0 ? TYPE_ONE : TYPE_TWO;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The row layout is inflated only when no recycled view is passed in, and the holder
			// stored as the tag saves repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(LogisticsActivity.this, R.layout.item_logistics_lv, null);
				holder.item_logistics_tvDate = (TextView) convertView
						.findViewById(R.id.item_logistics_tvDate);
				holder.item_logistics_tvMsg = (TextView) convertView
						.findViewById(R.id.item_logistics_tvMsg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			int type = getItemViewType(position);

			switch (type) {
			case TYPE_ONE:
				// Row 0 gets the colour rgb(91, 164, 121) on both texts; the default branch sets
				// no colour.
				holder.item_logistics_tvDate.setTextColor(Color.rgb(91, 164, 121));
				holder.item_logistics_tvMsg.setTextColor(Color.rgb(91, 164, 121));
				break;
			default:
				break;
			}
			
			// Reads from the list held by MyBaseAdapter, which is the list given to the
			// constructor.
			holder.item_logistics_tvDate.setText(list.get(position).statusTime);
			holder.item_logistics_tvMsg.setText(list.get(position).statusInfo);
			return convertView;
		}

		class ViewHolder {
			TextView item_logistics_tvDate;
			TextView item_logistics_tvMsg;
			View item_logistics_ivLine;
			View item_logistics_ivCircle;
		}

	}

}
