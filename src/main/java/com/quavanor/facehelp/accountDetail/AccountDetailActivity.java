/*
 * Shows the user's account balance and transaction history. onCreate takes the JSESSIONID value
 * from the application's stored cookies, posts an empty JSON object with that session cookie to
 * the getAccountTransactionDetail service, and reads the whole reply before continuing.
 * parseJsonMulti then fills the transaction array and the balance string from the reply. Only
 * after that does init bind them to the views, so init must run after parsing. If the request or
 * parsing fails, the fields keep their defaults and init shows an empty balance and an empty list.
 */
package com.quavanor.facehelp.accountDetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.util.Server;
import com.quavanor.facehelp.application.myApp;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDetailActivity extends Activity{
	
	private ListView mlistview;
	private int orderCount = 0 ;
	private TextView account_bal;
	private ImageView back;
	private String cellNo = "";
	private String JSessionID = "";
	private String accountOverviewDetailStr = "";
	private String balanceStr = "";
	/**
	 * Stays null when the request or parsing fails; the adapter counts null as zero rows.
	 */
	private JSONArray transactionDetailsArray;
	private AccountDetailAdapter accountDetailAdapter;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.accountdetail);
	        
	        myApp myapp=(myApp) getApplication();
	        
	        List<Cookie> cookies = myapp.getCookie().getCookies();
	        
	        Cookie cookieJSessionID = null;
	        
	        // The loop has no break, so if several cookies are named JSESSIONID (compared
	        // case-insensitively), the last one in the list wins.
	        for(int i = 0; i<cookies.size();i++){
	        	if(cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")){
	        		cookieJSessionID = cookies.get(i);
	        	}
	        }
	        
	        // Without a matching cookie JSessionID stays empty and the header below is sent as
	        // just "JSESSIONID=".
	        if(cookieJSessionID !=  null){
	        	JSessionID = cookieJSessionID.getValue();
	        }
		        
			HttpPost postMethod = new HttpPost(Server.service("getAccountTransactionDetail"));					
			postMethod.addHeader("Content-Type","application/json");
			postMethod.setHeader("Cookie","JSESSIONID="+JSessionID);		
			JSONObject jsonObject = new JSONObject();
	      
			try {
				postMethod.setEntity(new StringEntity(jsonObject.toString()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}				

			HttpClient httpClient = new DefaultHttpClient();
			// Execute HTTP Post Request
			try {
				HttpResponse response = httpClient.execute(postMethod);
				StringBuilder builder = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		        // Lines are joined without separators, which makes no difference to a JSON body.
		        for (String line = br.readLine(); line != null; line = br.readLine()) {
		            builder.append(line);
		        }
		        accountOverviewDetailStr =  builder.toString();
		        parseJsonMulti(accountOverviewDetailStr);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// This is also reached after either caught exception, so the connection manager is
			// shut down when the network call fails too.
			httpClient.getConnectionManager().shutdown();
		
		init();
	}
	 
	 public void parseJsonMulti(String strResult) {
			try {
				// Expects a top-level object whose key "contenet" holds a "list" array; a missing
				// key throws JSONException and leaves the fields unchanged.
				JSONObject content = new JSONObject(strResult).getJSONObject("contenet");
				transactionDetailsArray = content.getJSONArray("list");
				orderCount = transactionDetailsArray.length();
				// The balance comes from the first list entry. An empty list throws here after the
				// array and count are already set, so the list still binds but the balance stays
				// empty.
				balanceStr = ((JSONObject)content.getJSONArray("list").get(0)).getString("userBalance");				
			} catch (JSONException e) {
				System.out.println("Jsons parse error !");
				e.printStackTrace();
			}
		}
		
	 public void init(){
		 back = (ImageView)findViewById(R.id.back);
		 back.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				finish(); 
			}			 
		 });
		 account_bal = (TextView)findViewById(R.id.account_bal);
		 account_bal.setText("您的账户余额为：￥"+balanceStr+"元");
		 mlistview = (ListView)findViewById(R.id.mlistView);
		 accountDetailAdapter = new AccountDetailAdapter(this,transactionDetailsArray);
		 mlistview.setAdapter(accountDetailAdapter);

	 }

}
