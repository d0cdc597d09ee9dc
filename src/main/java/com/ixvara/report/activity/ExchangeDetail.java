/*
 * Shows a prize's detail page and decides whether the user can exchange it. onCreate registers the
 * screen with AppManager, sets up ImageLoader and reads a MainProduct or a Productlist plus the
 * user's points string from the intent. initData then fills the views from whichever product is
 * present, preferring MainProduct. Points below the cost hide the exchange button and show the
 * earn-more layout; otherwise the button reads as out of stock or exchangeable depending on count.
 * Clicks lead to the shop list, the points rules, or ExchangeProducts with the product, points and
 * user id.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.bean.MainProduct;
import com.ixvara.report.bean.Productlist;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.JsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tendcloud.tenddata.TCAgent;

/**
 * 
 * @ClassName: ExchangeDetail
 * @Description: 兑换详情页
 */
public class ExchangeDetail extends Activity implements View.OnClickListener {
	private ImageView bar_left_icon;
	/**
	 * Points as a string from the "integralcount" extra; initData parses it with Integer.parseInt
	 * whenever a product is present, so it must be numeric then. It is passed on unchanged as
	 * "integralcount" and "score".
	 */
	private String integralcount;
	private TextView bar_center_text;
	private TextView left_more_click;
	private TextView ecgoods_detail_change;
	private ImageView ecgoods_detail_photo;
	private TextView ecgoods_detail_integral;
	private TextView ecgoods_detail_mainTitle;
	private TextView ecgoods_detail_intro;
	private TextView ecshop_detail_getMore;
	private TextView ecgoods_detail_lookMore;
	private LinearLayout ecshop_detail_layout;
	private MainProduct mainProduct;
	private Productlist productlist;
	/**
	 * Stock copied from the product; 0 makes the button an unclickable out-of-stock label.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_ecgoods_detail);
		// 注册程序异常监控
		TCAgent.setReportUncaughtExceptions(true);
		AppManager appManager = AppManager.getAppManager();
		appManager.addActivity(this);
		// 图片加载
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).build();
		ImageLoader.getInstance().init(config);

		productlist = (Productlist) getIntent().getSerializableExtra(
				"Productlist");
		integralcount = getIntent().getStringExtra("integralcount");
		mainProduct = (MainProduct) getIntent().getSerializableExtra(
				"MainProduct");

		// initView runs first so the listeners are attached before initData; setOnClickListener
		// makes a view clickable, and this order keeps setClickable(false) from being undone.
		initView();
		initData();
	}

	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		ecgoods_detail_change = (TextView) findViewById(R.id.ecgoods_detail_change);
		ecgoods_detail_photo = (ImageView) findViewById(R.id.ecgoods_detail_mainphoto);
		ecgoods_detail_integral = (TextView) findViewById(R.id.ecgoods_detail_integral);
		ecgoods_detail_mainTitle = (TextView) findViewById(R.id.ecgoods_detail_mainTitle);
		ecshop_detail_getMore = (TextView) findViewById(R.id.ecshop_detail_getMore);
		ecshop_detail_layout = (LinearLayout) findViewById(R.id.ecshop_detail_layout);
		ecgoods_detail_intro = (TextView) findViewById(R.id.ecgoods_detail_intro);
		ecgoods_detail_lookMore = (TextView) findViewById(R.id.ecgoods_detail_lookMore);
		// 查看更多
		ecgoods_detail_lookMore.setOnClickListener(this);
		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
		ecgoods_detail_change.setOnClickListener(this);
		// 赚取更多
		ecshop_detail_getMore.setOnClickListener(this);
	}

	private void initData() {
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_center_text.setText("奖品详情");

		// MainProduct is checked first; with neither extra present the views keep their layout
		// defaults.
		if (mainProduct != null) {
			int temp = Integer.parseInt(integralcount);
			count = mainProduct.count;
			// Example: 300 points against a cost of 500 gives -200, so the button hides and the
			// earn-more layout shows; points equal to the cost give 0 and count as enough.
			if ((temp - mainProduct.costScore) < 0) {
				ecgoods_detail_change.setVisibility(View.GONE);
				ecshop_detail_layout.setVisibility(View.VISIBLE);
			} else {
				// Out of stock shows the label in swapped colours and unclickable; otherwise the
				// normal colours and clickable.
				if (count == 0) {
					ecgoods_detail_change.setText("库存不足");
					ecgoods_detail_change.setBackgroundColor(Color.rgb(255,
							255, 255));
					ecgoods_detail_change.setTextColor(Color.rgb(90, 66, 118));
					ecgoods_detail_change.setClickable(false);
				} else {
					ecgoods_detail_change.setText("立即兑换");
					ecgoods_detail_change.setBackgroundColor(Color.rgb(90, 66,
							118));
					ecgoods_detail_change.setTextColor(Color.rgb(255, 255, 255));
					ecgoods_detail_change.setClickable(true);

				}
				ecgoods_detail_change.setVisibility(View.VISIBLE);
				ecshop_detail_layout.setVisibility(View.GONE);
			}

			// ImageLoader loads the main photo from its URL into the view.
			ImageLoader.getInstance().displayImage(
					mainProduct.getMainPhoto(),
					ecgoods_detail_photo);
			ecgoods_detail_integral.setText(mainProduct.getCostScore() + "");
			ecgoods_detail_mainTitle.setText(mainProduct.getMainTitle());
			ecgoods_detail_intro.setText(mainProduct.getMainDesc());
		} else if (productlist != null) {
			// The same rules as the MainProduct branch, applied to the Productlist fields.
			count = productlist.count;
			int temp = Integer.parseInt(integralcount);
			if ((temp - productlist.costScore) < 0) {
				ecgoods_detail_change.setVisibility(View.GONE);
				ecshop_detail_layout.setVisibility(View.VISIBLE);
			} else {
				if (count == 0) {
					ecgoods_detail_change.setText("库存不足");
					ecgoods_detail_change.setBackgroundColor(Color.rgb(255,
							255, 255));
					ecgoods_detail_change.setTextColor(Color.rgb(90, 66, 118));
					ecgoods_detail_change.setClickable(false);
				} else {
					ecgoods_detail_change.setText("立即兑换");
					ecgoods_detail_change.setBackgroundColor(Color.rgb(90, 66,
							118));
					ecgoods_detail_change.setTextColor(Color.rgb(255, 255, 255));
					ecgoods_detail_change.setClickable(true);

				}
				ecgoods_detail_change.setVisibility(View.VISIBLE);
				ecshop_detail_layout.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(
					productlist.getMainPhoto(),
					ecgoods_detail_photo);
			ecgoods_detail_integral.setText(productlist.getCostScore() + "");
			ecgoods_detail_mainTitle.setText(productlist.getMainTitle());
			ecgoods_detail_intro.setText(productlist.getMainDesc());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 查看更多
		case R.id.ecgoods_detail_lookMore:
			Intent ecshopIntent = new Intent(ExchangeDetail.this,
					ExchangeShop.class);
			// Passes the points on and finishes this screen, so the shop list takes its place.
			ecshopIntent.putExtra("integralcount", integralcount);
			startActivity(ecshopIntent);
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alphanormal);
			}
			break;
		// 赚取更多
		case R.id.ecshop_detail_getMore:
			// This screen also finishes here, so leaving the rules screen does not return to it.
			Intent exchangeDetailIntent = new Intent(ExchangeDetail.this,
					IntegralRuleActivity.class);
			startActivity(exchangeDetailIntent);
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alphanormal);
			}
			break;
		// 立即兑换
		case R.id.ecgoods_detail_change:
			Intent changeIntent = new Intent(ExchangeDetail.this,
					ExchangeProducts.class);
			// Both product types go under the same "product" key; MainProduct wins when both
			// exist, and with neither no product extra is sent.
			if (mainProduct != null) {
				changeIntent.putExtra("product", mainProduct);
			} else if (productlist != null) {
				changeIntent.putExtra("product", productlist);
			}

			changeIntent.putExtra("score", integralcount);
			// The user id comes from the global JsonUtil.appBean.
			changeIntent.putExtra("userid", JsonUtil.appBean.data.user.userId);
			// This screen is not finished here, so going back from ExchangeProducts returns to it.
			startActivity(changeIntent);
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alphanormal);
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
		// The back key finishes with the same exit animation as the two bar buttons before super
		// handles the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
