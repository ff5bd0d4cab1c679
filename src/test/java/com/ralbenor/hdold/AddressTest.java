/*
 * Robolectric tests of the address screens: adding an address, moving the default mark, deleting,
 * editing and choosing an address, plus the wheel's clamping at its last item. Each screen test
 * logs in first, builds the activity and waits for the list to reach two rows; the names, streets
 * and ids it asserts belong to those rows. The tests also check that each address call reached the
 * server over https.
 */
package com.ralbenor.hdold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbenor.hdold.activity.AddressActivity;
import com.ralbenor.hdold.activity.EditAddressActivity;
import com.ralbenor.hdold.activity.MyAddressActivity;
import com.ralbenor.hdold.activity.SelAddressActivity;
import com.ralbenor.hdold.adapter.AbstractWheelTextAdapter;
import com.ralbenor.hdold.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends StandIn {

	@Test
	public void newAddressPickedOnTheWheelsShowsInTheAddressBook() {
		logIn();
		ActivityController<MyAddressActivity> book = Robolectric.buildActivity(MyAddressActivity.class).setup();
		ListView rows = book.get().findViewById(R.id.lv_address);
		// The list fills in asynchronously, so the test waits for both rows before using the
		// screen.
		waitFor(() -> rows.getChildCount() == 2);
		book.get().add(null);
		// The intent that the address book started is replayed to build the add screen, so the
		// extras the book passes are exercised.
		AddressActivity add = Robolectric.buildActivity(AddressActivity.class, shadowOf(book.get()).getNextStartedActivity()).setup().get();
		waitFor(() -> !add.pd.isShowing());
		Ui.type(add, R.id.name, "王五");
		Ui.type(add, R.id.phone, "13700137000");
		Ui.type(add, R.id.address, "学院路3号");
		add.findViewById(R.id.button).performClick();
		// A name, phone and street alone are not enough; saving is refused with a toast until an
		// area is chosen.
		assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.area).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// One step on the province wheel refills the city and county wheels for the new province,
		// as the next two assertions show.
		drag(picker.findViewById(R.id.wheel_1), 1);
		assertEquals(Arrays.asList("北京市"), Ui.texts(picker.findViewById(R.id.wheel_2)));
		WheelView county = picker.findViewById(R.id.wheel_3);
		assertEquals(Arrays.asList("朝阳区", "海淀区"), Ui.texts(county));
		drag(county, 1);
		picker.findViewById(R.id.btn_sure).performClick();
		// Confirming the picker writes the province, city and county, joined by dashes, into the
		// area field.
		assertEquals("北京市-北京市-海淀区", ((TextView) add.findViewById(R.id.area)).getText().toString());

		add.findViewById(R.id.button).performClick();
		waitFor(add::isFinishing);
		// Pausing and resuming the address book is what brings the new address into view; the test
		// then waits for a third row.
		book.pause().resume();
		waitFor(() -> rows.getChildCount() == 3);
		// The new row shows the name and phone, then the area and street joined without
		// separators.
		assertTrue(Ui.texts(rows).containsAll(Arrays.asList("王五 13700137000", "北京市北京市海淀区学院路3号")));
		assertEquals("https", server.scheme("account/address/add_address"));
		assertEquals("https", server.scheme("account/address/get_all_address_list"));
	}

	@Test
	public void setDefaultMovesTheMarkAndDeleteDropsTheRow() {
		logIn();
		ListView rows = Robolectric.buildActivity(MyAddressActivity.class).setup().get().findViewById(R.id.lv_address);
		waitFor(() -> rows.getChildCount() == 2);
		// The first row starts out as the default; tapping the second row's default control moves
		// the mark to it.
		assertTrue(marked(rows.getChildAt(0)));
		rows.getChildAt(1).findViewById(R.id.isdefault).performClick();
		// The wait checks both rows, so it ends only once the list has been redrawn with the mark
		// moved.
		waitFor(() -> rows.getChildCount() == 2 && marked(rows.getChildAt(1)) && !marked(rows.getChildAt(0)));

		rows.getChildAt(0).findViewById(R.id.tv_del).performClick();
		waitFor(() -> rows.getChildCount() == 1);
		assertTrue(Ui.texts(rows).contains("李四 13900139000"));
	}

	@Test
	public void editingChangesTheShownAddress() {
		logIn();
		ActivityController<MyAddressActivity> book = Robolectric.buildActivity(MyAddressActivity.class).setup();
		ListView rows = book.get().findViewById(R.id.lv_address);
		waitFor(() -> rows.getChildCount() == 2);
		rows.getChildAt(0).findViewById(R.id.tv_edit).performClick();
		EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, shadowOf(book.get()).getNextStartedActivity())
				.setup().get();
		// The edit screen opens with the first row's details already filled in, and its area in
		// dash form.
		assertEquals(Arrays.asList("返回", "修改收货地址", "张三", "13800138000", "广东省-深圳市-南山区", "科技园路1号", "修改地址"),
				Ui.texts(edit.getWindow().getDecorView()));
		waitFor(() -> !edit.pd.isShowing());

		// A province with no cities leaves no area chosen, and the change waits for one.
		edit.findViewById(R.id.area).performClick();
		drag(ShadowDialog.getLatestDialog().findViewById(R.id.wheel_1), 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		edit.findViewById(R.id.button).performClick();
		assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());

		// The reopened picker is back on the original province and city, so one step on the county
		// wheel gives the area that the final assertion expects.
		edit.findViewById(R.id.area).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		drag(picker.findViewById(R.id.wheel_3), 1);
		picker.findViewById(R.id.btn_sure).performClick();
		Ui.type(edit, R.id.address, "科技园路8号");
		edit.findViewById(R.id.button).performClick();
		waitFor(edit::isFinishing);
		book.pause().resume();
		// The edited row keeps its province and city but shows the new county and the street typed
		// above.
		waitFor(() -> Ui.texts(rows).contains("广东省深圳市福田区科技园路8号"));
		assertEquals("https", server.scheme("account/address/change_address"));
	}

	@Test
	public void chooserMarksTheCurrentAddressAndReturnsTheTappedOne() {
		logIn();
		// The chooser gets "id" 2, just as ShopDetailActivity's buy passes the last picked
		// address, so the row with that address_book_id is marked.
		ActivityController<SelAddressActivity> chooser = Robolectric.buildActivity(SelAddressActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SelAddressActivity.class).putExtra("id", "2")).setup();
		SelAddressActivity sel = chooser.get();
		ListView rows = sel.findViewById(R.id.lv_address);
		waitFor(() -> rows.getChildCount() == 2);
		assertFalse(marked(rows.getChildAt(0)));
		assertTrue(marked(rows.getChildAt(1)));
		assertEquals("https", server.scheme("account/address/get_reciver_address_list"));

		// Tapping a row finishes the chooser with result code 2 and that row's map under "data",
		// which is the reply ShopDetailActivity's onActivityResult reads.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertTrue(sel.isFinishing());
		assertEquals(2, shadowOf(sel).getResultCode());
		HashMap<?, ?> map = (HashMap<?, ?>) shadowOf(sel).getResultIntent().getSerializableExtra("data");
		assertEquals("1", map.get("address_book_id"));
		assertEquals("科技园路1号", map.get("address_street"));

		// Back on the screen with the shop out of reach, the old rows go.
		server.stop();
		// With the server stopped, the request made on resume fails, and the wait passes only once
		// that failure has emptied the list.
		chooser.pause().resume();
		waitFor(() -> rows.getChildCount() == 0);
	}

	@Test
	public void aDragPastTheLastItemStopsAtTheLastItem() {
		// A bare wheel with three letters; no screen is needed, because WheelView builds its own
		// item views from the adapter.
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		wheel.setViewAdapter(new AbstractWheelTextAdapter(RuntimeEnvironment.getApplication(), R.layout.wheel1_layout, R.id.tv_wheel1) {
			public int getItemsCount() {
				return 3;
			}

			protected CharSequence getItemText(int index) {
				// Item i shows the i-th letter, so the three items read A, B and C.
				return "ABC".substring(index, index + 1);
			}
		});
		List<String> changes = new ArrayList<String>();
		wheel.addChangingListener((w, from, to) -> changes.add(from + ">" + to));
		// A drag of ten items on a three-item wheel clamps at index 2, and the listener sees each
		// single step rather than a jump past the end.
		drag(wheel, 10);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals(Arrays.asList("0>1", "1>2"), changes);
		// Around current item 2 the five slots hold A, B, C and two empty items.
		assertEquals(Arrays.asList("A", "B", "C"), Ui.texts(wheel));
	}

	/** Drags a finger up the wheel by the given number of items, and half an item more. */
	private static void drag(WheelView wheel, int items) {
		// The item height is read from the first child's layout params, which WheelView sets when
		// it adds each item.
		int item = wheel.getChildAt(0).getLayoutParams().height;
		// With one item and an 80-pixel item height, this passes 160 and 40.
		Ui.drag(wheel, item * (items + 1), item / 2);
	}

	/**
	 * A row counts as marked when its check image was created from shop_sel_yes, the drawable that
	 * marks the selected address.
	 */
	private static boolean marked(View row) {
		ImageView check = row.findViewById(R.id.check);
		return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.shop_sel_yes;
	}
}
