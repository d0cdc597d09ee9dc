/*
 * Shows the points rule screen: a title bar with two back controls and an image whose address is
 * fetched from the server. onCreate configures ImageLoader, wires the back controls and starts
 * MyAsyncTask. Its background step does a blocking GET of the rule endpoint and hands the body to
 * onPostExecute on the UI thread. That step parses the body and passes each entry's photoPath to
 * the UrlImageView. The back key, the back icon and the left text all finish with the same exit
 * transition.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.URLUtil;
import com.cus.gifimageview.ImageViewUtil;
import com.cus.gifimageview.UrlImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//积分规则页面
public class IntegralRuleActivity extends Activity {
    ImageView bar_left_icon;//返回键
    TextView left_more_click, bar_center_text;
    UrlImageView integral_rule_image;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        setContentView(R.layout.activity_integral_rule);
        // Default configuration; the global ImageLoader is initialised again each time this screen
        // is created.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).build();
        ImageLoader.getInstance().init(config);
        bar_left_icon = (ImageView) this.findViewById(R.id.bar_left_icon);
        left_more_click = (TextView) this.findViewById(R.id.left_more_click);
        bar_center_text = (TextView) this.findViewById(R.id.bar_centre_text);
        integral_rule_image = (UrlImageView) this.findViewById(R.id.integral_rule_image);
        bar_center_text.setText("积分规则");
        bar_left_icon.setBackgroundResource(R.drawable.back_left);
        left_more_click.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                /* 自定义退出动画效果 */
                if (AnimUtil.version > 5) {
                    overridePendingTransition(R.anim.alphanormal,R.anim.push_right_out);
                }
            }
        });
        bar_left_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                /* 自定义退出动画效果 */
                if (AnimUtil.version > 5) {
                    overridePendingTransition(R.anim.alphanormal,R.anim.push_right_out);
                }
            }
        });
        MyAsyncTask myAsyncTask = new MyAsyncTask();
        myAsyncTask.execute();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishing here applies the custom exit transition; the event is still passed to
            // super afterwards.
            finish();
            /* 自定义退出动画效果 */
            if (AnimUtil.version > 5) {
                overridePendingTransition(R.anim.alphanormal,R.anim.push_right_out);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /*--------积分详情到界面-------------*/
    class MyAsyncTask extends AsyncTask<String,Integer,String>{

        @Override
        protected String doInBackground(String... params) {
            // The task ignores its parameters, and the endpoint is fixed.
            String path = URLUtil.getURL() + "/report_card/v03/exchange/products/rule";
            String result = null;
            //2.建立HttpClient对象
            HttpClient client = new DefaultHttpClient();
            try {
                //1.建立HttpGet对象
                HttpGet get = new HttpGet(path);
                //3.执行get
                HttpResponse httpResp = client.execute(get);
                //4.获得返回结果
                int code = httpResp.getStatusLine().getStatusCode();
                // A non-200 status or any exception leaves result null, and onPostExecute then
                // leaves the image empty and says the request failed.
                if (code == 200) {
                    result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block shuts the connection manager down on every path, including
                // after the body has been read into result.
                client.getConnectionManager().shutdown();
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // Expects an object with an int "code" and, when that is 200, a "data" array
                    // of objects that each hold "photoPath". A missing key throws JSONException,
                    // which is printed and stops the loop.
                    JSONObject jsObj = new JSONObject(result);
                    int code = jsObj.getInt("code");
                    if (code == 200) {
                        JSONArray array = jsObj.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String photoPath = obj.getString("photoPath");
                            // Every entry targets the same view, so with several entries the view
                            // receives each URL in turn. Both listener callbacks are empty.
                            integral_rule_image.setUrl(photoPath, new ImageViewUtil.OnPushImageListener() {
                                @Override
                                public void onPushImageBegin() {
                                }
                                @Override
                                public void onPushImageEnd(ImageView imageview, Bitmap bitmap) {
                                }
                            });

                        }
                    }
                } else {
                    // Reached only when result is null; a JSON code other than 200 shows no
                    // message.
                    Toast.makeText(IntegralRuleActivity.this, "请求数据失败...", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
