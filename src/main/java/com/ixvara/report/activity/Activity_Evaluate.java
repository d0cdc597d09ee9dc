/*
 * Lets the user rate and comment on each commodity of one order, then posts all of those ratings
 * to the server as a single JSON body. The order comes from the "order" intent extra and the user
 * id from JsonUtil.appBean. The list adapter creates an EvaluateItem for each row in the shared
 * evaluateInfo list, and each row's text and rating listeners keep that item up to date. The send
 * button starts SendEvaluateTask, which prunes unfilled items, serializes the list with Gson,
 * POSTs it, and closes the screen when the reply's code is 200. A ShadeView popup offers the
 * camera or the album, and view_mask is shown behind it while it is open.
 */
package com.ixvara.report.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.pay.EvaluateInfo;
import com.ixvara.report.bean.pay.EvaluateItem;
import com.ixvara.report.bean.pay.MyOrderBean;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.ImageLoaderUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.view.MyListView;
import com.ixvara.report.view.ShadeView;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 评价界面
 */
public class Activity_Evaluate extends FragmentActivity implements View.OnClickListener {
    private static final String Tag = Activity_Evaluate.class.getName();
    private ImageView bar_left_icon;
    private TextView bar_centre_text;
    private TextView left_more_click;
    /**
     * Small thumbnail taken from the camera result's "data" extra, since the capture intent is
     * started without an output Uri.
     */
    private Bitmap photoBitmap;// 拍照的图像
    private ShadeView mShadeView;
    private boolean showCamera = true;
    private TextView camera;
    private TextView select_photo;
    private TextView cancel;
    /**
     * Both request codes only need to differ from each other so onActivityResult can tell the
     * camera result from the album result.
     */
    private static final int CAMERA_REQUEST = 1883;// 相机
    private static final int ALBUM_REQUEST = 1884;// 相册
    private View view_mask;// 全屏的灰色背景
    private TextView tv_send_evluate;
    /**
     * Shared state: the adapter appends and edits items here, and SendEvaluateTask prunes it and
     * then sends it.
     */
    private EvaluateInfo evaluateInfo;// 评论JAVABEAN
    private MyOrderBean.MyOrderContent myOrderContent;// 该订单的详情
    /**
     * Copied once in initData and stamped onto every item the adapter fills.
     */
    private int userId; // 用户ID
    private MyListView evluate_listview;// 评价的列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_evluate);
        // initView must run before initData, since initData sets text and listeners on the views
        // found here.
        initView();
        initData();
    }

    private void initView() {
        // 初始化界面View
        bar_centre_text = (TextView) findViewById(R.id.bar_centre_text);
        bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
        left_more_click = (TextView) findViewById(R.id.left_more_click);
        camera = (TextView) findViewById(R.id.camera);
        select_photo = (TextView) findViewById(R.id.select_photo);
        cancel = (TextView) findViewById(R.id.cancel);
        mShadeView = (ShadeView) findViewById(R.id.shadeView);
        view_mask = findViewById(R.id.view_mask);
        evluate_listview = (MyListView) findViewById(R.id.evluate_listview);
        tv_send_evluate = (TextView) findViewById(R.id.tv_send_evluate);
    }

    private void initData() {
        // The starting intent must carry the order; without it myOrderContent is null and the
        // adapter setup below throws.
        myOrderContent = (MyOrderBean.MyOrderContent) getIntent().getSerializableExtra("order");
        evaluateInfo = new EvaluateInfo();
        // The list must exist before the adapter's first getView, which appends to it.
        evaluateInfo.commodityCommentList = new ArrayList<EvaluateItem>();
        // Depends on JsonUtil.appBean already holding the logged-in user's data when this screen
        // opens.
        userId = JsonUtil.appBean.data.user.userId;
        evluate_listview.setAdapter(new MyAdapter(myOrderContent.commodityList));
        // 设置一些属性的监听控制
        bar_centre_text.setText("评价");
        bar_left_icon.setBackgroundResource(R.drawable.back_left);
        bar_left_icon.setOnClickListener(this);
        view_mask.setOnClickListener(this);
        camera.setOnClickListener(this);
        cancel.setOnClickListener(this);
        left_more_click.setOnClickListener(this);
        select_photo.setOnClickListener(this);
        tv_send_evluate.setOnClickListener(this);
        // Keeps the grey mask's visibility matched to the popup, so a tap on the mask can close
        // the popup.
        mShadeView.setOnStatusListener(new ShadeView.onStatusListener() {
            @Override
            public void onShow() {
                view_mask.setVisibility(View.VISIBLE);

            }

            @Override
            public void onDismiss() {
                view_mask.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_icon:
            // The back icon and the left text share one confirmation dialog, and the screen closes
            // only if the user confirms.
            case R.id.left_more_click:
                // 点击左边的图标回到上一次的操作界面
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("亲，评价还未完成，您确定要离开？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        // The custom exit transition is applied right after finish so it replaces
                        // the default one, and only when AnimUtil.version is above 5.
                        if (AnimUtil.version > 5) {
                            overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
                        }
                    }
                });
                builder.create().show();
                break;
            case R.id.view_mask:
                // 点击灰色的背景隐藏弹出框
                if (mShadeView.isShow())
                    mShadeView.dismiss();
                break;
            // The camera icon in each list row routes its click here, because getView sets this
            // activity as its listener; each click toggles the popup.
            case R.id.evluate_camera:
                if (mShadeView.isShow()) {
                    mShadeView.dismiss();
                } else {
                    mShadeView.show();
                }

                // 把输入法先隐藏
                if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
                break;
            case R.id.tv_send_evluate:
                // 提交评论
                new SendEvaluateTask().execute(evaluateInfo);
                break;
            case R.id.camera:
                // 点击相机跳转到相机界面拍照
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With no output Uri, the camera app returns only a small bitmap in the result's
                // "data" extra, which onActivityResult reads.
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
                if (AnimUtil.version > 5) {
                    overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
                }

                break;
            case R.id.select_photo:
                // 点击相册跳转到系统相册选择照片
                Intent intent = new Intent();
                // 开启Pictures画面Type设定为image
                intent.setType("image/*");
                // 使用Intent.ACTION_GET_CONTENT这个Action
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // 取得相片后返回本画面
                startActivityForResult(intent, ALBUM_REQUEST);
                if (AnimUtil.version > 5) {
                    overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
                }
                break;
            case R.id.cancel:
                // 点击取消隐藏弹出框
                if (mShadeView.isShow()) {
                    mShadeView.dismiss();
                }
                break;

        }
    }

    /**
     * 相片选择,拍照的回调方法,选择完相册照片之后隐藏弹出框
     */
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {

        // 取消拍照或选择时没有返回数据
        if (data == null) {
            // A cancelled capture or pick usually returns no Intent, so nothing is saved and the
            // popup stays as it is.
            return;
        }
        // 判断是哪一个请求之后的回调
        switch (requestCode) {
            case CAMERA_REQUEST:
                Bundle bundle = data.getExtras();
                photoBitmap = (Bitmap) bundle.get("data");// 获取Bitmap
                // A timestamped name lets each capture get its own file in the directory below,
                // unless two captures fall in the same second.
                String name = createFileName();
                String path = "/sdcard/myImage/";
                // 保存图片到SD卡
                savePhotoToSDCard(path, name, photoBitmap);
                break;
            case ALBUM_REQUEST:
                // 相册请求处理
                Uri uri = data.getData();
                ContentResolver cr = this.getContentResolver();
                try {
                    // 通过数据流解码图片
                    BitmapFactory.decodeStream(cr.openInputStream(uri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // 隐藏Popwindow
                if (mShadeView.isShow()) {
                    mShadeView.dismiss();
                }
                break;

        }

    }

    /*
     * 创建拍摄的图片的名字"IMG_yyyyMMdd_HHmmss.jpg";
     */
    public static String createFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Quotes make IMG literal text; with three y letters the year prints in full, since only a
        // two-letter pattern shortens it, giving names like IMG_ followed by year, month and day,
        // an underscore, then hour, minute and second.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /*
     * 将拍摄的照片保存到SD卡指定的路径当中
     */
    public static void savePhotoToSDCard(String path, String photoName, Bitmap photoBitmap) {

        // Nothing is written when external storage isn't mounted, and the caller gets no signal
        // either way.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(path);
            if (!dir.exists()) {
                // mkdirs also creates any missing parent folders of the path.
                dir.mkdirs();
            }
            File photoFile = new File(path, photoName);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null) {
                    // Quality 100 is the highest JPEG setting; the stream is flushed and closed
                    // here only when compress reports success.
                    if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                }
            } catch (IOException e) {
                // A failed write removes the partly written file so no broken JPEG is left behind.
                photoFile.delete();
            } finally {
                try {
                    // The close in finally runs on every path; closing an already closed
                    // FileOutputStream does nothing, and any exception here, including one from a
                    // stream that was never opened, is caught and printed.
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 异步提交评价
     */
    class SendEvaluateTask extends AsyncTask<EvaluateInfo, Integer, String> {
        /**
         * Read on the UI thread in onPreExecute and used by doInBackground.
         */
        private String send_evaluate;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            send_evaluate = URLUtil.send_evaluate;

            // Removing through the iterator avoids a ConcurrentModificationException. Entries
            // whose orderId and userId are both still 0 were appended by getView but never filled,
            // so they are dropped before sending.
            for (Iterator<EvaluateItem> iter = evaluateInfo.commodityCommentList.iterator(); iter.hasNext(); ) {
                EvaluateItem item = iter.next();
                if (item.orderId == 0 && item.userId == 0) {
                    iter.remove();
                }
            }

        }

        @Override
        protected String doInBackground(EvaluateInfo... params) {
            HttpURLConnection connection = null;
            DataOutputStream out = null;
            String result = null;
            // params[0] is the evaluateInfo passed to execute, so the whole object, comment list
            // included, becomes the request body.
            String json = new Gson().toJson(params[0]);
            try {
                URL url = new URL(send_evaluate);
                connection = (HttpURLConnection) url.openConnection();
                // A connect or read that takes more than 3 seconds throws an IOException, which is
                // caught below, so the task returns null.
                connection.setReadTimeout(3000);
                connection.setConnectTimeout(3000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.setRequestProperty("accept", "*/*");
                connection.setRequestProperty("connection", "Keep-Alive");
                connection.setRequestProperty("content-type",
                        "application/json");
                connection.setInstanceFollowRedirects(true);
                // Chunked streaming sends the body without a Content-Length header.
                connection.setChunkedStreamingMode(5);
                connection.setUseCaches(false);
                connection.setInstanceFollowRedirects(true);

                // 写入评价的JSON数据
                OutputStream os = connection.getOutputStream();
                out = new DataOutputStream(os);

                // "UTF8" is an accepted Java alias for UTF-8, matching the Accept-Charset header
                // above.
                out.write(json.getBytes("UTF8"));
                out.flush();
                out.close();
                int response = connection.getResponseCode();
                // Only an HTTP 200 reply has its body read; any other status falls through to
                // return null.
                if (response == 200) {
                    InputStream is = connection.getInputStream();
                    result = new String(IOUtil.readStream(is));
                    return result;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every failure path ends here, so a null result means nothing reached the user-facing
            // logic in onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On a null result nothing is shown and the user stays on the screen.
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // This code field inside the JSON body is separate from the HTTP status. Any
                    // value other than 200 shows the empty-comment toast, and a missing or
                    // non-numeric field throws and is only logged.
                    if (json.getInt("code") == 200) {
                        finish();
                        if (AnimUtil.version > 5) {
                            overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
                        }
                    } else {
                        Toast.makeText(Activity_Evaluate.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 评价列表的适配器
     */
    class MyAdapter extends MyBaseAdapter<MyOrderBean.MyorderCommodity> {

        public MyAdapter(List<MyOrderBean.MyorderCommodity> list) {
            super(list);
        }

        /**
         * Both fields are overwritten on every getView call, so they only mean something within
         * the call that set them.
         */
        private EvaluateHolder holder;
        private EvaluateItem info;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(Activity_Evaluate.this, R.layout.item_evluate, null);
                holder = new EvaluateHolder();
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.commodity_name = (TextView) convertView.findViewById(R.id.commodity_name);
                holder.commodity_content = (TextView) convertView.findViewById(R.id.commodity_content);
                holder.evaluate_context = (AutoCompleteTextView) convertView.findViewById(R.id.evaluate_context);
                holder.evluate_camera = (ImageView) convertView.findViewById(R.id.evluate_camera);
                // Routes the row's camera icon to the activity's onClick, under the evluate_camera
                // case.
                holder.evluate_camera.setOnClickListener(Activity_Evaluate.this);
                holder.rating_bar = (RatingBar) convertView.findViewById(R.id.rating_bar);
                convertView.setTag(holder);
            } else {
                holder = (EvaluateHolder) convertView.getTag();
            }
            holder.commodity_name.setText(list.get(position).commodityName);
            ImageLoaderUtil.getImageLoader(Activity_Evaluate.this).displayImage(list.get(position).commodityPicture, holder.iv_icon);
            // Every call appends a new item, but only the entry at index position is filled. For
            // example, with two commodities, drawing rows 0 and 1 fills entries 0 and 1; a later
            // redraw of row 0 appends entry 2, which keeps orderId and userId at 0 and is removed
            // in onPreExecute.
            info = new EvaluateItem();
            evaluateInfo.commodityCommentList.add(info);
            evaluateInfo.commodityCommentList.get(position).orderId = myOrderContent.orderId;
            evaluateInfo.commodityCommentList.get(position).userId = userId;
            // 默认的评价是全部为5分
            if (evaluateInfo.commodityCommentList.get(position).starNumber == 0) evaluateInfo.commodityCommentList.get(position).starNumber = 5;
            evaluateInfo.commodityCommentList.get(position).commodityId = list.get(position).commodityId;
            evaluateInfo.commodityCommentList.get(position).commodityStyleId = list.get(position).commodityStyleId;
            final AutoCompleteTextView context = holder.evaluate_context;
            // The tag records which row a recycled input currently shows. Each bind adds another
            // watcher, and each watcher compares this tag with its own position.
            context.setTag(position);
            holder.evaluate_context.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (context.getTag().equals(position)) {// 复用的输入框只写它当前所在的那一行
                        evaluateInfo.commodityCommentList.get(position).commentContent = s.toString();
                    }

                }
            });
            holder.rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // A rating of 0 is raised to 1 and the bar is cut down to a single star, so
                    // the stored rating never falls below 1.
                    if (rating == 0) {
                        ratingBar.setRating(1);
                        ratingBar.setNumStars(1);
                        evaluateInfo.commodityCommentList.get(position).starNumber = 1;
                    } else {
                        // The cast drops the fraction, so a rating of 3.5 is stored as 3.
                        evaluateInfo.commodityCommentList.get(position).starNumber = (int) rating;
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * Cached in each row's tag so findViewById runs only when a row is first inflated, not on
     * every recycle.
     */
    class EvaluateHolder {
        ImageView iv_icon;
        TextView commodity_name;
        TextView commodity_content;
        AutoCompleteTextView evaluate_context;
        // 评论的图片
        ImageView evluate_camera;// 相机按钮
        // 星级评价
        RatingBar rating_bar;
    }

}
