/*
 * Fetches the logged-in user's published orders into a JSONArray, downloads one avatar for them
 * and rebuilds the list adapter. This happens when the view is created and on every
 * pull-to-refresh. The row click handler reads the same array field and stores the clicked order's
 * number as the orderNo cookie before opening the detail screen.
 */
package com.quavanor.facehelp.order.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.activity.Fivs_OrderDetailActivity;
import com.quavanor.facehelp.application.myApp;
import com.quavanor.facehelp.order.adapter.PublishOrderAdapter;
import com.quavanor.facehelp.util.Server;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The orders the logged-in user published, with the user's avatar; pulling down reloads them
 * and a row opens the order.
 */
public class PublishOrderFragment extends Fragment {
	private ListView listView;
	/**
	 * Starts empty, so a failed first load shows zero rows; a later failed load keeps the previous
	 * array.
	 */
	private JSONArray publishedOrderArray = new JSONArray();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_get_order, container, false);
		listView = (ListView) view.findViewById(R.id.get_listview);
		final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// load() runs synchronously, so the refresh indicator can be stopped as soon as it
				// returns.
				load();
				refreshLayout.setRefreshing(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The rows come from this same array, so the position indexes it directly;
				// optJSONObject returns null for a position outside it.
				JSONObject order = publishedOrderArray.optJSONObject(position);
				myApp myapp = (myApp) getActivity().getApplication();
				myapp.getCookie().addCookie(new BasicClientCookie("orderNo", order.optString("orderNo")));
				startActivity(new Intent(getActivity(), Fivs_OrderDetailActivity.class));
			}
		});
		load();
		return view;
	}

	private void load() {
		myApp myapp = (myApp) getActivity().getApplication();
		JSONObject reply = Server.post("getAllPublishedOrdersForAUser", new JSONObject(), myapp.getCookie());
		// Only one avatar is fetched: the first order's publisherIcon appended to the images base,
		// so "a.png" gives .../images/nameImages/a.png. It stays null when there are no orders or
		// the reply failed.
		Bitmap iconBitmap = null;
		try {
			if (Server.succeeded(reply)) {
				publishedOrderArray = reply.getJSONObject("contenet").getJSONArray("list");
				if (publishedOrderArray.length() > 0) {
					iconBitmap = PublishOrderAdapter.getHttpBitmap(Server.images()
							+ publishedOrderArray.getJSONObject(0).getString("publisherIcon"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The row count is passed separately but comes from the same array, so the count and the
		// data agree.
		listView.setAdapter(new PublishOrderAdapter(publishedOrderArray.length(), getActivity(),
				publishedOrderArray, iconBitmap));
	}
}
