/*
 * Searches commodities by keyword for the current user and lists the results, opening a detail
 * screen when a row is tapped. Tapping the search icon builds a query URL from the user id in
 * JsonUtil.appBean and the encoded keyword, or an empty keyword when the box is blank, then runs
 * MyAsyncTask. The task shows a non-cancelable progress dialog, POSTs the URL on a worker thread
 * and hides the dialog when done. The JSON reply is mapped to SearchBean, its data replaces the
 * list field and a new MyAdapter is attached; onItemClick reads the same list field for the tapped
 * position.
 */
package com.ixvara.report.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.SearchBean;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.view.SFProgrssDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class SearchGoodsActivity extends FragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ImageView bar_left_icon,search_goods_ivSButton;
	private TextView bar_center_text;
	private TextView left_more_click;
	/**
	 * Replaced on each successful search, and read by onItemClick to find the id of the tapped
	 * row.
	 */
	List<SearchBean.SpecailGoodsInfo> list = new ArrayList<SearchBean.SpecailGoodsInfo>();
	private ListView search_goods_lv;
	EditText search_goods_etSContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_goods);
		initView();
		initData();
	}
	private void initData() {
		bar_center_text.setText("商品搜索");
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
	}
	private void initView() {
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		search_goods_lv = (ListView) findViewById(R.id.search_goods_lv);
		search_goods_ivSButton = (ImageView) findViewById(R.id.search_goods_ivSButton);
		search_goods_etSContent = (EditText) findViewById(R.id.search_goods_etSContent);
		search_goods_ivSButton.setOnClickListener(this);
		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
		search_goods_lv.setOnItemClickListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//返回键和标题中的叉叉按钮只弹出出当前activity。
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_goods_ivSButton:
			String tSContent = search_goods_etSContent.getText().toString().trim();
			// After trim the text is never null, so in practice this tests for an empty box; a
			// blank box still searches, with "keyword=" left empty.
			if(tSContent!=null && !tSContent.equals("")){
				MyAsyncTask asynctask = new MyAsyncTask();
				// Requires JsonUtil.appBean to hold a logged-in user. Uri.encode percent-encodes
				// the keyword, for example a space becomes %20.
				asynctask.execute(URLUtil.getURL()+"/report_card/v03/commodity/"+JsonUtil.appBean.data.user.userId+"/query?keyword="+Uri.encode(tSContent));
			}else{
				MyAsyncTask asynctask = new MyAsyncTask();
				asynctask.execute(URLUtil.getURL()+"/report_card/v03/commodity/"+JsonUtil.appBean.data.user.userId+"/query?keyword=");
			}
			break;

		case R.id.bar_left_icon:
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
			break;

		case R.id.left_more_click:
			//返回键和标题中的叉叉按钮只弹出出当前activity。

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

	// 显示板型阴影框
	final void showCustomProgrssDialog() {
		// Created lazily. hideCustomProgressDialog sets the field back to null, so each search
		// builds a new dialog.
		if (m_customProgrssDialog == null) {
			m_customProgrssDialog = SFProgrssDialog
					.createProgrssDialog(this);
		}
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.show();
			// Not cancelable, so the user cannot dismiss it while a request runs; only
			// hideCustomProgressDialog closes it.
			m_customProgrssDialog.setCancelable(false);
		}

	}

	// 隐藏板型阴影框
	final void hideCustomProgressDialog() {
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}

	/**
	 * Holds the dialog between a show call and the matching hide call; it is null at all other
	 * times.
	 */
	private SFProgrssDialog m_customProgrssDialog = null;
	class MyAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showCustomProgrssDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// A new client per request. The whole query travels in the URL and the POST has no
				// body.
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(params[0]);
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					// 请求和响应都成功了
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Reads in 1024-byte chunks and decodes UTF-8 only after all bytes are
					// collected, so multi-byte characters split across chunk boundaries still
					// decode correctly.
					byte[] buf = new byte[1024];
					int length = 0;
					while ((length = is.read(buf)) != -1) {
						baos.write(buf, 0, length);
					}
					String result = new String(baos.toByteArray(), "utf-8");
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A non-200 status or an exception returns null, which leaves the current list and
			// adapter unchanged.
			return null;

		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is hidden before the null check, so it also closes when the request
			// fails.
			hideCustomProgressDialog(); 
			if(result!=null){
				SearchBean searchBean = GsonUtil.json2Bean(result, SearchBean.class);
				list = searchBean.data;
				// A new adapter is attached for each result set instead of updating the old one.
				search_goods_lv.setAdapter(new MyAdapter(list));
			}
		}

	}

	class MyAdapter extends MyBaseAdapter<SearchBean.SpecailGoodsInfo> {
		public MyAdapter(List<SearchBean.SpecailGoodsInfo> list) {
			super(list);
			// ImageLoader must be initialized before getView calls displayImage, so the
			// configuration is built here with the application context.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext()).build();
			ImageLoader.getInstance().init(config);
		}
		/**
		 * A single holder field is reassigned on every getView call and only used within that
		 * call.
		 */
		ViewHolder holder ;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SearchGoodsActivity.this).inflate(R.layout.item_search_goods_info, null);
				holder.item_search_ivPrice = (TextView) convertView.findViewById(R.id.item_search_ivPrice);
				holder.item_search_ivTitle = (TextView) convertView.findViewById(R.id.item_search_ivTitle);
				holder.item_search_ivPhoto = (ImageView) convertView.findViewById(R.id.item_search_ivPhoto);
				convertView.setTag(holder);
				
			}else{
				// A recycled row gets its holder back from the view tag, skipping the findViewById
				// lookups.
				holder = (ViewHolder) convertView.getTag();
			}
			// The price is shown with a "￥" prefix.
			holder.item_search_ivPrice.setText("￥"+list.get(position).commodityPrice);
			holder.item_search_ivTitle.setText(list.get(position).commodityName);
			// Loads commodityCover into the row image asynchronously through the shared
			// ImageLoader instance.
			ImageLoader.getInstance().displayImage(list.get(position).commodityCover, holder.item_search_ivPhoto);
			return convertView;
		}
		class ViewHolder{
			TextView item_search_ivTitle;
			TextView item_search_ivPrice;
			ImageView item_search_ivPhoto;
		}
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,GoodsDetailActivity.class);
		// GoodsDetailActivity receives the row's id under the "commodityId" extra; the position
		// indexes the list from the latest successful search.
		intent.putExtra("commodityId", list.get(position).id);
		startActivity(intent);
		if (AnimUtil.version > 5) {
			overridePendingTransition(R.anim.push_left_in,
					R.anim.alphanormal);
		}
	}

}
