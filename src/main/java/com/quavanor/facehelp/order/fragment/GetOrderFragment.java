/*
 * Lists the signed-in user's incoming orders in a pull-to-refresh list and opens an order's detail
 * screen on tap. On view creation the session and cellno cookies are read from the application's
 * shared cookie store. An empty JSON object is then posted to the getAllIncomingOrdersForAUser
 * service with the session id as a cookie header, and parseJsonMulti stores the reply's order
 * array and count in fields that initView hands to the adapter. A pull gesture repeats the request
 * through getUserDetail, rebuilds the adapter and signals the handler to stop the spinner.
 */
package com.quavanor.facehelp.order.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.util.Server;
import com.quavanor.facehelp.activity.Fivs_OrderDetailActivity;
import com.quavanor.facehelp.activity.Sevs_OrderDetailActivity;
import com.quavanor.facehelp.application.myApp;
import com.quavanor.facehelp.order.adapter.GetOrderAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderFragment extends Fragment {
	private SwipeRefreshLayout refreshLayout;
	private ListView get_listView;
	private GetOrderAdapter getorderAdapter;
	/**
	 * Order rows from the last parsed reply; this stays null and orderCount stays 0 until a parse
	 * succeeds, so the adapter is then built with no data.
	 */
	private JSONArray ongoingOrderArray;
	private int orderCount = 0;
	/**
	 * Both are filled from the cookie store and keep their empty value when the cookie is missing;
	 * cellNo later decides which detail screen a tap opens.
	 */
	private String cellNo = "";
	private String JSessionID = "";

	ProgressBar progressBar1 = null;
	/**
	 * Message what 0 ends the refresh spinner and shows a success toast; what 1 shows a
	 * load-failure toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				refreshLayout.setRefreshing(false);
				Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_get_order, container, false);

		// 调用接口获取所有未完成的订单(post)
		myApp myapp = (myApp) getActivity().getApplication();
		// With no cookie store nothing is fetched and initView is skipped, so the inflated layout
		// is returned without an adapter or listeners.
		if (myapp.getCookie() != null) {

			List<Cookie> cookies = myapp.getCookie().getCookies();
			Cookie cookieForJSessionID = null;
			Cookie cookieForCellno = null;

			// Names are matched case-insensitively; if a name appears twice, the later cookie
			// wins.
			for (int i = 0; i < cookies.size(); i++) {
				if (cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")) {
					cookieForJSessionID = cookies.get(i);
				} else {
					if (cookies.get(i).getName().equalsIgnoreCase("cellno")) {
						cookieForCellno = cookies.get(i);
					}
				}
			}

			if (cookieForJSessionID != null) {
				JSessionID = cookieForJSessionID.getValue();
			}
			if (cookieForCellno != null) {
				cellNo = cookieForCellno.getValue();
			}

			// HttpClient将cookie添加到http方法
			HttpPost postMethod = new HttpPost(
					Server.service("getAllIncomingOrdersForAUser"));
			postMethod.addHeader("Content-Type", "application/json");
			// Only the session id is sent; the header is built by hand, so with no JSESSIONID
			// cookie it reads "JSESSIONID=".
			postMethod.setHeader("Cookie", "JSESSIONID=" + JSessionID);
			JSONObject jsonObject = new JSONObject();

			try {
				postMethod.setEntity(new StringEntity(jsonObject.toString()));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			HttpResponse response = null;
			HttpClient httpClient = new DefaultHttpClient();

			try {
				response = httpClient.execute(postMethod);
				String line = null;
				BufferedReader reader = null;
				StringBuilder sb = new StringBuilder();
				reader = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				// readLine strips line breaks, so lines are joined directly; JSON treats breaks as
				// whitespace, so the parse is unaffected.
				for (line = reader.readLine(); line != null; line = reader
						.readLine()) {
					sb.append(line);
				}
				parseJsonMulti(sb.toString());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Must run after the fetch, because the adapter is built from the fields
			// parseJsonMulti has just set.
			initView(view);
		}
		return view;
	}

	/**
	 * Expects an object whose "contenet" member holds a "list" array; a missing key or malformed
	 * text throws JSONException, which is printed and leaves the previous array and count
	 * untouched.
	 */
	public void parseJsonMulti(String strResult) {

		try {
			JSONObject jsonObjs = new JSONObject(strResult);
			jsonObjs = jsonObjs.getJSONObject("contenet");
			ongoingOrderArray = jsonObjs.getJSONArray("list");

			orderCount = ongoingOrderArray.length();

		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}

	}

	private void initView(View view) {
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		get_listView = (ListView) view.findViewById(R.id.get_listview);

		getorderAdapter = new GetOrderAdapter(orderCount, getActivity(),
				ongoingOrderArray);
		get_listView.setAdapter(getorderAdapter);
		get_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Toast.makeText(getActivity(), position + "",
						Toast.LENGTH_SHORT).show();
				// The cast relies on GetOrderAdapter returning the row's JSONObject as the item at
				// that position.
				JSONObject jsonOb = (JSONObject) get_listView
						.getItemAtPosition(position);

				// The trimmed orderNo becomes a cookie named orderNo, added to the application's
				// cookie store and written back through setCookie before the detail activity
				// starts.
				BasicClientCookie cookieForOrderNo = null;
				try {
					cookieForOrderNo = new BasicClientCookie("orderNo",
							jsonOb.getString("orderNo").trim());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				myApp myapp = (myApp) getActivity().getApplication();
				CookieStore cookieStore = myapp.getCookie();
				cookieStore.addCookie(cookieForOrderNo);
				myapp.setCookie(cookieStore);

				try {
					// Case-insensitive match: a row whose orderPhone equals the user's cellno
					// opens Fivs_OrderDetailActivity, any other row opens
					// Sevs_OrderDetailActivity; with no cellno cookie cellNo is empty, so only a
					// row with an empty orderPhone takes the first branch.
					if (cellNo.equalsIgnoreCase(jsonOb.getString("orderPhone")))
					{
						Intent intent = new Intent(getActivity(),
								Fivs_OrderDetailActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								Sevs_OrderDetailActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// The spinner cycles through these four colours while refreshing.
		refreshLayout.setColorScheme(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		Log.d("aa", "swipe_container");
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.d("aa", "onRefresh");
				refreshLayout.setRefreshing(true);
				// getUserDetail fetches and parses synchronously, so the order fields are already
				// updated when the new adapter is built below.
				String jsonResult = getUserDetail();
				parseJsonMulti(jsonResult);
				get_listView.setAdapter(new GetOrderAdapter(orderCount, getActivity(), ongoingOrderArray));
				// Message 0 makes the handler stop the spinner and show the toast once the list
				// has been rebuilt.
				Message msg = handler.obtainMessage(0);
				handler.sendMessage(msg);
			}
		});
	}

		/**
		 * Repeats the request made in onCreateView: refreshes JSessionID and cellNo from the
		 * cookie store, posts the same empty body and feeds the reply to parseJsonMulti, so the
		 * order fields change as a side effect.
		 */
		public String getUserDetail() {
			String jsonResult = "";

			myApp myapp = (myApp) getActivity().getApplication();
			List<Cookie> cookies = myapp.getCookie().getCookies();

			Cookie cookieForJSessionID = null;
			Cookie cookieForCellno = null;

			for (int i = 0; i < cookies.size(); i++) {
				if (cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")) {
					cookieForJSessionID = cookies.get(i);
				} else {
					if (cookies.get(i).getName().equalsIgnoreCase("cellno")) {
						cookieForCellno = cookies.get(i);
					}
				}
			}

			if (cookieForJSessionID != null) {
				JSessionID = cookieForJSessionID.getValue();
			}
			if (cookieForCellno != null) {
				cellNo = cookieForCellno.getValue();
			}

			// HttpClient将cookie添加到http方法
			HttpPost postMethod = new HttpPost(
					Server.service("getAllIncomingOrdersForAUser"));
			postMethod.addHeader("Content-Type", "application/json");
			postMethod.setHeader("Cookie", "JSESSIONID=" + JSessionID);
			JSONObject jsonObject = new JSONObject();

			try {
				postMethod.setEntity(new StringEntity(jsonObject.toString()));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			HttpResponse response = null;
			HttpClient httpClient = new DefaultHttpClient();

			try {
				response = httpClient.execute(postMethod);
				String line = null;
				BufferedReader reader = null;
				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
				StringBuilder sb = new StringBuilder();
				for (line = reader.readLine(); line != null; line = reader
						.readLine()) {
					sb.append(line);
				}
				parseJsonMulti(sb.toString());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return jsonResult;
		}
	}
