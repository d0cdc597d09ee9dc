/*
 * Runs a three-page swipeable introduction and, at the same time, silently registers and logs in a
 * trial user. onCreate inflates the pages, wires the pager and the dot indicator, and starts
 * MyAsyncTask. While the user swipes, onPageScrolled moves the shared background, fades the page
 * being left and toggles which page's images show, and onPageSelected syncs the dot and replays
 * that page's entrance animations. MyAsyncTask stores the returned uuid and verifyCode in
 * preferences and then starts TryLoginAsyncTask, which stores the userId and the trial flags. The
 * start image on page three opens WanningActivity and closes this screen.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvara.report.R;
import com.ixvara.report.adapter.MyViewPagerAdapter;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.SharePrefUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.view.BackGroundImage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导界面
 *
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener{

	/**已经被选择过的页码索引*/
	private static int preSelectedPage = 0;
	
	private ViewPager pager;

	private MyViewPagerAdapter adapter;

	private ArrayList<View> views;

	/**底部小点的图片*/
	private ImageView[] points;

	/**记录当前选中位置*/
	private int currentIndex; 	
	
	private static int scrollState;

	private boolean isClick = false;

	//声明每一页的视图
	private View view1;

	private View view2;

	private View view3;

	private ImageView iv_text1;

	private ImageView iv_shouji1;

	private ImageView iv_bag;
	
	//文本等
	private ImageView iv_text1_1;
	private ImageView iv_text1_2;
	private ImageView iv_text1_3;
	
	//第三页动画加载
	private ImageView iv_start;

	//第二页动画
	private ImageView iv_text2;

	private ImageView iv_shouji2;

	private ImageView bijiben;

	//第三页动画
	private ImageView iv_shouji3;

	private ImageView iv_text3;
	private ImageView shangchang;
	//屏幕宽度
	private int width;

	//当前位置
	private int position = 0;

	private boolean left = false;
	private boolean right = false;

	//是否处于滚动状态
	private boolean isScrolling = false;

	//上一次滚动的距离
	private int lastValue = -1;
	
	// 每个页面的对应的图片
	private List<Drawable> mDrawableLists;
	private BackGroundImage mImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws, so this call stays first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		//获取当前设备宽度
		WindowManager wm = this.getWindowManager();		 
		// The screen width becomes the start offset of the slide-in animations, so images enter
		// from fully off screen.
		width = wm.getDefaultDisplay().getWidth();  
		
		//初始化View视图，设置Tag值等等。
		initView();
		// initView must run first, because initData uses mImg, pager, views and iv_start, and
		// initAnim1 uses page-one images that initView looks up.
		initData();
		
		//第一与页展示动画
		initAnim1();
	}

	/**
	 * 初始化View
	 */
	private void initView(){
		mImg = (BackGroundImage)findViewById(R.id.img);
		pager = (ViewPager) findViewById(R.id.viewpager);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The pages are inflated without a parent; the pager adapter attaches them, so page
		// children must be found through view1..view3 rather than the activity.
		view1 = inflater.inflate(R.layout.guide_page1, null);
		view2 = inflater.inflate(R.layout.guide_page2, null);
		view3 = inflater.inflate(R.layout.guide_page3, null);

		mDrawableLists = new ArrayList<Drawable>();
		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		
		// i % 3 maps indexes 0, 1 and 2 to background1, background2 and background3. This gives
		// one drawable per page, in the same order as views, so the page index that onPageScrolled
		// passes to mImg selects the matching image.
		for (int i = 0; i < 3; i++) {
			if (i % 3 ==0) {
				mDrawableLists.add(getResources().getDrawable(R.drawable.background1));
			}else if (i % 3 ==1) {
				mDrawableLists.add(getResources().getDrawable(R.drawable.background2));
			}else {
				mDrawableLists.add(getResources().getDrawable(R.drawable.background3));
			}
		}

		iv_shouji1 =(ImageView) view1.findViewById(R.id.iv_shouji1);
		iv_bag =(ImageView) view1.findViewById(R.id.iv_bag);
		iv_text1_1 =(ImageView) view1.findViewById(R.id.iv_text1_1);
		iv_text1 =(ImageView) view1.findViewById(R.id.iv_text1);

		iv_shouji2 =(ImageView) view2.findViewById(R.id.iv_shouji2);
		bijiben =(ImageView) view2.findViewById(R.id.iv_bijiben);
		iv_text1_2 =(ImageView) view2.findViewById(R.id.iv_text1_2);
		iv_text2 =(ImageView) view2.findViewById(R.id.iv_text2);
		
		iv_shouji3 =(ImageView) view3.findViewById(R.id.iv_shouji3);
		shangchang =(ImageView) view3.findViewById(R.id.iv_shangchang);
		iv_text1_3 =(ImageView) view3.findViewById(R.id.iv_text3_3);
		iv_text3 =(ImageView) view3.findViewById(R.id.iv_text3);
		iv_start =(ImageView) view3.findViewById(R.id.iv_start);
	}

	/**
	 * 初始化数据
	 */
	private void initData(){

		// The registration request runs in parallel with the rest of setup; its results only reach
		// shared preferences and never touch the views.
		new MyAsyncTask().execute();
		
		mImg.setDrawables(mDrawableLists);
		// 初始化引导页视图列表
		pager.setAdapter(new MyViewPagerAdapter(views));
		pager.setOnPageChangeListener(this);

		//初始化页卡滚动导航栏
		initPoint(views.size());
		// finish() removes the guide from the back stack, so Back from WanningActivity does not
		// return here.
		iv_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuideActivity.this, WanningActivity.class);
				startActivity(intent);
				finish();
				// The custom transition is applied only when AnimUtil.version is greater than 5.
				if(AnimUtil.version > 5){
					overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
				}
				
			}
		});
	}


	/**
	 * 第一页显示动画
	 */
	private void initAnim1(){
		
		// The image moves from one screen width to the right to 1 px from its layout position in
		// 200 ms; with width 1080 that is a 1079 px slide.
		final TranslateAnimation animation_shoji = new TranslateAnimation(width, 1, 0, 0);
		animation_shoji.setDuration(200);

		TranslateAnimation animation_bag = new TranslateAnimation(-width, 1, 0, 0);
		animation_bag.setDuration(200);

		AlphaAnimation  animation_text = new AlphaAnimation(0, 1);
		animation_text.setDuration(200);
		
		// Clears any animation still attached from an earlier visit, so returning to page one
		// replays the entrance.
		iv_shouji1.clearAnimation();
		iv_text1.clearAnimation();
		
		iv_shouji1.setAnimation(animation_shoji);
		iv_bag.setAnimation(animation_bag);

		// One AlphaAnimation instance is shared by both text images, so they fade in on a single
		// timeline.
		iv_text1.setAnimation(animation_text);
		iv_text1_1.setAnimation(animation_text);
		
	}

	/**
	 * 第二页显示动画
	 */
	private void initAnim2(){

		
		// Page two reverses page one's directions: the bijiben image enters from the right and the
		// phone image from the left.
		TranslateAnimation animation_bijiben = new TranslateAnimation(width, 1, 0, 0);
		animation_bijiben.setDuration(200);

		TranslateAnimation animation_shoji = new TranslateAnimation(-width, 1, 0, 0);
		animation_shoji.setDuration(200);

		AlphaAnimation  animation_text = new AlphaAnimation(0, 1);
		animation_text.setDuration(200);
		
		bijiben.setAnimation(animation_bijiben);
		
		iv_shouji2.clearAnimation();
		iv_text2.clearAnimation();
		
		iv_shouji2.setAnimation(animation_shoji);
		iv_text2.setAnimation(animation_text);
		iv_text1_2.setAnimation(animation_text);
		
	}
	
	/**
	 * 第三页显示动画
	 */

	private void initAnim3(){

		
		TranslateAnimation animation_shangchang = new TranslateAnimation(width, 1, 0, 0);
		animation_shangchang.setDuration(200);

		TranslateAnimation animation_shoji = new TranslateAnimation(-width, 1, 0, 0);
		animation_shoji.setDuration(200);

		// This text fade starts at 10% opacity rather than fully transparent.
		AlphaAnimation  animation_text = new AlphaAnimation(0.1f, 1);
		animation_text.setDuration(200);

		shangchang.setAnimation(animation_shangchang);
		
		iv_shouji3.clearAnimation();
		iv_text3.clearAnimation();
		
		iv_shouji3.setAnimation(animation_shoji);
		iv_text3.setAnimation(animation_text);
		iv_text1_3.setAnimation(animation_text);
	}
	
	/**
	 * 设置底部小点
	 * @param length
	 */
	private void initPoint(int length){
		// Each dot is the LinearLayout child at the same index, so the layout needs at least
		// length ImageView children in page order. The tag keeps that index for onClick.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.point);
		points = new ImageView[length];
		for(int i = 0; i < length; i++){
			points[i] = (ImageView) linearLayout.getChildAt(i);//根据布局文件中的顺序获取到每个指示点
			// An enabled dot is drawn as unselected; the current dot is the one disabled.
			points[i].setEnabled(true);//都设为灰色
			points[i].setOnClickListener(this);
			points[i].setTag(i);
		}

		currentIndex = 0;
		//设置为高亮
		points[currentIndex].setEnabled(false);
	}

	/**
	 * 页面滚动时动画事件
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

		// While isClick is false, the latest state and the current position are recorded on every
		// state change.
		if(!isClick){
			scrollState = state;
			preSelectedPage = position;
		}

		// State 1 is dragging and 2 is settling. Only while a finger drags does onPageScrolled
		// fade pages; otherwise it resets every alpha to 1.
		if(state == 1){
			isScrolling = true;
		}else{
			isScrolling = false;
		}

		if (state == 2){
			left = false;
			right =false;
		}
	}

    /**
     *
     * @param page  当前页面索引
     * @param offset  页面滚动百分比
     * @param offsetPixels 滚动距离，单位像素
     */
	@Override
	public void onPageScrolled(int page, float offset, int offsetPixels) {

		mImg.setOffset(offset);
		mImg.setPosition(page);
		mImg.invalidate();

		if (isScrolling){
			
			// The direction is found by comparing with the previous callback's pixel offset.
			// lastValue starts at -1, so the first frame of a drag, with offsetPixels of 0 or
			// more, takes the leftward branch.
			if(lastValue > offsetPixels){//递减，向右侧滑动
				right = true;
				left = false;
				if(right){
					
					
					// Dragging toward the previous page, the offset falls from 1 to 0 and becomes
					// the alpha of the page being left. On page two, an offset of 0.7 gives view2
					// an alpha of 0.7. Skipping offset 0 keeps a page from going fully transparent
					// at rest.
					if(position == 2 && offset != 0){
						view3.setAlpha( offset);
						view2.setAlpha( 1 );
						view1.setAlpha( 1 );
						
					}else if(position == 1 && offset != 0){
						view1.setAlpha( 1 );
						view2.setAlpha( offset );
						view3.setAlpha( 1 );
					}
					else if(position == 0 && offset != 0){
						view1.setAlpha(offset );
						view2.setAlpha( 1 );
						view3.setAlpha( 1 );
					}
				}
			}else if(lastValue < offsetPixels){ //递增，向左侧滑动
				right = false;
				left = true;
				if(left){
					// Dragging toward the next page, the offset rises from 0. The page being left
					// gets 1 - offset, so an offset of 0.3 on page one gives view1 an alpha of
					// 0.7.
					if(position == 0 && offset != 0){
						view1.setAlpha(1- offset);
						view2.setAlpha( 1);
						view3.setAlpha( 1);
					}else if(position == 1 && offset != 0){
						view2.setAlpha(1- offset);
						view1.setAlpha( 1 );
						view3.setAlpha( 1);
					}else if(position == 2 && offset != 0){
						view3.setAlpha(1- offset);
						view2.setAlpha( 1);
						view1.setAlpha( 1);
					}
				}
			}else if(lastValue == offsetPixels){ // 相等，停止滑动
				left = false;
				right = false;
				view1.setAlpha(1);
				view2.setAlpha(1);
				view3.setAlpha(1);
			}
		}else{ // 处于停止状态
			view1.setAlpha(1);
			view2.setAlpha(1);
			view3.setAlpha(1);
		}
		// Saved for the direction comparison in the next callback.
		lastValue = offsetPixels;

		// Visibility follows position, the last selected page, not the page argument. Only
		// neighbouring pages' images are hidden: position 0 leaves page three's images as they
		// are, and position 2 leaves page one's.
		if(position == 0){
			iv_shouji1.setVisibility(View.VISIBLE);
			iv_bag.setVisibility(View.VISIBLE);
			iv_text1.setVisibility(View.VISIBLE);
			iv_text1_1.setVisibility(View.VISIBLE);
			
			iv_shouji2.setVisibility(View.GONE);
			bijiben.setVisibility(View.GONE);
			iv_text2.setVisibility(View.GONE);
			iv_text1_2.setVisibility(View.GONE);
		}else if(position == 1){
			iv_shouji1.setVisibility(View.GONE);
			iv_bag.setVisibility(View.GONE);
			iv_text1.setVisibility(View.GONE);
			iv_text1_1.setVisibility(View.GONE);
			
			iv_shouji2.setVisibility(View.VISIBLE);
			bijiben.setVisibility(View.VISIBLE);
			iv_text2.setVisibility(View.VISIBLE);
			iv_text1_2.setVisibility(View.VISIBLE);
			
			iv_shouji3.setVisibility(View.GONE);
			shangchang.setVisibility(View.GONE);
			iv_text3.setVisibility(View.GONE);
			iv_text1_3.setVisibility(View.GONE);
		}else if(position == 2){

			iv_shouji2.setVisibility(View.GONE);
			bijiben.setVisibility(View.GONE);
			iv_text2.setVisibility(View.GONE);
			iv_text1_2.setVisibility(View.GONE);
			
			iv_shouji3.setVisibility(View.VISIBLE);
			shangchang.setVisibility(View.VISIBLE);
			iv_text3.setVisibility(View.VISIBLE);
			iv_text1_3.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageSelected(int page) {
		
		// Stored before the animation runs so that onPageScrolled's fading and visibility use the
		// newly selected page.
		position = page;
		setCurDot(page);
		
		if(page == 0){
			initAnim1();
		}else if(page == 1){
			initAnim2();
		}else if(page == 2){
			initAnim3();
		}
		
	}


	/*
	 * 点击底部小点事件
	 */
	@Override
	public void onClick(View v) {
		// The tag is the Integer index set in initPoint. Moving the pager can also trigger
		// onPageSelected, and setCurDot then does nothing once currentIndex already matches.
		int position = (Integer)v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	/**
	 * 设置当前页面的位置
	 */
	private void setCurView(int position){
		if (position < 0 || position >= 4) {
			return;
		}

		pager.setCurrentItem(position);
	}

	/**
	 * 设置当前的小点的位置
	 */
	private void setCurDot(int positon){
		// Swaps the highlight by disabling the new dot and enabling the old one. The early return
		// when the index is unchanged keeps the current dot from being re-enabled.
		if (positon < 0 || positon > 3 || currentIndex == positon) {
			return;
		}

		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);

		currentIndex = positon;
	}
	
	
	/**
	 * Sends a POST with no body to URLUtil.registerTryUser with 3-second connect and read
	 * timeouts. Any status other than 200, or any exception, yields null.
	 */
	class MyAsyncTask extends AsyncTask<String, Integer, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(URLUtil.registerTryUser);
				conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(3000);
				conn.setRequestMethod("POST");
				int code = conn.getResponseCode();
				if (code == 200) {
					byte[] bt = IOUtil.readStream(conn.getInputStream());
					// Decoded with the platform default charset.
					return new String(bt);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the UI thread. A null result is skipped; otherwise the JSON "code"
			// field, which is separate from the HTTP status, must be 200. "data" holds a JSON
			// string that is parsed a second time.
			if (result!=null) {
				try {
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("code");
					if (code == 200) {
						JSONObject jsonData = new JSONObject(obj.getString("data"));
						String uuid = jsonData.getString("uuid");
						String verifyCode = jsonData.getString("verifyCode");
						// The credentials are saved before the login task starts, so they are kept
						// even if the login request then fails.
						SharePrefUtil.saveString(GuideActivity.this, "TryUserName", uuid);
						SharePrefUtil.saveString(GuideActivity.this, "TryUserPassword", verifyCode);
						// Chained here so the login only starts after registration succeeds; the
						// uuid and verifyCode become params[0] and params[1] of TryLoginAsyncTask.
						new TryLoginAsyncTask().execute(uuid,verifyCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			super.onPostExecute(result);
		}
	}
	
	class TryLoginAsyncTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				// Sends the uuid and verifyCode from MyAsyncTask as GET query parameters, with the
				// same 3-second timeouts and the same null result on failure.
				URL url = new URL(URLUtil.tryUserlogin+"?uuid="+params[0]+"&verifyCode="+params[1]);
				conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(3000);
				conn.setRequestMethod("GET");
				int code = conn.getResponseCode();
				if (code == 200) {
					byte[] bt = IOUtil.readStream(conn.getInputStream());
					return new String(bt);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 请求失败时没有返回数据
			if (result == null) {
				return;
			}
			// Unlike registration, no JSON "code" field is checked here. If "data" or "userId" is
			// missing, the JSONException skips all three saves, so the userId and both flags are
			// stored together or not at all.
			try {
				JSONObject obj = new JSONObject(result);
				String data = obj.getString("data");
				JSONObject jsonUserId = new JSONObject(data);
				int userId = jsonUserId.getInt("userId");
				SharePrefUtil.saveInt(GuideActivity.this, "userId", userId);
				SharePrefUtil.saveBoolean(GuideActivity.this, "isTry", true);
				SharePrefUtil.saveBoolean(GuideActivity.this, "isFirstLogin", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
