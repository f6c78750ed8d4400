/*
 * Shows one order's details to a visitor who is not logged in. onCreate takes the orderNo cookie
 * from the application's cookie store and posts it as JSON with no session header. It keeps the
 * raw body in orderDetail; init then binds the views and click handlers, and parseJsonMulti fills
 * the views. Tapping the publisher photo, the call icon or the take-order button only prompts for
 * login, and the take-order dialog can open LoginActivity. parseJsonMulti also works out the
 * minutes since the order was published, and a background thread writes that figure into a
 * progress bar whose maximum is the order's total duration.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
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

public class view_OrderDetailActivity extends Activity {
	
	private ImageView back;
	private ImageView photo_man;
	private ImageView callout;
	private TextView task_head;
	private TextView nickname;
	private TextView task_location;
	private TextView task_detail;
	private TextView task_duration;
	private TextView tv_get_orderNumber;
	private TextView tv_good_evaluateNumber;
	private TextView task_money;
	private TextView genderNotMatch;
	
	
	private Button bt_get_order;

	private TextView task_progress;
	private ImageView icon_gender;
	private ProgressBar rectangleProgressBar;
	
	/**
	 * Assigned only after the full body has been read; if the request fails it stays "", and
	 * parseJsonMulti reports a JSON error.
	 */
	private String orderDetail = "";
	
	private String urlToIconImages = Server.images();
	
	private String schoolID= "";
	private String publiserID = "";
	/**
	 * Written by parseJsonMulti before the progress thread starts, and read repeatedly by that
	 * thread.
	 */
	private int elapsedmMins;
	private String userGender="";
	
	private String errorCode = "0000";
	
	private Bundle bundleToUserDetail;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_orderdetail);
		bundleToUserDetail = new Bundle();

		// 连接服务器，根据这个orderNo,获取订单详细信息
		myApp myapp = (myApp) getApplication();
		List<Cookie> cookies = myapp.getCookie().getCookies();
		Cookie cookieOrderNo = null;
		// If several cookies are named orderNo, the last one in the list is used.
		for (int i = 0; i < cookies.size(); i++) {
			if (cookies.get(i).getName().equalsIgnoreCase("orderNo")) {
				cookieOrderNo = cookies.get(i);
			}
		}
		
		// With no orderNo cookie, an empty string is still sent as the order number.
		String orderNoToCheck = "";
		if (cookieOrderNo != null) {
			orderNoToCheck = cookieOrderNo.getValue();
		}
		
		// No Cookie header is set, so the server sees this request without any session.
		HttpPost postMethod = new HttpPost(Server.service("viewGeneralOrderByIDWithoutLogin"));
		postMethod.addHeader("Content-Type", "application/json");

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orderNo", orderNoToCheck);
			StringEntity se = new StringEntity(jsonObject.toString());
			postMethod.setEntity(se);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpClient client = new DefaultHttpClient(); 
			try {
				HttpResponse httpResponse = client.execute(postMethod);
				String line = null;
				StringBuilder builder = new StringBuilder();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()));
				line = bufferedReader.readLine();
				while (line != null) {
					builder.append(line);
					line = bufferedReader.readLine();
				}
				orderDetail = builder.toString();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
		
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

		bt_get_order = (Button) findViewById(R.id.bt_get_order);
		task_progress = (TextView) findViewById(R.id.task_progress);
		icon_gender = (ImageView) findViewById(R.id.icon_gender);
		genderNotMatch = (TextView) findViewById(R.id.genderNotMatch);
		
		rectangleProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// Determinate mode is needed for the setMax and setProgress calls in parseJsonMulti to
		// show actual progress.
		rectangleProgressBar.setIndeterminate(false);//设置ProgressBar是否采用不明确进度
		rectangleProgressBar.setVisibility(View.VISIBLE);
		
		// 点击返回BACK
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				view_OrderDetailActivity.this.finish();

			}
		});
		// 点击photo_man---没登陆，不能查看这么详细，提示登录
		photo_man.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(view_OrderDetailActivity.this, "亲，请您先登录",
						Toast.LENGTH_SHORT).show();
			}
		});

		// 拨打电话---没登陆，不能查看这么详细，提示登录
		callout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(view_OrderDetailActivity.this, "亲，请您先登录",
						Toast.LENGTH_SHORT).show();
			}
		});

		// 点击“领取订单”--写弹窗---提示登录后才能领取
		bt_get_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				//-------------------------------------弹窗提示验证---------------------------------------
				final AlertDialog dialog = new AlertDialog.Builder(
						view_OrderDetailActivity.this).create();
				LayoutInflater inflater = LayoutInflater
						.from(view_OrderDetailActivity.this);
				View dialogView = inflater
						.inflate(R.layout.dialog_login, null);

				// 验证，两个button---登录，取消
				TextView tv_comfirm = (TextView) dialogView
						.findViewById(R.id.tv_comfirm);
				TextView tv_cancle = (TextView) dialogView
						.findViewById(R.id.tv_cancle);
				dialog.setView(dialogView);
				// Back and outside taps cannot dismiss the dialog, so only the two text views
				// inside it close it.
				dialog.setCancelable(false);
				dialog.show();

				// 点击取消
				tv_cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				
				// 点击登录
				tv_comfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(view_OrderDetailActivity.this,
								LoginActivity.class);
						startActivity(intent);
						// Finishing after starting LoginActivity means pressing back from the
						// login screen does not return to this order.
						view_OrderDetailActivity.this.finish();
					}
				});

			}
		});

	}

	/*
	 * 处理获得的信息
	 */
	public void parseJsonMulti(String strResult) {
		// Expects contenet.list with the order as its first element; any missing key or an empty
		// list throws JSONException and ends the parse at that point.
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			JSONObject content = jsonObj.getJSONObject("contenet");
			JSONArray listOfOrders = content.getJSONArray("list");
			JSONObject thisOrder = (JSONObject) listOfOrders.get(0);
			String thisOrderTitle = thisOrder.getString("orderTitle");
			String publisherIcon = thisOrder.getString("publisherIcon");
			// The value is discarded, but getString still throws when schoolID is absent, which
			// stops the parse before any view is set.
			thisOrder.getString("schoolID").trim();
			// getInt throws JSONException when orderGender is missing or cannot be read as a
			// number.
			String requiredGender = thisOrder.getInt("orderGender") + "";
			int orderStatus = Integer.parseInt(thisOrder.getString("staus"));
			String publisherGender = thisOrder.getString("publisherGender").trim();
			
			//隐藏性别冲突提示
			genderNotMatch.setVisibility(View.GONE);
			
			
				// Only status 2 counts as finished; every other number shows the in-progress text.
				if (orderStatus != 2) {
					task_progress.setText("任务进行中");
					
				} else if(orderStatus==2){
					task_progress.setText("已完成");
				}
				
			//设置性别
				if(publisherGender.equalsIgnoreCase("1")) {
					icon_gender.setImageResource(R.drawable.icon_boy);
				} else if(publisherGender.equalsIgnoreCase("2")) {
					icon_gender.setImageResource(R.drawable.icon_girl);
				}
			
			String timeStart = thisOrder.getString("orderPublishTime");
			// The publish time is parsed in the device's default time zone, and a mismatched
			// format raises the ParseException caught below.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date orderStartDate = sdf.parse(timeStart);
			Date currentTime = new Date();
			// For example, a diff of 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, which
			// gives elapsedmMins = 1440 + 60 + 1 = 1501. The seconds are dropped, so the result
			// equals diff / 60000 truncated.
			long diff = currentTime.getTime() - orderStartDate.getTime();
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
			long mins = (diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)
					/ (1000 * 60);
			elapsedmMins = (int) (1440 * days + 60 * hours + mins);
			
			
			publiserID = thisOrder.getString("publisherID");

			
			Bitmap bitmap = getHttpBitmap(urlToIconImages + publisherIcon);
			photo_man.setImageBitmap(bitmap);
			photo_man.setAdjustViewBounds(true);
			photo_man.setMaxHeight(120);
			photo_man.setMaxWidth(120);

			nickname.setText(thisOrder.getString("publisherNickname").trim()); // nickname
			task_location.setText(thisOrder.getString("orderDestination").trim()); // task_location
			task_detail.setText(thisOrder.getString("orderDescription").trim()); // task_detail
			task_duration.setText(thisOrder.getString("orderTotalDuration").trim() + "分钟"); // task_duration
			tv_get_orderNumber.setText(thisOrder.getString("totoalJie").trim()); // tv_get_orderNumber
			tv_good_evaluateNumber.setText(thisOrder.getString("good").trim()); // tv_good_evaluateNumber
			task_money.setText("￥" + thisOrder.getString("orderMoney").trim()); // task_money
			task_head.setText(thisOrderTitle); // task_head

			//获取当前订单的总时长
			rectangleProgressBar.setIndeterminate(false);
			rectangleProgressBar.setVisibility(View.VISIBLE);
			// The maximum is the total duration in minutes, which is also shown with the 分钟 suffix
			// above. setProgress clamps to this maximum, so for example 1501 elapsed minutes
			// against a 60-minute order fills the bar.
			rectangleProgressBar.setMax(Integer.parseInt(thisOrder.getString("orderTotalDuration").trim()));
			rectangleProgressBar.setProgress(0);
			
			// Once a second, for i from 0 to 18, the thread sets the same precomputed
			// elapsedmMins, which is never recomputed here. After the twentieth sleep it makes the
			// bar visible and exits, about 20 seconds in.
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					int i = 0;
					while(i<20) {
						try{
							Thread.sleep(1000);
							if (i == 19) {
								rectangleProgressBar.setVisibility(View.VISIBLE);
								return;
							}
							rectangleProgressBar.setProgress(elapsedmMins);
						} catch (Exception e) {
							e.printStackTrace();
						}
						i++;
					}
				}
			}).start();
			

		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// 下载图片
	public static Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Each of connect and read times out after 5000 ms. The method returns null when an
		// IOException occurs or when BitmapFactory cannot decode the downloaded data.
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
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
