/*
 * Robolectric tests that drive the store screens through their views and then check both what the
 * screens show and what the server holds, reaching the server through App.call and steering its
 * replies with StandInServer. The store helper opens the store from home, and goodsDetail opens
 * one good. scrollToEnd pages lists with touch gestures, keys types into the focused field, and
 * orderCups places a paid order through the server's paths. orderCups, like most tests, reads the
 * user id from JsonUtil.appBean, so App.signIn must run before it. Tests that override a server
 * reply undo it in a finally block.
 */
package com.ixvara.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.ixvara.report.activity.ConfirmOrderActivity;
import com.ixvara.report.activity.GoodsAttributeActivity;
import com.ixvara.report.activity.GoodsDetailActivity;
import com.ixvara.report.activity.SearchGoodsActivity;
import com.ixvara.report.activity.ShoppingcarActivity;
import com.ixvara.report.activity.SpecialDetails;
import com.ixvara.report.activity.SpecialStore;
import com.ixvara.report.bean.GoodsCarBean;
import com.ixvara.report.server.StandInServer;
import com.ixvara.report.utils.JsonUtil;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 26-30: store home, a special, search, goods detail, style and count. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Before
	public void setUp() {
		App.server();
	}

	/** Home's store button -> the store, with its specials and first page of goods loaded. */
	static SpecialStore store() {
		// Home's rb4 button starts the store. App.follow hands back the screen that click started,
		// so the cast fails if another screen opens.
		MainActivity home = App.signIn("小明");
		home.findViewById(R.id.rb4).performClick();
		SpecialStore store = (SpecialStore) App.follow(home);
		LinearLayout specials = (LinearLayout) store.findViewById(R.id.specialstore_llSpecial);
		ListView goods = (ListView) store.findViewById(R.id.waterfall);
		// Specials and goods both load after the screen appears. Waiting for exactly two specials
		// and a goods adapter lets callers click special 0 or 1 and read the list right away.
		App.waitUntil(() -> specials.getChildCount() == 2 && goods.getAdapter() != null);
		return store;
	}

	/** Drags the list up with a finger, slowly, until it can go no further, and lets go there. */
	static void scrollToEnd(AbsListView list) {
		// Since && binds tighter than ||, the first drag always runs, even when canScrollList(1)
		// is false before layout. Later drags run only while the list can still move down, and
		// never more than 20 of them, so a list that keeps growing cannot loop forever.
		for (int drag = 0; drag == 0 || drag < 20 && list.canScrollList(1); drag++) {
			long t = SystemClock.uptimeMillis();
			// The gesture starts 10 px above the lower of the list height and 400, so the finger
			// lands inside the list. Each drag then lifts it 300 px in all.
			float x = list.getWidth() / 2f, y = Math.min(list.getHeight(), 400) - 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int step = 1; step <= 10; step++) {
				// Ten moves, 50 ms and 30 px apart: step 10 reaches y - 300 at t + 500 ms.
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * step, MotionEvent.ACTION_MOVE, x, y - 30 * step, 0));
			}
			// the finger rests before it lets go, so the list stops where it is left (no fling)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - 300, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 300, 0));
			// The pause lets the list lay out and start any next-page load before canScrollList(1)
			// is checked again.
			App.settle(50);
		}
	}

	/** The goods detail screen of a good, its detail loaded. */
	static GoodsDetailActivity goodsDetail(int commodityId) {
		// The good to show is passed as the int extra "commodityId".
		Intent intent = new Intent(App.context(), GoodsDetailActivity.class).putExtra("commodityId", commodityId);
		GoodsDetailActivity detail = App.open(GoodsDetailActivity.class, intent);
		// The name view stays empty until the detail reply has been shown, so an empty name means
		// the detail is still loading.
		App.waitUntil(() -> !text(detail, R.id.goods_detail_name).isEmpty());
		return detail;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static JSONObject get(String path) {
		// Every store path lives under /report_card/v03/ and is sent as a GET with no body or
		// content type.
		return App.call("GET", "/report_card/v03/" + path, null, null);
	}

	/** An order of count cups (goods 8, style 12) by the signed-in user, saved as ConfirmOrderActivity saves it. */
	static int orderCups(int count) throws Exception {
		// This requires a signed-in user, because the id comes from the app's shared bean.
		int userId = JsonUtil.appBean.data.user.userId;
		get("shoppingCar/" + userId + "/addCommodity/8?count=" + count + "&commodityStyleId=12");
		// The cart is expected to hold only these cups, so row 0 is the row just added. The order
		// below refers to it by that row id.
		int row = get("shoppingCar/" + userId).getJSONArray("data").getJSONObject(0).getInt("id");
		// A fresh consignee address is created for the order, and its id is taken from the reply's
		// data.
		int address = App.call("POST", "/report_card/v03/consignee/add", "application/json",
				new JSONObject().put("userId", userId).toString()).getJSONObject("data").getInt("id");
		// commodityInfo maps the cart row id, as a string key, to the count. The price is 79 per
		// cup, so orderCups(1) sends 79 and orderCups(60) sends 4740.
		App.call("POST", "/report_card/v03/order/save", "application/json", new JSONObject().put("userId", userId)
				.put("commodityInfo", new JSONObject().put("" + row, count)).put("consigneeId", address)
				.put("paymentType", 1).put("integral", 0).put("price", 79 * count).toString());
		// Index 0 is the first order id the server lists for this user.
		return StandInServer.orderIds(userId).get(0);
	}

	@Test
	public void storeShowsSpecialsAndPagesOfGoodsAndOpensThem() {
		SpecialStore store = store();
		ListView goods = (ListView) store.findViewById(R.id.waterfall);
		LinearLayout specials = (LinearLayout) store.findViewById(R.id.specialstore_llSpecial);
		// The picture of the second special and the row 双肩书包 arrive after the adapter exists, so
		// both are awaited before counting.
		App.waitUntil(() -> ((ImageView) specials.getChildAt(1)).getDrawable() != null
				&& App.withText(goods, "双肩书包") != null);
		// The first page holds four goods. Dragging to the end loads the second page, bringing the
		// count to eight.
		assertEquals(4, goods.getAdapter().getCount());
		scrollToEnd(goods);
		App.waitUntil(() -> goods.getAdapter().getCount() == 8);
		specials.getChildAt(1).performClick();
		// The store started the special's screen, so App.follow is asked of the store.
		assertTrue(App.follow(store) instanceof SpecialDetails);
		// Position 5 lies on the second page, so this click only works after the scroll above.
		goods.performItemClick(null, 5, 5);
		Activity detail = App.follow(store);
		App.waitUntil(() -> "钢笔".equals(text(detail, R.id.goods_detail_name)));
	}

	@Test
	public void aSpecialShowsItsTextsAndPicturesAndItsLinkOpensTheGood() {
		SpecialStore store = store();
		((LinearLayout) store.findViewById(R.id.specialstore_llSpecial)).getChildAt(0).performClick();
		SpecialDetails special = (SpecialDetails) App.follow(store);
		ListView rows = (ListView) special.findViewById(R.id.specail_detail_goodsListview);
		// The header picture is the first child of the list's first row.
		ImageView header = (ImageView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
		App.waitUntil(() -> header.getDrawable() != null && App.withText(rows, "开学季，书包文具一次备齐。") != null
				&& ((ImageView) rows.findViewById(R.id.item_specail_detail_iv_value_center)).getDrawable() != null);
		// The special's link row opens the goods detail of the good it names, checked here by that
		// good's name.
		App.withText(rows, "查看商品 >").performClick();
		Activity detail = App.follow(special);
		App.waitUntil(() -> "双肩书包".equals(text(detail, R.id.goods_detail_name)));
	}

	@Test
	public void searchFindsGoodsByKeywordAndNoMatchShowsNone() {
		SpecialStore store = store();
		store.findViewById(R.id.left_more_click).performClick();
		SearchGoodsActivity search = (SearchGoodsActivity) App.follow(store);
		ListView found = (ListView) search.findViewById(R.id.search_goods_lv);
		((EditText) search.findViewById(R.id.search_goods_etSContent)).setText("书包");
		search.findViewById(R.id.search_goods_ivSButton).performClick();
		// Searching 书包 must give exactly one match before its row text is awaited.
		App.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		App.waitUntil(() -> App.withText(found, "双肩书包") != null);
		((EditText) search.findViewById(R.id.search_goods_etSContent)).setText("没有这种东西");
		search.findViewById(R.id.search_goods_ivSButton).performClick();
		// A query with no match empties the same list, with the count going to 0, rather than
		// leaving the old result.
		App.waitUntil(() -> found.getAdapter().getCount() == 0);
	}

	@Test
	public void goodsDetailShowsPicturesDetailsCommentPagesAndKeepsLikes() throws Exception {
		App.signIn("小明");
		int userId = JsonUtil.appBean.data.user.userId;
		// A comment needs an order of the good, so one cup of good 8 is ordered first.
		int orderId = orderCups(1);
		JSONArray list = new JSONArray();
		for (int k = 1; k <= 6; k++) { // as Activity_Evaluate sends them
			list.put(new JSONObject().put("orderId", orderId).put("userId", userId).put("commodityId", 8)
					.put("commodityStyleId", 12).put("starNumber", 5).put("commentContent", "好评" + k));
		}
		App.call("POST", "/report_card/v03/commodityComment/save", "application/json",
				new JSONObject().put("commodityCommentList", list).toString());
		GoodsDetailActivity detail = goodsDetail(8);
		// The detail price shows the same 79 that orderCups charges, formatted with one decimal.
		assertEquals("￥79.0", text(detail, R.id.goods_detail_price));
		ViewPager banner = (ViewPager) detail.findViewById(R.id.viewPager);
		assertEquals(1 + 2, banner.getAdapter().getCount());
		LinearLayout details = (LinearLayout) detail.findViewById(R.id.goods_describe);
		App.waitUntil(() -> details.getChildCount() == 2);
		detail.findViewById(R.id.tv_evaluate).performClick();
		ListView comments = (ListView) detail.findViewById(R.id.goods_detail_two_lv);
		// Comments load in pages of four. Scrolling to the end brings the total to all six saved.
		App.waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 4);
		scrollToEnd(comments);
		App.waitUntil(() -> comments.getCount() == 6);
		// A second scroll brings the last rows into view, so withText can find 好评2 and 好评1.
		scrollToEnd(comments);
		assertTrue(App.withText(comments, "好评2") != null && App.withText(comments, "好评1") != null);
		detail.findViewById(R.id.goods_detail_zan).performClick();
		// The like count and the server's like flag must both change after one tap.
		App.waitUntil(() -> "1".equals(text(detail, R.id.goods_detail_zan_number)));
		assertTrue(get("commodity/" + userId + "/find/8").getJSONObject("data").getBoolean("like"));
		// A second detail screen reads its count from the server, not from the first screen.
		GoodsDetailActivity again = goodsDetail(8); // the first is still open
		assertEquals("1", text(again, R.id.goods_detail_zan_number));
		again.findViewById(R.id.tv_evaluate).performClick();
		ListView againComments = (ListView) again.findViewById(R.id.goods_detail_two_lv);
		App.waitUntil(() -> againComments.getAdapter() != null && againComments.getAdapter().getCount() == 4);
		assertTrue(App.withText(againComments, "好评6") != null);
		// A second tap on like undoes it: the count drops to 0 and the server reports no like.
		again.findViewById(R.id.goods_detail_zan).performClick();
		App.waitUntil(() -> "0".equals(text(again, R.id.goods_detail_zan_number)));
		assertFalse(get("commodity/" + userId + "/find/8").getJSONObject("data").getBoolean("like"));
	}

	@Test
	public void aStyleAndCountGoToTheServersCartAndBuyNowGoesOnToTheOrder() throws Exception {
		App.signIn("小明");
		GoodsDetailActivity detail = goodsDetail(1);
		int userId = JsonUtil.appBean.data.user.userId;
		detail.findViewById(R.id.goods_detail_addcar).performClick();
		GoodsAttributeActivity attribute = (GoodsAttributeActivity) App.follow(detail);
		GridView styles = (GridView) attribute.findViewById(R.id.goods_attribute_gvcolor);
		// Style position 1 is saved in the cart as 粉红色, and one tap on countadd takes the quantity
		// from 1 to 2.
		styles.performItemClick(null, 1, 1);
		attribute.findViewById(R.id.goods_attribute_countadd).performClick();
		attribute.findViewById(R.id.goods_attribute_addcar).performClick();
		// Adding to the cart goes straight on to the cart screen.
		assertTrue(App.follow(attribute) instanceof ShoppingcarActivity);
		JSONObject row = get("shoppingCar/" + userId).getJSONArray("data").getJSONObject(0);
		assertEquals("粉红色 2", row.getString("commodityStyleName") + " " + row.getInt("quantity"));

		GoodsDetailActivity lamp = goodsDetail(3);
		lamp.findViewById(R.id.goods_detail_purchase).performClick();
		GoodsAttributeActivity buy = (GoodsAttributeActivity) App.follow(lamp);
		EditText count = (EditText) buy.findViewById(R.id.goods_attribute_count);
		// The count field must have focus with the cursor at its end, so that keys() reaches it
		// and DEL erases the last character.
		count.requestFocus();
		count.setSelection(count.length());
		keys(buy, KeyEvent.KEYCODE_DEL); // "1" erased: the count steps on from 1
		buy.findViewById(R.id.goods_attribute_countadd).performClick();
		assertEquals("2", count.getText().toString());
		count.setSelection(count.length());
		// Typed digits are taken as they are: after erasing "2" and typing 3, the field shows "3".
		keys(buy, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_3); // "2" erased, "3" typed, not stepped
		assertEquals("3", count.getText().toString());
		buy.findViewById(R.id.goods_attribute_paynow).performClick();
		Activity order = App.follow(buy);
		assertTrue(order instanceof ConfirmOrderActivity);
		// The order screen shows the total for a count of 3.
		assertEquals("总价：￥597", text(order, R.id.confirm_order_totalprice));
	}

	static void keys(Activity screen, int... keys) {
		for (int key : keys) {
			// Each key goes through the activity as a down then an up event, so the focused view
			// receives a complete key press.
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
	}

	@Test
	public void buyNowOrdersJustTheChosenStyleWhenAnotherStyleIsInTheCart() throws Exception {
		App.signIn("小明");
		int userId = JsonUtil.appBean.data.user.userId;
		get("shoppingCar/" + userId + "/addCommodity/1?count=1&commodityStyleId=1");
		get("shoppingCar/" + userId + "/addCommodity/1?count=1&commodityStyleId=2"); // the chosen style, added before
		GoodsDetailActivity detail = goodsDetail(1);
		detail.findViewById(R.id.goods_detail_purchase).performClick();
		GoodsAttributeActivity buy = (GoodsAttributeActivity) App.follow(detail);
		((GridView) buy.findViewById(R.id.goods_attribute_gvcolor)).performItemClick(null, 1, 1);
		buy.findViewById(R.id.goods_attribute_paynow).performClick();
		Activity order = App.follow(buy);
		App.settle(300);
		// After the order screen, buy now starts nothing further, not even once the 300 ms settle
		// has passed.
		assertNull(shadowOf(buy).getNextStartedActivity());
		List<GoodsCarBean.ShoppingCarContent> rows = (List<GoodsCarBean.ShoppingCarContent>) order.getIntent()
				.getSerializableExtra("editlist");
		assertEquals(1, rows.size());
		// Only the chosen style's row is passed on, as the cart's row 1. Its quantity is 2: the 1
		// already in the cart plus 1 from buy now.
		assertEquals(get("shoppingCar/" + userId).getJSONArray("data").getJSONObject(1).getInt("id"), rows.get(0).id);
		assertEquals(2, rows.get(0).quantity);
		// The total covers just that row's quantity of 2.
		assertEquals("总价：￥258", text(order, R.id.confirm_order_totalprice));
	}

	@Test
	public void aGoodWithNoPicturesStillShowsItsDetail() throws Exception {
		App.signIn("小明");
		String calculator = "commodity/" + JsonUtil.appBean.data.user.userId + "/find/7";
		// The real reply for good 7 is fetched and has its picture list emptied. The server then
		// serves that edited reply for the same path.
		JSONObject reply = get(calculator);
		reply.getJSONObject("data").put("commodityPictureList", new JSONArray());
		StandInServer.reply("/report_card/v03/" + calculator, 200, reply.toString());
		try {
			GoodsDetailActivity detail = goodsDetail(7);
			LinearLayout details = (LinearLayout) detail.findViewById(R.id.goods_describe);
			// The description text still appears, even with no pictures to page through.
			App.waitUntil(() -> App.withText(details, "两百多种函数。") != null);
		} finally {
			// The override is undone in finally, so it is undone even when the wait fails.
			StandInServer.reply("/report_card/v03/" + calculator, 0, null);
		}
	}

	@Test
	public void leavingAGoodWhileItsDescriptionAndCommentsLoadLeavesThemBe() throws Exception {
		App.signIn("小明");
		// The comment gives good 6 a row on its comment tab. Saving a comment needs an order id,
		// which orderCups supplies.
		JSONObject comment = new JSONObject().put("orderId", orderCups(1)).put("userId", JsonUtil.appBean.data.user.userId)
				.put("commodityId", 6).put("commodityStyleId", 10).put("starNumber", 5).put("commentContent", "好评");
		App.call("POST", "/report_card/v03/commodityComment/save", "application/json",
				new JSONObject().put("commodityCommentList", new JSONArray().put(comment)).toString());
		// App.holdTasks returns a latch that holds tasks back until it is counted down. Here it
		// holds the good's own request while the screen is built.
		CountDownLatch slow = App.holdTasks();
		Intent intent = new Intent(App.context(), GoodsDetailActivity.class).putExtra("commodityId", 6); // its comment tab has a row to build
		ActivityController<GoodsDetailActivity> screen = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup();
		// A second hold is taken after the good's request is queued, so the tab requests wait
		// behind it.
		CountDownLatch tabs = App.holdTasks(); // behind the good's own request
		slow.countDown();
		App.waitUntil(() -> !text(screen.get(), R.id.goods_detail_name).isEmpty());
		screen.get().findViewById(R.id.bar_left_icon).performClick();
		// The screen is left and fully destroyed before the tab requests are released, so their
		// answers arrive at a destroyed screen.
		screen.pause().stop().destroy();
		tabs.countDown();
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks in order, so this marker runs only after the tab requests
		// queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown); // after the tabs' requests
		App.waitUntil(() -> done.getCount() == 0);
		// The settle lets the tab results post to the destroyed screen. The test passes as long as
		// nothing throws.
		App.settle(300);
	}

	@Test
	public void aGoodOutOfStockCannotBeAddedOrBought() throws Exception {
		App.signIn("小明");
		// Ordering 60 cups of good 8 uses up its stock before the detail opens.
		orderCups(60);
		GoodsDetailActivity detail = goodsDetail(8);
		for (int button : new int[] { R.id.goods_detail_addcar, R.id.goods_detail_purchase }) {
			detail.findViewById(button).performClick();
			// Each button shows the same alert instead of opening the style screen. The alert is
			// dismissed so the next check reads a new dialog.
			assertEquals("库存不足!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		App.settle(300);
		// After both taps and a settle, the detail screen has started no screen.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
