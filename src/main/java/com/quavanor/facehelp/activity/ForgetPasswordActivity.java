/*
 * First step of password recovery. It checks that a phone number has an account, requests an SMS
 * captcha for it, and validates the entered captcha before opening ResetPasswordActivity. The
 * get-code listener posts the number to checkAccountExist, stores the reply's success string in
 * registered and, depending on it, starts the 60-second TimeCount and posts to fetchCaptchaDakota.
 * The next-step listener stores the number as a cellno cookie for myApp, posts number and code to
 * validateCaptcha, and proceeds unless captchaVaildOrNot reads "false".
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class ForgetPasswordActivity extends Activity {
	private ImageView back;
	private EditText et_mobile,et_inputVerificationCode;
	private TimeCount time;
	private Button bt_getVerificationCode;
	private Button nextStep;
	/**
	 * String flags that hold the success field of the last reply. They start as "false" and "true"
	 * and keep their previous value when a request or a parse fails, so a value can carry over
	 * between clicks.
	 */
	private String captchaVaildOrNot = "false";
	private String registered = "true";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword);
		init();
		// 60000 ms in total with 1000 ms ticks, so the button counts down from about 59秒 before it
		// unlocks. The timer is created after init, but the listeners use it only when clicked.
		time = new TimeCount(60000, 1000);
	}
	public void init(){
		back = (ImageView) findViewById(R.id.back);
		nextStep = (Button) findViewById(R.id.nextStep);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		bt_getVerificationCode = (Button) findViewById(R.id.bt_getVerificationCode);
		et_inputVerificationCode = (EditText) findViewById(R.id.et_inputVerificationCode);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPasswordActivity.this.finish();
			}
		});
		//获取验证码   先向服务器端提交手机号码，查看是否已经注册
		bt_getVerificationCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//验证手机号的合法性
				if(et_mobile.getText().toString().equalsIgnoreCase("")){
					Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号以接收验证码", Toast.LENGTH_SHORT).show();
				}else{
					//校验服务器端手机号是否存在
					HttpPost postMethod = new HttpPost(Server.service("checkAccountExist")); 
					postMethod.addHeader("Content-Type","application/json");
					JSONObject jsonGet = new JSONObject();
					try {
						jsonGet.put("cellno", et_mobile.getText().toString().trim());
						postMethod.setEntity(new StringEntity(jsonGet.toString()));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					HttpClient httpClient = new DefaultHttpClient();
					try {
						HttpResponse response = httpClient.execute(postMethod);                        
						StringBuilder builder = new StringBuilder();   
						BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent())); 
						for(String s=reader.readLine();s!=null;s=reader.readLine())
						{
							builder.append(s); 
						}
						parseJsonMultiForCell(builder.toString());
					} catch (ClientProtocolException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// A reply of "true" (any case) shows the not-registered message and requests
					// no captcha. So does a failed check, because registered still holds an
					// earlier or its initial "true". Any other value starts the countdown and the
					// captcha fetch.
					if(registered.equalsIgnoreCase("true")){
						Toast.makeText(ForgetPasswordActivity.this, "这个手机号未注册过脸帮账号", Toast.LENGTH_SHORT).show();						
					}else{
						//倒计时
						time.start();
						//向服务器获取验证码  
						HttpPost fetchCaptchaPostMethod = new HttpPost(Server.service("fetchCaptchaDakota")); 
						fetchCaptchaPostMethod.addHeader("Content-Type","application/json");
						JSONObject jsonGetFetch = new JSONObject();
						try {
							jsonGetFetch.put("cellno", et_mobile.getText().toString().trim());
							fetchCaptchaPostMethod.setEntity(new StringEntity(jsonGetFetch.toString()));
						} catch (JSONException e2) {
							e2.printStackTrace();
						}catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}
						HttpClient httpClient2 = new DefaultHttpClient();
						try {
							httpClient2.execute(fetchCaptchaPostMethod);                        
						} catch (ClientProtocolException e4) {
							e4.printStackTrace();
						} catch (IOException e4) {
							e4.printStackTrace();
						} 
					}
				}
			}
		});
		//点击“下一步”，要提交验证码，查看是否填写正确
		nextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//cookie里存手机号码
				BasicClientCookie cookie = new BasicClientCookie("cellno", et_mobile.getText().toString().trim());
				// A new store holding only the cellno cookie is passed to myApp.setCookie before
				// the captcha is checked, so the number is stored even when the code is wrong.
				CookieStore cookieStore = new BasicCookieStore();  
				cookieStore.addCookie(cookie);
				//设置Application的cookie
				myApp my = (myApp) getApplication();
				my.setCookie(cookieStore);
				//设置连接服务器的路径
				HttpPost postMethod = new HttpPost(Server.service("validateCaptcha")); 
				postMethod.addHeader("Content-Type","application/json");
				JSONObject jsonGet = new JSONObject();
				try {
					jsonGet.put("cellno", et_mobile.getText().toString().trim());
					jsonGet.put("captchaStr", et_inputVerificationCode.getText().toString().trim());
					postMethod.setEntity(new StringEntity(jsonGet.toString()));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				//设置获取httpclient对象
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(postMethod);                        
					StringBuilder builder = new StringBuilder();   
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent())); 
					for(String s=reader.readLine();s!=null;s=reader.readLine())
					{
						builder.append(s); 
					}
					//处理返回的数据，解析是否是正确的验证码
					parseJsonMulti(builder.toString());
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Any value other than "false" (any case) opens the reset screen. This activity is
				// not finished, so pressing back returns here.
				if(captchaVaildOrNot.equalsIgnoreCase("false")){
					 Toast.makeText(ForgetPasswordActivity.this, "验证码错误,请重新输入", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(ForgetPasswordActivity.this, ResetPasswordActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * 解析请求返回的json数据中的success字段
	 */
	public void parseJsonMultiForCell(String strResult)  {  
		// getString also coerces a JSON boolean true to "true". A body that is not JSON, or lacks
		// the key, throws JSONException and leaves registered unchanged.
		try   
		{  
			JSONObject idjsonObject = new JSONObject(strResult);
			registered = idjsonObject.getString("success");
		}  
		catch (JSONException ex)   
		{  
			System.out.println("Jsons parse error !");  
			ex.printStackTrace();  
		}   
	} 
	/**
	 * 解析请求返回的json数据中的success字段
	 */
	public void parseJsonMulti(String strResult)  {  
		// Parses the same way as parseJsonMultiForCell but stores the result in captchaVaildOrNot,
		// which nextStep then tests.
		try   
		{  
			JSONObject idjsonObject = new JSONObject(strResult);
			captchaVaildOrNot = idjsonObject.getString("success");
		}  
		catch (JSONException ex)   
		{  
			System.out.println("Jsons parse error !");  
			ex.printStackTrace();  
		}
	}
	//定义一个倒计时的内部类
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			// When the countdown ends, the button is unlocked and relabelled so the user can
			// request another code.
			bt_getVerificationCode.setText("重新验证");
			bt_getVerificationCode.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			// Each tick locks the button and shows the whole seconds left. For example, 42500 ms
			// divided by 1000 gives 42 by integer division, so the label reads "42秒".
			bt_getVerificationCode.setClickable(false);
			bt_getVerificationCode.setText(millisUntilFinished /1000+"秒");
		}
	}
}
