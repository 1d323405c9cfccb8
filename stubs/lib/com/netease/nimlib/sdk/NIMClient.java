// Stand-in for the NetEase NIM SDK's NIMClient. The SDK and its video-call service can't be had:
// this stand-in only lets the app's code run. It logs in locally, without network, and no call is placed.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * Hands out the services of the SDK.
 */
public class NIMClient {

	/** Code given to onFailed when the account or the token is missing. */
	private static final int CODE_BAD_ACCOUNT = 302;

	private static final AuthService AUTH_SERVICE = new LocalAuthService();

	/**
	 * The service of the given type.
	 *
	 * @throws IllegalArgumentException for a service the stand-in does not have
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> clazz) {
		if (clazz == AuthService.class) {
			return (T) AUTH_SERVICE;
		}
		throw new IllegalArgumentException("no such service: " + clazz.getName());
	}

	/**
	 * Logs in on this device: an account with a token is taken, one without either is refused.
	 */
	private static class LocalAuthService implements AuthService {

		@Override
		public AbortableFuture<LoginInfo> login(final LoginInfo info) {
			final boolean ok = info != null && !TextUtils.isEmpty(info.getAccount())
					&& !TextUtils.isEmpty(info.getToken());
			return new AbortableFuture<LoginInfo>() {

				@Override
				public void setCallback(final RequestCallback<LoginInfo> callback) {
					if (callback == null) {
						return;
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							if (ok) {
								callback.onSuccess(info);
							} else {
								callback.onFailed(CODE_BAD_ACCOUNT);
							}
						}
					});
				}
			};
		}
	}
}
