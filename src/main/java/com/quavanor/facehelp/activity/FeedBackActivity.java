/*
 * Sends free-text feedback to the submitFeedback service and returns to SetActivity. onCreate
 * reads the JSESSIONID value from myApp's cookies once, and the submit listener reuses it for the
 * Cookie header. The back icon and a completed submit both start a new SetActivity and finish this
 * one.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.util.Server;
import com.quavanor.facehelp.application.myApp;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity {
	private ImageView back;
	private Button bt_submit;
	private EditText et_feedback;
	private String cellno = "";
	private String JSessionID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		myApp my = (myApp) getApplication();
		List<Cookie> cookies =  my.getCookie().getCookies();
		Cookie cookieTempForJSessionID = null;
		// The name is matched case-insensitively, and with duplicates the last one wins. With no
		// match the session id stays empty and the header becomes "JSESSIONID=".
		for (int i = 0; i < cookies.size(); i++) {
			if(cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")){
				cookieTempForJSessionID = cookies.get(i);
			}
		}
		if(cookieTempForJSessionID != null){
			JSessionID = cookieTempForJSessionID.getValue();
		}
		init();
	}
	public void init(){
		back = (ImageView) findViewById(R.id.back);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		//后退事件
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedBackActivity.this,SetActivity.class);
				FeedBackActivity.this.startActivity(intent);
				FeedBackActivity.this.finish();
			}
		});
		//提交事件
		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//网络处理	
				//设置连接服务器的路径
				HttpPost postMethod = new HttpPost(Server.service("submitFeedback")); 
				postMethod.addHeader("Content-Type","application/json");
				postMethod.setHeader("Cookie", "JSESSIONID=" + JSessionID);
				//传递参数
				JSONObject jsonGet = new JSONObject();
				try {
					//往json对象中添加数据
					jsonGet.put("feedback", et_feedback.getText().toString());
					postMethod.setEntity(new StringEntity(jsonGet.toString(), "UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (UnsupportedCharsetException e) {
					e.printStackTrace();
				}
				//设置获取httpclient对象
				HttpClient httpClient = new DefaultHttpClient();
				try {
					// The response is not read, so the thanks path below runs whenever execute
					// returns, whatever the server replied.
					httpClient.execute(postMethod);                        
				} catch (ClientProtocolException e1) {
					// ClientProtocolException is a subclass of IOException and is caught first.
					// This branch only logs, then falls through to the thanks message and
					// navigation.
					e1.printStackTrace();
				} catch (IOException e1) {
					// Any other I/O failure shows a connection-failure toast and keeps the user on
					// this screen with the typed text intact.
					e1.printStackTrace();
					Toast.makeText(FeedBackActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(FeedBackActivity.this, "谢谢您提出的宝贵意见", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(FeedBackActivity.this,SetActivity.class);
				FeedBackActivity.this.startActivity(intent);
				FeedBackActivity.this.finish();
			}
		});
	}
}
