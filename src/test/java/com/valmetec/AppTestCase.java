package com.valmetec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.valmetec.activity.LoginActivity;
import com.valmetec.data.Constant;
import com.valmetec.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: the backend stand-in runs in this JVM and the app reaches it as its proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StandIn standIn;

	@Before
	public void startStandIn() {
		standIn = StandIn.startForTests();
		standIn.reset();
		Constant.userInfo = null;
	}

	/**
	 * Lets the answers still on their way (requests, pictures) reach the screen before the test ends,
	 * then closes the test's windows, so that nothing draws them while the next test is being set up.
	 */
	@After
	public void letAnswersArriveAndCloseWindows() {
		long end = System.currentTimeMillis() + 5000;
		int quiet = 0;
		while (quiet < 5 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(30);
			quiet = standIn.idle() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
		}
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		List<View> views = ReflectionHelpers.getField(windows, "mViews");
		for (View view : new ArrayList<View>(views)) {
			windows.removeView(view, true);
		}
	}

	/** Logs in through the app's own login screen; the stand-in's seed users have password 123456. */
	protected static void login(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_phoneedit)).setText(phone);
		((EditText) login.findViewById(R.id.login_passedit)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> Constant.userInfo != null && login.isFinishing());
		// the login's progress dialog is not the screen under test
		ShadowAlertDialog.reset();
		ShadowDialog.reset();
	}

	/** Runs the main looper until cond holds: the app's requests answer on a background thread. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen");
			}
			sleep(20);
		}
	}

	/** Runs the main looper for a while, for answers that leave nothing to wait for. */
	protected static void settle() {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	/** Starts a screen with this intent, as its caller does. */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next screen a started, which must be of class screen. */
	protected static Intent started(Activity a, Class<?> screen) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Clicks and waits for the toast with this text. */
	protected static void click(Activity a, int id, String toast) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Pulls up the footer of the pull-to-refresh view id, as the user does at the end of its list. */
	protected static void loadMore(Activity a, int id) {
		AbPullToRefreshView pull = (AbPullToRefreshView) a.findViewById(id);
		ReflectionHelpers.<AbPullToRefreshView.OnFooterLoadListener>getField(pull, "mOnFooterLoadListener").onFooterLoad(pull);
	}

	/** The row of a list as its adapter draws it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
