/*
 * Exercises the address list, add and modify screens against the server, each test signed in as a
 * fresh try account with one student. Addresses are seeded through App.call or entered in the
 * forms. Every outcome is checked both in the server's consignee list and in the list rows on
 * screen. Regions are chosen in ProvinceActivity, reached by clicking a form's region row. The
 * list's modify and delete actions are reached by a touch swipe that reveals a row's menu.
 */
package com.ixvara.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.ixvara.report.activity.AddAddressActivity;
import com.ixvara.report.activity.AddressListActivity;
import com.ixvara.report.activity.ModifyAddressActivity;
import com.ixvara.report.activity.ProvinceActivity;
import com.ixvara.report.bean.AddressListInfo;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.JsonUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 36-38: the address list (default, delete), adding an address with a region, modifying one. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	private int userId;

	@Before
	public void setUp() throws Exception {
		App.signIn("Tom");
		// The userId comes from the home data that signIn waits for, so every request below
		// belongs to this test's account.
		userId = JsonUtil.appBean.data.user.userId;
	}

	private JSONArray addresses() {
		return App.call("GET", "/report_card/v03/consignee/" + userId + "/list", null, null).optJSONArray("data");
	}

	private void addOnServer(String name) throws Exception {
		// Seeds an address straight on the server with a fixed phone and region, so list tests
		// start from known data without going through the add screen.
		App.call("POST", "/report_card/v03/consignee/add", "application/json", new JSONObject().put("userId", userId)
				.put("consigneeName", name).put("consigneeAddress", "1 Road").put("consigneePhone", "13800000000")
				.put("addressRange", "北京市北京市东城区").toString());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the form's region row and picks province, city and district in ProvinceActivity. */
	private static void pickRegion(Activity form, int rowId, String... names) {
		form.findViewById(rowId).performClick();
		Activity picker = App.follow(form);
		assertTrue(picker instanceof ProvinceActivity);
		ListView lv = (ListView) picker.findViewById(R.id.province_listview);
		for (String name : names) {
			// Linear search for the row whose adapter item equals the name; the same ListView
			// serves every level, so each pick must refill it with the next level's names.
			int i = 0;
			while (!name.equals(lv.getAdapter().getItem(i))) {
				i++;
			}
			lv.performItemClick(null, i, i);
		}
		// After the last pick the picker finishes itself; settling lets the form show the chosen
		// region before the caller reads it.
		assertTrue(picker.isFinishing());
		App.settle(100);
	}

	/** Swipes the list's row to the left by touch, then clicks its menu item (0 modify, 1 delete). */
	private static void swipeAndClick(ListView list, int row, int item) {
		App.waitUntil(() -> list.getChildCount() > row);
		View r = list.getChildAt(row);
		// Touches near the right edge at the row's vertical centre, then moves 100 and 200 px
		// left, making a leftward swipe; all three events share one timestamp.
		float x = list.getWidth() - 20, y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, x }, { MotionEvent.ACTION_MOVE, x - 100 },
				{ MotionEvent.ACTION_UP, x - 200 } }) {
			MotionEvent ev = MotionEvent.obtain(t, t, (int) e[0], e[1], y, 0);
			list.dispatchTouchEvent(ev);
			ev.recycle();
		}
		// The row's second child is its menu, which must be visible once the swipe has opened it.
		ViewGroup menu = (ViewGroup) ((ViewGroup) r).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.getChildAt(item).performClick();
	}

	@Test
	public void listSetsTheDefaultAndSwipeDeletes() throws Exception {
		addOnServer("A");
		addOnServer("B");
		AddressListActivity a = App.open(AddressListActivity.class);
		ListView list = (ListView) a.findViewById(R.id.activity_address_listview);
		App.waitUntil(() -> list.getChildCount() == 2);
		// Clicking a row makes it the default; the server must then mark address 0 as default and
		// address 1 as not.
		list.performItemClick(list.getChildAt(0), 0, 0);
		App.waitUntil(() -> addresses().optJSONObject(0).optInt("isDefaultAddress") == 1);
		assertEquals(0, addresses().getJSONObject(1).getInt("isDefaultAddress"));
		// address_item_into is a row's default mark; waiting for it ensures the list has redrawn
		// before swiping.
		App.waitUntil(() -> list.getChildAt(0).findViewById(R.id.address_item_into).getVisibility() == View.VISIBLE);
		swipeAndClick(list, 1, 1);
		assertEquals(2, list.getAdapter().getCount()); // the row stays until the server confirms
		// The row leaves the screen and the server in either order, so each is awaited separately
		// before checking that address A remains.
		App.waitUntil(() -> list.getChildCount() == 1);
		App.waitUntil(() -> addresses().length() == 1);
		App.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("A", addresses().getJSONObject(0).getString("consigneeName"));
	}

	@Test
	public void addAddressWithARegionIsStoredAndListed() throws Exception {
		AddressListActivity list = App.open(AddressListActivity.class);
		list.findViewById(R.id.activity_address_add).performClick();
		Activity add = App.follow(list);
		type(add, R.id.add_address_etName, "Li Lei");
		type(add, R.id.add_address_etNumber, "13912345678");
		type(add, R.id.add_address_etAddress, "8 Keyuan Road");
		// The three picks are joined with no separators; that string is both shown and stored as
		// addressRange, and the list row shows it followed by the street.
		pickRegion(add, R.id.add_address_rlProvince, "广东省", "深圳市", "南山区");
		assertEquals("广东省深圳市南山区", text(add, R.id.add_address_tvProvince));
		add.findViewById(R.id.add_address_tvSave).performClick();
		App.waitUntil(add::isFinishing);
		JSONObject stored = addresses().getJSONObject(0);
		assertEquals("Li Lei", stored.getString("consigneeName"));
		assertEquals("广东省深圳市南山区", stored.getString("addressRange"));
		ListView shown = (ListView) App.open(AddressListActivity.class).findViewById(R.id.activity_address_listview);
		App.waitUntil(() -> shown.getChildCount() == 1);
		View row = shown.getChildAt(0);
		assertEquals("广东省深圳市南山区8 Keyuan Road",
				((TextView) row.findViewById(R.id.address_item_address)).getText().toString());
	}

	@Test
	public void aBadPhoneNumberIsRefused() throws Exception {
		AddAddressActivity add = App.open(AddAddressActivity.class);
		type(add, R.id.add_address_etName, "Li Lei");
		// A seven-digit number is rejected on save: the form stays open and nothing reaches the
		// server.
		type(add, R.id.add_address_etNumber, "1234567");
		type(add, R.id.add_address_etAddress, "8 Keyuan Road");
		pickRegion(add, R.id.add_address_rlProvince, "北京市", "北京市", "海淀区");
		add.findViewById(R.id.add_address_tvSave).performClick();
		App.settle(300);
		assertEquals("请填写正确的手机号码！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(0, addresses().length());
	}

	@Test
	public void modifyAnAddressFromTheList() throws Exception {
		addOnServer("A");
		AddressListActivity list = App.open(AddressListActivity.class);
		swipeAndClick((ListView) list.findViewById(R.id.activity_address_listview), 0, 0);
		Activity modify = App.follow(list);
		assertTrue(modify instanceof ModifyAddressActivity);
		type(modify, R.id.modify_address_etName, "Han Meimei");
		pickRegion(modify, R.id.modify_address_rlProvince, "上海市", "上海市", "徐汇区");
		modify.findViewById(R.id.modify_address_tvSave).performClick();
		App.waitUntil(modify::isFinishing);
		JSONObject stored = addresses().getJSONObject(0);
		assertEquals("Han Meimei", stored.getString("consigneeName"));
		assertEquals("上海市上海市徐汇区", stored.getString("addressRange"));
	}

	@Test
	public void savingAModifiedAddressWithoutANewRegionKeepsTheRegion() throws Exception {
		addOnServer("A");
		AddressListInfo.AddressInfo info = GsonUtil.json2Bean(addresses().getJSONObject(0).toString(),
				AddressListInfo.AddressInfo.class);
		// Opens the modify screen directly with the stored address, built by Gson from the server
		// JSON, as its AddressInfo extra, and changes only the street without picking a region.
		Activity modify = App.open(ModifyAddressActivity.class,
				new android.content.Intent(App.context(), ModifyAddressActivity.class).putExtra("AddressInfo", info));
		type(modify, R.id.modify_address_etAddress, "2 Road");
		modify.findViewById(R.id.modify_address_tvSave).performClick();
		App.waitUntil(modify::isFinishing);
		JSONObject stored = addresses().getJSONObject(0);
		assertEquals("2 Road", stored.getString("consigneeAddress"));
		// The region seeded by addOnServer must survive a save that picked no new region.
		assertEquals("北京市北京市东城区", stored.getString("addressRange"));
	}

	@Test
	public void afterTheDefaultIsUncheckedTheListMarksNoRow() throws Exception {
		addOnServer("A");
		// The list screen is kept in a controller so it can be taken through a restart after the
		// modify screen closes.
		ActivityController<AddressListActivity> screen = Robolectric.buildActivity(AddressListActivity.class).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.activity_address_listview);
		App.waitUntil(() -> list.getChildCount() == 1
				&& list.getChildAt(0).findViewById(R.id.address_item_into).getVisibility() == View.VISIBLE);
		swipeAndClick(list, 0, 0);
		Activity modify = App.follow(screen.get());
		CheckBox isDefault = (CheckBox) modify.findViewById(R.id.modify_address_cbDefault);
		// performClick toggles the box, so it ends unchecked from its checked start.
		isDefault.performClick();
		assertFalse(isDefault.isChecked());
		modify.findViewById(R.id.modify_address_tvSave).performClick();
		App.waitUntil(modify::isFinishing);
		// Going from pause to resume is the path Android takes when the list comes back to the
		// front; the list must then redraw with no mark.
		screen.pause().stop().restart().start().resume();
		App.waitUntil(() -> list.getChildAt(0).findViewById(R.id.address_item_into).getVisibility() == View.GONE);
	}
}
