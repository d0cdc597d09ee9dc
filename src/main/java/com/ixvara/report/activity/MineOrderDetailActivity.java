/*
 * Shows the details of one order picked from the order list: fields are bound to the layout, two
 * amounts are filled in straight away from the order passed in the intent, and the full detail is
 * then fetched over HTTP. OrderDetailTask downloads the detail JSON in the background and hands
 * the parsed bean to setContent, which fills the views, builds the goods list adapter and picks
 * the state image. Deleting goes through a confirm dialog to DeleteTask, which on success returns
 * the list position to the caller and closes the screen. Clicks on the state header and the
 * logistics and comment buttons open other screens with the order id.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.pay.MyOrderBean;
import com.ixvara.report.bean.pay.OrderDetailBean;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.LongToDate;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineOrderDetailActivity extends Activity implements View.OnClickListener {

	// 各个状态的常量
	private static final int WAIT_CONFIRM = 0;// 待处理
	/**
	 * Values match OrderDetailBean.orderDetail.status in the switch at the end of setContent.
	 */
	private static final int WAIT_PAY = 1;// 待付款
	private static final int WAIT_SEND = 2;// 待发货
	private static final int WAIT_RECEIPT = 3;// 待收货
	private static final int WAIT_EVALUATE = 4;// 待评价
	private static final int WAIT_FINISH = 5;// 交易完成
	private static final int ORDER_CLOSE = 6;// 交易关闭

	private ImageView mine_order_detail_ivState;// 图片
	private TextView left_more_click;
	private ImageView bar_left_icon;
	private TextView bar_center_text;
	private TextView mine_order_detail_tvStateMsg;// 物流信息
	private TextView mine_order_detail_tvStateUpdateTime;// 物流信息更新时间
	private TextView mine_order_detail_tvConsignee;// 收货人
	private TextView mine_order_detail_tvConsigneeAddress;// 收货地址
	private TextView mine_order_detail_tvConsigneeNumber;// 收货人电话
	private TextView mine_order_detail_tvRemark;// 备注
	private TextView mine_order_detail_tvFreight;// 运费
	private TextView mine_order_detail_tvOrderNumber;// 订单编号
	private TextView mine_order_detail_tvDisbursements;// 实付款
	private TextView mine_order_detail_tvTurnoverTime;// 成交时间
	private TextView mine_order_detail_tvDelete;// 删除
	private TextView mine_order_detail_tvCheckLogistics;// 查看物流
	private TextView mine_order_detail_tvAdditionalComments;// 追加评论
	private TextView mine_order_detail_tvConfirmationReceipt;// 确认收货

	private MyListView mine_order_detail_lvGoodInfo;// 商品信息
	/**
	 * Comes from the launching intent and is read for its orderId by initData, onClick, the delete
	 * dialog and setContent, so it must be set before any of them runs.
	 */
	private MyOrderBean.MyOrderContent myOrderContent;// 中间订单实体类
	/**
	 * Reused for every screen opened from onClick; only its latest value is kept.
	 */
	private Intent intent;
	private LinearLayout mine_order_detail_llStateLayout;
	/**
	 * Row index of this order in the caller's list, default 0, sent back as the result code after
	 * a successful delete.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine_order_detail);
		// Both extras are read before initView and initData, because initData dereferences
		// myOrderContent at once.
		myOrderContent = (MyOrderBean.MyOrderContent) getIntent()
				.getSerializableExtra("MyOrderContent");
		position = getIntent().getIntExtra("position", 0);
		// Views must be bound first, since initData writes into them.
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		mine_order_detail_lvGoodInfo = (MyListView) findViewById(R.id.mine_order_detail_lvGoodInfo);
		mine_order_detail_ivState = (ImageView) findViewById(R.id.mine_order_detail_ivState);// 头部状态
		mine_order_detail_tvStateMsg = (TextView) findViewById(R.id.mine_order_detail_tvStateMsg);
		mine_order_detail_tvStateUpdateTime = (TextView) findViewById(R.id.mine_order_detail_tvStateUpdateTime);
		mine_order_detail_tvConsignee = (TextView) findViewById(R.id.mine_order_detail_tvConsignee);
		mine_order_detail_tvConsigneeAddress = (TextView) findViewById(R.id.mine_order_detail_tvConsigneeAddress);
		mine_order_detail_tvConsigneeNumber = (TextView) findViewById(R.id.mine_order_detail_tvConsigneeNumber);
		mine_order_detail_tvRemark = (TextView) findViewById(R.id.mine_order_detail_tvRemark);
		mine_order_detail_tvFreight = (TextView) findViewById(R.id.mine_order_detail_tvFreight);
		mine_order_detail_tvOrderNumber = (TextView) findViewById(R.id.mine_order_detail_tvOrderNumber);
		mine_order_detail_tvDisbursements = (TextView) findViewById(R.id.mine_order_detail_tvDisbursements);
		mine_order_detail_tvTurnoverTime = (TextView) findViewById(R.id.mine_order_detail_tvTurnoverTime);
		mine_order_detail_tvDelete = (TextView) findViewById(R.id.mine_order_detail_tvDelete);
		mine_order_detail_tvCheckLogistics = (TextView) findViewById(R.id.mine_order_detail_tvCheckLogistics);
		mine_order_detail_tvAdditionalComments = (TextView) findViewById(R.id.mine_order_detail_tvAdditionalComments);
		mine_order_detail_tvConfirmationReceipt = (TextView) findViewById(R.id.mine_order_detail_tvConfirmationReceipt);
		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
		mine_order_detail_llStateLayout = (LinearLayout) findViewById(R.id.mine_order_detail_llStateLayout);
		mine_order_detail_llStateLayout.setOnClickListener(this);
		mine_order_detail_tvCheckLogistics.setOnClickListener(this);
		mine_order_detail_tvAdditionalComments.setOnClickListener(this);
		mine_order_detail_tvConfirmationReceipt.setOnClickListener(this);
		mine_order_detail_tvDelete.setOnClickListener(this);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Freight and amount paid are shown from the list data right away, so they are visible
		// before the network reply; setContent later overwrites them with the detail values.
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_center_text.setText("订单详情");
		mine_order_detail_tvFreight.setText("￥" + myOrderContent.transportationExpenses);//运费在这赋值
		mine_order_detail_tvDisbursements.setText("￥" + myOrderContent.price);//实付设置

		OrderDetailTask task = new OrderDetailTask();
		// The order id is passed as a string because OrderDetailTask appends its parameter to
		// URLUtil.orderDetail.
		task.execute(myOrderContent.orderId + "");

	}

	/**
	 * 点击事件集中处理
	 */
	@Override
	public void onClick(View v) {
		// The state header and the check logistics button open the same LogisticsActivity with the
		// same orderId extra.
		switch (v.getId()) {
		case R.id.mine_order_detail_llStateLayout:
			//头部跳转到物流
			intent = new Intent(MineOrderDetailActivity.this, LogisticsActivity.class);
			intent.putExtra("orderId", myOrderContent.orderId);
			startActivity(intent);
			// Custom transitions are applied only when AnimUtil.version is greater than 5;
			// otherwise the system default animation is used.
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
			}
			break;
		case R.id.mine_order_detail_tvDelete://删除
			dialog();
			break;
		case R.id.mine_order_detail_tvCheckLogistics://查看物流
			intent = new Intent(MineOrderDetailActivity.this, LogisticsActivity.class);
			intent.putExtra("orderId", myOrderContent.orderId);
			startActivity(intent);
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
			}
			break;
		case R.id.mine_order_detail_tvAdditionalComments://追加评论
			intent = new Intent(MineOrderDetailActivity.this, Activity_AddEvaluate.class);
			intent.putExtra("orderId", myOrderContent.orderId);
			startActivity(intent);
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
			}
			break;
		case R.id.bar_left_icon://返回
			// Only the toolbar icon sets RESULT_CANCELED explicitly; the text back button and the
			// hardware back key just finish.
			setResult(RESULT_CANCELED);
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,R.anim.push_right_out);
			}
			break;
		case R.id.left_more_click://tv返回
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,R.anim.push_right_out);
			}
			break;
		}
	}
	/**
	 * 物理返回键适配。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any other key just falls through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 删除确认对话框
	 */
	private void dialog() {
		// Nothing is deleted until the positive button is pressed; cancel only dismisses the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认删除吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DeleteTask deleteTask = new DeleteTask();
				// The id is passed as an Integer because DeleteTask takes Integer parameters and
				// puts the first one into the request path.
				deleteTask.execute(myOrderContent.orderId);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * ListView适配器
	 * 
	 */
	class MyAdapter extends MyBaseAdapter<OrderDetailBean.CommodityList> {
		/**
		 * Kept as a field and reassigned on each getView call, so it always refers to the row that
		 * is currently being bound.
		 */
		ViewHolder holder;

		@SuppressWarnings("deprecation")
		public MyAdapter(List<OrderDetailBean.CommodityList> list) {
			super(list);
			// Sets up the shared ImageLoader singleton with a default configuration from the
			// application context, before any getView call asks it to display a goods photo.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext()).build();
			ImageLoader.getInstance().init(config);

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its child views looked up only when there is no recycled
			// view; recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MineOrderDetailActivity.this)
						.inflate(R.layout.item_order_detail_goodinfo, null);
				holder.mine_order_detail_tvGoodsStyle = (TextView) convertView
						.findViewById(R.id.mine_order_detail_tvGoodsStyle);
				holder.mine_order_detail_tvGoodsTitle = (TextView) convertView
						.findViewById(R.id.mine_order_detail_tvGoodsTitle);
				holder.mine_order_detail_tvGoodsCount = (TextView) convertView
						.findViewById(R.id.mine_order_detail_tvGoodsCount);
				holder.mine_order_detail_tvGoodsPrice = (TextView) convertView
						.findViewById(R.id.mine_order_detail_tvGoodsPrice);
				holder.mine_order_detail_tvCustomerService = (TextView) convertView
						.findViewById(R.id.mine_order_detail_tvCustomerService);
				holder.mine_order_detail_ivGoodsPhoto = (ImageView) convertView
						.findViewById(R.id.mine_order_detail_ivGoodsPhoto);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row reads the item at the same index in the adapter list, so the list must hold
			// at least as many items as the count the base adapter reports.
			holder.mine_order_detail_tvGoodsTitle.setText(list.get(position).commodityName);
			holder.mine_order_detail_tvGoodsCount.setText("X" + list.get(position).commodityCount);
			holder.mine_order_detail_tvGoodsPrice.setText("￥" + list.get(position).commodityPrice);
			// 客服电话点击
			holder.mine_order_detail_tvCustomerService.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String number = "010-55501234";
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to start the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + number));
					startActivity(intent);
					if (AnimUtil.version > 5) {
						overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
					}
				}
			});
			// 商品照片加载
			ImageLoader.getInstance().displayImage(list.get(position).commodityPicture,
					holder.mine_order_detail_ivGoodsPhoto);
			return convertView;
		}

		class ViewHolder {
			TextView mine_order_detail_tvGoodsStyle;// 商品类型
			TextView mine_order_detail_tvGoodsTitle;// 商品名称
			TextView mine_order_detail_tvGoodsCount;// 商品数量
			TextView mine_order_detail_tvGoodsPrice;// 商品价格
			TextView mine_order_detail_tvCustomerService;// 客服
			ImageView mine_order_detail_ivGoodsPhoto;// 商品照片

		}
	}

	/**
	 * Sends the delete request for one order id and, if the server's JSON code is 200, returns the
	 * position to the caller and closes the screen.
	 */
	class DeleteTask extends AsyncTask<Integer, Integer, String> {
		private int userId;
		private String urlString;

		@Override
		protected void onPreExecute() {
			// The user id is read on the UI thread before the background work starts, so
			// doInBackground only sees the copy stored in this field.
			userId = JsonUtil.appBean.data.user.userId;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			try {
				// The path is the base plus user id, "/delete/", then the order id; for example
				// user 7 and order 42 give URLUtil.delete_order + "7/delete/42".
				urlString = URLUtil.delete_order + userId + "/delete/" + params[0];
				URL url = new URL(urlString);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// The read timeout is 30 seconds while the connect timeout is 3 seconds.
				connection.setReadTimeout(30000);
				connection.setConnectTimeout(3000);
				connection.setRequestMethod("POST");
				// Only HTTP 200 returns a body; any other status or any exception falls through
				// and returns null.
				if (connection.getResponseCode() == 200) {
					return new String(IOUtil.readStream(connection.getInputStream()));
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
			// A null result, from a failed request, shows nothing to the user.
			if (result != null) {
				try {

					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// This checks the "code" field inside the JSON body, separate from the HTTP
					// status; a missing field throws JSONException, which is only printed.
					if (code == 200) {
						Toast.makeText(MineOrderDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						// The list position becomes the result code so the caller can tell which
						// row was deleted.
						setResult(position, new Intent());// 把位置信息作为结果码传递上去
						finish();
						if (AnimUtil.version > 5) {
							overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
						}
					} else {
						Toast.makeText(MineOrderDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 订单详情信息AsnycTask
	 * 
	 */
	class OrderDetailTask extends AsyncTask<String, Integer, String> {
		/**
		 * Holds the parsed reply so it can be passed to setContent on the UI thread.
		 */
		private OrderDetailBean orderInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Builds the URL by appending the order id string to URLUtil.orderDetail.
			String urlString = URLUtil.orderDetail + params[0];
			try {
				URL url = new URL(urlString);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// Both timeouts are 3 seconds, so a slow server leaves the screen with only the
				// values set in initData.
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				connection.setRequestMethod("GET");
				// HttpURLConnection keeps the response code after the first call, so calling it
				// again in the check below does not send a second request.
				Log.i("OrderDetailCode", connection.getResponseCode() + "");
				if (connection.getResponseCode() == 200) {
					return new String(IOUtil.readStream(connection.getInputStream()));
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
			// On a null result or a JSON code other than 200, setContent never runs and the views
			// keep their earlier contents.
			if (result != null) {
				Log.i("MineOrderJSON", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 200) {
						// Only the "data" object is mapped to OrderDetailBean; the outer fields
						// are used only for the code check.
						orderInfo = GsonUtil.json2Bean(jsonObject.getString("data"),
								OrderDetailBean.class);
						setContent(orderInfo);// 把信息进行内容设置
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 订单信息展示
	 * 
	 * @param info
	 */
	private void setContent(OrderDetailBean info) {
		// Runs on the UI thread from onPostExecute and overwrites the freight and amount paid that
		// initData set from the list data.
		mine_order_detail_tvStateUpdateTime.setText(info.logisticsItem.statusTime);//物流更新时间
		mine_order_detail_tvStateMsg.setText(info.logisticsItem.statusInfo);//物流状态
		// Consignee fields are set only when consignee is present; otherwise the three views keep
		// their layout text.
		if (info.consignee != null) {
			mine_order_detail_tvConsignee.setText("收货人：" + info.consignee.consigneeName);//收货人
			mine_order_detail_tvConsigneeNumber.setText(info.consignee.consigneePhone);//电话
			// The address is the region text followed directly by the street address, with no
			// separator.
			mine_order_detail_tvConsigneeAddress.setText("收货地址：" + info.consignee.addressRange
					+ info.consignee.consigneeAddress);//收货地址
		}
		mine_order_detail_tvRemark.setText(info.orderDetail.note);//备注
		mine_order_detail_tvFreight.setText("￥" + info.orderDetail.transportationExpenses);//运费
		mine_order_detail_tvDisbursements.setText("￥" + info.orderDetail.price);//实付
		// The order number comes from the intent data, not from the detail reply.
		mine_order_detail_tvOrderNumber.setText(myOrderContent.orderId + "");//订单号
		// createAt is read as a millisecond timestamp and shown in the pattern yyyy-MM-dd
		// HH:mm:ss.
		mine_order_detail_tvTurnoverTime.setText(LongToDate.transferLongToDate(
				"yyyy-MM-dd HH:mm:ss", Long.valueOf(info.orderDetail.createAt)));
		// A new adapter is created on every call, and its constructor initialises the ImageLoader
		// again.
		MyAdapter adapter = new MyAdapter(info.orderDetail.commodityList);
		mine_order_detail_lvGoodInfo.setAdapter(adapter);
		// 订单状态展示图片
		switch (info.orderDetail.status) {
		// Status 0 changes nothing, so the state image and the confirm-receipt button keep their
		// layout defaults.
		case WAIT_CONFIRM:

			break;
		case WAIT_PAY:
			mine_order_detail_ivState.setImageResource(R.drawable.wait_pay);
			// The confirm-receipt button is hidden only for the unpaid and paid-not-shipped
			// states; every other status leaves its visibility unchanged.
			mine_order_detail_tvConfirmationReceipt.setVisibility(View.GONE);
			break;
		case WAIT_SEND:
			mine_order_detail_ivState.setImageResource(R.drawable.pay_over);
			mine_order_detail_tvConfirmationReceipt.setVisibility(View.GONE);
			break;
		case WAIT_RECEIPT:
			mine_order_detail_ivState.setImageResource(R.drawable.send_goods);
			break;
		case WAIT_EVALUATE:
			// Awaiting review, completed and closed all show the same transaction-success image.
			mine_order_detail_ivState.setImageResource(R.drawable.transaction_success);
			break;
		case WAIT_FINISH:
			mine_order_detail_ivState.setImageResource(R.drawable.transaction_success);
			break;
		case ORDER_CLOSE:
			mine_order_detail_ivState.setImageResource(R.drawable.transaction_success);
			break;
		}
	}



}
