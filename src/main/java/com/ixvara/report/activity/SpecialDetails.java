/*
 * Shows a topic detail screen: it reads a serialized Data object from the launching Intent, draws
 * its image in a fixed-height list header, and lists its content entries in a ListView. Each entry
 * gets one of nine row layouts, chosen from its type and align strings. Tapping a link row starts
 * a background HTTP GET built from the current user id and the entry's id. On a 200 response the
 * JSON "data" member is parsed and GoodsDetailActivity is opened with the parsed id. The back
 * icon, the back key and the left_more_click view all finish the activity, with transition
 * animations when AnimUtil.version > 5.
 */
package com.ixvara.report.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.HeadBean.Data;
import com.ixvara.report.bean.HeadBean.SpecialContent;
import com.ixvara.report.bean.SpecailStoreBean.SpecailGoodsInfo;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.ImageCompressUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.URLUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题详情页
 */
public class SpecialDetails extends FragmentActivity implements OnClickListener {
	private TextView bar_center_text;
	private ImageView bar_left_icon;
	ListView specail_detail_goodsListview;
	private ImageView specail_detail_goodsPhoto;
	private LinearLayout headerLayout;
	/**
	 * Topic passed in under the extra key "headBean.data"; initData reads its specialPath and
	 * specialContent directly, so the launching Intent must carry this extra.
	 */
	private Data data;
	private TextView left_more_click;
	/**
	 * Display width in pixels, read once in onCreate and handed to ImageCompressUtil.imCompress
	 * for every image and link row.
	 */
	private int width;
	/**
	 * Number of distinct row layouts; it must exceed the highest TYPE_ constant (8), because
	 * ListView requires getItemViewType to return values in 0..getViewTypeCount()-1.
	 */
	final int VIEW_TYPE = 9;
	/**
	 * Row type ids come in three families (image, text, link), each with left, right and center
	 * layouts; getItemViewType maps entries onto them and getView switches on them.
	 */
	final int TYPE_IV_LEFT = 0;
	final int TYPE_IV_RIGHT = 1;
	final int TYPE_IV_CENTER = 2;
	final int TYPE_TV_LEFT = 3;
	final int TYPE_TV_RIGHT = 4;
	final int TYPE_TV_CENTER = 5;
	final int TYPE_LINK_LEFT = 6;
	final int TYPE_LINK_RIGHT = 7;
	final int TYPE_LINK_CENTER = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_specialdetails);
		WindowManager wm = getWindowManager();

		width = wm.getDefaultDisplay().getWidth();

		// Cast to Data; the object sent by the caller must be this HeadBean.Data type or the cast
		// throws ClassCastException.
		data = (Data) getIntent().getSerializableExtra("headBean.data");

		// Order matters: initData writes into views and calls ImageLoader, both of which initView
		// finds or initializes first.
		initView();
		initData();

	}

	/**
	 * 初始化View
	 */
	private void initView() {
		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		specail_detail_goodsListview = (ListView) findViewById(R.id.specail_detail_goodsListview);
		left_more_click = (TextView) findViewById(R.id.left_more_click);

		// The header is a plain LinearLayout wrapping a full-width ImageView 450 pixels high;
		// FIT_XY stretches the topic image to fill that box regardless of its aspect ratio.
		headerLayout = new LinearLayout(this);

		specail_detail_goodsPhoto = new ImageView(this);
		specail_detail_goodsPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, 450);
		headerLayout.addView(specail_detail_goodsPhoto, lp1);

		// The header is added here, before initData calls setAdapter, since older Android versions
		// reject addHeaderView once an adapter is set.
		specail_detail_goodsListview.addHeaderView(headerLayout);

		left_more_click.setOnClickListener(this);
		// The ImageLoader singleton must be initialized before initData calls displayImage;
		// MyAdapter's constructor calls init again with a fresh configuration.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).build();
		ImageLoader.getInstance().init(config);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		bar_center_text.setText("专题详情");
		bar_left_icon.setBackgroundResource(R.drawable.back_left);

		// Loads the topic image from data.specialPath into the header image.
		ImageLoader.getInstance().displayImage(data.specialPath,
				specail_detail_goodsPhoto);

		bar_left_icon.setOnClickListener(this);

		// Rows come straight from data.specialContent; each entry's type, align, value and id
		// drive getItemViewType and getView.
		specail_detail_goodsListview.setAdapter(new MyAdapter(
				data.specialContent));

	}

	@Override
	public void onClick(View view) {
		// The back icon and left_more_click both close the screen and differ only in their exit
		// animation.
		switch (view.getId()) {
		case R.id.bar_left_icon:

			// overridePendingTransition only takes effect when called right after finish or
			// startActivity, so it follows finish here.
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}

			break;

		case R.id.left_more_click:
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphain,
						R.anim.top_to_bottom);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key mirrors the back icon (same animation), and the event still goes on to
		// super for default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adapter that turns each SpecialContent into an image, text or link row, using the ViewHolder
	 * pattern with a separate holder class per layout.
	 */
	class MyAdapter extends MyBaseAdapter<SpecialContent> {
		List<SpecialContent> list;
		LayoutInflater inflater;

		public MyAdapter(List<SpecialContent> list) {
			super(list);
			// Keeps its own reference to the entry list so getItemViewType and getView can read
			// entries by position.
			this.list = list;
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					SpecialDetails.this).build();
			ImageLoader.getInstance().init(config);
			inflater = LayoutInflater.from(SpecialDetails.this);
		}

		@Override
		public int getItemViewType(int position) {
			// Chooses the row type from the type/align strings; for example type "txt" with align
			// "center" returns TYPE_TV_CENTER (5). Any unmatched type or align falls through to
			// TYPE_IV_LEFT (0), so such an entry is drawn as a left image using its value as the
			// image source. A null type or align throws NullPointerException, because equals is
			// called on the field itself.
			if (list.get(position).type.equals("img")) {
				if (list.get(position).align.equals("left")) {
					return TYPE_IV_LEFT;
				} else if (list.get(position).align.equals("center")) {
					return TYPE_IV_CENTER;
				} else if (list.get(position).align.equals("right")) {
					return TYPE_IV_RIGHT;
				}

			} else if (list.get(position).type.equals("txt")) {
				if (list.get(position).align.equals("left")) {
					return TYPE_TV_LEFT;
				} else if (list.get(position).align.equals("center")) {
					return TYPE_TV_CENTER;
				} else if (list.get(position).align.equals("right")) {
					return TYPE_TV_RIGHT;
				}

			} else if (list.get(position).type.equals("link")) {
				if (list.get(position).align.equals("left")) {
					return TYPE_LINK_LEFT;
				} else if (list.get(position).align.equals("center")) {
					return TYPE_LINK_CENTER;
				} else if (list.get(position).align.equals("right")) {
					return TYPE_LINK_RIGHT;
				}

			}
			return TYPE_IV_LEFT;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Only the holder matching this row's type is assigned; the other eight stay null and
			// are never touched in the binding switch below.
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			ViewHolder3 holder3 = null;
			ViewHolder4 holder4 = null;
			ViewHolder5 holder5 = null;
			ViewHolder6 holder6 = null;
			ViewHolder7 holder7 = null;
			ViewHolder8 holder8 = null;
			ViewHolder9 holder9 = null;
			int type = this.getItemViewType(position);
			// A new row inflates the layout for its type, finds its child views once, and stores
			// them in a holder on the view's tag.
			if (convertView == null) {
				switch (type) {
				case TYPE_IV_LEFT:
					convertView = inflater.inflate(
							R.layout.item_specail_detail_iv_left, parent, false);
					holder1 = new ViewHolder1();
					holder1.item_specail_detail_iv_value_left = (ImageView) convertView
							.findViewById(R.id.item_specail_detail_iv_value_left);
					convertView.setTag(holder1);

					break;
				case TYPE_IV_RIGHT:
					convertView = inflater.inflate(
							R.layout.item_specail_detail_iv_right, parent,
							false);
					holder5 = new ViewHolder5();
					holder5.item_specail_detail_iv_value_right = (ImageView) convertView
							.findViewById(R.id.item_specail_detail_iv_value_right);
					convertView.setTag(holder5);

					break;
				case TYPE_IV_CENTER:
					convertView = inflater.inflate(
							R.layout.item_specail_detail_iv_center, parent,
							false);
					holder3 = new ViewHolder3();
					holder3.item_specail_detail_iv_value_center = (ImageView) convertView
							.findViewById(R.id.item_specail_detail_iv_value_center);
					convertView.setTag(holder3);

					break;
				case TYPE_TV_LEFT:
					convertView = inflater.inflate(
							R.layout.item_specail_detail_tv_left, parent,
							false);
					holder2 = new ViewHolder2();
					holder2.item_specail_detail_tv_value_left = (TextView) convertView
							.findViewById(R.id.item_specail_detail_tv_value_left);
					convertView.setTag(holder2);

					break;
				case TYPE_TV_RIGHT:
					convertView = inflater.inflate(
							R.layout.item_specail_detail_tv_right, parent,
							false);
					holder6 = new ViewHolder6();
					holder6.item_specail_detail_tv_value_right = (TextView) convertView
							.findViewById(R.id.item_specail_detail_tv_value_right);
					convertView.setTag(holder6);

					break;
				case TYPE_TV_CENTER:
					convertView = inflater.inflate(
							R.layout.item_specail_detail_tv_center, parent,
							false);
					holder4 = new ViewHolder4();
					holder4.item_specail_detail_tv_value_center = (TextView) convertView
							.findViewById(R.id.item_specail_detail_tv_value_center);
					convertView.setTag(holder4);

					break;
				case TYPE_LINK_LEFT:
					convertView = inflater
							.inflate(R.layout.item_specail_detail_link_left,
									parent, false);
					holder7 = new ViewHolder7();
					holder7.item_specail_detail_link_txt_left = (TextView) convertView
							.findViewById(R.id.item_specail_detail_link_txt_left);
					holder7.item_specail_detail_link_value_left = (ImageView) convertView
							.findViewById(R.id.item_specail_detail_link_value_left);
					convertView.setTag(holder7);

					break;
				case TYPE_LINK_RIGHT:
					convertView = inflater.inflate(
							R.layout.item_specail_detail_link_right, parent,
							false);
					holder9 = new ViewHolder9();
					holder9.item_specail_detail_link_txt_right = (TextView) convertView
							.findViewById(R.id.item_specail_detail_link_txt_right);
					holder9.item_specail_detail_link_value_right = (ImageView) convertView
							.findViewById(R.id.item_specail_detail_link_value_right);
					convertView.setTag(holder9);

					break;
				case TYPE_LINK_CENTER:
					convertView = inflater.inflate(
							R.layout.item_specail_detail_link_center, parent,
							false);
					holder8 = new ViewHolder8();
					holder8.item_specail_detail_link_txt_center = (TextView) convertView
							.findViewById(R.id.item_specail_detail_link_txt_center);
					holder8.item_specail_detail_link_value_center = (ImageView) convertView
							.findViewById(R.id.item_specail_detail_link_value_center);
					convertView.setTag(holder8);

					break;

				}

			} else {
				// A recycled row reuses its tag; ListView only hands back a convertView of the
				// same view type, so the cast to the matching holder class holds.
				switch (type) {
				case TYPE_IV_LEFT:
					holder1 = (ViewHolder1) convertView.getTag();

					break;
				case TYPE_IV_RIGHT:
					holder5 = (ViewHolder5) convertView.getTag();

					break;
				case TYPE_IV_CENTER:
					holder3 = (ViewHolder3) convertView.getTag();

					break;
				case TYPE_TV_LEFT:
					holder2 = (ViewHolder2) convertView.getTag();

					break;
				case TYPE_TV_RIGHT:
					holder6 = (ViewHolder6) convertView.getTag();

					break;
				case TYPE_TV_CENTER:
					holder4 = (ViewHolder4) convertView.getTag();

					break;
				case TYPE_LINK_LEFT:
					holder7 = (ViewHolder7) convertView.getTag();

					break;
				case TYPE_LINK_RIGHT:
					holder9 = (ViewHolder9) convertView.getTag();

					break;
				case TYPE_LINK_CENTER:
					holder8 = (ViewHolder8) convertView.getTag();

					break;
				}
			}
			// Binding step: image rows pass value and the screen width to imCompress, text rows
			// show value as text, and link rows load value as an image and make both the image and
			// the text open the linked goods.
			switch (type) {
			case TYPE_IV_LEFT:
				ImageCompressUtil.imCompress(list.get(position).value, width,
						holder1.item_specail_detail_iv_value_left);
				break;
			case TYPE_IV_RIGHT:
				ImageCompressUtil.imCompress(list.get(position).value, width,
						holder5.item_specail_detail_iv_value_right);

				break;
			case TYPE_IV_CENTER:
				ImageCompressUtil.imCompress(list.get(position).value, width,
						holder3.item_specail_detail_iv_value_center);

				break;
			case TYPE_TV_LEFT:
				holder2.item_specail_detail_tv_value_left
				.setText(list.get(position).value);

				break;
			case TYPE_TV_RIGHT:
				holder6.item_specail_detail_tv_value_right
				.setText(list.get(position).value);

				break;
			case TYPE_TV_CENTER:
				holder4.item_specail_detail_tv_value_center
				.setText(list.get(position).value);

				break;
			case TYPE_LINK_LEFT:
				ImageCompressUtil.imCompress(list.get(position).value, width,
						holder7.item_specail_detail_link_value_left);

				// Listeners are replaced on every bind, so a recycled row opens the entry for its
				// current position; the id is parsed on click, and a non-numeric id throws
				// NumberFormatException.
				holder7.item_specail_detail_link_value_left
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toGet(Integer.parseInt(list.get(position).id));
					}
				});
				holder7.item_specail_detail_link_txt_left
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toGet(Integer.parseInt(list.get(position).id));
					}
				});
				break;

			case TYPE_LINK_RIGHT:
				ImageCompressUtil.imCompress(list.get(position).value, width,
						holder9.item_specail_detail_link_value_right);
				holder9.item_specail_detail_link_value_right
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toGet(Integer.parseInt(list.get(position).id));
					}
				});
				holder9.item_specail_detail_link_txt_right
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toGet(Integer.parseInt(list.get(position).id));
					}
				});
				break;
			case TYPE_LINK_CENTER:
				ImageCompressUtil.imCompress(list.get(position).value, width,
						holder8.item_specail_detail_link_value_center);
				holder8.item_specail_detail_link_value_center
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toGet(Integer.parseInt(list.get(position).id));
					}
				});
				holder8.item_specail_detail_link_txt_center
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toGet(Integer.parseInt(list.get(position).id));
					}
				});
				break;
			}

			return convertView;
		}

		/**
		 * One holder class per layout; link holders carry both the text and the image view of the
		 * row.
		 */
		class ViewHolder1 {
			ImageView item_specail_detail_iv_value_left;
		}

		class ViewHolder2 {
			TextView item_specail_detail_tv_value_left;
		}

		class ViewHolder3 {
			ImageView item_specail_detail_iv_value_center;
		}

		class ViewHolder4 {
			TextView item_specail_detail_tv_value_center;
		}

		class ViewHolder5 {
			ImageView item_specail_detail_iv_value_right;
		}

		class ViewHolder6 {
			TextView item_specail_detail_tv_value_right;
		}

		class ViewHolder7 {
			TextView item_specail_detail_link_txt_left;
			ImageView item_specail_detail_link_value_left;
		}

		class ViewHolder8 {
			TextView item_specail_detail_link_txt_center;
			ImageView item_specail_detail_link_value_center;
		}

		class ViewHolder9 {
			TextView item_specail_detail_link_txt_right;
			ImageView item_specail_detail_link_value_right;
		}
	}

	/**
	 * Loads the goods detail and opens the goods detail page.
	 *
	 * @param commodityId
	 *            id of the goods to show
	 */
	public void toGet(int commodityId) {
		// The request URL is goods_detailString + current userId + "/find/" + commodityId; for
		// example, user id 12 and commodityId 305 give the prefix followed by "12/find/305". Each
		// tap starts a new task.
		MyAsynctask asynctask = new MyAsynctask();
		asynctask.execute(URLUtil.goods_detailString + JsonUtil.appBean.data.user.userId
				+ "/find/" + commodityId);

	}

	/**
	 * Goods info parsed from the most recent successful response; onPostExecute reads its id to
	 * start the detail screen.
	 */
	private SpecailGoodsInfo specailGoodsInfo;

	class MyAsynctask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// A new client is made for each request, and its connection manager is shut down in
			// finally, so connections are released on success, on a non-200 status and on
			// exceptions alike.
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// Only status 200 yields a body; any other status or any exception makes the task
				// return null, which onPostExecute ignores.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// The whole response body is read into bytes and decoded as UTF-8.
					return new String(IOUtil.readStream(httpResponse
							.getEntity().getContent()), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// request failed or returned a non-200 status
			if (result == null) {
				return;
			}
			try {
				// Runs on the UI thread; the response must be a JSON object with a "data" member,
				// whose string form GsonUtil maps to SpecailGoodsInfo.
				JSONObject jsonObject = new JSONObject(result);
				specailGoodsInfo = GsonUtil.json2Bean(
						jsonObject.getString("data"), SpecailGoodsInfo.class);
				Intent intent = new Intent(SpecialDetails.this,
						GoodsDetailActivity.class);
				// The detail screen gets the id from the parsed response, not the commodityId used
				// to build the request URL.
				intent.putExtra("commodityId", specailGoodsInfo.id);
				SpecialDetails.this.startActivity(intent);
				// Placed after startActivity so the enter/exit animation applies to this
				// transition.
				if (AnimUtil.version > 5) {
					overridePendingTransition(R.anim.push_left_in,
							R.anim.alphanormal);
				}
			} catch (JSONException e) {
				// A malformed body or a missing "data" member lands here: the error is printed and
				// no navigation happens.
				e.printStackTrace();
			}
		}

	}

}
