// Stand-in for the payment service (WeChat-style pay), which can't be had: no money moves, and every
// payment is answered as not paid (cancelled by the user).
package billing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Takes a payment request and answers it later on the main thread.
 */
public class PayService {

	/**
	 * Receives the answer to a payment request.
	 */
	public interface PayCallback {
		void onPayResult(boolean paid);
	}

	// The answer every payment gets: not paid, unless a test has set it
	private static boolean paid = false;

	/**
	 * For tests only; no app code calls it. true makes the following payments answer paid, false
	 * restores the answer not paid.
	 */
	public static void setPaidForTests(boolean answer) {
		paid = answer;
	}

	/**
	 * Asks for the payment of amount (yuan) for the order orderNo, described by subject.
	 */
	public static void pay(String orderNo, String amount, String subject,
			final PayCallback callback) {
		final boolean answer = paid;
		Log.i("PayService", "pay " + orderNo + " " + amount + " " + subject + ": "
				+ (answer ? "paid" : "not paid"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(answer);
			}
		});
	}
}
