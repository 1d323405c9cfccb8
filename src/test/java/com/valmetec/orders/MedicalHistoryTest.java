/*
 * Tests the medical history form tied to an order: filling it with a photo picked from a local
 * album, the checks made before saving, and the read-only view of a paid order. freshPicker resets
 * the picker's shared static state before each test and registers a media provider that serves one
 * PNG written to a temp file, so the album lists a single picture. order() puts an order into
 * standIn's "orders" list, and saving writes the history under that order's "means" object, which
 * the tests read back key by key.
 */
package com.valmetec.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.localalbum.common.LocalImageHelper;
import com.example.localalbum.common.LocalImageHelpers;
import com.example.localalbum.ui.LocalAlbum;
import com.google.gson.JsonObject;
import com.valmetec.AppTestCase;
import com.valmetec.PickedPhoto;
import com.valmetec.R;
import com.valmetec.activity.MyOrderActivity;
import com.valmetec.activity.PersonalCenterCheckDataActivity;
import com.valmetec.activity.PersonalCenterOrderDetailActivity;
import com.valmetec.activity.PersonalCenterPerfectDataActivity;
import com.valmetec.data.Constant;
import com.valmetec.standin.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The medical history attached to an order, with photos picked from the device. */
public class MedicalHistoryTest extends AppTestCase {

	/**
	 * Both texts reach the 20-character minimum the form enforces for the symptoms and the help
	 * request.
	 */
	private static final String SYMPTOMS = "咳嗽两个月，近两周痰中带血，夜间低热，体重下降约三公斤。";
	private static final String HELP = "请医生根据CT结果判断是否需要进一步做穿刺活检，以及下一步治疗方案。";

	@Before
	public void freshPicker() throws Exception {
		// Counters on Constant and both image helper singletons persist across tests, so
		// selections, the result flag and the current size are cleared before each one.
		Constant.tupianshumu = 0;
		Constant.caseDataPicture = 0;
		for (LocalImageHelper h : new LocalImageHelper[] {LocalImageHelper.getInstance(), LocalImageHelpers.getInstance()}) {
			h.getCheckedItems().clear();
			h.setResultOk(false);
			h.setCurrentSize(0);
		}
		// A 60 by 40 solid-colour PNG gives the album a real, decodable file.
		File picture = File.createTempFile("sheet", ".png");
		Bitmap sheet = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		sheet.eraseColor(Color.rgb(30, 120, 200));
		try (FileOutputStream out = new FileOutputStream(picture)) {
			sheet.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The provider, registered under the MediaStore authority, serves the file described by
		// PickedPhoto's static path, id and type.
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		PickedPhoto.path = picture.getPath();
		PickedPhoto.id = 7;
		PickedPhoto.type = "image/png";
		Robolectric.buildContentProvider(PickedPhoto.class).create(media);
		// Granting READ_MEDIA_IMAGES lets the album query images without a permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
	}

	JsonObject order(String billno, String status, String paid) {
		JsonObject o = new JsonObject();
		o.addProperty("billno", billno);
		// bid is the bill number minus its first character, so "B01" gives "01"; the tests pass
		// "0","0" for an open order and "1","1" for a paid one.
		o.addProperty("bid", billno.substring(1));
		o.addProperty("uid", "1");
		o.addProperty("doctor_uid", "102");
		o.addProperty("product_type", "1");
		o.addProperty("status", status);
		o.addProperty("pay_success", paid);
		o.addProperty("pay_price", "200.00");
		o.addProperty("add_date", "2025-01-01 10:00:00");
		o.addProperty("confirm_time", "");
		o.addProperty("patient_name", "王芳");
		standIn.list("orders").add(o);
		return o;
	}

	static PersonalCenterPerfectDataActivity perfect(Intent intent) {
		PersonalCenterPerfectDataActivity p = Robolectric.buildActivity(PersonalCenterPerfectDataActivity.class, intent).setup().get();
		// Waits until the scroll view is visible and the visit date has text, so callers get a
		// filled form.
		waitFor(() -> p.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE
				&& text(p, R.id.treate_date).length() > 0);
		return p;
	}

	static void type(Activity a, String... values) {
		// Values fill the fields in this order: hospital, department, treat, symptoms, help; fewer
		// values fill only the first fields.
		int[] ids = {R.id.treat_hospital, R.id.treat_department, R.id.treat, R.id.symptom_content, R.id.doctor_help};
		for (int i = 0; i < values.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
	}

	static Intent forOrder(String billno) {
		return new Intent().putExtra("billno", billno).putExtra("product_type", "1");
	}

	@Test
	public void aMedicalHistoryWithAPhotoIsSavedAndReadBack() throws Exception {
		// Order B01 is listed under listType 1, and the row's second button opens the form.
		order("B01", "0", "0");
		login("13800000001");
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("listType", "1")).setup().get();
		View row = OrdersTest.row(OrdersTest.rows(orders, 1), 0);
		row.findViewById(R.id.check_order_btn2).performClick();
		PersonalCenterPerfectDataActivity p = perfect(OrdersTest.started(orders, PersonalCenterPerfectDataActivity.class));
		type(p, "北方肿瘤医院", "胸外科", "肺部结节", SYMPTOMS, HELP);
		// the visit date as the picker offers it: today
		p.findViewById(R.id.treat_date_group).performClick();
		// Confirming the picker unchanged keeps today's date, which is checked below.
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();

		// The album shows the single provider image. Picking it and pressing the done button
		// finishes the album, and RESULT_OK delivered back to the form makes it take that
		// selection, so one of fifteen slots is used.
		p.findViewById(R.id.post_add_pic).performClick();
		Intent pick = OrdersTest.started(p, LocalAlbum.class);
		LocalAlbum album = Robolectric.buildActivity(LocalAlbum.class, pick).setup().get();
		GridView grid = (GridView) find(album.getWindow().getDecorView(), GridView.class);
		assertEquals(1, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(0);
		find(album.getWindow().getDecorView(), "完成").performClick();
		assertTrue(album.isFinishing());
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals("1/15", text(p, R.id.post_pic_remain));

		p.findViewById(R.id.titlebar_right).performClick();
		JsonObject order = standIn.find("orders", "billno", "B01");
		// c9 holds the symptoms in the saved data, so waiting for it to fill shows the save
		// reached standIn before the form finishes.
		waitFor(() -> order.has("means") && !StandIn.str(order.get("means"), "c9").isEmpty());
		waitFor(p::isFinishing);
		// Neither the history path nor the image upload path may be sent in clear.
		assertFalse(standIn.sentInClear("/mobile5/means/new_upload_means") || standIn.sentInClear("/upimg_api.php"));
		JsonObject means = order.getAsJsonObject("means");
		Time today = new Time();
		today.setToNow();
		assertEquals(today.format("%Y-%m-%d"), StandIn.str(means, "c1"));
		assertEquals("北方肿瘤医院", StandIn.str(means, "c2"));
		assertEquals("胸外科", StandIn.str(means, "c3"));
		assertEquals("肺部结节", StandIn.str(means, "c13"));
		assertEquals(HELP, StandIn.str(means, "question"));
		// c5 feeds the second photo group on the read-only screen and stays empty, since only the
		// first group got a photo.
		assertEquals("", StandIn.str(means, "c5"));
		String photo = StandIn.str(means, "c4");
		// The stored URL points at a 150X150 thumbnail; dropping that suffix gives the full image,
		// which must download with at least one byte.
		assertTrue(photo, photo.matches(".*/standin/img/up/\\d+_150X150\\.jpg"));
		try (InputStream in = new URL(photo.replace("_150X150.", ".")).openStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			assertTrue(bytes.size() > 0);
		}

		// opened again, the screen shows what was saved, the photo among it
		PersonalCenterPerfectDataActivity again = perfect(forOrder("B01"));
		assertEquals("北方肿瘤医院", text(again, R.id.treat_hospital));
		assertEquals(SYMPTOMS, text(again, R.id.symptom_content));
		assertEquals("1/15", text(again, R.id.post_pic_remain));
		assertEquals(2, ((ViewGroup) again.findViewById(R.id.post_pic_container)).getChildCount());
	}

	@Test
	public void theHistoryIsCheckedBeforeItIsSaved() {
		order("B01", "0", "0");
		login("13800000001");
		PersonalCenterPerfectDataActivity p = perfect(forOrder("B01"));
		// An empty form is refused with a dialog about the first four fields.
		p.findViewById(R.id.titlebar_right).performClick();
		assertEquals("前四项不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// A short symptoms text fails the 20 to 1000 length check, and nothing reaches the order's
		// history.
		type(p, "北方肿瘤医院", "胸外科", "肺部结节", "咳嗽两个月", HELP);
		p.findViewById(R.id.titlebar_right).performClick();
		assertEquals("当前症状和医生帮助内容字数应该大于等于20且小于1000",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(StandIn.str(standIn.find("orders", "billno", "B01").get("means"), "c2").isEmpty());

		// an order the server has no record for
		p = perfect(forOrder("B99"));
		type(p, "北方肿瘤医院", "胸外科", "肺部结节", SYMPTOMS, HELP);
		p.findViewById(R.id.titlebar_right).performClick();
		waitFor(() -> "就诊记录ID为空，保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(p.isFinishing());
	}

	@Test
	public void aPaidOrdersHistoryIsShownReadOnly() {
		JsonObject means = new JsonObject();
		// Holds a saved history for a paid order: c4 has two comma-separated photo URLs and c5 has
		// one, which show as 2/15 and 1/15 below.
		String[][] fields = {{"pmid", "5"}, {"c1", "2024-12-20"}, {"c2", "北方肿瘤医院"}, {"c3", "胸外科"}, {"c13", "肺部结节"},
				{"c9", SYMPTOMS}, {"question", HELP},
				{"c4", StandIn.IMG + "up/a_150X150.jpg," + StandIn.IMG + "up/b_150X150.jpg"}, {"c5", StandIn.IMG + "up/c_150X150.jpg"}};
		for (String[] f : fields) {
			means.addProperty(f[0], f[1]);
		}
		order("B01", "1", "1").add("means", means);
		login("13800000001");
		Intent open = new Intent().putExtra("billno", "B01").putExtra("type", "1").putExtra("type1", "1").putExtra("from", "MyOrderActivity");
		PersonalCenterOrderDetailActivity detail = Robolectric.buildActivity(PersonalCenterOrderDetailActivity.class, open).setup().get();
		// Waits for the label that offers the past history, which appears once the order is
		// loaded.
		waitFor(() -> text(detail, R.id.tv_perfect_data).equals("查看历史就诊资料"));
		detail.findViewById(R.id.rl_perfect_info).performClick();
		PersonalCenterCheckDataActivity check = Robolectric
				.buildActivity(PersonalCenterCheckDataActivity.class, OrdersTest.started(detail, PersonalCenterCheckDataActivity.class)).setup().get();
		waitFor(() -> text(check, R.id.treat_hospital).length() > 0);
		assertEquals("2024-12-20", text(check, R.id.treate_date));
		assertEquals("胸外科", text(check, R.id.treat_department));
		assertEquals("肺部结节", text(check, R.id.treat));
		assertEquals(SYMPTOMS, text(check, R.id.symptom_content));
		assertEquals(HELP, text(check, R.id.doctor_help));
		assertEquals("2/15", text(check, R.id.post_pic_remain));
		assertEquals("1/15", text(check, R.id.post_pic_remain1));
		// The read-only screen offers no button for adding photos.
		assertEquals(View.GONE, check.findViewById(R.id.post_add_pic).getVisibility());
	}

	static View find(View v, Object what) {
		// Depth-first search from v: a Class matches any instance of it, and any other value
		// matches a TextView whose text equals it. It returns the first match in child order, or
		// null.
		if (what instanceof Class ? ((Class<?>) what).isInstance(v) : v instanceof TextView && what.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), what);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
