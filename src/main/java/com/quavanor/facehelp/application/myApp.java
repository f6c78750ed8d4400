package com.quavanor.facehelp.application;

import android.app.Application;

import org.apache.http.client.CookieStore;

/**
 * The application: holds the session's cookies (JSESSIONID and the values the screens read by
 * name: cellno, userID, schoolID, userGender, orderNo). Null until a screen sets them.
 */
public class myApp extends Application {
	private CookieStore cookie;

	public CookieStore getCookie() {
		return cookie;
	}

	public void setCookie(CookieStore cookie) {
		this.cookie = cookie;
	}
}
