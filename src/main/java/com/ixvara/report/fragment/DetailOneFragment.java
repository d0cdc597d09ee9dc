/*
 * Shows a commodity's description inside the goods detail screen. initData starts ContentTask,
 * which fetches the commodity JSON over HTTP; on a code of 200 the data is parsed with Gson and
 * setContent walks its detail entries, adding a TextView for each text entry and starting an
 * ImageTask for each image entry. Each ImageTask downloads a bitmap and appends an ImageView sized
 * to the screen width. The host must be GoodsDetailActivity, since both the commodity id and the
 * window manager come from casting to it.
 */
package com.ixvara.report.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.activity.GoodsDetailActivity;
import com.ixvara.report.base.MyBaseFragment;
import com.ixvara.report.bean.SpecailStoreBean;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订货详情_商品描述
 */

public class DetailOneFragment extends MyBaseFragment {
	private LinearLayout goods_describe;
	private boolean mHasLoadedOnce = false;
	/**
	 * Set only after a successful content response; stays null while loading or when the request
	 * fails.
	 */
	private SpecailStoreBean.SpecailGoodsInfo specailGoodsInfo;

	public View initView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.goods_detail_layone, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisible() && isVisibleToUser && mHasLoadedOnce
				&& specailGoodsInfo.commodityDetails == null) {
			mHasLoadedOnce = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Expects the view to be inflated and a logged-in user in JsonUtil.appBean; with base URL B,
	 * user 12 and commodity 34 the request goes to B12/find/34.
	 */
	public void initData() {
		goods_describe = (LinearLayout) view.findViewById(R.id.goods_describe);

		ContentTask contentTask = new ContentTask();
		contentTask.execute(URLUtil.goods_detailString
				+ JsonUtil.appBean.data.user.userId + "/find/"
				+ ((GoodsDetailActivity) getActivity()).getCommodityId());
	}

	private void setContent() {
		Log.e("------------", String.valueOf(specailGoodsInfo));
		if (specailGoodsInfo != null) {

			// Text views are added during this loop, while images are appended later as their
			// tasks finish, so every text block ends up above every image whatever the list order.
			for (int i = 0; i < specailGoodsInfo.commodityDetails.size(); i++) {
				if ("txt".equals(specailGoodsInfo.commodityDetails.get(i).type)) {
					TextView textView = new TextView(context);
					textView.setText(specailGoodsInfo.commodityDetails.get(i).value);
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Margins are raw pixel values, not density-scaled.
					lp1.topMargin = 10;
					lp1.leftMargin = 20;
					lp1.rightMargin = 40;

					// Adds 2 pixels to each line and multiplies line height by 1.5.
					textView.setLineSpacing(2.0f, 1.5f);
					if ("left".equals(specailGoodsInfo.commodityDetails.get(i).align)) {
						textView.setGravity(Gravity.LEFT);
					} else if ("right".equals(specailGoodsInfo.commodityDetails
							.get(i).align)) {
						textView.setGravity(Gravity.RIGHT);
					} else {
						// Any align value other than left or right, including null, centres the
						// text.
						textView.setGravity(Gravity.CENTER);
					}

					goods_describe.addView(textView, lp1);
				} else if ("img".equals(specailGoodsInfo.commodityDetails
						.get(i).type)) {
					// Each image gets its own task and network request; entries of any other type
					// are skipped.
					ImageTask task = new ImageTask();
					task.execute(specailGoodsInfo.commodityDetails.get(i).value);
				}

			}

		}
	}

	private class ContentTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection connection;
			String result = null;
			try {
				URL url = new URL(params[0]);
				connection = (HttpURLConnection) url.openConnection();
				// Connecting may wait up to 60 seconds, but each read only 6 seconds.
				connection.setConnectTimeout(60000);
				connection.setReadTimeout(6000);

				connection.setRequestMethod("GET");
				Log.i("GoodsDetailCode", connection.getResponseCode() + "");
				// Any status other than 200, or any exception, leaves result null, which
				// onPostExecute treats as nothing to show.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = connection.getInputStream();

					// Bytes are turned into text with the platform default charset.
					result = new String(IOUtil.readStream(is));

				}

				return result;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {

				try {
					JSONObject contentJson = new JSONObject(result);
					// A body whose code field is not 200 is ignored silently; a missing code or
					// malformed JSON throws JSONException, which is only logged.
					if (contentJson.getInt("code") == 200) {
						specailGoodsInfo = GsonUtil.json2Bean(
								contentJson.getString("data"),
								SpecailStoreBean.SpecailGoodsInfo.class);
						setContent();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			super.onPostExecute(result);
		}
	}

	private class ImageTask extends AsyncTask<String, ImageView, Bitmap> {
		private WindowManager windowManager;

		@Override
		protected void onPreExecute() {

			// Fetched here because onPreExecute runs on the UI thread; it requires the context to
			// be a GoodsDetailActivity.
			windowManager = ((GoodsDetailActivity) context).getWindowManager();
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			HttpURLConnection conn;
			try {
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(5000);
				conn.setConnectTimeout(5000);
				// A non-200 reply or a stream that BitmapFactory cannot decode yields null, and
				// then no view is added.
				if (conn.getResponseCode() == 200) {
					InputStream is;

					is = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					return bitmap;
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {

				// Example: on a screen 1080 pixels wide, a bitmap 600 wide and 400 high gets
				// height 1080*400/600 = 720; integer division drops any remainder.
				int bmHeight = bitmap.getHeight();
				int bmWidth = bitmap.getWidth();
				// scale the image to the screen width, keeping its aspect ratio
				int iv_Height = (windowManager.getDefaultDisplay().getWidth()
						* bmHeight / bmWidth);
				ImageView imageView = new ImageView(context);

				imageView.setImageBitmap(bitmap);
				// FIT_XY stretches the bitmap to the full width and the computed height, which
				// matches its own ratio.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp1.height = iv_Height;
				lp1.topMargin = 10;

				goods_describe.addView(imageView, lp1);

			}

			super.onPostExecute(bitmap);
		}

	}

}
