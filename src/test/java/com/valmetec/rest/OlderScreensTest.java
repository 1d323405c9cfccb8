/*
 * Drives three older screens through Robolectric and checks them through their views: the tabbed
 * main frame, the gallery pager and the demo tab host. Each screen is built with
 * buildActivity(...).setup(). Three helpers serve every test. frame builds the main frame with a
 * "tab" extra. shown returns the single fragment that is added and not hidden. next reads the
 * class of the next activity the shadow recorded as started. getNextStartedActivity removes the
 * intent it returns, so each click that starts a screen is read once, in the order of the clicks.
 */
package com.valmetec.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valmetec.AppTestCase;
import com.valmetec.R;
import com.valmetec.activity.ExampleActivity;
import com.valmetec.activity.FamousCircleActivity;
import com.valmetec.activity.GalleryViewPagerActivity;
import com.valmetec.activity.LoginActivity;
import com.valmetec.activity.MainFragmentFrameActivity;
import com.valmetec.activity.PhysicanGroupActivity;
import com.valmetec.activity.SearchActivity;
import com.valmetec.fragment.HomeFragmentDocDis;
import com.valmetec.fragment.MoreFragment;
import com.valmetec.fragment.PersonCenterFragment;
import com.valmetec.pop.DepartPopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The older main screen (MainFragmentFrameActivity), the demo tab host (ExampleActivity) and the gallery. */
public class OlderScreensTest extends AppTestCase {

	/**
	 * Puts the tab index in the "tab" extra and calls settle before returning, so callers see the
	 * frame after that step. For example, frame(2) opens on the more tab.
	 */
	private static MainFragmentFrameActivity frame(int tab) {
		Intent intent = new Intent().putExtra("tab", tab);
		MainFragmentFrameActivity main = Robolectric.buildActivity(MainFragmentFrameActivity.class, intent).setup().get();
		settle();
		return main;
	}

	/**
	 * Returns the one fragment that is added and not hidden, or null if none is. The assertNull
	 * fails the test as soon as a second such fragment turns up, so every call also checks that
	 * tabs are switched by hiding the others.
	 */
	private static Fragment shown(FragmentActivity activity) {
		Fragment shown = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f.isAdded() && !f.isHidden()) {
				assertNull("one tab at a time", shown);
				shown = f;
			}
		}
		return shown;
	}

	/**
	 * Needs a started intent to be pending. The intent is taken off the shadow's queue, so a
	 * second call reads the following start, not the same one.
	 */
	private static String next(FragmentActivity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theOlderMainScreenOpensOnItsHomeTabWhoseEntriesStartTheirScreens() {
		MainFragmentFrameActivity main = frame(0);
		// Tab 0 is the home tab: the home fragment must be the only visible fragment and the home
		// radio button checked.
		assertTrue(shown(main) instanceof HomeFragmentDocDis);
		assertTrue(((RadioButton) main.findViewById(R.id.nav_home)).isChecked());

		// Each entry's intent is read straight after its click, because next consumes intents in
		// order.
		main.findViewById(R.id.fragment_home_edit_search).performClick();
		assertEquals(SearchActivity.class.getName(), next(main));
		main.findViewById(R.id.famous_circle_group).performClick();
		// The famous-circle intent is built into a real activity to check the title it arrives
		// with.
		FamousCircleActivity circle = Robolectric.buildActivity(FamousCircleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("名医汇", ((TextView) circle.findViewById(R.id.titlebar_title)).getText().toString());
		main.findViewById(R.id.diseases_group).performClick();
		assertEquals(PhysicanGroupActivity.class.getName(), next(main));
	}

	@Test
	public void itsTabsSwitchInPlaceThePersonalTabAsksAGuestToLogInAndTheTabExtraPicksTheFirst() {
		MainFragmentFrameActivity main = frame(0);
		Fragment home = shown(main);
		// As a guest, the personal tab starts the login screen and leaves home shown. assertSame
		// requires the very same fragment instance.
		main.findViewById(R.id.nav_personal).performClick();
		settle();
		assertEquals(LoginActivity.class.getName(), next(main));
		assertSame(home, shown(main));

		// After login the same click shows the personal centre, with the name for that account.
		login("13800000001");
		main.findViewById(R.id.nav_personal).performClick();
		settle();
		assertTrue(shown(main) instanceof PersonCenterFragment);
		assertEquals("康复路上", ((TextView) main.findViewById(R.id.personal_name)).getText().toString());

		main.findViewById(R.id.nav_more).performClick();
		settle();
		assertTrue(shown(main) instanceof MoreFragment);
		// The selected tab's text takes R.color.color_00a48f.
		assertEquals(main.getResources().getColor(R.color.color_00a48f), ((RadioButton) main.findViewById(R.id.nav_more)).getCurrentTextColor());
		assertEquals(4, ((ListView) main.findViewById(R.id.more_listview)).getAdapter().getCount());
		// Back on home, assertSame shows the home fragment was hidden and shown again, not
		// recreated.
		main.findViewById(R.id.nav_home).performClick();
		settle();
		assertSame(home, shown(main));

		// A second frame built with tab 2 opens directly on the more tab, with that radio button
		// checked.
		MainFragmentFrameActivity more = frame(2);
		assertTrue(shown(more) instanceof MoreFragment);
		assertTrue(((RadioButton) more.findViewById(R.id.nav_more)).isChecked());
	}

	@Test
	public void theGalleryShowsItsPicturesPageByPage() {
		GalleryViewPagerActivity gallery = Robolectric.buildActivity(GalleryViewPagerActivity.class).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// pages 1-3 (around the third) are the http pictures; the first is an https address
		pager.setCurrentItem(2, false);
		// Moving to index 2 makes the pager lay out that page and one neighbour on each side, so
		// three children. The condition holds only when all three ImageViews have a drawable.
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (((ImageView) pager.getChildAt(i)).getDrawable() == null) {
					return false;
				}
			}
			return pager.getChildCount() == 3;
		});
	}

	@Test
	public void theDemoScreenSwitchesItsTabsExpandsItsRowAndDropsItsDepartmentPopUp() {
		ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		settle();
		// The demo host tags its fragments "0" and "1". The first is shown at start. Clicking
		// is_follow shows "1" and turns that button's text white.
		assertEquals("0", shown(example).getTag());
		RadioButton isFollow = (RadioButton) example.findViewById(R.id.is_follow);
		isFollow.performClick();
		settle();
		assertEquals("1", shown(example).getTag());
		assertEquals(Color.WHITE, isFollow.getCurrentTextColor());

		ListView list = (ListView) example.findViewById(R.id.list_depart);
		assertEquals(1, list.getAdapter().getCount());
		// The single row starts with item_layout hidden, and open_btn reveals it.
		View row = list.getChildAt(0);
		assertEquals("按科室找", ((TextView) row.findViewById(R.id.depart)).getText().toString());
		View second = row.findViewById(R.id.item_layout);
		assertFalse(second.isShown());
		row.findViewById(R.id.open_btn).performClick();
		assertTrue(second.isShown());

		View content = example.findViewById(R.id.content);
		// Clicking content toggles the department pop-up. The first click shows a
		// DepartPopupWindow as the latest pop-up, and the second dismisses that same window.
		content.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop instanceof DepartPopupWindow && pop.isShowing());
		content.performClick();
		assertFalse(pop.isShowing());
	}
}
