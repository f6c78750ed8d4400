/*
 * Collects a withdrawal request to an Alipay account and sends it only after a captcha check and a
 * balance check pass. init reads cellno and the session id from the application's cookie store
 * once, and the click handlers reuse them. The confirm handler makes three blocking HTTP posts in
 * order. The captcha and balance replies fill the shared fields captchaVaildOrNot and userBalance
 * through the two parse methods. A chain of checks on those fields and the form then decides
 * whether the withdrawal post is sent. TimeCount locks the captcha button for about a minute after
 * each request.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class TakeMoneyActivity extends Activity{

	private ImageView back;
	private Button bt_getVerificationCode;//获取验证码按钮
	private Button bt_confirmationSubmission;//确认提交按钮
	/**
	 * Created in onCreate after init has attached the listeners; those listeners read it only when
	 * clicked, so it is set by then.
	 */
	private TimeCount time;
	/**
	 * Both stay empty when the matching cookie is missing, and the requests then send empty
	 * values.
	 */
	private String cellno="";
	private String JSessionID="";
	/**
	 * Kept as text and filled from the validate reply's success field; only the value false, in
	 * any case, blocks the withdrawal, and the field keeps its previous value if the validate call
	 * or its parsing fails.
	 */
	private String captchaVaildOrNot="false";
	private EditText et_inputVerificationCode;
	private EditText et_takeMoney;
	private EditText et_alipayAccount;
	private EditText et_alipayName;
	/**
	 * Set from the balance reply and kept at its last value if that call fails; it starts at 0.0,
	 * so a failed first lookup stops at the under-20 check.
	 */
	private Double userBalance=0.0;
	private boolean proceed=false;
	private TextView tv_money_note;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takemoney);
		init();
		// 60000 ms with 1000 ms ticks, so the captcha button stays locked for about 60 seconds.
		time = new TimeCount(60000, 1000);
	}
		
	public void init(){
		back = (ImageView)findViewById(R.id.back);
		bt_confirmationSubmission  = (Button)findViewById(R.id.bt_confirmationSubmission);
		bt_getVerificationCode  = (Button)findViewById(R.id.bt_getVerificationCode);
		tv_money_note  = (TextView)findViewById(R.id.tv_money_note);
		
		
		
		et_inputVerificationCode  = (EditText)findViewById(R.id.et_inputVerificationCode);
		et_takeMoney  = (EditText)findViewById(R.id.et_takeMoney);
		et_alipayAccount  = (EditText)findViewById(R.id.et_alipayAccount);
		et_alipayName  = (EditText)findViewById(R.id.et_alipayName);

		myApp app = (myApp)getApplication();
		List<Cookie> cookies=app.getCookie().getCookies();
		Cookie cookieTemp=null;
		Cookie cookieTempForJSessionID=null;
		// Linear scan over all cookies with names compared ignoring case; if a name appears more
		// than once, the last match wins.
		for(int i=0;i<cookies.size();i++){
			if(cookies.get(i).getName().equalsIgnoreCase("cellno")){
				cookieTemp = cookies.get(i);
			}
			else if(cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")){
				cookieTempForJSessionID = cookies.get(i);
			}
		}
		if(cookieTemp!=null){
			cellno=cookieTemp.getValue();
		}

		if(cookieTempForJSessionID!=null){
			JSessionID=cookieTempForJSessionID.getValue();
		}
	
		
		back.setOnClickListener(new View.OnClickListener() {
			//返回
			@Override
			public void onClick(View arg0) {
				TakeMoneyActivity.this.finish();
			}
		} );
		
		bt_getVerificationCode.setOnClickListener(new View.OnClickListener() {
			
			
			
			@Override
			public void onClick(View arg0) {
				
				// The countdown starts before the request, so the button locks even if the post
				// fails.
				time.start();
				Log.i("Mobile: ",cellno);
				
				HttpPost postMethod = new HttpPost(Server.service("fetchCaptchaDakota"));
				postMethod.addHeader("Content-Type","application/json");
				JSONObject jsObj = new JSONObject();
				try {
					jsObj.put("cellno",cellno);
					StringEntity se= new StringEntity(jsObj.toString());
					postMethod.setEntity(se);
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			    HttpClient httpClient = new DefaultHttpClient();
			    try {
					// The reply is not read here; the typed code is checked later by the
					// validateCaptcha call on submit.
					httpClient.execute(postMethod); 
				
			    } catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		} );
		
		bt_confirmationSubmission.setOnClickListener(new View.OnClickListener() {
			
			// The posts run one after another and each blocks until its reply is read;
			// captchaVaildOrNot and userBalance must be refreshed before the checks below read
			// them.
			@Override
			public void onClick(View arg0) {
				
				//验证验证码	
				
				HttpPost postMethod = new HttpPost(Server.service("validateCaptcha"));
				postMethod .addHeader("Content-Type","application/json");
				JSONObject jsObj = new JSONObject();
				try {
					jsObj.put("cellno",cellno);
					// The typed code is trimmed, so spaces around it don't cause a mismatch.
					jsObj.put("captchaStr",et_inputVerificationCode.getText().toString().trim());
					StringEntity se= new StringEntity(jsObj.toString());
					postMethod.setEntity(se);
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			    HttpClient httpClient = new DefaultHttpClient();
			    HttpResponse response;
			    try {
					response = httpClient.execute(postMethod); 
					StringBuilder builder = new StringBuilder();
					BufferedReader bufferedReader = new BufferedReader(
					          new InputStreamReader(response.getEntity().getContent()));
					// Lines are joined without separators, which leaves the JSON text intact.
					for (String s = bufferedReader.readLine(); s != null; s = bufferedReader.readLine()) {
							builder.append(s);
					}
					
					String jsonOut=builder.toString();
					parseJsonMulti(jsonOut);	
				
			    } catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				



			    //获取用户余额				
				HttpPost postMethod0 = new HttpPost(Server.service("getUserBalance"));
				postMethod0.addHeader("Content-Type","application/json");
				// The user for the balance call is identified only by the session cookie; the body
				// is the empty JSON object {}.
				postMethod0.setHeader("Cookie","JSESSIONID="+JSessionID);		
				JSONObject postObj = new JSONObject();
				try{				
				    StringEntity se= new StringEntity(postObj.toString());
					postMethod0.setEntity(se); 
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 	
							
				HttpClient httpClient0 = new DefaultHttpClient();
			    
			    try {
					HttpResponse response0 = httpClient0.execute(postMethod0); 
					StringBuilder builder0 = new StringBuilder();
					BufferedReader bufferedReader0 = new BufferedReader(
					          new InputStreamReader(response0.getEntity().getContent()));
					for (String s = bufferedReader0.readLine(); s != null; s = bufferedReader0.readLine()) {
							builder0.append(s);
					}
					
					String jsonOut0=builder0.toString();
					parseJsonMultiForBalance(jsonOut0);	
				
			    } catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			    
			    
			    //提现
			    if(captchaVaildOrNot.equalsIgnoreCase("false")){
			    	    	
			    	// The first failing check shows its message and ends the click; the order is
			    	// captcha, minimum balance, amount format, amount against balance, account,
			    	// then name.
			    	Toast.makeText(TakeMoneyActivity.this, "验证码错误,请重新输入", Toast.LENGTH_SHORT).show();   	
			    }
			    
			    			    
			    else if(userBalance<20){
			    	// For example, a balance of 19.5 stops here whatever amount was typed.
			    	Toast.makeText(TakeMoneyActivity.this, "您的脸帮账户余额低于20元，暂时不能提现", Toast.LENGTH_SHORT).show(); 

			    }
			    	
			    			    
			    else if(!et_takeMoney.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+")){
			    	// The pattern accepts digits with an optional decimal part, or a leading dot,
			    	// such as 20, 20., 20.5 or .5. It rejects an empty field, signs and exponents,
			    	// so parseDouble in the next check only gets such input.
			    	Toast.makeText(TakeMoneyActivity.this, "请输入正确的提现金额", Toast.LENGTH_SHORT).show();
			    }
			    else if(userBalance<Double.parseDouble(et_takeMoney.getText().toString().trim())){	//确认金额不大于服务端的回传值
			    		
			    	// With a balance of 25.0 and an input of 30, 25.0 < 30.0 reaches here; an
			    	// amount equal to the balance passes.
			    	Toast.makeText(TakeMoneyActivity.this, "您的提现金额大于您现在脸帮账户余额,请重新输入金额", Toast.LENGTH_SHORT).show(); 
			    	
			    }
			    	

			    	
			    
			    else if(et_alipayAccount.getText().toString().equalsIgnoreCase("")){
			    	
			    
			    	// These empty checks compare the untrimmed text, while the payload below sends
			    	// it trimmed.
			    	Toast.makeText(TakeMoneyActivity.this, "支付宝账号不能为空", Toast.LENGTH_SHORT).show(); 	
			    }
			    
			    		    	
			    else if(et_alipayName.getText().toString().equalsIgnoreCase("")){
			    	
			    
			    	Toast.makeText(TakeMoneyActivity.this, "支付宝姓名不能为空", Toast.LENGTH_SHORT).show(); 	
			    }
			    
			        	
			    else{
			    	
			    	//验证成功,提现申请提交
			    	
					HttpPost postMethod2 = new HttpPost(Server.service("submitWithdrawRequest"));
					postMethod2.addHeader("Content-Type","application/json");
					postMethod2.setHeader("Cookie","JSESSIONID="+JSessionID);		
					JSONObject postObj2 = new JSONObject();
					try{
						// The amount is sent as the trimmed string, not as a number, and the body
						// is encoded as UTF-8 so non-ASCII names are carried.
						postObj2.put("withdrawAmt", et_takeMoney.getText().toString().trim());
						postObj2.put("aliAccount", et_alipayAccount.getText().toString().trim());
						postObj2.put("aliID", et_alipayName.getText().toString().trim());
					    StringEntity se2= new StringEntity(postObj2.toString(),"UTF-8");
						postMethod2.setEntity(se2);
						
					}catch (JSONException e1) {
						e1.printStackTrace();
					}catch (UnsupportedCharsetException e) {
						e.printStackTrace();
					} 	
				    HttpClient httpClient2 = new DefaultHttpClient();

				    HttpResponse response2;				    
				    try {
						response2 = httpClient2.execute(postMethod2); 
						StringBuilder builder2 = new StringBuilder();
						BufferedReader bufferedReader2 = new BufferedReader(
						          new InputStreamReader(response2.getEntity().getContent()));
						for (String s = bufferedReader2.readLine(); s != null; s = bufferedReader2.readLine()) {
								builder2.append(s);
						}
						// Server.succeeded judges the raw reply text; on failure the screen stays
						// open for another try.
						if (!Server.succeeded(builder2.toString())) {
							Toast.makeText(TakeMoneyActivity.this, "提现申请失败,请稍后再试", Toast.LENGTH_SHORT).show();
							return;
						}
						
						Toast.makeText(TakeMoneyActivity.this, "提现成功,如通过我们的审核，将在两个工作日内打入金额到您支付宝账户", Toast.LENGTH_SHORT).show(); 
						// The screen closes only after a reported success; an I/O error leaves the
						// form as it was, with no message.
						TakeMoneyActivity.this.finish();
					
				    } catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

			    }
			    
			    
			    
				
			}
		} );
		
		tv_money_note.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This screen is not finished, so going back returns to the form.
				Intent intent = new Intent(TakeMoneyActivity.this,CashNoteActivity.class);
				TakeMoneyActivity.this.startActivity(intent);
				
			}
		});
		
	}//init
	
	
	public void parseJsonMulti(String strResult) {
		try {
			JSONObject obj = new JSONObject(strResult);
			// getString also accepts a boolean true or false and returns it as text; a missing key
			// throws and leaves the previous value.
			captchaVaildOrNot=obj.getString("success");
			

		
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}
	
	public void parseJsonMultiForBalance(String strResult) {
		try {
			JSONObject obj0 = new JSONObject(strResult);
			// Expected shape is {"contenet":{"list":[{"userBalance":...}]}}, and only the first
			// list entry is read.
			JSONObject obj0Contenet=obj0.getJSONObject("contenet");
			JSONArray list=obj0Contenet.getJSONArray("list");
			JSONObject obj0list=(JSONObject)list.get(0);
			
			// An empty list, a missing key or a non-numeric value throws JSONException, which is
			// logged and leaves userBalance unchanged.
			userBalance=obj0list.getDouble("userBalance");


		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}
	
	
    /**
     * Countdown bound to the enclosing activity's captcha button: onTick runs about once a second
     * and onFinish runs once at the end.
     */
    class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			bt_getVerificationCode.setText("重新验证");
			bt_getVerificationCode.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Clickable is turned off on every tick; the seconds use integer division, so 59400 ms
			// left shows 59秒.
			bt_getVerificationCode.setClickable(false);
			bt_getVerificationCode.setText( millisUntilFinished/1000+"秒");
		}
    }

}
