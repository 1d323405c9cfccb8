/*
 * Exercises the doctor-application, my-applications and surgery-request screens under Robolectric,
 * checking what each screen shows and what ends up in the records held by standIn. The helpers
 * build on each other: apply fills and submits DoctorApplicationActivity, applied waits for the
 * pay screen it starts, and myApplications opens MyApplicationActivity on one tab and waits until
 * that tab shows a list or its empty view; rows and row read the rendered rows back. Tests either
 * go through the form or seed the "applications" and "operations" lists directly with application
 * and operation, and paid marks a deposit paid by editing the stored record. PayService's paid
 * flag is static, so a test may turn it on and unpaid turns it off again.
 */
package com.valmetec.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.JsonObject;
import com.valmetec.AppTestCase;
import com.valmetec.R;
import com.valmetec.activity.ApplicationDoctorPayActivity;
import com.valmetec.activity.DoctorApplicationActivity;
import com.valmetec.activity.LoginActivity;
import com.valmetec.activity.MyApplicationActivity;
import com.valmetec.activity.MyApplicationShowActivity;
import com.valmetec.activity.PayFailureActivity;
import com.valmetec.activity.SubmitApplicationSuccessActivity;
import com.valmetec.activity.YuyueShenqingActivity;
import com.valmetec.standin.StandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import billing.PayService;

/** Applications for an appointment and the surgery requests. */
public class ApplicationTest extends AppTestCase {

	/**
	 * Tab views of MyApplicationActivity in on-screen order; myApplications(tab) clicks TABS[tab],
	 * so tab must be 0 to 4. In these tests an unpaid application shows under 1, a paid one under
	 * 2 and a refund request under 4, and the test that opens a detail from tab 0 finds the unpaid
	 * application there.
	 */
	private static final int[] TABS = {R.id.my_order_item0, R.id.my_order_item1, R.id.my_order_item2, R.id.my_order_item3, R.id.my_order_item4};

	/**
	 * Runs after every test so that a test which made payments succeed does not carry that into
	 * the next one, since the flag is static.
	 */
	@After
	public void unpaid() {
		PayService.setPaidForTests(false);
	}

	/** Fills in the application form for doctor and sends it; the screen, waiting for the answer. */
	private static DoctorApplicationActivity apply(String doctor) {
		// setup() takes the activity through create, start and resume, so the views looked up
		// below exist and have their listeners.
		DoctorApplicationActivity form = Robolectric.buildActivity(DoctorApplicationActivity.class).setup().get();
		((EditText) form.findViewById(R.id.treat_name)).setText("王小明");
		((EditText) form.findViewById(R.id.treat_phone)).setText("13912345678");
		((EditText) form.findViewById(R.id.treat_doctor_name)).setText(doctor);
		((EditText) form.findViewById(R.id.treat_department)).setText("心内科");
		((EditText) form.findViewById(R.id.treat_hospital)).setText("京华协和医院");
		// Opening the date picker and confirming it with okBtn keeps the date it preselects; the
		// first test expects today's date stored as user_date, so the picker starts on today.
		form.findViewById(R.id.treat_date_group).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		// For this one doctor name no consulting method is picked, so the stored application has
		// none; the detail test relies on that to check the unset label.
		if (!doctor.equals("陈明")) {
			form.findViewById(R.id.treat_consulting_method_group).performClick();
			// The dialog's list is found by walking its decor view, with no id used;
			// performItemClick(1) picks the second entry, which the row and detail checks later
			// show as the application's consulting method.
			shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(1);
		}
		// Commit opens a popup window and only its tv_pay button sends the application; the form
		// is returned right away, before any answer, so callers have to wait for what follows.
		form.findViewById(R.id.bt_commit).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pay).performClick();
		return form;
	}

	/** Makes an application through the form; the pay screen it leads to. */
	private static Intent applied(String doctor) {
		DoctorApplicationActivity form = apply(doctor);
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the condition stores it in the
		// one-element array rather than asking twice; the array is needed because a lambda cannot
		// assign a local variable.
		waitFor(() -> (next[0] = shadowOf(form).getNextStartedActivity()) != null);
		return next[0];
	}

	/** My applications, opened from the personal centre with the balance, on one tab once its list has come. */
	private static MyApplicationActivity myApplications(int tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyApplicationActivity.class);
		// The balance extra, as the personal centre passes it; the screen is built straight from
		// this intent.
		intent.putExtra("money", "800.00");
		MyApplicationActivity mine = Robolectric.buildActivity(MyApplicationActivity.class, intent).setup().get();
		mine.findViewById(TABS[tab]).performClick();
		// Waits for either an adapter or the visible empty view, so the helper also returns for a
		// tab that has no applications.
		waitFor(() -> rows(mine).getAdapter() != null || mine.findViewById(R.id.no_data_group).getVisibility() == View.VISIBLE);
		settle();
		return mine;
	}

	private static ListView rows(Activity a) {
		return (ListView) a.findViewById(R.id.my_order_listview);
	}

	private static View row(Activity a, int position) {
		// A fresh view is asked from the adapter with nothing to recycle, so any position can be
		// read even if the ListView has not laid it out; buttons in it keep the listeners the
		// adapter gave them.
		ListView list = rows(a);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Depth-first search starting with v itself and then its children in index order; returns the
	 * first view of the given type, or null when the tree has none.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The payment of the deposit, as the payment service tells the server. */
	private JsonObject paid(String billno) {
		// Sets pay_success to "1" on the stored record, the same value a confirmed payment leaves
		// in the first test; the record is returned so the caller can check or change it further.
		JsonObject application = standIn.find("applications", "union_no", billno);
		application.addProperty("pay_success", "1");
		return application;
	}

	/**
	 * Applies once, then pays the same bill twice from the pay screen: with the paid flag off the
	 * screen starts PayFailureActivity and finishes; with it on, the stored record turns paid and
	 * the success screen links back to the application's detail by billno.
	 */
	@Test
	public void anApplicationIsMadeThenItsDepositPaid() {
		login("13800000001");
		Intent pay = applied("张建国");
		assertEquals(ApplicationDoctorPayActivity.class.getName(), pay.getComponent().getClassName());
		String billno = pay.getStringExtra("billno");
		JsonObject stored = standIn.find("applications", "union_no", billno);
		assertEquals("1", StandIn.str(stored, "uid"));
		assertEquals("张建国", StandIn.str(stored, "doctor_name"));
		assertEquals("1", StandIn.str(stored, "product_type"));
		Time today = new Time();
		today.setToNow();
		// The date picker was confirmed unchanged, so the stored date is today's in the yyyy-MM-dd
		// form that %Y-%m-%d produces.
		assertEquals(today.format("%Y-%m-%d"), StandIn.str(stored, "user_date"));
		assertEquals("0", StandIn.str(stored, "pay_success"));

		ApplicationDoctorPayActivity payScreen = Robolectric.buildActivity(ApplicationDoctorPayActivity.class, pay).setup().get();
		assertEquals("定金：￥100.00", text(payScreen, R.id.tv_price));
		assertEquals("咨询方式：电话咨询", text(payScreen, R.id.treate_consulting_method));
		payScreen.findViewById(R.id.bt_commit).performClick();
		// Runs the main looper's pending work so the failure screen has been started before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PayFailureActivity.class.getName(), shadowOf(payScreen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(payScreen.isFinishing());

		PayService.setPaidForTests(true);
		// A new pay screen from the same intent, because the first one finished after the failed
		// payment.
		payScreen = Robolectric.buildActivity(ApplicationDoctorPayActivity.class, pay).setup().get();
		payScreen.findViewById(R.id.bt_commit).performClick();
		// An effectively final copy for the lambda, since payScreen was reassigned.
		ApplicationDoctorPayActivity paying = payScreen;
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
		// still take it.
		waitFor(() -> shadowOf(paying).peekNextStartedActivity() != null);
		assertEquals("1", StandIn.str(stored, "pay_success"));
		Intent done = shadowOf(payScreen).getNextStartedActivity();
		SubmitApplicationSuccessActivity success = Robolectric.buildActivity(SubmitApplicationSuccessActivity.class, done).setup().get();
		assertEquals("提交申请成功", text(success, R.id.tv_submit_success));
		success.findViewById(R.id.check_order).performClick();
		Intent detail = shadowOf(success).getNextStartedActivity();
		assertEquals(MyApplicationShowActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(billno, detail.getStringExtra("billno"));
	}

	/**
	 * Checks the unpaid application under tab 1 with a pay button passing pay_one "2" and the
	 * deposit, an empty tab 2, the detail opened from tab 0, and a second application made without
	 * a consulting method.
	 */
	@Test
	public void myApplicationIsListedUnderItsTabAndShownInDetail() {
		login("13800000001");
		String billno = applied("李淑芬").getStringExtra("billno");

		MyApplicationActivity mine = myApplications(1);
		assertEquals(1, rows(mine).getAdapter().getCount());
		View row = row(mine, 0);
		assertEquals(billno, text(row, R.id.order_number));
		assertEquals("李淑芬", text(row, R.id.doctor_name));
		assertEquals("电话咨询", text(row, R.id.tv_consult_type));
		assertEquals("未支付", text(row, R.id.pay_state));
		assertEquals("100.00", text(row, R.id.date_price));
		row.findViewById(R.id.check_order_btn3).performClick();
		Intent pay = shadowOf(mine).getNextStartedActivity();
		assertEquals(ApplicationDoctorPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("2", pay.getStringExtra("pay_one"));
		assertEquals("100.00", pay.getStringExtra("pay_price"));

		// Tab 2 holds paid applications, so with the only application unpaid it shows its empty
		// view.
		mine.findViewById(R.id.my_order_item2).performClick();
		waitFor(() -> mine.findViewById(R.id.no_data_group).getVisibility() == View.VISIBLE);
		settle();

		MyApplicationActivity all = myApplications(0);
		shadowOf(rows(all)).performItemClick(0);
		Intent open = shadowOf(all).getNextStartedActivity();
		MyApplicationShowActivity detail = Robolectric.buildActivity(MyApplicationShowActivity.class, open).setup().get();
		View shown = detail.getWindow().getDecorView();
		// The detail loads after the screen opens; waiting until the bill number shows means the
		// answer has arrived before the other fields are read.
		waitFor(() -> text(shown, R.id.tv_order_number).equals(billno));
		assertEquals("李淑芬", text(shown, R.id.tv_doctor_name));
		assertEquals("心内科", text(shown, R.id.tv_department));
		assertEquals("京华协和医院", text(shown, R.id.tv_hospital));
		assertEquals("电话咨询", text(shown, R.id.tv_consult_way));
		assertEquals("100.00", text(shown, R.id.tv_earnest));
		assertEquals("待定", text(shown, R.id.tv_price));

		// made without a way of consulting (陈明: none picked)
		Intent none = new Intent().putExtra("billno", applied("陈明").getStringExtra("billno"));
		MyApplicationShowActivity unset = Robolectric.buildActivity(MyApplicationShowActivity.class, none).setup().get();
		waitFor(() -> text(unset, R.id.tv_doctor_name).equals("陈明"));
		assertEquals("未选择", text(unset, R.id.tv_consult_way));
	}

	/** An application of user 1 as the stand-in stores it, its deposit unpaid. */
	private JsonObject application(String billno) {
		// Sets every field the list and detail screens read, all as strings; callers change price,
		// diff_pay_price, is_difference or pay_success afterwards for other states. Records are
		// appended, and the record added last is listed first.
		JsonObject a = new JsonObject();
		String[][] fields = {{"union_no", billno}, {"uid", "1"}, {"doctor_name", "李淑芬"}, {"keshi", "心内科"}, {"hospital_name", "京华协和医院"},
				{"user_date", "2016-04-02"}, {"product_type", "1"}, {"price", "100.00"}, {"pay_price", "100.00"}, {"pay_success", "0"},
				{"status", "0"}, {"is_difference", "0"}, {"diff_pay_price", ""}, {"difference_no", ""}, {"is_deal", "0"}};
		for (String[] f : fields) {
			a.addProperty(f[0], f[1]);
		}
		standIn.list("applications").add(a);
		return a;
	}

	@Test
	public void theNextPageOfMyApplicationsIsShownBelowTheFirst() {
		// Seeds A01 to A21, one more than the first page holds; A21, added last, is listed first,
		// so after the next page loads A02 sits at position 19 and A01 at 20.
		for (int i = 1; i <= 21; i++) {
			application(String.format("A%02d", i));
		}
		login("13800000001");
		MyApplicationActivity mine = myApplications(1);
		assertEquals(20, rows(mine).getCount());
		loadMore(mine, R.id.order_refresh_view);
		waitFor(() -> rows(mine).getCount() == 21);
		assertEquals("A02", text(row(mine, 19), R.id.order_number));
		assertEquals("A01", text(row(mine, 20), R.id.order_number));
		shadowOf(rows(mine)).performItemClick(20);
		assertEquals("A01", started(mine, MyApplicationShowActivity.class).getStringExtra("billno"));

		// a row tapped while the list is being refreshed
		AbPullToRefreshView pull = (AbPullToRefreshView) mine.findViewById(R.id.order_refresh_view);
		// Calls the private header listener through reflection, as a pull on the header would; a
		// row tapped before the reload ends still opens the bill it shows, and the reload then
		// leaves the first 20 rows only.
		ReflectionHelpers.<AbPullToRefreshView.OnHeaderRefreshListener>getField(pull, "mOnHeaderRefreshListener").onHeaderRefresh(pull);
		shadowOf(rows(mine)).performItemClick(0);
		assertEquals("A21", started(mine, MyApplicationShowActivity.class).getStringExtra("billno"));
		waitFor(() -> rows(mine).getCount() == 20);
	}

	@Test
	public void pullingUpMyApplicationsBeforeTheirTotalIsKnownLoadsNothing() {
		// Without a login and before any tab is clicked, a pull-up leaves the list with no
		// adapter.
		MyApplicationActivity mine = Robolectric.buildActivity(MyApplicationActivity.class, new Intent().putExtra("money", "800.00")).setup().get();
		loadMore(mine, R.id.order_refresh_view);
		settle();
		assertEquals(null, rows(mine).getAdapter());
	}

	@Test
	public void aDepositAndADifferenceAddUpToTheExactAmount() {
		JsonObject a = application("A01");
		a.addProperty("price", "100.05");
		a.addProperty("diff_pay_price", "0.10");
		a.addProperty("is_difference", "2");
		paid("A01");
		login("13800000001");
		assertEquals("100.15", text(row(myApplications(2), 0), R.id.date_price));
	}

	@Test
	public void aPaidApplicationIsCancelledForARefund() {
		login("13800000001");
		String billno = applied("王志强").getStringExtra("billno");
		JsonObject application = paid(billno);

		MyApplicationActivity mine = myApplications(2);
		View row = row(mine, 0);
		// A paid application shows under tab 2, with its amount printed to one decimal, unlike the
		// two decimals of an unpaid row.
		assertEquals("待预约", text(row, R.id.pay_state));
		assertEquals("100.0", text(row, R.id.date_price));
		row.findViewById(R.id.check_order_btn2).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要申请退款吗？", shadowOf(confirm).getMessage().toString());
		// Confirming the dialog sends the refund request; the record's status becomes "3", the row
		// leaves tab 2 and shows under tab 4 instead.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "申请退款成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", StandIn.str(application, "status"));
		waitFor(() -> mine.findViewById(R.id.no_data_group).getVisibility() == View.VISIBLE);

		MyApplicationActivity refunds = myApplications(4);
		assertEquals("退款申请中", text(row(refunds, 0), R.id.pay_state));
	}

	@Test
	public void refusedAnswersAreToldToTheUser() {
		// Without a login the form starts LoginActivity and shows an error toast, and nothing is
		// stored.
		DoctorApplicationActivity guest = apply("张建国");
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> "输入参数为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, standIn.list("applications").size());

		login("13800000001");
		JsonObject asked = paid(applied("张建国").getStringExtra("billno"));
		paid(applied("李淑芬").getStringExtra("billno"));
		MyApplicationActivity mine = myApplications(2);
		// Both rows are built before the data changes; newest first, so row 1 belongs to the first
		// application, asked, and row 0 to the second.
		View older = row(mine, 1);
		View newer = row(mine, 0);
		asked.addProperty("status", "3");
		// Index 1 is the second application, the newer row; removing it and giving asked status
		// "3" makes each refund request fail for a different reason, and both toasts must appear.
		standIn.list("applications").remove(1);
		older.findViewById(R.id.check_order_btn2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		newer.findViewById(R.id.check_order_btn2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.showedToast("申请退款失败") && ShadowToast.showedToast("订单不存在"));
	}

	@Test
	public void mySurgeryRequestsAreListed() {
		operation("1", "SS201603200001", "李淑芬", "北方肿瘤医院", "乳腺外科", "2016-04-02", "2");
		operation("2", "SS201603210002", "王志强", "京华协和医院", "心内科", "2016-04-05", "0");
		operation("1", "SS201603220003", "陈明", "江南肿瘤医院", "肿瘤外科", "2016-04-09", "0");
		login("13800000001");
		YuyueShenqingActivity list = Robolectric.buildActivity(YuyueShenqingActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.yuyue_listview);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(2, rows.getAdapter().getCount());
		View newest = rows.getAdapter().getView(0, null, rows);
		assertEquals("SS201603220003", text(newest, R.id.shenqing_order_number));
		assertEquals("陈明", text(newest, R.id.shenqing_doctor_name));
		assertEquals("江南肿瘤医院", text(newest, R.id.shenqing_content_profession));
		assertEquals("肿瘤外科", text(newest, R.id.shenqing_content_administrative));
		assertEquals("2016-04-09", text(newest, R.id.shenqing_date_content));
		assertEquals("未处理", text(newest, R.id.shenqing_state));
		assertEquals("已完成", text(rows.getAdapter().getView(1, null, rows), R.id.shenqing_state));
	}

	/** A surgery request of user uid as the surgery request path stores it. */
	private JsonObject operation(String uid, String order, String doctor, String hospital, String department, String date, String status) {
		// Stores the fields the surgery-request list reads, with the picture path under
		// StandIn.IMG; records are appended, and the last one added is listed first.
		JsonObject op = new JsonObject();
		op.addProperty("order", order);
		op.addProperty("uid", uid);
		op.addProperty("doctor_name", doctor);
		op.addProperty("pic", StandIn.IMG + "doctor/" + order + ".png");
		op.addProperty("htitle", hospital);
		op.addProperty("keshi", department);
		op.addProperty("user_tel_time", date);
		op.addProperty("status", status);
		standIn.list("operations").add(op);
		return op;
	}
}
