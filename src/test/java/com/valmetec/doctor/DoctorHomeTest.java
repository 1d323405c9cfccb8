/*
 * Opens the doctor home pages under Robolectric and checks what they show from the standIn data:
 * the profile fields, which booking entries a doctor offers, where each entry leads for a
 * logged-in user and for a guest, and how the older tabbed pages switch tabs and open a news item.
 * doctorPage() and olderPage() build a page and return only once the doctor's name is shown,
 * because the profile arrives asynchronously. entries() turns the visibility of the four entry
 * buttons into a string of flags, in the order of ENTRIES. Each click is checked through the next
 * started activity that the activity's shadow records.
 */
package com.valmetec.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.valmetec.AppTestCase;
import com.valmetec.R;
import com.valmetec.activity.DoctorsHomeOnlySpecActivity;
import com.valmetec.activity.ExpertHomeActivity;
import com.valmetec.activity.ExpertHomeFloatViewActivity;
import com.valmetec.activity.ExpertHomeFrameActivity;
import com.valmetec.activity.ExpertHomeOnlySpecActivity;
import com.valmetec.activity.LoginActivity;
import com.valmetec.activity.NetworkConsultActivity;
import com.valmetec.activity.OperationActivity;
import com.valmetec.activity.PhoneConsultActivity;
import com.valmetec.activity.TrendDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The doctor home pages (the older pages too) and the doctor news. */
public class DoctorHomeTest extends AppTestCase {

	/**
	 * Order matters: entries() reports one flag per id in this order, and the guest test clicks
	 * each id in turn.
	 */
	private static final int[] ENTRIES = {R.id.take_order_face, R.id.take_order_video, R.id.take_order_phone, R.id.take_order_shoushu};

	/** A doctor row opens the page with the doctor's id and name. */
	private static ExpertHomeOnlySpecActivity doctorPage(String uid, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertHomeOnlySpecActivity.class);
		intent.putExtra("doctorUid", uid);
		intent.putExtra("doctorName", name);
		ExpertHomeOnlySpecActivity page = Robolectric.buildActivity(ExpertHomeOnlySpecActivity.class, intent).setup().get();
		// Returns only once the name view holds the expected name, so callers read the profile
		// fields after that point.
		waitFor(() -> text(page, R.id.doctor_name).equals(name));
		return page;
	}

	/** Which of face, video, phone and surgery the page offers, as "1" and "0". */
	private static String entries(Activity page) {
		StringBuilder shown = new StringBuilder();
		for (int id : ENTRIES) {
			// For example, face and surgery shown with video and phone hidden gives "1001"; GONE
			// and INVISIBLE both count as 0.
			shown.append(page.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0");
		}
		return shown.toString();
	}

	/**
	 * Starts an older page while the stand-in holds its answers until the page is laid out, as
	 * over a real network: the profile is handed to the fragments the page shows.
	 */
	private <T extends Activity> T olderPage(Class<T> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("doctorUid", "101");
		T page;
		// The build and the idle both run while this test holds standIn's monitor, so the page's
		// setup work and everything the idle runs completes first; the profile is awaited only
		// after the lock is released.
		synchronized (standIn) {
			page = Robolectric.buildActivity(type, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The intent fixes doctor "101", so the page is ready once that doctor's name appears.
		waitFor(() -> text(page, R.id.doctor_name).equals("张建国"));
		return page;
	}

	@Test
	public void aDoctorsPageShowsTheirProfileAndOnlyTheServicesTheyTake() {
		ExpertHomeOnlySpecActivity page = doctorPage("114", "朱晓东");
		assertEquals("副主任医师", text(page, R.id.doctor_position));
		assertEquals("蜀都华西医院", text(page, R.id.doctor_hospital));
		assertEquals("泌尿外科", text(page, R.id.doctor_department));
		// This doctor offers face and surgery only.
		assertEquals("1001", entries(page));

		page = doctorPage("104", "刘晓燕");
		assertTrue(text(page, R.id.territory_content).startsWith("擅长"));
		// The introduction is shown without its HTML paragraph tags.
		assertFalse(text(page, R.id.introduce_content).contains("<p>"));
		assertEquals("0110", entries(page));

		// Logging in before the page opens makes the entries start bookings instead of the login
		// page, as the guest test shows.
		login("13800000001");
		page = doctorPage("102", "李淑芬");
		assertEquals("1111", entries(page));
		page.findViewById(R.id.take_order_phone).performClick();
		Intent phone = shadowOf(page).getNextStartedActivity();
		assertEquals(PhoneConsultActivity.class.getName(), phone.getComponent().getClassName());
		// The phone entry passes the doctor's id and the PHONE consult type.
		assertEquals("102", phone.getStringExtra("doctor_id"));
		assertEquals("PHONE", phone.getStringExtra("consultType"));
		page.findViewById(R.id.take_order_shoushu).performClick();
		Intent surgery = shadowOf(page).getNextStartedActivity();
		assertEquals(OperationActivity.class.getName(), surgery.getComponent().getClassName());
		assertEquals("李淑芬", surgery.getStringExtra("d_name"));
		assertEquals("乳腺外科", surgery.getStringExtra("doctor_keshi"));
		// Opening the surgery booking also finishes the doctor page.
		assertTrue(page.isFinishing());
	}

	@Test
	public void aGuestTappingAConsultEntryIsAskedToLogIn() {
		ExpertHomeOnlySpecActivity page = doctorPage("102", "李淑芬");
		for (int id : ENTRIES) {
			page.findViewById(id).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass checks the start
			// made by its own click.
			assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		}
		// Sending a guest to log in leaves the doctor page open.
		assertFalse(page.isFinishing());
	}

	@Test
	public void theReadOnlyDoctorPageShowsTheProfile() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorsHomeOnlySpecActivity.class);
		intent.putExtra("doctorUid", "103");
		intent.putExtra("doctorName", "王志强");
		DoctorsHomeOnlySpecActivity page = Robolectric.buildActivity(DoctorsHomeOnlySpecActivity.class, intent).setup().get();
		waitFor(() -> text(page, R.id.doctor_name).equals("王志强"));
		assertEquals("京华协和医院", text(page, R.id.doctor_hospital));
		assertTrue(text(page, R.id.introduce_content).length() > 0);
		assertEquals("擅长高血压、冠心病的诊治及冠脉介入治疗。", text(page, R.id.territory_content).trim());
		// standIn saw no request to this doctor path in clear form.
		assertFalse(standIn.sentInClear("/mobile5/doctor"));
	}

	@Test
	public void theFloatingPageStartedWithoutHeldAnswersShowsTheProfileAndItsBackArrowClosesIt() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertHomeFloatViewActivity.class).putExtra("doctorUid", "101");
		// The lifecycle is driven step by step and stops short of visible(), and standIn is not
		// locked here, unlike in olderPage().
		ActivityController<ExpertHomeFloatViewActivity> starting = Robolectric.buildActivity(ExpertHomeFloatViewActivity.class, intent)
				.create().start().postCreate(null).resume();
		settle(); // an answer now would come before the pager has laid out its pages
		ExpertHomeFloatViewActivity page = starting.visible().get();
		waitFor(() -> text(page, R.id.doctor_name).equals("张建国"));
		// The first pager item is the speciality fragment, whose view holds the territory text.
		Fragment speciality = ((FragmentPagerAdapter) ((ViewPager) page.findViewById(R.id.fragment_expert_viewpager)).getAdapter()).getItem(0);
		assertTrue(text(speciality.getView(), R.id.territory_content).startsWith("擅长肺癌"));
		page.findViewById(R.id.titlebar_leftimg).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void theFloatingPageShowsTheDoctorInThreeTabsAndOpensANewsItem() {
		ExpertHomeFloatViewActivity page = olderPage(ExpertHomeFloatViewActivity.class);
		assertEquals("北方肿瘤医院", text(page, R.id.doctor_hospital));
		ViewPager pager = (ViewPager) page.findViewById(R.id.fragment_expert_viewpager);
		FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
		// There are three tabs: speciality at 0, news at 1 and cases at 2, matching the radio
		// buttons clicked below.
		assertEquals(3, tabs.getCount());
		assertTrue(text(tabs.getItem(0).getView(), R.id.territory_content).startsWith("擅长肺癌"));

		page.findViewById(R.id.expert_home_trends).performClick();
		// idle() runs only tasks that are due now; idleFor also runs tasks posted after the tab
		// click with a delay of up to 1.5 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(1, pager.getCurrentItem());
		// The checked tab's text colour is compared as a full ARGB int.
		assertEquals(0xFF00907F, ((RadioButton) page.findViewById(R.id.expert_home_trends)).getCurrentTextColor());
		ListView news = (ListView) tabs.getItem(1).getView().findViewById(R.id.lv_expert_trends);
		waitFor(() -> news.getAdapter() != null);
		// Doctor 101 has two news items, with the newest first.
		assertEquals(2, news.getAdapter().getCount());
		View newest = news.getAdapter().getView(0, null, news);
		assertEquals("肺癌靶向治疗的新进展", text(newest, R.id.tv_trends_title));
		assertEquals("2016-03-18", text(newest, R.id.tv_date));

		// The item click starts TrendDetailActivity, which is then built from that same intent and
		// loads the item itself.
		shadowOf(news).performItemClick(0);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(TrendDetailActivity.class.getName(), open.getComponent().getClassName());
		TrendDetailActivity item = Robolectric.buildActivity(TrendDetailActivity.class, open).setup().get();
		waitFor(() -> text(item, R.id.detail_title).equals("肺癌靶向治疗的新进展"));
		assertEquals("张建国", text(item, R.id.detail_source_name));
		assertEquals("2016-03-18", text(item, R.id.detail_source_date));
		assertTrue(text(item, R.id.detail_body_text).startsWith("近年来肺癌靶向药物"));

		page.findViewById(R.id.expert_home_disease_case).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		// The cases tab lists ten rows.
		assertEquals(10, ((ListView) tabs.getItem(2).getView().findViewById(R.id.lv_expert_speciality)).getAdapter().getCount());
	}

	@Test
	public void theTabHostAndPagerPagesSwitchBetweenTheirThreeTabs() {
		ExpertHomeFrameActivity frame = olderPage(ExpertHomeFrameActivity.class);
		// The tab-host page adds its fragments under the tags "0", "1" and "2" and shows one at a
		// time by hiding the others.
		Fragment speciality = frame.getSupportFragmentManager().findFragmentByTag("0");
		Fragment trends = frame.getSupportFragmentManager().findFragmentByTag("1");
		assertTrue(text(speciality.getView(), R.id.territory_content).startsWith("擅长肺癌"));
		assertTrue(trends.isHidden());
		frame.findViewById(R.id.expert_home_trends).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(speciality.isHidden());
		assertFalse(trends.isHidden());
		ListView news = (ListView) trends.getView().findViewById(R.id.lv_expert_trends);
		waitFor(() -> news.getAdapter() != null);
		assertEquals(2, news.getAdapter().getCount());
		frame.findViewById(R.id.expert_home_disease_case).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(trends.isHidden());
		assertFalse(frame.getSupportFragmentManager().findFragmentByTag("2").isHidden());

		// ExpertHomeActivity is built with no extras, yet its pager still offers three pages.
		ExpertHomeActivity home = Robolectric.buildActivity(ExpertHomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.fragment_expert_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		home.findViewById(R.id.expert_home_disease_case).performClick();
		settle();
		assertEquals(2, pager.getCurrentItem());
		// The case tab's text colour after selection is the same value the floating page uses for
		// its checked tab.
		assertEquals(0xFF00907F, ((RadioButton) home.findViewById(R.id.expert_home_disease_case)).getCurrentTextColor());
		Fragment cases = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
		assertEquals(10, ((ListView) cases.getView().findViewById(R.id.lv_expert_speciality)).getAdapter().getCount());
		// each consult button opens its own kind of consultation
		home.findViewById(R.id.btn_consult_network).performClick();
		started(home, NetworkConsultActivity.class);
		home.findViewById(R.id.btn_consult_phone).performClick();
		started(home, PhoneConsultActivity.class);
	}
}
