/*
 * Lists the exams of the student selected in JsonUtil.appBean and opens ModifyGrade for the tapped
 * one. onCreate builds the views and wires the listeners once, and onResume calls initData.
 * initData requests the exam report list for that student, parses it with GradeListJson into info,
 * and gives info.data to a new MyAdapter. onItemClick reads the same info.data by position, so the
 * rows and the extra passed on come from one list. The back arrow, the left text and the hardware
 * back key all finish the page, with a slide-out animation when AnimUtil.version is above 5.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.AppBean;
import com.ixvara.report.bean.GradeAnalyzeInfo;
import com.ixvara.report.bean.GradeAnalyzeInfo.ExamMessage;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.GradeListJson;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.URLUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.apache.http.Header;

/**
 * 成绩记录：所选学生的考试列表，点击一项进入修改成绩
 */
public class GradeJiLuList extends Activity implements View.OnClickListener,
		OnItemClickListener {
	private ImageView bar_left_icon;
	private TextView bar_center_text;
	private TextView left_more_click;
	private ListView grade_listview;
	/**
	 * Replaced by each successful response in initData, possibly with null when parsing gives
	 * nothing; onItemClick reads it by position.
	 */
	private GradeAnalyzeInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, so the no-title flag is set
		// first; the bar comes from the layout instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gradejilu_list);
		TCAgent.setReportUncaughtExceptions(true);
		// Registers the page with AppManager, as the other pages here do, so AppManager's
		// finishAllActivity on logout also covers it.
		AppManager.getAppManager().addActivity(this);
		// No data is loaded here; loading happens in onResume, which also runs right after the
		// first onCreate.
		initView();
	}

	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		grade_listview = (ListView) findViewById(R.id.grade_listview);
		bar_center_text.setText("成绩记录");
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
		grade_listview.setOnItemClickListener(this);
	}

	// 每次回到本页都重新获取，修改后的成绩随即显示
	private void initData() {
		AppBean appBean = JsonUtil.appBean;
		// Without a selected student there is no id to query, so nothing is requested and the list
		// keeps whatever adapter it already had.
		if (appBean.data.selectedStudentInfo == null) {
			return;
		}
		// Example: with a base URL of U and studentId 12, the request is
		// U/report_card/v01/analysis/getBigExamReport?studentId=12.
		String path = URLUtil.getURL()
				+ "/report_card/v01/analysis/getBigExamReport?studentId="
				+ appBean.data.selectedStudentInfo.studentId;
		// A new client is made per call, and the response arrives after initData has already
		// returned.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(path, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// new String(byte[]) decodes the body with the platform default charset before
				// parsing.
				info = GradeListJson.processData(new String(arg2));
				// A fresh adapter replaces the old one on each load, so the rows always match the
				// latest info.data, the same list that onItemClick indexes.
				if (info != null && info.data != null) {
					grade_listview.setAdapter(new MyAdapter(info.data));
				}
			}

			// Failures are ignored, and the list stays as it was.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes info.data directly because the adapter was built over that same
		// list; the ExamMessage goes to ModifyGrade under the key "item".
		Intent intent = new Intent(this, ModifyGrade.class);
		intent.putExtra("item", info.data.get(position));
		startActivity(intent);
		// The push-in animation runs only when AnimUtil.version is above 5.
		if (AnimUtil.version > 5) {
			overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
		}
	}

	@Override
	public void onClick(View v) {
		// The back icon and the left text fall through to the same close.
		switch (v.getId()) {
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finishing, the event is still passed on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Row adapter over the exam list: each row shows reportName and totalScore, and recycled rows
	 * reuse the ViewHolder stored in the view's tag.
	 */
	class MyAdapter extends MyBaseAdapter<ExamMessage> {

		public MyAdapter(List<ExamMessage> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means there is no row to recycle, so one is inflated and its two
			// TextViews are looked up once and kept in the tag; recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(GradeJiLuList.this,
						R.layout.item_grade_jilu, null);
				holder.exam_jilu = (TextView) convertView
						.findViewById(R.id.exam_jilu);
				holder.tv_grade = (TextView) convertView
						.findViewById(R.id.tv_grade);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.exam_jilu.setText(list.get(position).reportName);
			// String concatenation, so a totalScore of 95 shows as "95分".
			holder.tv_grade.setText(list.get(position).totalScore + "分");
			return convertView;
		}

		class ViewHolder {
			TextView exam_jilu;
			TextView tv_grade;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first show and on every return from ModifyGrade.
		initData();
		TCAgent.onResume(this);
		// Starts TCAgent page tracking under "GradeJiLuList_Page"; onPause ends it under the same
		// name.
		TCAgent.onPageStart(this, "GradeJiLuList_Page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		TCAgent.onPageEnd(this, "GradeJiLuList_Page");
	}
}
