/*
 * Lists available orders fetched from a server and lets the user re-sort them by points or by
 * money. onCreate reads the session id from the application-wide cookie store and posts to
 * getAllAvailableOrders. It passes the response text to parseJsonMulti, which fills the shared
 * fields avaiableOrderArray and orderCount; only then does init build the list adapter from those
 * fields. Each sort click repeats the request against a sorted endpoint, parses into the same
 * fields and installs a new adapter. Tapping an order stores its number as a cookie in the shared
 * store and opens the detail screen.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.util.Server;
import com.quavanor.facehelp.adapter.GetOrderAdapter;
import com.quavanor.facehelp.application.myApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderActivity extends Activity {
	private ImageView back, iv_sort_arrow, iv_sort_money_arrow;
	private TextView tv_creditRanking;
	private GetOrderAdapter getOrderAdapter;
	/**
	 * Number of entries in avaiableOrderArray; stays 0 until a parse succeeds and is handed to the
	 * adapter together with the array.
	 */
	private int orderCount=0;
	private View layout1, layout2;
	/**
	 * Session id sent as a Cookie header on every request; read once in onCreate and reused by the
	 * sort handlers.
	 */
	private String JSessionID="";
	private ListView mlistview1;
	/**
	 * The list array from the latest parsed response; null until the first successful parse and
	 * replaced wholesale by each sort request.
	 */
	private JSONArray avaiableOrderArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getorder);
		
		//获取JSessionID
		myApp myapp = (myApp) GetOrderActivity.this.getApplication();
		CookieStore mCookieStore = myapp.getCookie();
		List<Cookie> mCookies = mCookieStore.getCookies();
		Cookie cookieTemp = null;
		// Scans every cookie, matching the name case-insensitively; if several match, the last one
		// wins.
		for(int i = 0; i < mCookies.size(); i++){
			if(mCookies.get(i).getName().equalsIgnoreCase("JSESSIONID")){
				cookieTemp = mCookies.get(i);
			}
		}
		// With no session cookie the header is still sent, with an empty JSESSIONID value.
		JSessionID="";
		if(cookieTemp!=null){
			JSessionID=cookieTemp.getValue();
		}
		
		//请求服务器获取订单
		HttpPost postMethod = new HttpPost(Server.service("getAllAvailableOrders"));
		postMethod.addHeader("Content-Type", "application/json");
		// The header is set by hand because each new DefaultHttpClient starts with no cookies; the
		// session comes from the application's store.
		postMethod.setHeader("Cookie","JSESSIONID="+JSessionID);
		HttpClient mClient = new DefaultHttpClient();
		try{
			HttpResponse httpresponse = mClient.execute(postMethod);
			StringBuilder builder = new StringBuilder();
			// Lines are joined without separators, which is harmless for JSON since line breaks
			// there are only whitespace between tokens.
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent()));
			for(String line = bufReader.readLine();line != null;line = bufReader.readLine()){
				builder.append(line);
			}
			parseJsonMulti(builder.toString());
		}catch(ClientProtocolException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		// Each request creates its own client, and shutting it down releases that client's
		// connections.
		mClient.getConnectionManager().shutdown();
		
		//初始化控件
		init();
	}
	

	/**
	 * Expects an object whose "contenet" member holds a "list" array; on a parse error or missing
	 * key both fields stay unchanged, so a failed sort redisplays the previous list.
	 */
	public void parseJsonMulti(String strResult) {
		try {
			JSONObject jsonobject=new JSONObject(strResult);
			avaiableOrderArray = jsonobject.getJSONObject("contenet").getJSONArray("list");
			orderCount=avaiableOrderArray.length();
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}
	
	public void init() {
		back = (ImageView) findViewById(R.id.back);
		iv_sort_arrow = (ImageView) findViewById(R.id.iv_sort_arrow);
		iv_sort_money_arrow = (ImageView) findViewById(R.id.iv_sort_money_arrow);
		// 获取listview
		mlistview1 = (ListView) findViewById(R.id.listview_1);
		// The adapter gets the count and array set by onCreate's request; if loading failed these
		// are 0 and null.
		getOrderAdapter = new GetOrderAdapter(orderCount,this,avaiableOrderArray);
		mlistview1.setAdapter(getOrderAdapter);
		getOrderAdapter.notifyDataSetChanged();
	
		tv_creditRanking = (TextView) findViewById(R.id.tv_creditRanking);
		/* 设置默认 */
		iv_sort_arrow.setTag(R.drawable.index_icon_sort);
		iv_sort_money_arrow.setTag(R.drawable.index_icon_sort);
		iv_sort_arrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Example: first click requests getAllAvailableOrdersSortByPointsDesc and switches
				// to the up icon; second click requests the Asc endpoint and restores the neutral
				// icon; a third click is descending again.
				if(((Integer) iv_sort_arrow.getTag()).intValue()==R.drawable.index_icon_sort){
					HttpPost postMethod = new HttpPost(Server.service("getAllAvailableOrdersSortByPointsDesc"));
					postMethod.addHeader("Content-Type", "application/json");
					postMethod.setHeader("Cookie","JSESSIONID="+JSessionID);
					HttpClient mClient = new DefaultHttpClient();
					try{
						HttpResponse httpresponse = mClient.execute(postMethod);
						StringBuilder builder = new StringBuilder();
						BufferedReader bufReader = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent()));
						for(String line = bufReader.readLine();line != null;line = bufReader.readLine()){
							builder.append(line);
						}
						parseJsonMulti(builder.toString());
					}catch(ClientProtocolException e){
						e.printStackTrace();
					}catch(IOException e){
						e.printStackTrace();
					}
					mClient.getConnectionManager().shutdown();
					// A new adapter is created so the list reads the count and array just parsed.
					getOrderAdapter = new GetOrderAdapter(orderCount,GetOrderActivity.this,avaiableOrderArray);
					mlistview1.setAdapter(getOrderAdapter);
					getOrderAdapter.notifyDataSetChanged();
					iv_sort_arrow.setImageResource(R.drawable.index_icon_sort_up);
					iv_sort_arrow.setTag(R.drawable.index_icon_sort_up);
				}else if(((Integer) iv_sort_arrow.getTag()).intValue()==R.drawable.index_icon_sort_up){
					HttpPost postMethod = new HttpPost(Server.service("getAllAvailableOrdersSortByPointsAsc"));
					postMethod.addHeader("Content-Type", "application/json");
					postMethod.setHeader("Cookie","JSESSIONID="+JSessionID);
					HttpClient mClient = new DefaultHttpClient();
					try{
						HttpResponse httpresponse = mClient.execute(postMethod);
						StringBuilder builder = new StringBuilder();
						BufferedReader bufReader = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent()));
						for(String line = bufReader.readLine();line != null;line = bufReader.readLine()){
							builder.append(line);
						}
						parseJsonMulti(builder.toString());
					}catch(ClientProtocolException e){
						e.printStackTrace();
					}catch(IOException e){
						e.printStackTrace();
					}
					mClient.getConnectionManager().shutdown();
					getOrderAdapter = new GetOrderAdapter(orderCount,GetOrderActivity.this,avaiableOrderArray);
					mlistview1.setAdapter(getOrderAdapter);
					getOrderAdapter.notifyDataSetChanged();
					
					iv_sort_arrow.setImageResource(R.drawable.index_icon_sort);
					iv_sort_arrow.setTag(R.drawable.index_icon_sort);
				}
				
			}
		});
		
     // The money arrow uses the same tag-driven toggle with the money endpoints but keeps its own
     // state, so the two arrows can show different icons at once.
     iv_sort_money_arrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(((Integer) iv_sort_money_arrow.getTag()).intValue()==R.drawable.index_icon_sort){
					HttpPost postMethod = new HttpPost(Server.service("getAllAvailableOrdersSortByMoneyDesc"));
					postMethod.addHeader("Content-Type", "application/json");
					postMethod.setHeader("Cookie","JSESSIONID="+JSessionID);
					HttpClient mClient = new DefaultHttpClient();
					try{
						HttpResponse httpresponse = mClient.execute(postMethod);
						StringBuilder builder = new StringBuilder();
						BufferedReader bufReader = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent()));
						for(String line = bufReader.readLine();line != null;line = bufReader.readLine()){
							builder.append(line);
						}
						parseJsonMulti(builder.toString());
					}catch(ClientProtocolException e){
						e.printStackTrace();
					}catch(IOException e){
						e.printStackTrace();
					}
					mClient.getConnectionManager().shutdown();
					getOrderAdapter = new GetOrderAdapter(orderCount,GetOrderActivity.this,avaiableOrderArray);
					mlistview1.setAdapter(getOrderAdapter);
					getOrderAdapter.notifyDataSetChanged();
					iv_sort_money_arrow.setImageResource(R.drawable.index_icon_sort_up);
					iv_sort_money_arrow.setTag(R.drawable.index_icon_sort_up);
				}else if(((Integer) iv_sort_money_arrow.getTag()).intValue()==R.drawable.index_icon_sort_up){
					HttpPost postMethod = new HttpPost(Server.service("getAllAvailableOrdersSortByMoneyAsc"));
					postMethod.addHeader("Content-Type", "application/json");
					postMethod.setHeader("Cookie","JSESSIONID="+JSessionID);
					HttpClient mClient = new DefaultHttpClient();
					try{
						HttpResponse httpresponse = mClient.execute(postMethod);
						StringBuilder builder = new StringBuilder();
						BufferedReader bufReader = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent()));
						for(String line = bufReader.readLine();line != null;line = bufReader.readLine()){
							builder.append(line);
						}
						parseJsonMulti(builder.toString());
					}catch(ClientProtocolException e){
						e.printStackTrace();
					}catch(IOException e){
						e.printStackTrace();
					}
					mClient.getConnectionManager().shutdown();
					getOrderAdapter = new GetOrderAdapter(orderCount,GetOrderActivity.this,avaiableOrderArray);
					mlistview1.setAdapter(getOrderAdapter);
					getOrderAdapter.notifyDataSetChanged();
					iv_sort_money_arrow.setImageResource(R.drawable.index_icon_sort);
					iv_sort_money_arrow.setTag(R.drawable.index_icon_sort);
				}
				
			}
		});
		
		//每一项设置点击
 		mlistview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@Override
 			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
 					long arg3) {
 				
 				// The cast requires the adapter's item at this position to be a JSONObject.
 				final JSONObject jsonobject=(JSONObject) mlistview1.getItemAtPosition(arg2);
 				BasicClientCookie cookie = null;
 				try{
 					// The order number is trimmed of surrounding spaces; if the key is missing,
 					// cookie stays null and is still passed to addCookie below.
 					cookie = new BasicClientCookie("orderNo", jsonobject.getString("orderNo").trim());
 				} catch (JSONException e) {
 					e.printStackTrace();
 				}
 				
 				myApp myapp = (myApp) getApplication();
 				CookieStore mCookieStore = myapp.getCookie();
 				// The selected order number is kept in the same application-wide cookie store that
 				// supplied the session id, before the detail screen opens.
 				mCookieStore.addCookie(cookie);
 				myapp.setCookie(mCookieStore);
 
 				Intent intent=new Intent(GetOrderActivity.this,Ts_OrderDetailActivity.class);
 				// This activity is not finished, so back from the detail screen returns to the
 				// list.
 				startActivity(intent);
 			}
 		});
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back only finishes, returning to whichever activity opened this one.
				finish();

			}
		});
	}

}
