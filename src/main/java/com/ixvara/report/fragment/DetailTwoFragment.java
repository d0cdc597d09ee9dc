/*
 * Shows the comments for one commodity as a list that loads one page at a time from a URL built
 * from the "id" argument. onCreateView binds the list and calls initData, which sets up the shared
 * image loader, starts the first MyTask and installs a scroll listener. When the list is idle at
 * its last row, the listener starts another MyTask. Each task fetches the current page through
 * requestData on a worker thread, then parses it on the main thread. It appends the rows to total,
 * refreshes MyAdapter, resizes the list to the height of all its rows and only then advances
 * pageNo.
 */
package com.ixvara.report.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.CommentBean;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.LongToDate;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.view.MyListView;
import com.ixvara.report.view.RoundImageView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailTwoFragment extends Fragment {
	MyListView goods_detail_two_lv;
	private CommentBean commentInfo;
	private String commentPageUrl;
	private ImageLoader loader;
	/**
	 * This fragment's own page counter: the next page to fetch. Each new fragment starts at 1.
	 */
	private int pageNo = 1;
	/**
	 * Holds the rows of every page loaded so far. MyAdapter is built over this same list, so
	 * appending to it and calling notifyDataSetChanged is how a new page shows up.
	 */
	private ArrayList<CommentBean.CommentContent> total = new ArrayList<CommentBean.CommentContent>();
	private MyAdapter adapter;
	private ProgressDialog dialog;
	/**
	 * Set by onScroll to whether the visible window reaches the last item, and read as an extra
	 * gate by the idle check before another page is requested.
	 */
	private boolean is_divPage = true;
	private int commodityId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.goods_detail_laytwo, container,
				false);
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		goods_detail_two_lv = (MyListView) view
				.findViewById(R.id.goods_detail_two_lv);
	}
	private void initData() {
		// The fragment must be created with an arguments Bundle holding an int "id". For id 42 the
		// page URL becomes URLUtil.comment + "42/findByPage/", and the first request appends "1".
		commodityId = getArguments().getInt("id");
		commentPageUrl = URLUtil.comment + commodityId + "/findByPage/";
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc().build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity())
				.defaultDisplayImageOptions(defaultOptions)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		// MyAdapter uses this singleton to load each row's avatar from userPhoto.
		loader = ImageLoader.getInstance();

		// Every MyTask shows this one dialog in onPreExecute and dismisses it in onPostExecute, so
		// it stays up for the length of each page request.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在加载信息...");
		new MyTask().execute(commentPageUrl + pageNo);

		goods_detail_two_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 监听滑动状态
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 监听屏幕滚到最后一个item的的时候做的事情
				// view.getLastVisiblePosition() 获得最后一个可见条目的位置

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// 之所以位置要减一是从0开始的
					// view.getCount() 获得总条目
					if (is_divPage && pageNo <= commentInfo.data.totalPages) {
						// pageNo has already moved one past the last loaded page. With totalPages
						// 3 and pages 1 to 3 loaded, pageNo is 4, so no request starts and only
						// the lastPage branch can run.
						Toast.makeText(getActivity(), "正在获取更多数据...",
								Toast.LENGTH_SHORT).show();
						// The URL argument is not what gets requested. requestData reads pageNo
						// itself when the task runs.
						new MyTask().execute(commentPageUrl + pageNo);
					} else if (commentInfo.data.lastPage) {
						Toast.makeText(getActivity(), "没有更多数据啦...",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			// firstVisibleItem屏幕上第一个item在总的里面的位置
			// visibleItemCount屏幕上可见的item的条目数
			// totalItemCount总条目数
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// For example, with firstVisibleItem 10, visibleItemCount 5 and totalItemCount 15
				// the sum equals the total, so the next idle check may load more.
				is_divPage = (firstVisibleItem + visibleItemCount) == totalItemCount;
			}
		});

	}

	public String requestData() {
		HttpClient client = new DefaultHttpClient();
		// pageNo is read here on the worker thread, not when the task was created.
		HttpGet request = new HttpGet(commentPageUrl + pageNo);
		HttpResponse response;
		StringBuilder sb = null;
		try {
			response = client.execute(request);
			// A body is built only on HTTP 200. Any other status, or an exception, leaves sb null,
			// so the method returns null and onPostExecute shows the failure toast.
			if (response.getStatusLine().getStatusCode() == 200) {
				// 获取到数据流
				InputStream inputStream = response.getEntity().getContent();
				BufferedReader r = new BufferedReader(new InputStreamReader(
						inputStream));

				sb = new StringBuilder();
				// Lines are joined without separators, which keeps JSON intact because line breaks
				// in it are only whitespace.
				String temp = r.readLine();
				while (temp != null) {
					sb.append(temp);
					temp = r.readLine();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb == null ? null : sb.toString();
	}

	class MyTask extends AsyncTask<String, Void, String> {

		private ArrayList<CommentBean.CommentContent> contentList;

		// 在子线程执行前，在主线程调用，可做一些准备工作
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestData();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A non-null body whose code is not 200 leaves the list unchanged and shows no toast.
			// Once the fragment has left its activity (getActivity() is null) neither the list nor
			// the toast is touched.
			if (result != null && getActivity() != null) {
				try {

					JSONObject object = new JSONObject(result);
					// This "code" is a field of the JSON body, separate from the HTTP status
					// already checked. The whole body is then mapped into CommentBean by Gson.
					if (object.getInt("code") == 200) {
						commentInfo = GsonUtil.json2Bean(result,
								CommentBean.class);
						total.addAll(commentInfo.data.content);
						// The first page that arrives attaches the one adapter over total; every page
						// refreshes it and sizes the list to all its rows.
						if (adapter == null) {
							adapter = new MyAdapter(total);
							goods_detail_two_lv.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						setListViewHeight(goods_detail_two_lv);
						// pageNo advances only after a page has been parsed and appended. A failed
						// page therefore keeps the same number and is requested again at the next
						// bottom-of-list scroll.
						pageNo++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (result == null && getActivity() != null) {
				Toast.makeText(getActivity(), "请求数据失败...",
						Toast.LENGTH_LONG).show();
			}
			// Runs on every outcome, including a JSON parse error, so the dialog never stays on
			// screen after a task ends.
			dialog.dismiss();
		}
	}

	class MyAdapter extends MyBaseAdapter<CommentBean.CommentContent> {

		public MyAdapter(List<CommentBean.CommentContent> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A new row inflates the layout once and stores its views in a ViewHolder tag. A
			// recycled row reuses that holder instead of calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.goods_detail_two_lvitem, null);
				holder.goods_detail_lvitem_headiv = (RoundImageView) convertView
						.findViewById(R.id.goods_detail_lvitem_headiv);
				holder.goods_detail_lvitem_Nickname = (TextView) convertView
						.findViewById(R.id.goods_detail_lvitem_Nickname);
				holder.goods_detail_lvitem_comment = (TextView) convertView
						.findViewById(R.id.goods_detail_lvitem_comment);
				holder.goods_detail_lvitem_date = (TextView) convertView
						.findViewById(R.id.goods_detail_lvitem_date);
				holder.goods_detail_color = (TextView) convertView
						.findViewById(R.id.goods_detail_color);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The null check guards only the avatar load. The following lines read the same entry
			// without checking it.
			if (list.get(position) != null)
				loader.displayImage(list.get(position).userPhoto,
						holder.goods_detail_lvitem_headiv);
			holder.goods_detail_lvitem_Nickname.setText(list.get(position).userName);
			holder.goods_detail_lvitem_comment
					.setText(list.get(position).commentContent);
			// commodityCommentCreateTime is turned into a "yyyy-MM-dd" string by LongToDate.
			holder.goods_detail_lvitem_date.setText(LongToDate
					.transferLongToDate("yyyy-MM-dd",
							list.get(position).commodityCommentCreateTime));
			holder.goods_detail_color
					.setText(list.get(position).commodityModel);

			return convertView;
		}

	}

	class ViewHolder {
		private RoundImageView goods_detail_lvitem_headiv;
		private TextView goods_detail_lvitem_Nickname;
		private TextView goods_detail_lvitem_comment;
		private TextView goods_detail_lvitem_date;
		private TextView goods_detail_color;

	}
	/**
	 * 按所有条目高度之和设置ListView的高度
	 */
	public void setListViewHeight(ListView listView)
	{
		// Each row is measured with unspecified size (0, 0), and its heights are summed. One
		// divider is added per gap. For example, 3 rows of 100 px with a 2 px divider give 300 + 2
		// × 2 = 304.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null)
		{
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++)
			{
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
			layoutParams.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(layoutParams);
		}
	}
}
