/*
 * Shows one user's orders for a single status segment as a paged list loaded from the server as
 * JSON, with actions on each order. initData builds a base URL from the host activity's user id
 * and status, and OrderListTask then fetches page pageNo. Each page that parses is appended to
 * myOrderLists; the adapter is created on the first page, and pageNo then advances. Scrolling to
 * the bottom and stopping asks for the next page. MyAdapter picks labels and buttons by order
 * status. Delete goes through a confirm dialog and DeleteTask, and the detail screen's result can
 * also remove a row through refresh.
 */
package com.ixvara.report.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.activity.Activity_AddEvaluate;
import com.ixvara.report.activity.Activity_Evaluate;
import com.ixvara.report.activity.LogisticsActivity;
import com.ixvara.report.activity.MineOrderActivity;
import com.ixvara.report.activity.MineOrderDetailActivity;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.base.MyBaseFragment;
import com.ixvara.report.bean.pay.MyOrderBean;
import com.ixvara.report.bean.pay.MyOrderBean.MyOrderContent;
import com.ixvara.report.bean.pay.MyOrderBean.MyorderCommodity;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.ImageLoaderUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.view.MyListViewNoClick;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tapping an order row opens its detail screen. The host must be a MineOrderActivity, since
 * initData and DeleteTask both cast getActivity() to it to get the user id.
 */
public class MyOrderFragment_WaitEvaluate extends MyBaseFragment implements
		OnItemClickListener {
	private View view;
	private ListView all_listview;
	private MyAdapter adapter;
	/**
	 * Metadata of the most recently parsed page, set by OrderListTask. The scroll listener reads
	 * its totalPages and lastPage.
	 */
	private MyOrderBean myOrderInfo;
	/**
	 * Shared list behind MyAdapter. OrderListTask appends to it, while DeleteTask and refresh
	 * remove from it, so every index passed around is a position in this list.
	 */
	private ArrayList<MyOrderContent> myOrderLists;
	/**
	 * A prefix ending in a slash, for example orderAll + "42/waitingComment/" for user 42, to
	 * which the page number is appended.
	 */
	private String allUrl;
	// 订单路径中的状态段，各个订单页各设自己的值
	protected String status = "waitingComment";
	/**
	 * The next page to request, starting at 1. It only advances after a page parses, so a failed
	 * request is retried with the same number on the next scroll.
	 */
	private int pageNo = 1;
	/**
	 * Set by onScroll to whether the list's last item is on screen, and used to decide whether to
	 * request the next page.
	 */
	public boolean is_divPage = true;
	/**
	 * Codes compared against MyOrderContent.status in MyAdapter.getView. WAIT_CONFIRM has no case
	 * there.
	 */
	private static final int WAIT_CONFIRM = 0;// 待确认
	private static final int WAIT_PAY = 1;// 待付款
	private static final int WAIT_SEND = 2;// 待发货
	private static final int WAIT_RECEIPT = 3;// 待收货
	private static final int WAIT_EVALUATE = 4;// 待评价
	private static final int WAIT_FINISH = 5;// 交易成功
	private static final int ORDER_CLOSE = 6;// 订单关闭
	/**
	 * 是否已被加载过一次
	 */
	private boolean mHasLoadedOnce = false;

	@Override
	public View initView() {
		// Inflated without a parent. initData looks up the list view in this tree, so it depends
		// on initView having run first.
		view = LayoutInflater.from(context)
				.inflate(R.layout.fragment_all, null);
		return view;
	}

	@Override
	public void initData() {
		myOrderLists = new ArrayList<MyOrderContent>();
		// User id from the host activity. It becomes part of every page URL built from allUrl.
		int userId = ((MineOrderActivity) getActivity()).getUserId();
		allUrl = URLUtil.orderAll + userId + "/" + status + "/";
		all_listview = (ListView) view.findViewById(R.id.all_listview);
		OrderListTask orderListTask = new OrderListTask();
		// Requests the first page. The list adapter is only created once this page succeeds.
		orderListTask.execute(allUrl + pageNo);
		all_listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when scrolling comes to rest with the last row visible, for example
				// the last visible position 9 in a list of 10 rows.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// pageNo is the next page to fetch. With totalPages 3, pages 2 and 3 are
					// requested; after page 3 loads, pageNo is 4 and the else branch is tested
					// instead.
					if (is_divPage && pageNo <= myOrderInfo.totalPages) {
						Toast.makeText(getActivity(), "正在获取更多数据...",
								Toast.LENGTH_SHORT).show();
						// Each request uses a new task, because an AsyncTask instance can be
						// executed only once.
						new OrderListTask().execute(allUrl + pageNo);
					} else if (myOrderInfo.lastPage) {
						Toast.makeText(getActivity(), "没有更多数据啦...",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True exactly when the visible window reaches the end, for example first 5 plus 6
				// visible equals 11 total.
				is_divPage = firstVisibleItem + visibleItemCount == totalItemCount;
			}
		});
		all_listview.setOnItemClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Marks the fragment as visible to the user before the superclass handles activity
		// creation.
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisible() && isVisibleToUser) {
			if (mHasLoadedOnce && myOrderLists == null) {
				mHasLoadedOnce = true;
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Binds each order to a row that holds an inner list of its commodities. list comes from
	 * MyBaseAdapter and is the list handed to the constructor.
	 */
	class MyAdapter extends MyBaseAdapter<MyOrderContent> {

		public MyAdapter(ArrayList<MyOrderContent> myOrderLists) {
			super(myOrderLists);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Holder pattern: views are looked up once per inflated row and kept in its tag, so a
			// recycled row skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.item_order_all, null);
				holder.order_status = (TextView) convertView
						.findViewById(R.id.order_status);
				holder.commodityName = (TextView) convertView
						.findViewById(R.id.commodityName);
				holder.commodityPrice = (TextView) convertView
						.findViewById(R.id.commodityPrice);
				holder.commodity_count = (TextView) convertView
						.findViewById(R.id.commodity_count);
				holder.total_price = (TextView) convertView
						.findViewById(R.id.total_price);
				holder.transportationExpenses = (TextView) convertView
						.findViewById(R.id.transportationExpenses);
				holder.see_logistics = (TextView) convertView
						.findViewById(R.id.see_logistics);
				holder.tv_confirm = (TextView) convertView
						.findViewById(R.id.tv_confirm);
				holder.item_list = (MyListViewNoClick) convertView
						.findViewById(R.id.item_list);
				holder.tv_delete = (TextView) convertView
						.findViewById(R.id.tv_delete);
				holder.add_to_comment = (TextView) convertView
						.findViewById(R.id.add_to_comment);

				// Stops the nested list from taking focus, so it does not claim focus from the
				// outer row.
				holder.item_list.setFocusable(false);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A new inner adapter is made on every bind, because a recycled row may have shown a
			// different order's commodities.
			holder.item_list.setAdapter(new MyItemAdapter(list.get(position).commodityList));
			holder.commodity_count.setText(list.get(position).count+"");
			holder.total_price.setText("¥"+list.get(position).price);

			holder.transportationExpenses.setText(list.get(position).transportationExpenses+"");
			
			
			holder.item_list.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 消费内部商品列表的触摸事件
					return true;
				}
			});

			// Chooses labels, visibility and click handlers by status. ORDER_CLOSE and codes with
			// no case set nothing here, so the row keeps whatever its layout or an earlier bind
			// left in these views.
			switch (list.get(position).status) {

			case WAIT_PAY:
				holder.see_logistics.setVisibility(View.GONE);
				holder.tv_confirm.setText("确认支付");
				holder.order_status.setText("等待买家付款");
				holder.tv_confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				break;
			case WAIT_SEND:
				holder.order_status.setText("等待卖家发货");
				holder.see_logistics.setVisibility(View.GONE);
				holder.tv_confirm.setVisibility(View.GONE);
				break;
			case WAIT_RECEIPT:
				holder.order_status.setText("等待买家收货");
				holder.see_logistics.setText("查看物流");
				holder.tv_confirm.setText("确认收货");
				holder.see_logistics.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								LogisticsActivity.class);
						// position is final and captured, so the click reads the order at that
						// index at the moment it is tapped.
						intent.putExtra("orderId",list.get(position).orderId);
						startActivity(intent);
						// The slide-in transition is applied only when AnimUtil.version is above
						// 5, here and at every other screen launch in this class.
						if (AnimUtil.version > 5) {
							getActivity()
									.overridePendingTransition(
											R.anim.push_left_in,
											R.anim.alphanormal);
						}
					}
				});
				holder.tv_confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				break;
			case WAIT_EVALUATE:
				holder.order_status.setText("等待买家评价");
				holder.see_logistics.setText("查看物流");
				holder.tv_confirm.setText("评价");
				holder.see_logistics.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								LogisticsActivity.class);
						intent.putExtra("orderId",list.get(position).orderId);
						startActivity(intent);
						if (AnimUtil.version > 5) {
							getActivity()
									.overridePendingTransition(
											R.anim.push_left_in,
											R.anim.alphanormal);
						}
					}
				});
				holder.tv_confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Activity_Evaluate.class);
						// Passes the whole order object as an extra, which requires MyOrderContent
						// to be Serializable or Parcelable.
						intent.putExtra("order", list
								.get(position));
						startActivity(intent);
						if (AnimUtil.version > 5) {
							getActivity()
									.overridePendingTransition(
											R.anim.push_left_in,
											R.anim.alphanormal);
						}
					}
				});
				// Follow-up evaluation gets only the order id, unlike the first evaluation, which
				// gets the whole order.
				holder.add_to_comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Activity_AddEvaluate.class);
						intent.putExtra("orderId",list.get(position).orderId);
						startActivity(intent);
						if (AnimUtil.version > 5) {
							getActivity()
									.overridePendingTransition(
											R.anim.push_left_in,
											R.anim.alphanormal);
						}
					}
				});
				break;
			case WAIT_FINISH:
				holder.order_status.setText("交易成功");
				holder.see_logistics.setText("查看物流");
				holder.tv_confirm.setVisibility(View.GONE);
				holder.see_logistics.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								LogisticsActivity.class);
						intent.putExtra("orderId",list.get(position).orderId);
						startActivity(intent);
						if (AnimUtil.version > 5) {
							getActivity()
									.overridePendingTransition(
											R.anim.push_left_in,
											R.anim.alphanormal);
						}
					}
				});
				holder.add_to_comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				break;
			case ORDER_CLOSE:
				break;

			}

			// Delete is bound for every status. It opens the confirm dialog with the order id and
			// the row position.
			holder.tv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog(list.get(position).orderId, position);
				}
			});
			holder.transportationExpenses.setText(list.get(position).transportationExpenses+"");
			holder.commodity_count.setText(list.get(position).count+"");
			return convertView;
		}

	}
	class ViewHolder {
		TextView order_status;
		TextView commodityName;
		TextView commodityPrice;
		TextView commodity_count;
		TextView total_price;
		TextView transportationExpenses;
		TextView see_logistics;
		TextView tv_confirm;
		MyListViewNoClick item_list;
		TextView tv_delete;
		TextView add_to_comment;
	}

	/**
	 * Binds one order's commodities into the nested list. Its nested ViewHolder hides the outer
	 * class of the same name.
	 */
	class MyItemAdapter extends MyBaseAdapter<MyorderCommodity> {
		/**
		 * Reassigned on each getView call, so it only describes the row being bound in the current
		 * call.
		 */
		ViewHolder holder;

		public MyItemAdapter(List<MyorderCommodity> list) {
			super(list);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_order_itemlist, null);
				holder.image_icon = (ImageView) convertView
						.findViewById(R.id.image_icon);
				holder.commodityName = (TextView) convertView
						.findViewById(R.id.commodityName);
				holder.commodityPrice = (TextView) convertView
						.findViewById(R.id.commodityPrice);
				holder.commodityCount = (TextView) convertView
						.findViewById(R.id.commodityCount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.commodityName.setText(list.get(position).commodityName);
			holder.commodityPrice.setText("¥"+list.get(position).commodityPrice);
			// Shown as, for example, " X2" for a count of 2.
			holder.commodityCount.setText(" X"
					+ list.get(position).commodityCount);
			// The image loader fills image_icon from the commodity's picture address.
			ImageLoaderUtil.getImageLoader(getActivity()).displayImage(
					list.get(position).commodityPicture, holder.image_icon);
			return convertView;
		}
		class ViewHolder {
			ImageView image_icon;
			TextView commodityName;
			TextView commodityPrice;
			TextView commodityCount;
		}

	}

	/**
	 * Asks for confirmation before deleting. Only the positive button starts DeleteTask, with the
	 * order id and the list position to remove on success.
	 */
	private void dialog(final int orderId, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage("确认删除吗？");

		builder.setTitle("提示");

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeleteTask deleteTask = new DeleteTask();
				// These two values arrive in doInBackground as params[0] and params[1].
				deleteTask.execute(orderId, position);
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Deletes one order with an HTTP GET. When the JSON reply has code 200, it removes the row at
	 * the saved index and redraws the list.
	 */
	class DeleteTask extends AsyncTask<Integer, Integer, String> {
		private int userId;
		private String urlString;
		private int index;

		@Override
		protected void onPreExecute() {
			// The user id is read on the UI thread in onPreExecute, before doInBackground builds
			// the URL from it.
			userId = ((MineOrderActivity) getActivity()).getUserId();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {

			try {
				// For user 42 and order 7, this gives delete_order + "42/delete/7".
				urlString = URLUtil.delete_order + userId + "/" + "delete" + "/"
						+ params[0];
				// Kept in a field so that onPostExecute, which runs on the UI thread, knows which
				// row to drop.
				index = params[1];
				URL url = new URL(urlString);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setReadTimeout(30000);
				connection.setConnectTimeout(3000);
				connection.setRequestMethod("GET");
				// A status other than 200, or any exception, ends in null, and onPostExecute then
				// does nothing.
				if (connection.getResponseCode() == 200) {
					return new String(
							IOUtil.readStream(connection.getInputStream()));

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
					JSONObject jo = new JSONObject(result);
					// Both the HTTP status and the JSON code field must be 200. A reply with no
					// code field throws a JSONException, which is caught below.
					if (jo.getInt("code") == 200) {
						// remove(int) removes by position, so every later row moves up by one.
						myOrderLists.remove(index);
						adapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), "删除成功",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the detail screen with request code 2 and passes the row position, so that
	 * onActivityResult can remove that row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),
				MineOrderDetailActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("orderstate", 1);
		intent.putExtra("MyOrderContent", myOrderLists.get(position));
		startActivityForResult(intent, 2);
		if (AnimUtil.version > 5) {
			getActivity()
					.overridePendingTransition(R.anim.push_left_in,
							R.anim.alphanormal);
		}
	}

	/**
	 * Fetches one page URL in the background, then merges the parsed page into the shared list on
	 * the UI thread.
	 */
	class OrderListTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection conn;
			try {
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				// Connect timeout is 30000 ms and read timeout is 3000 ms. Exceeding either throws
				// an IOException, and the task returns null.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(3000);
				conn.setRequestMethod("GET");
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
			// null means a non-200 status or an exception, and is shown as a long failure toast.
			if (result != null) {
				Log.i("ALLOrder", result);
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getInt("code") == 200) {
						// The data field is parsed into MyOrderBean and replaces myOrderInfo, so
						// totalPages and lastPage always reflect the latest page.
						myOrderInfo = GsonUtil.json2Bean(
								jo.getString("data"), MyOrderBean.class);
						myOrderLists.addAll(myOrderInfo.content);
						// The adapter is created only on the first page. Later pages only append
						// to the shared list and notify.
						if (pageNo == 1) {
							adapter = new MyAdapter(myOrderLists);
							all_listview.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						// Advances only after a successful parse. After page 1 loads, for example,
						// the next scroll requests page 2.
						pageNo++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), "请求数据失败...", Toast.LENGTH_LONG)
						.show();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Removes the row at position from the shared list and redraws it. onActivityResult calls this
	 * with the detail screen's result code.
	 */
	public void refresh(int position) {
		myOrderLists.remove(position);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 2:
			// The result code is used as a list index: the detail screen is expected to return the
			// position it was opened with, and a result code of 3 removes the fourth order. Only a
			// delete sends data back, so leaving the detail without deleting removes nothing.
			if (data != null) refresh(resultCode);
			break;
		}
		
	}
}
