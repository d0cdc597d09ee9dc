/*
 * Lists the user's students by name and photo so one can be picked for editing, or shows an
 * add-student link when no student is selected. onCreate reads the shared login data in
 * JsonUtil.appBean, builds the init URL from the user id, and binds the name list passed in the
 * "list" extra. Each onResume starts a background GET on that URL and hands the body to
 * JsonUtil.processData before refreshing the adapter. Edited lists come back through
 * onActivityResult, and the title-bar back control returns the current list to the caller with
 * result code 3.
 */
package com.ixvara.report.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.AppBean;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.ImageLoader;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.ToastUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.view.RoundImageView;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ModifyList extends FragmentActivity implements View.OnClickListener {
    public static final String Tag = "" + ModifyList.class;

    private ListView lv;
    private TextView bar_center_text, tv_add_student;
    private TextView left_more_click;
    private ImageView bar_left_icon;
    private AppBean appBean;
    private ArrayList<String> studentList;
    private MyAdapter adapter;
    private String path;
    /**
     * SDK level parsed from the string Build.VERSION.SDK; every slide animation below is played
     * only when it is above 5.
     */
    int version = Integer.valueOf(Build.VERSION.SDK);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why this precedes the
        // layout and even super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_listview);
        TCAgent.setReportUncaughtExceptions(true);

        AppManager appManager = AppManager.getAppManager();
        appManager.addActivity(this);

        appBean = JsonUtil.appBean;
        bar_center_text = (TextView) this.findViewById(R.id.bar_centre_text);
        bar_left_icon = (ImageView) this.findViewById(R.id.bar_left_icon);
        left_more_click = (TextView) this.findViewById(R.id.left_more_click);
        tv_add_student = (TextView) this.findViewById(R.id.tv_add_student);
        left_more_click.setOnClickListener(this);
        bar_left_icon.setOnClickListener(this);
        bar_center_text.setText("修改信息");
        bar_left_icon.setBackgroundResource(R.drawable.back_left);
        // Without login data, nothing below runs: lv, studentList and path stay null, so the
        // onResume fetch fails inside its try block and returns an empty body.
        if (appBean != null && appBean.data != null) {
            int userId = JsonUtil.appBean.data.user.userId;
            path = URLUtil.getURL() + "/report_card/v02/init/" + userId;

            Intent intent = getIntent();
            studentList = intent.getStringArrayListExtra("list");
            lv = (ListView) this.findViewById(R.id.lv);
            // A selected student decides between the tappable name list and the add-student
            // prompt.
            if (appBean.data.selectedStudentInfo != null) {
                lv.setVisibility(View.VISIBLE);
                tv_add_student.setVisibility(View.GONE);
                adapter = new MyAdapter(studentList);
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        Intent openModifyIntent = new Intent(ModifyList.this,
                                ModifyMessage.class);
                        openModifyIntent.putExtra("name",
                                studentList.get(position));
                        openModifyIntent.putStringArrayListExtra("list",
                                studentList);
                        openModifyIntent.putExtra("position", position);
                        // Request code 4; ModifyMessage gets the tapped name, the whole list and
                        // the index so it can edit in place and send a new list back.
                        startActivityForResult(openModifyIntent, 4);
                        if (version > 5) {
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                    }
                });
            } else {
                lv.setVisibility(View.GONE);
                tv_add_student.setVisibility(View.VISIBLE);
                tv_add_student.setOnClickListener(this);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(ModifyList.this);
        TCAgent.onPageStart(ModifyList.this, "ModifyStudentList_Page");
        // A fresh task is built on every resume because an AsyncTask instance can execute only
        // once.
        MyAsyncTask task = new MyAsyncTask();
        task.execute();
        // This refresh runs before the fetch finishes; onPostExecute refreshes again once the
        // response has been processed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither requestCode nor resultCode is checked, so any returned Intent replaces the list
        // with its "studentlist" extra and rebinds a new adapter.
        if (data != null) {
            studentList = data.getStringArrayListExtra("studentlist");
            adapter = new MyAdapter(studentList);
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter reads photos from JsonUtil.appBean each time a row is bound, so any change
     * processData makes there appears after the next notifyDataSetChanged.
     */
    private void setData(String response) {
        JsonUtil.processData(response);
    }

    class MyAdapter extends MyBaseAdapter<String> {
        /**
         * One loader per adapter, so rebinding in onActivityResult also starts a new loader.
         */
        ImageLoader imageLoader = new ImageLoader(ModifyList.this);

        /**
         * Reassigned on every getView call; it holds only the row currently being bound.
         */
        private ViewHolder holder;

        public MyAdapter(ArrayList<String> list) {
            super(list);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated once and their child views cached in the tag; recycled rows
            // reuse them without another findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ModifyList.this,
                        R.layout.item_modify_listview, null);
                holder.modify_name = (TextView) convertView
                        .findViewById(R.id.modify_name);
                holder.student_icon = (RoundImageView) convertView
                        .findViewById(R.id.student_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.modify_name.setText(list.get(position));
            // The photo is looked up by the same index as the name, so studentInfoList must be in
            // the same order and at least as long as the name list; row 2 shows studentList[2]
            // with studentInfoList[2].photo.
            String photoUrl = JsonUtil.appBean.data.studentInfoList.get(position).photo;
            imageLoader.DisplayImage(photoUrl, holder.student_icon);
            return convertView;
        }

        class ViewHolder {
            public TextView modify_name;
            public RoundImageView student_icon;
        }

    }

    private class MyAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Lives per task instance, and each resume makes a new task, so bodies never pile up
         * across fetches.
         */
        final StringBuilder sb = new StringBuilder();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setRequestMethod("GET");
                // Both timeouts are in milliseconds: 200 seconds to connect, 50 seconds between
                // reads.
                conn.setConnectTimeout(200000);
                conn.setReadTimeout(50000);
                conn.connect();

                int code = conn.getResponseCode();
                // Any status other than 200 leaves sb empty, so an empty string reaches
                // processData.
                if (code == 200) {
                    InputStream is = conn.getInputStream();
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(is));
                    String temp = null;
                    // readLine drops line terminators, so the body is joined without newlines.
                    while ((temp = br.readLine()) != null) {
                        sb.append(temp);
                    }
                } else {
                    ToastUtil.showToast(ModifyList.this, "亲，您的网络异常，请检查网络",
                            Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                // A malformed or null URL, a timeout or a read failure is only printed; whatever
                // was read so far is still returned.
                e.printStackTrace();
            }

            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the adapter can be refreshed directly here.
            setData(result);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(ModifyList.this);
        TCAgent.onPageEnd(ModifyList.this, "ModifyStudentList_Page");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes without setResult, so the caller gets no list back, unlike the title-bar back
        // control; super.onKeyDown is still called afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            if (version > 5) {
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bar_left_icon:
        case R.id.left_more_click:
            Intent returnMenu = new Intent();
            // The caller receives the current list under "data" with result code 3.
            returnMenu.putStringArrayListExtra("data", studentList);
            setResult(3, returnMenu);
            finish();
            if (version > 5) {
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
            break;
        case R.id.tv_add_student:
            Intent intent = new Intent(this, AddStudent.class);
            startActivity(intent);
            // Finishing here means leaving AddStudent does not return to this screen.
            this.finish();
            break;
        }
    }

}
