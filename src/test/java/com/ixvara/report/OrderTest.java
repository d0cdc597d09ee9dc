/*
 * Tests the my-orders screen, order detail, logistics and reviews under Robolectric. setUp signs a
 * user in and adds one consignee address; both ids are kept in fields. order() builds orders with
 * them through the same cart and save requests the app uses, then moves each order to a status via
 * StandInServer. myOrders() opens the screen with all five tabs loaded; tab() and row() reach a
 * tab's list and its order objects. back() hands a finished detail's result to the list, and
 * type() and stars() fill review rows.
 */
package com.ixvara.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.ixvara.report.activity.Activity_AddEvaluate;
import com.ixvara.report.activity.Activity_Evaluate;
import com.ixvara.report.activity.LogisticsActivity;
import com.ixvara.report.activity.MineOrderActivity;
import com.ixvara.report.bean.pay.MyOrderBean.MyOrderContent;
import com.ixvara.report.server.StandInServer;
import com.ixvara.report.utils.JsonUtil;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 33 to 35: my orders by tab, an order's detail and logistics, reviews. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Kept from setUp because every cart, order and review request is made for this user.
	 */
	private int userId;
	/**
	 * The consignee id from the add reply, used as every order's consigneeId.
	 */
	private int addressId;

	@Before
	public void setUp() throws Exception {
		App.server();
		App.signIn("Tom");
		userId = JsonUtil.appBean.data.user.userId;
		addressId = App.call("POST", "/report_card/v03/consignee/add", "application/json", new JSONObject()
				.put("userId", userId).put("consigneeName", "王芳").put("consigneeAddress", "人民路1号")
				.put("consigneePhone", "13800000002").put("addressRange", "北京市北京市东城区").toString())
				.getJSONObject("data").getInt("id");
	}

	/** An order, saved as ConfirmOrderActivity sends it, of goods (id, style, count; ...), moved to a status. */
	private int order(int status, int... goods) throws Exception {
		// Goods come as triples of commodity id, style id and count. For example, order(3, 1, 1,
		// 2) adds two of commodity 1 in style 1.
		for (int k = 0; k < goods.length; k += 3) {
			App.call("GET", "/report_card/v03/shoppingCar/" + userId + "/addCommodity/" + goods[k] + "?count="
					+ goods[k + 2] + "&commodityStyleId=" + goods[k + 1], null, null);
		}
		// The order is built from the cart as the server returns it: commodityInfo maps each cart
		// row id to its quantity, and price sums quantity times commodityPrice.
		JSONArray cart = App.call("GET", "/report_card/v03/shoppingCar/" + userId, null, null).getJSONArray("data");
		JSONObject info = new JSONObject();
		double price = 0;
		for (int k = 0; k < cart.length(); k++) {
			JSONObject row = cart.getJSONObject(k);
			info.put("" + row.getInt("id"), row.getInt("quantity"));
			price += row.getInt("quantity") * row.getDouble("commodityPrice");
		}
		App.call("POST", "/report_card/v03/order/save", "application/json", new JSONObject().put("commodityInfo", info)
				.put("userId", userId).put("paymentType", 1).put("consigneeId", addressId).put("integral", 0)
				.put("price", price).toString());
		// The last id StandInServer lists for the user is taken as the order just saved, and its
		// status is then set.
		List<Integer> ids = StandInServer.orderIds(userId);
		int id = ids.get(ids.size() - 1);
		StandInServer.setOrderStatus(id, status);
		return id;
	}

	/** My orders, with the first page of every tab loaded. */
	private static MineOrderActivity myOrders() {
		MineOrderActivity orders = App.open(MineOrderActivity.class);
		// Each of the five tab lists is waited on until its adapter is set, so callers can read
		// every tab at once.
		for (int page = 0; page < 5; page++) {
			ListView list = tab(orders, page);
			App.waitUntil(() -> list.getAdapter() != null);
		}
		return orders;
	}

	private static ListView tab(MineOrderActivity orders, int page) {
		ViewPager pager = orders.findViewById(R.id.vp_content);
		// The pager's adapter gives the fragment for the page, and that fragment's view holds the
		// tab's list.
		return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView()
				.findViewById(R.id.all_listview);
	}

	private static MyOrderContent row(ListView list, int position) {
		return (MyOrderContent) list.getItemAtPosition(position);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void eachTabListsTheOrdersOfItsStatusPageByPageAndDeletesOne() throws Exception {
		// Statuses 1 to 5, with two orders at status 4, make six orders; the status-5 order shows
		// only in the all tab.
		int pay = order(1, 1, 1, 1);
		int send = order(2, 2, 3, 1);
		int receive = order(3, 3, 4, 1);
		int review1 = order(4, 1, 2, 1);
		int review2 = order(4, 2, 3, 2);
		order(5, 3, 5, 1);
		MineOrderActivity orders = myOrders();
		// The all tab's first page holds four of the six. Tabs 1 to 4 list statuses 1 to 4 newest
		// first, as review2 before review1 shows.
		assertEquals(4, tab(orders, 0).getCount());
		assertEquals(pay, row(tab(orders, 1), 0).orderId);
		assertEquals(send, row(tab(orders, 2), 0).orderId);
		assertEquals(receive, row(tab(orders, 3), 0).orderId);
		assertEquals(2, tab(orders, 4).getCount());
		assertEquals(review2, row(tab(orders, 4), 0).orderId);
		assertEquals(review1, row(tab(orders, 4), 1).orderId);

		ListView all = tab(orders, 0);
		// Scrolling to the end loads the next page, bringing all six and putting the oldest order,
		// pay, last.
		StoreTest.scrollToEnd(all);
		App.waitUntil(() -> all.getCount() == 6);
		assertEquals(pay, row(all, 5).orderId);

		// The evaluate tab is opened first, and the delete goes through only via the confirm
		// dialog's positive button.
		orders.findViewById(R.id.mine_order_tvEvaluate).performClick();
		App.settle(300);
		ListView review = tab(orders, 4);
		review.getChildAt(0).findViewById(R.id.tv_delete).performClick();
		confirm();
		App.waitUntil(() -> review.getCount() == 1);
		assertEquals(review1, row(review, 0).orderId);
		assertFalse(StandInServer.orderIds(userId).contains(review2));
	}

	@Test
	public void orderDetailShowsGoodsAddressPricesAndLatestLineAndLogisticsShowsTheSteps() throws Exception {
		// Two of commodity 1 at status 3, which the receipt tab lists.
		int id = order(3, 1, 1, 2);
		MineOrderActivity orders = myOrders();
		orders.findViewById(R.id.mine_order_tvReceipt).performClick();
		App.settle(300);
		ListView list = tab(orders, 3);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = App.follow(orders);
		// The detail loads asynchronously; waiting on the state text means the rest of the fields
		// have been filled in.
		App.waitUntil(() -> text(detail, R.id.mine_order_detail_tvStateMsg).equals("商品已发出"));
		ListView goods = detail.findViewById(R.id.mine_order_detail_lvGoodInfo);
		App.settle(200);
		assertEquals("双肩书包", ((TextView) goods.getChildAt(0).findViewById(R.id.mine_order_detail_tvGoodsTitle)).getText());
		assertEquals("X2", ((TextView) goods.getChildAt(0).findViewById(R.id.mine_order_detail_tvGoodsCount)).getText());
		assertEquals("收货人：王芳", text(detail, R.id.mine_order_detail_tvConsignee));
		assertEquals("收货地址：北京市北京市东城区人民路1号", text(detail, R.id.mine_order_detail_tvConsigneeAddress));
		assertEquals("￥10", text(detail, R.id.mine_order_detail_tvFreight));
		assertEquals("￥258.0", text(detail, R.id.mine_order_detail_tvDisbursements));
		assertEquals("" + id, text(detail, R.id.mine_order_detail_tvOrderNumber));

		detail.findViewById(R.id.mine_order_detail_tvCheckLogistics).performClick();
		Activity logistics = App.follow(detail);
		assertEquals(LogisticsActivity.class, logistics.getClass());
		App.waitUntil(() -> text(logistics, R.id.activity_logistics_carrier).equals("顺达快递"));
		// The waybill is SI followed by the order id padded to eight digits, so id 7 gives
		// SI00000007.
		assertEquals(String.format("SI%08d", id), text(logistics, R.id.activity_logistics_waybill));
		assertEquals("商品已发出", text(logistics, R.id.activity_logistics_state));
		ListView steps = logistics.findViewById(R.id.activity_logistics_lv);
		// Two steps are listed with the latest first, so the order's submission is the second row.
		assertEquals(2, steps.getCount());
		App.settle(200);
		assertEquals("订单已提交，等待付款", ((TextView) steps.getChildAt(1).findViewById(R.id.item_logistics_tvMsg)).getText());
	}

	/** The detail's answer, handed back to my orders as Android would. */
	private static void back(MineOrderActivity orders, Activity detail) {
		// Robolectric does not pass a finished activity's result to the one that started it. The
		// detail's result code and intent are therefore handed to my orders through its shadow,
		// and the list is then given time to react.
		App.waitUntil(detail::isFinishing);
		shadowOf(orders).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(),
				shadowOf(detail).getResultIntent());
		App.settle(200);
	}

	@Test
	public void leavingTheDetailKeepsTheListAndDeletingThereRemovesThatOrder() throws Exception {
		int older = order(4, 1, 1, 1);
		int newer = order(4, 2, 3, 1);
		MineOrderActivity orders = myOrders();
		orders.findViewById(R.id.mine_order_tvEvaluate).performClick();
		App.settle(300);
		ListView list = tab(orders, 4);
		// Row 1 is the older order, since the tab lists newest first. Leaving with the back icon
		// must keep both orders.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity detail = App.follow(orders);
		detail.findViewById(R.id.bar_left_icon).performClick();
		back(orders, detail);
		assertEquals(2, list.getCount());

		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity detail2 = App.follow(orders);
		// Deleting from the detail and confirming removes the older order from both the list and
		// the server.
		detail2.findViewById(R.id.mine_order_detail_tvDelete).performClick();
		confirm();
		back(orders, detail2);
		assertEquals(1, list.getCount());
		assertEquals(newer, row(list, 0).orderId);
		assertFalse(StandInServer.orderIds(userId).contains(older));
	}

	private static void type(ListView rows, int row, String text) {
		((TextView) rows.getChildAt(row).findViewById(R.id.evaluate_context)).setText(text);
	}

	private static RatingBar stars(ListView rows, int row) {
		return rows.getChildAt(row).findViewById(R.id.rating_bar);
	}

	private JSONArray reviews(int orderId) throws Exception {
		return App.call("GET", "/report_card/v03/commodityComment/" + userId + "/order/" + orderId, null, null)
				.getJSONArray("data");
	}

	@Test
	public void reviewingAnOrderSavesStarsAndTextPerGoodAndALaterReviewFollows() throws Exception {
		// Two goods, so the review screen shows two rows.
		int id = order(4, 1, 1, 1, 2, 3, 1);
		MineOrderActivity orders = myOrders();
		orders.findViewById(R.id.mine_order_tvEvaluate).performClick();
		App.settle(300);
		ListView list = tab(orders, 4);
		list.getChildAt(0).findViewById(R.id.tv_confirm).performClick();
		Activity evaluate = App.follow(orders);
		assertEquals(Activity_Evaluate.class, evaluate.getClass());
		ListView goods = evaluate.findViewById(R.id.evluate_listview);
		App.settle(200);
		// The camera icon shows the shade panel, and cancel closes it before the review is filled
		// in.
		goods.getChildAt(1).findViewById(R.id.evluate_camera).performClick();
		assertEquals(View.VISIBLE, evaluate.findViewById(R.id.shadeView).getVisibility());
		evaluate.findViewById(R.id.cancel).performClick();
		type(goods, 0, "书包很结实");
		stars(goods, 1).setRating(4);
		// Row 1 has stars but no text, so the first send is refused with a toast about empty
		// content.
		stars(goods, 0).setRating(0);
		evaluate.findViewById(R.id.tv_send_evluate).performClick();
		App.waitUntil(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		type(goods, 1, "文具齐全");
		evaluate.findViewById(R.id.tv_send_evluate).performClick();
		App.waitUntil(evaluate::isFinishing);
		JSONArray saved = reviews(id);
		JSONObject first = saved.getJSONObject(0).getJSONArray("commodityCommentList").getJSONObject(0);
		JSONObject second = saved.getJSONObject(1).getJSONArray("commodityCommentList").getJSONObject(0);
		assertEquals("书包很结实", first.getString("commentContent"));
		// Row 0 was set to zero stars yet is saved with one.
		assertEquals(1, first.getInt("starNumber"));
		assertEquals("文具齐全", second.getString("commentContent"));
		assertEquals(4, second.getInt("starNumber"));

		// The later review screen nests each good's earlier comments in a list. Its second row is
		// reached only after setSelection(1), so the child index used is the position minus the
		// first visible position.
		list.getChildAt(0).findViewById(R.id.add_to_comment).performClick();
		Activity later = App.follow(orders);
		assertEquals(Activity_AddEvaluate.class, later.getClass());
		ListView rows = later.findViewById(R.id.lv_addevaluate);
		App.waitUntil(() -> rows.getChildCount() > 0);
		ListView earlier = rows.getChildAt(0).findViewById(R.id.item_evaluate_list);
		assertEquals("书包很结实", ((TextView) earlier.getChildAt(0).findViewById(R.id.evaluate_content)).getText());
		type(rows, 0, "用了一个月还好");
		rows.setSelection(1);
		App.settle(200);
		type(rows, 1 - rows.getFirstVisiblePosition(), "笔芯不错");
		later.findViewById(R.id.send_add_evaluate).performClick();
		App.waitUntil(later::isFinishing);
		JSONArray again = reviews(id).getJSONObject(0).getJSONArray("commodityCommentList");
		// The later comment is appended after the earlier one for the same good.
		assertEquals(2, again.length());
		assertEquals("用了一个月还好", again.getJSONObject(1).getString("commentContent"));
	}

	@Test
	public void aLaterReviewOfManyGoodsKeepsEachRowsTextAsTheListScrolls() throws Exception {
		// Six goods, more than the screen shows at once, make the list recycle rows as it scrolls.
		int id = order(4, 1, 1, 1, 2, 3, 1, 3, 4, 1, 4, 6, 1, 5, 8, 1, 6, 10, 1);
		Activity later = App.open(Activity_AddEvaluate.class,
				new Intent(App.context(), Activity_AddEvaluate.class).putExtra("orderId", id));
		ListView rows = later.findViewById(R.id.lv_addevaluate);
		App.waitUntil(() -> rows.getChildCount() > 0);
		boolean[] typed = new boolean[6];
		// Each pass checks that every shown row holds only its own typed text, or none, then types
		// into it. It scrolls half a screen at a time until the list can go no further, so every
		// position is shown at least once.
		while (true) {
			// each row shown holds its own text, none before it is typed into
			for (int i = 0; i < rows.getChildCount(); i++) {
				int p = rows.getFirstVisiblePosition() + i;
				TextView box = rows.getChildAt(i).findViewById(R.id.evaluate_context);
				assertEquals(typed[p] ? "第" + p + "件" : "", box.getText().toString());
				box.setText("第" + p + "件");
				typed[p] = true;
			}
			if (!rows.canScrollList(1)) {
				break;
			}
			rows.scrollListBy(rows.getHeight() / 2);
			App.settle(50);
		}
		later.findViewById(R.id.send_add_evaluate).performClick();
		App.waitUntil(later::isFinishing);
		JSONArray saved = reviews(id);
		// Each good's saved comment must match the text typed at its own position.
		for (int p = 0; p < 6; p++) {
			assertEquals("第" + p + "件", saved.getJSONObject(p).getJSONArray("commodityCommentList").getJSONObject(0)
					.getString("commentContent"));
		}
	}
}
