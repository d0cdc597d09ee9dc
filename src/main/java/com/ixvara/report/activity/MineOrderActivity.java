/*
 * Shows the user's orders as five swipeable pages, one per order state, under a row of radio tabs
 * with a sliding indicator image. onCreate captures the user id, binds views, measures the
 * indicator and then builds the pager. That order matters because the page listener takes its step
 * width from offset and bmpW when it is constructed. Tapping a tab moves the pager, and selecting
 * a page by tap or swipe slides the indicator and checks the matching tab, so pager indices 0 to 4
 * must line up across the fragment list and both switches.
 */
package com.ixvara.report.activity;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.adapter.MyFragmentPagerAdapter;
import com.ixvara.report.fragment.MyOrderFragment_All;
import com.ixvara.report.fragment.MyOrderFragment_WaitEvaluate;
import com.ixvara.report.fragment.MyOrderFragment_WaitPay;
import com.ixvara.report.fragment.MyOrderFragment_WaitReceipt;
import com.ixvara.report.fragment.MyOrderFragment_WaitSend;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.JsonUtil;

import java.util.ArrayList;

public class MineOrderActivity extends FragmentActivity implements OnClickListener {

	private ImageView bar_left_icon, tab;

	private TextView bar_center_text, left_more_click;

	RadioButton mine_order_tvAll, mine_order_tvPay, mine_order_tvConsignment, mine_order_tvReceipt,
			mine_order_tvEvaluate;

	private RadioGroup radio_group;

	private ViewPager mViewPager;

	/**
	 * Left margin of the indicator inside its fifth of the screen, in pixels, set once by
	 * initImage.
	 */
	private int offset;// 动画图片偏移量

	/**
	 * Index of the page the indicator sits under; it starts at 0, which matches the page set
	 * before the listener is attached.
	 */
	private int currIndex;// 当前页卡的编号
	private int bmpW;// 动画图片的宽度

	private ArrayList<Fragment> fragments;
	private MyOrderFragment_All myOrderFragment_All;
	private MyOrderFragment_WaitPay myOrderFragment_WaitPay;
	private MyOrderFragment_WaitSend myOrderFragment_WaitConsignment;
	private MyOrderFragment_WaitReceipt myOrderFragment_WaitReceipt;
	private MyOrderFragment_WaitEvaluate myOrderFragment_WaitEvaluate;
	private int userId; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine_order);
		
		// Read once at creation; the whole chain must already be filled in, or this throws
		// NullPointerException and the screen fails to open.
		userId = JsonUtil.appBean.data.user.userId;
		initView();
		initImage();
		// initFragment must come after initImage, since the listener it creates reads offset and
		// bmpW.
		initFragment();

	}

	private void initView() {
		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		bar_center_text.setText("我的订单");
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		left_more_click.setOnClickListener(this);

		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		mine_order_tvAll = (RadioButton) findViewById(R.id.mine_order_tvAll);
		mine_order_tvPay = (RadioButton) findViewById(R.id.mine_order_tvPay);
		mine_order_tvConsignment = (RadioButton) findViewById(R.id.mine_order_tvConsignment);
		mine_order_tvReceipt = (RadioButton) findViewById(R.id.mine_order_tvReceipt);
		mine_order_tvEvaluate = (RadioButton) findViewById(R.id.mine_order_tvEvaluate);
		mViewPager = (ViewPager) findViewById(R.id.vp_content);

		mine_order_tvAll.setOnClickListener(this);
		mine_order_tvPay.setOnClickListener(this);
		mine_order_tvConsignment.setOnClickListener(this);
		mine_order_tvReceipt.setOnClickListener(this);
		mine_order_tvEvaluate.setOnClickListener(this);
		bar_left_icon.setOnClickListener(this);

	}

	/**
	 * 初始化图片的位移像素
	 */
	private void initImage() {
		tab = (ImageView) findViewById(R.id.tab);
		// The whole bitmap is decoded only to read its width; just the number is kept.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.tab).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the indicator inside one fifth of the screen, using integer division. For
		// example, a 1080 px screen with a 100 px image gives 1080/5 = 216, then (216 - 100) / 2 =
		// 58. The result goes negative if the image is wider than a fifth of the screen.
		offset = ((screenW / 5 - bmpW) / 2);// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// An image matrix only takes effect when the view uses the matrix scale type.
		tab.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void initFragment() {
		myOrderFragment_All = new MyOrderFragment_All();
		myOrderFragment_WaitPay = new MyOrderFragment_WaitPay();
		myOrderFragment_WaitConsignment = new MyOrderFragment_WaitSend();
		myOrderFragment_WaitReceipt = new MyOrderFragment_WaitReceipt();
		myOrderFragment_WaitEvaluate = new MyOrderFragment_WaitEvaluate();

		// List order defines the page indices: 0 all, 1 pay, 2 send, 3 receipt, 4 evaluate,
		// matching the tab mapping in onClick and onPageSelected.
		fragments = new ArrayList<Fragment>();
		fragments.add(myOrderFragment_All);
		fragments.add(myOrderFragment_WaitPay);
		fragments.add(myOrderFragment_WaitConsignment);
		fragments.add(myOrderFragment_WaitReceipt);
		fragments.add(myOrderFragment_WaitEvaluate);

		mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		// This runs before the listener is attached, so no onPageSelected call happens for the
		// first page.
		mViewPager.setCurrentItem(0);// 设置缺省页为0
		// With five pages, a limit of 5 keeps every page alive, so switching tabs never rebuilds a
		// fragment.
		mViewPager.setOffscreenPageLimit(5);// 设置ViewPager的缓存页数
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());// 设置viewPager的滑动事件监听器
	}

	/* TranslateAnimation(float fromXDelta,float toXDelta, float fromYDelta, float toYDelta) 参数说明 
		fromXDelta：移动开始的时候x的坐标起始位置 
		toXDelta：移动结束的时候x坐标的结束位置 
		fromYDelta：移动开始的时候y坐标的起始位置 
		toYDelta：移动结束的时候y坐标的结束位置*/
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * One tab step is the image width plus a gap on each side. With the numbers above, 58 * 2
		 * + 100 = 216.
		 */
		private int one = offset * 2 + bmpW;

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The start uses the old currIndex, so it must be read before currIndex is updated.
			// Going from page 1 to page 3 moves from 216 to 648.
			Animation animation = new TranslateAnimation(currIndex * one, one * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);// 动画终止时停留在最后一帧
			animation.setDuration(100);// 动画时间
			tab.startAnimation(animation);
			// Checking the tab here keeps the radio row in step when the page changes by swipe;
			// after a tap the button is already checked, and checking it again changes nothing.
			switch (currIndex) {
			case 0:
				radio_group.check(R.id.mine_order_tvAll);
				break;
			case 1:
				radio_group.check(R.id.mine_order_tvPay);
				break;
			case 2:
				radio_group.check(R.id.mine_order_tvConsignment);
				break;
			case 3:
				radio_group.check(R.id.mine_order_tvReceipt);
				break;
			case 4:
				radio_group.check(R.id.mine_order_tvEvaluate);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A tab tap only moves the pager; the indicator animation then follows through
		// onPageSelected.
		switch (v.getId()) {
		case R.id.mine_order_tvAll:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.mine_order_tvPay:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.mine_order_tvConsignment:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.mine_order_tvReceipt:
			mViewPager.setCurrentItem(3);
			break;
		case R.id.mine_order_tvEvaluate:
			mViewPager.setCurrentItem(4);
			break;
		case R.id.bar_left_icon:
			this.finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
			}
			break;
		case R.id.left_more_click:
			this.finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
			}
		}
		// As with the back controls, finish is called first and the key still reaches the
		// superclass.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the id captured in onCreate; it is not re-read from JsonUtil afterwards.
	 */
	public int getUserId() {
		return userId;
	}
}
