/*
 * Shows a student's exam scores as a scrollable list, with a radar chart per exam and a popup that
 * filters the list by subject. onCreate builds the views, then initData reads the selected student
 * from JsonUtil.appBean and fetches the exam report on a background thread. The parsed result goes
 * into the shared field info, and the list is bound back on the UI thread. Choosing a subject in
 * the popup swaps in SubjectScoreAdapter, built from the scores in info with that subject's id.
 * Choosing the first popup entry restores MyAdapter over all exams.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.limc.androidcharts.diagram.SpiderWebChart;
import cn.limc.androidcharts.series.TitleValueEntity;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.AppBean;
import com.ixvara.report.bean.GradeAnalyzeInfo;
import com.ixvara.report.bean.GradeAnalyzeInfo.ExamMessage;
import com.ixvara.report.bean.ScoreTypeList;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.URLUtil;
import com.tendcloud.tenddata.TCAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The same OnClickListener serves the title-bar icons, the two "more" labels and the add-student
 * text, and onClick tells them apart by view id.
 */
public class GradeAnalyze extends Activity implements OnClickListener{
	/**
	 * Parsed from the legacy string SDK field; the exit animation below runs only when this level
	 * is above 5.
	 */
	int version = Integer.valueOf(Build.VERSION.SDK) ;
	private ListView lv;
	private ImageView bar_left_icon;
	private ImageView bar_right_icon;
	private TextView bar_center_text;
	private MyAdapter adapter;
	private GradeAnalyzeInfo info;
	private AppBean appBean;
	/**
	 * Popup entries: a fixed first entry stands for all exams, followed by each distinct subject
	 * name, added only after the report loads.
	 */
	private List<String> subjectTypeList;
	private TextView tv_add_student;
	private TextView tv_list_message;
	private TextView left_more_click;
	private TextView right_more_click;
	private List<GradeAnalyzeInfo.ExamMessage> myList;
	/**
	 * Log tag built by concatenating the Class object, so it reads like "class
	 * com.ixvara.report.activity.GradeAnalyze".
	 */
	protected static final String Tag = "" + GradeAnalyze.class;

	/**
	 * The no-title feature is requested before super.onCreate and setContentView, because window
	 * features must be set before content is added.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gradeanalyze);
		TCAgent.setReportUncaughtExceptions(true); 
		AppManager appManager = AppManager.getAppManager();
		appManager.addActivity(this);
		// initView must run before initData, since initData writes to lv, tv_list_message and
		// bar_center_text.
		initView();
		initData();
	}

	/**
	 * The back key finishes with the slide-out animation and then still passes the event to
	 * super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if(version>5){
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initData() {
		appBean = JsonUtil.appBean;
		subjectTypeList = new ArrayList<String>();
		subjectTypeList.add("全部考试");
		// Without a selected student no request is made: the empty message and the add-student
		// link are shown instead.
		if (appBean!=null&&appBean.data!=null&&appBean.data.selectedStudentInfo!=null) {
			lv.setVisibility(View.VISIBLE);
			int studentId = appBean.data.selectedStudentInfo.studentId;
			// The query carries only the student id, so an id of 42 produces
			// ".../getBigExamReport?studentId=42".
			final String path = URLUtil.getURL()
					+ "/report_card/v01/analysis/getBigExamReport?"+"studentId="+studentId;
			Log.i("GradeAnalyze", path);
			// The network call runs off the main thread. Any exception, including a malformed URL
			// or a parse error, is caught, and the list is then left unbound.
			new Thread(){
				public void run() {
					try {
						URL url = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(30000);
						// Only an HTTP 200 response is read. Any other code leaves info as it was
						// and binds nothing.
						if (conn.getResponseCode() == 200) {
							InputStream in = conn.getInputStream();
							byte[] result = IOUtil.readStream(in);
							String json = new String(result);
							Log.i("GradeAnalyze", json);
							// info is written on this worker thread and read inside the
							// runOnUiThread block posted right after, so the UI never sees it
							// before parsing finishes.
							info = GsonUtil.json2Bean(json, GradeAnalyzeInfo.class);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// An empty data list still gets an adapter, but the list view
									// is hidden and a message is shown in its place.
									if (info.data!=null) {
										if (info.data.size()==0) {
											lv.setVisibility(View.GONE);
											tv_list_message.setVisibility(View.VISIBLE);
											tv_list_message.setText("尚无成绩信息");
										}
										adapter = new MyAdapter(info.data);
										lv.setAdapter(adapter);
									}
									//给集合添加数据,防止重复
									for (int i = 0; i < appBean.data.subjectList.size(); i++) {
										// Subjects are compared by name, so two subjects sharing a
										// name give a single popup entry.
										if (!subjectTypeList.contains(appBean.data.subjectList.get(i).name)) {
											subjectTypeList.add(appBean.data.subjectList.get(i).name);
										}
									}
								}
							});
						}
					} catch (Exception e) {
					}
				};
			}.start();
		}else {
			// Reached when appBean, its data or the selected student is null.
			tv_list_message.setVisibility(View.VISIBLE);
			tv_list_message.setText("尚无学生信息");
			tv_add_student.setVisibility(View.VISIBLE);
			tv_add_student.setOnClickListener(this);
		}
		bar_center_text.setText("成绩分析");

	}

	/**
	 * Every clickable view found here is routed to this activity's onClick.
	 */
	private void initView() {
		lv = (ListView) findViewById(R.id.gradeanalyze_listview);
		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_right_icon = (ImageView) findViewById(R.id.bar_right_icon);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		right_more_click = (TextView) findViewById(R.id.right_more_click);
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_right_icon.setBackgroundResource(R.drawable.filter);
		tv_add_student = (TextView)findViewById(R.id.tv_add_student);
		tv_list_message = (TextView)findViewById(R.id.tv_list_message);
		bar_left_icon.setOnClickListener(this);
		bar_right_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
		right_more_click.setOnClickListener(this);
	}

	public void onClick(View v) {
		// The popup layout is inflated on every click, but only the filter branch uses it.
		View convertView = LayoutInflater.from(this).inflate(R.layout.pop_window, null);
		switch (v.getId()) {
		// Opens the add-student screen and finishes this one, so going back from there does not
		// return here.
		case R.id.tv_add_student:
			Intent intent = new Intent(GradeAnalyze.this,AddStudent.class);
			startActivity(intent);
			finish();
			if (AnimUtil.version>5) {
				overridePendingTransition(R.anim.push_left_in,R.anim.alphanormal);
			}
			break;
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			finish();
			if(version>5){
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
			}
			break;
		// Builds a new PopupWindow each time, with a fixed width of 400 px, listing
		// subjectTypeList as it stands at that moment.
		case R.id.bar_right_icon:
		case R.id.right_more_click:
			for (int i = 0; i < subjectTypeList.size(); i++) {
				Log.i(Tag, subjectTypeList.get(i));
			}
			final ListView lv_grade_type = (ListView)convertView.findViewById(R.id.lv_grade_type);
			final PopupWindow popupWindow = new PopupWindow(this);
			popupWindow.setWidth(400);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			MyPopupAdapter myPopupAdapter = new MyPopupAdapter(subjectTypeList);
			lv_grade_type.setAdapter(myPopupAdapter);
			lv_grade_type.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//区分当点击"全部考试"
					if (info == null || info.data == null) {
						// Without a score list there is nothing to show or filter.
						popupWindow.dismiss();
					} else if (position!=0) {
						// Positions in the popup match indices in subjectTypeList, because
						// MyPopupAdapter is built straight from that list.
						String clickSubject = subjectTypeList.get(position);
						// If no subject name matches, subjectId stays 0, and only scores whose
						// subjectId is 0 are collected. When names repeat, the last match wins.
						int subjectId = 0;
						//遍历集合，获取点击的项的信息并获取相应的subjectId
						for (int i = 0; i < appBean.data.subjectList.size(); i++) {
							if (clickSubject.equals(appBean.data.subjectList.get(i).name)) {
								subjectId = appBean.data.subjectList.get(i).subjectId;
							}
						}
						// Each matching score is flattened into a ScoreTypeList entry that also
						// carries its exam's reportTypeId, so the per-subject rows can choose
						// their progress colour and type label.
						List<ScoreTypeList>listType = new ArrayList<ScoreTypeList>();

						//获取各项详细信息
						for (int i = 0; i < info.data.size(); i++) {
							// Walks every exam, then every score in it. For example, two exams
							// each holding a math score give two rows, in exam order.
							for (int j = 0; j < info.data.get(i).scoreList.size(); j++) {
								if (info.data.get(i).scoreList.get(j).subjectId==subjectId) {
									ScoreTypeList list = new ScoreTypeList();
									list.createAt = info.data.get(i).scoreList.get(j).createAt;
									list.reportId = info.data.get(i).scoreList.get(j).reportId;
									list.score = info.data.get(i).scoreList.get(j).score;
									list.scoreId = info.data.get(i).scoreList.get(j).scoreId;
									list.studentId = info.data.get(i).scoreList.get(j).studentId;
									list.subjectId = info.data.get(i).scoreList.get(j).subjectId;
									list.updateAt = info.data.get(i).scoreList.get(j).updateAt;
									list.reportTypeId = info.data.get(i).reportTypeId;
									listType.add(list);
								}
							}
						}
						// Replaces the list's adapter. The full exam adapter in the field adapter
						// is kept and reused only when the first entry is chosen.
						SubjectScoreAdapter myAdapter = new SubjectScoreAdapter(listType);
						lv.setAdapter(myAdapter);
						myAdapter.notifyDataSetChanged();
						popupWindow.dismiss();
					}else {
						// Position 0 rebuilds MyAdapter over the whole of info.data, undoing any
						// subject filter.
						adapter = new MyAdapter(info.data);
						lv.setAdapter(adapter);
						popupWindow.dismiss();
					}
				}
			});
			// Outside-touchable plus focusable lets a tap outside the popup or the back key close
			// it. It drops 45 px below the right icon.
			popupWindow.setContentView(convertView);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.showAsDropDown(bar_right_icon, 0, 45);

			break;
		}
	}


	/**
	 * Binds one exam per row. Exams with several scores become expandable rows with a radar chart,
	 * and exams with a single score show that score directly.
	 */
	class MyAdapter extends MyBaseAdapter<GradeAnalyzeInfo.ExamMessage> {

		public MyAdapter(List<ExamMessage> myList) {
			super(myList);
		}

		private ViewHolder holder;

		/**
		 * Returns null for any position at or past the end, which needTitle relies on when it
		 * compares neighbouring entries.
		 */
		@Override
		public Object getItem(int position) {
			// 防止空指针
			return list != null && position < getCount() ? list.get(position) : null;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Standard view recycling: a new row inflates the layout and caches its views in a
			// ViewHolder tag, while a recycled row reuses that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getBaseContext(),
						R.layout.item_gradeanalyze, null);
				holder.tv_grade = (TextView) convertView
						.findViewById(R.id.tv_grade);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.grade_type = (TextView) convertView
						.findViewById(R.id.grade_analyze_type);
				holder.subject = (TextView) convertView
						.findViewById(R.id.subject);
				holder.spiderwebchart = (SpiderWebChart) convertView
						.findViewById(R.id.spiderwebchart);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.gradeanalyze_imageview);
				holder.ll_leida = (LinearLayout) convertView
						.findViewById(R.id.ll_leida);
				holder.rr = (RelativeLayout)convertView.findViewById(R.id.grade_rr);
				holder.progressBar1 = (ProgressBar)convertView.findViewById(R.id.progressBar1);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// reportTypeId selects the progress drawable for both bars. Types 4 and 5 share one
			// drawable, and any other id keeps whatever drawable the recycled row already had.
			int typeId = list.get(position).reportTypeId;
			switch (typeId) {
			case 1:
				holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar)); 
				holder.progressBar1.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar)); 
				break;
			case 2:
				holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_richang)); 
				holder.progressBar1.setProgressDrawable(getResources().getDrawable(R.drawable.progress_richang)); 
				break;
			case 3:
				holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_moni)); 
				holder.progressBar1.setProgressDrawable(getResources().getDrawable(R.drawable.progress_moni)); 
				break;
			case 4:
				holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_qizhong)); 
				holder.progressBar1.setProgressDrawable(getResources().getDrawable(R.drawable.progress_qizhong)); 
				break;
			case 5:
				holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_qizhong)); 
				holder.progressBar1.setProgressDrawable(getResources().getDrawable(R.drawable.progress_qizhong)); 
				break;
			}
			
			//将每一项的position值存在各项控件中
			holder.ll_leida.setTag(position);
			// Tags are rebound on every getView, so findViewWithTag in the click handler finds the
			// row now showing this position. Position 3 gives the Integer tag 3 and the String tag
			// "3iv".
			holder.iv.setTag(position+"iv");
			//获取数据实体
			ExamMessage itemEntity = (ExamMessage) getItem(position);

			// The header text shows the exam's reportName only on the first row of a run of equal
			// names. Rows with an empty scoreList leave the header's visibility untouched.
			if (list.get(position).scoreList.size()>=1) {

				if (needTitle(position)) {
					holder.date.setText(itemEntity.reportName);
					holder.date.setVisibility(View.VISIBLE);
				} else {
					holder.date.setVisibility(View.GONE);
				}
			}

			// A multi-score row fills its bar to 100 and looks up its type name by index
			// reportTypeId-1, so type 1 reads scoreTypeList element 0.
			if (list.get(position).scoreList.size()>1) {
				holder.progressBar.setProgress(100);
				String type = appBean.data.scoreTypeList.get(list.get(
						position).reportTypeId-1).scoreTypeName;
				holder.grade_type.setText(type);
				holder.rr.setEnabled(true);
				holder.subject.setVisibility(View.INVISIBLE);
				holder.tv_grade.setVisibility(View.INVISIBLE);
				holder.iv.setVisibility(View.VISIBLE);
				// Tapping toggles the radar chart container between VISIBLE and GONE and flips the
				// arrow icon. Any other visibility state is left as it is.
				holder.rr.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						LinearLayout ll_leida = (LinearLayout)lv.findViewWithTag(position).findViewById(R.id.ll_leida);
						ImageView iv = (ImageView)lv.findViewWithTag(position+"iv").findViewById(R.id.gradeanalyze_imageview);
						int visibility = ll_leida.getVisibility();
						if (visibility==View.VISIBLE) {
							ll_leida.setVisibility(View.GONE);
							iv.setImageResource(R.drawable.point_up);
						}else if (visibility==View.GONE) {
							ll_leida.setVisibility(View.VISIBLE);
							iv.setImageResource(R.drawable.point_down);
						}
						adapter.notifyDataSetChanged();
					}
				});
			}else if (list.get(position).scoreList.size()>=1) {
				// A single-score row shows that score both as text and as bar progress, for
				// example 85 shown as "85分" with progress 85.
				holder.iv.setVisibility(View.INVISIBLE);
				holder.subject.setVisibility(View.VISIBLE);
				holder.tv_grade.setVisibility(View.VISIBLE);
				holder.tv_grade.setText(list.get(position).scoreList.get(0).score+"分");
				holder.progressBar.setProgress(list.get(position).scoreList.get(0).score);
				// The subject and type labels take the last matching entry, and they keep the
				// recycled row's old text when nothing matches.
				for (int i = 0; i < appBean.data.subjectList.size(); i++) {
					if (appBean.data.subjectList.get(i).subjectId==list.get(position).scoreList.get(0).subjectId) {
						holder.subject.setText(appBean.data.subjectList.get(i).name);
					}
				}
				for (int i = 0; i < appBean.data.scoreTypeList.size(); i++) {
					if (appBean.data.scoreTypeList.get(i).scoreTypeId==list.get(position).reportTypeId) {
						holder.grade_type.setText(appBean.data.scoreTypeList.get(i).scoreTypeName);
					}
				}
				holder.rr.setEnabled(false);
			}
			// Builds one radar series from the exam's scores, with one axis per score in scoreList
			// order. A subject with no match gets a null title.
			List<TitleValueEntity> entityList = new ArrayList<TitleValueEntity>();
			for (int i = 0; i < list.get(position).scoreList.size(); i++) {
				String subjectByID = null;
				for (int j = 0; j < appBean.data.subjectList
						.size(); j++) {
					if (appBean.data.subjectList
							.get(j).subjectId == list.get(position).scoreList
							.get(i).subjectId) {
						subjectByID = appBean.data.subjectList
								.get(j).name;
						break;
					}
				}
				float score=0f;
				// Scores are scaled to a 0–10 axis. Below gradeId 10 the full mark is 100, so 85
				// maps to 8.5. Otherwise it is 150, so 120 maps to 8.0.
				if (appBean.data.selectedStudentInfo.gradeId<10) {
					score = list.get(position).scoreList.get(i).score/100f*10f;
				}else {
					score = list.get(position).scoreList.get(i).score/150f*10f;
				}
				entityList.add(new TitleValueEntity(subjectByID, score));
			}
			List<List<TitleValueEntity>> lines = new ArrayList<List<TitleValueEntity>>();
			lines.add(entityList);
			holder.spiderwebchart.setData(lines);
			// Axis count equals the number of scores, with 5 rings and a fixed axis length of 100.
			holder.spiderwebchart.setLongitudeNum(entityList.size());
			holder.spiderwebchart.setLatitudeNum(5);
			holder.spiderwebchart.setCircleBorderColor(Color.BLACK);
			holder.spiderwebchart.setLongitudeLength(100f);
			return convertView;
		}

		/**
		 * Marks a row as the start of a group when its reportName differs from the previous row's.
		 * Names A, A, B give headers at positions 0 and 2.
		 */
		private boolean needTitle(int position) {
			// 如果是第一个数据，则需要显示标题
			if (position == 0) {
				return true;
			}
			// 防止空指针
			if (position < 0) {
				return false;
			}

			// 获取数据实体
			ExamMessage currentEntity = (ExamMessage) getItem(position);
			// 获取前一个数据实体
			ExamMessage previousEntity = (ExamMessage) getItem(position - 1);

			// 如果任一实体为空，则不显示标题（防止空指针异常）
			if (currentEntity == null || previousEntity == null) {
				return false;
			}

			// 获取标题内容（title为空则属于异常情况，不需要显示标题）
			String currentTitle = currentEntity.reportName;
			String previousTitle = previousEntity.reportName;
			if (previousTitle == null || currentTitle == null) {
				return false;
			}

			// 判断前一个数据标题与本数据标题是否相同，相同则属于同一组，无需显示标题。标题不相同，则需要显示标题。
			if (currentTitle.equals(previousTitle)) {
				return false;
			} else {
				return true;
			}
		}

	}


	/**
	 * Shared by both list adapters. SubjectScoreAdapter leaves spiderwebchart, ll_leida and rr
	 * unset.
	 */
	class ViewHolder {
		TextView tv_grade;
		ProgressBar progressBar;
		TextView date;
		TextView grade_type;
		TextView subject;
		SpiderWebChart spiderwebchart;
		ImageView iv;
		LinearLayout ll_leida;
		RelativeLayout rr;
		ProgressBar progressBar1;
	}

	/**
	 * Binds the popup's subject names, one text view per entry.
	 */
	class MyPopupAdapter extends MyBaseAdapter<String> {

		private PoPupViewHolder holder;

		public MyPopupAdapter(List<String> myList) {
			super(myList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new PoPupViewHolder();
				convertView = View.inflate(GradeAnalyze.this,
						R.layout.item_popupwindow, null);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				convertView.setTag(holder);
			} else {
				holder = (PoPupViewHolder) convertView.getTag();
			}

			holder.tv_type.setText(list.get(position));

			return convertView;
		}

	}

	class PoPupViewHolder {
		TextView tv_type;
	}


	/**
	 * Binds the flattened per-subject scores produced by the popup filter, one score per row.
	 */
	class SubjectScoreAdapter extends MyBaseAdapter<ScoreTypeList> {

		public SubjectScoreAdapter(List<ScoreTypeList> myList) {
			super(myList);
		}

		private ViewHolder holder;

		@Override
		public Object getItem(int position) {
			// 防止空指针
			return list != null && position < getCount() ? list.get(position) : null;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(GradeAnalyze.this,
						R.layout.item_gradeanalyze, null);
				holder.tv_grade = (TextView) convertView
						.findViewById(R.id.tv_grade);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.grade_type = (TextView) convertView
						.findViewById(R.id.grade_analyze_type);
				holder.subject = (TextView) convertView
						.findViewById(R.id.subject);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.gradeanalyze_imageview);
				holder.progressBar1 = (ProgressBar)convertView.findViewById(R.id.progressBar1);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The expand arrow is always hidden here, because these rows have no chart to expand.
			holder.iv.setVisibility(View.GONE);
			int typeId = list.get(position).reportTypeId;
			switch (typeId) {
			case 1:
				holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar)); 
				holder.progressBar1.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar)); 
				break;
			case 2:
				holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_richang)); 
				holder.progressBar1.setProgressDrawable(getResources().getDrawable(R.drawable.progress_richang)); 
				break;
			case 3:
				holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_moni)); 
				holder.progressBar1.setProgressDrawable(getResources().getDrawable(R.drawable.progress_moni)); 
				break;
			case 4:
				holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_qizhong)); 
				holder.progressBar1.setProgressDrawable(getResources().getDrawable(R.drawable.progress_qizhong)); 
				break;
			case 5:
				holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_qizhong)); 
				holder.progressBar1.setProgressDrawable(getResources().getDrawable(R.drawable.progress_qizhong)); 
				break;
			}
			
			// Text and bar both show the raw score, with no scaling by grade.
			holder.tv_grade.setText(list.get(position).score+"分");
			holder.progressBar.setProgress(list.get(position).score);
			
			// Type and subject labels are resolved by id, and the last match wins.
			for (int i = 0; i < appBean.data.scoreTypeList.size(); i++) {
				if (list.get(position).reportTypeId==appBean.data.scoreTypeList.get(i).scoreTypeId) {
					String grade_type = appBean.data.scoreTypeList.get(i).scoreTypeName;
					holder.grade_type.setText(grade_type);
				}
			}
			for (int i = 0; i < appBean.data.subjectList.size(); i++) {
				if (appBean.data.subjectList.get(i).subjectId ==list.get(position).subjectId ) {
					String subject = appBean.data.subjectList.get(i).name;
					holder.subject.setText(subject);
				}
			}
			
			
			//获取数据实体
			ScoreTypeList itemEntity = (ScoreTypeList) getItem(position);

			// Header rows here group by createAt instead of reportName, so consecutive scores with
			// the same createAt string share one header.
			if (needTitle(position)) {
				holder.date.setText(itemEntity.createAt);
				holder.date.setVisibility(View.VISIBLE);
			} else {
				holder.date.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Same grouping rule as MyAdapter.needTitle, applied to createAt. Null entries or null
		 * timestamps never start a group, except at position 0.
		 */
		private boolean needTitle(int position) {
			// 如果是第一个数据，则需要显示标题
			if (position == 0) {
				return true;
			}
			// 防止空指针
			if (position < 0) {
				return false;
			}

			// 获取数据实体
			ScoreTypeList currentEntity = (ScoreTypeList) getItem(position);
			// 获取前一个数据实体
			ScoreTypeList previousEntity = (ScoreTypeList) getItem(position - 1);

			// 如果任一实体为空，则不显示标题（防止空指针异常）
			if (currentEntity == null || previousEntity == null) {
				return false;
			}

			// 获取标题内容（title为空则属于异常情况，不需要显示标题）
			String currentTitle = currentEntity.createAt;
			String previousTitle = previousEntity.createAt;
			if (previousTitle == null || currentTitle == null) {
				return false;
			}

			// 判断前一个数据标题与本数据标题是否相同，相同则属于同一组，无需显示标题。标题不相同，则需要显示标题。
			if (currentTitle.equals(previousTitle)) {
				return false;
			} else {
				return true;
			}
		}

	}
	/**
	 * Starts the TCAgent session and page timing under "ScoreAnalyze_Page". onPause ends both with
	 * the same page name.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		TCAgent.onPageStart(this, "ScoreAnalyze_Page"); 
	}
	/**
	 * The page name must match the one passed to onPageStart in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		TCAgent.onPageEnd(this, "ScoreAnalyze_Page");
	}
}
