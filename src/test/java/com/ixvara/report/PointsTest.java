/*
 * Covers the points screens: a user with a set balance and an address reaches my points through
 * PersonalTest.centre, then the exchange shop, a prize's detail, the exchange confirmation and the
 * rules page. The helpers chain in order, myPoints then shop then prize, each returning the screen
 * App.follow finds after its click. stock and points read the server directly with App.call, so
 * tests can check that an exchange changed, or left alone, both the balance and a prize's count.
 */
package com.ixvara.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import com.ixvara.report.activity.ExchangeDetail;
import com.ixvara.report.activity.ExchangeProducts;
import com.ixvara.report.activity.ExchangeShop;
import com.ixvara.report.activity.ExchangeState;
import com.ixvara.report.activity.IntegralRuleActivity;
import com.ixvara.report.activity.MineIntegralActivity;
import com.ixvara.report.server.StandInServer;
import com.ixvara.report.utils.JsonUtil;
import org.json.JSONArray;
import java.util.concurrent.CountDownLatch;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 23 to 25: my points, the exchange shop and a prize's detail, the exchange, the points rules. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	@Before
	public void setUp() {
		App.server();
	}

	/** A user with these points and a default address, on the "my points" screen reached from home. */
	static MineIntegralActivity myPoints(int points) throws Exception {
		MainActivity home = App.signIn("小明");
		int userId = JsonUtil.appBean.data.user.userId;
		// Points are set before the centre opens, so its counter and the balance shown on my
		// points carry this value.
		StandInServer.setPoints(userId, points);
		// Saves a consignee so the exchange screen has an address to fill in; the exchange tests
		// expect it there as the default.
		App.call("POST", "/report_card/v03/consignee/add", "application/json", new JSONObject()
				.put("userId", userId).put("consigneeName", "王芳").put("consigneeAddress", "人民路1号")
				.put("consigneePhone", "13800000002").put("addressRange", "北京市东城区").toString());
		// Passing the points as text makes centre wait until the counter reaches them.
		Activity centre = PersonalTest.centre(home, "" + points);
		centre.findViewById(R.id.ll_mine_integral).performClick();
		return (MineIntegralActivity) App.follow(centre);
	}

	/** The shop, from "my points", with its list loaded. */
	static ExchangeShop shop(Activity mine) {
		mine.findViewById(R.id.integral_tv_exchange).performClick();
		ExchangeShop shop = (ExchangeShop) App.follow(mine);
		GridView grid = (GridView) shop.findViewById(R.id.gv_ecshop);
		// A set adapter alone does not mean the cells exist; waiting for a known prize name as
		// well makes sure prize can find its cell.
		App.waitUntil(() -> grid.getAdapter() != null && App.withText(grid, "彩色铅笔二十四色") != null);
		return shop;
	}

	static ExchangeDetail prize(ExchangeShop shop, String fullName) {
		GridView grid = (GridView) shop.findViewById(R.id.gv_ecshop);
		// Cells are matched by the full text the grid shows, which can differ from the detail
		// title, e.g. 彩色铅笔二十四色 in the grid and 彩色铅笔 on the detail.
		View cell = App.withText(grid, fullName);
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		return (ExchangeDetail) App.follow(shop);
	}

	static int stock(int prizeId) throws Exception {
		JSONObject d = App.call("GET", "/report_card/v03/exchange/products/online/list", null, null).getJSONObject("data");
		// The list keeps mainProduct apart from productList; appending it lets one loop search
		// every prize.
		JSONArray all = d.getJSONArray("productList").put(d.getJSONObject("mainProduct"));
		for (int k = 0; k < all.length(); k++) {
			if (all.getJSONObject(k).getInt("id") == prizeId) {
				return all.getJSONObject(k).getInt("count");
			}
		}
		// An unknown id fails the test instead of returning a count.
		throw new AssertionError("no prize " + prizeId);
	}

	static int points() throws Exception {
		// Reads the balance from the server, not from a screen, for the signed-in user's id.
		return App.call("GET", "/report_card/v03/userCenter/userInfo/" + JsonUtil.appBean.data.user.userId, null, null)
				.getJSONObject("data").getInt("scoreOfUserNumber");
	}

	@Test
	public void myPointsLeadToTheShopAndAPrizeShowsExchangeOrEarnMore() throws Exception {
		MineIntegralActivity mine = myPoints(100);
		assertEquals("100", PersonalTest.text(mine, R.id.activity_mine_current_integral_count));
		ExchangeShop shop = shop(mine);
		App.waitUntil(() -> ((ImageView) shop.findViewById(R.id.ecshop_ivBanner)).getDrawable() != null);

		ExchangeDetail pencils = prize(shop, "彩色铅笔二十四色");
		assertEquals("彩色铅笔", PersonalTest.text(pencils, R.id.ecgoods_detail_mainTitle));
		// With 100 points and a 50-point price, the exchange button shows and the earn-more layout
		// stays hidden.
		assertEquals("50", PersonalTest.text(pencils, R.id.ecgoods_detail_integral));
		assertEquals("立即兑换", PersonalTest.text(pencils, R.id.ecgoods_detail_change));
		assertEquals(View.GONE, pencils.findViewById(R.id.ecshop_detail_layout).getVisibility());

		// With the same 100 points, the globe's detail hides the exchange button and shows the
		// earn-more layout, whose getMore link opens the rules.
		ExchangeDetail globe = prize(shop, "地球仪");
		assertEquals(View.GONE, globe.findViewById(R.id.ecgoods_detail_change).getVisibility());
		assertEquals(View.VISIBLE, globe.findViewById(R.id.ecshop_detail_layout).getVisibility());
		globe.findViewById(R.id.ecshop_detail_getMore).performClick();
		assertTrue(App.follow(globe) instanceof IntegralRuleActivity);
	}

	@Test
	public void lookingAtMorePrizesKeepsThePoints() throws Exception {
		ExchangeDetail pencils = prize(shop(myPoints(100)), "彩色铅笔二十四色");
		// lookMore reopens the shop from the detail; the globe's earn-more layout showing again
		// checks the balance was carried through.
		pencils.findViewById(R.id.ecgoods_detail_lookMore).performClick();
		ExchangeShop again = (ExchangeShop) App.follow(pencils);
		GridView grid = (GridView) again.findViewById(R.id.gv_ecshop);
		App.waitUntil(() -> App.withText(grid, "地球仪") != null);
		ExchangeDetail globe = prize(again, "地球仪");
		assertEquals(View.VISIBLE, globe.findViewById(R.id.ecshop_detail_layout).getVisibility());
	}

	@Test
	public void aPrizeIsExchangedToTheDefaultAddress() throws Exception {
		ExchangeDetail pencils = prize(shop(myPoints(100)), "彩色铅笔二十四色");
		// Prize 2's stock is read before exchanging, so a drop of exactly one can be checked.
		int stock = stock(2);
		pencils.findViewById(R.id.ecgoods_detail_change).performClick();
		ExchangeProducts exchange = (ExchangeProducts) App.follow(pencils);
		// The default address fills in after the screen opens, so the wait is on the consignee
		// name.
		App.waitUntil(() -> "王芳".equals(PersonalTest.text(exchange, R.id.tv_exchange_name)));
		// The address text is addressRange followed by consigneeAddress: 北京市东城区 then 人民路1号.
		assertEquals("北京市东城区人民路1号", PersonalTest.text(exchange, R.id.tv_exchange_address));
		assertEquals("彩色铅笔二十四色", PersonalTest.text(exchange, R.id.product_name));
		exchange.findViewById(R.id.tv_exchange_button).performClick();
		assertTrue(App.follow(exchange) instanceof ExchangeState);
		// 100 points less the 50-point pencils leaves 50.
		assertEquals(50, points());
		assertEquals(stock - 1, stock(2));
	}

	@Test
	public void theBannerDoesNothingUntilThePrizesHaveLoaded() throws Exception {
		MineIntegralActivity mine = myPoints(100);
		// The banner click and the 200 ms settle both happen before slow.countDown(); no activity
		// may start in that window.
		CountDownLatch slow = App.holdTasks();
		mine.findViewById(R.id.integral_tv_exchange).performClick();
		ExchangeShop shop = (ExchangeShop) App.follow(mine);
		shop.findViewById(R.id.ecshop_ivBanner).performClick();
		App.settle(200);
		assertNull(shadowOf(shop).getNextStartedActivity());
		// Releases the held work; the prize list must then load as usual.
		slow.countDown();
		GridView grid = (GridView) shop.findViewById(R.id.gv_ecshop);
		App.waitUntil(() -> grid.getAdapter() != null && App.withText(grid, "彩色铅笔二十四色") != null);
	}

	@Test
	public void theBannerPrizeIsRefusedWhenThePointsHaveRunShort() throws Exception {
		// 500 points are enough to open the banner prize and reach its exchange screen.
		ExchangeShop shop = shop(myPoints(500));
		shop.findViewById(R.id.ecshop_ivBanner).performClick();
		ExchangeDetail watch = (ExchangeDetail) App.follow(shop);
		watch.findViewById(R.id.ecgoods_detail_change).performClick();
		ExchangeProducts exchange = (ExchangeProducts) App.follow(watch);
		assertEquals("儿童智能手表", PersonalTest.text(exchange, R.id.product_name));
		App.waitUntil(() -> "王芳".equals(PersonalTest.text(exchange, R.id.tv_exchange_name)));
		// The balance drops to 400 only after the exchange screen has loaded, so the shortfall
		// shows up first at the exchange click.
		StandInServer.setPoints(JsonUtil.appBean.data.user.userId, 400);
		int stock = stock(1);
		exchange.findViewById(R.id.tv_exchange_button).performClick();
		App.waitUntil(() -> "您的积分暂不足以兑换此商品!".equals(ShadowToast.getTextOfLatestToast()));
		// No next screen, the balance still 400 and prize 1's stock unchanged together show
		// nothing was exchanged.
		assertNull(shadowOf(exchange).getNextStartedActivity());
		assertEquals(400, points());
		assertEquals(stock, stock(1));
	}

	@Test
	public void thePointsRulesShowTheirPicture() throws Exception {
		MineIntegralActivity mine = myPoints(100);
		mine.findViewById(R.id.integral_tv_rule).performClick();
		IntegralRuleActivity rules = (IntegralRuleActivity) App.follow(mine);
		assertEquals("积分规则", PersonalTest.text(rules, R.id.bar_centre_text));
		// The rules picture loads after the screen opens; the test passes once the image view has
		// a drawable.
		App.waitUntil(() -> ((ImageView) rules.findViewById(R.id.integral_rule_image)).getDrawable() != null);
	}
}
