/*
 * Lets the user confirm a cart checkout and pay for it. onCreate reads the total and the chosen
 * cart items from the intent and fills the fixed labels, while each onResume starts MyAsyncTask to
 * reload the user's addresses into infolist. Tapping pay picks an address id from infolist, builds
 * an OrderSaveBean and hands it to OrderSaveTask, which posts it, turns the server reply into a
 * signed payment string and calls PayTask on a worker thread. The payment result comes back
 * through mHandler on the main thread, which opens PayResultActivity and closes this screen and
 * the cart screen.
 */
package com.ixvara.report.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixvara.report.R;
import com.ixvara.report.bean.AddressListInfo;
import com.ixvara.report.bean.GoodsCarBean;
import com.ixvara.report.bean.OrderSaveBean;
import com.ixvara.report.bean.pay.OrderMsgBean;
import com.ixvara.report.pay.alipay.CreateOrderMessage;
import com.ixvara.report.pay.alipay.PayResult;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.view.SFProgrssDialog;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: ConfirmOrderActivity
 * @Description: 确认订单页面
 */
public class ConfirmOrderActivity extends FragmentActivity implements
		View.OnClickListener {
	ImageView bar_left_icon, bar_right_icon;
	TextView bar_centre_text, bar_right_text;
	private TextView left_more_click;
	CheckBox confirm_order_pay_cbZhifubao;

	// 积分抵扣的 积分
	TextView confirm_order_Integral_stamps_enable;
	TextView confirm_order_Integral_stamps_use;
	// 显示总价
	TextView confirm_order_totalprice;
	// 备注信息
	EditText confirm_order_remarks_comment;
	// 提交支付
	TextView confirm_order_pay;
	ImageView confirm_order_Integral_stamps_ivtitle;
	/**
	 * Message.what value that marks a payment result; mHandler acts only on this value and ignores
	 * any other.
	 */
	private final static int SDK_PAY_FLAG = 1;

	/**
	 * Cart items from the "editlist" extra; each one becomes an id-to-quantity entry of the order,
	 * and getOrderSaveBean iterates it, so it must be non-null by the time pay is tapped.
	 */
	private ArrayList<GoodsCarBean.ShoppingCarContent> shoppList;

	private int userId;// 用户ID
	/**
	 * Assigned only in the pay click, just before getOrderSaveBean reads it; stays 0 until then.
	 */
	private int addressId;// 收货地址ID
	/**
	 * Taken from the "totalPrice" extra with a default of 0; it is shown on screen and sent
	 * unchanged as the order price.
	 */
	private double totalPrice;// 总价

	/**
	 * Stays null until an address fetch succeeds with code 200; a later fetch that fails leaves
	 * the previous list in place.
	 */
	private ArrayList<AddressListInfo.AddressInfo> infolist;
	private AddressListInfo.AddressInfo addressInfo;

	private SFProgrssDialog m_customProgrssDialog;

	/**
	 * Order data parsed from the save response; it supplies both the order string and its sign.
	 */
	private OrderMsgBean orderMsg;

	// 支付宝返回一个Message结果
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Wraps the raw string that PayTask.pay returned.
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				Log.i("resultInfo", resultInfo);
				String resultStatus = payResult.getResultStatus();
				// 支付结果
				Intent i = new Intent(ConfirmOrderActivity.this,
						PayResultActivity.class);
				// Only the status is forwarded; PayResultActivity works out what to show from it.
				i.putExtra("resultStatus", resultStatus);
				startActivity(i);

				// The cart screen is asked to close whatever the status, and this screen finishes
				// right after, so neither remains to go back to from the result screen.
				AppManager am = AppManager.getAppManager();
				// 结束购物车页面
				am.finishActivity(ShoppingcarActivity.class);

				finish();
				// Transitions play only when AnimUtil.version is above 5; the same check guards
				// every transition in this screen.
				if (AnimUtil.version > 5) {
					overridePendingTransition(R.anim.push_left_in,
							R.anim.alphanormal);
				}
			}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_confirm_order);

		// A missing extra gives 0, which initData shows as the literal "0.00".
		totalPrice = getIntent().getDoubleExtra("totalPrice", 0);
		shoppList = (ArrayList<GoodsCarBean.ShoppingCarContent>) getIntent()
				.getSerializableExtra("editlist");

		initView();
		initData();
	}

	@Override
	protected void onResume() {
		// A new task each time because an AsyncTask instance can run only once; resuming also
		// reloads addresses after a return from AddressListActivity, where they may have changed.
		MyAsyncTask myAsyncTask = new MyAsyncTask();
		myAsyncTask.execute();
		super.onResume();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_right_icon = (ImageView) findViewById(R.id.bar_right_icon);
		bar_centre_text = (TextView) findViewById(R.id.bar_centre_text);
		bar_right_text = (TextView) findViewById(R.id.right_more_click);
		left_more_click = (TextView) findViewById(R.id.left_more_click);

		// 支付宝
		confirm_order_pay_cbZhifubao = (CheckBox) findViewById(R.id.confirm_order_pay_cbZhifubao);
		// Disabled, so the payment option can't be toggled; the order always goes out with
		// paymentType 1.
		confirm_order_pay_cbZhifubao.setEnabled(false);
		// 积分抵扣
		confirm_order_Integral_stamps_enable = (TextView) findViewById(R.id.confirm_order_Integral_stamps_enable);
		confirm_order_Integral_stamps_use = (TextView) findViewById(R.id.confirm_order_Integral_stamps_use);
		// 显示总价
		confirm_order_totalprice = (TextView) findViewById(R.id.confirm_order_totalprice);
		// 提交支付
		confirm_order_pay = (TextView) findViewById(R.id.confirm_order_pay);
		confirm_order_Integral_stamps_ivtitle = (ImageView) findViewById(R.id.confirm_order_Integral_stamps_ivtitle);
		confirm_order_remarks_comment = (EditText) findViewById(R.id.confirm_order_remarks_comment);

		bar_right_icon.setVisibility(View.GONE);
		bar_right_text.setPadding(0, 0, 30, 0);

		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
		// This right-hand bar text carries the right_more_click id, so tapping it opens the
		// address list.
		bar_right_text.setOnClickListener(this);
		confirm_order_Integral_stamps_enable.setOnClickListener(this);
		confirm_order_Integral_stamps_use.setOnClickListener(this);
		confirm_order_pay.setOnClickListener(this);
		confirm_order_Integral_stamps_ivtitle.setOnClickListener(this);

	}

	private void initData() {
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_centre_text.setText("确认订单");
		bar_right_text.setText("编辑收货地址");
		bar_right_text.setTextSize(16);
		bar_right_text.setTextColor(Color.WHITE);

		// 设置积分
		int i = 0;
		// Points are shown as a fixed 0, and getOrderSaveBean also always sends integral 0.
		confirm_order_Integral_stamps_enable.setText("可用积分数量：" + i);
		// 设置总价
		if (totalPrice != 0) {
			// Example: 12.5 shows as "12.5" and 3.0 as "3", since "##.##" drops trailing zeros and
			// rounds to two places; a zero total takes the else branch and shows "0.00" instead.
			DecimalFormat df = new DecimalFormat("##.##");
			confirm_order_totalprice.setText("总价：￥" + df.format(totalPrice));
		} else {
			confirm_order_totalprice.setText("总价：￥0.00");
		}
	}

	/**
	 * 
	 * @Title: getOrderSaveBean
	 * @Description: 获取订单信息
	 * @return OrderSaveBean
	 */
	private OrderSaveBean getOrderSaveBean() {

		// The remark is trimmed and set on the bean only when something is left.
		String remark = confirm_order_remarks_comment.getText().toString()
				.trim();
		OrderSaveBean orderSaveinfo = new OrderSaveBean();
		orderSaveinfo.commodityInfo = new HashMap<String, Integer>();
		// The user id comes from the global JsonUtil.appBean, not from this class's userId field.
		orderSaveinfo.userId = JsonUtil.appBean.data.user.userId;
		// 地址id
		orderSaveinfo.consigneeId = addressId;
		// 默认为0
		orderSaveinfo.integral = 0;
		if (!TextUtils.isEmpty(remark)) {
			orderSaveinfo.remarks = remark;
		}
		// 商品id -> 数量
		for (GoodsCarBean.ShoppingCarContent carList : shoppList) {
			// The key is the item id as a string; two cart entries with the same id leave only the
			// last quantity, since HashMap.put overwrites.
			orderSaveinfo.commodityInfo.put(new StringBuilder().append(
					carList.id).toString(), (Integer) carList.quantity);
		}

		// The price is the passed-in total, not recomputed from the items.
		orderSaveinfo.price = totalPrice;
		orderSaveinfo.paymentType = 1;

		return orderSaveinfo;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 积分规则
		case R.id.confirm_order_Integral_stamps_ivtitle:
			Intent integralIntent = new Intent(ConfirmOrderActivity.this,
					IntegralRuleActivity.class);
			startActivity(integralIntent);
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alphanormal);
			}
			break;
		case R.id.confirm_order_Integral_stamps_use:
			// 提示用户 拥有多少积分
			new AlertDialog.Builder(this)
					.setTitle("您当前的积分为 " + 0 + " ！")
					.setPositiveButton("确定使用",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;

		case R.id.confirm_order_pay_zhifubao:
			if (confirm_order_pay_cbZhifubao.isChecked()) {
				confirm_order_pay_cbZhifubao.setChecked(true);
			}
			break;

		// 提交支付
		case R.id.confirm_order_pay:
			// 判断用户的地址 是否存在
			if (infolist != null && infolist.size() > 0) {
				// With no default address the first one is used, as the server makes the first
				// address the default when the default is deleted.
				addressId = infolist.get(0).getId();
				// Later default entries overwrite earlier ones. Example: ids 7, 9, 12 with flags
				// 0, 1, 0 give 9; with no flag equal to 1 the id stays 7.
				for (int i = 0; i < infolist.size(); i++) {
					if (infolist.get(i).getIsDefaultAddress() == 1) {
						addressId = infolist.get(i).getId();
					}
				}
			} else {
				// Reached when infolist is null (fetch not finished or failed) or empty; the
				// return stops any order from being sent.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						ConfirmOrderActivity.this);
				alertDialog.setMessage("收货地址为空");
				alertDialog.setNegativeButton("我知道了",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 不执行任何操作
								dialog.dismiss();
							}
						});
				alertDialog.create().show();
				return;
			}
			// A fresh task per tap; getOrderSaveBean runs here on the main thread, so it reads the
			// remark box and the addressId just chosen.
			OrderSaveTask orderSaveTask = new OrderSaveTask();
			orderSaveTask.execute(getOrderSaveBean());
			break;
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
			break;
		// 显示所有地址
		case R.id.right_more_click:
			Intent intent = new Intent(ConfirmOrderActivity.this,
					AddressListActivity.class);
			startActivity(intent);
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alphanormal);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves with the same reverse animation as the bar's back buttons before
		// super handles the event.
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
	 * 
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Appended last to payInfo, after the sign.
		return "sign_type=\"RSA\"";
	}

	/**
	 * 
	 * @ClassName: MyAsyncTask
	 * @Description: 异步获取地址
	 * 
	 */
	class MyAsyncTask extends AsyncTask<String, Integer, String> {

		/**
		 * GETs the user's consignee list under the URLUtil base URL, reads the body in 1024-byte
		 * chunks and decodes it as UTF-8; a non-200 status or any exception returns null.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient hc = new DefaultHttpClient();
				HttpGet hg = new HttpGet(URLUtil.getURL()
						+ "/report_card/v03/consignee/"
						+ JsonUtil.appBean.data.user.userId + "/list");
				HttpResponse hr = hc.execute(hg);
				if (hr.getStatusLine().getStatusCode() == 200) {
					HttpEntity he = hr.getEntity();
					InputStream is = he.getContent();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] b = new byte[1024];
					int length = 0;
					while ((length = is.read(b)) != -1) {
						baos.write(b, 0, length);
					}
					return new String(baos.toByteArray(), "utf-8");

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a JSON code of 200 updates infolist; a null result, another code or a parse
			// failure leaves it as it was, and exceptions are swallowed.
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (code == 200) {
						AddressListInfo addressInfo = GsonUtil.json2Bean(
								result, AddressListInfo.class);
						infolist = addressInfo.getData();
					}
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * 
	 * @ClassName: OrderSaveTask
	 * @Description: 提交订单并发起支付宝支付
	 */
	class OrderSaveTask extends AsyncTask<OrderSaveBean, Integer, String> {
		private String order_save_Url;
		private HttpURLConnection connection;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Read on the main thread in onPreExecute, before doInBackground uses it.
			order_save_Url = URLUtil.order_save;
			// onPreExecute runs before the request starts, so the blocking dialog is up for the
			// whole submit.
			showCustomProgrssDialog();
		}

		@Override
		protected String doInBackground(OrderSaveBean... params) {
			// The bean is serialized with Gson on the background thread and sent as a UTF-8 JSON
			// body.
			String json = new Gson().toJson(params[0]);
			Log.i("OrderSaveJson", json);
			try {
				URL url = new URL(order_save_Url);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Accept-Charset", "UTF-8");
				connection.setRequestProperty("content-type",
						"application/json");
				connection.setInstanceFollowRedirects(true);
				// Chunked streaming sends the body without a Content-Length header.
				connection.setChunkedStreamingMode(5);
				connection.setInstanceFollowRedirects(true);
				DataOutputStream outputStream = new DataOutputStream(
						connection.getOutputStream());
				outputStream.write(json.getBytes("UTF-8"));
				outputStream.flush();
				outputStream.close();
				// Only HTTP 200 yields a body; any other status or exception ends at the null
				// return.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return new String(IOUtil.readStream(connection
							.getInputStream()));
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
			// 0.在这里隐藏进度对话框
			hideCustomProgressDialog();
			// 1.首先判断是否返回数据
			try {
				// On a null result or a code other than 200, nothing further happens: the dialog
				// is already hidden and no message is shown.
				if (result != null) {
					JSONObject jsonObject;
					jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 200) {
						// The "data" field is parsed on its own into OrderMsgBean.
						orderMsg = GsonUtil.json2Bean(
								jsonObject.getString("data"),
								OrderMsgBean.class);

						String orderInfo = CreateOrderMessage
								.getOrderInfo(orderMsg);
						String sign = orderMsg.sign;
						// Example: orderInfo a=1 with sign S gives a=1&sign="S"&sign_type="RSA",
						// with the sign value in quotes.
						final String payInfo = orderInfo + "&sign=\"" + sign
								+ "\"&" + getSignType();
						Log.i("ORDER", payInfo);
						// 线程支付时需要的是 签名后的信息
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								// 构造PayTask 对象
								PayTask alipay = new PayTask(
										ConfirmOrderActivity.this);
								// 调用支付接口，获取支付结果
								String result = alipay.pay(payInfo, true);
								Log.i("MyPayResult", result);
								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};

						// pay blocks until the payment flow ends, so it runs on a new thread
						// rather than on the main thread where onPostExecute runs; its result
						// returns through mHandler.
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示自定义进度条
	 */
	final void showCustomProgrssDialog() {
		// Created lazily; hideCustomProgressDialog drops the reference, so each show after a hide
		// builds a new dialog.
		if (m_customProgrssDialog == null) {
			m_customProgrssDialog = SFProgrssDialog
					.createProgrssDialog(ConfirmOrderActivity.this);
		}
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.show();
			// Not cancelable, so the back key can't dismiss it while the order is being submitted.
			m_customProgrssDialog.setCancelable(false);
		}
	}

	/**
	 * 
	 * @Title: hideCustomProgressDialog
	 * @Description: 隐藏自定义进度条
	 */
	final void hideCustomProgressDialog() {
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}

}
