/*
 * Runs the booking screens under Robolectric from a doctor's booking page through payment,
 * checking both the prices shown and the records left in standIn's "orders", "users", "coupons"
 * and "operations". The price traced here is the doctor's price less the coupon, less the discount
 * shown in vip_num, less the balance when it is switched on; the balance pays directly only when
 * it covers the rest, otherwise the booking goes on to ConfirmInfomationActivity. BookingTestCase
 * resets the static booking state before each test and starts the screens as their callers do, and
 * unpaid resets PayService's static paid flag after each test.
 */
package com.valmetec.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valmetec.R;
import com.valmetec.activity.ConfirmInfomationActivity;
import com.valmetec.activity.ConfirmInfomationActivityaa;
import com.valmetec.activity.ExperienceCardActivity;
import com.valmetec.activity.FamousCircleActivity;
import com.valmetec.activity.MyOrderActivity;
import com.valmetec.activity.OperationActivity;
import com.valmetec.activity.PayFailureActivity;
import com.valmetec.activity.PaySuccessActivity;
import com.valmetec.activity.PersonalCenterOrderDetailActivity;
import com.valmetec.activity.PhoneConsultActivity;
import com.valmetec.activity.TicketsActivity;
import com.valmetec.activity.WXPaySuccessActivity;
import com.valmetec.data.Constant;
import com.valmetec.standin.StandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import billing.PayService;

/** Bookings, coupons, surgery requests and experience codes, the price rules of a booking, and a booking paid elsewhere. */
public class BookingTest extends BookingTestCase {

	/**
	 * Runs after every test so a test that made payments succeed does not leave the static flag on
	 * for the next one.
	 */
	@After
	public void unpaid() {
		PayService.setPaidForTests(false);
	}

	/**
	 * The stored user record; tests seed or read its my_money balance through it.
	 */
	private JsonObject user(String uid) {
		return standIn.find("users", "uid", uid);
	}

	/**
	 * Doctor 101 charges 200 and the discount takes it to 180.00; clicking vip_pay_image_close
	 * switches the 800.00 balance on, leaving 0.00, so the balance pays directly and 800.00 −
	 * 180.00 leaves 620.00.
	 */
	@Test
	public void aPhoneConsultationPaidFromTheBalanceReachesPaySuccessAndIsStored() {
		login("13800000001");
		PhoneConsultActivity a = consult("PHONE", "101");
		assertEquals("张建国", text(a, R.id.doctor_name));
		assertEquals("￥200元", text(a, R.id.pay_money_how_much));
		pickPatient(a, "王秀兰");
		assertEquals("王秀兰", text(a, R.id.phone_user_name));
		pickTime(a);
		a.findViewById(R.id.vip_pay_image_close).performClick();
		assertEquals("0.00", text(a, R.id.pay_money_last_1));
		a.findViewById(R.id.phone_consult_submit).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

		Intent success = started(a, PaySuccessActivity.class);
		JsonObject order = standIn.find("orders", "billno", success.getStringExtra("billno"));
		assertEquals("1", success.getStringExtra("type"));
		assertEquals("1", StandIn.str(order, "uid"));
		assertEquals("1", StandIn.str(order, "product_type"));
		assertEquals("1", StandIn.str(order, "pay_success"));
		assertEquals("张建国", StandIn.str(order, "doctor_name"));
		assertEquals("王秀兰", StandIn.str(order, "patient_name"));
		assertEquals("13800000001", StandIn.str(order, "phone"));
		assertEquals("180.00", StandIn.str(order, "pay_price"));
		// The picked time is stored to the minute with the seconds fixed at 00.
		assertTrue(StandIn.str(order, "user_tel_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00"));
		assertEquals("620.00", StandIn.str(user("1"), "my_money"));

		PaySuccessActivity paid = Robolectric.buildActivity(PaySuccessActivity.class, success).setup().get();
		paid.findViewById(R.id.check_order).performClick();
		Intent detail = started(paid, PersonalCenterOrderDetailActivity.class);
		assertEquals(StandIn.str(order, "billno"), detail.getStringExtra("billno"));
		assertEquals("1", detail.getStringExtra("type"));
		// the next booking, with the balance still on, takes the balance off its price
		assertEquals("0.00", text(consult("PHONE", "102"), R.id.pay_money_last_1));
	}

	@Test
	public void aBookingNotPaidIsListedUnpaidThenOpenedToPayOrCancelled() throws Exception {
		login("13800000002");
		PhoneConsultActivity a = consult("VIDEO", "101");
		pickPatient(a, "赵国强");
		pickTime(a);
		a.findViewById(R.id.vip_pay_image_close).performClick();
		assertEquals("300.00", text(a, R.id.pay_money_last_1));
		a.findViewById(R.id.phone_consult_submit).performClick();

		Intent confirm = started(a, ConfirmInfomationActivity.class);
		assertEquals("3", confirm.getStringExtra("type"));
		ConfirmInfomationActivity c = Robolectric.buildActivity(ConfirmInfomationActivity.class, confirm).setup().get();
		assertEquals("医生：张建国", text(c, R.id.doctor_name));
		assertEquals("咨询方式：视频咨询", text(c, R.id.tv_consult_type));
		assertEquals("咨询患者：赵国强", text(c, R.id.patient_name));
		assertEquals("应付金额：￥300.0", text(c, R.id.tv_price));
		c.findViewById(R.id.bt_commit).performClick();
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		PayFailureActivity failed = open(PayFailureActivity.class, started(c, PayFailureActivity.class));
		failed.findViewById(R.id.check_order).performClick();
		MyOrderActivity orders = open(MyOrderActivity.class, started(failed, MyOrderActivity.class));
		ListView[] list = new ListView[1];
		// The list view, its adapter and its single row all arrive after the screen opens, so each
		// is checked in turn; the array lets the lambda hand the list out.
		waitFor(() -> (list[0] = (ListView) orders.findViewById(R.id.my_order_listview)) != null && list[0].getAdapter() != null
				&& list[0].getAdapter().getCount() == 1);
		View row = row(list[0], 0);
		assertEquals("未支付", text(row, R.id.pay_state));
		assertEquals("张建国", text(row, R.id.doctor_name));
		assertEquals("视频咨询", text(row, R.id.content_consult));
		assertEquals("300.00", text(row, R.id.date_price));
		JsonObject order = standIn.find("orders", "billno", text(row, R.id.order_number));
		// start_time carries the picked time in the "yyyy 年 M 月 d 日 HH:mm" form; reformatting it
		// gives the stored form with zero seconds, which the row must show.
		String picked = new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new SimpleDateFormat("yyyy 年 M 月 d 日 HH:mm")
				.parse(confirm.getStringExtra("start_time")));
		assertEquals(picked, text(row, R.id.date_content));
		assertEquals("赵国强", StandIn.str(order, "patient_name"));
		assertEquals("0", StandIn.str(order, "pay_success"));

		row.findViewById(R.id.check_order_btn4).performClick();
		// Starting ConfirmInfomationActivityaa only queues an intent, so the same row can still be
		// used below to cancel.
		assertEquals(StandIn.str(order, "billno"), started(orders, ConfirmInfomationActivityaa.class).getStringExtra("billno"));
		row.findViewById(R.id.check_order_btn1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "成功取消订单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("4", StandIn.str(order, "status"));
	}

	@Test
	public void aBookingPaidElsewhereIsPaidOnTheServerWithTheBalancesShare() {
		user("1").addProperty("my_money", "50.00");
		login("13800000001");
		PhoneConsultActivity a = consult("VIDEO", "101");
		pickPatient(a, "王秀兰");
		pickTime(a);
		a.findViewById(R.id.vip_pay_image_close).performClick();
		assertEquals("220.00", text(a, R.id.pay_money_last_1));
		a.findViewById(R.id.phone_consult_submit).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		ConfirmInfomationActivity c = open(ConfirmInfomationActivity.class, started(a, ConfirmInfomationActivity.class));
		PayService.setPaidForTests(true);
		c.findViewById(R.id.bt_commit).performClick();
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		started(c, WXPaySuccessActivity.class);
		// The bill number and type of the paid booking are read from Constant's static fields.
		JsonObject order = standIn.find("orders", "billno", Constant.successPayBillo);
		assertEquals("3", Constant.successTypeString);
		assertEquals("1", StandIn.str(order, "pay_success"));
		// The success call for this bill must not have been sent in clear.
		assertFalse(standIn.sentInClear("/mobile5/paysuccess"));
		assertEquals("220.00", StandIn.str(order, "pay_price"));
		assertEquals("支付成功", StandIn.str(order.getAsJsonArray("trace").get(1), "action"));
		assertEquals("0.00", StandIn.str(user("1"), "my_money"));
	}

	@Test
	public void thePriceIsLessTheCouponTimesTheDiscountLessTheBalanceWhichPaysOnlyWhenItCovers() {
		user("1").addProperty("my_money", "50.00");
		login("13800000001");
		PhoneConsultActivity a = consult("PHONE", "102");
		// 150 less the discount of 15.00 is 135.00; switching the balance on takes its 50.00 off
		// to 85.00, and switching it off restores 135.00.
		assertEquals("￥150元", text(a, R.id.pay_money_how_much));
		assertEquals("-￥15.00", text(a, R.id.vip_num));
		assertEquals("135.00", text(a, R.id.pay_money_last_1));
		a.findViewById(R.id.vip_pay_image_close).performClick();
		assertEquals("85.00", text(a, R.id.pay_money_last_1));
		a.findViewById(R.id.vip_pay_image_open).performClick();
		assertEquals("135.00", text(a, R.id.pay_money_last_1));
		// After setPrice("50", "1") the price shown is 90.00 with a 10.00 discount, which matches
		// (150 − 50) × 0.9: the coupon comes off before the discount.
		PhoneConsultActivity.setPrice("50", "1");
		assertEquals("90.00", text(a, R.id.pay_money_last_1));
		assertEquals("-￥10.00", text(a, R.id.vip_num));

		a.findViewById(R.id.vip_pay_image_close).performClick();
		// Balance on again: 90.00 − 50.00 leaves 40.00, so the balance does not cover the price.
		assertEquals("40.00", text(a, R.id.pay_money_last_1));
		pickPatient(a, "王秀兰");
		pickTime(a);
		a.findViewById(R.id.phone_consult_submit).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent confirm = started(a, ConfirmInfomationActivity.class);
		// The booking goes to the confirm screen with is_vip_pay "1" and price "40.0", and the
		// balance and coupon 1 stay unchanged since nothing has been paid yet.
		assertEquals("1", confirm.getStringExtra("is_vip_pay"));
		assertEquals("40.0", confirm.getStringExtra("price"));
		assertEquals("50.00", StandIn.str(user("1"), "my_money"));
		assertEquals("0", StandIn.str(standIn.find("coupons", "id", "1"), "used"));
	}

	@Test
	public void aCouponIsViewedThenUsedAndSpentWithTheBooking() {
		login("13800000001");
		Constant.shiyongyouhuiquan = false; // as the personal centre's coupon entry leaves it
		// In view mode, tag "1" with price "0", two coupons are listed; in pick mode for price
		// "200" three rows appear, the 100 coupon is refused with a toast and the screen stays,
		// while the 50 coupon closes it.
		ListView rows = tickets("1", "0");
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("使用范围:无限制", text(rows, 0, R.id.tickets_range_1));
		assertEquals("使用期限:2030.12.31", text(rows, 0, R.id.tickets_time_1));
		assertEquals("使用范围:满1000元使用", text(rows, 1, R.id.tickets_range_1));

		PhoneConsultActivity a = consult("PHONE", "101");
		assertEquals("2张可用", text(a, R.id.how_many_tickets));
		a.findViewById(R.id.tickets).performClick();
		Intent use = started(a, TicketsActivity.class);
		assertEquals("200", use.getStringExtra("price"));
		TicketsActivity t = Robolectric.buildActivity(TicketsActivity.class, use).setup().get();
		ListView choice = (ListView) t.findViewById(R.id.tickets_all);
		waitFor(() -> choice.getAdapter() != null);
		assertEquals(3, choice.getAdapter().getCount());
		tapRow(choice, "100", R.id.tickets_1_price);
		waitFor(() -> "优惠券不可用".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(t.isFinishing());
		tapRow(choice, "50", R.id.tickets_1_price);
		waitFor(t::isFinishing);
		assertEquals("已折扣50元", text(a, R.id.ticket_no_use));
		// (200 − 50) × 0.9 = 135.00, with the balance still off.
		assertEquals("135.00", text(a, R.id.pay_money_last_1));

		pickPatient(a, "王秀兰");
		pickTime(a);
		// Switching the balance on covers 135.00, so the order is paid from the balance and
		// PaySuccessActivity starts directly.
		a.findViewById(R.id.vip_pay_image_close).performClick();
		a.findViewById(R.id.phone_consult_submit).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		String billno = started(a, PaySuccessActivity.class).getStringExtra("billno");
		JsonObject coupon = standIn.find("coupons", "id", "1");
		// Paying spends coupon 1 and links it to this bill.
		assertEquals("1", StandIn.str(coupon, "used"));
		assertEquals(billno, StandIn.str(coupon, "billno"));
		assertEquals("135.00", StandIn.str(standIn.find("orders", "billno", billno), "pay_price"));
		PhoneConsultActivity again = consult("PHONE", "101");
		// One coupon is left, and with the balance off the new price is 200 × 0.9 = 180.00.
		assertEquals("1张可用", text(again, R.id.how_many_tickets));
		again.findViewById(R.id.vip_pay_image_open).performClick();
		assertEquals("180.00", text(again, R.id.pay_money_last_1)); // the spent coupon stays behind
	}

	@Test
	public void aDoctorWhosePriceIs0DoesNotTakeTheBooking() {
		login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneConsultActivity.class);
		intent.putExtra("doctor_id", "104");
		intent.putExtra("consultType", "FACETOFACE");
		PhoneConsultActivity a = Robolectric.buildActivity(PhoneConsultActivity.class, intent).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该医生暂不支持该项服务", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the pending work so the finish takes effect before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());

		// the next doctor's booking screen still closes on back
		PhoneConsultActivity next = consult("FACETOFACE", "101");
		// A back press is sent as a down event followed by an up event.
		next.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(next.isFinishing());
	}

	@Test
	public void aSurgeryRequestIsStoredAndLeadsToTheSurgeryDoctors() {
		login("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperationActivity.class);
		intent.putExtra("doctor_id", "102");
		intent.putExtra("d_name", "李淑芬");
		intent.putExtra("doctor_zhicheng", "主任医师");
		OperationActivity a = Robolectric.buildActivity(OperationActivity.class, intent).setup().get();
		assertEquals("李淑芬", text(a, R.id.shoushu_doctor_name));
		a.findViewById(R.id.shoushu_yuyue_button).performClick();
		assertEquals("请输入申请人", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.shoushu_edit_text_name)).setText("王秀兰");
		((EditText) a.findViewById(R.id.shoushu_edit_text)).setText("13912345678");
		a.findViewById(R.id.shoushu_start_time).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		a.findViewById(R.id.shoushu_yuyue_button).performClick();
		waitFor(a::isFinishing);

		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		assertEquals("shoushu", started(a, FamousCircleActivity.class).getStringExtra("from"));
		JsonObject request = standIn.list("operations").get(0).getAsJsonObject();
		assertEquals("1", StandIn.str(request, "uid"));
		assertEquals("李淑芬", StandIn.str(request, "doctor_name"));
		assertEquals("王秀兰", StandIn.str(request, "user_name"));
		assertEquals("13912345678", StandIn.str(request, "phone"));
		assertEquals("0", StandIn.str(request, "status"));
	}

	@Test
	public void anExperienceCodeIsRefused() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExperienceCardActivity.class);
		intent.putExtra("bill_type", "1");
		intent.putExtra("pay_type", "5");
		intent.putExtra("bill_no", "201603200001");
		intent.putExtra("consult_typeString", "PHONE");
		ExperienceCardActivity a = Robolectric.buildActivity(ExperienceCardActivity.class, intent).setup().get();
		a.findViewById(R.id.experience_commit).performClick();
		waitFor(() -> "激活码为空等输入信息为空".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) a.findViewById(R.id.experience_code)).setText("TY8888-6666");
		a.findViewById(R.id.experience_commit).performClick();
		waitFor(() -> "激活码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** TicketsActivity as its callers open it (tag "1" to view, "0" to pick), once listed. */
	private static ListView tickets(String tag, String price) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketsActivity.class);
		intent.putExtra("tag", tag);
		intent.putExtra("price", price);
		TicketsActivity t = Robolectric.buildActivity(TicketsActivity.class, intent).setup().get();
		ListView rows = (ListView) t.findViewById(R.id.tickets_all);
		// The coupons arrive after the screen opens, so the list is returned only once its adapter
		// is set.
		waitFor(() -> rows.getAdapter() != null);
		return rows;
	}

	private static String text(ListView rows, int position, int field) {
		// Builds a fresh row view for position and reads the text of its field, so rows outside
		// the visible area can be read too.
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(field)).getText().toString();
	}
}
