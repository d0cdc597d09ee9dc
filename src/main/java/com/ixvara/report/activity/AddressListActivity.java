/*
 * Shows the signed-in user's delivery addresses in a swipeable list and lets the user pick a
 * default, edit, delete or add one. Each time the screen resumes, MyAsyncTask fetches the list
 * from the server, rebuilds the adapter and attaches the two-button swipe menu. Tapping a row
 * marks it as the default locally and posts that address to the update endpoint through
 * ModifyaddressAsyncTask. Deleting goes through DelAsyncTask, which fetches the list again after
 * the server confirms. The shared state is infolist and currentItem, which the adapter reads to
 * decide which row shows its radio button.
 */
package com.ixvara.report.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.AddressListInfo;
import com.ixvara.report.bean.AddressListInfo.AddressInfo;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.URLUtil;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址管理
 */
public class AddressListActivity extends FragmentActivity implements OnClickListener {
	ImageView bar_left_icon;
	TextView bar_centre_text;
	private SwipeMenuListView activity_address_listview;
	private TextView activity_address_add;
	TextView activity_address_list_toast;
	/**
	 * Holds the addresses from the last successful fetch; it stays null until MyAsyncTask first
	 * returns code 200, and the row click and swipe handlers index into it by position.
	 */
	private ArrayList<AddressInfo> infolist;
	private MyAdapter adapter;
	private TextView left_more_click;
	/**
	 * Position of the row shown as the default, or -1 when none is; MyAdapter compares each
	 * position against it, so changing it and notifying the adapter moves the radio button.
	 */
	private int currentItem = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address_list);
		initView();
	}
	/**
	 * The list is fetched again on every resume, so returning from the add or modify screens shows
	 * the server's current data; initData also runs each time and replaces the row click listener.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new MyAsyncTask().execute();
		initData();
	}
	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		bar_centre_text = (TextView)findViewById(R.id.bar_centre_text);
		activity_address_listview = (SwipeMenuListView) findViewById(R.id.activity_address_listview);
		activity_address_add = (TextView) findViewById(R.id.activity_address_add);
		activity_address_list_toast = (TextView) findViewById(R.id.activity_address_list_toast);
		
		activity_address_add.setOnClickListener(this);
		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
	}
	
	private void initData() {
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_centre_text.setText("收货地址管理");
		activity_address_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// A tap on the row that is already the default does nothing, so no duplicate
				// update request is sent.
				if (currentItem != position) {
					currentItem = position;

					// Exactly one entry ends up flagged; for example, tapping position 2 of four
					// rows gives flags 0,0,1,0 before the clicked address is posted.
					for (int i = 0; i < infolist.size(); i++) {
						if (i == position) {
							infolist.get(i).setIsDefaultAddress(1);
						} else {
							infolist.get(i).setIsDefaultAddress(0);

						}
					}

					AddressInfo addressinfo = infolist.get(position);
					ModifyaddressAsyncTask mAsyncTask = new ModifyaddressAsyncTask();

					mAsyncTask.execute(addressinfo);

					// The list is redrawn right away, before the server replies; the local flags
					// stay changed whatever the update request returns.
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	/**
	 * Both the back icon and the text beside it close the screen; the add button opens the add
	 * screen with request code 0.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			this.finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
			break;
		case R.id.activity_address_add:
			Intent intent = new Intent(this, AddAddressActivity.class);
			startActivityForResult(intent, 0);
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alphanormal);
			}
			break;
		}
	}
	/**
	 * The back key finishes with the same slide-out transition as the title-bar back button and is
	 * then still passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Installs a creator that gives every row a grey modify button at menu index 0 and a red
	 * delete button at index 1, each 90dp wide. It runs after every successful fetch, replacing
	 * the creator and the click listener.
	 */
	public void initMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "modify" item
				SwipeMenuItem modifyItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				modifyItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				modifyItem.setWidth(dp2px(90));
				// set a icon
				modifyItem.setIcon(R.drawable.ic_modify);
				// add to menu
				menu.addMenuItem(modifyItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		activity_address_listview.setMenuCreator(creator);
		activity_address_listview
				.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The index matches the order in which create() adds the items, so
						// reordering them there would swap the actions.
						switch (index) {
						case 0:// modify
							Intent intent = new Intent(
									AddressListActivity.this,
									ModifyAddressActivity.class);
							// The modify screen receives the whole address object under the key
							// "AddressInfo", not only its id.
							intent.putExtra("AddressInfo",
									infolist.get(position));
							AddressListActivity.this.startActivity(intent);
							if (AnimUtil.version > 5) {
								overridePendingTransition(R.anim.push_left_in,
										R.anim.alphanormal);
							}
							break;
						case 1:// delete
							DelAsyncTask delAsyncTask = new DelAsyncTask();
							// The row leaves the local list only when the server confirms the delete.
							delAsyncTask.row = infolist.get(position);
							delAsyncTask.execute(URLUtil.getURL()
									+ "/report_card/v03/consignee/delete/"
									+ infolist.get(position).getId());
							break;
						}
					}
				});
	}
	/**
	 * Converts density-independent pixels to pixels for the current screen and truncates; at
	 * density 2.0, dp2px(90) yields 180.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Sends one changed address to the server as a JSON POST and returns the response body, or
	 * null on a non-200 status or any exception.
	 */
	class ModifyaddressAsyncTask extends AsyncTask<AddressInfo, Integer, String> {
		private HttpURLConnection httpURLConnection;
		private String path;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The URL is built on the UI thread before the background work starts, so
			// doInBackground only reads path.
			path = URLUtil.getURL() + "/report_card/v03/consignee/update";
		}

		// 耗时操作
		@Override
		protected String doInBackground(AddressInfo... params) {

			try {
				// Only the first argument is used; the row click handler always passes exactly one
				// address.
				AddressInfo addressInfo = params[0];
				Gson gson = new Gson();
				String json = gson.toJson(addressInfo);

				URL url = new URL(path);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setDoInput(true);
				httpURLConnection.setConnectTimeout(30000);
				httpURLConnection.setReadTimeout(30000);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestProperty("Accept-Charset", "UTF-8");
				httpURLConnection.setRequestProperty("accept", "*/*");
				httpURLConnection.setRequestProperty("connection", "Keep-Alive");
				httpURLConnection.setRequestProperty("content-type",
						"application/json");
				httpURLConnection.setInstanceFollowRedirects(true);
				httpURLConnection.setChunkedStreamingMode(5);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setInstanceFollowRedirects(true);

				// 发送参数
				OutputStream outputStream = httpURLConnection.getOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(
						outputStream);
				// The JSON is sent as UTF-8 to match the declared request headers.
				dataOutputStream.write(json.getBytes("UTF8"));
				dataOutputStream.flush();
				dataOutputStream.close();
				Log.i("AddressListActivityCode--------------",
						httpURLConnection.getResponseCode() + "");
				// Only a 200 status yields a body; any other code disconnects and falls through to
				// return null.
				if (httpURLConnection.getResponseCode() == 200) {
					// 从服务器获得一个输入流
					InputStream inputStream = httpURLConnection
							.getInputStream();
					byte[] bs = IOUtil.readStream(inputStream);
					// The bytes are decoded with the platform default charset, unlike the UTF-8
					// decoding in the other two tasks.
					String result = new String(bs);
					return result;
				} else {
					httpURLConnection.disconnect();
				}
			} catch (Exception e) {
				 e.printStackTrace();
			}
			return null;
		}

		/**
		 * A null result or a JSON error is only logged; a code of 200 in the body triggers a
		 * redraw.
		 */
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (s != null) {
				Log.i("-----------------------------------result", s);
				try {
					JSONObject jo = new JSONObject(s);
					if (jo.getInt("code") == 200) {
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}
	/**
	 * Loads the user's address list with a GET and, on success, rebuilds the list view, its
	 * adapter and its swipe menu.
	 */
	class MyAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... args) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				// The user id comes from the app-wide session bean, which must already be filled
				// in when this screen resumes.
				HttpGet get = new HttpGet(URLUtil.getURL()
						+ "/report_card/v03/consignee/"
						+ JsonUtil.appBean.data.user.userId + "/list");
				HttpResponse response = httpClient.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					ByteArrayOutputStream ops = new ByteArrayOutputStream();
					byte[] b = new byte[1024];
					int len2 = 0;
					// Copies the response body in 1024-byte chunks until read returns -1, then
					// decodes the collected bytes as UTF-8.
					while ((len2 = is.read(b)) != -1) {
						ops.write(b, 0, len2);
					}
					String res = new String(ops.toByteArray(), "utf-8");
					return res;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result, from a non-200 status or an exception, leaves the screen as it was
			// without any message.
			if (result != null) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getInt("code") == 200) {
						AddressListInfo addresslistinfo = GsonUtil.json2Bean(
								result, AddressListInfo.class);
						infolist = addresslistinfo.getData();
						// Reset before scanning, so a list with no flagged default shows no radio
						// button.
						currentItem = -1;
						// An empty or missing list shows the empty-state text and hides the list,
						// returning before any adapter or swipe menu is set.
						if (infolist == null || infolist.size() <= 0) {
							activity_address_list_toast.setVisibility(View.VISIBLE);
							activity_address_listview.setVisibility(View.GONE);
							return;
						}else {
							// The scan does not stop at the first match, so the last flagged entry
							// wins; flags 0,1,1 give currentItem 2.
							for (int i = 0; i < infolist.size(); i++) {
								if(infolist.get(i).isDefaultAddress==1){
									currentItem = i;
								}
							}
						}
						activity_address_list_toast.setVisibility(View.GONE);
						activity_address_listview.setVisibility(View.VISIBLE);
						adapter = new MyAdapter(infolist);
						activity_address_listview.setAdapter(adapter);
						initMenuCreator();
					}else {
						// A body code other than 200 and a body that is not valid JSON both show
						// the same failure toast.
						Toast.makeText(AddressListActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(AddressListActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
	/**
	 * Deletes the address at the URL it is given and, after a confirmed delete, drops row from the
	 * list and fetches the list again.
	 */
	class DelAsyncTask extends AsyncTask<String, Integer, String> {
		AddressInfo row;
		@Override
		protected String doInBackground(String... args) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				// The address id travels in the URL path; the POST has no body.
				HttpPost post = new HttpPost(args[0]);
				HttpResponse response = httpClient.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					ByteArrayOutputStream ops = new ByteArrayOutputStream();
					byte[] b = new byte[1024];
					int len2 = 0;
					while ((len2 = is.read(b)) != -1) {
						ops.write(b, 0, len2);
					}
					String res = new String(ops.toByteArray(), "utf-8");
					return res;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// When the request fails, the row stays in the list and nothing is shown to the user.
			if (result == null) {
				return;
			}
			try {
				JSONObject jo = new JSONObject(result);
				if (jo.getInt("code") == 200) {
				// After a confirmed delete the row leaves the list and the whole list is fetched
				// again, which rebuilds the adapter and the swipe menu from server data.
				infolist.remove(row);
				new MyAsyncTask().execute();
				adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * 适配器
	 */
	class MyAdapter extends MyBaseAdapter<AddressInfo> {
		public MyAdapter(List<AddressInfo> list) {
			super(list);
		}

		/**
		 * One holder field is shared by every getView call and is reassigned on each call, so it
		 * is only valid within the current call.
		 */
		ViewHolder holder;
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// The fresh holder is used only when a new row view is inflated; a recycled view
			// brings back the holder stored in its tag.
			holder = new ViewHolder();
			if (view == null) {
				view = LayoutInflater.from(AddressListActivity.this).inflate(
						R.layout.item_address_list, null);
				holder.address_item_address = (TextView) view
						.findViewById(R.id.address_item_address);
				holder.address_item_phone = (TextView) view
						.findViewById(R.id.address_item_phone);
				holder.address_item_name = (TextView) view
						.findViewById(R.id.address_item_name);
				holder.address_item_into = (RadioButton) view
						.findViewById(R.id.address_item_into);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.address_item_name.setText(list.get(position)
					.getConsigneeName());
			// The range and the street address are joined with no separator between them.
			holder.address_item_address.setText(list.get(position)
					.getAddressRange() + list.get(position).getConsigneeAddress());
			holder.address_item_phone.setText(list.get(position)
					.getConsigneePhone());
			// Only the row at currentItem shows its radio button; every other row hides it, so a
			// recycled view never keeps a stale marker.
			if (currentItem == position) {
				holder.address_item_into .setVisibility(View.VISIBLE);
			} else {
				holder.address_item_into .setVisibility(View.GONE);
			}

			return view;
		}

		class ViewHolder {
			TextView address_item_name, address_item_address,
					address_item_phone;
			RadioButton address_item_into;
			
		}

	}
	


}
