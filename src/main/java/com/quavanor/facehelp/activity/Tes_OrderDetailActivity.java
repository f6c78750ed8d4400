/*
 * Shows a confirm and decline pair for an order: confirming cancels the order on the server, and
 * declining moves on to another order-detail screen. The cancel handler reads the session id and
 * order number from the application's cookie store at click time and posts them. Only on a reply
 * that Server.succeeded accepts does it open the tab host and close this screen; otherwise the
 * user stays here with a message.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.util.Server;
import com.quavanor.facehelp.act.TabHostActvity;
import com.quavanor.facehelp.application.myApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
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

public class Tes_OrderDetailActivity extends Activity{

	private TextView tv_comfirm;
	private TextView tv_no;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tes_orderdetail);
		init();
	}
	
	/**
	 * Must run after setContentView, since both views are looked up in the tes_orderdetail layout.
	 */
	public void init(){
		tv_comfirm = (TextView)findViewById(R.id.tv_comfirm);
		tv_no = (TextView)findViewById(R.id.tv_no);

			
		tv_comfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				//取消服务
				
				myApp app = (myApp)getApplication();
				List<Cookie> cookies=app.getCookie().getCookies();
				Cookie cookieTemp=null;
				Cookie cookieOrderNo=null;
				
				// Cookies are read again on each click, so a changed orderNo cookie is picked up;
				// with duplicate names the last match wins.
				for(int i=0;i<cookies.size();i++){
					if(cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")){
						cookieTemp = cookies.get(i);
					} 
					else if(cookies.get(i).getName().equalsIgnoreCase("orderNo")){
						cookieOrderNo = cookies.get(i);
					}
				}
				
				// A missing cookie leaves an empty string, which is still sent.
				String JSessionID="";
				String orderNo="";
				if(cookieTemp!=null){
					JSessionID=cookieTemp.getValue();
				}
				
				if(cookieOrderNo!=null){
					orderNo=cookieOrderNo.getValue();
				}			    				    		
			    
				HttpPost postMethod = new HttpPost(Server.service("cancelOrder"));			
				postMethod.addHeader("Content-Type","application/json");
				postMethod.setHeader("Cookie","JSESSIONID="+ JSessionID);		
				JSONObject jsObj = new JSONObject();
				try {
					jsObj.put("orderNo",orderNo);
					// The UTF-8 body carries the single field orderNo.
					StringEntity se= new StringEntity(jsObj.toString(),"UTF-8");
					postMethod.setEntity(se);			
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedCharsetException e) {
					e.printStackTrace();
				}
			    HttpClient httpClient = new DefaultHttpClient();
			    HttpResponse response=null;
			    // Stays null when the post, the read or the JSON parse fails; every such path
			    // still reaches the succeeded check below, and a parse failure shows no toast of
			    // its own.
			    JSONObject responseJson=null;
			    try {
					response = httpClient.execute(postMethod); 
					StringBuilder builder = new StringBuilder();
					BufferedReader bufferedReader = new BufferedReader(
					          new InputStreamReader(response.getEntity().getContent()));
					for (String s = bufferedReader.readLine(); s != null; s = bufferedReader.readLine()) {
							builder.append(s);
					}
					
					String jsonOut=builder.toString();
					responseJson = new JSONObject(jsonOut);

				
			    } catch (ClientProtocolException e) {
					Toast.makeText(Tes_OrderDetailActivity.this, "Exception:", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(Tes_OrderDetailActivity.this, "Exception:"+e.getMessage(), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}			    
			    // Only a reply accepted here leads on to the tab host; any other outcome keeps
			    // this screen open.
			    if (!Server.succeeded(responseJson)) {
			    	Toast.makeText(Tes_OrderDetailActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
			    	return;
			    }
			    		    
			    Intent intent = new Intent(Tes_OrderDetailActivity.this,TabHostActvity.class);
				Tes_OrderDetailActivity.this.startActivity(intent);	
				// finish removes this screen, so going back from the tab host does not land here.
				Tes_OrderDetailActivity.this.finish();
			}
			});
		
		tv_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Declining also finishes this screen, so the other order-detail screen replaces
				// it instead of stacking on top of it.
				Intent intent1 = new Intent(Tes_OrderDetailActivity.this,Fivs_OrderDetailActivity.class);
				Tes_OrderDetailActivity.this.startActivity(intent1);
				Tes_OrderDetailActivity.this.finish();
			}
		});

	}	
}
