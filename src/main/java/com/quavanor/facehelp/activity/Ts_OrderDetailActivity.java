/*
 * Shows the details of a single order and lets the user try to take it. onCreate reads the
 * orderNo, JSESSIONID, schoolID and userGender cookies from the application's cookie store and
 * posts the order number to viewGeneralOrderByID. It keeps the response body in orderDetail, then
 * calls init to bind views and listeners, then parseJsonMulti to fill them in. This order is
 * required, because parseJsonMulti writes into view fields that init assigns. parseJsonMulti also
 * sets publiserID and elapsedmMins, which the photo click and the progress thread read later. The
 * take-order button posts the same order number to takeOrder and reports the outcome with a toast.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.util.Server;
import com.quavanor.facehelp.application.myApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ts_OrderDetailActivity extends Activity{
	private ImageView photo_man;
	private ImageView back;
	private ImageView callout;
	private ImageView icon_gender;
	
	private TextView task_head;
	private TextView task_progress;
	private TextView nickname;
	private TextView task_detail;
	private TextView task_location;
	private TextView task_duration;
	private TextView tv_get_orderNumber;
	private TextView tv_good_evaluateNumber;
	private TextView task_money;
	private TextView genderNotMatch;
	
	private Button bt_get_order;
	
	private ProgressBar rectangleProgressBar;
	
	/**
	 * Reused on each photo click to carry publiserID to UseInformationActivity under the key
	 * "userID".
	 */
	private Bundle bundleToUserDetail;
	
	/**
	 * Raw response text; it stays "" if the request fails, and parseJsonMulti then throws
	 * JSONException and leaves the views at their layout defaults.
	 */
	private String orderDetail = "";
	/**
	 * Prefix that publisherIcon is appended to when the avatar is downloaded.
	 */
	private String urlToIconImages = Server.images();
	/**
	 * Minutes since the order was published, computed in parseJsonMulti and pushed to the progress
	 * bar by the background thread.
	 */
	private int elapsedmMins;
	private String schoolID = "";
	private String publiserID = "";
	/**
	 * schoolID and userGender come from cookies; publiserID comes from the order JSON. All three
	 * stay "" when their source is missing.
	 */
	private String userGender = "";
	/**
	 * Holds the last "code" returned by takeOrder; a click whose response fails to parse keeps the
	 * code from an earlier click.
	 */
	private String errorCode = "0000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_orderdetail);
		bundleToUserDetail = new Bundle();
		myApp app = (myApp) getApplication();
		List<Cookie> cookies = app.getCookie().getCookies();
		Cookie orderNo = null;
		Cookie JSessionID = null;
		Cookie schoolid = null;
		Cookie gender = null;
		// Names are matched case-insensitively, and a later cookie with the same name overwrites
		// an earlier one.
		for(int i = 0; i < cookies.size(); i++) {
			if(cookies.get(i).getName().equalsIgnoreCase("orderNo")) {
				orderNo = cookies.get(i);
				continue;
			}
			if(cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")) {
				JSessionID = cookies.get(i);
				continue;
			}
			if(cookies.get(i).getName().equalsIgnoreCase("schoolID")) {
				schoolid = cookies.get(i);
				continue;
			}
			if(cookies.get(i).getName().equalsIgnoreCase("userGender")){
				gender = cookies.get(i);
			}
		}
		// A missing cookie falls back to "", so the request is still sent, with an empty order
		// number or session id.
		String preOrderNo = "";
		if(orderNo != null) {
			preOrderNo = orderNo.getValue();
		}
		String preJSessionID = "";
		if(JSessionID != null) {
			preJSessionID = JSessionID.getValue();
		}
		if(schoolid != null) {
			schoolID = schoolid.getValue();
		}
		if(gender !=null){
			userGender = gender.getValue();
		}
		HttpPost post = new HttpPost(Server.service("viewGeneralOrderByID"));
		post.addHeader("Content-Type","application/json");
		// A new DefaultHttpClient has its own empty cookie store, so the session id is attached by
		// hand as a header.
		post.setHeader("Cookie", "JSESSIONID=" + preJSessionID);
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("orderNo",preOrderNo);
			StringEntity se = new StringEntity(jsonParam.toString());
			post.setEntity(se);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = null;
		try {
			response = client.execute(post);
			StringBuilder builder = new StringBuilder();  
			// Lines are appended without separators, so line breaks in the body are dropped; JSON
			// parsing is unaffected.
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = reader.readLine(); 
			while(line != null) {
				builder.append(line);
				line = reader.readLine();
			}
			orderDetail = builder.toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// init must come first because parseJsonMulti sets text, images and visibility on the
		// views it binds.
		init();
		parseJsonMulti(orderDetail);
	}
	
	public void init() {
		back = (ImageView) findViewById(R.id.back);
		photo_man = (ImageView) findViewById(R.id.photo_man);
		callout = (ImageView) findViewById(R.id.callout);
		
		task_head = (TextView) findViewById(R.id.task_head);
		nickname = (TextView) findViewById(R.id.nickname);
		task_location = (TextView) findViewById(R.id.task_location);
		task_detail = (TextView) findViewById(R.id.task_detail);
		task_duration = (TextView) findViewById(R.id.task_duration);
		tv_get_orderNumber = (TextView) findViewById(R.id.tv_get_orderNumber);
		tv_good_evaluateNumber = (TextView) findViewById(R.id.tv_good_evaluateNumber);
		task_money = (TextView) findViewById(R.id.task_money);
		
		task_progress = (TextView) findViewById(R.id.task_progress);
		bt_get_order = (Button) findViewById(R.id.bt_get_order);
		
		icon_gender = (ImageView) findViewById(R.id.icon_gender);
		genderNotMatch = (TextView) findViewById(R.id.genderNotMatch);
		
		rectangleProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
		rectangleProgressBar.setIndeterminate(false);
		rectangleProgressBar.setVisibility(View.VISIBLE);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Ts_OrderDetailActivity.this.finish();
			}
		});
		
		photo_man.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// publiserID is still "" here if parsing failed. This screen finishes after the
				// profile screen starts.
				Intent intent = new Intent(Ts_OrderDetailActivity.this,UseInformationActivity.class);
				bundleToUserDetail.putString("userID",publiserID);
				intent.putExtras(bundleToUserDetail);
				startActivity(intent);
				Ts_OrderDetailActivity.this.finish();
			}
		});
		
		bt_get_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cookies are read again at click time, so the current orderNo value is sent
				// rather than the one read in onCreate.
				myApp app = (myApp) getApplication();
				List<Cookie> cookies = app.getCookie().getCookies();
				Cookie orderNo = null;
				Cookie JSessionID = null;
				for(int i = 0; i < cookies.size(); i++) {
					if(cookies.get(i).getName().equalsIgnoreCase("orderNo")) {
						orderNo = cookies.get(i);
						continue;
					}
					if(cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")) {
						JSessionID = cookies.get(i);
					}
				}
				String preOrderNo = "";
				String takeOrderSuccessOrNot = "false";
				if(orderNo != null) {
					preOrderNo = orderNo.getValue();
				}
				String preJSessionID = "";
				if(JSessionID != null) {
					preJSessionID = JSessionID.getValue();
				}
				HttpPost post = new HttpPost(Server.service("takeOrder"));
				post.addHeader("Content-Type","application/json");
				post.setHeader("Cookie", "JSESSIONID=" + preJSessionID);
				JSONObject jsonParam = new JSONObject();
				try {
					jsonParam.put("orderNo",preOrderNo);
					StringEntity se = new StringEntity(jsonParam.toString());
					post.setEntity(se);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = null;
				try {
					response = client.execute(post);
					StringBuilder builder = new StringBuilder();  
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					String line = reader.readLine(); 
					while(line != null) {
						builder.append(line);
						line = reader.readLine();
					}
					// If "success" or "code" is missing or the body is not JSON,
					// takeOrderSuccessOrNot stays "false" and errorCode keeps its previous value.
					JSONObject jsonObj = new JSONObject(builder.toString());
					takeOrderSuccessOrNot = jsonObj.getString("success");
					errorCode = jsonObj.getString("code");
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(takeOrderSuccessOrNot.equalsIgnoreCase("true")) {
					Toast.makeText(Ts_OrderDetailActivity.this, "恭喜您，抢单成功！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Ts_OrderDetailActivity.this,Sis_OrderDetailActivity.class);
					startActivity(intent);
				} else {
					// Only code 0011 gets the message about taking orders too often. Every other
					// failure, including a network error, shows the message that someone else took
					// the order.
					if(errorCode.equalsIgnoreCase("0011")) {
						Toast.makeText(Ts_OrderDetailActivity.this, "对不起，您抢单过于频繁，请先完成您已经接的单后再接新单哦！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(Ts_OrderDetailActivity.this, "下手晚了，这个单刚被别人抢了哦！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * Expects an object whose "contenet" object holds a "list" array, and uses only element 0; an
	 * empty list throws JSONException at get(0). Any JSONException or ParseException skips every
	 * step after the failing one.
	 */
	public void parseJsonMulti(String strResult) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			JSONObject jsonObj = new JSONObject(strResult);
			JSONObject content = jsonObj.getJSONObject("contenet");
			JSONArray listOfOrders = content.getJSONArray("list");
			JSONObject thisOrder = (JSONObject) listOfOrders.get(0);
			String thisOrderTitle = thisOrder.getString("orderTitle");
			String publisherIcon = thisOrder.getString("publisherIcon");
			String publisherSchoolId = thisOrder.getString("schoolID").trim();
			// The int is turned into a string so it can be compared with the userGender cookie
			// text.
			String orderGender = thisOrder.getInt("orderGender") + "";
			int orderStatus = Integer.parseInt(thisOrder.getString("staus"));
			String publisherGender = thisOrder.getString("publisherGender").trim();
			// Three checks can hide the take button and callout: the gender must equal the user's
			// or be "3", the schools must match, and the status must be 0. None of them shows the
			// button again, so one failing check is enough. For example, same school and status 0
			// with a gender mismatch still hides it.
			if(userGender.trim().equalsIgnoreCase(orderGender) || orderGender.equalsIgnoreCase("3")) {
				genderNotMatch.setVisibility(View.GONE);
			} else {
				bt_get_order.setVisibility(View.GONE);
				callout.setVisibility(View.GONE);
				String orderGenderStr = "";
				// Any value other than "1" or "2" leaves the label with an empty gender word.
				if(orderGender.equalsIgnoreCase("1")) {
					orderGenderStr = "男性";
				}else if(orderGender.equalsIgnoreCase("2")) {
					orderGenderStr = "女性";
				}
				genderNotMatch.setText("该发单者只允许" + orderGenderStr + "接单");
			}
			if(!schoolID.equalsIgnoreCase(publisherSchoolId)) {
				bt_get_order.setVisibility(View.GONE);
				callout.setVisibility(View.GONE);
			}
			if(schoolID.equalsIgnoreCase(publisherSchoolId)) {
				if(orderStatus != 0) {
					bt_get_order.setVisibility(View.GONE);
					callout.setVisibility(View.GONE);
				}
			}
			// Every status except 2, including 0, is shown as in progress.
			if(orderStatus != 2) {
				task_progress.setText("任务进行中");
			} else if (orderStatus == 2) {
				task_progress.setText("已完成");
			}
			if(publisherGender.equalsIgnoreCase("1")) {
				icon_gender.setImageResource(R.drawable.icon_boy);
			} else if (publisherGender.equalsIgnoreCase("2")){
				icon_gender.setImageResource(R.drawable.icon_girl);
			}
			// The time is parsed in the device's default time zone. For example, 1 day 2 h 5 min
			// ago gives diff 93,900,000 ms, so day=1, hour=2, min=5 and
			// elapsedmMins=1440+120+5=1565. Leftover seconds are dropped.
			String orderPublishTime = thisOrder.getString("orderPublishTime");
			Date orderPublishDate = df.parse(orderPublishTime);
			long diff = new Date().getTime() - orderPublishDate.getTime();  
			long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数  
			long nh = 1000 * 60 * 60;// 一小时的毫秒数  
			long nm = 1000 * 60;// 一分钟的毫秒数  
			long day = diff / nd;// 计算差多少天  
			long hour = diff % nd / nh;// 计算差多少小时  
			long min = diff % nd % nh / nm;// 计算差多少分钟  
			elapsedmMins = (int) (hour * 60 + day * 24 * 60 + min);
			publiserID = thisOrder.getString("publisherID");
			// The download runs synchronously. A null result from a failed download leaves the
			// avatar empty.
			Bitmap bitmap = getHttpBitmap(urlToIconImages + publisherIcon);
			photo_man.setImageBitmap(bitmap);
			photo_man.setAdjustViewBounds(true);
			photo_man.setMaxHeight(120);
			photo_man.setMaxWidth(120);
			nickname.setText(thisOrder.getString("publisherNickname").trim());
			task_location.setText(thisOrder.getString("orderDestination").trim());
			task_detail.setText(thisOrder.getString("orderDescription").trim());
			task_duration.setText(thisOrder.getString("orderTotalDuration").trim() + "分钟");
			tv_get_orderNumber.setText(thisOrder.getString("totoalJie").trim());
			tv_good_evaluateNumber.setText(thisOrder.getString("good").trim());
			task_money.setText("￥" + thisOrder.getString("orderMoney").trim());
			task_head.setText(thisOrderTitle);
			rectangleProgressBar.setIndeterminate(false);
			rectangleProgressBar.setVisibility(View.VISIBLE);
			// The maximum is the order duration in minutes, so the filled fraction is elapsed over
			// total. ProgressBar clamps values above the maximum.
			rectangleProgressBar.setMax(Integer.parseInt(thisOrder.getString("orderTotalDuration").trim()));
			rectangleProgressBar.setProgress(0);
			// The thread waits one second per pass and sets the same elapsedmMins on passes 0–18.
			// On pass 19 it only sets visibility and stops, so the bar never goes past the value
			// computed once above.
			new Thread(new Runnable() {
			      @Override
			      public void run() {
				    for(int i = 0; i < 20; i++) {
				    	try {
							Thread.sleep(1000);
							if(i == 19) {
								rectangleProgressBar.setVisibility(View.VISIBLE);
								break;
							}
							rectangleProgressBar.setProgress(elapsedmMins);
						} catch (Exception e) {
							e.printStackTrace();
						}
				    }
			      }
			}).start();
		} catch (JSONException ex) {
			System.out.println("Jsons parse error !");
			ex.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches and decodes an image with 5-second connect and read timeouts. It returns null when
	 * the connection fails or the stream does not decode as an image.
	 */
	public static Bitmap getHttpBitmap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
