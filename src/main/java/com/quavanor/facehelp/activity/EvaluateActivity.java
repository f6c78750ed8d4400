/*
 * Lets the user rate whoever completed an order and posts that rating to the server. onCreate
 * reads the order title and the completer's nickname from the launching intent's extras. init
 * wires three face icons, which set the shared rating field and swap their backgrounds, plus a
 * confirm button. On confirm, the order number, session id and school id are read from the cookies
 * held by myApp, and the rating is sent as JSON to the rateOrdertaker service. Only a reply that
 * Server.succeeded accepts closes this screen and OrderActivity and opens TabHostActvity.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.util.Server;
import com.quavanor.facehelp.act.TabHostActvity;
import com.quavanor.facehelp.application.myApp;
import com.quavanor.facehelp.order.OrderActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends Activity {
	private Button bt_confirm;
	private ImageView evaluate_logo_bad,evaluate_logo_normal,evaluate_logo_good;
	private TextView tv_order;
	/**
	 * Selected face: -1 is bad, 0 is normal and 1 is good. It starts at 0, so confirming without
	 * tapping a face sends "normal".
	 */
	private int rating = 0;
	private String schoolID = "";
	private String orderTitle = "";
	private String reciverNickname = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate);
		//接收目的   订单名称
		Intent intent = getIntent();
		// getExtras returns null when the intent carries no extras, so the launcher must supply a
		// bundle. A missing key leaves its field null, and the prompt text then shows "null".
		Bundle bundle = intent.getExtras();
		this.orderTitle = bundle.getString("orderTitle");
		this.reciverNickname = bundle.getString("reciverNickname");
		init();
	}
	public void init(){
		bt_confirm = (Button) findViewById(R.id.bt_confirm_evaluate);
		evaluate_logo_bad = (ImageView) findViewById(R.id.evaluate_logo_bad);
		evaluate_logo_normal = (ImageView) findViewById(R.id.evaluate_logo_normal);
		evaluate_logo_good = (ImageView) findViewById(R.id.evaluate_logo_good);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_order.setText("您的订单："+this.orderTitle+"，已被"+reciverNickname+"完成。快去给TA做个评价吧！");
		evaluate_logo_bad.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Each face listener resets the other two icons to their plain drawables and gives
				// its own icon the _pre drawable, so exactly one face looks selected after any
				// tap.
				evaluate_logo_normal.setBackgroundResource(R.drawable.evaluate_btn_normal);
				evaluate_logo_good.setBackgroundResource(R.drawable.evaluate_btn_good);
				evaluate_logo_bad.setBackgroundResource(R.drawable.evaluate_btn_bad_pre);
				rating = -1;
			}
		});
		evaluate_logo_normal.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				evaluate_logo_bad.setBackgroundResource(R.drawable.evaluate_btn_bad);
				evaluate_logo_good.setBackgroundResource(R.drawable.evaluate_btn_good);
				evaluate_logo_normal.setBackgroundResource(R.drawable.evaluate_btn_normal_pre);
				rating = 0;
			}
		});
		evaluate_logo_good.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				evaluate_logo_bad.setBackgroundResource(R.drawable.evaluate_btn_bad);
				evaluate_logo_normal.setBackgroundResource(R.drawable.evaluate_btn_normal);
				evaluate_logo_good.setBackgroundResource(R.drawable.evaluate_btn_good_pre);
				rating = 1;
			}
		});
		bt_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//JSessionID
				myApp my = (myApp) getApplication();
				List<Cookie> cookies =  my.getCookie().getCookies();
				Cookie cookieTempForOrderNo = null;
				Cookie cookieTempForJSessionID = null;
				Cookie cookieTempForSchoolID = null;
				// Names are matched case-insensitively, and if a name appears twice the later
				// cookie wins. An absent cookie leaves its value as the empty string set below,
				// and that empty value is still sent.
				for (int i = 0; i < cookies.size(); i++) {
					if(cookies.get(i).getName().equalsIgnoreCase("orderNo")){
						cookieTempForOrderNo = cookies.get(i);
					}else if(cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")){
						cookieTempForJSessionID = cookies.get(i);
					}else if(cookies.get(i).getName().equalsIgnoreCase("schoolID")){
						cookieTempForSchoolID = cookies.get(i);
					}
				}
				String orderNo ="";
				if(cookieTempForOrderNo != null){
					orderNo = cookieTempForOrderNo.getValue();
				}
				String JSessionID = "";
				if(cookieTempForJSessionID != null){
					JSessionID = cookieTempForJSessionID.getValue();
				}
				if(cookieTempForSchoolID != null){
					schoolID = cookieTempForSchoolID.getValue();
				}
				//网络处理	
				//设置连接服务器的路径
				HttpPost postMethod = new HttpPost(Server.service("rateOrdertaker")); 
				postMethod.addHeader("Content-Type","application/json");
				// setHeader replaces any existing Cookie header, so only the session id travels in
				// it; the order number goes in the JSON body instead.
				postMethod.setHeader("Cookie", "JSESSIONID="+JSessionID);
				//传递参数
				JSONObject jsonGet = new JSONObject();
				try {
					//往json对象中添加数据
					String ratingStr = "good";
					jsonGet.put("orderNo", orderNo);
					// Maps rating to the wire value: -1 gives "bad", 0 gives "normal", and
					// anything else keeps "good".
					if(rating == -1){
						ratingStr = "bad";
					}else if(rating == 0){
						ratingStr = "normal";
					}
					jsonGet.put("rating", ratingStr);
					// A StringEntity built without a charset argument uses the library's default
					// encoding.
					postMethod.setEntity(new StringEntity(jsonGet.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				//设置获取httpclient对象
				HttpClient httpClient = new DefaultHttpClient();
				// Stays false if execute or the read throws, so a network error takes the same
				// failure path below as a reply that Server.succeeded rejects.
				boolean rated = false;
				try {
					HttpResponse response = httpClient.execute(postMethod);                        
					StringBuilder builder = new StringBuilder();   
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent())); 
					// Lines are joined without separators, which leaves the meaning of a JSON body
					// unchanged.
					for(String s=reader.readLine();s!=null;s=reader.readLine())
					{
						builder.append(s); 
					}
					rated = Server.succeeded(builder.toString());
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (!rated) {
					Toast.makeText(EvaluateActivity.this, "评分失败，请重试", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(EvaluateActivity.this, "谢谢，您对接单人的评分已生效！", Toast.LENGTH_LONG).show();
				// OrderActivity.instance is dereferenced without a check, so this path requires an
				// OrderActivity to have stored itself there. It is closed so that going back does
				// not return to the finished order.
				OrderActivity.instance.finish();
				Intent intent = new Intent(EvaluateActivity.this,TabHostActvity.class);
				EvaluateActivity.this.startActivity(intent);
				EvaluateActivity.this.finish();
			}
		});
		
	}
	
}
