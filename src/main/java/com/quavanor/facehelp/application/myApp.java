package com.quavanor.facehelp.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.StrictMode;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * The application: holds the session's cookies (JSESSIONID and the values the screens read by
 * name: cellno, userID, schoolID, userGender, orderNo). Empty until a screen sets them.
 */
public class myApp extends Application {
	private CookieStore cookie = new BasicCookieStore();

	/**
	 * The screens call the service on the main thread, which Android stops with an exception for
	 * apps built for SDK 11 on. Each screen, as it is created, gets the thread policy that
	 * Fs_OrderConfirmationActivity sets (network allowed, logged): set here in onCreate, Android's
	 * start-up would put its own back for this target.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
						.detectDiskWrites().detectNetwork().penaltyLog().build());
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public CookieStore getCookie() {
		return cookie;
	}

	public void setCookie(CookieStore cookie) {
		this.cookie = cookie;
	}
}
