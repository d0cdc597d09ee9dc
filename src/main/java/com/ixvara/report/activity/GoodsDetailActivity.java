/*
 * Shows one commodity's detail screen: it reads the commodity id from the launching intent,
 * fetches that commodity's JSON on a background task and, once the server reports code 200, fills
 * the header views, builds the image carousel and creates the two detail and evaluation pages.
 * Click listeners for like, add-to-cart, purchase and the bar's back controls are attached only
 * after that data arrives, because each handler reads the loaded commodity. The like toggle posts
 * to a like or unlike path and updates the shared isLike flag and displayed count only on a
 * successful reply. A tab indicator image slides between the two pages by a width computed from
 * the screen width.
 */
package com.ixvara.report.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.adapter.MyFragmentPagerAdapter;
import com.ixvara.report.bean.ADInfo;
import com.ixvara.report.bean.SpecailStoreBean;
import com.ixvara.report.fragment.DetailOneFragment;
import com.ixvara.report.fragment.DetailTwoFragment;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.utils.ViewFactory;
import com.ixvara.report.view.CustomViewPager;
import com.ixvara.report.view.CycleViewPager;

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
 * 商品详情界面实现
 */
public class GoodsDetailActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView bar_center_text;
	private ImageView bar_left_icon;
	/**
	 * Defaults to 0 when the launching intent carries no "commodityId" extra.
	 */
	private int commodityId;
	private TextView left_more_click;
	private TextView goods_detail_name;
	private TextView goods_detail_price;
	private ImageView goods_detail_zan;
	private TextView goods_detail_descript;
	private TextView goods_detail_zan_number;
	private TextView goods_detail_addcar;
	private TextView goods_detail_purchase;
	/**
	 * Path suffix chosen from isLike on each like click; LikeAsyncTask prepends the base URL and
	 * user id.
	 */
	private String zanUrl;
	/**
	 * Null until ContentTask succeeds; the click cases and initFragment dereference it, which is
	 * why their listeners and the pages are set up only after loading.
	 */
	private SpecailStoreBean.SpecailGoodsInfo specailGoodsInfo;
	/**
	 * Seeded from the server's like field, then flipped by LikeAsyncTask after each successful
	 * toggle.
	 */
	private boolean isLike;
	private TextView tv_goods_detail;
	private TextView tv_evaluate;
	private DetailOneFragment goodsDetailFragment;
	private DetailTwoFragment goodsEvaluateFragment;

	private CustomViewPager mViewPager;

	private ArrayList<Fragment> fragments;

	private RadioGroup radio_group;

	private RelativeLayout rlayout;
	private ImageView tab;
	private int bitmapWidth;
	/**
	 * Left margin of the tab indicator, computed in initImage and reused by the page listener to
	 * space the indicator's two positions.
	 */
	private int offset;

	/**
	 * Carousel auto-scroll interval handed to CycleViewPager.setTime, in milliseconds.
	 */
	private int sleepTime = 2000;
	private CycleViewPager cycleViewPager;
	public boolean isRun = false;
	public boolean isDown = false;

	/**
	 * Carousel pages, which hold two more entries than infos because of the wrap-around copies
	 * added in initialize.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			if (cycleViewPager.isCycle()) {
				position = position - 1;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_detail);
		// The order matters: views must be bound before initImage and initData, since the later
		// steps use the bound fields.
		commodityId = getIntent().getIntExtra("commodityId", 0);
		setCommodityId(commodityId);

		initView();
		initImage();

		initData();

	}

	// 初始化Fragment
	private void initFragment() {
		goodsDetailFragment = new DetailOneFragment();
		goodsEvaluateFragment = new DetailTwoFragment();
		Bundle bundle = new Bundle();
		// Both pages receive the same Bundle instance, so they share the same commodity object and
		// id.
		bundle.putSerializable("commodityDescribe", specailGoodsInfo);
		bundle.putInt("id", specailGoodsInfo.id);
		goodsDetailFragment.setArguments(bundle);
		goodsEvaluateFragment.setArguments(bundle);
		fragments = new ArrayList<Fragment>();
		fragments.add(goodsDetailFragment);
		fragments.add(goodsEvaluateFragment);
		mViewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragments));
		mViewPager.setCurrentItem(0);
		// With only two pages, a limit of 2 keeps both fragments alive while switching.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	public void setCommodityId(int commodityId) {
		this.commodityId = commodityId;
	}

	public int getCommodityId() {
		return commodityId;
	}

	private void initData() {

		ContentTask task = new ContentTask();
		// The URL is the base path, the current user's id, "/find/", then the commodity id.
		task.execute(URLUtil.goods_detailString + JsonUtil.appBean.data.user.userId +"/find/"+commodityId);

	}

	private void initView() {

		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		bar_center_text.setText("商品详情");
		bar_left_icon.setBackgroundResource(R.drawable.back_left);

		rlayout = (RelativeLayout) findViewById(R.id.rlayout);
		mViewPager = (CustomViewPager) findViewById(R.id.vp_content);
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		tv_goods_detail = (TextView) findViewById(R.id.tv_goods_detail);
		tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
		goods_detail_name = (TextView) findViewById(R.id.goods_detail_name);
		goods_detail_price = (TextView) findViewById(R.id.goods_detail_price);
		goods_detail_zan = (ImageView) findViewById(R.id.goods_detail_zan);
		goods_detail_descript = (TextView) findViewById(R.id.goods_detail_descript);
		goods_detail_zan_number = (TextView) findViewById(R.id.goods_detail_zan_number);
		goods_detail_addcar = (TextView) findViewById(R.id.goods_detail_addcar);
		goods_detail_purchase = (TextView) findViewById(R.id.goods_detail_purchase);
		tv_evaluate.setOnClickListener(this);
		tv_goods_detail.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_detail_zan:
			// Example: with isLike false and id 7, the path is "/like/7"; the flag and count
			// change only when LikeAsyncTask gets code 200 back.
			if (isLike) {
				zanUrl = "/unlike/"+specailGoodsInfo.id;
			} else {
				zanUrl = "/like/"+specailGoodsInfo.id;
			}
			LikeAsyncTask likeAsyncTask = new LikeAsyncTask();
			likeAsyncTask.execute(zanUrl);

			break;

		case R.id.tv_goods_detail:
			mViewPager.setCurrentItem(0);
			break;

		case R.id.tv_evaluate:
			mViewPager.setCurrentItem(1);
			break;

		case R.id.goods_detail_addcar:
			// Any stock of at least one opens the attribute screen with state "add"; zero or
			// negative stock shows the out-of-stock dialog instead.
			if (specailGoodsInfo.commodityStock >= 1) {
				Intent goodsAttributeintent = new Intent(
						GoodsDetailActivity.this, GoodsAttributeActivity.class);
				goodsAttributeintent.putExtra("state", "add");
				goodsAttributeintent.putExtra("SpecailGoodsInfo",
						specailGoodsInfo);
				startActivity(goodsAttributeintent);
				if (AnimUtil.version > 5) {
					overridePendingTransition(R.anim.push_left_in,
							R.anim.alphanormal);
				}
				break;
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示")
						.setMessage("库存不足!")
						.setNegativeButton("我知道了",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				builder.create().show();
			}
			break;

		case R.id.goods_detail_purchase:
			if (specailGoodsInfo.commodityStock >= 1) {
				Intent goodsAttributeintent2 = new Intent(
						GoodsDetailActivity.this, GoodsAttributeActivity.class);
				// Same flow as add-to-cart, but the attribute screen is told "pay".
				goodsAttributeintent2.putExtra("state", "pay");
				goodsAttributeintent2.putExtra("SpecailGoodsInfo",
						specailGoodsInfo);
				startActivity(goodsAttributeintent2);
				if (AnimUtil.version > 5) {
					overridePendingTransition(R.anim.push_left_in,
							R.anim.alphanormal);
				}
				break;
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示")
						.setMessage("库存不足!")
						.setNegativeButton("我知道了",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				builder.create().show();
			}
			break;

		case R.id.bar_left_icon:
		case R.id.left_more_click:
			// The bar icon and the text beside it share this case, finishing with the reverse of
			// the opening transition.
			this.finish();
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
			this.finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
		}
		// The key is still passed to the default handling after finish() has been called.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Attaches the listeners as well as filling the text, so a null commodity leaves every
	 * data-dependent control unresponsive.
	 */
	private void setContent(SpecailStoreBean.SpecailGoodsInfo specailGoodsInfo) {
		if (specailGoodsInfo != null) {

			goods_detail_name.setText(specailGoodsInfo.commodityName);
			goods_detail_price.setText("￥" + specailGoodsInfo.commodityPrice);
			goods_detail_descript
					.setText(specailGoodsInfo.commodityDescribe);
			goods_detail_zan_number.setText(specailGoodsInfo.likeNumber + "");
			goods_detail_addcar.setOnClickListener(this);
			goods_detail_purchase.setOnClickListener(this);
			goods_detail_zan.setOnClickListener(this);
			bar_left_icon.setOnClickListener(this);
			left_more_click.setOnClickListener(this);

		}
	}

	/**
	 * 异步加载内容
	 */
	private class ContentTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Returns the raw body only for HTTP 200; any other status or exception yields null, which
		 * onPostExecute ignores.
		 */
		@Override
		protected String doInBackground(String... params) {

			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// The connect timeout is 30 seconds but the read timeout is 3 seconds.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(3000);
				conn.setRequestMethod("GET");
				Log.i("GoodsDetailCode", conn.getResponseCode() + "");
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					String str = new String(IOUtil.readStream(is));
					return str;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The body carries its own "code" field, checked separately from the HTTP
					// status; only 200 triggers filling the views, carousel and pages, in that
					// order.
					if (jsonObject.getInt("code") == 200) {
						specailGoodsInfo = GsonUtil.json2Bean(
								jsonObject.getString("data"),
								SpecailStoreBean.SpecailGoodsInfo.class);
						isLike = specailGoodsInfo.like;
						setContent(specailGoodsInfo);
						initialize(specailGoodsInfo);
						initFragment();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}

	class LikeAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the "/like/<id>" or "/unlike/<id>" suffix built in onClick.
			String path = URLUtil.comment + JsonUtil.appBean.data.user.userId + params[0];
			try {
				URL url = new URL(path);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("POST");
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				if (connection.getResponseCode() == 200) {
					InputStream is = connection.getInputStream();
					String str = new String(IOUtil.readStream(is));
					return str;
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
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 200) {
						// Example: isLike false and likeNumber 5 becomes isLike true and shows 6;
						// the reverse path shows 4. The count is changed on the shared commodity
						// object, so the pages see it too.
						if (isLike) {
							isLike = false;
							goods_detail_zan_number.setText(--specailGoodsInfo.likeNumber
									+ "");
						} else {
							isLike = true;
							goods_detail_zan_number.setText(++specailGoodsInfo.likeNumber
									+ "");
						}
					}

				}
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 初始化轮播图
	 */
	private void initialize(SpecailStoreBean.SpecailGoodsInfo specailGoodsInfo) {

		cycleViewPager = new CycleViewPager(); // support-v4 r7 can't inflate a framework <fragment>
		getFragmentManager().beginTransaction().add(R.id.fragment_cycle_viewpager_content, cycleViewPager).commit();
		// Runs the add immediately so the carousel fragment is attached before its data setters
		// are called below.
		getFragmentManager().executePendingTransactions();

		// infos gets one entry per picture URL, in list order.
		for (int i = 0; i < specailGoodsInfo.commodityPictureList.size(); i++) {
			ADInfo ad = new ADInfo();
			ad.setUrl(specailGoodsInfo.commodityPictureList.get(i));
			infos.add(ad);
		}
		// With no pictures there is nothing to show or copy, so the carousel stays empty.
		if (specailGoodsInfo.commodityPictureList.isEmpty()) {
			return;
		}
		// 将最后一个ImageView添加进来

		views.add(ViewFactory.getImageView(GoodsDetailActivity.this,
				specailGoodsInfo.commodityPictureList
						.get(specailGoodsInfo.commodityPictureList.size() - 1)));
		for (int i = 0; i < specailGoodsInfo.commodityPictureList.size(); i++) {
			views.add(ViewFactory.getImageView(GoodsDetailActivity.this,
					specailGoodsInfo.commodityPictureList.get(i)));
		}
		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageView(GoodsDetailActivity.this,
				specailGoodsInfo.commodityPictureList.get(0)));
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		cycleViewPager.setWheel(true);
		cycleViewPager.setTime(sleepTime);
		cycleViewPager.setIndicatorCenter();

	}

	/**
	 * The body is empty and super is not called, so nothing is written to the saved state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	// 初始化选项卡指示图
	private void initImage() {
		tab = (ImageView) findViewById(R.id.tab);
		// The indicator image's current width, used to centre it within half the screen.
		bitmapWidth = tab.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Example: a 1080-pixel screen and a 100-pixel indicator give (540 - 100 - 2) / 2 = 219.
		offset = (screenW / 2 - bitmapWidth - 2) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		tab.setImageMatrix(matrix);

	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private int currIndex;
		/**
		 * Distance between the two tab positions, fixed when the listener is built; with the
		 * numbers above, 219 * 2 + 100 = 538.
		 */
		private int one = offset * 2 + bitmapWidth;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Animates from the previous tab's position to the new one, for example 0 to 538 when
			// moving from page 0 to page 1, and setFillAfter keeps the indicator there.
			Animation animation = new TranslateAnimation(currIndex * one, one
					* position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(100);
			tab.startAnimation(animation);
			// Keeps the radio group in step with swipes, since tapping the tabs only changes the
			// page.
			switch (currIndex) {
			case 0:
				radio_group.check(R.id.tv_goods_detail);
				break;
			case 1:
				radio_group.check(R.id.tv_evaluate);
				break;

			}
		}
	}
}
