package com.quavanor.facehelp.application;

import android.app.Application;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * The application: holds the session's cookies (JSESSIONID and the values the screens read by
 * name: cellno, userID, schoolID, userGender, orderNo). Empty until a screen sets them.
 */
public class myApp extends Application {
	private CookieStore cookie = new BasicCookieStore();

	public CookieStore getCookie() {
		return cookie;
	}

	public void setCookie(CookieStore cookie) {
		this.cookie = cookie;
	}
}
