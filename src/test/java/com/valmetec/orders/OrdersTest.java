/*
 * Drives the order screens against standIn. Each test seeds bills into its "orders" list with
 * order(), opens MyOrderActivity on a tab with myOrders(), and waits with rows() until the list
 * adapter holds the expected count. It then follows each started intent into the next screen by
 * building that activity from started(...): pay, detail, advice, video call or refund. The
 * assertions check what each screen shows and what standIn holds afterwards, such as status,
 * pay_success, trace and drawbackreason.
 */
package com.valmetec.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmetec.AppTestCase;
import com.valmetec.R;
import com.valmetec.activity.ApplicationReturnActivity;
import com.valmetec.activity.ConfirmInfomationActivityaa;
import com.valmetec.activity.DoctorAdviceContent;
import com.valmetec.activity.MyOrderActivity;
import com.valmetec.activity.PayFailureActivity;
import com.valmetec.activity.PersonalCenterOrderDetailActivity;
import com.valmetec.activity.WXPaySuccessActivity;
import com.valmetec.activity.WXPersonalCenterOrderDetailActivity;
import com.valmetec.avchat.activity.AVChatActivity;
import com.valmetec.data.Constant;
import com.valmetec.standin.Route;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import billing.PayService;

/** My orders by status, cancel, pay, detail, the doctor's advice, the video check and refunds. */
public class OrdersTest extends AppTestCase {

	/**
	 * Runs after every test, pass or fail, because payingAnUnpaidOrderGoesThroughTheBillingStandIn
	 * turns the paid flag on halfway through. A failed assertion there would otherwise leave later
	 * tests with a successful payment.
	 */
	@After
	public void unpaid() {
		PayService.setPaidForTests(false);
	}

	/** Puts an order of user 1 with doctor 101 (张建国, video account doc101) into the stand-in. */
	JsonObject order(String billno, String type, String status, String paid) {
		JsonObject o = new JsonObject();
		o.addProperty("billno", billno);
		// bid is the bill number without its first letter, so "B05" gives "05".
		o.addProperty("bid", billno.substring(1));
		o.addProperty("uid", "1");
		o.addProperty("doctor_uid", "101");
		o.addProperty("product_type", type);
		o.addProperty("status", status);
		o.addProperty("pay_success", paid);
		o.addProperty("pay_price", "300.00");
		// The day of add_date comes from the bill number: "B05" gives "2025-01-05 10:00:00" and
		// "B21" gives "2025-01-21 10:00:00". A higher number is therefore a later order, which is
		// why the tests expect the highest number in the first row.
		o.addProperty("add_date", "2025-01-" + billno.substring(1) + " 10:00:00");
		o.addProperty("user_tel_time", "2025-02-01");
		o.addProperty("confirm_time", "");
		o.addProperty("patient_name", "王芳");
		o.addProperty("phone", "13800000001");
		// The same object is put into the list and returned, so a caller can still change it. For
		// example, B06 gets uid "2" after it is added, and later answers carry the changed value.
		standIn.list("orders").add(o);
		return o;
	}

	/**
	 * Formats the current time plus fromNow milliseconds in the default time zone. A negative
	 * value gives a past time, so at(-60000) is one minute ago.
	 */
	static String at(long fromNow) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + fromNow));
	}

	/** "我的订单" opened on a tab as the personal centre does, logged in as user 1. */
	MyOrderActivity myOrders(String listType) {
		// Logs in before the activity is built, so its first bill request already runs as user 1.
		login("13800000001");
		// setup() creates, starts and resumes the activity. The listType extra picks the first
		// tab: "0" is the full list, and the tests use "1", "2" and "4" for other tabs.
		return Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("listType", listType)).setup().get();
	}

	/** The list of the tab shown, once it holds rows rows. */
	static ListView rows(Activity a, int rows) {
		// A one-element array lets the lambda hand the found view back, because a local captured
		// by a lambda must be effectively final.
		ListView[] list = new ListView[1];
		waitFor(() -> {
			list[0] = (ListView) a.findViewById(R.id.my_order_listview);
			// Stays false until the view exists, has an adapter and holds exactly rows items, so a
			// tab still showing an earlier count keeps the wait going.
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == rows;
		});
		return list[0];
	}

	/**
	 * Reads the most recent AlertDialog, so callers first reset ShadowAlertDialog or wait for a
	 * new dialog to appear.
	 */
	static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void ordersAreListedUnderEachStatusTab() {
		// Arguments are bill number, product type, status and pay_success. Four of the five
		// statuses listed get their own expected label in the assertions below.
		order("B01", "1", "0", "0");
		order("B02", "3", "1", "1");
		order("B03", "2", "3", "1");
		order("B04", "0", "4", "0");
		order("B05", "1", "9", "1");
		// B06 belongs to user 2, so the full list of user 1 must hold only the other five.
		order("B06", "2", "5", "1").addProperty("uid", "2");
		MyOrderActivity a = myOrders("0");
		ListView all = rows(a, 5);
		View newest = row(all, 0);
		assertEquals("B05", text(newest, R.id.order_number));
		assertEquals("已退款", text(newest, R.id.pay_state));
		assertEquals("张建国", text(newest, R.id.doctor_name));
		assertEquals("北方肿瘤医院", text(newest, R.id.content_profession));
		assertEquals("电话咨询", text(newest, R.id.content_consult));
		assertEquals("2025-02-01", text(newest, R.id.date_content));
		assertEquals("300.00", text(newest, R.id.date_price));
		// Rows run newest first (B05, B04, B03, B02, B01). So B04 (status "4") reads 已取消, B03
		// (status "3", paid) reads 已完成, B02 (status "1", paid) reads 审核通过 and B01 (unpaid) reads
		// 未支付.
		assertEquals("已取消", text(row(all, 1), R.id.pay_state));
		assertEquals("已完成", text(row(all, 2), R.id.pay_state));
		assertEquals("审核通过", text(row(all, 3), R.id.pay_state));
		assertEquals("视频咨询", text(row(all, 3), R.id.content_consult));
		assertEquals("未支付", text(row(all, 4), R.id.pay_state));

		// Expected bill numbers for tabs one to four, newest first. The last tab lists the
		// refunded B05 together with the cancelled B04.
		String[][] tabs = {{"B01"}, {"B02"}, {"B03"}, {"B05", "B04"}};
		int[] items = {R.id.my_order_item1, R.id.my_order_item2, R.id.my_order_item3, R.id.my_order_item4};
		for (int t = 0; t < tabs.length; t++) {
			a.findViewById(items[t]).performClick();
			ListView tab = rows(a, tabs[t].length);
			for (int i = 0; i < tabs[t].length; i++) {
				assertEquals(tabs[t][i], text(row(tab, i), R.id.order_number));
			}
		}
		// standIn.sentInClear must be false for the bill list path.
		assertFalse(standIn.sentInClear("/mobile5//mybill"));
		// the screen also logged in to the video-call service with the account the server gave
		assertTrue(standIn.find("users", "uid", "1").has("nim_token"));
	}

	@Test
	public void anOrderWithoutAProductTypeIsStillListed() {
		order("B01", "1", "0", "0");
		// a server that leaves the product type out of its bills
		String path = "/mobile5//mybill";
		// The private routes map of standIn is read by reflection to keep the current handler for
		// the bill path, so the wrapper below can reuse it and then put it back.
		Route bills = ReflectionHelpers.<Map<String, Route>>getField(standIn, "routes").get(path);
		// Wraps the original answer and removes product_type from the first bill of its "message"
		// array.
		standIn.on(path, r -> {
			JsonObject answer = (JsonObject) bills.answer(r);
			answer.getAsJsonArray("message").get(0).getAsJsonObject().remove("product_type");
			return answer;
		});
		// The finally block puts the original route back whether the assertion passes or throws.
		try {
			MyOrderActivity a = myOrders("0");
			assertEquals("B01", text(row(rows(a, 1), 0), R.id.order_number));
		} finally {
			standIn.on(path, bills);
		}
	}

	@Test
	public void theNextPageOfEachTabIsShownBelowTheFirst() {
		// Twenty-one orders, B01 to B21: the test expects 20 rows in the first load and the 21st
		// only after loading more.
		for (int i = 1; i <= 21; i++) {
			order(String.format("B%02d", i), "1", "0", "0");
		}
		MyOrderActivity a = myOrders("0");
		// each tab's status and paid flag, given to every order before the tab is opened
		String[][] tabs = {{"0", "0"}, {"0", "0"}, {"1", "1"}, {"3", "1"}, {"9", "1"}};
		int[] items = {R.id.my_order_item0, R.id.my_order_item1, R.id.my_order_item2, R.id.my_order_item3, R.id.my_order_item4};
		for (int t = 0; t < tabs.length; t++) {
			// Every order is rewritten before its tab is clicked, so that tab's request matches
			// all 21 orders.
			for (JsonElement o : standIn.list("orders")) {
				o.getAsJsonObject().addProperty("status", tabs[t][0]);
				o.getAsJsonObject().addProperty("pay_success", tabs[t][1]);
			}
			a.findViewById(items[t]).performClick();
			ListView list = rows(a, 20);
			loadMore(a, R.id.order_refresh_view);
			waitFor(() -> list.getCount() == 21);
			// Newest first means the last two rows are B02 and B01. B01 can only come from the
			// second page.
			assertEquals("B02", text(row(list, 19), R.id.order_number));
			assertEquals("B01", text(row(list, 20), R.id.order_number));
		}
	}

	@Test
	public void pullingUpTheRefundTabBeforeItsTotalIsKnownLoadsNothing() {
		// The tab is opened without logging in and with no orders, and the load-more gesture comes
		// before any first page has been answered.
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("listType", "4")).setup().get();
		loadMore(a, R.id.order_refresh_view);
		settle();
		// The adapter is still null, so no rows were ever set.
		assertEquals(null, ((ListView) a.findViewById(R.id.my_order_listview)).getAdapter());
	}

	@Test
	public void cancellingAnUnpaidOrderTakesItOffTheUnpaidTab() {
		order("B01", "1", "0", "0");
		order("B02", "2", "0", "0");
		MyOrderActivity a = myOrders("1");
		ListView list = rows(a, 2);
		// Row 1 is B01, the older of the two unpaid orders.
		row(list, 1).findViewById(R.id.check_order_btn1).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消订单吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "成功取消订单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("B02", text(row(rows(a, 1), 0), R.id.order_number));
		// The cancelled order is stored with status "4", the same status the list test shows as
		// 已取消.
		assertEquals("4", standIn.find("orders", "billno", "B01").get("status").getAsString());

		// paid meanwhile: the stand-in refuses, the screen says so
		standIn.find("orders", "billno", "B02").addProperty("pay_success", "1");
		// The same ListView is reused, and after the first cancel its row 0 is B02.
		row(list, 0).findViewById(R.id.check_order_btn1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "取消订单失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", standIn.find("orders", "billno", "B02").get("status").getAsString());
	}

	@Test
	public void payingAnUnpaidOrderGoesThroughTheBillingStandIn() {
		order("B01", "3", "0", "0");
		MyOrderActivity a = myOrders("0");
		// On an unpaid row, check_order_btn4 opens the payment confirmation with the bill's number
		// and price.
		row(rows(a, 1), 0).findViewById(R.id.check_order_btn4).performClick();
		Intent pay = started(a, ConfirmInfomationActivityaa.class);
		ConfirmInfomationActivityaa confirm = Robolectric.buildActivity(ConfirmInfomationActivityaa.class, pay).setup().get();
		assertEquals("订单号：B01", text(confirm.getWindow().getDecorView(), R.id.tv_order_number));
		assertEquals("应付金额：￥300.00", text(confirm.getWindow().getDecorView(), R.id.tv_price));
		// The first commit runs while PayService is not paid, so the confirmation finishes and
		// opens PayFailureActivity with pay_one "4".
		confirm.findViewById(R.id.bt_commit).performClick();
		waitFor(confirm::isFinishing);
		assertEquals("4", started(confirm, PayFailureActivity.class).getStringExtra("pay_one"));

		// With the paid flag on, the same intent is built again and the second commit stores
		// pay_success "1" and a 支付成功 trace entry.
		PayService.setPaidForTests(true);
		confirm = Robolectric.buildActivity(ConfirmInfomationActivityaa.class, pay).setup().get();
		confirm.findViewById(R.id.bt_commit).performClick();
		waitFor(confirm::isFinishing);
		JsonObject o = standIn.find("orders", "billno", "B01");
		assertEquals("1", o.get("pay_success").getAsString());
		assertEquals("支付成功", o.getAsJsonArray("trace").get(0).getAsJsonObject().get("action").getAsString());
		// the payment's result screen opens the paid order
		WXPaySuccessActivity paid = Robolectric.buildActivity(WXPaySuccessActivity.class, started(confirm, WXPaySuccessActivity.class)).setup().get();
		paid.findViewById(R.id.check_order).performClick();
		// The check_order button of the success screen finishes it at once after starting the paid
		// order's detail.
		assertTrue(paid.isFinishing());
		WXPersonalCenterOrderDetailActivity detail = Robolectric
				.buildActivity(WXPersonalCenterOrderDetailActivity.class, started(paid, WXPersonalCenterOrderDetailActivity.class)).setup().get();
		// The detail loads asynchronously, so the test waits until the bill number is shown before
		// checking the other fields.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.order_number2).equals("B01"));
		assertEquals("视频咨询", text(detail.getWindow().getDecorView(), R.id.content_consult));
		assertEquals("张建国", text(detail.getWindow().getDecorView(), R.id.doctor_name));
	}

	@Test
	public void anOrdersDetailShowsTheBookingAndItsTimeline() {
		JsonObject o = order("B01", "2", "1", "1");
		// The booked window is shown as "2025-02-01 09:00-09:30": date and start time from
		// confirm_time, end time from confirm_time_end, with the seconds dropped from both.
		o.addProperty("confirm_time", "2025-02-01 09:00:00");
		o.addProperty("confirm_time_end", "2025-02-01 09:30:00");
		JsonArray trace = new JsonArray();
		// Three timeline steps. The timeline adapter must hold three items, and the last one is
		// the third step with its own time.
		for (String[] step : new String[][] {{"提交订单", "2025-01-01 10:00:00"}, {"支付成功", "2025-01-01 10:05:00"},
				{"医生已确认预约时间", "2025-01-02 08:00:00"}}) {
			JsonObject s = new JsonObject();
			s.addProperty("action", step[0]);
			s.addProperty("add_date", step[1]);
			trace.add(s);
		}
		o.add("trace", trace);
		MyOrderActivity a = myOrders("0");
		shadowOf(rows(a, 1)).performItemClick(0);
		PersonalCenterOrderDetailActivity detail = Robolectric
				.buildActivity(PersonalCenterOrderDetailActivity.class, started(a, PersonalCenterOrderDetailActivity.class)).setup().get();
		waitFor(() -> ((ListView) detail.findViewById(R.id.lv_order_status)).getAdapter() != null);
		View v = detail.getWindow().getDecorView();
		assertEquals("张建国", text(v, R.id.doctor_name));
		assertEquals("肿瘤内科", text(v, R.id.content_administrative));
		// Product type "2" is shown as 面对面咨询, just as "1" reads 电话咨询 and "3" reads 视频咨询 in the
		// list test.
		assertEquals("面对面咨询", text(v, R.id.content_consult));
		assertEquals("2025-02-01 09:00-09:30", text(v, R.id.date_content22));
		assertEquals("￥300.00", text(v, R.id.date_price));
		// Patient name and phone are joined by two spaces.
		assertEquals("王芳  13800000001", text(v, R.id.counseling_patient2));
		assertEquals("B01", text(v, R.id.order_number2));
		assertEquals("查看历史就诊资料", text(v, R.id.tv_perfect_data));
		ListView timeline = (ListView) detail.findViewById(R.id.lv_order_status);
		assertEquals(3, timeline.getAdapter().getCount());
		View last = timeline.getAdapter().getView(2, null, timeline);
		assertEquals("医生已确认预约时间", text(last, R.id.order1_status));
		assertEquals("2025-01-02 08:00:00", text(last, R.id.order1_time));

		// an order the server does not know
		Intent unknown = new Intent().putExtra("billno", "B99").putExtra("type", "3").putExtra("type1", "1").putExtra("from", "MyOrderActivity");
		Robolectric.buildActivity(PersonalCenterOrderDetailActivity.class, unknown).setup();
		waitFor(() -> "-201数据错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theDoctorsAdviceOfANetworkConsultation() {
		// B01 is finished (status "3") with a doctor_answer. B02 is status "1" without one.
		order("B01", "0", "3", "1").addProperty("doctor_answer", "坚持按时服药，三个月后复查胸部CT。");
		order("B02", "0", "1", "1");
		// Pairs of bill number and expected advice text. An order without doctor_answer shows
		// 专家还未填写意见 instead.
		for (String[] b : new String[][] {{"B01", "坚持按时服药，三个月后复查胸部CT。"}, {"B02", "专家还未填写意见"}}) {
			// The detail is opened directly with the extras the order list passes, using type "0"
			// to match the orders' product type.
			Intent open = new Intent().putExtra("billno", b[0]).putExtra("type", "0").putExtra("type1", "1").putExtra("from", "MyOrderActivity");
			PersonalCenterOrderDetailActivity detail = Robolectric.buildActivity(PersonalCenterOrderDetailActivity.class, open).setup().get();
			waitFor(() -> text(detail.getWindow().getDecorView(), R.id.order_number2).equals(b[0]));
			assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_expert_advice).getVisibility());
			detail.findViewById(R.id.rl_expert_advice).performClick();
			DoctorAdviceContent advice = Robolectric.buildActivity(DoctorAdviceContent.class, started(detail, DoctorAdviceContent.class)).setup().get();
			assertEquals(b[1], text(advice.getWindow().getDecorView(), R.id.advice_content));
		}
	}

	@Test
	public void aVideoConsultationStartsOnlyInsideItsWindow() {
		// A paid video order with status "1", opened on tab "2".
		order("B01", "3", "1", "1");
		MyOrderActivity a = myOrders("2");
		ListView list = rows(a, 1);
		JsonObject o = standIn.find("orders", "billno", "B01");

		// The window started one minute ago and ends in 29 minutes, so the click starts the call.
		o.addProperty("confirm_time", at(-60000));
		o.addProperty("confirm_time_end", at(29 * 60000));
		row(list, 0).findViewById(R.id.check_order_btn2).performClick();
		// The call may start only after a request, so the test waits for a started activity
		// instead of reading it at once.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		AVChatActivity call = Robolectric.buildActivity(AVChatActivity.class, started(a, AVChatActivity.class)).setup().get();
		assertEquals("呼叫 doc101", text(call.getWindow().getDecorView(), R.id.doctor_name));
		assertEquals("视频通话", text(call.getWindow().getDecorView(), R.id.tv_consult_type));
		// Starting the call leaves the bill number in the static Constant.billnonumber.
		assertEquals("B01", Constant.billnonumber);

		// The start is 26 h 30 min 30 s away, and 26 h 30 min is 1 day 2 h 30 min. The extra 30
		// seconds keep the shown minutes at 30 while the test runs.
		o.addProperty("confirm_time", at(((26 * 60 + 30) * 60 + 30) * 1000L));
		o.addProperty("confirm_time_end", at(((27 * 60) * 60) * 1000L));
		// The reset lets the wait below see only the dialog of this click.
		ShadowAlertDialog.reset();
		row(list, 0).findViewById(R.id.check_order_btn2).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(dialog(), dialog().startsWith("距离约定时间还有:1天2时30分"));

		// Each row holds start and end in minutes from now, then the expected message. A window
		// that began 15 minutes ago and is still open is refused as 超时十分钟, one that ended 90
		// minutes ago as 约定时间已经结束, and empty times as 未确定预约时间.
		String[][] refused = {{"-15", "15", "超时十分钟"}, {"-120", "-90", "约定时间已经结束"}, {null, null, "未确定预约时间"}};
		for (String[] r : refused) {
			ShadowAlertDialog.reset();
			o.addProperty("confirm_time", r[0] == null ? "" : at(Long.parseLong(r[0]) * 60000));
			o.addProperty("confirm_time_end", r[1] == null ? "" : at(Long.parseLong(r[1]) * 60000));
			row(list, 0).findViewById(R.id.check_order_btn2).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(r[2], dialog());
		}
		// None of the refused clicks started an activity. The call intent from the first click was
		// already taken by started().
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aRefundIsAskedForWithAReason() {
		// A paid order with status "0" offers 申请退款 on its second button.
		order("B01", "1", "0", "1");
		MyOrderActivity a = myOrders("0");
		ListView list = rows(a, 1);
		View b = row(list, 0).findViewById(R.id.check_order_btn2);
		assertEquals("申请退款", ((TextView) b).getText().toString());
		b.performClick();
		Intent refund = started(a, ApplicationReturnActivity.class);
		ApplicationReturnActivity r = Robolectric.buildActivity(ApplicationReturnActivity.class, refund).setup().get();
		assertEquals("300.00", text(r.getWindow().getDecorView(), R.id.tv_money));
		// Submitting with an empty reason only shows the toast.
		r.findViewById(R.id.ll_return).performClick();
		waitFor(() -> "退款原因为空，请填写退款原因".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) r.findViewById(R.id.et_reason)).setText("临时出差，无法按时咨询");
		r.findViewById(R.id.ll_return).performClick();
		waitFor(() -> "申请退款成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(r.isFinishing());
		JsonObject o = standIn.find("orders", "billno", "B01");
		// The request stores status "7" and the typed reason as drawbackreason.
		assertEquals("7", o.get("status").getAsString());
		assertEquals("临时出差，无法按时咨询", o.get("drawbackreason").getAsString());

		// asked for a second time: the order is no longer refundable
		r = Robolectric.buildActivity(ApplicationReturnActivity.class, refund).setup().get();
		((EditText) r.findViewById(R.id.et_reason)).setText("再次申请");
		r.findViewById(R.id.ll_return).performClick();
		waitFor(() -> "提交申请退款失败".equals(ShadowToast.getTextOfLatestToast()));

		// The order now appears on the fourth tab, labelled 退款申请中.
		a.findViewById(R.id.my_order_item4).performClick();
		assertEquals("退款申请中", text(row(rows(a, 1), 0), R.id.pay_state));
	}

}
