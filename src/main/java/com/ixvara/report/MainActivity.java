/*
 * Drives the home screen: on every resume it builds the init URL from the stored userId, fetches
 * it with a GET on a background task, and passes the text to setData. setData parses it into
 * appBean and fills the student's name, photo, trend subject, score and arc, or falls back to
 * placeholders plus the guide page or the sliding menu. A left sliding menu holds a MenuFragment
 * tagged "MENU", which is replaced at creation, on each resume and after each fetch. Clicks from
 * the title bar, bottom tabs, guide page and a top popup all pass through one onClick switch, and
 * the popup's share item opens an ActionSheet whose item positions select QQ zone, QQ or one of
 * two WeChat shares.
 */
package com.ixvara.report;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.activity.AddGrade;
import com.ixvara.report.activity.GradeAnalyze;
import com.ixvara.report.activity.GradeJiLuList;
import com.ixvara.report.activity.PersonalCenter;
import com.ixvara.report.activity.ShoppingcarActivity;
import com.ixvara.report.activity.SpecialStore;
import com.ixvara.report.activity.WrongNote;
import com.ixvara.report.bean.AppBean;
import com.ixvara.report.fragment.MenuFragment;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.ImageLoader;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.SharePrefUtil;
import com.ixvara.report.utils.ShareWXUtil;
import com.ixvara.report.utils.ToastUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.view.ActionSheet;
import com.ixvara.report.view.RoundImageView;
import com.ixvara.report.view.ShowGuidePage;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;
import com.triggertrap.seekarc.SeekArc;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The activity is its own click listener for every view wired in initData, onResume and
 * initPopView, and the ActionSheet's item listener, so a new button needs a case in onClick keyed
 * by its view id.
 */
public class MainActivity extends SlidingFragmentActivity implements
		View.OnClickListener ,ActionSheet.MenuItemClickListener{

	protected static final String Tag = String.valueOf(MainActivity.class) + "";
	private static final String AppID = "YOUR_QQ_APP_ID";
	private Dialog dialog;

	private SlidingMenu slidingMenu;

	private ImageView bar_left_icon;
	private ImageView bar_right_icon;
	private TextView bar_centre_text;
	private RoundImageView iv_about;
	private RelativeLayout rl_name;
	private TextView add_grade;

	private TextView right_more_click;
	
	private TextView left_more_click;
	
	/**
	 * Guide overlay shown the first time the server returns no student; whether it is showing also
	 * decides whether Back goes through the exit check.
	 */
	private ShowGuidePage show_page;
	private RoundImageView show_page_circle;
	private ImageView imageView2, imageView3;
	private ImageView share_qq, share_qq_space;
	private Intent intent;
	/**
	 * Created on the first showTopWindow call and reused afterwards; contentView1 below is the
	 * inflated popup layout whose buttons initPopView wires.
	 */
	private PopupWindow popuWindow1;
	private View contentView1;

	// QQ分享变量设置
	private Tencent mTencent;
	private String SHARE_TITLE = "成绩变动";
	/**
	 * Filled by setData according to the trend direction and read by both QQ shares; it stays
	 * empty until a score summary arrives, so an early share sends an empty summary.
	 */
	private String SHARE_SUMMARY = "";

	private String SHARE_TARGET_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ixvara.report";
	private String SHARE_IMAGE_URL = "http://static.example/iocn_256.png";

	private SeekArc seekArc;
	private TextView rb1, rb2, rb3, rb4;
	private TextView student_name;
	private TextView subjects;
	private TextView score;

	private ImageLoader imageLoader;
	private static final String APP_ID = "YOUR_WX_APP_ID";

	// 动画设置
	private AnimationSet set;
	/**
	 * Init endpoint for the current user, rebuilt in onCreate and onResume so a userId changed in
	 * preferences is picked up; a missing userId gives 0 in the path.
	 */
	private String path;
	/**
	 * Result of the last setData; null until the first response is parsed, and replaced, possibly
	 * with null, by each later fetch.
	 */
	private AppBean appBean;

	// 上一次按返回键的时间
	private long firstTime = 0;

	public void onCreate(Bundle savedInstanceState) {

		// The window feature must be requested before setContentView, and the views must exist
		// before initView looks them up, which fixes this order.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		AppManager am = AppManager.getAppManager();
		am.addActivity(this);
		setContentView(R.layout.activity_main);

		TCAgent.setReportUncaughtExceptions(true);

		int userId = SharePrefUtil.getInt(this, "userId", 0);
		this.path = URLUtil.getURL() + "/report_card/v02/init/" + userId;

		// 向微信注册应用
		ShareWXUtil.regToWx(this);

		// initView must run before initData, which dereferences every view it looks up;
		// initSlidingMenu then supplies the R.id.menu container that later fragment replacements
		// target.
		initView();
		initData();
		initSlidingMenu();

	}

	/**
	 * rb4 is not looked up here; it is first assigned in onResume, so code that runs between
	 * onCreate and onResume must not use it.
	 */
	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_right_icon = (ImageView) findViewById(R.id.bar_right_icon);

		bar_centre_text = (TextView) findViewById(R.id.bar_centre_text);
		iv_about = (RoundImageView) findViewById(R.id.iv_about);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		add_grade = (TextView) findViewById(R.id.add_grade);

		right_more_click = (TextView) findViewById(R.id.right_more_click);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		
		show_page = (ShowGuidePage) findViewById(R.id.show_page);
		show_page_circle = (RoundImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);

		share_qq = (ImageView) findViewById(R.id.share_qq);
		share_qq_space = (ImageView) findViewById(R.id.share_qq_space);

		seekArc = (SeekArc) findViewById(R.id.seekArc);
		rb1 = (TextView) findViewById(R.id.rb1);
		rb2 = (TextView) findViewById(R.id.rb2);
		rb3 = (TextView) findViewById(R.id.rb3);

		student_name = (TextView) findViewById(R.id.student_name);
		subjects = (TextView) findViewById(R.id.subjects);
		score = (TextView) findViewById(R.id.score);
	}

	private void initData() {
		bar_centre_text.setText("首页");
		// The left and right bar icons carry the menu and popup actions; the two text buttons
		// hidden below stay clickable by id but are not visible.
		bar_left_icon.setBackgroundResource(R.drawable.sidbar_btn);
		bar_right_icon.setBackgroundResource(R.drawable.data);
		right_more_click.setVisibility(View.GONE);
		left_more_click.setVisibility(View.GONE);
		seekArc.setRoundedEdges(true);
		seekArc.invalidate();

		// initTencent here creates the QQ client that shareToQQ reuses and onActivityResult
		// forwards to.
		imageLoader = new ImageLoader(this);
		// 初始化腾讯
		initTencent();

		// 设置点击事件
		show_page_circle.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
		right_more_click.setOnClickListener(this);
		bar_left_icon.setOnClickListener(this);
		bar_right_icon.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rb1.setOnClickListener(this);
		rb2.setOnClickListener(this);
		rb3.setOnClickListener(this);

		share_qq.setOnClickListener(this);
		share_qq_space.setOnClickListener(this);

		add_grade.setOnClickListener(this);

		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);

	}

	/**
	 * On each return to the screen this rebuilds the entrance animation, re-resolves views and
	 * listeners, starts a new fetch and swaps in a fresh menu fragment.
	 */
	protected void onResume() {
		super.onResume();

		TCAgent.onResume(this);
		TCAgent.onPageStart(this, "Home_Page");
		// 动画设置
		RotateAnimation ra = new RotateAnimation(270, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ScaleAnimation sca = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		set = new AnimationSet(true);
		set.addAnimation(sca);
		set.addAnimation(ra);
		set.setDuration(2000);

		// Attaches the set to the arc; showSelectedStudent later replays this same object with
		// startAnimation, so it needs onResume to have run first.
		seekArc.setAnimation(set);

		int userId = SharePrefUtil.getInt(this, "userId", 0);
		this.path = URLUtil.getURL() + "/report_card/v02/init/" + userId;

		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_right_icon = (ImageView) findViewById(R.id.bar_right_icon);

		bar_centre_text = (TextView) findViewById(R.id.bar_centre_text);
		iv_about = (RoundImageView) findViewById(R.id.iv_about);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		rb1 = (TextView) findViewById(R.id.rb1);
		rb2 = (TextView) findViewById(R.id.rb2);
		rb3 = (TextView) findViewById(R.id.rb3);
		rb4 = (TextView) findViewById(R.id.rb4);

		student_name = (TextView) findViewById(R.id.student_name);
		subjects = (TextView) findViewById(R.id.subjects);
		score = (TextView) findViewById(R.id.score);

		// The custom asset font is applied only to the score number.
		Typeface font = Typeface
				.createFromAsset(getAssets(), "fonts/FZLTCXHJW.ttf");
		score.setTypeface(font);

		bar_centre_text.setText("首页");
		bar_left_icon.setBackgroundResource(R.drawable.sidbar_btn);
		bar_right_icon.setBackgroundResource(R.drawable.data);

		bar_left_icon.setOnClickListener(this);
		bar_right_icon.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rb1.setOnClickListener(this);
		rb2.setOnClickListener(this);
		rb3.setOnClickListener(this);
		rb4.setOnClickListener(this);

		imageLoader = new ImageLoader(this);

		// The task runs asynchronously, so the block below still sees appBean from the previous
		// fetch, null on the first resume, and shows that photo until setData replaces it.
		new MyAsyncTask().execute();

		if (appBean != null) {
			if (appBean.data != null) {
				if (appBean.data.selectedStudentInfo != null) {
					String imgUrl = appBean.data.selectedStudentInfo.photo;
					imageLoader.DisplayImage(imgUrl, iv_about);
				}
			}
		}

		// 动态改变菜单中的值
		MenuFragment menuFragment = new MenuFragment();
		// The replacement and getMenuFragment use the same "MENU" tag; changing one requires
		// changing the other.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu, menuFragment, "MENU").commit();
		this.getMenuFragment().myAdapter.notifyDataSetChanged();

	}

	/**
	 * Fetches the init JSON off the main thread and returns it as text, or null on a non-200
	 * status or any exception; onPostExecute runs on the main thread, so setData can touch views.
	 */
	private class MyAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(path);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				// Connect timeout is 200000 ms, that is 200 s, and read timeout 50000 ms, that is
				// 50 s.
				conn.setConnectTimeout(200000);
				conn.setReadTimeout(50000);
				conn.connect();
				if (conn.getResponseCode() == 200) {
					InputStream in = conn.getInputStream();
					byte[] data = IOUtil.readStream(in);
					// new String(data) decodes the bytes with the platform default charset.
					return new String(data);
				} else {
					ToastUtil.showToast(MainActivity.this, "亲，您的网络异常，请检查网络", Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				Log.i("MainActivity-------", result);
				setData(result);
			} else {
				Toast.makeText(MainActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}

			// commitAllowingStateLoss lets the menu swap go through even when the response arrives
			// after the activity has saved its state, where commit would throw.
			MenuFragment menuFragment = new MenuFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu, menuFragment, "MENU")
					.commitAllowingStateLoss();

		}

	}

	/**
	 * When a selected student exists, this fills the name and photo and, if a score summary is
	 * present, the trend text, share summary, arc and score. Otherwise it resets the header to
	 * placeholders and either shows the guide page once or opens the menu.
	 */
	public void setData(String result) {
		appBean = JsonUtil.processData(result);
		if (appBean != null && appBean.data != null
				&& appBean.data.selectedStudentInfo != null) {
			String name = appBean.data.selectedStudentInfo.name;
			if (appBean.data.scoreSummary != null) {

				int trendDirection = appBean.data.scoreSummary.trendDirection;
				String subjectName = appBean.data.scoreSummary.subjectName;
				int trendValue = appBean.data.scoreSummary.trendValue;

				// Only directions 1, -1 and 0 set a summary; any other value leaves SHARE_SUMMARY
				// as it was.
				if (trendDirection == 1) {
					SHARE_SUMMARY = "[号外]"
							+ appBean.data.selectedStudentInfo.name
							+ "最近" + subjectName + "上升了" + trendValue
							+ "分，快来赞！用实际行动鼓励他！";
					subjects.setText(subjectName + " 上升");

				} else if (trendDirection == -1) {
					SHARE_SUMMARY = "[求助]"
							+ appBean.data.selectedStudentInfo.name
							+ "最近" + subjectName + "下降了" + trendValue
							+ "分，请静静的留下你鼓励的话！";
					subjects.setText(subjectName + " 下降");

				} else if (trendDirection == 0) {
					SHARE_SUMMARY = "[广播]"
							+ appBean.data.selectedStudentInfo.name
							+ "最近" + subjectName + "成绩平稳，快来赞！给他一把力量！";

				}
				// The arc has three steps. trendValue 25 gives 100, 12 gives 20, and 0 or a
				// negative value gives 0; only the middle band disables the arc. For direction 1,
				// subject "数学" and value 12, the label reads "数学 上升", the arc shows 20 and the
				// score "12".
				if (trendValue > 20) {
					seekArc.setProgress(100);

					seekArc.setEnabled(true);

				} else if (trendValue <= 20 && trendValue >= 1) {
					seekArc.setProgress(20);
					seekArc.setEnabled(false);

				} else {
					seekArc.setProgress(0);
					seekArc.setEnabled(true);
				}
				seekArc.invalidate();
				score.setText(trendValue + "");

			}
			student_name.setText(name);
			String imgUrl = appBean.data.selectedStudentInfo.photo;
			imageLoader.DisplayImage(imgUrl, iv_about);
			// Once a student has loaded, the guide is marked as seen, so later empty responses
			// open the menu instead.
			SharePrefUtil.saveBoolean(this, "isShowPage", false);
		} else {
			// 显示引导页
			boolean isShowPage = SharePrefUtil.getBoolean(this,
					"isShowPage", true);

			if (isShowPage) {
				SharePrefUtil.saveBoolean(this, "isShowPage", false);
				show_page.show();

			} else {
				this.toggle();
			}

			// Placeholders replace whatever a previous successful fetch displayed.
			iv_about.setImageResource(R.drawable.default_student);
			student_name.setText("--");
			score.setText("0");
			subjects.setText("--");

		}
	}

	/**
	 * Back is handled only while the guide is hidden. Presses at 10000 ms and then 11500 ms are
	 * 1500 ms apart, so the second ends the process; a press at 13000 ms instead would be 3000 ms
	 * after the first and show the hint again. While the guide shows, and for any other key, false
	 * lets default handling run.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();

			if (!show_page.isShow()) {
				if (secondTime - firstTime > 2000) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					firstTime = secondTime;
				} else {
					System.exit(0);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Init sliding menu.
	 */
	private void initSlidingMenu() {
		// menu_frame provides the R.id.menu container that every MenuFragment replacement in this
		// class targets.
		setBehindContentView(R.layout.menu_frame);
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setShadowWidth(5);
		slidingMenu.setFadeEnabled(true);
		// Margin touch mode lets a drag open the menu only from the screen edge, so the arc and
		// tabs still receive taps.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		MenuFragment menuFragment = new MenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu, menuFragment, "MENU").commit();
	}

	/**
	 * Returns null if no fragment with the "MENU" tag has been added yet.
	 */
	public MenuFragment getMenuFragment() {
		return ((MenuFragment) getSupportFragmentManager().findFragmentByTag(
				"MENU"));
	}

	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		// Build.VERSION.SDK is the API level as a string; the custom transitions below are applied
		// only above level 5.
		int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		switch (v.getId()) {
		// Any of the guide page's three images dismisses it, and only if it is showing.
		case R.id.imageView1:
		case R.id.imageView3:
		case R.id.imageView2:
			if(show_page.isShow()){
			show_page.dismiss();
			}
			break;
		case R.id.rl_name:
		case R.id.left_more_click:
		case R.id.bar_left_icon:
			this.toggle();
			break;
		// Adding a grade slides in from the left, while the bottom tabs below slide up from the
		// bottom.
		case R.id.add_grade:
			intent = new Intent(getApplicationContext(), AddGrade.class);
			startActivity(intent);
			if (sdkVersion > 5) {
				this.overridePendingTransition(R.anim.push_left_in,
						R.anim.alphanormal);
			}
			break;

		case R.id.rb1:
			intent = new Intent(getApplicationContext(), GradeAnalyze.class);
			startActivity(intent);
			if (sdkVersion > 5) {
				this.overridePendingTransition(R.anim.bottom_to_top,
						R.anim.alphaout);
			}
			break;

		case R.id.rb2:
			intent = new Intent(getApplicationContext(), WrongNote.class);
			startActivity(intent);
			if (sdkVersion > 5) {
				this.overridePendingTransition(R.anim.bottom_to_top,
						R.anim.alphaout);
			}
			break;

		case R.id.rb4:
			intent = new Intent(getApplicationContext(), SpecialStore.class);
			startActivity(intent);
			if (sdkVersion > 5) {
				this.overridePendingTransition(R.anim.bottom_to_top,
						R.anim.alphaout);
			}
			break;

		case R.id.rb3:
			intent = new Intent(getApplicationContext(), PersonalCenter.class);
			startActivity(intent);
			if (sdkVersion > 5) {
				this.overridePendingTransition(R.anim.bottom_to_top,
						R.anim.alphaout);
			}
			break;

		// Both the icon and the hidden text button open the popup anchored under the title text.
		case R.id.bar_right_icon:
		case R.id.right_more_click:
			showTopWindow(bar_right_icon);
			break;

		// The pop_rb cases come from popup buttons that initPopView registers with this listener.
		case R.id.pop_rb1:
			intent = new Intent(MainActivity.this, GradeJiLuList.class);
			startActivity(intent);
			if (sdkVersion > 5) {
				this.overridePendingTransition(R.anim.push_left_in,
						R.anim.alphanormal);
			}
			break;

		case R.id.pop_rb2:
			intent = new Intent(MainActivity.this, ShoppingcarActivity.class);
			startActivity(intent);
			if (sdkVersion > 5) {
				this.overridePendingTransition(R.anim.push_left_in,
						R.anim.alphanormal);
			}
			break;

		case R.id.pop_rb3:
			// The sheet theme is set before the sheet is built, and the popup that launched it is
			// then closed.
			setTheme(R.style.ActionSheetStyleIOS7);
			showActionSheet();
			popuWindow1.dismiss();
			break;

		}
	}
	
	    //单独分享
		public void showActionSheet(){
			ActionSheet menuView = new ActionSheet(this);
			menuView.setCancelButtonTitle("取消");
			menuView.addItems("分享到QQ空间","分享到QQ","分享到微信朋友圈","分享到微信好友");
			menuView.setItemClickListener(this);
			menuView.setCancelableOnTouchMenuOutside(true);
			menuView.showMenu();
		}

		// 分享菜单点击回调
		@Override
		public void onItemClick(int itemPosition) {
			switch (itemPosition) {
			case 0:
				shareToQQzone();
				break;
				
			case 1:
				shareToQQ();
				break;
				
			case 2:
				ShareWXUtil.shareToWXFriend(true,this);
				break;
				
			case 3:
				ShareWXUtil.shareToWXFriend(false,this);
				break;

			default:
				break;
			}
		}

	/**
	 * Builds the full-screen popup once; on every call it re-attaches a tap-to-dismiss listener on
	 * the whole content, shows the popup below the title, and wires its buttons through
	 * initPopView.
	 */
	private void showTopWindow(View parent) {
		if (popuWindow1 == null) {
			// 获取弹出窗口布局的视图
			contentView1 = LayoutInflater.from(this).inflate(
					R.layout.popwindow_top_mainactivity, null);
			// 创建全屏的PopupWindow实例
			popuWindow1 = new PopupWindow(contentView1,
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
		}
		contentView1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (popuWindow1.isShowing()) {
					// 销毁 隐藏弹出窗口
					popuWindow1.dismiss();
				}
			}
		});
		// A background drawable, here fully transparent colour 0, together with
		// setOutsideTouchable, lets touches outside the popup dismiss it.
		ColorDrawable cd = new ColorDrawable(0);
		popuWindow1.setBackgroundDrawable(cd);
		
		popuWindow1.setOutsideTouchable(true);
		popuWindow1.setFocusable(true); 
		// Offsets of 48 px to the right and 48 px down from the title text.
		popuWindow1.showAsDropDown(bar_centre_text, 48, 48);
		
		popuWindow1.update();
		
		this.initPopView();
	}

	/**
	 * The buttons are looked up in contentView1, not in the activity, so showTopWindow must have
	 * inflated it first.
	 */
	private void initPopView() {

		ImageView pop_rb1 = (ImageView) contentView1.findViewById(R.id.pop_rb1);
		ImageView pop_rb2 = (ImageView) contentView1.findViewById(R.id.pop_rb2);
		ImageView pop_rb3 = (ImageView) contentView1.findViewById(R.id.pop_rb3);
		pop_rb1.setOnClickListener(this);
		pop_rb2.setOnClickListener(this);
		pop_rb3.setOnClickListener(this);
		
	}

	/**
	 * Sends the same title, summary and link as shareToQQ, but with the image wrapped in a list.
	 * Of the three callbacks, only cancel shows a toast.
	 */
	private void shareToQQzone() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);// 类型
		params.putString("title", SHARE_TITLE);// 标题
		params.putString("summary", SHARE_SUMMARY);// 摘要
		params.putString("targetUrl", SHARE_TARGET_URL);// 内容地址
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(SHARE_IMAGE_URL);
		params.putStringArrayList("imageUrl", imageUrls);// 图片地址
		params.putInt("cflag", 1);
		// This local instance shadows the mTencent field and is built with the activity rather
		// than the application context.
		Tencent mTencent = Tencent.createInstance(AppID, this);
		mTencent.shareToQzone(this, params, new IUiListener() {

			@Override
			public void onError(UiError arg0) {

			}

			@Override
			public void onComplete(Object arg0) {

			}

			@Override
			public void onCancel() {
				Toast.makeText(MainActivity.this, "取消分享", Toast.LENGTH_SHORT)
						.show();

			}

		});
	}

	/**
	 * Reuses mTencent, creating it first if it is null; appName is the app label with AppID
	 * appended.
	 */
	private void shareToQQ() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);// 类型
		params.putString("title", SHARE_TITLE);// 标题
		params.putString("summary", SHARE_SUMMARY);// 摘要
		params.putString("targetUrl", SHARE_TARGET_URL);// 内容地址
		params.putString("imageUrl", SHARE_IMAGE_URL);// 图片地址
		params.putString("appName", "成长成绩单" + AppID);// 应用名称

		if (mTencent == null) {
			initTencent();
		}
		mTencent.shareToQQ(this, params, new IUiListener() {

			@Override
			public void onError(UiError arg0) {

			}

			@Override
			public void onComplete(Object arg0) {

			}

			@Override
			public void onCancel() {
			}

		});

	}

	/**
	 * The client is bound to the application context and kept in the field that shareToQQ and
	 * onActivityResult read.
	 */
	public void initTencent() {
		mTencent = Tencent.createInstance(AppID, getApplicationContext());
	}

	/**
	 * Replays the entrance animation and updates only the name and photo; score, subject, arc and
	 * share text keep their values from the last fetch, and studentId is not used.
	 */
	public void showSelectedStudent(String name, String photo, int studentId) {

		seekArc.startAnimation(set);
		student_name.setText(name);
		imageLoader.DisplayImage(photo, iv_about);
	}

	/**
	 * Ends the "Home_Page" analytics page that onResume started, under the same name.
	 */
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		TCAgent.onPageEnd(this, "Home_Page");

	}

	/**
	 * Forwards results to the QQ client held in mTencent so its share listeners receive their
	 * callbacks.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

}
