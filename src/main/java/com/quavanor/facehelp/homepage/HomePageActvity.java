/*
 * Loads every available order once, when the screen is created, and lists them; the list is not
 * reloaded afterwards. Clicking a row stores that order's number as the orderNo cookie, which the
 * detail screens read. It then opens the take-order detail when a session exists and the read-only
 * view otherwise. The getOrder entry likewise goes to login when there is no session.
 */
package com.quavanor.facehelp.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.activity.GetOrderActivity;
import com.quavanor.facehelp.activity.LoginActivity;
import com.quavanor.facehelp.activity.Ts_OrderDetailActivity;
import com.quavanor.facehelp.activity.view_OrderDetailActivity;
import com.quavanor.facehelp.application.myApp;
import com.quavanor.facehelp.bean.OngoingOrder;
import com.quavanor.facehelp.homepage.adapter.HomePageAdapter;
import com.quavanor.facehelp.util.JsonUtil;
import com.quavanor.facehelp.util.Server;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页: the open orders. A row opens the order (with the take button when logged in); the
 * entry at the top opens the list to take orders from.
 */
public class HomePageActvity extends Activity {
	/**
	 * Starts empty so the adapter has a list when the service cannot be reached; a parsed reply
	 * replaces it rather than filling it.
	 */
	private List<OngoingOrder> orders = new ArrayList<OngoingOrder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);
		final myApp myapp = (myApp) getApplication();
		// This call runs on the main thread during onCreate, and a null reply leaves the list
		// empty.
		JSONObject reply = Server.post("getAllAvailableOrders", new JSONObject(), myapp.getCookie());
		try {
			if (reply != null) {
				orders = new JsonUtil().parseOrderListfromJson(reply.getJSONObject("contenet")
						.getJSONArray("list").toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ListView listView = (ListView) findViewById(R.id.homepage_listview);
		listView.setAdapter(new HomePageAdapter(this, orders));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CookieStore cookieStore = myapp.getCookie();
				// The cookie is added before the activity starts so the detail screen finds this
				// row's number; the position indexes orders directly, because the adapter was
				// given this same list.
				cookieStore.addCookie(new BasicClientCookie("orderNo", orders.get(position).getOrderNo()));
				startActivity(new Intent(HomePageActvity.this, loggedIn(cookieStore)
						? Ts_OrderDetailActivity.class : view_OrderDetailActivity.class));
			}
		});
		TextView tv_getOrder = (TextView) findViewById(R.id.tv_getOrder);
		tv_getOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomePageActvity.this, loggedIn(myapp.getCookie())
						? GetOrderActivity.class : LoginActivity.class));
			}
		});
	}

	/**
	 * A session counts as present when the JSESSIONID cookie is non-empty; Server.cookie returns
	 * "" for a null store or a missing cookie, so both read as logged out.
	 */
	private static boolean loggedIn(CookieStore cookieStore) {
		return !Server.cookie(cookieStore, "JSESSIONID").equals("");
	}
}
