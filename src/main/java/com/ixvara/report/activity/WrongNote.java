/*
 * Shows a student's saved wrong questions in a swipeable list. On every resume it fetches the list
 * from the server for the student selected in appBean. A popup under the title bar filters the
 * list by subject. Tapping a row's image opens it full-screen in a reusable zoom dialog, and
 * swiping a row offers edit (opens ModifyWrong) or delete (a background request). The response is
 * kept in info, while listType holds the rows currently shown; the adapter, the swipe-menu
 * handlers and the delete task all index listType by position, so each change to listType is
 * followed by a new adapter and fresh menu handlers.
 */
package com.ixvara.report.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.AppBean;
import com.ixvara.report.bean.QuestionInfo;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.view.CollapsibleTextView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One activity acts as the click listener for its own views; onClick dispatches on the view id to
 * go back, toggle the subject popup, open AddWrong or open AddStudent.
 */
public class WrongNote extends FragmentActivity implements View.OnClickListener {
    private Intent intent;
    private ListView wrongnote_grade_type;
    /**
     * Parsed from the SDK string; every overridePendingTransition call is guarded by version > 5,
     * so custom transitions run only above API level 5.
     */
    private int version = Integer.valueOf(Build.VERSION.SDK);
    /**
     * Popup labels: index 0 is "全部" and the rest are distinct subject names, so a popup position
     * indexes this list directly.
     */
    private List<String> subjectTypelist;
    private SwipeMenuListView listview;
    private TextView bar_center_text;
    private ImageView bar_left_icon;
    private ImageView bar_right_icon;
    private TextView left_more_click;
    private TextView right_more_click;
    private PopupWindow popupWindow;
    private ImageView icon_up;
    private RelativeLayout title_layout;
    /**
     * Last parsed list response; null until the first onSuccess, which is why the filter code
     * checks it before reading info.data.
     */
    private QuestionInfo info;
    /**
     * After a fresh load or choosing "全部" this is the same list object as info.data; after a
     * subject filter it holds separate copies of the matching questions.
     */
    private List<QuestionInfo.Question> listType;
    private MyAdapter myAdapter;
    private AppBean appBean;
    /**
     * Written by MyAdapter.getView with the subject of the most recently bound row, then passed to
     * AddWrong; it stays null if no row has been bound yet.
     */
    private String subjectName;
    private List<QuestionInfo.Question> questionlist;
    private TextView tv_list_message;
    private Dialog dialog;
    /**
     * Zoom attacher for the most recently opened image; it is replaced on each tap and released in
     * onDestroy.
     */
    private PhotoViewAttacher mAttacher;
    private ImageView image;
    /**
     * Screen size in pixels taken in onCreate, later used as the minimum size of the zoomed image.
     */
    private int windowWidth;
    private int windowHeight;
    private TextView tv_add_student;
    int linecount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The no-title feature requested above must come before setContentView, or Android throws
        // when the window is already set up.
        setContentView(R.layout.activity_worrynote);
        TCAgent.setReportUncaughtExceptions(true);

        // 添加Activity到堆栈
        AppManager.getAppManager().addActivity(this);
        // The screen is measured once here, so a later rotation does not change windowWidth or
        // windowHeight.
        Display display = getWindowManager().getDefaultDisplay();
        windowWidth = display.getWidth();
        windowHeight = display.getHeight();
        // A single dialog is built here and shown for every image tap; its layout must contain the
        // R.id.image view that MyAdapter looks up.
        dialog = new Dialog(this);
        // 隐藏对话框标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 让状态栏隐藏
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.image_dialog);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // A dim amount of 0 is stored in the dialog's window attributes before the dim flag is
        // added below.
        params.dimAmount = 0;
        dialog.getWindow().setAttributes(params);
        // 加上这一句背景依旧变暗
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Taken once at creation, so this field keeps pointing at whatever object JsonUtil.appBean
        // held at that moment.
        appBean = JsonUtil.appBean;
        // Rows show a placeholder while loading or when the URI is empty, and an error icon on
        // failure; images are cached in memory and on disk, and EXIF orientation is applied.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_empty)
                        .showImageForEmptyUri(R.drawable.icon_empty)
                        .showImageOnFail(R.drawable.icon_error)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .considerExifParams(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).defaultDisplayImageOptions(options)
                .build();
        // The shared ImageLoader must be initialised before MyAdapter calls
        // getInstance().displayImage; that holds because adapters are only created after onCreate.
        ImageLoader.getInstance().init(
                config);
        // Starts empty, so listType is never null before the first response arrives.
        listType = new ArrayList<QuestionInfo.Question>();

        // Needs setContentView to have run already, since every view is looked up in the inflated
        // layout.
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        //*********运营统计**********
        TCAgent.onResume(this);
        // This page name must match the one ended in onPause so the two statistics calls pair up.
        TCAgent.onPageStart(this, "WrongNoteList_Page");

        // Fetching on every resume means questions added in AddWrong or changed in ModifyWrong
        // appear on return; the request times out after 5000 ms.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(5000);
        // Without a selected student no request is sent. The add controls are disabled, and the
        // add-student prompt is shown instead.
        if (appBean != null && appBean.data != null && appBean.data.selectedStudentInfo != null) {
            listview.setVisibility(View.VISIBLE);
            int studentId = appBean.data.selectedStudentInfo.studentId;
            // For student id 42 the request is the base URL +
            // "/report_card/v01/question/list?studentId=42".
            String url = URLUtil.getURL() + "/report_card/v01/question/list"
                    + "?studentId=" + studentId;
            asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    // The body is decoded with the platform default charset before Gson parses it.
                    String result = new String(arg2);
                    Log.i("WrongNote_________result", result);
                    info = GsonUtil.json2Bean(result, QuestionInfo.class);
                    // An empty list shows the message but keeps whatever adapter was set before.
                    if (info.data.size() == 0) {
                        tv_list_message.setVisibility(View.VISIBLE);
                        tv_list_message.setText("尚无错题信息");
                    } else {
                        // From here listType and info.data are one list, so removing a row from
                        // either removes it from both.
                        listType = info.data;
                        tv_list_message.setVisibility(View.GONE);
                        myAdapter = new MyAdapter(listType);
                        listview.setAdapter(myAdapter);
                        // The menu handlers are reinstalled after every adapter change because
                        // their position arguments are resolved against listType.
                        initMenuCreator();
                    }
                    bar_right_icon.setBackgroundResource(R.drawable.wrong_add);
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                      Throwable arg3) {
                    // On a failed load the filter arrow and the add icon are disabled, so the user
                    // cannot filter or add against data that never arrived.
                    icon_up.setEnabled(false);
                    bar_right_icon.setEnabled(false);
                    Toast.makeText(WrongNote.this, "亲,请您检查网络~", Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } else {
            bar_right_icon.setEnabled(false);
            right_more_click.setEnabled(false);
            tv_list_message.setVisibility(View.VISIBLE);
            tv_list_message.setText("尚无学生信息");
            tv_add_student.setVisibility(View.VISIBLE);
            // onClick handles this view by opening AddStudent and finishing this screen.
            tv_add_student.setOnClickListener(this);
        }
    }

    private void initView() {
        listview = (SwipeMenuListView) findViewById(R.id.listview);
        bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
        bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
        bar_right_icon = (ImageView) findViewById(R.id.bar_right_icon);
        left_more_click = (TextView) findViewById(R.id.left_more_click);// 左三角按钮
        right_more_click = (TextView) findViewById(R.id.right_more_click);// 右三角按钮
        icon_up = (ImageView) findViewById(R.id.icon_up);// 三角形图标
        tv_add_student = (TextView) findViewById(R.id.tv_add_student);// 添加学生text
        icon_up.setVisibility(View.VISIBLE);
        title_layout = (RelativeLayout) findViewById(R.id.title_bar);
        tv_list_message = (TextView) findViewById(R.id.tv_list_message);
        Drawable drawable = getResources().getDrawable(R.drawable.wrong_note_up);
        // The bounds are set on the drawable before it is handed to the ImageView.
        drawable.setBounds(0, 0, 45, 45);// 第一0是距左边距离，第二0是距上边距离，45分别是长宽
        icon_up.setImageDrawable(drawable);
        // 设置标题栏中间显示的文本
        bar_center_text.setText("错题笔记");
        // 设置左侧显示图标
        bar_left_icon.setBackgroundResource(R.drawable.back_left);
        // 设置左侧点击事件
        bar_left_icon.setOnClickListener(this);
        // 设置点击事件
        bar_right_icon.setOnClickListener(this);
        // The filter arrow, back icon and add icon all route through onClick; the two triangle
        // text views appear in onClick but get no listener here.
        icon_up.setOnClickListener(this);
    }



    /**
     * 初始化popwindow
     */
    protected void initPopWindow() {
        // 获取popwindow的view对象
        View convertView = getLayoutInflater().inflate(
                R.layout.wrong_note_popwindow, null);

        // A new popup is built each time the arrow opens it; the field then holds only the latest
        // one, which is the one onKeyDown and onClick check. Its width is a fixed 400 pixels and
        // its height wraps the list.
        popupWindow = new PopupWindow(this);
        // 设置宽度
        popupWindow.setWidth(400);
        // 设置高度
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置pop窗体消失时还原三角形图标
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Resets the arrow on every dismissal: an outside touch, the back key, an item
                // choice or the arrow itself.
                icon_up.setImageResource(R.drawable.wrong_note_up);
            }
        });

        wrongnote_grade_type = (ListView) convertView
                .findViewById(R.id.wrong_note_filter_listview);
        // 给listview填充数据
        MyPopWindowAdapter popAdapter = new MyPopWindowAdapter(
                initPopwindowData());
        // initPopwindowData returns its list before it is filled, so the adapter starts empty and
        // is refreshed once the posted Runnable adds the labels.
        wrongnote_grade_type.setAdapter(popAdapter);
        // 当item项被点击时
        wrongnote_grade_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is "全部" and restores the full list; any other position filters by the
                // chosen subject.
                if ((position) != 0) {
                    listType = new ArrayList<QuestionInfo.Question>();
                    String subjectType = subjectTypelist.get(position);
                    // The chosen name is matched against every subject, and the last match wins.
                    // If no name matches, subjectId stays 0 and only questions with subjectId 0
                    // are kept. For example, choosing a subject whose entry has subjectId 3 keeps
                    // every question with subjectId 3.
                    int subjectId = 0;
                    for (int i = 0; i < appBean.data.subjectList.size(); i++) {
                        if (subjectType
                                .equals(appBean.data.subjectList.get(i).name)) {
                            subjectId = appBean.data.subjectList.get(i).subjectId;
                        }
                    }
                    if (info != null && info.data != null) {
                        for (int j = 0; j < info.data.size(); j++) {
                            if (info.data.get(j).subjectId == subjectId) {
                                // Matches are copied field by field, so filtered rows are new
                                // objects, not the ones in info.data. This is why the delete task
                                // also removes the deleted question from info.data by questionId.
                                QuestionInfo.Question q_list = new QuestionInfo.Question();
                                q_list.createAt = info.data.get(j).createAt;
                                q_list.description = info.data.get(j).description;
                                q_list.images = info.data.get(j).images;
                                q_list.questionId = info.data.get(j).questionId;
                                q_list.studentId = info.data.get(j).studentId;
                                q_list.subjectId = info.data.get(j).subjectId;
                                q_list.updateAt = info.data.get(j).updateAt;
                                q_list.status = info.data.get(j).status;
                                listType.add(q_list);
                            }
                        }
                    }
                    // A fresh adapter wraps the new listType, and initMenuCreator rebinds the
                    // swipe actions to it.
                    myAdapter = new MyAdapter(listType);
                    listview.setAdapter(myAdapter);
                    myAdapter.notifyDataSetChanged();
                    initMenuCreator();
                } else {
                    listType = new ArrayList<QuestionInfo.Question>();
                    if (info != null && info.data != null) {
                        // "全部" shares info.data itself instead of copying it.
                        listType = info.data;
                    }
                    myAdapter = new MyAdapter(listType);
                    listview.setAdapter(myAdapter);
                    myAdapter.notifyDataSetChanged();
                    initMenuCreator();
                }
                // Dismissing after every choice also fires the listener that restores the arrow.
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(convertView);
        // 点击空白处使pop窗体消失
        popupWindow.setOutsideTouchable(true);
        // With focus and outside touches enabled, the back key and taps outside go to the popup
        // first and close it.
        popupWindow.setFocusable(true);

        // Dropped under the title bar and shifted 500 pixels right.
        popupWindow.showAsDropDown(title_layout, 500, 0);

    }

    /**
     * 填充popwindow数据
     */
    private List<String> initPopwindowData() {
        // A new list replaces the field on each popup open, and the same object is returned to the
        // adapter, so filling the field also fills the adapter's data.
        subjectTypelist = new ArrayList<String>();
        if (appBean != null && appBean.data != null
                && appBean.data.selectedStudentInfo != null) {
            // The thread only posts work back to the UI thread, so the labels are added and the
            // adapter refreshed on the UI thread after initPopWindow has set
            // wrongnote_grade_type's adapter; that ordering is what makes the cast below valid.
            // Without a selected student, nothing is posted and the popup stays empty.
            new Thread() {
                public void run() {
                    try {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                subjectTypelist.add("全部");
                                // Names already present are skipped, so subject names A, B, A give
                                // the labels "全部", A, B.
                                for (int i = 0; i < appBean.data.subjectList
                                        .size(); i++) {
                                    if (!subjectTypelist
                                            .contains(appBean.data.subjectList
                                                    .get(i).name)) {
                                        subjectTypelist
                                                .add(appBean.data.subjectList
                                                        .get(i).name);
                                    }
                                }
                                ((MyPopWindowAdapter) wrongnote_grade_type.getAdapter()).notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        return subjectTypelist;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果是返回键，关闭PopupWindow或退出页面
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back closes an open popup first; only when none is showing does it finish with the
            // exit transition.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                finish();
                // 动画 淡入淡出
                if (version > 5) {
                    overridePendingTransition(R.anim.alphanormal,
                            R.anim.push_right_out);
                }
            }
        }
        // The superclass handler still runs for every key, including back after the branch above.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Ids are taken from the clicked view, so each case must match an id registered in
        // initView or in the adapter code.
        switch (v.getId()) {
            case R.id.bar_left_icon:
            case R.id.left_more_click:
                finish();
                // 动画 淡入淡出
                if (version > 5) {
                    overridePendingTransition(R.anim.alphanormal,
                            R.anim.push_right_out);
                }
                break;
            case R.id.icon_up:
                if (popupWindow != null && popupWindow.isShowing()) {
                    icon_up.setImageResource(R.drawable.wrong_note_up);
                    popupWindow.dismiss();
                } else {
                    icon_up.setImageResource(R.drawable.wrong_note_down);
                    initPopWindow();
                }
                break;
            case R.id.right_more_click:// 右三角按钮
            case R.id.bar_right_icon:
                // The subject sent is whichever row the adapter bound last, not a row the user
                // picked.
                intent = new Intent(getApplicationContext(), AddWrong.class);
                intent.putExtra("subjectname", subjectName);
                startActivity(intent);
                // 切换效果
                if (version > 5) {
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.alphanormal);
                }
                break;
            case R.id.tv_add_student://添加学生信息
                Intent intent1 = new Intent(this, AddStudent.class);
                startActivity(intent1);
                // Finishing after starting AddStudent means returning from it does not land back
                // on this screen.
                finish();
                // 切换效果
                if (version > 5) {
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.alphanormal);
                }
                break;
        }
    }

    /**
     * Cached row views, stored in each row view's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public CollapsibleTextView wrong_context;
        public ImageView wrong_image;
        public TextView wrong_subject;
        public TextView wrong_date;
        public TextView wrong_month;
    }

    /**
     * Question rows read the list passed to the constructor through the inherited list field;
     * appBean's subject table supplies the names and the shared dialog shows the images.
     */
    class MyAdapter extends MyBaseAdapter<QuestionInfo.Question> {
        /**
         * Reassigned on every getView call, so it is only valid for the row currently being bound.
         */
        private ViewHolder holder;
        private ImageLoader loader = ImageLoader.getInstance();

        public MyAdapter(List<QuestionInfo.Question> list) {
            super(list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflation and lookups happen only for new rows; recycled rows reuse the holder in
            // their tag.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(WrongNote.this,
                        R.layout.item_wrongnote, null);
                holder.wrong_context = (CollapsibleTextView) convertView
                        .findViewById(R.id.item_wrong_context);
                holder.wrong_image = (ImageView) convertView
                        .findViewById(R.id.item_wrongnote_image);
                holder.wrong_subject = (TextView) convertView
                        .findViewById(R.id.item_wrong_subject);
                holder.wrong_date = (TextView) convertView
                        .findViewById(R.id.item_wrong_date);
                holder.wrong_month = (TextView) convertView
                        .findViewById(R.id.item_wrong_month);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.wrong_context.setDesc(list.get(position).description,
                    holder.wrong_context, TextView.BufferType.NORMAL);
            // updateAt is read as epoch milliseconds and formatted in the device time zone as
            // yyyyMMdd, so characters 4–5 are the month and 6–7 the day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String datestr = sdf.format(new Date(list.get(position).updateAt));
            String curdatestr = sdf.format(new Date(System.currentTimeMillis()));
            String day = datestr.substring(6, 8);
            String month = datestr.substring(4, 6);
            // Equal formatted strings mean the same calendar day, which shows the "today" label
            // and hides the month.
            if (datestr.equals(curdatestr)) {
                holder.wrong_date.setTextSize(12);
                holder.wrong_date.setText("今天");
                holder.wrong_month.setVisibility(View.GONE);
            } else {
                holder.wrong_month.setVisibility(View.VISIBLE);
                holder.wrong_date.setTextColor(Color.rgb(89, 67, 116));
                holder.wrong_date.getPaint().setFakeBoldText(true);
                holder.wrong_date.setText(day);
                // Two-digit month strings from the formatter map to Chinese month names; the
                // format always yields "01" to "12".
                if (month.equals("01")) {
                    holder.wrong_month.setText("一月");
                } else if (month.equals("02")) {
                    holder.wrong_month.setText("二月");
                } else if (month.equals("03")) {
                    holder.wrong_month.setText("三月");
                } else if (month.equals("04")) {
                    holder.wrong_month.setText("四月");
                } else if (month.equals("05")) {
                    holder.wrong_month.setText("五月");
                } else if (month.equals("06")) {
                    holder.wrong_month.setText("六月");
                } else if (month.equals("07")) {
                    holder.wrong_month.setText("七月");
                } else if (month.equals("08")) {
                    holder.wrong_month.setText("八月");
                } else if (month.equals("09")) {
                    holder.wrong_month.setText("九月");
                } else if (month.equals("10")) {
                    holder.wrong_month.setText("十月");
                } else if (month.equals("11")) {
                    holder.wrong_month.setText("十一月");
                } else if (month.equals("12")) {
                    holder.wrong_month.setText("十二月");
                }
            }
            // 填充科目
            for (int i = 0; i < appBean.data.subjectList.size(); i++) {
                // Every subject is scanned, so with duplicate ids the last matching name is shown
                // and stored in subjectName.
                if (list.get(position).subjectId == appBean.data.subjectList
                        .get(i).subjectId) {
                    subjectName = appBean.data.subjectList.get(i).name;
                    holder.wrong_subject.setText(subjectName);
                }
            }
            // 获取图片
            if (list.get(position).images.isEmpty()) {
                // images holds one image URI string, and an empty string hides the row's image
                // view.
                holder.wrong_image.setVisibility(View.GONE);
            } else {
                holder.wrong_image.setVisibility(View.VISIBLE);
                loader.displayImage(list.get(position).images,
                        holder.wrong_image);
                // 垃圾回收
                System.gc();

            }
            // A new listener is set on every bind, and it uses the final position of this call, so
            // a recycled view opens the image of the row it currently shows.
            holder.wrong_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog's ImageView is looked up on the first tap and reused after that.
                    if (image == null) {
                        image = (ImageView) dialog.findViewById(R.id.image);
                    }
                    image.setMinimumWidth(windowWidth);
                    image.setMinimumHeight(windowHeight);
                    // The dialog image loads the same URI as the row, so it usually comes from the
                    // cache set up in onCreate.
                    loader.displayImage(list.get(position).images,
                            image);
                    // A new attacher is made for every tap and replaces the previous one in
                    // mAttacher.
                    mAttacher = new PhotoViewAttacher(image);
                    image.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
            });

            return convertView;
        }

    }

    class MyPopWindowAdapter extends MyBaseAdapter<String> {

        public MyPopWindowAdapter(List<String> list) {
            super(list);
        }

        /**
         * Shared holder field, overwritten on each call like the one in MyAdapter.
         */
        ViewHolder h;

        class ViewHolder {
            TextView subjecttype;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                h = new ViewHolder();
                view = View.inflate(WrongNote.this,
                        R.layout.item_wrongnote_popwindow, null);
                h.subjecttype = (TextView) view
                        .findViewById(R.id.item_wrongnote_subjecttype);
                view.setTag(h);
            } else {
                h = (ViewHolder) view.getTag();
            }
            // Each label comes straight from subjectTypelist, so the row position equals the label
            // index used in onItemClick.
            h.subjecttype.setText(list.get(position));
            return view;
        }
    }

    /**
     * Every row gets two swipe actions added in a fixed order: index 0 is edit and index 1 is
     * delete, which is the order the click handler switches on.
     */
    public void initMenuCreator() {
        // Both items are 90 dp wide, converted by dp2px; the creator runs for each row's menu.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // 创建“修改”item
                SwipeMenuItem modifyItem = new SwipeMenuItem(
                        getApplicationContext());
                // 设置item的背景色
                modifyItem.setBackground(new ColorDrawable(Color.rgb(201, 201,
                        206)));
                // 设置item的宽度
                modifyItem.setWidth(dp2px(90));
                // 设置item的图标（icon）
                modifyItem.setIcon(R.drawable.ic_modify);
                // 添加到menu中
                menu.addMenuItem(modifyItem);

                // 创建“删除”item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // 设置item的背景色
                deleteItem
                        .setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // 设置item的宽度
                deleteItem.setWidth(dp2px(90));
                // 设置item的图标
                deleteItem.setIcon(R.drawable.ic_delete);
                // 添加到menu中
                menu.addMenuItem(deleteItem);

            }
        };
        // 给listView设置item的菜单创建器
        listview.setMenuCreator(creator);
        // 给listView设置item的点击事件
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu arg1, int index) {
                switch (index) {
                    case 0:// 修改
                        // 传数据
                        Intent intent = new Intent(WrongNote.this,
                                ModifyWrong.class);
                        // 将初始数据传过去
                        intent.putExtra("question", (Parcelable) listType.get(position));
                        // 跳转Activity
                        WrongNote.this.startActivity(intent);
                        break;
                    case 1:// 删除
                        // An AsyncTask can run only once, so each delete uses a new task.
                        MyAsyncTask task = new MyAsyncTask();
                        task.execute(position);
                        break;
                }
            }
        });
    }

    /**
     * 返回dp值表示的px
     */
    private int dp2px(int dp) {
        // Converts density-independent pixels using the display density, then truncates; at
        // density 2.0, 90 dp gives 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Sends the delete request off the UI thread, then on success removes the row from listType
     * and info.data on the UI thread.
     */
    class MyAsyncTask extends AsyncTask<Integer, Void, String> {
        private String result;
        /**
         * Kept so onPostExecute removes the same index that was used to build the request.
         */
        private Integer position;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                position = params[0];
                // studentId and questionId come from the row at this position in listType.
                String urlString = URLUtil.getURL() + "/report_card/v01/question/del?studentId="
                        + listType.get(position).studentId
                        + "&questionId="
                        + listType.get(position).questionId;
                URL url = new URL(urlString);
                HttpURLConnection client = (HttpURLConnection) url
                        .openConnection();
                client.setRequestMethod("GET");
                // The connection times out after 3 seconds and a read after 50 seconds.
                client.setConnectTimeout(3000);
                client.setReadTimeout(50000);
                client.connect();
                int resCode = client.getResponseCode();
                // Only an HTTP 200 response sets result; any other status or any exception leaves
                // it null.
                if (resCode == 200) {
                    InputStream is = client.getInputStream();
                    byte[] bt = IOUtil.readStream(is);
                    result = new String(bt);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            JSONObject json = null;
            try {
                // 请求失败时没有返回内容
                json = result == null ? null : new JSONObject(result);
                // The row is removed only when the JSON body's own code is 200. A body without
                // "code" throws JSONException, which is caught below without showing a toast.
                if (json != null && json.getInt("code") == 200) {
                    // intValue() makes this call remove(int index), not remove(Object), which
                    // would look for an Integer in the list.
                    QuestionInfo.Question deleted = listType.remove(position.intValue());
                    // 筛选时删的是副本，全部题目中的那一题也要删掉
                    for (QuestionInfo.Question q : info.data) {
                        // When listType is info.data itself, the question is already gone and this
                        // loop finds nothing. After a filter it removes the original row that was
                        // copied.
                        if (q.questionId == deleted.questionId) {
                            info.data.remove(q);
                            // The loop stops right after removing, so the for-each never advances
                            // over the changed list and no ConcurrentModificationException is
                            // thrown.
                            break;
                        }
                    }
                    // myAdapter wraps listType, so the refresh shows the row removed.
                    myAdapter.notifyDataSetChanged();
                    Toast.makeText(WrongNote.this, "删除成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WrongNote.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        //*********运营统计**********
        TCAgent.onPause(this);
        // Ends the page opened in onResume under the same name.
        TCAgent.onPageEnd(this, "WrongNoteList_Page");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the attacher only if an image was ever opened.
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
    }

}
