/*
 * Shows the signed-in user's shopping cart, fetched from the server, and lets the user pick rows
 * to check out or edit quantities and delete rows. Each onResume rebuilds the views and starts
 * ShoppingCarTask. Its result marks every row checked and builds two adapters over the same data
 * list. The normal adapter's checkboxes and the shared select-all box keep each row's checkState,
 * the editlist of chosen rows and the running totalprice in step. The edit adapter changes
 * quantities through MyUpdAsyncTask and deletes rows through MydelAsyncTask. The "next" button
 * hands editlist and totalprice to ConfirmOrderActivity.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.GoodsCarBean;
import com.ixvara.report.bean.GoodsCarBean.ShoppingCarContent;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingcarActivity extends Activity implements OnClickListener {
	/**
	 * True while the normal (checkout) list is shown, false while the edit list is shown; the edit
	 * button flips it, and the list adapter and visible controls follow it.
	 */
	private boolean editFlag = true;
	LinearLayout shoppingcar_layout;
	private MyEditAdapter myEditAdapter;
	private MyNormalAdapter myNormalAdapter;
	private GoodsCarBean goodsCarBean;
	TextView shoppingcar_next;
	TextView bar_center_text;
	TextView left_more_click;
	MyListView shoppingcar_listview;
	CheckBox shoppingcar_select_all;
	TextView shoppingcar_select_allPrice;
	TextView shoppingcar_toast;
	private int userId;
	/**
	 * Cart rows from the last successful fetch, shared by both adapters; deletes remove entries
	 * from it directly.
	 */
	private ArrayList<GoodsCarBean.ShoppingCarContent> data;
	TextView right_more_click;
	ImageView bar_left_icon;
	ImageView bar_right_icon;
	/**
	 * Rows currently ticked in the normal list, in tick order; it is passed to
	 * ConfirmOrderActivity and is emptied on each reload.
	 */
	private ArrayList<GoodsCarBean.ShoppingCarContent> editlist = new ArrayList<GoodsCarBean.ShoppingCarContent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, otherwise the window feature
		// cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		super.onCreate(savedInstanceState);
		AppManager appManager = AppManager.getAppManager();
		appManager.addActivity(this);
		// 加载布局
		setContentView(R.layout.activity_shoppingcar);
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_right_icon = (ImageView) findViewById(R.id.bar_right_icon);
		right_more_click = (TextView) findViewById(R.id.right_more_click);
		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		bar_right_icon.setVisibility(View.GONE);
		shoppingcar_layout = (LinearLayout) findViewById(R.id.shoppingcar_layout);
		shoppingcar_toast = (TextView) findViewById(R.id.shoppingcar_toast);
		shoppingcar_listview = (MyListView) findViewById(R.id.shoppingcar_listview);
		shoppingcar_select_all = (CheckBox) findViewById(R.id.shoppingcar_select_all);
		shoppingcar_select_allPrice = (TextView) findViewById(R.id.shoppingcar_select_allPrice);
		shoppingcar_next = (TextView) findViewById(R.id.shoppingcar_next);
		// Only the next button gets its listener here; the title-bar listeners are attached in
		// initData.
		shoppingcar_next.setOnClickListener(this);
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// Read from the static JsonUtil.appBean; if any link in that chain is null, this line
		// throws NullPointerException.
		userId = JsonUtil.appBean.data.user.userId;
		ShoppingCarTask shoppingCarTask = new ShoppingCarTask();
		// The fetch runs in the background, so the title-bar setup below finishes before any cart
		// data arrives.
		shoppingCarTask.execute(userId);
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		right_more_click.setText("编辑");
		right_more_click.setTextSize(16);
		right_more_click.setGravity(Gravity.CENTER);
		right_more_click.setPadding(0, 30, 30, 30);
		right_more_click.setTextColor(Color.WHITE);
		bar_center_text.setText("购物车");
		bar_left_icon.setOnClickListener(this);
		right_more_click.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bar_left_icon:
				finish();
				// 跳转动画
				if (AnimUtil.version > 5) {
					overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
				}
				break;
			case R.id.shoppingcar_next:
				// A zero total stands for "nothing chosen", so the order screen opens only after
				// at least one priced row is ticked.
				if (totalprice != 0) {// 判断价格
					Intent inten = new Intent(this, ConfirmOrderActivity.class);
					// editlist goes as a Serializable extra, so ConfirmOrderActivity receives a
					// copy of the ticked rows, not this list.
					inten.putExtra("editlist", editlist);
					inten.putExtra("totalPrice", totalprice);
					startActivity(inten);
					// 跳转动画
					if (AnimUtil.version > 5) {
						overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
					}
				} else {
					Toast.makeText(this, "请选择要购买的商品", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.right_more_click:// 点击编辑事件
				// After the flip, true means go back to the normal list and false means switch to
				// edit mode.
				editFlag = !editFlag;// 编辑状态的改变
				if (editFlag == true) {
					left_more_click.setVisibility(View.VISIBLE);
					bar_left_icon.setVisibility(View.VISIBLE);
					right_more_click.setText("编辑");
					shoppingcar_next.setVisibility(View.VISIBLE);
					shoppingcar_select_all.setVisibility(View.VISIBLE);
					if (myNormalAdapter!=null) {

						shoppingcar_listview.setAdapter(myNormalAdapter);
						myNormalAdapter.notifyDataSetChanged();
						// Same rule as after loading: with five or fewer rows the select-all box
						// stays hidden.
						if (myNormalAdapter.getCount()<=5) {
							shoppingcar_select_all.setVisibility(View.INVISIBLE);
						}else {
							shoppingcar_select_all.setVisibility(View.VISIBLE);
						}
					}
				} else {
					bar_left_icon.setVisibility(View.GONE);
					left_more_click.setVisibility(View.GONE);
					right_more_click.setText("完成");
					// In edit mode checkout and select-all are hidden, so an order cannot be
					// placed while quantities are changing.
					shoppingcar_next.setVisibility(View.INVISIBLE);
					shoppingcar_select_all.setVisibility(View.INVISIBLE);
					if (myEditAdapter != null) {
						shoppingcar_listview.setAdapter(myEditAdapter);
						myEditAdapter.notifyDataSetChanged();
					}else {
						TextView textView = new TextView(this);
						textView.setText("请先添加商品~");
					}
				}
				break;
			case R.id.left_more_click:// 返回
				finish();
				// 跳转动画
				if (AnimUtil.version > 5) {
					overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same slide animation as the title-bar back buttons, then
		// still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// 跳转动画
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);

			}
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume() {
		// Views and data are set up here rather than in onCreate, so every return to this screen,
		// for example from the order screen, fetches the cart again and rebuilds both adapters.
		super.onResume();
		// 控件初始化
		initView();
		// 数据初始化
		initData();
		if (myNormalAdapter!=null) {//当适配器为空时 刷新数据崩溃
			myNormalAdapter.notifyDataSetChanged();

		}
		if (myEditAdapter!=null) {//当适配器为空时 刷新数据崩溃
			myEditAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 访问网络--在Activity当中创建线程
	 */
	class ShoppingCarTask extends AsyncTask<Integer, Void, String> {
		private String result;
		private String shopping_Car_FindURL;

		@Override
		protected void onPreExecute() {
			// The base address is read on the UI thread, and doInBackground appends the user id to
			// it; for id 42 the request goes to the base address followed by "42".
			shopping_Car_FindURL = URLUtil.Shopping_Car_Find;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// 接受参数
			Integer userId = params[0];
			shopping_Car_FindURL = shopping_Car_FindURL + userId;

			try {
				URL url = new URL(shopping_Car_FindURL);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				// 打开网络连接
				httpURLConnection.setRequestMethod("GET");
				// Timeouts are in milliseconds: up to 200 s to connect and 50 s for each read.
				httpURLConnection.setConnectTimeout(200000);
				httpURLConnection.setReadTimeout(50000);
				httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
				httpURLConnection.connect();
				// Any status other than 200, or a failed read, leaves result null, and
				// onPostExecute then leaves the screen unchanged.
				if (httpURLConnection.getResponseCode() == 200) {
					InputStream inputStream = httpURLConnection.getInputStream();
					try {
						result = new String(IOUtil.readStream(inputStream));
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
			// With no result the old lists and adapters stay as they were.
			if (result != null) {
				goodsCarBean = GsonUtil.json2Bean(result, GoodsCarBean.class);
				data = goodsCarBean.data;
				editlist.clear();// 重新加载后只留本次的行
				if (data == null || data.size() < 1) {
					shoppingcar_layout.setVisibility(View.GONE);
					right_more_click.setVisibility(View.GONE);
					shoppingcar_toast.setVisibility(View.VISIBLE);
				} else {
					right_more_click.setVisibility(View.VISIBLE);
					shoppingcar_layout.setVisibility(View.VISIBLE);
					shoppingcar_toast.setVisibility(View.GONE);
					// Every row starts ticked. With five or fewer rows the select-all box is
					// hidden but checked; with more it is shown labelled for "select none".
					if (data.size() <= 5) {
						shoppingcar_select_all.setVisibility(View.INVISIBLE);
						shoppingcar_select_all.setChecked(true);
						for (GoodsCarBean.ShoppingCarContent sp : data) {
							sp.checkState=true;
						}
					}else {
						shoppingcar_select_all.setVisibility(View.VISIBLE);
						shoppingcar_select_all.setChecked(true);
						shoppingcar_select_all.setText("全不选");
						for (GoodsCarBean.ShoppingCarContent sp : data) {
							sp.checkState=true;
						}
					}
					// Both adapters wrap the same data list, so the edit button swaps adapters
					// instead of reloading. The edit adapter is assigned before the normal one is
					// attached because the normal adapter's getView refreshes it.
					myNormalAdapter = new MyNormalAdapter(data);
					myEditAdapter = new MyEditAdapter(data);
					shoppingcar_listview.setAdapter(myNormalAdapter);
				}
			}
			super.onPostExecute(result);
		}
	}

	class MyNormalAdapter extends MyBaseAdapter<GoodsCarBean.ShoppingCarContent> {
		ViewHolder holder;

		public MyNormalAdapter(ArrayList<GoodsCarBean.ShoppingCarContent> data) {
			super(data);
			// 创建ImageLoader配置
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					ShoppingcarActivity.this).build();
			// 初始化ImageLoader
			ImageLoader.getInstance().init(configuration);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh holder is made on every call, but for a recycled view it is replaced at once
			// by the one stored in the view's tag.
			holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(ShoppingcarActivity.this).inflate(R.layout.item_shoppingcar_finish, null);
				holder.shopping_car_item_cb = (CheckBox) convertView.findViewById(R.id.shopping_car_item_cb);
				holder.shopping_car_item_ivPhoto = (ImageView) convertView.findViewById(R.id.shopping_car_item_ivPhoto);
				holder.shopping_car_item_tvName = (TextView) convertView.findViewById(R.id.shopping_car_item_tvName);
				holder.shopping_car_item_tvNum = (TextView) convertView.findViewById(R.id.shopping_car_item_tvNum);
				holder.shopping_car_item_tvPrice = (TextView) convertView.findViewById(R.id.shopping_car_item_tvPrice);
				holder.shopping_car_item_tvDetail = (TextView) convertView.findViewById(R.id.shopping_car_item_tvDetail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}


			// 内容
			ImageLoader.getInstance().displayImage(list.get(position).getCommodityCover(), holder.shopping_car_item_ivPhoto);
			holder.shopping_car_item_tvName.setText(list.get(position).getCommodityName());
			holder.shopping_car_item_tvNum.setText("X" + (list.get(position).getQuantity()));
			holder.shopping_car_item_tvPrice.setText("￥" + list.get(position).getCommodityPrice());
			// The listener is set before setChecked below, so that programmatic call fires it
			// whenever the box's state differs from the row's checkState, and binding alone can
			// add rows to editlist and update the total.
			holder.shopping_car_item_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ShoppingCarContent shoppingCarContent = list.get(position);
					if(isChecked){
						//记录被选中的数据
						shoppingCarContent.setCheckState(true);
						data.get(position).setCheckState(true);
						// The contains check keeps a row from being added to editlist twice when
						// rebinding fires the listener again.
						if (!editlist.contains(data.get(position))) editlist.add(data.get(position));
					}else{
						//记录没有被选中的数据
						shoppingCarContent.setCheckState(false);
						data.get(position).setCheckState(false);
						editlist.remove(data.get(position));
					}
					// If every row is now ticked the select-all box is checked, otherwise it is
					// cleared; clearing it runs the select-all listener, which then finds fewer
					// rows checked than exist and leaves the others alone.
					int checkNum = 0;
					//一一比对选中的条数
					for (ShoppingCarContent sp:list) {
						if (sp.checkState) {
							checkNum++;
						}
					}
					//全选
					if (checkNum==list.size()) {
						shoppingcar_select_all.setChecked(true);
					} else {
						shoppingcar_select_all.setChecked(false);
					}
					//计算价格：
					setAllPrice();
					//全部刷新
					myNormalAdapter.notifyDataSetChanged();
				}
				/**
				 * 计算价格
				 */
				private void setAllPrice() {
					// Sums quantity × unit price over all ticked rows in data. Example: quantity 2
					// at 10.5 plus quantity 1 at 3 gives 24.0, shown as "24"; 3.456 would show as
					// "3.46".
					for (int i = 0; i < data.size(); i++) {
						ShoppingCarContent shoppingCarContent = data.get(i);
						if (shoppingCarContent.isCheckState()) {
							price+=shoppingCarContent.getQuantity()*shoppingCarContent.getCommodityPrice();
						}
					}
					// totalprice keeps the sum for the next button and for deletes, and price is
					// set back to 0 so the next sum starts from nothing.
					totalprice=price;
					shoppingcar_select_allPrice.setText("现价：￥"+new DecimalFormat("##.##").format(price));
					price=0;
				}
			});
			// Puts the row's stored checkState on the recycled checkbox; because the listener is
			// already attached, this is where the initial all-ticked state reaches editlist and
			// the price label.
			holder.shopping_car_item_cb.setChecked(list.get(position).isCheckState());
			//给全选多选框设置监听事件
			allSelected(position);
			// Keeps the edit list in step with every row bound here; the edit adapter always
			// exists by the time the normal one is attached.
			myEditAdapter.notifyDataSetChanged();
			return convertView;
		}

		class ViewHolder {
			CheckBox shopping_car_item_cb;
			ImageView shopping_car_item_ivPhoto;
			TextView shopping_car_item_tvName;
			TextView shopping_car_item_tvPrice;
			TextView shopping_car_item_tvNum;

			TextView shopping_car_item_tvDetail;
		}

		/**
		 * 全选功能
		 * @param position
		 */
		private void allSelected(final int position) {
			// Each bound row replaces this listener, so position is that of the most recently
			// bound row; the handler marks all rows through the for-each variable in any case.
			shoppingcar_select_all.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking sets every row ticked. The refresh at the end rebinds the rows, and
					// their setChecked calls update editlist and the total.
					if (isChecked) {//全部选中
						shoppingcar_select_all.setText("全不选");
						for (ShoppingCarContent li : list) {
							data.get(position).setCheckState(true);
							list.get(position).setCheckState(true);
							li.setCheckState(true);
						}
					} else {
						//判断有没有一一选中，全部选中就不选
						int checkedCount = 0;
						// Unchecking clears rows only when all of them were ticked, which tells a
						// user's "select none" apart from the row listener clearing this box after
						// a single row was unticked.
						for (ShoppingCarContent li : list) {
							if (li.checkState) {
								checkedCount++;
							}
						}
						if (checkedCount == list.size()) {
							for (ShoppingCarContent li : list) {
								data.get(position).setCheckState(false);
								list.get(position).setCheckState(false);
								li.setCheckState(false);
							}
						}
						shoppingcar_select_all.setText("全选");
					}
					//刷新状态
					myNormalAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	class MyEditAdapter extends MyBaseAdapter<GoodsCarBean.ShoppingCarContent> {
		ViewHolder holder;

		public MyEditAdapter(ArrayList<GoodsCarBean.ShoppingCarContent> data) {
			super(data);
			// 创建ImageLoader配置
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					ShoppingcarActivity.this).build();
			// 初始化ImageLoader
			ImageLoader.getInstance().init(configuration);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(ShoppingcarActivity.this).inflate(R.layout.item_shoppingcar_edit, null);
				holder.shopping_car_item_ivPhoto = (ImageView) convertView.findViewById(R.id.shopping_car_item_ivPhoto);
				holder.shopping_car_item_ivDelete = (ImageView) convertView.findViewById(R.id.shopping_car_item_ivDelete);
				holder.shopping_car_item_edit_tvPrice = (TextView) convertView.findViewById(R.id.shopping_car_item_edit_tvPrice);
				holder.shopping_car_item_edit_tvNum = (EditText) convertView.findViewById(R.id.shopping_car_item_edit_tvNum);
				holder.shopping_car_item_ivCountadd = (ImageView) convertView.findViewById(R.id.shopping_car_item_ivCountadd);
				holder.shopping_car_item_ivCountminus = (ImageView) convertView.findViewById(R.id.shopping_car_item_ivCountminus);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The stock is captured per row and caps the add button; for stock 3 and a shown count
			// of 3 the add button only shows a toast.
			final int commodityStock = list.get(position).getCommodityStock();
			// The position tag lets the click handlers find this row's quantity field with
			// findViewWithTag; findViewById on that field returns the field itself.
			holder.shopping_car_item_edit_tvNum.setTag(position);
			ImageLoader.getInstance().displayImage(list.get(position).commodityCover, holder.shopping_car_item_ivPhoto);
			holder.shopping_car_item_edit_tvPrice.setText("￥" + list.get(position).commodityPrice);
			holder.shopping_car_item_edit_tvNum.setText("" + list.get(position).quantity);
			// This row's minus button; the holder field moves on to the rows bound after it.
			final ImageView countminus = holder.shopping_car_item_ivCountminus;

			// Add reads the count from the field, not from the row data, so a typed but unsent
			// value is the base. Example: text "2", stock 3 gives "3", the minus button is enabled
			// again, and an update is sent with 3.
			holder.shopping_car_item_ivCountadd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 获取EditText
					EditText currentItem = (EditText) shoppingcar_listview.findViewWithTag(position).findViewById(R.id.shopping_car_item_edit_tvNum);
					// 输入不为空
					if (!currentItem.getText().toString().trim().isEmpty()) {
						int temp = Integer.parseInt(currentItem.getText().toString().trim());
						// 判断库存
						if (temp < commodityStock) {
							// 自增
							temp++;
							currentItem.setText(temp + "");
							countminus.setEnabled(true);
							list.get(position).setQuantity(temp);
							MyUpdAsyncTask updAsyncTask = new MyUpdAsyncTask();
							// The update request carries the row id and the new count as path
							// segments; the local quantity is already changed before the server
							// answers.
							updAsyncTask.execute(URLUtil.getURL() + "/report_card/v03/shoppingCar/update/" + list.get(position).id + "/" + temp);
						} else {
							Toast.makeText(ShoppingcarActivity.this, "您不能购买更多了哦！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ShoppingcarActivity.this, "您至少选择一件商品！", Toast.LENGTH_SHORT).show();
					}
				}
			});

			holder.shopping_car_item_ivCountminus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 获取EditText
					EditText currentItem = (EditText) shoppingcar_listview.findViewWithTag(position).findViewById(R.id.shopping_car_item_edit_tvNum);
					// 输入不为空
					if (!currentItem.getText().toString().trim().isEmpty()) {
						int temp = Integer.valueOf(currentItem.getText().toString());
						// Minus stops at 1. Text "1" leaves the count unchanged and disables this
						// row's minus button until add enables it again.
						if (temp > 1) {
							temp--;
							currentItem.setText(temp + "");
							list.get(position).setQuantity(temp);
							MyUpdAsyncTask updAsyncTask = new MyUpdAsyncTask();
							updAsyncTask.execute(URLUtil.getURL() + "/report_card/v03/shoppingCar/update/" + list.get(position).id + "/" + temp);
						} else {
							countminus.setEnabled(false);
						}
					} else {
						Toast.makeText(ShoppingcarActivity.this, "您至少选择一件商品！", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// 设置删除按钮物件可见
			holder.shopping_car_item_ivDelete.setVisibility(View.VISIBLE);
			// Delete asks for confirmation in a dialog that shows the row's name, price and cover.
			holder.shopping_car_item_ivDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showdeletePopwindow(position);
				}

				/**
				 * 删除确认弹窗
				 */
				private void showdeletePopwindow(final int position) {
					View deletePopwindow = LayoutInflater.from(ShoppingcarActivity.this).inflate(R.layout.shoppingcar_delete_popwindow, null);
					TextView delete_popwindow_title = (TextView) deletePopwindow.findViewById(R.id.delete_popwindow_title);
					TextView delete_popwindow_price = (TextView) deletePopwindow.findViewById(R.id.delete_popwindow_price);
					TextView delete_popwindow_yes = (TextView) deletePopwindow.findViewById(R.id.delete_popwindow_yes);
					TextView delete_popwindow_no = (TextView) deletePopwindow.findViewById(R.id.delete_popwindow_no);
					ImageView delete_popwindow_image = (ImageView) deletePopwindow.findViewById(R.id.delete_popwindow_image);
					// show() displays the dialog at once; its views are filled and wired just
					// below, using the same inflated layout.
					final AlertDialog dialog = new AlertDialog.Builder(ShoppingcarActivity.this).setView(deletePopwindow).show();


					delete_popwindow_title.setText(list.get(position).commodityName);
					delete_popwindow_price.setText("￥" + list.get(position).commodityPrice);
					ImageLoader.getInstance().displayImage(list.get(position).commodityCover, delete_popwindow_image);
					delete_popwindow_no.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					delete_popwindow_yes.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//判断是否是选中状态：
							if(list.get(position).isCheckState()){
								// Only a ticked row changes the total. Example: a total of 24
								// minus a ticked row of 2 × 10.5 gives 3, shown as "3".
								price = totalprice-list.get(position).getQuantity()*list.get(position).getCommodityPrice();
								totalprice = price;
								shoppingcar_select_allPrice.setText("现价：￥"+new DecimalFormat("##.##").format(price));
							}
							price = 0;
							dialog.cancel();
							MydelAsyncTask deleteAsyncTask = new MydelAsyncTask();
							// The row's id is read before the row is removed from any list, so the
							// request names the row the user confirmed.
							deleteAsyncTask.execute("" + list.get(position).id);

							// The row is removed from editlist and data right away, before the
							// server answers, and both adapters are refreshed.
							editlist.remove(list.get(position));
							data.remove(list.get(position));
							myNormalAdapter.notifyDataSetChanged();
							myEditAdapter.notifyDataSetChanged();
						}
					});
				}
			});

			// A watcher is added only on a field's first focus; the tag under this id records that
			// it has one, so refocusing or recycling the field does not stack watchers.
			holder.shopping_car_item_edit_tvNum.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// 获得焦点时 (the first time: a field has one watcher, which serves the row the field shows)
					if (hasFocus && v.getTag(R.id.shopping_car_item_edit_tvNum) == null) {
						//获取编辑框
						final EditText tvNum = (EditText) shoppingcar_listview.findViewWithTag(position).findViewById(R.id.shopping_car_item_edit_tvNum);
						tvNum.setTag(R.id.shopping_car_item_edit_tvNum, "watched");
						tvNum.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								// The row the field shows now (its tag). Empty text, or the row's own
								// count put in when the row is bound, sends no update; any other text
								// sends an update request with the typed quantity.
								int position = (Integer) tvNum.getTag();
								if (s.toString()!=null && !s.toString().isEmpty() && Integer.valueOf(s.toString().trim()) != list.get(position).quantity) {
									// 转换
									int temp = Integer.valueOf(s.toString().trim());
									list.get(position).setQuantity(temp);
									//加载
									final MyUpdAsyncTask updAsyncTask = new MyUpdAsyncTask();
									updAsyncTask.execute(URLUtil.getURL() + "/report_card/v03/shoppingCar/update/" + list.get(position).id + "/" + temp);
								}
							}
						});
					}

				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView shopping_car_item_ivPhoto;

			ImageView shopping_car_item_ivDelete;
			TextView shopping_car_item_edit_tvPrice;
			EditText shopping_car_item_edit_tvNum;
			ImageView shopping_car_item_ivCountadd;
			ImageView shopping_car_item_ivCountminus;

		}
	}

	private double price =0;
	private double totalprice = 0;


	/**
	 * 修改数量
	 * 参数1:string 请求地址
	 * 参数2:Integer
	 * 参数3:String表返回的数据
	 */
	class MyUpdAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Stays null unless the server answers 200 and the body is read, and onPostExecute then
		 * does nothing.
		 */
		String result;

		@Override
		protected String doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(200000);
				conn.setReadTimeout(50000);
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.connect();
				int code = conn.getResponseCode();
				// Only a 200 status is read; other statuses and I/O errors give null.
				if (code == 200) {
					InputStream ins = conn.getInputStream();
					try {
						result = new String(IOUtil.readStream(ins));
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

			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					// The quantity is already stored locally, so a "code" of 200 only redraws both
					// lists. A body that is not JSON or has no "code" ends in the caught
					// JSONException.
					if (json.getInt("code") == 200) {//修改成功
						myEditAdapter.notifyDataSetChanged();// 编辑
						myNormalAdapter.notifyDataSetChanged();// 购物车
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * 删除购物车
	 */
	class MydelAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				//1.创建浏览器
				HttpClient client = new DefaultHttpClient();
				//2.创建请求(get/post)
				HttpGet requ = new HttpGet(URLUtil.getURL() + "/report_card/v03/shoppingCar/delete/" + params[0]);
				//3.使用请求对象通过网页获取请求响应
				HttpResponse resp = client.execute(requ);
				//4.判断请求是否成功
				if (resp.getStatusLine().getStatusCode() == 200) {
					// The body is copied in 1024-byte chunks into memory and decoded as UTF-8 once
					// the stream ends.
					HttpEntity entity = resp.getEntity();
					InputStream is = entity.getContent();
					//通过二进制输出流拷贝获取数据流
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int len = 0;
					while ((len = is.read(buf)) != -1) {
						baos.write(buf, 0, len);
					}
					return new String(baos.toByteArray(), "utf-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A status other than 200, or any exception, gives null.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 请求失败时没有返回数据
			if (result == null) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				int status = jsonObject.getInt("code");
				// The second test runs only when "code" is not 200. If "msg" is then missing,
				// getString throws and the caught JSONException skips both toasts.
				if (status==200||jsonObject.getString("msg").equals("success")) {
					Toast.makeText(ShoppingcarActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					// When the last row has gone, the cart layout and edit button are hidden, the
					// empty message and back icon come back, and editFlag ends false.
					if (data!=null&&data.size()<=0) {
						shoppingcar_layout.setVisibility(View.GONE);
						right_more_click.setVisibility(View.GONE);
						shoppingcar_toast.setVisibility(View.VISIBLE);
						bar_left_icon.setVisibility(View.VISIBLE);
						if (editFlag==true) {//判断是否是编辑状态
							editFlag = !editFlag;
						}
					}else {
						shoppingcar_layout.setVisibility(View.VISIBLE);
						right_more_click.setVisibility(View.VISIBLE);
						shoppingcar_toast.setVisibility(View.GONE);
					}
					// Both lists are redrawn because the row was already removed from data before
					// this reply arrived.
					myNormalAdapter.notifyDataSetChanged();
					myEditAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(ShoppingcarActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
