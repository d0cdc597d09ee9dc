/*
 * Fetches the notice list. If the first notice's time window covers now, it shows that notice's
 * image in a dialog that closes itself after three seconds; otherwise it calls the dismiss
 * listener at once. The constructor starts the fetch. Dialog, image view, listener and isShow are
 * static, so a new instance replaces what an older one set.
 */
package com.ixvara.report.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.ixvara.report.R;
import com.ixvara.report.bean.WanningInfo;
import com.cus.gifimageview.ImageViewUtil;
import com.cus.gifimageview.UrlImageView;
import com.google.gson.JsonSyntaxException;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WanningDialog {
    private static Dialog dialog;
    /**
     * Set only by the task's result. Until that arrives, showDialog reports whatever an earlier
     * fetch left, which is false at first.
     */
    private static boolean isShow;
    private Context context;
    static UrlImageView wanning_activity_image;
    // 公告关闭后或没有当前公告时调用
    private static DialogInterface.OnDismissListener onDismissListener;

    public WanningDialog(Context context, DialogInterface.OnDismissListener onDismissListener) {
        this.context = context;
        // Kept static so the static task can call it. The dialog gets it too, so a real dismiss
        // reports through the same listener.
        WanningDialog.onDismissListener = onDismissListener;
        loadNotice();
    }

    /**
     * Shows the dialog again only when the last fetch found a current notice, and returns that
     * flag.
     */
    public boolean showDialog() {
        if (isShow == true) {
            dialog.show();
        }

        return isShow;
    }

    /**
     * Builds the dialog before starting the task, since onPostExecute and initData read the dialog
     * and the image view.
     */
    public void loadNotice() {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.activity_wanning);
        dialog.setOnDismissListener(onDismissListener);
        wanning_activity_image = (UrlImageView) dialog.findViewById(R.id.wanning_activity_image);
        MyAsyncTask myAsyncTask = new MyAsyncTask();
        myAsyncTask.execute();

    }

    private static void initData(String imgurl) {
        wanning_activity_image.setUrl(imgurl, new ImageViewUtil.OnPushImageListener() {

            @Override
            public void onPushImageEnd(ImageView imageview, Bitmap bitmap) {
            }

            @Override
            public void onPushImageBegin() {
            }
        });
        dismissLater();
    }

    // 3秒后关闭对话框
    private static void dismissLater() {
        // The task reads the static dialog when it fires, 3000 ms after scheduling, so it closes
        // whatever dialog is stored at that moment. Closing it triggers the dismiss listener.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                dialog.dismiss();
            }
        };
        timer.schedule(task, 3000);
    }

    public static class MyAsyncTask extends AsyncTask<String, Integer, String> {
        String paramsUrl = URLUtil.wanningImgurl;

        @Override
        protected String doInBackground(String... params) {
            try {
                // 第一步：创建HttpGet对象
                HttpGet httpGet = new HttpGet(paramsUrl);

                // 第二步：使用execute方法发送HTTP GET请求，并返回HttpResponse对象
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpResp = httpClient.execute(httpGet);

                // Any other status, or an exception, makes the task return null.
                if (httpResp.getStatusLine().getStatusCode() == 200) {
                    // 第三步：使用getEntity方法活得返回结果
                    return EntityUtils.toString(httpResp.getEntity(), "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            WanningInfo wInfo = null;
            try {
                // A null body skips parsing. Malformed JSON is caught and leaves wInfo null, which
                // leads to the listener call below.
                wInfo = result == null ? null : GsonUtil.json2Bean(result, WanningInfo.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // Only the first notice in the list is checked.
            if (wInfo != null && wInfo.getData() != null && !wInfo.getData().isEmpty()) {
                long startTime = wInfo.getData().get(0).getStartTime();
                long endTime = wInfo.getData().get(0).getEndTime();
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // The check is inclusive at both ends. With start 1000 and end 5000, a current
                // time of 6000 is outside and 5000 is inside.
                if (currentTime < startTime || currentTime > endTime) {
                    Log.e("", "=====1111111111======");
                    isShow = false;
                    // No dialog is shown on this path, so the listener is called directly with the
                    // dialog that was never shown.
                    onDismissListener.onDismiss(dialog);
                } else {
                    Log.e("", "====22222222222=======");
                    isShow = true;
                    initData(wInfo.getData().get(0).getPath());
                    dialog.show();
                }
            } else {
                // Missing or empty notice data is handled like an expired notice.
                onDismissListener.onDismiss(dialog);
            }
        }
    }

}
