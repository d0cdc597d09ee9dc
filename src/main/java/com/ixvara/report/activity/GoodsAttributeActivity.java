/*
 * Shows a screen where the user picks a style and a quantity for the goods item passed in the
 * Intent, then sends that choice to the server's shopping car. onCreate reads the item and the
 * "state" extra; initView then shows the add-to-car button for "add" or the buy-now button for
 * "pay", and initData fills the style grid and preselects the first style. A click stores the
 * action in TYPE_STATE and runs AddToShoppingCarTask, which reads num and commodityStyleId on its
 * worker thread. When the add succeeds, the task either opens the car screen (action 1) or, for
 * action 2, runs ShoppingCarTask to find the matching car row and open order confirmation with it.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.GoodsCarBean;
import com.ixvara.report.bean.SpecailStoreBean;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.view.SFProgrssDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品属性界面（根据传递的参数state来控制该如何显示）
 * state:pay/add
 * @ClassName: GoodsAttributeActivity
 */
public class GoodsAttributeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	GridView goods_attribute_gvcolor; // 显示颜色的GridView
	EditText goods_attribute_count; // 显示数量的EditText
	TextView goods_attribute_addcar; // 加入购物车的TextView
	ImageView goods_attribute_countadd; // EditText的“+”ImageView
	ImageView goods_attribute_countminus; // EditText的“-”ImageView
	TextView goods_attribute_paynow; //立即购买的TextView
	TextView bar_center_text; // 中间文本
	ImageView bar_left_icon; // 左边返回
	/**
	 * 添加返回图标点击事件
	 */
	TextView left_more_click;
	
	/**
	 * Is the same list the adapter draws, so a grid position is also an index into this list.
	 */
	private ArrayList<SpecailStoreBean.SpecailGoodsInfo.CommodityStyles> list;
	/**
	 * Quantity shown in the count field; AddToShoppingCarTask reads it on its worker thread when
	 * it builds the request URL.
	 */
	private int num;
	private MyAdapter myAdapter;
	/**
	 * Stays 0 if the item has no styles; it is sent as a query parameter and used again to pick
	 * the matching car row.
	 */
	private int commodityStyleId;//商品款式id
	private int userId;  //用户id
	private SpecailStoreBean.SpecailGoodsInfo specailGoodsInfo; //传递过来的商品数据
	private SpecailStoreBean.SpecailGoodsInfo.CommodityStyles commodityStyles; //选择那个颜色
	/**
	 * Created only by the buy-now click, so ShoppingCarTask can add to it only after that click.
	 */
	private ArrayList<GoodsCarBean.ShoppingCarContent> editlist; //将其转换成购物车型商品楼再传递给确认订单
	
	private AddToShoppingCarTask addToShoppingCarTask; //添加到购物车
	private SFProgrssDialog m_customProgrssDialog; //进度条
	private String state; //传递过来的状态
	/**
	 * 0 before any click, 1 after add-to-car, 2 after buy-now; AddToShoppingCarTask.onPostExecute
	 * reads it to choose the next step.
	 */
	private int TYPE_STATE=0; //当前的动作

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the window feature can no longer
		// be set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_goods_attribute);
		Intent intent = getIntent();
		// initData dereferences this at once, so the caller must put a "SpecailGoodsInfo" extra.
		specailGoodsInfo =(SpecailStoreBean.SpecailGoodsInfo) intent.getSerializableExtra("SpecailGoodsInfo");
		state = intent.getStringExtra("state"); //获取当前状态（加入购物车或者是直接下单）
		// initView must run first because initData writes to the views it binds; both need state
		// and specailGoodsInfo already read.
		initView();
		initData();
	}
	/**
	 * 初始化数据（对中间文本进行赋值，初始化量词,初始化GridView数据）
	 * @Title: initData
	 */
	private void initData() {
		// Read from the static login data in JsonUtil, which must be filled before this screen
		// opens.
		userId=JsonUtil.appBean.data.user.userId;
		bar_center_text.setText("商品属性");
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		// 默认为1
		num = 1;
		goods_attribute_count.setText(num + "");
		list = specailGoodsInfo.commodityStyles;
		myAdapter = new MyAdapter(list);
		goods_attribute_gvcolor.setAdapter(myAdapter);
		//在没有选中其中之一的情况下，默认选择第一个
		if(!list.isEmpty() && list.get(0)!=null){
			commodityStyleId = list.get(0).getId();
			commodityStyles = list.get(0);
			//将背景设置成灰色
			myAdapter.setSelection(0);
		} 
	}
	
	/**
	 * 初始化控件（绑定控件id，根据状态对UI进行区分）
	 * @Title: initView
	 */
	private void initView() {
		goods_attribute_gvcolor = (GridView) this.findViewById(R.id.goods_attribute_gvcolor);
		goods_attribute_count = (EditText) this.findViewById(R.id.goods_attribute_count);
		goods_attribute_addcar = (TextView) this.findViewById(R.id.goods_attribute_addcar);
		goods_attribute_countadd = (ImageView) this.findViewById(R.id.goods_attribute_countadd);
		goods_attribute_countminus = (ImageView) this.findViewById(R.id.goods_attribute_countminus);
		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		goods_attribute_paynow = (TextView) findViewById(R.id.goods_attribute_paynow);
		// state.equals throws if the "state" extra is missing; any value other than "add" or "pay"
		// leaves both buttons as the layout sets them.
		if(state.equals("add")){
			goods_attribute_addcar.setVisibility(View.VISIBLE);
			goods_attribute_paynow.setVisibility(View.GONE);
		} else if(state.equals("pay")){
			goods_attribute_paynow.setVisibility(View.VISIBLE);
			goods_attribute_addcar.setVisibility(View.GONE);
		}
		// Both buttons get the listener whatever their visibility, since only one is shown at a
		// time.
		goods_attribute_paynow.setOnClickListener(this);
		goods_attribute_addcar.setOnClickListener(this);
		goods_attribute_countadd.setOnClickListener(this);
		goods_attribute_countminus.setOnClickListener(this);
		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
		goods_attribute_gvcolor.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 数量被删空时按1件算: parseInt throws on empty text
		if (goods_attribute_count.getText().toString().trim().equals("")) {
			goods_attribute_count.setText("1");
		}
		switch (v.getId()) {
		case R.id.goods_attribute_countadd:
			// parseInt throws on non-numeric text, so the count field must always hold digits.
			num = Integer.parseInt(goods_attribute_count.getText().toString().trim());
			num++;
			if (num == 1) {
				goods_attribute_countminus.setVisibility(View.GONE);
			} else {
				goods_attribute_countminus.setVisibility(View.VISIBLE);
			}
			goods_attribute_count.setText(num + "");
			break;
		case R.id.goods_attribute_countminus:
			num = Integer.parseInt(goods_attribute_count.getText().toString().trim());
			// 将其限制在不能小于1
			if (num > 1) {
				num--;
			}
			if (num == 1) {
				goods_attribute_countminus.setVisibility(View.GONE);
			} else {
				goods_attribute_countminus.setVisibility(View.VISIBLE);
			}
			goods_attribute_count.setText(num + "");
			break;
		case R.id.bar_left_icon:
			finish();
			// The closing animation is applied only when AnimUtil.version is above 5.
			if (AnimUtil.version > 5) {
				GoodsAttributeActivity.this.overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
			}
			break;
		case R.id.left_more_click:
			finish();
			if (AnimUtil.version > 5) {
				GoodsAttributeActivity.this.overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
			}
			break;
		case R.id.goods_attribute_addcar:
			// Set before execute, so that onPostExecute follows the open-car branch.
			TYPE_STATE=1;
			String count = goods_attribute_count.getText().toString().trim();
			num = Integer.parseInt(count);
			addToShoppingCarTask = new AddToShoppingCarTask();
			addToShoppingCarTask.execute(specailGoodsInfo.id,userId);
			break;
		//立即购买
		case R.id.goods_attribute_paynow:
			TYPE_STATE=2;
			num = Integer.parseInt(goods_attribute_count.getText().toString().trim());
			// A new list on each buy-now click, so rows from an earlier click are not carried into
			// this order.
			editlist = new ArrayList<GoodsCarBean.ShoppingCarContent>();
			addToShoppingCarTask = new AddToShoppingCarTask();
			addToShoppingCarTask.execute(specailGoodsInfo.id,userId);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 控制返回键
			// After finish the event still goes to super, which handles back in its own way.
			finish();
			if (AnimUtil.version > 5) {
				GoodsAttributeActivity.this.overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	
	final void showCustomProgrssDialog(){
		// The dialog is built lazily and reused; hideCustomProgressDialog clears it, so the next
		// show builds a fresh one.
		if(m_customProgrssDialog == null){
			m_customProgrssDialog = SFProgrssDialog.createProgrssDialog(this);
		}
		if(m_customProgrssDialog != null){
			m_customProgrssDialog.show();
			// Not cancelable, so the user cannot dismiss it while a request is running.
			m_customProgrssDialog.setCancelable(false);
		}
	}
	
	final void hideCustomProgressDialog(){
		if(m_customProgrssDialog != null){
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag=false;
		// A DEL key-down on an empty count restores "1" and is consumed here; any other DEL goes
		// on to the EditText.
		if(event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode() ==KeyEvent.KEYCODE_DEL){
			// 数量被删空时恢复为1
			if(goods_attribute_count.getText().toString().trim().equals("")){
				goods_attribute_count.setText("1");
				flag=true;
			} else {
				// An empty field restores "1" and consumes the key; any other DEL reaches the
				// EditText as usual.
				flag=super.dispatchKeyEvent(event);
			}
		}else {
			flag=super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	@Override    
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {  
		// arg2 is the tapped grid position, a valid index into list because the adapter draws that
		// same list.
		commodityStyles = list.get(arg2);
		myAdapter.setSelection(arg2);  
		commodityStyleId = list.get(arg2).getId();
		// Redraws every cell so that only the new selection is gray.
		myAdapter.notifyDataSetChanged();  		
    } 
	/**
	 * 适配器
	 * 实现点击的时候选中的item设置背景灰色
	 * @ClassName: MyAdapter
	 */
	class MyAdapter extends MyBaseAdapter<SpecailStoreBean.SpecailGoodsInfo.CommodityStyles> {
		/**
		 * One holder field shared by all calls; getView replaces it on each call.
		 */
		ViewHolder holder;
		/**
		 * -1 means no cell is selected.
		 */
		private int selectedPosition = -1;
		public MyAdapter(List<SpecailStoreBean.SpecailGoodsInfo.CommodityStyles> list) {
			super(list);
			// Sets up the shared ImageLoader each time an adapter is built, which getView needs
			// for displayImage.
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(GoodsAttributeActivity.this.getApplicationContext()).build();
			ImageLoader.getInstance().init(configuration); 
		}

		public void setSelection(int position) {
			this.selectedPosition = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(GoodsAttributeActivity.this).inflate(R.layout.goods_attribute_gvitem, null);
				holder.goods_atribute_item_image = (ImageView) convertView.findViewById(R.id.goods_atribute_item_image);
				holder.goods_atribute_item_name = (TextView) convertView.findViewById(R.id.goods_atribute_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set background and text color, because a recycled view may still show
			// the colors of another position.
			if (selectedPosition == position) {
				convertView.setBackgroundResource(R.color.gray);
				holder.goods_atribute_item_name.setTextColor(GoodsAttributeActivity.this.getResources().getColor(R.color.white));
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
				holder.goods_atribute_item_name.setTextColor(GoodsAttributeActivity.this.getResources().getColor(R.color.black));
			}
			holder.goods_atribute_item_name.setText(list.get(position).getCommodityStyleName());
			ImageLoader.getInstance().displayImage(list.get(position).getCommodityStylePicture(), holder.goods_atribute_item_image);
			return convertView;
		}

		class ViewHolder {
			ImageView goods_atribute_item_image;
			TextView goods_atribute_item_name;
		}
	}
/**添加到购物车**/
	class AddToShoppingCarTask extends AsyncTask<Integer, Void, String>{
		private Integer user_id; //用户id
		private Integer goods_Id; //商品id
		private String result; //返回来的值
		private String add_Shopping_Car;  //加入购物车的
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The base URL is copied here and extended in doInBackground; a task runs only once,
			// so the suffix is appended once.
			add_Shopping_Car=URLUtil.Add_Shopping_Car;
			showCustomProgrssDialog();
		}

		@Override
		protected String doInBackground(Integer... params) {
			try {
				// Order matches execute(specailGoodsInfo.id, userId): goods id first, then user
				// id.
				goods_Id=params[0];
				user_id=params[1];
				// For example, user 7, goods 12, count 3 and style 5 give base +
				// "7/addCommodity/12?count=3&commodityStyleId=5".
				add_Shopping_Car+=user_id;
				add_Shopping_Car+="/addCommodity/";
				add_Shopping_Car+=goods_Id;
				add_Shopping_Car+="?count=";
				add_Shopping_Car+=num;
				add_Shopping_Car+="&commodityStyleId=";
				add_Shopping_Car+=commodityStyleId;
				URL url = new URL(add_Shopping_Car);
				// 获得连接
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				// A 200-second connect timeout and a 50-second read timeout, both in milliseconds.
				connection.setConnectTimeout(200000);
				connection.setReadTimeout(50000);
				connection.setRequestProperty("Accept-Charset", "utf-8");
				connection.connect(); // 连接
				int responseCode = connection.getResponseCode();
				// Any other HTTP status, like an IOException, leaves result null, and
				// onPostExecute then only hides the dialog.
				if (responseCode == 200) {
					InputStream inStream = connection.getInputStream(); //得到网络返回的输入流
					try {
						byte[] readStream = IOUtil.readStream(inStream);
						// The body is decoded with the platform default charset.
						result = new String(readStream);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Hidden first, so the dialog closes whatever the result is.
			hideCustomProgressDialog();
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// This is the server's JSON code, separate from the HTTP status; a missing key
					// throws JSONException, which is caught below.
					int code = jsonObject.getInt("code");
					// Any other code, or TYPE_STATE 0, does nothing more after the dialog closes.
					if (code == 200 && TYPE_STATE==1) {
						Intent intent = new Intent(GoodsAttributeActivity.this, ShoppingcarActivity.class);
						startActivity(intent);
						if (AnimUtil.version > 5) {
							GoodsAttributeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
						}
					} else if(code == 200 && TYPE_STATE==2){
						ShoppingCarTask shoppingCarTask = new ShoppingCarTask();
						// Reloads the whole car so the row just added or updated can be found and
						// passed to the confirmation screen.
						shoppingCarTask.execute(JsonUtil.appBean.data.user.userId);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
		
	}

	/**购物车查询**/
	class ShoppingCarTask extends AsyncTask<Integer, Void, String> {
		private String shopping_Car_FindURL; // 购物车查询的url
		private String result;

		@Override
		protected void onPreExecute() {
			// The user id is appended in doInBackground, for example base + "7".
			shopping_Car_FindURL = URLUtil.Shopping_Car_Find;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			Integer integer = params[0];
			shopping_Car_FindURL += integer;
			// 将其传递到服务器上
			try {
				URL url = new URL(shopping_Car_FindURL);
				// 获得连接
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(200000);
				connection.setReadTimeout(50000);
				connection.setRequestProperty("Accept-Charset", "utf-8");
				connection.connect(); // 连接
				int responseCode = connection.getResponseCode();
				if (responseCode == 200) {
					InputStream inputStream = connection.getInputStream();//得到网络返回的输入流
					try {
						byte[] bytes = IOUtil.readStream(inputStream);
						result = new String(bytes);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				// The car JSON is mapped to GoodsCarBean, whose data list holds one entry per car
				// row.
				GoodsCarBean goodsCarBean = GsonUtil.json2Bean(result, GoodsCarBean.class);
				List<GoodsCarBean.ShoppingCarContent> data = goodsCarBean.data;
				if (data != null && data.size() >= 1) {
					for (GoodsCarBean.ShoppingCarContent sp : data) {
						// commodityId comes as a string, so it is parsed before it is compared
						// with the int item id.
						int commodityId = Integer.parseInt(sp.commodityId);
						// A row matches only when both the item and the chosen style agree.
						if (commodityId == specailGoodsInfo.id && sp.commodityStyleId == commodityStyleId) {
							editlist.add(sp);
							// The total is the row's count (this add and any earlier one of the same
							// style) times the unit price, for example 3 × 19.5 = 58.5. A total of 0
							// does not open the confirmation screen.
							double totalPrice = sp.quantity * specailGoodsInfo.commodityPrice;
							if(totalPrice!=0){
								Intent intent = new Intent(GoodsAttributeActivity.this,ConfirmOrderActivity.class);
								// editlist holds the matching row just added, and the total below
								// is figured from that row's quantity.
								intent.putExtra("editlist",editlist);
								intent.putExtra("totalPrice", totalPrice);
								startActivity(intent);
								if(AnimUtil.version>5){
									overridePendingTransition(R.anim.push_left_in,R.anim.alphanormal);
								}
							}
						}
					}
				}
				
			}
			super.onPostExecute(result);
		}

	}
}
