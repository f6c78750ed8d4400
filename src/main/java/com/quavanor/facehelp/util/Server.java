package com.quavanor.facehelp.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the service is: the system property facehelp.server ("host:port") when it is set,
 * else the address the app was built for. The screens written later call it through post().
 */
public class Server {
	private static String address(String builtIn) {
		return "http://" + System.getProperty("facehelp.server", builtIn);
	}

	public static String service(String sid) {
		return address("203.0.113.10:8080") + "/service?_sid=" + sid;
	}

	public static String images() {
		return address("203.0.113.10") + "/images/nameImages/";
	}

	/** The value of the named cookie in the store, or "" when there is none. */
	public static String cookie(CookieStore cookieStore, String name) {
		if (cookieStore != null) {
			for (Cookie cookie : cookieStore.getCookies()) {
				if (cookie.getName().equalsIgnoreCase(name)) {
					return cookie.getValue();
				}
			}
		}
		return "";
	}

	/**
	 * Posts the body to the service with the store's JSESSIONID; the reply, or null when the
	 * service can't be reached or answers no JSON. The client's cookies go to the given client.
	 */
	public static JSONObject post(DefaultHttpClient httpClient, String sid, JSONObject body,
			CookieStore cookieStore) {
		HttpPost postMethod = new HttpPost(service(sid));
		postMethod.addHeader("Content-Type", "application/json");
		postMethod.setHeader("Cookie", "JSESSIONID=" + cookie(cookieStore, "JSESSIONID"));
		try {
			postMethod.setEntity(new StringEntity(body.toString(), "UTF-8"));
			HttpResponse response = httpClient.execute(postMethod);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (String s = reader.readLine(); s != null; s = reader.readLine()) {
				builder.append(s);
			}
			return new JSONObject(builder.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static JSONObject post(String sid, JSONObject body, CookieStore cookieStore) {
		return post(new DefaultHttpClient(), sid, body, cookieStore);
	}

	/** True when the reply says success. */
	public static boolean succeeded(JSONObject reply) {
		return reply != null && reply.optString("success").equalsIgnoreCase("true");
	}

	/** True when the reply text is JSON that says success; false for no reply or other text. */
	public static boolean succeeded(String reply) {
		try {
			return succeeded(new JSONObject(reply));
		} catch (JSONException e) {
			return false;
		}
	}
}
