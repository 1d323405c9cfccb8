/*
 * Checks the doctor-finding screens against the data standIn answers with: the department grid,
 * the hospital lists, the area and hospital pop-ups, the main screen's doctor tab, the
 * consultation entries and the recommended doctors. Most tests open a search screen, click a row
 * and turn the started intent into a FamousCircleActivity through circle. They then filter its
 * doctor list through pop-ups, read with popupList and rows from FindTestCase. Lists fill only
 * after requests answer, so most expectations are passed to waitFor as conditions instead of being
 * asserted straight after a click. areaPopUpKeepsItsRegions holds one route's answer back with a
 * latch, and puts the route back in finally.
 */
package com.valmetec.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.valmetec.R;
import com.valmetec.activity.DepartmentSearchActivity;
import com.valmetec.activity.DoctorSearchActivity;
import com.valmetec.activity.ExpertHomeOnlySpecActivity;
import com.valmetec.activity.FamousCircleActivity;
import com.valmetec.activity.HospitalSearchActivity;
import com.valmetec.activity.MainFragmentActivity;
import com.valmetec.standin.Route;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

/** Doctors by department, hospital, area and consultation type, and recommended doctors. */
public class FindDoctorTest extends FindTestCase {

	/**
	 * FamousCircleActivity and the main screen's doctor tab both hold their doctors in the
	 * ListView inside the pull-to-refresh view famous_circle_listview.
	 */
	private static ListView doctors(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.famous_circle_listview)).getRefreshableView();
	}

	/**
	 * Asserts the intent targets FamousCircleActivity before building it. It then waits for the
	 * doctor list to get an adapter, so callers can read rows at once.
	 */
	private static FamousCircleActivity circle(Intent intent) {
		assertEquals(FamousCircleActivity.class.getName(), intent.getComponent().getClassName());
		FamousCircleActivity circle = Robolectric.buildActivity(FamousCircleActivity.class, intent).setup().get();
		waitFor(() -> doctors(circle).getAdapter() != null);
		return circle;
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.titlebar_title)).getText().toString();
	}

	/** Opens the 医院 pop-up: it lists the hospitals of the region it shows (北京市), asked for once. */
	private static void hospitalPopUpShowsBeijingsAskedOnce(Activity screen) {
		// The observer is registered after the click, so answers counts only adapter changes from
		// then on. settle runs before the check, so a repeated delivery would push the count above
		// 1 and fail.
		screen.findViewById(R.id.wage_layout).performClick();
		// A one-element array, because the anonymous observer can only capture effectively final
		// locals.
		int[] answers = {0};
		popupList(R.id.listView2).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				answers[0]++;
			}
		});
		waitFor(() -> rows(popupList(R.id.listView2), R.id.child_textView).equals(list("京华协和医院", "北方肿瘤医院", "京西人民医院")));
		settle();
		assertEquals(1, answers[0]);
	}

	@Test
	public void aDepartmentFromTheGridOrTheDepartmentPopUpListsItsDoctors() {
		DepartmentSearchActivity departments = Robolectric.buildActivity(DepartmentSearchActivity.class).setup().get();
		GridView grid = (GridView) departments.findViewById(R.id.keshi_gv);
		waitFor(() -> grid.getAdapter() != null);
		// The grid has 16 departments. Position 1 is 肿瘤外科, whose list then holds only 陈明.
		assertEquals(16, grid.getAdapter().getCount());
		assertEquals(list("肿瘤内科", "肿瘤外科"), rows(grid, R.id.item_area_tv).subList(0, 2));
		shadowOf(grid).performItemClick(1);
		FamousCircleActivity circle = circle(shadowOf(departments).getNextStartedActivity());
		assertEquals("肿瘤外科", title(circle));
		assertEquals(list("陈明"), rows(doctors(circle), R.id.doctor_name));

		// The department pop-up keeps groups in listView1 and children in listView2. Group 1 (内科)
		// fills the children, and child 0 (心血管内科) narrows the doctors to 王志强.
		circle.findViewById(R.id.class_layout).performClick();
		ListView groups = popupList(R.id.listView1);
		ListView children = popupList(R.id.listView2);
		waitFor(() -> groups.getAdapter().getCount() == 5);
		assertEquals(list("肿瘤科", "内科", "外科", "儿科", "妇产科"), rows(groups, R.id.item_area_tv));
		shadowOf(groups).performItemClick(1);
		assertEquals(list("心血管内科", "消化内科", "呼吸内科", "神经内科", "内分泌科"), rows(children, R.id.child_textView));
		shadowOf(children).performItemClick(0);
		waitFor(() -> rows(doctors(circle), R.id.doctor_name).equals(list("王志强")));
	}

	@Test
	public void aHospitalPickedByRegionOrInTheHospitalPopUpListsItsDoctors() {
		HospitalSearchActivity hospitals = Robolectric.buildActivity(HospitalSearchActivity.class).setup().get();
		ListView regions = (ListView) hospitals.findViewById(R.id.hospital_left_lv);
		ListView names = (ListView) hospitals.findViewById(R.id.hospital_right_lv);
		// The right list gets an adapter once the first region's hospitals arrive. After settle,
		// the left list shows six regions and the right list the three hospitals of 北京市.
		waitFor(() -> names.getAdapter() != null);
		settle();
		assertEquals(list("北京市", "上海市", "广东省", "江苏省", "浙江省", "四川省"), rows(regions, R.id.item_area_tv));
		assertEquals(list("京华协和医院", "北方肿瘤医院", "京西人民医院"), rows(names, R.id.item_area_tv));
		// Region 1 (上海市) replaces the hospitals with its two.
		shadowOf(regions).performItemClick(1);
		waitFor(() -> rows(names, R.id.item_area_tv).equals(list("沪东中心医院", "申江瑞和医院")));
		shadowOf(names).performItemClick(0);
		FamousCircleActivity circle = circle(shadowOf(hospitals).getNextStartedActivity());
		// A hospital picked here titles the list 按医院查找, not with the hospital's name.
		assertEquals("按医院查找", title(circle));
		assertEquals(list("陈明"), rows(doctors(circle), R.id.doctor_name));

		circle.findViewById(R.id.wage_layout).performClick();
		ListView popupRegions = popupList(R.id.listView1);
		ListView popupHospitals = popupList(R.id.listView2);
		waitFor(() -> rows(popupHospitals, R.id.child_textView).size() == 3);
		settle();
		// Index 5 is 四川省 in the region order checked above. Its only hospital lists 吴海涛 and 朱晓东.
		shadowOf(popupRegions).performItemClick(5);
		waitFor(() -> rows(popupHospitals, R.id.child_textView).equals(list("蜀都华西医院")));
		shadowOf(popupHospitals).performItemClick(0);
		waitFor(() -> rows(doctors(circle), R.id.doctor_name).equals(list("吴海涛", "朱晓东")));
		// Reopening the hospital pop-up after picking 四川省 must show the hospitals of 北京市 again.
		hospitalPopUpShowsBeijingsAskedOnce(circle);
	}

	@Test
	public void theAreaPopUpKeepsItsRegionsWhenTheDepartmentsArriveWhileItIsOpen() {
		areaPopUpKeepsItsRegions(() -> {
			// On FamousCircleActivity the screen itself holds the lists, so lists returns it
			// unchanged.
			FamousCircleActivity circle = Robolectric.buildActivity(FamousCircleActivity.class).setup().get();
			circle.findViewById(R.id.area_layout).performClick();
			return circle;
		}, circle -> circle);
	}

	@Test
	public void theDoctorTabsAreaPopUpKeepsItsRegionsWhenTheDepartmentsArriveWhileItIsOpen() {
		areaPopUpKeepsItsRegions(() -> {
			// On the main screen the lists sit in the second entry of its private mTabs, read by
			// reflection.
			MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
			main.findViewById(R.id.doctor).performClick();
			main.findViewById(R.id.area_layout).performClick();
			return main;
		}, main -> ReflectionHelpers.<List<?>>getField(main, "mTabs").get(1));
	}

	/**
	 * The departments answer only once the area pop-up that open() shows is up, as on a slow network;
	 * once the screen (whose lists lists() holds) has its departments, regions and doctors, the pop-up
	 * still lists the regions and 四川省 narrows the doctors.
	 */
	private void areaPopUpKeepsItsRegions(Supplier<Activity> open, Function<Activity, Object> lists) {
		// The departments route is read from standIn's private routes map, so it can be wrapped
		// here and put back later.
		String path = "/mobile5/by_dempart/userdepart";
		Route departments = ReflectionHelpers.<Map<String, Route>>getField(standIn, "routes").get(path);
		CountDownLatch up = new CountDownLatch(1);
		// The wrapped route waits on the latch for up to ten seconds, then gives the saved route's
		// answer. It gives null if the latch never opens.
		standIn.on(path, r -> up.await(10, TimeUnit.SECONDS) ? departments.answer(r) : null);
		try {
			Activity screen = open.get();
			// The regions list is taken before the latch opens, so it belongs to the pop-up shown
			// while the departments are still pending.
			ListView regions = popupList(R.id.listView3);
			up.countDown();
			Object held = lists.apply(screen);
			// Five department groups, six regions and a non-empty doctor list show that all three
			// answers have reached the held object.
			waitFor(() -> ReflectionHelpers.<List<?>>getField(held, "departParentList").size() == 5
					&& ReflectionHelpers.<List<?>>getField(held, "list").size() == 6
					&& doctors(screen).getAdapter() != null && doctors(screen).getAdapter().getCount() > 0);
			assertEquals(list("北京市", "上海市", "广东省", "江苏省", "浙江省", "四川省"), rows(regions, R.id.item_area_tv));
			shadowOf(regions).performItemClick(5);
			waitFor(() -> rows(doctors(screen), R.id.doctor_name).equals(list("吴海涛", "朱晓东")));
		} finally {
			// Put back in finally, so a failed assertion does not leave the delaying route for
			// later tests.
			standIn.on(path, departments);
		}
	}

	@Test
	public void theDoctorTabListsEveryDoctorAndItsAreaPopUpNarrowsThemToTheEndOfTheList() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.doctor).performClick();
		ListView doctors = doctors(main);
		// Unfiltered, the doctor tab lists 15 doctors.
		waitFor(() -> doctors.getAdapter().getCount() == 15);

		main.findViewById(R.id.area_layout).performClick();
		ListView regions = popupList(R.id.listView3);
		waitFor(() -> rows(regions, R.id.item_area_tv).size() > 5);
		// Waiting for more than five rows makes index 5 safe to read.
		assertEquals("四川省", rows(regions, R.id.item_area_tv).get(5));
		shadowOf(regions).performItemClick(5);
		waitFor(() -> rows(doctors, R.id.doctor_name).equals(list("吴海涛", "朱晓东")));

		// After narrowing to two doctors, pulling up shows 已加载到最后 and keeps the count at 2.
		pullUp(doctors, main.findViewById(R.id.famous_circle_listview));
		waitFor(() -> "已加载到最后".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, doctors.getAdapter().getCount());
		hospitalPopUpShowsBeijingsAskedOnce(main);
	}

	@Test
	public void theDoctorTabsPopUpsListEachAreaAndDepartmentOnceAfterTheTabIsBuiltAgain() {
		// Switching to the more tab and back builds the doctor tab again. Waiting on standIn::idle
		// lets the requests from both builds answer before any pop-up opens.
		login("13800000001");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.doctor).performClick();
		waitFor(() -> doctors(main).getAdapter() != null);
		main.findViewById(R.id.more).performClick();
		main.findViewById(R.id.doctor).performClick();
		waitFor(standIn::idle);
		settle();

		// Each pop-up must list its six regions and five groups once, not doubled by the second
		// build. The second click on area_layout toggles the area pop-up before the department one
		// opens.
		main.findViewById(R.id.area_layout).performClick();
		assertEquals(list("北京市", "上海市", "广东省", "江苏省", "浙江省", "四川省"), rows(popupList(R.id.listView3), R.id.item_area_tv));
		main.findViewById(R.id.area_layout).performClick();
		main.findViewById(R.id.class_layout).performClick();
		assertEquals(list("肿瘤科", "内科", "外科", "儿科", "妇产科"), rows(popupList(R.id.listView1), R.id.item_area_tv));
	}

	@Test
	public void theHomeConsultationEntriesListTheDoctorsWhoTakeThatConsultation() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.fragment_home_ll_video).performClick();
		FamousCircleActivity video = circle(shadowOf(main).getNextStartedActivity());
		assertEquals("视频咨询", title(video));
		assertEquals(list("张建国", "李淑芬", "王志强", "刘晓燕", "杨丽华", "赵永刚", "周敏", "吴海涛", "徐静", "孙立新", "马红梅"),
				rows(doctors(video), R.id.doctor_name));
		// Row 4 of the video list is 杨丽华, whose home page opens with doctorUid 106.
		shadowOf(doctors(video)).performItemClick(4);
		Intent doctor = shadowOf(video).getNextStartedActivity();
		assertEquals(ExpertHomeOnlySpecActivity.class.getName(), doctor.getComponent().getClassName());
		assertEquals("106", doctor.getStringExtra("doctorUid"));

		main.findViewById(R.id.fragment_home_ll_shoushu).performClick();
		FamousCircleActivity surgery = circle(shadowOf(main).getNextStartedActivity());
		assertEquals("手术预约", title(surgery));
		// The surgery list hides group_pop_title.
		assertEquals(View.GONE, surgery.findViewById(R.id.group_pop_title).getVisibility());
		assertEquals(list("李淑芬", "王志强", "陈明", "杨丽华", "黄伟", "吴海涛", "朱晓东"), rows(doctors(surgery), R.id.doctor_name));
	}

	@Test
	public void theRecommendedDoctorsOpenTheirHomePages() {
		DoctorSearchActivity recommended = Robolectric.buildActivity(DoctorSearchActivity.class).setup().get();
		ListView doctors = (ListView) recommended.findViewById(R.id.hospital_left_lv);
		waitFor(() -> doctors.getAdapter() != null);
		assertEquals(list("张建国", "李淑芬", "王志强", "陈明", "赵永刚"), rows(doctors, R.id.doctor_name));
		// reservation_number is read from the same rows as the names, so the counts line up with
		// the doctors in order.
		assertEquals(list("268", "195", "142", "231", "176"), rows(doctors, R.id.reservation_number));
		// Row 3 is 陈明, whose home page opens with doctorUid 105.
		shadowOf(doctors).performItemClick(3);
		Intent doctor = shadowOf(recommended).getNextStartedActivity();
		assertEquals(ExpertHomeOnlySpecActivity.class.getName(), doctor.getComponent().getClassName());
		assertEquals("105", doctor.getStringExtra("doctorUid"));
	}
}
