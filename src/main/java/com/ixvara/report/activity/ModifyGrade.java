/*
 * Lets the user edit an exam report already recorded for the selected student and post the edited
 * version to the server. onCreate reads the exam passed in the intent. initDialogList then builds
 * the picker choices and a map from subject name to score text, and initData shows either one
 * subject and score pair (report types 1 and 2) or a list of subjects with scores (types 3 to 5).
 * The pickers and list rows all write into the shared map field, and the save step reads only that
 * map. Saving turns the map into JSON with setSingleParameter or setDoubleParameter, keeps it in
 * the json field, and MyAsyncTask posts it; the screen closes when the response's msg is
 * "success". initDialogList must run before initData, because initData and the adapters read map
 * and scoredSubjectList.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.AppBean;
import com.ixvara.report.bean.GradeAnalyzeInfo;
import com.ixvara.report.bean.ModifyGradeInfo;
import com.ixvara.report.bean.ScoreInfo;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.URLUtil;
import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyGrade extends Activity implements View.OnClickListener {

    /**
     * Shows the report name first; a date picked in the picker replaces it, and both builders send
     * this text as reportName.
     */
    private TextView modify_grade_date;
    private TextView modify_grade_clzz;
    private TextView modify_grade_subject;
    private TextView modify_grade_score;
    private RelativeLayout modify_grade_kemu;
    private RelativeLayout modify_grade_fenshu;
    private ListView modify_grade_listview;
    private TextView right_more_click;
    private TextView bar_center_text;
    private ImageView bar_left_icon;
    private ImageView bar_right_icon;
    // 定义一个当前系统版本的常量
    private int version = Integer.valueOf(Build.VERSION.SDK);
    /**
     * Picker choices filled by initDialogList: type names, subject names and score strings. They
     * stay null when appBean has no data or no selected student.
     */
    private List<String> clazzList;
    private List<String> subjectList;
    private List<String> gradeList;
    /**
     * Subject names in scoreList order, used as the rows of the list the first time a type 3, 4 or
     * 5 report is shown.
     */
    private List<String> scoredSubjectList;
    /**
     * The exam passed in the intent. Its reportTypeId is overwritten by the type picker and
     * decides which JSON builder the save button uses.
     */
    private GradeAnalyzeInfo.ExamMessage examMessage;
    private AppBean appBean;

    /**
     * Subject name mapped to score text, shared by the pickers, the list rows and both JSON
     * builders. Being a LinkedHashMap, it yields entries in insertion order when saving and
     * drawing.
     */
    private Map<String, String> map;
    /**
     * Request body for the save; a builder sets it just before each MyAsyncTask runs, and
     * doInBackground writes it as the POST body.
     */
    private String json;
    /**
     * Endpoint built once, when the activity object is created, from the base URL URLUtil returns.
     */
    private String path = URLUtil.getURL() + "/report_card/v01/report/modify";
    /**
     * Replaced each time a list type is shown; the score dialog in each row calls
     * notifyDataSetChanged on whichever adapter is current.
     */
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, so it comes first here.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_grade);
        TCAgent.setReportUncaughtExceptions(true);
        AppManager appManager = AppManager.getAppManager();
        appManager.addActivity(this);
        // Shared app data read through JsonUtil: subject list, score type list and the selected
        // student, which every method here relies on.
        appBean = JsonUtil.appBean;
        // 获取传递过来的考试数据
        examMessage = (GradeAnalyzeInfo.ExamMessage) getIntent().getSerializableExtra("item");
        // 初始化AlertDialog中的列表
        initDialogList();
        // 初始化页面
        initView();
        // 初始化数据
        initData();
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
        bar_right_icon = (ImageView) findViewById(R.id.bar_right_icon);

        bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
        right_more_click = (TextView) findViewById(R.id.right_more_click);
        // The text slot on the right of the title bar becomes the save button and the icon in that
        // slot is hidden; onClick handles both ids in one case.
        right_more_click.setText("保存");
        right_more_click.setTextSize(20);
        right_more_click.setGravity(Gravity.CENTER);
        right_more_click.setPadding(0, 30, 30, 30);
        right_more_click.setTextColor(Color.WHITE);
        bar_right_icon.setVisibility(View.GONE);

        modify_grade_date = (TextView) findViewById(R.id.modify_grade_date);
        modify_grade_clzz = (TextView) findViewById(R.id.modify_grade_clzz);
        modify_grade_subject = (TextView) findViewById(R.id.modify_grade_subject);
        modify_grade_score = (TextView) findViewById(R.id.modify_grade_score);
        modify_grade_kemu = (RelativeLayout) findViewById(R.id.modify_grade_kemu);
        modify_grade_fenshu = (RelativeLayout) findViewById(R.id.modify_grade_fenshu);
        modify_grade_listview = (ListView) findViewById(R.id.modify_grade_listview);
        bar_left_icon.setOnClickListener(this);
        bar_right_icon.setOnClickListener(this);
        right_more_click.setOnClickListener(this);
        // Each of these four fields opens its own picker through onClick.
        modify_grade_date.setOnClickListener(this);
        modify_grade_clzz.setOnClickListener(this);
        modify_grade_subject.setOnClickListener(this);
        modify_grade_score.setOnClickListener(this);
    }

    /**
     * 初始化数据并赋值
     */
    private void initData() {
        bar_center_text.setText("修改成绩");
        bar_left_icon.setBackgroundResource(R.drawable.back_left);
        bar_left_icon.setOnClickListener(this);
        // The top row starts with the stored report name, which is sent back unchanged unless a
        // date is picked.
        modify_grade_date.setText(examMessage.reportName);
        if (appBean.data != null) {
            if (appBean.data.selectedStudentInfo != null) {
                // reportTypeId picks the layout: 1 and 2 show one subject and score row built from
                // the first score only, while 3, 4 and 5 show the list. Any other value sets no
                // type label and leaves the visibility from the layout.
                if (examMessage.reportTypeId == 1) {
                    modify_grade_listview.setVisibility(View.GONE);
                    modify_grade_kemu.setVisibility(View.VISIBLE);
                    modify_grade_fenshu.setVisibility(View.VISIBLE);
                    modify_grade_clzz.setText("日常测试");
                    for (int i = 0; i < appBean.data.subjectList.size(); i++) {
                        // Finds the display name of the first score by matching subjectId. For
                        // example, a first score with subjectId 3 and score 88 shows the name of
                        // the subject with id 3 and the text "88"; the put repeats the entry
                        // initDialogList already made.
                        if (examMessage.scoreList.get(0).subjectId == appBean.data.subjectList.get(i).subjectId) {
                            modify_grade_subject.setText(appBean.data.subjectList.get(i).name);
                            map.put(appBean.data.subjectList.get(i).name,
                                    examMessage.scoreList.get(0).score + "");
                        }
                    }
                    // The score text is shown even when no subject id matched, in which case the
                    // subject row stays empty.
                    modify_grade_score.setText(examMessage.scoreList.get(0).score + "");
                } else if (examMessage.reportTypeId == 2) {
                    modify_grade_listview.setVisibility(View.GONE);
                    modify_grade_kemu.setVisibility(View.VISIBLE);
                    modify_grade_fenshu.setVisibility(View.VISIBLE);
                    modify_grade_clzz.setText("单元测试");
                    for (int i = 0; i < appBean.data.subjectList.size(); i++) {
                        if (examMessage.scoreList.get(0).subjectId == appBean.data.subjectList.get(i).subjectId) {
                            modify_grade_subject.setText(appBean.data.subjectList.get(i).name);
                            map.put(appBean.data.subjectList.get(i).name,
                                    examMessage.scoreList.get(0).score + "");
                        }
                    }
                    modify_grade_score.setText(examMessage.scoreList.get(0).score + "");
                } else if (examMessage.reportTypeId == 3) {
                    modify_grade_clzz.setText("期中测试");
                    // scoredSubjectList holds the scored subject names in scoreList order, and each
                    // row reads its score from map by that name.
                    adapter = new MyAdapter(scoredSubjectList);
                    modify_grade_listview.setAdapter(adapter);
                    modify_grade_listview.setVisibility(View.VISIBLE);
                    modify_grade_kemu.setVisibility(View.GONE);
                    modify_grade_fenshu.setVisibility(View.GONE);
                } else if (examMessage.reportTypeId == 4) {
                    modify_grade_clzz.setText("期末测试");
                    // Same list layout as type 3; only the label differs.
                    adapter = new MyAdapter(scoredSubjectList);
                    modify_grade_listview.setAdapter(adapter);
                    modify_grade_listview.setVisibility(View.VISIBLE);
                    modify_grade_kemu.setVisibility(View.GONE);
                    modify_grade_fenshu.setVisibility(View.GONE);
                } else if (examMessage.reportTypeId == 5) {
                    modify_grade_clzz.setText("模拟测试");
                    // Same list layout as types 3 and 4; only the label differs.
                    adapter = new MyAdapter(scoredSubjectList);
                    modify_grade_listview.setAdapter(adapter);
                    modify_grade_listview.setVisibility(View.VISIBLE);
                    modify_grade_kemu.setVisibility(View.GONE);
                    modify_grade_fenshu.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击日期的处理
            case R.id.modify_grade_date:
                // The picker opens on today's date, not on the report's. monthOfYear is
                // zero-based, hence the +1, and the chosen year, month and day, joined with 年, 月
                // and 日, replace the report name that will be saved.
                Calendar ca = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(ModifyGrade.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        modify_grade_date.setText(year + "年" + (monthOfYear + 1) + "月"
                                + dayOfMonth + "日");
                    }
                }, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
                        ca.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            // 类型弹窗
            case R.id.modify_grade_clzz:
                // The type picker also changes the layout and clears the map; see showTypeDialog.
                showTypeDialog("选择你要录入的考试类型", clazzList);
                break;
            // 科目弹窗
            case R.id.modify_grade_subject:
                showSubjectDialog("选择你要录入的考试科目", subjectList);
                break;
            // 输入分数弹窗
            case R.id.modify_grade_score:
                showScoreDialog("输入考试成绩", gradeList);
                break;
            // 点击返回并判断系统的版本
            case R.id.bar_left_icon:
                finish();
                // version is the SDK level as an integer; the slide-out animation plays only above
                // level 5.
                if (version > 5) {
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            // 点击右上角的保存进行请求网络的操作
            case R.id.right_more_click:
            case R.id.bar_right_icon:
                // The check reads the current reportTypeId, so after a type change the builder
                // follows the new type, not the type the report arrived with.
                if (examMessage.reportTypeId == 1 ||
                        examMessage.reportTypeId == 2) {
                    // A report switched to this type has no subject or score until they are picked.
                    if (modify_grade_subject.getText().length() == 0 || modify_grade_score.getText().length() == 0) {
                        Toast.makeText(this, "请选择科目和分数", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // 模板类型单元和日常生成json
                    setSingleParameter();
                } else {
                    setDoubleParameter();
                }
                // A fresh task is built for every save because an AsyncTask instance can be
                // executed only once.
                MyAsyncTask aTask = new MyAsyncTask();
                aTask.execute();
                break;
        }
    }

    /**
     * This builds the choices for the three pickers. clazzList follows scoreTypeList order, and
     * showTypeDialog reads it by position. gradeList runs from "100" down to "1", so pick
     * index 5 gives "95", and 0 is never offered.
     */
    private void initDialogList() {
        // When there is no data or no selected student, nothing is built and lists and map stay
        // null.
        if (appBean.data != null && appBean.data.selectedStudentInfo != null) {
            // The subject and score choices are built only when scoreTypeList exists, even though
            // they do not read it.
            if (appBean != null && appBean.data.scoreTypeList != null) {
                // 类型数组
                clazzList = new ArrayList<>();
                for (int i = 0; i < appBean.data.scoreTypeList.size(); i++) {
                    clazzList.add(appBean.data.scoreTypeList.get(i).scoreTypeName);
                }
                // 科目数组
                subjectList = new ArrayList<>();
                for (int i = 0; i < appBean.data.subjectList.size(); i++) {
                    subjectList.add(appBean.data.subjectList.get(i).name);
                }
                // 分数
                gradeList = new ArrayList<>();
                for (int i = 100; i >= 1; i--) {
                    gradeList.add(i + "");
                }
            }
            // 集成的科目名称
            scoredSubjectList = new ArrayList<>();
            // 修改传递过来的gradeAnalyzeInfo中的值为map类型
            map = new LinkedHashMap<>();
            // The map is keyed by subject name and holds the score as text. LinkedHashMap keeps
            // scoreList order for the adapter and the save loops. If two scores resolve to the
            // same name, the later score replaces the earlier one, but scoredSubjectList still gets
            // the name twice.
            for (int i = 0; i < examMessage.scoreList.size(); i++) {
                // Each stored score is matched to a subject by id. A score whose id matches no
                // subject is left out of both map and scoredSubjectList, so it is neither shown
                // nor saved.
                for (int j = 0; j < appBean.data.subjectList.size(); j++) {
                    if (examMessage.scoreList.get(i).subjectId == appBean.data.subjectList.get(j).subjectId) {
                        map.put(appBean.data.subjectList.get(j).name,
                                examMessage.scoreList.get(i).score +
                                        "");
                        scoredSubjectList.add(appBean.data.subjectList.get(j).name);
                    }
                }
            }
        }
    }

    /**
     * 期中、期末和模拟测试生成json数据
     */
    public void setDoubleParameter() {
        // Builds the body for the list types: one ScoreInfo per map entry, in map order, holding
        // the edited scores.
        ModifyGradeInfo modifyGrade = new ModifyGradeInfo();
        modifyGrade.setReportId(examMessage.reportId);// reportId(int)
        modifyGrade.setReportName(modify_grade_date.getText().toString());// reportName
        // (String)
        modifyGrade.setReportType(examMessage.reportTypeId);// reportType(int)
        // totalScore is sent as the text of the value the report arrived with; editing scores here
        // does not recompute it.
        modifyGrade.setTotalScore(examMessage.totalScore + "");//totalScore
        // 定义一个容器保存scoreList
        List<ScoreInfo> saveScoreList = new ArrayList<>();
        // 定义一个容器保存questionIdList
        List<Integer> saveQuestionIdList = new ArrayList<>();
        // 定义一个容器保存questionList
        List<Integer> saveQuestionList = new ArrayList<>();
        // Stays 0 when there is no data or no selected student, and no scores are added in that
        // case.
        int studentId = 0;
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // scoreList (ScoreInfo[])
            ScoreInfo scoreInfo = new ScoreInfo();
            // score (int)
            scoreInfo.setScore(new Integer(value));
            if (appBean.data != null && appBean.data.selectedStudentInfo != null) {
                // Looks up the subject id by name. studentId is reassigned on each pass from the
                // selected student, and an entry whose name matches no subject carries only its
                // score.
                for (int i = 0; i < appBean.data.subjectList.size(); i++) {
                    // 重新赋值 studentId
                    studentId = appBean.data.selectedStudentInfo.studentId;
                    if (key.equals(appBean.data.subjectList.get(i).name)) {
                        // studentId (int)
                        scoreInfo.setStudentId(studentId);// 重新赋值
                        // reportId (int)
                        scoreInfo.setReportId(examMessage.reportId);// 重新赋值
                        // subjectId (int)
                        scoreInfo.setSubjectId(appBean.data.subjectList.get(i).subjectId);//重新赋值
                    }
                }
                // scoreList (ScoreInfo[])添加到集合
                saveScoreList.add(scoreInfo);
            }
        }
        //studentId (int)
        modifyGrade.setStudentId(studentId);
        modifyGrade.setScoreList(saveScoreList);
        // questionIdList
        modifyGrade.setQuestionIdList(saveQuestionIdList);
        // questionList
        modifyGrade.setQuestionList(saveQuestionList);
        // json形式传到服务器的
        Gson gson = new Gson();
        // Gson serializes the bean into the json field that MyAsyncTask posts.
        json = gson.toJson(modifyGrade);
    }

    /**
     * 模板类型单元和日常生成json数据
     */
    public void setSingleParameter() {
        // 定义学科的Id
        int SingleSubjectId = 0;
        // Builds the body for types 1 and 2: a single ScoreInfo holding one subject and one score.
        ModifyGradeInfo modifyGrade = new ModifyGradeInfo();
        modifyGrade.setReportId(examMessage.reportId);// reportId(int)
        modifyGrade.setReportName(modify_grade_date.getText().toString());// reportName(String)
        modifyGrade.setReportType(examMessage.reportTypeId);//reportType(int)
        modifyGrade.setTotalScore(examMessage.totalScore + "");// totalScore
        // 定义一个容器保存scoreList
        List<ScoreInfo> saveScoreList = new ArrayList<>();
        // 定义一个容器保存questionIdList
        List<Integer> saveQuestionIdList = new ArrayList<>();
        // 定义一个容器保存questionList
        List<Integer> saveQuestionList = new ArrayList<>();
        // scoreinfo的对象
        ScoreInfo scoreInfo = new ScoreInfo();
        scoreInfo.setReportId(examMessage.reportId);// reportId (int)
        // The student id comes from the first stored score, not from the selected student as in
        // setDoubleParameter.
        scoreInfo.setStudentId(examMessage.scoreList.get(0).studentId);// studentId (int)
        // 把map转换成set集合
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        String key = null;
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            key = entry.getKey();
            String value = entry.getValue();
            //将String类型转换成，int类型
            int score = Integer.parseInt(value);
            // score (int)
            scoreInfo.setScore(score);
        }
        // 设置subjectId
        if (appBean.data != null && appBean.data.selectedStudentInfo != null) {
            // Finds the subject id for the last key. If no subject name matches, SingleSubjectId
            // stays 0 and is sent as is.
            for (int i = 0; i < appBean.data.subjectList.size(); i++) {
                if (key.equals(appBean.data.subjectList.get(i).name)) {
                    // subjectId (int)
                    SingleSubjectId = appBean.data.subjectList.get(i).subjectId;// 重新赋值
                }
            }
        }
        // scoreinfo添加到scoreList集合 (ScoreInfo[])
        modifyGrade.setStudentId(examMessage.scoreList.get(0).studentId);// studentId (int)
        // The subject id is set after the loops because it comes from the key found in the map
        // walk.
        scoreInfo.setSubjectId(SingleSubjectId);
        saveScoreList.add(scoreInfo);
        modifyGrade.setScoreList(saveScoreList);
        // questionIdList
        modifyGrade.setQuestionIdList(saveQuestionIdList);
        // questionList
        modifyGrade.setQuestionList(saveQuestionList);
        // json形式传到服务器
        Gson gson = new Gson();
        json = gson.toJson(modifyGrade);
    }

    /**
     * 类型AlertDialog
     */
    public void showTypeDialog(String title, final List<String> itemList) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // 设置列表 String[] items, int checkedItem, OnClickListener listener
        // 把传递的集合给字符串数组
        String[] items = new String[itemList.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = itemList.get(i);
        }
        // 获取列表作用域的items用于判断点击的那个条目
        final String[] itemss = new String[items.length];
        // A final copy is needed because the anonymous listener below reads the items array.
        for (int i = 0; i < items.length; i++) {
            itemss[i] = items[i];
        }

        // The first option is always preselected, whatever the report's current type.
        int checkedItem = 0;
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positions 0 and 1 get the single layout and 2 to 4 the list layout, and
                // reportTypeId is taken from scoreTypeList at the same position. The name check
                // compares against the list clazzList was copied from, and a position of 5 or more
                // only changes the label and clears the map.
                modify_grade_clzz.setText(itemss[which]);
                // Changing the type drops every stored score, so list rows start without scores
                // and all subjects in subjectList are listed, not only those that had scores.
                map.clear();
                if (which == 2 || which == 3 || which == 4) {
                    if (appBean.data.scoreTypeList.get(which).scoreTypeName.equals(itemss[which])) {
                        examMessage.reportTypeId = appBean.data.scoreTypeList.get(which).scoreTypeId;
                    }
                    //适配器
                    adapter = new MyAdapter(subjectList);
                    modify_grade_listview.setAdapter(adapter);
                    modify_grade_listview.setVisibility(View.VISIBLE);
                    modify_grade_kemu.setVisibility(View.GONE);
                    modify_grade_fenshu.setVisibility(View.GONE);
                } else if (which == 0 || which == 1) {
                    map.clear();
                    if (appBean.data.scoreTypeList.get(which).scoreTypeName.equals(itemss[which])) {
                        examMessage.reportTypeId = appBean.data.scoreTypeList.get(which).scoreTypeId;
                    }
                    modify_grade_listview.setVisibility(View.GONE);
                    modify_grade_kemu.setVisibility(View.VISIBLE);
                    modify_grade_fenshu.setVisibility(View.VISIBLE);
                    // In the single layout the map gets just the subject and score now on screen,
                    // so the save sends what the user sees; the save check stops empty values.
                    map.put(modify_grade_subject.getText().toString(), modify_grade_score.getText().toString());
                }
                dialog.dismiss(); // 关闭dialog
            }
        });
        // 创建dialog并将其显示出来；
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * 科目AlertDialog
     */
    public void showSubjectDialog(String title, final List<String> itemList) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // 设置列表 String[] items, int checkedItem, OnClickListener listener
        // 把传递的集合给字符串数组
        String[] items = new String[itemList.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = itemList.get(i);
        }
        // 获取列表作用域的items用于判断点击的那个条目
        final String[] itemss = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            itemss[i] = items[i];
        }

        int checkedItem = 0;
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing a subject clears the map and stores only that subject with the current
                // score, keeping the map at one entry for the single layout.
                modify_grade_subject.setText(itemss[which]);
                // 获取科目和成绩
                map.clear();
                map.put(modify_grade_subject.getText().toString(), modify_grade_score.getText().toString());
                dialog.dismiss(); // 关闭dialog
            }
        });
        // 创建dialog并将其显示出来；
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * 分数AlertDialog
     */
    public void showScoreDialog(String title, final List<String> itemList) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // 设置列表 String[] items, int checkedItem, OnClickListener listener
        // 把传递的集合给字符串数组
        String[] items = new String[itemList.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = itemList.get(i);
        }
        // 获取列表作用域的items用于判断点击的那个条目
        final String[] itemss = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            itemss[i] = items[i];
        }

        int checkedItem = 0;
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing is cleared here: the entry for the subject on screen is overwritten, so
                // a subject picked first stays a single entry.
                modify_grade_score.setText(itemss[which]);
                // 获取科目和成绩
                map.put(modify_grade_subject.getText().toString(), modify_grade_score.getText().toString());
                dialog.dismiss(); // 关闭dialog
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * Adapter over subject names. Each row reads its score from map by name, and tapping the score
     * opens a picker whose choice is written back to map.
     */
    class MyAdapter extends MyBaseAdapter<String> {
        /**
         * Holds the holder of the row being bound; each getView call sets it again, from a new
         * view or from the recycled view's tag.
         */
        ViewHolder holder;

        public MyAdapter(List<String> list) {
            super(list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ModifyGrade.this, R.layout.item_modify_grade, null);
                holder.subjectName = (TextView) convertView.findViewById(R.id.item_modify_subjectName);
                holder.subjectScore = (TextView) convertView.findViewById(R.id.item_modify_subjectScore);
                convertView.setTag(holder);//保存在一个类似map集合的位置
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // list is the data list held by MyBaseAdapter, here either scoredSubjectList or
            // subjectList.
            holder.subjectName.setText(list.get(position));

            // 遍历map进行设置值
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (key.equals(list.get(position))) {
                    holder.subjectScore.setText(value);
                }
            }
            // Tagging with the position lets the dialog below find this row's score view with
            // findViewWithTag.
            holder.subjectScore.setTag(position);
            holder.subjectScore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ModifyGrade.this);
                    builder.setTitle("输入考试成绩");
                    // 设置列表 String[] items, int checkedItem, OnClickListener listener
                    // 把传递的集合给字符串数组
                    String[] items = new String[gradeList.size()];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = gradeList.get(i);
                    }
                    // 获取列表作用域的items用于判断点击的那个条目
                    final String[] itemss = new String[items.length];
                    for (int i = 0; i < items.length; i++) {
                        itemss[i] = items[i];
                    }

                    int checkedItem = 0;
                    builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Finds the view currently tagged with this row's position, sets the
                            // picked score, and stores it in map under the row's subject name;
                            // notifyDataSetChanged then redraws all rows from map.
                            TextView subject_grade = (TextView) modify_grade_listview.findViewWithTag(position).findViewById(R.id.item_modify_subjectScore);
                            subject_grade.setText(gradeList.get(which));
                            map.put(list.get(position), gradeList.get(which));
                            adapter.notifyDataSetChanged();
                            dialog.dismiss(); // 关闭dialog
                        }
                    });
                    AlertDialog ad = builder.create();
                    ad.show();
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            private TextView subjectName;
            private TextView subjectScore;
        }
    }

    /**
     * Posts the json field to path on a background thread and returns the response body, or null
     * when the code is not 200 or any exception is thrown.
     */
    class MyAsyncTask extends AsyncTask<String, Void, String> {

        private HttpURLConnection httpURLConnection;
        private String result;

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(path);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoInput(true);
                // Connect and read each time out after 30 seconds, and the exception is caught
                // below, giving a null result.
                httpURLConnection.setConnectTimeout(30 * 1000);
                httpURLConnection.setReadTimeout(30 * 1000);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                // 设置请求头，内容以json形式发送
                httpURLConnection.setRequestProperty("Accept-Charset", "UTF-8");
                httpURLConnection.setRequestProperty("accept", "*/*");
                httpURLConnection.setRequestProperty("connection", "Keep-Alive");
                httpURLConnection.setRequestProperty("content-type", "application/json");
                httpURLConnection.setInstanceFollowRedirects(true);
                // The body is sent with chunked transfer encoding, so no Content-Length has to be
                // known before writing.
                httpURLConnection.setChunkedStreamingMode(5);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setInstanceFollowRedirects(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                // Writes the JSON as UTF-8 bytes; json must be set before execute, which onClick
                // does by calling a builder first.
                dataOutputStream.write(json.getBytes("UTF8"));
                dataOutputStream.flush();
                dataOutputStream.close();
                // Only HTTP 200 reads a body; any other code leaves result null, which
                // onPostExecute treats as failure.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // 处理网络请求的响应
                    InputStream inputStream = httpURLConnection.getInputStream();
                    byte[] data = IOUtil.readStream(inputStream);
                    // The response bytes are decoded with the platform default charset.
                    result = new String(data);
                    inputStream.close();
                }
                httpURLConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // 请求失败时没有返回内容
            if (result == null) {
                super.onPostExecute(result);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A response without a msg key throws JSONException, which is caught below and
                // leaves the screen open.
                String msg = (String) jsonObject.get("msg");
                Log.e("------+++++++result:", result + "");
                // Only msg equal to "success" closes the screen; any other msg leaves the user on
                // the page with the edits.
                if (msg.equals("success")) {
                    finish();
                    //判断模拟当前系统的版本
                    if (version > 5) {
                        // A successful save closes with a zoom animation, while the back button
                        // uses a slide.
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }
}
