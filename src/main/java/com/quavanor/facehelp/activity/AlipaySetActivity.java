/*
 * Loads the user's Alipay account details when the screen opens and posts the edited values back
 * on save. The session id is taken from the application object's JSESSIONID cookie and sent as a
 * Cookie header with both requests. A successful save opens the account settings screen and closes
 * this one, so that screen's onCreate fetches the settings again and shows the new values.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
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

public class AlipaySetActivity extends Activity 
{
	private ImageView back;
	private Button bt_save;
	private EditText et_alipayAccountName,et_account;
	
	private String JSessionID = ""; //会话的sessionID
	/**
	 * Raw body of the getAliInfo response. It stays empty if the request fails, so parsing throws
	 * and both fields keep their layout text.
	 */
	private String useAliInfoDetail = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipayset);
		
		myApp myapp = (myApp) getApplication();
		List<Cookie> cookies = myapp.getCookie().getCookies();
		Cookie cookieJSessionID = null;
		// If several cookies match JSESSIONID ignoring case, the last one is used.
		for (int i = 0; i < cookies.size(); i++) 
		{
			if (cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")) 
			{
				cookieJSessionID = cookies.get(i);
			}
		}
		if (cookieJSessionID != null) 
		{
			JSessionID = cookieJSessionID.getValue();
		}
		
		HttpPost postMethod = new HttpPost(Server.service("getAliInfo"));
		postMethod.addHeader("Content-Type", "application/json");
		postMethod.setHeader("Cookie", "JSESSIONID=" + JSessionID);
		JSONObject jsonObject = new JSONObject();
		try
		{
			// The body is an empty JSON object, so the request carries nothing beyond the session
			// cookie.
			StringEntity stringEntity = new StringEntity(
					jsonObject.toString());
			postMethod.setEntity(stringEntity);
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		HttpClient httpClient = new DefaultHttpClient();
		try 
		{
			HttpResponse response = httpClient.execute(postMethod);
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							response.getEntity().getContent()));
			for (String s = reader.readLine(); s != null; s = reader
					.readLine()) {
				builder.append(s);
			}
			useAliInfoDetail = builder.toString();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 

		// The views must be bound before parsing fills them; otherwise setText would be called on
		// null.
		init();
		parseJsonMultiForAliInfo(useAliInfoDetail); 
		
	}
	
	public void init() 
	{
		back = (ImageView) findViewById(R.id.back);
		bt_save = (Button) findViewById(R.id.bt_save);
		et_alipayAccountName = (EditText) findViewById(R.id.et_alipayAccountName);
		et_account = (EditText) findViewById(R.id.et_account);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		bt_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				HttpPost postMethod = new HttpPost(Server.service("changeAlipay"));
				postMethod.addHeader("Content-Type", "application/json");
				postMethod.setHeader("Cookie", "JSESSIONID=" + JSessionID);
				JSONObject jsonObject = new JSONObject();
				try
				{
					// et_account supplies aliAccount and et_alipayAccountName supplies aliID,
					// matching how parseJsonMultiForAliInfo filled them; both values are trimmed
					// first.
					jsonObject.put("aliAccount", et_account.getText().toString().trim());
					jsonObject.put("aliID", et_alipayAccountName.getText().toString().trim());
					StringEntity stringEntity = new StringEntity(
							jsonObject.toString(), "UTF-8");
					postMethod.setEntity(stringEntity);
				} catch (JSONException e1) {
					e1.printStackTrace();
				} 
				catch (UnsupportedCharsetException e) 
				{
					e.printStackTrace();
				}
				HttpClient httpClient = new DefaultHttpClient();
				// Becomes true only when Server.succeeded accepts the response body. Any exception
				// leaves it false, so the user sees a toast and can try again.
				boolean saved = false;
				try 
				{
					HttpResponse response = httpClient.execute(postMethod);
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(
									response.getEntity().getContent()));
					for (String s = reader.readLine(); s != null; s = reader
							.readLine()) {
						builder.append(s);
					}
					saved = Server.succeeded(builder.toString());

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				if (!saved) {
					Toast.makeText(AlipaySetActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent intent = new Intent(AlipaySetActivity.this,AccountSetActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**
	 * Reads aliAccount and aliID from the first element of contenet.list. An empty list or a
	 * missing key throws JSONException, which is printed. Because both reads happen before either
	 * setText, a missing aliID leaves both fields unset.
	 */
	public void parseJsonMultiForAliInfo(String strResult) 
	{
		try
		{
			JSONObject jsonObj = new JSONObject(strResult);
			JSONObject content = jsonObj.getJSONObject("contenet");
			JSONArray listOfUsers = content.getJSONArray("list");

			JSONObject thisUser = (JSONObject) listOfUsers.get(0);

			//初始化界面
			String aliAccount = thisUser.getString("aliAccount");
			String aliID = thisUser.getString("aliID");
			et_account.setText(aliAccount);
			et_alipayAccountName.setText(aliID);

		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
}
