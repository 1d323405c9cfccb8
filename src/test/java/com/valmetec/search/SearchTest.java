/*
 * Exercises the keyword search screen and the older disease and expert searches against the data
 * standIn serves. SearchActivity keeps doctors and diseases on two pager pages, read through
 * doctors, diseases and page. A typed query or a hot word fills both lists, and when only diseases
 * match, the pager shows the disease page. Some tests first add rows to standIn.list("diseases")
 * to give the disease list a set length or content. A click that opens another screen is checked
 * through the intent from getNextStartedActivity, by its class and extras. Some of these intents
 * are then built into activities to check what they show.
 */
package com.valmetec.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valmetec.R;
import com.valmetec.activity.BackUp;
import com.valmetec.activity.DiseaListDetailActivity;
import com.valmetec.activity.DiseaListSearchActivity;
import com.valmetec.activity.DiseasesCompleteActivity;
import com.valmetec.activity.ExpertHomeOnlySpecActivity;
import com.valmetec.activity.ExpertSearchResultActivity;
import com.valmetec.activity.SearchActivity;
import com.valmetec.listsuite.HorizontalListView;
import com.valmetec.util.SystemSetHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Keyword search, the older disease search and expert search. */
public class SearchTest extends FindTestCase {

	private static ListView doctors(SearchActivity search) {
		return (ListView) search.findViewById(R.id.fragment_search_doctor_listview);
	}

	private static ListView diseases(SearchActivity search) {
		return (ListView) search.findViewById(R.id.fragment_search_disease_listview);
	}

	/**
	 * Page 0 holds the doctors and page 1 the diseases.
	 */
	private static int page(SearchActivity search) {
		return ((ViewPager) search.findViewById(R.id.fragment_home_content)).getCurrentItem();
	}

	/** View id on a page that the pager lays out (it also holds hidden copies of the pages). */
	private static View shown(ViewPager pager, int id) {
		// Only a child with nonzero height counts, so the copy the pager laid out is returned.
		// Returns null when no laid-out child has the id.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View found = pager.getChildAt(i).findViewById(id);
			if (found != null && pager.getChildAt(i).getHeight() > 0) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aHotWordFindsDoctorsAndDiseasesThatOpenTheirPagesAndASubmittedQueryIsKept() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Advancing the main looper 100 ms runs work posted within that time after creation,
		// before the hot words are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		TextView third = (TextView) search.findViewById(R.id.hot_word_3);
		waitFor(() -> third.getVisibility() == View.VISIBLE);
		assertEquals("肿瘤内科", ((TextView) search.findViewById(R.id.hot_word_8)).getText().toString());

		// The third hot word is 胃癌. Clicking it fills the search box and runs the query, and the
		// doctor page stays shown.
		third.performClick();
		waitFor(() -> doctors(search).getAdapter() != null && diseases(search).getAdapter() != null);
		assertEquals("胃癌", ((EditText) search.findViewById(R.id.fragment_home_edite_search)).getText().toString());
		assertEquals(0, page(search));
		assertEquals(list("张建国", "刘晓燕", "陈明"), rows(doctors(search), R.id.doctor_name));
		assertEquals(list("胃癌"), rows(diseases(search), R.id.fragment_text_disease));

		// Row 2 is 陈明, whose home page opens with doctorUid 105.
		shadowOf(doctors(search)).performItemClick(2);
		Intent doctor = shadowOf(search).getNextStartedActivity();
		assertEquals(ExpertHomeOnlySpecActivity.class.getName(), doctor.getComponent().getClassName());
		assertEquals("105", doctor.getStringExtra("doctorUid"));

		// fragment_home_disease turns the pager to page 1. Disease row 0 then opens the full entry
		// with id 3 and its title.
		search.findViewById(R.id.fragment_home_disease).performClick();
		assertEquals(1, page(search));
		shadowOf(diseases(search)).performItemClick(0);
		Intent disease = shadowOf(search).getNextStartedActivity();
		assertEquals(DiseasesCompleteActivity.class.getName(), disease.getComponent().getClassName());
		assertEquals("3", disease.getStringExtra("id"));
		assertEquals("胃癌", disease.getStringExtra("title"));

		EditText edit = (EditText) search.findViewById(R.id.fragment_home_edite_search);
		// Submitting with the search IME action runs the query again and saves it. The search
		// record is checked for the query between | marks, so a longer saved word containing it
		// does not count.
		edit.setText("乳腺癌");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(doctors(search), R.id.doctor_name).equals(list("李淑芬", "赵永刚", "胡雪")));
		assertTrue(SystemSetHelper.getInstances().getSearchRecord(search).contains("|乳腺癌|"));
	}

	@Test
	public void aDiseaseEntryShowsItsSectionsAndTheDoctorsWhoTreatIt() {
		// Built directly with the id and title extras that the disease page click passes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiseasesCompleteActivity.class)
				.putExtra("id", "2").putExtra("title", "乳腺癌");
		DiseasesCompleteActivity entry = Robolectric.buildActivity(DiseasesCompleteActivity.class, intent).setup().get();
		HorizontalListView doctors = (HorizontalListView) entry.findViewById(R.id.recommend_expert_listview);
		waitFor(() -> doctors.getAdapter() != null);
		assertEquals("乳腺癌介绍", ((TextView) entry.findViewById(R.id.disearse_complete_title)).getText().toString());
		assertEquals("乳腺癌是发生在乳腺上皮组织的恶性肿瘤，是女性最常见的恶性肿瘤之一。",
				((TextView) entry.findViewById(R.id.disease_pedia_introduce)).getText().toString().trim());
		assertTrue(((TextView) entry.findViewById(R.id.disease_pedia_treat)).getText().toString().startsWith("以手术为主"));
		// rows works here because HorizontalListView is an AdapterView.
		assertEquals(list("李淑芬", "赵永刚", "胡雪"), rows(doctors, R.id.expert_name));
	}

	@Test
	public void noMatchAfterAResultEmptiesBothPagesAndADiseaseWithoutDoctorsOpensOnTheDiseasePage() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText edit = (EditText) search.findViewById(R.id.fragment_home_edite_search);
		edit.setText("胃癌");
		// A first query that matches gives both lists adapters, so the empty result after it has
		// to hide lists that were shown.
		waitFor(() -> diseases(search).getAdapter() != null);
		// 牙齿 matches nothing. The 没有数据 toast shows, and both none-views replace the two lists.
		edit.setText("牙齿");
		waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, doctors(search).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.relative_doc_none).getVisibility());
		assertEquals(View.GONE, diseases(search).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_dis_relative).getVisibility());

		// Adding 牙周炎 with did 8 lets 牙周 match one disease and no doctor, so the pager opens on
		// page 1 with the doctor none-view still shown.
		JsonObject disease = new JsonObject();
		disease.addProperty("did", "8");
		disease.addProperty("title", "牙周炎");
		standIn.list("diseases").add(disease);
		edit.setText("牙周");
		waitFor(() -> rows(diseases(search), R.id.fragment_text_disease).equals(list("牙周炎")));
		assertEquals(1, page(search));
		assertEquals(View.VISIBLE, search.findViewById(R.id.relative_doc_none).getVisibility());
		assertEquals(View.GONE, doctors(search).getVisibility());
	}

	@Test
	public void pullingUpTheDoctorsLoadsTheNextPageUntilAllAreShown() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.fragment_home_edite_search)).setText("医院");
		waitFor(() -> doctors(search).getAdapter() != null);
		// 医院 matches 13 doctors, of which the first load shows 10.
		assertEquals(10, doctors(search).getAdapter().getCount());

		// Each pull-up asks for the rows after those shown. The first pull adds rows 10 to 12. The
		// second pull finds nothing more, shows 没有更多数据！ and keeps 13.
		pullUp(doctors(search), search.findViewById(R.id.refresh_view));
		waitFor(() -> doctors(search).getAdapter().getCount() == 13);
		assertEquals(list("孙立新", "马红梅", "朱晓东"), rows(doctors(search), R.id.doctor_name).subList(10, 13));
		// The department line joins department and title inside brackets.
		assertEquals("[神经内科-主任医师]", text(row(doctors(search), 10), R.id.doctor_department));

		pullUp(doctors(search), search.findViewById(R.id.refresh_view));
		assertEquals("没有更多数据！", ShadowToast.getTextOfLatestToast());
		assertEquals(13, doctors(search).getAdapter().getCount());
	}

	@Test
	public void pullingUpTheDoctorsBeforeAnyResultSaysThereIsNoMore() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// With no query made yet, loading more only shows the no-more toast.
		loadMore(search, R.id.refresh_view);
		assertEquals("没有更多数据！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullingUpTheDiseasesLoadsTheRowsAfterThoseShown() {
		// Adds eleven diseases, 症1 to 症11 with did 101 to 111. Searching 症 then matches only
		// diseases, and page 1 shows.
		for (int i = 1; i <= 11; i++) {
			JsonObject disease = new JsonObject();
			disease.addProperty("did", String.valueOf(100 + i));
			disease.addProperty("title", "症" + i);
			standIn.list("diseases").add(disease);
		}
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.fragment_home_edite_search)).setText("症");
		waitFor(() -> diseases(search).getAdapter() != null);
		assertEquals(1, page(search));
		pullUp(diseases(search), search.findViewById(R.id.disease_refresh_view));
		// A count above 10 shows the pull-up added rows. With rows from index 9 on equal to 症10
		// and 症11, the total is exactly 11, so the new rows follow the first ten without repeating
		// any.
		waitFor(() -> diseases(search).getAdapter().getCount() > 10);
		settle();
		List<String> shown = rows(diseases(search), R.id.fragment_text_disease);
		assertEquals(list("症10", "症11"), shown.subList(9, shown.size()));
	}

	@Test
	public void theOlderDiseaseSearchListsDiseasesAndOpensTheirDetail() {
		DiseaListSearchActivity search = Robolectric.buildActivity(DiseaListSearchActivity.class).setup().get();
		ListView found = (ListView) search.findViewById(R.id.search_disease_listview);
		((EditText) search.findViewById(R.id.search_edit)).setText("牙");
		search.findViewById(R.id.search_submit_text).performClick();
		// 牙 matches nothing here, so no_data_group shows. Toasts are cleared so the next check
		// sees only the toast from pulling up.
		waitFor(() -> search.findViewById(R.id.no_data_group).getVisibility() == View.VISIBLE);
		ShadowToast.reset();
		pullUp(found, search.findViewById(R.id.disease_refresh_view));
		assertEquals("没有更多数据！", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.search_edit)).setText("癌");
		search.findViewById(R.id.search_submit_text).performClick();
		waitFor(() -> found.getAdapter() != null);
		// 癌 lists three diseases and hides no_data_group. Row 1 (乳腺癌) then opens the detail
		// screen.
		assertEquals(list("肺癌", "乳腺癌", "胃癌"), rows(found, R.id.fragment_text_disease));
		assertEquals(View.GONE, search.findViewById(R.id.no_data_group).getVisibility());

		shadowOf(found).performItemClick(1);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(DiseaListDetailActivity.class.getName(), intent.getComponent().getClassName());
		DiseaListDetailActivity detail = Robolectric.buildActivity(DiseaListDetailActivity.class, intent).setup().get();
		ViewPager pages = (ViewPager) detail.findViewById(R.id.viewpager_disease_detail);
		// The detail pager also holds copies of its pages, so views are looked up through shown.
		// The wait ends when the laid-out recommend list has an adapter.
		waitFor(() -> shown(pages, R.id.doctor_recommend_listview) != null
				&& ((ListView) shown(pages, R.id.doctor_recommend_listview)).getAdapter() != null);
		assertEquals("乳腺癌", ((TextView) detail.findViewById(R.id.titlebar_title)).getText().toString());
		assertTrue(((TextView) shown(pages, R.id.disease_pedia_prevent)).getText().toString().startsWith("定期乳腺自查"));
		// The recommend button turns the pager to page 1, where the doctors for 乳腺癌 are listed.
		detail.findViewById(R.id.doctor_recommend_btn).performClick();
		assertEquals(1, pages.getCurrentItem());
		ListView doctors = (ListView) shown(pages, R.id.doctor_recommend_listview);
		assertEquals(list("李淑芬", "赵永刚", "胡雪"), rows(doctors, R.id.doctor_name));
	}

	@Test
	public void theOldExpertSearchFindsDoctorsByKeywordAndByDisease() {
		// searchExpert starts a screen from the application. A copy of its intent goes to
		// ExpertSearchResultActivity, so the later setClass changes only the original, which keeps
		// its extras and reopens as BackUp.
		BackUp.searchExpert(RuntimeEnvironment.getApplication(), "肺癌");
		Intent byKey = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ExpertSearchResultActivity result = open(ExpertSearchResultActivity.class, new Intent(byKey));
		((EditText) result.findViewById(R.id.fragment_content_edite_search)).setText("胃癌");
		// Tapping the search icon with 胃癌 in the box saves it in the search record.
		result.findViewById(R.id.fragment_cancle_iconsearch).performClick();
		assertTrue(SystemSetHelper.getInstances().getSearchRecord(result).contains("|胃癌|"));
		BackUp keyword = Robolectric.buildActivity(BackUp.class, byKey.setClass(RuntimeEnvironment.getApplication(), BackUp.class)).setup().get();
		ListView found = (ListView) keyword.findViewById(R.id.search_confirm_list_view);
		waitFor(() -> found.getAdapter().getCount() > 0);
		assertEquals(list("张建国", "陈明", "赵永刚", "吴海涛", "徐静"), rows(found, R.id.search_confirm_doc_name));

		// searchExpertByPathology with 11 starts BackUp again, and that result lists 张建国 and 胡雪.
		BackUp.searchExpertByPathology(keyword, "11");
		Intent byPathology = shadowOf(keyword).getNextStartedActivity();
		BackUp pathology = Robolectric.buildActivity(BackUp.class, byPathology.setClass(RuntimeEnvironment.getApplication(), BackUp.class)).setup().get();
		ListView inDepartment = (ListView) pathology.findViewById(R.id.search_confirm_list_view);
		waitFor(() -> inDepartment.getAdapter().getCount() > 0);
		assertEquals(list("张建国", "胡雪"), rows(inDepartment, R.id.search_confirm_doc_name));

		// A disease search is built by hand with type SEARCH_TYPE_BY_JIBING and key 6. Once its
		// one doctor shows, loading_view must be gone.
		Intent byDisease = new Intent().putExtra("type", BackUp.SEARCH_TYPE_BY_JIBING).putExtra("key", "6");
		BackUp disease = Robolectric.buildActivity(BackUp.class, byDisease).setup().get();
		ListView treating = (ListView) disease.findViewById(R.id.search_confirm_list_view);
		waitFor(() -> treating.getAdapter().getCount() > 0);
		assertEquals(list("马红梅"), rows(treating, R.id.search_confirm_doc_name));
		assertEquals(View.GONE, disease.findViewById(R.id.loading_view).getVisibility());
	}
}
