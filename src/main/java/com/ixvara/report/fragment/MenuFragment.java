/*
 * Side menu that lists the user's students from the shared JsonUtil.appBean, ticks the selected
 * one, and opens screens to add or modify students. initView takes appBean, fills mMenuList
 * through initData, inflates the layout and calls initMenu to attach MyAdapter. Tapping a row
 * updates the header at once and sends a PUT that changes the selected student. On success, the
 * reply is stored in appBean and MyAsyncTask runs; it GETs the user's init data and hands the body
 * to MainActivity.setData. onActivityResult rebuilds the list when the add (result 2) or modify
 * (result 3) screen returns.
 */
package com.ixvara.report.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.MainActivity;
import com.ixvara.report.R;
import com.ixvara.report.activity.AddStudent;
import com.ixvara.report.activity.ModifyList;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.AppBean;
import com.ixvara.report.utils.AbLog;
import com.ixvara.report.utils.ImageLoader;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.URLUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MenuFragment extends BaseFragment  implements View.OnClickListener {

	private ListView left_menu_listView;
	public MyAdapter myAdapter;
	private ArrayList<String> mMenuList;
	/**
	 * -1 means no row has been tapped yet, so only selectedRow decides the tick.
	 */
	private int currentItem = -1;
	private LinearLayout ly_add_student;
	private TextView add_student;
	/**
	 * One holder field is shared by every getView call and is reassigned on each call, so it only
	 * ever refers to the row being bound.
	 */
	ViewHolder holder = null;
	/**
	 * Index of the student whose id matches selectedStudentInfo. initData sets it, and taps
	 * overwrite it.
	 */
	private int selectedRow;
	private AppBean appBean;
	private RelativeLayout rl_modify_student;
	private Intent intent;
    String changeUrl = URLUtil.getURL()+"/report_card/v01/students/changeOne/";
    /**
     * Build.VERSION.SDK is the API level as a string, parsed here so onClick can compare it
     * numerically.
     */
    int version = Integer.valueOf(Build.VERSION.SDK);
	@Override
	public View initView() {
		
		mMenuList = new ArrayList<String>();
		// initData runs before the layout is inflated, so mMenuList already holds the names when
		// initMenu builds the adapter.
		appBean = JsonUtil.appBean;
		initData();
		view = View.inflate(context, R.layout.activity_left_menu, null);
		TCAgent.setReportUncaughtExceptions(true);
		left_menu_listView = (ListView) view
				.findViewById(R.id.left_menu_listview);
		ly_add_student = (LinearLayout) view.findViewById(R.id.ly_add_student);
		add_student = (TextView) view.findViewById(R.id.add_student);
		//背景按钮和文字按钮都跳转到添加学生界面
		rl_modify_student = (RelativeLayout) view.findViewById(R.id.rl_modify_student);
		ly_add_student.setOnClickListener(this);
		add_student.setOnClickListener(this);
		rl_modify_student.setOnClickListener(this);
		// If appBean or its data is null, the exception is caught here and the modify row keeps
		// the visibility the layout gives it.
		try {
			//当学生列表数据为空时，隐藏RelativeLayout
			if(appBean.data.studentInfoList == null){
				rl_modify_student.setVisibility(View.GONE);
			 }
			 else{
             rl_modify_student.setVisibility(View.VISIBLE);
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		initMenu();

		return view;
	}

	@Override
	public void initData() {
		
		
		//避免出现意想不到的错误,先把list数据清空,再填充
		if(mMenuList!=null){
			// Removing the list from itself empties it, so a repeated call does not duplicate
			// names.
			mMenuList.removeAll(mMenuList);
		}
		
		if(appBean!= null &&appBean.data!= null && appBean.data.studentInfoList != null){
			for (int i = 0; i < appBean.data.studentInfoList.size(); i++) {

				mMenuList.add(appBean.data.studentInfoList.get(i).name);
			}
			
			//对选中的学生一项设置勾号标记
			int studentId = appBean.data.selectedStudentInfo.studentId;
            for(int i = 0;i <appBean.data.studentInfoList.size();i++){
            	if(appBean.data.studentInfoList.get(i).studentId == studentId){
            		selectedRow = i;
            	}
            }
		}
	}

	public void initMenu() {

		// The first call attaches a new adapter. Later calls refresh the existing one over the
		// same mMenuList.
		if (myAdapter == null) {
			myAdapter = new MyAdapter(mMenuList);
			left_menu_listView.setAdapter(myAdapter);
		} else {
			myAdapter.notifyDataSetChanged();
		}
		
		left_menu_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Both indexes are set before the server replies, so the tapped row shows the tick
				// immediately.
				selectedRow = position;
				currentItem = position;
				String name = appBean.data.studentInfoList.get(position).name;
				String photo = appBean.data.studentInfoList.get(position).photo;
				int studentId = appBean.data.studentInfoList.get(position).studentId;
				final String changeStudent = changeUrl+studentId;
				AsyncHttpClient client = new AsyncHttpClient();
				// Sends a PUT to changeUrl plus the id; for studentId 7 that is ".../changeOne/7".
				// onSuccess reads the reply's "data" object as AppBean.SelectedStudentInfo.
				client.put(changeStudent, new AsyncHttpResponseHandler(){
					@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						
						String result = new String(responseBody);
						AbLog.i(MenuFragment.class, result);
						
						try {
							JSONObject object = new JSONObject(result);
							String selectedStudentInfo = object.getString("data");
							Gson gson = new Gson();
							AppBean.SelectedStudentInfo selectedStudent = gson.fromJson(selectedStudentInfo,AppBean.SelectedStudentInfo.class);
							appBean.data.selectedStudentInfo = selectedStudent;
							
							
							// The init data is refetched only after the server has accepted the
							// change, so setData receives data for the new selection.
							MyAsyncTask myAsyncTask = new MyAsyncTask();
				       		myAsyncTask.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}});
				
				// This runs right after the PUT is queued, without waiting for its reply.
				Activity activity = getActivity();
				if(activity instanceof MainActivity){
					MainActivity mainActivity = (MainActivity) activity;
					mainActivity.showSelectedStudent(name,photo,studentId);
				}
				myAdapter.notifyDataSetChanged();
				slidingMenu.toggle();
			}
		});
	}

	public class MyAdapter extends MyBaseAdapter<String> {
		ImageLoader imageLoader = new ImageLoader(getActivity());

		public MyAdapter(List<String> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_left_menu,
						null);
				holder.item_imageview_icon = (ImageView) convertView
						.findViewById(R.id.item_imageview_icon);
				holder.item_textview = (TextView) convertView
						.findViewById(R.id.item_textview);
				holder.item_imageview_istrue = (ImageView) convertView
						.findViewById(R.id.item_imageview_istrue);
				holder.item_textview_grade = (TextView) convertView.findViewById(R.id.item_grade_textview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_textview.setText(list.get(position));
			// A row's position indexes both mMenuList and appBean.data.studentInfoList, so the two
			// lists must stay in the same order and length.
			String url = appBean.data.studentInfoList.get(position).photo;
			int gradeId = appBean.data.studentInfoList.get(position).gradeId;
			// gradeId is treated as 1-based: gradeId 1 reads gradeList entry 0.
			holder.item_textview_grade.setText(appBean.data.gradeList.get(gradeId-1).gradeName);
			AbLog.i(MenuFragment.class, url);
			imageLoader.DisplayImage(url, holder.item_imageview_icon);
			// The tick shows on the tapped row or on the server-selected row. Because a tap sets
			// both indexes to the same value, normally only one row is ticked.
			if(currentItem == position){
				holder.item_imageview_istrue.setVisibility(View.VISIBLE);
			}
			else if(position == selectedRow){
				holder.item_imageview_istrue.setVisibility(View.VISIBLE);
			}
			else{
				holder.item_imageview_istrue.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView item_imageview_icon;
		ImageView item_imageview_istrue;
		TextView item_textview;
		TextView item_textview_grade;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_student:
			// At most three students are allowed. With three names already listed, a toast is
			// shown instead of opening AddStudent.
			if(mMenuList.size()<3){
			intent = new Intent(getActivity(), AddStudent.class);
			intent.putStringArrayListExtra("list", mMenuList);
			startActivityForResult(intent, 2);
			if(version>5){
	           getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.zoomout);
			}
		     }
			else{
				Toast.makeText(getActivity(), "您添加的学生人数已满！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.ly_add_student:
			//把当前列表中学生的姓名列表传给添加学生界面
			if(mMenuList.size()<3){
			intent = new Intent(getActivity(), AddStudent.class);
			intent.putStringArrayListExtra("list", mMenuList);
			startActivityForResult(intent, 2);
			if(version>5){
	           getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.zoomout);
			}
		    }
			else{
				Toast.makeText(getActivity(), "您添加的学生人数已满！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_modify_student:
			intent = new Intent(getActivity(), ModifyList.class);
			intent.putStringArrayListExtra("list", mMenuList);
			startActivityForResult(intent, 3);
			if(version>5){
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * The switch is on resultCode, not requestCode. Result 2 rebuilds the names from appBean, so
	 * new students appear only if appBean itself was updated. The adapter is replaced only when an
	 * Intent came back.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 2:
			mMenuList.clear();
			if (appBean.data.studentInfoList != null) {
				for (int i = 0; i < appBean.data.studentInfoList.size(); i++) {
					// Rebuilds mMenuList from appBean's names.
					mMenuList.add(appBean.data.studentInfoList.get(i).name);
				}
			}
			if (data != null) {
				myAdapter = new MyAdapter(mMenuList);
				left_menu_listView.setAdapter(myAdapter);
				myAdapter.notifyDataSetChanged();
			}
			break;
		case 3:
			if (data != null) {
				// Result 3 replaces the list with the names returned in the "data" extra. Photo
				// and grade are still read from appBean by position.
				mMenuList = data.getStringArrayListExtra("data");
				myAdapter = new MyAdapter(mMenuList);
				left_menu_listView.setAdapter(myAdapter);
				myAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
		
	}
	/**
	 * Opens a blocking connection and decodes the stream into a Bitmap, returning null on a bad
	 * URL or an I/O error, so it must be called off the main thread.
	 */
	public Bitmap getBitmap(String imageUrl){
		Bitmap mBitmap=null;  
		 try {
			URL mUrl=new URL(imageUrl);
			HttpURLConnection conn=(HttpURLConnection)mUrl.openConnection();
			InputStream is=conn.getInputStream();
			mBitmap=BitmapFactory.decodeStream(is);
		 } catch (MalformedURLException e) {
				e.printStackTrace();
		 } catch (IOException e) {
			  e.printStackTrace();
		 }  
		 return mBitmap;  
	}
	class MyAsyncTask extends AsyncTask<String, Void, String> {
			
			private String path;
			/**
			 * Each task instance has its own builder and runs once, so bodies from separate tasks
			 * are never appended together.
			 */
			final StringBuilder sb =new StringBuilder();
			
			@Override
			protected void onPreExecute() {
				// The path is built on the main thread from the user id; for userId 12 it is
				// URLUtil.getURL() + "/report_card/v02/init/12".
				int userId =  appBean.data.user.userId;
				path = URLUtil.getURL() +"/report_card/v02/init/"+userId;
				super.onPreExecute();
			}

			// 在执行完成以后，其中会有一个参数用于接收doInbackground的返回值，可以把获取的到数据显示的ui控件上
			@Override
			protected void onPostExecute(String result) {
				// Assumes the host is a MainActivity, since the cast fails otherwise. A menu that has
				// left its screen since the fetch began has no activity to show the result.
				MainActivity mainActivity = (MainActivity) getActivity();
				if (mainActivity != null) {
					mainActivity.setData(result);
				}
			}

			@Override
			protected String doInBackground(String... params) {

				try {
					URL url = new URL(path);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setRequestMethod("GET");
					// Timeouts are in milliseconds: 200 seconds to connect and 50 seconds for each
					// read.
					connection.setConnectTimeout(200000);
					connection.setReadTimeout(50000);
					connection.connect();

					if (connection.getResponseCode() == 200) {
						InputStream inputStream = connection.getInputStream();
						BufferedReader bufferedReader = new BufferedReader(
								new InputStreamReader(inputStream));

						String tmp = "";
						while ((tmp = bufferedReader.readLine()) != null) {
							sb.append(tmp);
						}
					} else {
						Toast.makeText(getActivity(), "亲,您的网络异常,请检查网络 ",
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns an empty string rather than null after a non-200 reply or an exception,
				// so setData always receives a string.
				return sb.toString();
			}
		}
	 /**
	  * Reports the menu page as started to TCAgent whenever the fragment resumes, paired with the
	  * end report in onPause.
	  */
	 public void onResume() {
	        super.onResume();
	    	TCAgent.onResume(getActivity());
	    	TCAgent.onPageStart(getActivity(), "Menu_Page");
	    }


	    public void onPause() {
	        super.onPause();
	    	TCAgent.onPause(getActivity());
	    	TCAgent.onPageEnd(getActivity(), "Menu_Page");
	    }	
}
