/*
 * Drives the app's launch path and its main screen under Robolectric. afterSplash runs a splash
 * activity, advances the main looper by 3000 ms and returns the intent the splash started, while
 * main builds a main activity and blocks until the doctor list has rows. Tests chain these
 * helpers, so one test can check that a second afterSplash call picks a different screen from the
 * first once the guide has been run. Tests that edit standIn.data() do so before calling main(),
 * so the screen's requests see the change. findPager digs the inner ViewPager out of the banner
 * view's tree.
 */
package com.valmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingPlayView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valmetec.activity.AboutUsActivity;
import com.valmetec.activity.GuideActivity;
import com.valmetec.activity.LoginActivity;
import com.valmetec.activity.MainFragmentActivity;
import com.valmetec.activity.PicturnInTurnActivity;
import com.valmetec.activity.SettingActivity;
import com.valmetec.activity.SplashActivity;
import com.valmetec.view.HomeListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The start, the update check, the home tab and the more tab. */
public class StartTest extends AppTestCase {

	/**
	 * Advancing the main looper by 3000 ms runs whatever the splash posted within that span. The
	 * isFinishing check makes sure a screen was really handed over before the started intent is
	 * read, since getNextStartedActivity gives null when nothing was started.
	 */
	private static Intent afterSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	/**
	 * Each call builds a new MainFragmentActivity, and the wait ends only once the doctor list has
	 * at least one row, so callers can read loaded content and any dialog shown by then.
	 */
	private static MainFragmentActivity main() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		waitFor(() -> ((HomeListView) main.findViewById(R.id.fragment_home_lv_doctor)).getCount() > 0);
		return main;
	}

	@Test
	public void firstStartShowsTheGuideThenTheMainScreenAndALaterStartGoesStraightThere() {
		Intent first = afterSplash();
		assertEquals(GuideActivity.class.getName(), first.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, first).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		// Jumps to the last guide page without animation, and the idle lets the pager lay out its
		// pages before the loop looks for the start button.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		View start = null;
		// ViewPager keeps neighbouring pages as children, each with its own guide_start view, so
		// the one that is VISIBLE is taken; if none is, start stays null and the click throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.guide_start);
			if (button.getVisibility() == View.VISIBLE) {
				start = button;
			}
		}
		start.performClick();
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// A second launch in the same test must skip the guide and go straight to the main screen.
		Intent later = afterSplash();
		assertEquals(MainFragmentActivity.class.getName(), later.getComponent().getClassName());
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, later).setup().get();
		// The pager's four pages and the four tab indicators must match one to one.
		assertEquals(4, main.mViewPager.getAdapter().getCount());
		assertEquals(4, main.mTabIndicator.size());
	}

	@Test
	public void backDuringTheSplashOpensNoScreenAfterIt() {
		// Back is pressed and the splash destroyed before the 3000 ms pass, so whatever the splash
		// had scheduled must not start a screen.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void theUpdateCheckComparesTheAppsVersionAndAnOptionalUpdateCanBeTurnedDown() {
		// With the version data as given, the first launch must show no dialog at all.
		main();
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		JsonObject versions = standIn.data().getAsJsonObject("app_versions");
		// Raising newest to 1.0.1 alone must bring up the cancelable prompt, so the app's own
		// version is taken to be below 1.0.1.
		versions.addProperty("newest", "1.0.1");
		MainFragmentActivity main = main();
		AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检查到新版本，是否更新？", shadowOf(optional).getMessage().toString());
		assertTrue(shadowOf(optional).isCancelable());
		// Turning the optional update down must leave the main screen usable, and the back key
		// sent as a down and up pair then finishes it.
		optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());

		// Adding oldest at the same value turns the update into one that must be taken, shown as a
		// dialog that cannot be cancelled.
		versions.addProperty("oldest", "1.0.1");
		main();
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检查到新版本，您必须进行升级才能继续使用...", shadowOf(forced).getMessage().toString());
		assertFalse(shadowOf(forced).isCancelable());
	}

	@Test
	public void theHomeTabShowsTheStandInsBannersAndDoctorsAndOpensThem() {
		MainFragmentActivity main = main();
		HomeListView doctors = (HomeListView) main.findViewById(R.id.fragment_home_lv_doctor);
		assertEquals(5, doctors.getAdapter().getCount());
		assertTrue(((TextView) main.findViewById(R.id.phone)).getText().toString().endsWith("4000000000"));

		AbSlidingPlayView banners = (AbSlidingPlayView) main.findViewById(R.id.mAbSlidingPlayView);
		// findPager walks the banner view's children to reach its inner pager, and the wait is for
		// all three banners to be in the adapter.
		ViewPager pages = findPager(banners);
		waitFor(() -> pages.getAdapter().getCount() == 3);
		pages.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The click goes to the child whose adapter position is 1, the second banner, whose page
		// the started intent must carry as its url extra.
		for (int i = 0; i < pages.getChildCount(); i++) {
			View page = pages.getChildAt(i);
			if (pages.getAdapter().getItemPosition(page) == 1) {
				page.performClick();
			}
		}
		Intent banner = shadowOf(main).getNextStartedActivity();
		assertEquals(PicturnInTurnActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("http://mobileapi.health-app.example/standin/page/banner2", banner.getStringExtra("url"));

		// Tapping the phone number asks first, and only the positive button starts an ACTION_DIAL
		// intent with a tel: URI.
		main.findViewById(R.id.phone).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getData().toString());
	}

	@Test
	public void withoutACentreBannerTheHomeTabStillShowsAndItsBannerOpensNothing() {
		// An empty center_banner array replaces the list before the screen loads, and a click on
		// the banner must then start nothing.
		standIn.data().add("center_banner", new JsonArray());
		MainFragmentActivity main = main();
		settle();
		main.findViewById(R.id.pic_banner).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theMoreTabAsksAGuestToLogInAndListsItsScreens() {
		MainFragmentActivity main = main();
		// A guest tapping the more tab is sent to the login screen while the pager stays on its
		// first page.
		main.findViewById(R.id.more).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, main.mViewPager.getCurrentItem());

		// After a login the same tap moves to page 3, whose list has four rows; rows 0 and 2 open
		// the settings and about screens.
		login("13800000001");
		main.findViewById(R.id.more).performClick();
		assertEquals(3, main.mViewPager.getCurrentItem());
		ListView rows = (ListView) main.findViewById(R.id.more_listview);
		assertEquals(4, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(0);
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(rows).performItemClick(2);
		assertEquals(AboutUsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Depth-first search: returns the view itself if it is a ViewPager, otherwise the first match
	 * among its descendants in child order, or null if there is none.
	 */
	private static ViewPager findPager(View view) {
		if (view instanceof ViewPager) {
			return (ViewPager) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
