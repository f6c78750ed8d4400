/*
 * Registration screen. Tapping get-code first posts the mobile number to checkAccountExist. If the
 * number is not already taken, it posts the number to fetchCaptchaDakota and starts a 60-second
 * countdown on the button, unless the reply reports a rate limit or a bad format. Replies are
 * parsed into three string flags shared between the click handler and the parse methods, so the
 * parse must run before the flags are read. Tapping register stores the number and password in
 * myApp, checks that all four fields are filled and the passwords match, asks validateCaptcha to
 * confirm the code, then opens PersonalInformationActivity.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 注册
 */
public class RegisterActivity extends Activity{
	
	private ImageView back;
	private Button bt_tongYiBingZhuCe,bt_getVerificationCode;
	private EditText et_mobile,et_password,et_comfirmPassword,et_inputVerificationCode;
	/**
	 * Non-empty flags for the four inputs, recomputed from the trimmed text on each register tap.
	 */
	private boolean mobileInput=false;
	private boolean passwordInput=false;
	private boolean comfrimPasswordInput=false;
	private boolean inputVerificationCodeInput=false;
	
	private TimeCount time;
	
	private TextView tv_faceHelpRegistrationAgreement;
	
	/**
	 * Reply flags are kept as strings and compared ignoring case. accountExist holds the success
	 * value from checkAccountExist; its start value "true" lets the flow continue when no reply
	 * was parsed.
	 */
	private String accountExist="true";
	/**
	 * Set to "true" only by parseJsonMultiForFrequentCheck, and reset to "false" before each
	 * captcha request.
	 */
	private String requestTooFrequent="false";
	private String invalidCellFormat="false";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		init();
		// Created after init, so the button the timer writes to is already bound: 60 000 ms in
		// total, with a tick every 1 000 ms.
		time=new TimeCount (60000,1000);
	}
	
	public void init(){
		back=(ImageView) findViewById(R.id.back);
		bt_tongYiBingZhuCe=(Button) findViewById(R.id.bt_tongYiBingZhuCe);
		bt_getVerificationCode=(Button) findViewById(R.id.bt_getVerificationCode);
		et_mobile=(EditText) findViewById(R.id.et_mobile);
		et_password=(EditText) findViewById(R.id.et_password);
		et_comfirmPassword=(EditText) findViewById(R.id.et_comfirmPassword);
		et_inputVerificationCode=(EditText) findViewById(R.id.et_inputVerificationCode);
		tv_faceHelpRegistrationAgreement=(TextView) findViewById(R.id.tv_faceHelpRegistrationAgreement);
		
		bt_getVerificationCode.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				//check if the mobile has been registered
			        String cellNo=et_mobile.getText().toString().trim();//将用户输入的手机号转成字符串
			        // Both requests run synchronously inside the click handler, so the checks
			        // further down see the flags only after the reply has been read and parsed.
			        HttpPost postMethod = new HttpPost(Server.service("checkAccountExist"));//在http请求中添加Post的请求链接
	                postMethod.addHeader("Content-Type", "application/json"); //添加http头信息
	                JSONObject jsonObject=new JSONObject();   //创建对象
					try {
						// The body is a JSON object with one key, cellno, sent as
						// application/json. If building it throws, setEntity is skipped and the
						// post goes out with no body.
						jsonObject.put("cellno", cellNo);
						  postMethod.setEntity(new StringEntity(jsonObject.toString()));//添加仿服务器端的post body
					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
	             
	                HttpClient httpClient = new DefaultHttpClient();  //创建客户端对象  
	                try {
						HttpResponse response = httpClient.execute(postMethod);
						StringBuilder builder = new StringBuilder();
		                BufferedReader reader = new BufferedReader(new InputStreamReader(
		                        response.getEntity().getContent()));
		                // Joins every line of the reply without separators before parsing.
		                String s = reader.readLine();
		                while (s != null) {
		                    builder.append(s);
		                    s = reader.readLine();
		                }
		                // Sets accountExist from the reply's success field. On a network error
		                // this is skipped and accountExist keeps its last value.
		                parseJsonMultiForCellCheck(builder.toString());//解析Json
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 	                
	                
	                // A success value of false means the number is already registered, so no code
	                // is requested. Any other value, including a failed check, goes on to request
	                // one.
	                if (accountExist.equalsIgnoreCase("FALSE")) {
	                	Toast toast=Toast.makeText(RegisterActivity.this, "亲，这个手机号已经注册过了", Toast.LENGTH_SHORT);
						toast.show();
	                }else{
	                	//验证发送频繁判断
	                	requestTooFrequent="false";
	                	// Together with the line above, this clears both flags before the request,
	                	// so a result from an earlier tap cannot block this one.
	                	invalidCellFormat="false";
	                	   String mobile=et_mobile.getText().toString().trim();
	           	       Log.i("Mobile: ",mobile);
				       HttpPost postMethod1 = new HttpPost(Server.service("fetchCaptchaDakota"));
				
                       postMethod1.addHeader("Content-Type", "application/json");
                       JSONObject jsonObject1=new JSONObject();   //创建对象
					try {
						jsonObject1.put("cellno", mobile);
						 postMethod1.setEntity(new StringEntity(jsonObject1.toString()));
					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

                       HttpClient httpClient1 = new DefaultHttpClient();  //创建客户端对象  
                       try {
						HttpResponse response = httpClient1.execute(postMethod1);
						StringBuilder builder = new StringBuilder();
						BufferedReader reader = new BufferedReader(new InputStreamReader(
								response.getEntity().getContent()));
						String s = reader.readLine();
						while (s != null) {
							builder.append(s);
							s = reader.readLine();
						}
						parseJsonMultiForFrequentCheck(builder.toString());
						
						
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						// Unlike the first request, a network failure here shows a toast and
						// returns, so the countdown does not start.
						Toast.makeText(RegisterActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						return;
					}
	                	
						// The rate-limit check comes first. The parser sets at most one of the two
						// flags, so at most one message shows.
						if (requestTooFrequent.equalsIgnoreCase("TRUE")) {
							Toast toast=Toast.makeText(RegisterActivity.this, "亲，您请求验证码过于频繁，请5分钟后再试", Toast.LENGTH_SHORT);
							toast.show();
						}else if(invalidCellFormat.equalsIgnoreCase("TRUE")){
							
							Toast toast=Toast.makeText(RegisterActivity.this, "亲，您输入的手机格式有误哦", Toast.LENGTH_SHORT);
							toast.show();
							
						}else{
							// Only a reply with neither flag set starts the countdown, which also
							// makes the button unclickable from its first tick.
							time.start();
							}
						
	                }			
				
			}
		});
		
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		bt_tongYiBingZhuCe.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				EditText cellno = (EditText) findViewById(R.id.et_mobile);
				EditText pwd = (EditText) findViewById(R.id.et_password);
				EditText compwd = (EditText) findViewById(R.id.et_comfirmPassword);
			
				// The number and password are handed to myApp through setCookie on every tap,
				// before any of the checks below run, so this happens even when registration then
				// stops.
				BasicClientCookie cellNoCookie = new BasicClientCookie("cellno",
						cellno.getText().toString().trim());
				BasicClientCookie pwdCookie = new BasicClientCookie("pwd", pwd
						.getText().toString().trim());
			
				CookieStore cookieStore = new BasicCookieStore();
				cookieStore.addCookie(cellNoCookie);
				cookieStore.addCookie(pwdCookie);
				myApp myapp = (myApp) getApplication();
				myapp.setCookie(cookieStore);
				
                // These are untrimmed, while the empty checks below use trimmed text, so "abc "
                // and "abc" count as different passwords.
                String passwordStr=pwd.getText().toString();
                String comfrimPasswordStr=compwd.getText().toString();
                
                mobileInput=!et_mobile.getText().toString().trim().equalsIgnoreCase("");
                passwordInput=!et_password.getText().toString().trim().equalsIgnoreCase("");
                comfrimPasswordInput=!et_comfirmPassword.getText().toString().trim().equalsIgnoreCase("");
                inputVerificationCodeInput=!et_inputVerificationCode.getText().toString().trim().equalsIgnoreCase("");
                
                // Checks run in this order: number, password, confirmation, code. Only the first
                // empty field is reported.
                if(!mobileInput){//判断手机号是否为空
						Toast toast=Toast.makeText(RegisterActivity.this, "亲，注册账号时手机号不能为空哦", Toast.LENGTH_SHORT);
						toast.show();		
				}else{	
                	if(!passwordInput){
						Toast toast=Toast.makeText(RegisterActivity.this, "亲，注册账号时密码不能为空哦", Toast.LENGTH_SHORT);
						toast.show();								
					}else{
						if(!comfrimPasswordInput){
							Toast	toast=Toast.makeText(RegisterActivity.this, "亲，注册账号时确认密码不能为空哦", Toast.LENGTH_SHORT);
							toast.show();									
						}else{		
							if(!inputVerificationCodeInput){
								Toast toast=Toast.makeText(RegisterActivity.this, "亲，注册账号时验证码不能为空哦", Toast.LENGTH_SHORT);
								toast.show();									
							}else{
					//判断密码和确认密码是否一致
                       if (passwordStr.equals(comfrimPasswordStr)) {
						//向服务器验证验证码
						JSONObject captcha = new JSONObject();
						try {
							// Number and code are both trimmed before they are sent to
							// validateCaptcha.
							captcha.put("cellno", et_mobile.getText().toString().trim());
							captcha.put("captchaStr", et_inputVerificationCode.getText().toString().trim());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// If Server.succeeded rejects the validateCaptcha reply, the user stays
						// here to re-enter the code.
						if (!Server.succeeded(Server.post("validateCaptcha", captcha, null))) {
							Toast.makeText(RegisterActivity.this, "验证码错误,请重新输入", Toast.LENGTH_SHORT).show();
							return;
						}
						// There is no finish here, so Back from the next screen returns to this
						// form.
						Intent intent = new Intent(RegisterActivity.this,
								PersonalInformationActivity.class);
						startActivity(intent);
											}else{
						Toast toast=Toast.makeText(RegisterActivity.this, "密码跟确认密码不一致，请重新输入！", Toast.LENGTH_SHORT);
						toast.show();
						}
						}
						}	
				}	
							
			}						
		}

		});
		
		tv_faceHelpRegistrationAgreement.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(RegisterActivity.this,RegisterAccountActivity.class);
				startActivity(intent);
			}
		});
	}
	
	
	/**
	 * Copies the trimmed success string into accountExist. On malformed JSON or a missing key it
	 * logs the error and leaves accountExist unchanged.
	 */
	public void parseJsonMultiForCellCheck(String strResult) {
		  
        try {
            JSONObject jsonObjs = new JSONObject(strResult);

            accountExist= jsonObjs.getString("success").trim();

        } catch (JSONException e) {
            System.out.println("Jsons parse error !");
            e.printStackTrace();
        }  }
	
	//验证码发送频繁判断
	public void parseJsonMultiForFrequentCheck(String strResult) {
		  
        try {
            JSONObject jsonObj = new JSONObject(strResult);

            // Only a false success is examined. Code 0011 sets requestTooFrequent and 0012 sets
            // invalidCellFormat. Any other code, or a true success, leaves both false, so the
            // caller starts the countdown.
            if (jsonObj.getString("success").trim().equalsIgnoreCase("FALSE")) {
            	
            	if(jsonObj.getString("code").trim().equalsIgnoreCase("0011")){
            		requestTooFrequent="true";
            	}else if(jsonObj.getString("code").trim().equalsIgnoreCase("0012")){
            		invalidCellFormat="true";
            	}
            }

        } catch (JSONException e) {
            System.out.println("Jsons parse error !");
            e.printStackTrace();
        }
	}

	
	//获取验证码倒计时
	class TimeCount extends CountDownTimer{
		/**
		 * Countdown for the get-code button. One instance is created in onCreate and started each
		 * time a code request passes the checks.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) { 
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		        }
		        @Override
		        public void onFinish() {//计时完毕时触发
			// When the time runs out, the button gets a new label and becomes clickable again.
			bt_getVerificationCode.setText("重新验证");
			bt_getVerificationCode.setClickable(true);
			
		        }
		        @Override
		        public void onTick(long millisUntilFinished){//计时过程显示
			// Disabling the button on every tick keeps it unclickable for the whole countdown.
			bt_getVerificationCode.setClickable(false);
			// Integer division truncates, so 59 500 ms left shows as 59秒.
			bt_getVerificationCode.setText(millisUntilFinished /1000+"秒");
		        }	

	}
}
