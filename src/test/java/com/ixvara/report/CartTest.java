/*
 * Tests the shopping cart and order confirmation screens against the server, signed in as a fresh
 * try account. Items are put in the cart with App.call, and the cart screen is driven by clicks on
 * row controls. Results are checked in the cart's total label, in the extras of the started
 * screen, and in the server's cart and order lists. Confirming an order leads to
 * PayResultActivity. The orders are then read back from the waiting-payment list and the order
 * detail.
 */
package com.ixvara.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.ixvara.report.activity.ConfirmOrderActivity;
import com.ixvara.report.activity.PayResultActivity;
import com.ixvara.report.activity.ShoppingcarActivity;
import com.ixvara.report.bean.GoodsCarBean.ShoppingCarContent;
import com.ixvara.report.utils.JsonUtil;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 31 and 32: the cart, and confirming and paying an order. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
	private int userId;

	@Before
	public void setUp() {
		App.server();
		App.signIn("Tom");
		userId = JsonUtil.appBean.data.user.userId;
	}

	private void addToCart(int goodsId, int count, int styleId) {
		// Adds count items of goodsId in the given style straight on the server; the cart keeps
		// the order they were added in, which the row and array indexes below rely on.
		App.call("GET", "/report_card/v03/shoppingCar/" + userId + "/addCommodity/" + goodsId + "?count=" + count
				+ "&commodityStyleId=" + styleId, null, null);
	}

	private JSONArray serverCart() {
		return App.call("GET", "/report_card/v03/shoppingCar/" + userId, null, null).optJSONArray("data");
	}

	/** Waits until the cart shows this many rows. */
	private static void waitRows(Activity cart, int rows) {
		ListView list = cart.findViewById(R.id.shoppingcar_listview);
		// getChildCount counts rows laid out on screen, so this waits for the list to be filled
		// and drawn, not only for the data.
		App.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == rows);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void clickRow(Activity a, int row, int id) {
		ListView list = a.findViewById(R.id.shoppingcar_listview);
		list.getChildAt(row).findViewById(id).performClick();
		App.settle(100);
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<ShoppingCarContent> checkedOut(Intent order) {
		// The cart hands the checked-out rows to the next screen as a serializable list under
		// editlist.
		return (ArrayList<ShoppingCarContent>) order.getSerializableExtra("editlist");
	}

	/** Edit: one more of row 1, a count typed in row 2, row 0 deleted; check out, come back, unselect the lamp, check out again. */
	@Test
	public void cartChangesCountsDeletesRowsAndChecksOutTheSelectedRows() throws Exception {
		addToCart(1, 1, 1); // 129.0
		addToCart(2, 2, 3); // 39.9
		addToCart(3, 1, 4); // 199.0
		ActivityController<ShoppingcarActivity> screen = Robolectric.buildActivity(ShoppingcarActivity.class).setup();
		ShoppingcarActivity cart = screen.get();
		waitRows(cart, 3);
		// 129.0 + 2 × 39.9 + 199.0 = 407.8, so all three rows start selected.
		assertEquals("现价：￥407.8", text(cart, R.id.shoppingcar_select_allPrice));

		// Enters the editing state in which the count and delete controls below are used; the
		// second click further down leaves it before the total is read.
		cart.findViewById(R.id.right_more_click).performClick();
		App.settle(200);
		clickRow(cart, 1, R.id.shopping_car_item_ivCountadd);
		// Row 1 goes from 2 to 3 and row 2 is then typed to 2; both changes are written to the
		// server, so they are awaited there.
		App.waitUntil(() -> serverCart().optJSONObject(1).optInt("quantity") == 3);
		EditText typed = ((ListView) cart.findViewById(R.id.shoppingcar_listview)).getChildAt(2)
				.findViewById(R.id.shopping_car_item_edit_tvNum);
		// The field gets focus before its text changes, as when a user types into it.
		typed.requestFocus();
		typed.setText("2");
		App.waitUntil(() -> serverCart().optJSONObject(2).optInt("quantity") == 2);
		clickRow(cart, 0, R.id.shopping_car_item_ivDelete);
		// Deleting needs a yes in the dialog that pops up.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_popwindow_yes).performClick();
		App.waitUntil(() -> serverCart().length() == 2);
		waitRows(cart, 2);
		App.settle(300);
		// After settling, the typed count of 2 must still hold for the row that is now second.
		assertEquals(2, serverCart().getJSONObject(1).getInt("quantity"));
		cart.findViewById(R.id.right_more_click).performClick();
		App.settle(200);
		// 3 × 39.9 + 2 × 199.0 = 119.7 + 398.0 = 517.7 once row 0 is gone.
		assertEquals("现价：￥517.7", text(cart, R.id.shoppingcar_select_allPrice));
		cart.findViewById(R.id.shoppingcar_next).performClick();
		// Only the intent is checked here; it is taken off the queue and not opened, so the cart
		// stays in front.
		assertEquals(2, checkedOut(shadowOf(cart).getNextStartedActivity()).size());

		// Takes the cart from pause to resume, as when returning from another screen; unticking
		// row 1 then leaves 3 × 39.9 = 119.7.
		screen.pause().stop().restart().start().resume();
		App.settle(200);
		waitRows(cart, 2);
		clickRow(cart, 1, R.id.shopping_car_item_cb);
		assertEquals("现价：￥119.7", text(cart, R.id.shoppingcar_select_allPrice));
		cart.findViewById(R.id.shoppingcar_next).performClick();
		Activity confirm = App.follow(cart);
		ArrayList<ShoppingCarContent> rows = checkedOut(confirm.getIntent());
		assertEquals(1, rows.size());
		// Only commodity 2, with quantity 3, is checked out, and the confirm screen shows the same
		// total.
		assertEquals("2", rows.get(0).commodityId);
		assertEquals(3, rows.get(0).quantity);
		assertEquals("总价：￥119.7", text(confirm, R.id.confirm_order_totalprice));
	}

	@Test
	public void twoRowsDeletedOnASlowNetworkAreTheTwoDeleted() throws Exception {
		addToCart(1, 1, 1);
		addToCart(2, 2, 3);
		addToCart(3, 1, 4);
		ShoppingcarActivity cart = App.open(ShoppingcarActivity.class);
		waitRows(cart, 3);
		cart.findViewById(R.id.right_more_click).performClick();
		App.settle(200);
		// With the background queue held, both deletes are clicked before either request runs.
		CountDownLatch slow = App.holdTasks();
		for (int k = 0; k < 2; k++) {
			// Both clicks go to row 0; since only commodity 3 may remain, the second must reach
			// commodity 2 rather than commodity 1 again.
			clickRow(cart, 0, R.id.shopping_car_item_ivDelete);
			ShadowDialog.getLatestDialog().findViewById(R.id.delete_popwindow_yes).performClick();
		}
		slow.countDown();
		// One toast per completed delete.
		App.waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(1, serverCart().length());
		assertEquals("3", serverCart().getJSONObject(0).getString("commodityId"));
	}

	@Test
	public void withNoDefaultAddressTheOrderGoesToTheFirstAddress() throws Exception {
		JSONObject address = App.call("POST", "/report_card/v03/consignee/add", "application/json", new JSONObject()
				.put("userId", userId).put("consigneeName", "李雷").put("consigneeAddress", "人民路1号")
				.put("consigneePhone", "13800000002").put("addressRange", "北京市北京市东城区").toString()).getJSONObject("data");
		// Unticks default on the only address, so the confirm screen has no default to pick.
		App.call("POST", "/report_card/v03/consignee/update", "application/json", // as ModifyAddressActivity sends it, default unticked
				address.put("isDefaultAddress", 0).toString());
		addToCart(2, 1, 3);
		ShoppingcarActivity cart = App.open(ShoppingcarActivity.class);
		waitRows(cart, 1);
		cart.findViewById(R.id.shoppingcar_next).performClick();
		ConfirmOrderActivity confirm = (ConfirmOrderActivity) App.follow(cart);
		// Pay is clicked only once the screen's private infolist field is set, read by reflection,
		// since the order is built from what the screen has loaded.
		App.waitUntil(() -> ReflectionHelpers.getField(confirm, "infolist") != null);
		confirm.findViewById(R.id.confirm_order_pay).performClick();
		assertEquals(PayResultActivity.class, App.follow(confirm).getClass());
		int orderId = App.call("GET", "/report_card/v03/order/" + userId + "/waitingPay/1", null, null)
				.getJSONObject("data").getJSONArray("content").getJSONObject(0).getInt("orderId");
		JSONObject detail = App.call("GET", "/report_card/v03/order/detail/" + orderId, null, null).getJSONObject("data");
		assertEquals("李雷", detail.getJSONObject("consignee").getString("consigneeName"));
	}

	@Test
	public void confirmingSavesTheOrderToTheDefaultAddressAndTheUnpaidOrderWaitsForPayment() throws Exception {
		for (String name : new String[] { "李雷", "王芳" }) { // the last one added is the default
			App.call("POST", "/report_card/v03/consignee/add", "application/json", new JSONObject().put("userId", userId)
					.put("consigneeName", name).put("consigneeAddress", "人民路1号").put("consigneePhone", "13800000002")
					.put("addressRange", "北京市北京市东城区").toString());
		}
		addToCart(2, 2, 3);
		ShoppingcarActivity cart = App.open(ShoppingcarActivity.class);
		waitRows(cart, 1);
		cart.findViewById(R.id.shoppingcar_next).performClick();
		ConfirmOrderActivity confirm = (ConfirmOrderActivity) App.follow(cart);
		App.waitUntil(() -> ReflectionHelpers.getField(confirm, "infolist") != null);
		((TextView) confirm.findViewById(R.id.confirm_order_remarks_comment)).setText("周末送");
		confirm.findViewById(R.id.confirm_order_pay).performClick();

		Activity result = App.follow(confirm);
		assertEquals(PayResultActivity.class, result.getClass());
		// No payment is made in the test, so the result screen reports a cancelled payment while
		// the order waits unpaid.
		assertEquals("客官，您取消了支付", text(result, R.id.tv_payresult));
		JSONArray waiting = App.call("GET", "/report_card/v03/order/" + userId + "/waitingPay/1", null, null)
				.getJSONObject("data").getJSONArray("content");
		assertEquals(1, waiting.length());
		JSONObject order = waiting.getJSONObject(0);
		// 2 × 39.9 = 79.8, and the remark typed on the confirm screen is saved as the order note.
		assertEquals(79.8, order.getDouble("price"), 0.001);
		assertEquals(2, order.getInt("count"));
		assertEquals("周末送", order.getString("note"));
		JSONObject detail = App.call("GET", "/report_card/v03/order/detail/" + order.getInt("orderId"), null, null)
				.getJSONObject("data");
		// The order goes to the second address added, the default, and the cart ends empty.
		assertEquals("王芳", detail.getJSONObject("consignee").getString("consigneeName"));
		assertEquals(0, serverCart().length());
	}
}
