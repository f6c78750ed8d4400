/*
 * Shows a task order passed in through the intent extras, submits it to the server, then lets the
 * user pay with account balance, Alipay, or both. The submit button runs blocking steps in order.
 * First, submitOrder yields an order id, which parseJsonMulti stores in newOrderId and in
 * bundleToAlipay as "orderNo". Second, getUserBalance yields the balance, and a payment dialog
 * opens only when both values are non-empty. Inside the dialog two check boxes keep each other
 * consistent against balance and order amount and write the amounts into two labels, which the pay
 * button later parses back. Alipay payments go to PayDemoActivity with the updated bundle; a
 * balance-only payment calls subumitPayByBalanceRequest and then returns to the order tab.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.util.Server;
import com.quavanor.facehelp.act.TabHostActvity;
import com.quavanor.facehelp.application.myApp;
import com.quavanor.facehelp.pay.PayDemoActivity;
import com.quavanor.facehelp.publish.PublishActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.UnsupportedCharsetException;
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

public class Fs_OrderConfirmationActivity extends Activity {

	private TextView et_task_title, et_task_description, et_task_place,
			et_task_money;
	private TextView et_order_sex, et_deadline;
	private EditText et_time1;
	private Button bt_confirmation_submission;
	private ImageView back;

	/**
	 * Empty until a submitOrder reply is parsed; the click handler treats an empty value as a
	 * failed submission, and subumitPayByBalanceRequest sends it as the orderId.
	 */
	private String newOrderId = "";

	/**
	 * Starts as the incoming intent extras and later gains orderNo; on Alipay paths orderMoney is
	 * overwritten with the Alipay share, and payByBalAmt may be added before the bundle is handed
	 * to PayDemoActivity.
	 */
	private Bundle bundleToAlipay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fs_orderconfirmation);

		// 强制开启网络链接线程
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build();
		// Replaces the thread policy with one that only logs disk and network access, so the HTTP
		// calls made from the click handlers on the main thread are logged rather than stopped;
		// the VM policy logs a leaked SQLite or closeable object and then ends the process.
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build();
		StrictMode.setVmPolicy(vmPolicy);

		Intent intent = getIntent();
		bundleToAlipay= intent.getExtras();
		// Each extra is shown as-is; the values shown in these views, not the intent, are what the
		// submit handler later reads back and sends.
		String orderTitle = bundleToAlipay.getString("orderTitle");
		et_task_title = (TextView) findViewById(R.id.et_task_title);
		et_task_title.setText(orderTitle);
		
		String orderMoney = bundleToAlipay.getString("orderMoney");
		et_task_money = (TextView) findViewById(R.id.et_task_money);
		et_task_money.setText(orderMoney);
		
		String orderGo = bundleToAlipay.getString("orderGo");
		et_task_place = (TextView) findViewById(R.id.et_task_place);
		et_task_place.setText(orderGo);
		
		String orderDesc = bundleToAlipay.getString("orderDesc");
		et_task_description = (TextView) findViewById(R.id.et_task_description);
		et_task_description.setText(orderDesc);
		
		String publisherGender = bundleToAlipay.getString("publisherGender");
		et_order_sex = (TextView) findViewById(R.id.et_order_sex);
		et_order_sex.setText(publisherGender);

		String orderSincePublished = bundleToAlipay.getString("orderSincePublished");
		et_deadline = (TextView) findViewById(R.id.et_deadline);
		et_deadline.setText(orderSincePublished);

		init();
	}
	
	// 解析返回的JSON信息
			public void parseJsonMulti(String strResult) {
				// Reads contenet.createdOrderId from the submitOrder reply and records it both in
				// newOrderId and in the bundle as orderNo; if the key is missing, the
				// JSONException is logged and newOrderId keeps its previous value.
				try {
					JSONObject jsonObj = new JSONObject(strResult);

					JSONObject content = jsonObj.getJSONObject("contenet");
					newOrderId = content.getString("createdOrderId");
					bundleToAlipay.putString("orderNo", newOrderId);

				} catch (JSONException e) {
					System.out.println("Jsons parse error !");
					e.printStackTrace();
				}

			}

	/**
	 * Looks up the remaining views and wires the back and submit buttons; the order views filled
	 * in onCreate are read again by the submit handler.
	 */
	public void init() {
		back = (ImageView) findViewById(R.id.back);
		et_task_title = (TextView) findViewById(R.id.et_task_title);
		et_time1 = (EditText) findViewById(R.id.et_time1);
		bt_confirmation_submission = (Button) findViewById(R.id.bt_confirmation_submission);

		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		bt_confirmation_submission.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// ************************************************************************
				// 用于缓存和发送用户的Cookie以便与服务器保持会话状态
				myApp myapp = (myApp) getApplication();
				List<Cookie> cookies = myapp.getCookie().getCookies();
				Cookie cookieTemp = null;
				// The last JSESSIONID cookie wins, and with none the header carries an empty
				// value; the cookie is read again on every press rather than cached in a field.
				for (int i = 0; i < cookies.size(); i++) {
					if (cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")) {
						cookieTemp = cookies.get(i);
					}
				}
				String JSessionID = "";
				if (cookieTemp != null) {
					JSessionID = cookieTemp.getValue();
				}
				// ************************************************************************

				// 进行订单提交操作

				// 用服务器地址名称初始化 Post 实例，URL后面要加“?_sid=注册名”
				HttpPost postMethod = new HttpPost(
						Server.service("submitOrder"));

				postMethod.addHeader("Content-Type", "application/json");
				// 请求体为json类型

				// 将参数添加到Cookie，本安卓客户端一般强制依赖JsessionID来维持会话
				postMethod.setHeader("Cookie", "JSESSIONID=" + JSessionID);
				// ************************************************************************

				// 建立Json对象

				JSONObject jsonObject = new JSONObject();

				// Maps the gender text to a code: "女" gives "2", "全部" gives "3", and anything
				// else, including empty text, gives "1".
				String genderString = "1";

				if (et_order_sex.getText().toString().trim()
						.equalsIgnoreCase("女")) {
					genderString = "2";
				} else if (et_order_sex.getText().toString().trim()
						.equalsIgnoreCase("全部")) {
					genderString = "3";
				}

				Date currentTime = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMdd HH:mm:ss");
				String orderSubmitTimeStr = formatter.format(currentTime);
				// The deadline label text gets ":" and the current seconds appended, so a label
				// ending "18:30" at second 7 becomes "18:30:07"; orderSubmitTime instead uses the
				// full yyyyMMdd HH:mm:ss format.
				String orderCutTimeStr = et_deadline
						.getText().toString() + ":" + new SimpleDateFormat("ss").format(currentTime);

				try {

					jsonObject.put("orderTitle", et_task_title.getText()
							.toString().trim());
					jsonObject.put("orderDestination", et_task_place.getText()
							.toString().trim());
					jsonObject.put("orderSubmitTime", orderSubmitTimeStr);
					jsonObject.put("orderCutTime", orderCutTimeStr);
					jsonObject.put("orderMoney", et_task_money.getText()
							.toString().trim());
					jsonObject.put("orderGender", genderString);
					jsonObject.put("orderDescription", et_task_description
							.getText().toString().trim());

					// The body is encoded as UTF-8 so non-ASCII titles and descriptions are sent
					// as typed.
					postMethod.setEntity(new StringEntity(jsonObject
							.toString(), "UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedCharsetException e) {
					e.printStackTrace();
				}

				// 发送请求
				HttpClient httpClient = new DefaultHttpClient();

				try {
					HttpResponse response = httpClient.execute(postMethod);

					// 接收回复
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));

					for (String s = reader.readLine(); s != null; s = reader
							.readLine()) {
						builder.append(s);
					}
					// Building this object throws JSONException on a non-JSON reply, which skips
					// parseJsonMulti, so newOrderId stays as it was.
					JSONObject jo = new JSONObject(builder.toString());
					parseJsonMulti(builder.toString());

					// ************************************************************************

				} catch (ClientProtocolException e) {

					Toast.makeText(Fs_OrderConfirmationActivity.this,
							"Exception！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (IOException e) {

					Toast.makeText(Fs_OrderConfirmationActivity.this,
							"Exception！" + e.getMessage(), Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				httpClient.getConnectionManager().shutdown();
				// An empty order id means submission failed at some step above; the handler stops
				// here, before any balance request or dialog.
				if (newOrderId.equals("")) {
					Toast.makeText(Fs_OrderConfirmationActivity.this, "订单提交失败", Toast.LENGTH_SHORT).show();
					return;
				}

				// ************************************************************************
				// 用服务器地址名称初始化 Post 实例.
				HttpPost postMethod2 = new HttpPost(
						Server.service("getUserBalance"));

				postMethod2.addHeader("Content-Type", "application/json");
				// 请求体为json类型

				// 将参数添加到Cookie，本安卓客户端一般强制依赖JsessionID来维持会话
				postMethod2.setHeader("Cookie", "JSESSIONID=" + JSessionID);
				// ************************************************************************

				// 建立Json对象

				JSONObject jsonObject2 = new JSONObject();
				String userBalance = "";

				try {

					// The balance request sends an empty JSON object, "{}", so the session cookie
					// is the only request-specific data.
					postMethod2.setEntity(new StringEntity(jsonObject2
							.toString(), "UTF-8"));
				} catch (UnsupportedCharsetException e) {
					e.printStackTrace();
				}

				// 发送请求
				HttpClient httpClient2 = new DefaultHttpClient();

				try {
					HttpResponse response = httpClient2.execute(postMethod2);

					// 接收回复
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));

					for (String s = reader.readLine(); s != null; s = reader
							.readLine()) {
						builder.append(s);
					}

					// ************************************************************************
					// 解析返回的用户余额

					JSONObject jsonObj = new JSONObject(builder.toString());

					// Expects {"contenet":{"list":[{"userBalance":...}]}}; a missing key or an
					// empty list throws JSONException and leaves userBalance empty, which ends the
					// handler below.
					JSONObject content = jsonObj
							.getJSONObject("contenet");
					JSONArray listOfUsers = content
							.getJSONArray("list");
					JSONObject thisUser = (JSONObject) listOfUsers.get(0);
					userBalance = thisUser.getString("userBalance");

				} catch (ClientProtocolException e) {

					Toast.makeText(Fs_OrderConfirmationActivity.this,
							"Exception:", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (IOException e) {

					Toast.makeText(Fs_OrderConfirmationActivity.this,
							"Exception:" + e.getMessage(), Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				httpClient2.getConnectionManager().shutdown();
				if (userBalance.equals("")) {
					Toast.makeText(Fs_OrderConfirmationActivity.this, "获取余额失败", Toast.LENGTH_SHORT).show();
					return;
				}

				// ************************************************************************
				// 以上部分用于访问服务器并获取用户账户余额

				// 打开对话框，并跳转到订单界面
				final AlertDialog dialog = new AlertDialog.Builder(
						Fs_OrderConfirmationActivity.this).create();

				LayoutInflater inflater = LayoutInflater
						.from(Fs_OrderConfirmationActivity.this);
				View dialogView = inflater.inflate(R.layout.dialog, null);

				final CheckBox checkBox1 = (CheckBox) dialogView
						.findViewById(R.id.checkBox1);
				final CheckBox checkBox2 = (CheckBox) dialogView
						.findViewById(R.id.checkBox2);
				TextView tv_cancel = (TextView) dialogView
						.findViewById(R.id.tv_cancle);
				TextView tv_alipay = (TextView) dialogView
						.findViewById(R.id.tv_alipay);
				
				final TextView tv_payByBal= (TextView) dialogView
						.findViewById(R.id.tv_payByBal);
				
				final TextView tv_payByAlipay= (TextView) dialogView
						.findViewById(R.id.tv_payByAlipay);

				// Both amounts are parsed once here and captured as finals by the check-box
				// listeners below.
				final double balance = Double.parseDouble(userBalance.trim());
				final double orderMoney = Double.parseDouble(et_task_money
						.getText().toString().trim());

				// checkBox1 selects balance payment and checkBox2 selects Alipay. When the balance
				// covers the order, checking balance clears Alipay. When it does not, checking
				// balance forces Alipay on and disables it so the shortfall is paid there, and
				// unchecking balance clears and re-enables Alipay. Each setChecked call here also
				// runs checkBox2's listener.
				checkBox1
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {

								if (balance >= orderMoney && checkBox2.isChecked() && isChecked){
									checkBox2.setChecked(false);
								}else if (balance < orderMoney){
									checkBox2.setChecked(true);
									checkBox2.setEnabled(false);
								}
								
								if (balance < orderMoney && checkBox2.isChecked()
										 && !isChecked){
									checkBox2.setChecked(false);
									checkBox2.setEnabled(true);
								}
								
								// The labels carry the amounts the pay button reads back. With
								// order 50.0, balance 30.5 and both boxes checked, 50.0 - 30.5 =
								// 19.5 is rounded half-up to 19.50, so the labels read 余额支付￥30.5
								// and 支付宝支付￥19.50. With balance alone, the balance label shows the
								// full order amount.
								if (checkBox1.isChecked() && !checkBox2.isChecked()){
									tv_payByBal.setText("余额支付￥"+orderMoney);
								}
								else if (checkBox1.isChecked() && checkBox2.isChecked()){
									double payByAlipayAmount = orderMoney - balance;
									BigDecimal tunedPayByAliAmount = new BigDecimal(payByAlipayAmount+"").setScale(2, BigDecimal.ROUND_HALF_UP);
									tv_payByBal.setText("余额支付￥"+balance);
									tv_payByAlipay.setText("支付宝支付￥"+tunedPayByAliAmount);
								}
							}

						});
				checkBox2
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {

								// If the balance covers the order and Alipay is checked while
								// balance is also checked, performClick unchecks balance and runs
								// its listener, so only one method stays selected.
								if (balance >= orderMoney && checkBox1.isChecked()
										 && isChecked){
									checkBox1.performClick();
								}

								// With only Alipay selected, its label shows the full order
								// amount.
								if (!checkBox1.isChecked() && checkBox2.isChecked()){
									tv_payByAlipay.setText("支付宝支付￥"+orderMoney);
								}
							}
						});

				dialog.setView(dialogView);
				// Back presses and outside touches do not close the dialog; only the cancel and
				// pay labels do.
				dialog.setCancelable(false);
				dialog.show();

				// Cancelling makes no payment request; it opens TabHostActvity and finishes this
				// screen, with the order already submitted above.
				tv_cancel.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialog.cancel();
						Intent intent = new Intent();
						intent.setClass(Fs_OrderConfirmationActivity.this,
								TabHostActvity.class);
						startActivity(intent);
						finish();
					}
				});
				
				tv_alipay.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						//0指余额和支付宝组合支付，1指只用余额，2指只用支付宝；都没选则Toast提示
						int payMode = 0;
						
						double payByBalAmt = 0;
						double payByAlipayAmt = 0;
						// The dialog is closed first and shown again on the paths that keep the
						// user here: no method chosen, or a failed balance payment.
						dialog.cancel();
						if (!checkBox1.isChecked() && !checkBox2.isChecked()){
							Toast.makeText(Fs_OrderConfirmationActivity.this, "您必须选择一种支付方式", Toast.LENGTH_LONG).show();
							dialog.show();
						}else{
							
							
							if (checkBox1.isChecked() && checkBox2.isChecked()){
								// The amounts come back out of the label text: substring(5) drops
								// the five-character prefix 余额支付￥ and substring(6) drops the
								// six-character prefix 支付宝支付￥, so 支付宝支付￥19.50 yields 19.5.
								payByBalAmt = Double.parseDouble(tv_payByBal.getText().toString().trim().substring(5));
								payByAlipayAmt = Double.parseDouble(tv_payByAlipay.getText().toString().trim().substring(6));
								payMode = 0;
								
							}else if (checkBox1.isChecked() && !checkBox2.isChecked()){
								payMode = 1;
								payByBalAmt = Double.parseDouble(tv_payByBal.getText().toString().trim().substring(5));
								
							}else if (checkBox2.isChecked() && !checkBox1.isChecked()){
								payMode =2;
								payByAlipayAmt = Double.parseDouble(tv_payByAlipay.getText().toString().trim().substring(6));
							}
							

							// For a combined payment only the Alipay share goes to PayDemoActivity
							// as orderMoney, and the balance share is passed separately as
							// payByBalAmt.
							if (payMode == 0){
								
								 bundleToAlipay.putString("orderMoney", ""+payByAlipayAmt);
								 bundleToAlipay.putString("payByBalAmt", ""+payByBalAmt);
								Intent intent = new Intent(Fs_OrderConfirmationActivity.this, PayDemoActivity.class);
								intent.putExtras(bundleToAlipay);
								startActivity(intent);
								finish();
								
							}else if (payMode == 1){
								// A balance-only payment is settled directly with the server. On
								// success PublishActivity's static instance is finished and the
								// tab host opens on the published-order tab through the index
								// extra.
								if (!subumitPayByBalanceRequest(payByBalAmt)) {
									Toast.makeText(Fs_OrderConfirmationActivity.this, "余额支付失败", Toast.LENGTH_LONG).show();
									dialog.show();
									return;
								}

								Toast.makeText(Fs_OrderConfirmationActivity.this, "您的支付已成功，即将自动跳转到订单页面.....", Toast.LENGTH_LONG).show();
								PublishActivity.instance.finish();
								Intent intent = new Intent(Fs_OrderConfirmationActivity.this, TabHostActvity.class);
								intent.putExtra("index", "toPublishOrderTab");
								startActivity(intent);
								finish();

							}else if (payMode == 2){
								 bundleToAlipay.putString("orderMoney", ""+payByAlipayAmt);
								Intent intent = new Intent(Fs_OrderConfirmationActivity.this, PayDemoActivity.class);
								intent.putExtras(bundleToAlipay);
								startActivity(intent);
								finish();
							}
						}
					}
				});


			}
		});

	}

	/**
	 * Posts orderId and payAmt to payByBalance with the current session cookie and returns
	 * Server.succeeded on the joined reply text; a ClientProtocolException or IOException shows a
	 * toast and returns false. The finally block shuts the connection manager down on every path,
	 * including after the return in the try. It relies on newOrderId having been set by a
	 * successful submitOrder.
	 */
	public boolean subumitPayByBalanceRequest(double payByBalanceAmt){
		// ************************************************************************
		// 用于缓存和发送用户的Cookie以便与服务器保持会话状态
		myApp myapp = (myApp) getApplication();
		List<Cookie> cookies = myapp.getCookie().getCookies();
		Cookie cookieTemp = null;
		for (int i = 0; i < cookies.size(); i++) {
			if (cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")) {
				cookieTemp = cookies.get(i);
			}
		}
		String JSessionID = "";
		if (cookieTemp != null) {
			JSessionID = cookieTemp.getValue();
		}
		// ************************************************************************

		// 进行余额支付操作

		// 用服务器地址名称初始化 Post 实例.
		HttpPost postMethod = new HttpPost(
				Server.service("payByBalance"));

		postMethod.addHeader("Content-Type", "application/json");
		// 请求体为json类型

		// 将参数添加到Cookie，本安卓客户端一般强制依赖JsessionID来维持会话
		postMethod.setHeader("Cookie", "JSESSIONID=" + JSessionID);
		// ************************************************************************

		// 建立Json对象

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("orderId",newOrderId.trim());
			jsonObject.put("payAmt", payByBalanceAmt);

			postMethod.setEntity(new StringEntity(jsonObject
					.toString(), "UTF-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}

		// 发送请求
		HttpClient httpClient = new DefaultHttpClient();

		try {
			HttpResponse response = httpClient.execute(postMethod);

			// 接收回复
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity()
							.getContent()));

			for (String s = reader.readLine(); s != null; s = reader
					.readLine()) {
				builder.append(s);
			}
			return Server.succeeded(builder.toString());

			// ************************************************************************

		} catch (ClientProtocolException e) {

			Toast.makeText(Fs_OrderConfirmationActivity.this,
					"Exception:", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (IOException e) {

			Toast.makeText(Fs_OrderConfirmationActivity.this,
					"Exception:" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return false;
	}
}
