// The start command: not part of the app; it plays Android's part on the JVM (see the class comment).
package com.valmetec.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Plays Android's part for Launcher: starts the manifest's MAIN/LAUNCHER activity, lets its time pass,
 * follows each screen it starts, and prints the texts each one shows. On the first-run guide it swipes
 * to the last page and taps its button, as a user would. The screen is tall, so that a whole page shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		for (int screens = 0; intent != null && screens < 5; screens++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			settle(3500);
			print(activity);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				ViewPager pager = (ViewPager) activity.findViewById(com.valmetec.R.id.guide_viewpager);
				if (pager != null) {
					pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
					settle(100);
					View start = findShown(pager, com.valmetec.R.id.guide_start);
					System.out.println("(tap \"" + ((TextView) start).getText() + "\")");
					start.performClick();
					next = shadowOf(activity).getNextStartedActivity();
				}
			}
			intent = next;
		}
	}

	private static View findShown(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findShown(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + Math.max(millis, 1500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void print(Activity activity) {
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		Set<String> lines = new LinkedHashSet<String>();
		collect(activity.getWindow().getDecorView(), lines);
		for (String line : lines) {
			System.out.println("  " + line);
		}
	}

	private static void collect(View view, Set<String> lines) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().toString().trim();
			if (shown.isEmpty() && view instanceof EditText && text.getHint() != null) {
				shown = "[" + text.getHint() + "]";
			}
			if (!shown.isEmpty()) {
				lines.add(shown.replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), lines);
			}
		}
	}
}
