/*
 * Store home page: a strip of topic images at the top and, below it, a goods list that loads one
 * page at a time. onCreate initialises the shared ImageLoader, reads the user id and wires the
 * views; initData then fetches the topic header and the first goods page. getGoods appends each
 * successful page to goodsList, which the single MyAdapter reads, and then advances pageNo. The
 * scroll listener calls getGoods again when the list comes to rest on its last row and storeBean
 * says more pages remain. Taps open search, the cart, a topic's details or a goods detail page.
 */
package com.ixvara.report.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.HeadBean;
import com.ixvara.report.bean.SpecailStoreBean;
import com.ixvara.report.bean.SpecailStoreBean.SpecailGoodsInfo;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.URLUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 商城首页：专题和分页的商品
 */
public class SpecialStore extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView bar_left_icon;
	private TextView left_more_click, right_more_click;
	private LinearLayout specialstore_llSpecial;
	private ListView waterfall;
	private HeadBean headBean;
	/**
	 * The last page response with code 200; its data.lastPage gates further loads, and while it is
	 * null no scroll-triggered load happens.
	 */
	private SpecailStoreBean storeBean;
	/**
	 * Only grows, by one page per successful getGoods, and is never replaced, so the adapter built
	 * over it sees new rows after notifyDataSetChanged; onItemClick indexes it by position.
	 */
	private List<SpecailGoodsInfo> goodsList = new ArrayList<SpecailGoodsInfo>();
	/**
	 * Created on the first successful page and reused for all later pages.
	 */
	private MyAdapter adapter;
	/**
	 * The next page to fetch, starting at 1; it is raised only after a page with code 200, so a
	 * failed fetch is retried with the same number on the next rest at the bottom.
	 */
	private int pageNo = 1;
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specialstore);
		TCAgent.setReportUncaughtExceptions(true);
		AppManager.getAppManager().addActivity(this);
		// ImageLoader must be initialised before displayImage is called, both in the header
		// callback and in MyAdapter.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).build();
		ImageLoader.getInstance().init(config);
		// Read once here; it goes into every page URL.
		userId = JsonUtil.appBean.data.user.userId;
		initView();
		initData();
	}

	private void initView() {
		TextView bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		bar_center_text.setText("商城");
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		right_more_click = (TextView) findViewById(R.id.right_more_click);
		specialstore_llSpecial = (LinearLayout) findViewById(R.id.specialstore_llSpecial);
		waterfall = (ListView) findViewById(R.id.waterfall);
		// 标题栏左边是搜索，右边是购物车
		bar_left_icon.setVisibility(View.GONE);
		left_more_click.setText("搜索");
		right_more_click.setText("购物车");
		left_more_click.setTextColor(Color.WHITE);
		right_more_click.setTextColor(Color.WHITE);
		left_more_click.setGravity(Gravity.CENTER);
		right_more_click.setGravity(Gravity.CENTER);
		// Both bar texts and each topic image share this activity's onClick.
		left_more_click.setOnClickListener(this);
		right_more_click.setOnClickListener(this);
		waterfall.setOnItemClickListener(this);
		// 滑到底部时取下一页
		waterfall.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked only when scrolling stops: the last visible position must be count − 1
				// (with 20 rows loaded, row 19 is visible), storeBean must exist, and its page
				// must not be the last.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& storeBean != null && !storeBean.data.lastPage) {
					getGoods();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void initData() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(URLUtil.STORE_HEAD, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				headBean = GsonUtil.json2Bean(new String(responseBody), HeadBean.class);
				// Each topic image is added to the strip as a 400×200 pixel view, with its index
				// in headBean.data as its tag.
				for (int i = 0; i < headBean.data.size(); i++) {
					ImageView iv = new ImageView(SpecialStore.this);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setTag(i);
					iv.setOnClickListener(SpecialStore.this);
					specialstore_llSpecial.addView(iv, new LinearLayout.LayoutParams(400, 200));
					ImageLoader.getInstance().displayImage(
							headBean.data.get(i).specialPath, iv);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
		// The first goods page is requested right away without waiting for the header, so the two
		// responses can arrive in either order.
		getGoods();
	}

	// 取第pageNo页商品，成功后pageNo加一
	private void getGoods() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Example: with userId 7 and pageNo 3, the path is GOODS_PAGING_LIST followed by
		// "7/findByPage/3".
		client.get(URLUtil.GOODS_PAGING_LIST + userId + "/findByPage/" + pageNo,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						SpecailStoreBean bean = GsonUtil.json2Bean(new String(responseBody),
								SpecailStoreBean.class);
						// A response with any other code is dropped, leaving pageNo, storeBean and
						// the list unchanged.
						if (bean.code == 200) {
							storeBean = bean;
							goodsList.addAll(storeBean.data.content);
							// The adapter wraps goodsList itself, so later pages only need
							// notifyDataSetChanged.
							if (adapter == null) {
								adapter = new MyAdapter(goodsList);
								waterfall.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
							pageNo++;
						}
					}

					// Failures are ignored.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.left_more_click:
			intent = new Intent(this, SearchGoodsActivity.class);
			break;
		case R.id.right_more_click:
			intent = new Intent(this, ShoppingcarActivity.class);
			break;
		// Only the two bar texts and the topic images use this listener, so any other view that
		// reaches here is a topic image.
		default:
			// 专题图片，tag是它在headBean.data中的位置
			intent = new Intent(this, SpecialDetails.class);
			// The tag set in initData picks the topic; HeadBean.Data is Serializable, so it can go
			// in as an extra.
			intent.putExtra("headBean.data", headBean.data.get((Integer) v.getTag()));
			break;
		}
		// One startActivity call serves all three cases.
		startActivity(intent);
		if (AnimUtil.version > 5) {
			overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		// The position matches goodsList because the adapter is built over that same list.
		intent.putExtra("commodityId", goodsList.get(position).id);
		startActivity(intent);
		if (AnimUtil.version > 5) {
			overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key exits with the alphain and top_to_bottom animations, not the slide-out the
		// bar pages use.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphain, R.anim.top_to_bottom);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Goods rows: price with a ￥ prefix (12.5 shows as "￥12.5"), name, and cover image, with views
	 * recycled through a ViewHolder in the tag.
	 */
	class MyAdapter extends MyBaseAdapter<SpecailGoodsInfo> {
		public MyAdapter(List<SpecailGoodsInfo> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SpecialStore.this).inflate(
						R.layout.item_search_goods_info, null);
				holder.item_search_ivPrice = (TextView) convertView.findViewById(R.id.item_search_ivPrice);
				holder.item_search_ivTitle = (TextView) convertView.findViewById(R.id.item_search_ivTitle);
				holder.item_search_ivPhoto = (ImageView) convertView.findViewById(R.id.item_search_ivPhoto);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_search_ivPrice.setText("￥" + list.get(position).commodityPrice);
			holder.item_search_ivTitle.setText(list.get(position).commodityName);
			// displayImage runs on every bind, recycled or not, so a reused ImageView is pointed
			// at this row's cover.
			ImageLoader.getInstance().displayImage(list.get(position).commodityCover, holder.item_search_ivPhoto);
			return convertView;
		}

		class ViewHolder {
			TextView item_search_ivTitle;
			TextView item_search_ivPrice;
			ImageView item_search_ivPhoto;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		TCAgent.onPageStart(this, "SpecialStore_Page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		TCAgent.onPageEnd(this, "SpecialStore_Page");
	}
}
