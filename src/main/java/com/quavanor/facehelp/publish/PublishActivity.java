/*
 * Collects the fields of a new help order, checks them and passes them on to the order
 * confirmation screen. On creation it posts an empty JSON object to the getCurrentPublishGuideText
 * service with the stored session cookie, and shows the returned guide text as the title field's
 * hint. A radio group records the requested gender, and the deadline field opens a date-time
 * picker. Each publish tap copies the inputs into a shared Bundle and asks the user to log in if
 * no session cookie exists. Otherwise it starts the confirmation activity only once every required
 * field passes validation.
 */
package com.quavanor.facehelp.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.util.Server;
import com.quavanor.facehelp.activity.Fs_OrderConfirmationActivity;
import com.quavanor.facehelp.activity.HelpActivity;
import com.quavanor.facehelp.activity.LoginActivity;
import com.quavanor.facehelp.application.myApp;
import com.quavanor.facehelp.util.DateTimePickDialogUtil;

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

public class PublishActivity extends Activity {
	private RadioGroup radio_group;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private EditText endDateTime;
	private ImageView selectTimePicker;
	private String initEndDateTime = "";

	private EditText et_inputYourNeed;
	private EditText et_money;
	private EditText et_desc;
	private EditText et_time1;
	private EditText et_whereYouGo;
	private TextView tv_help;

	private Button bt_publish_order;
	// 定义一些boolean变量，标识该输入是否有为空判断
	private boolean titleInput = false;
	private boolean destinationInput = false;
	private boolean timeInput = false;
	private boolean moneyInput = false;
	private boolean genderInput = false;
	/**
	 * Set to the newest instance in onCreate, giving other classes a static handle on this
	 * activity.
	 */
	public static PublishActivity instance = null;
	private ImageView timechooser;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private int mSecond;
	static final int TIME_DIALOG_ID = 0;
	private String currentPublishGuideText = "";
	private String JSessionID = "";

	/**
	 * Accumulates order fields across taps and radio changes and is passed whole as the
	 * confirmation intent's extras; a field that is later cleared keeps its old value here, but
	 * its flag stays false, so validation still blocks publishing.
	 */
	Bundle bundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_activity);
		instance = this;

		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						// The gender stored is the checked button's trimmed label text, not its
						// id.
						int radioButtonId = arg0.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) PublishActivity.this
								.findViewById(radioButtonId);

						if (!rb.getText().toString().trim()
								.equalsIgnoreCase("")) {
							genderInput = true;
						}

						bundle.putString("publisherGender", rb.getText()
								.toString().trim());
					}
				});

		// Same view id as et_time1 in init, so the deadline picked here is what the time check
		// reads.
		endDateTime = (EditText) findViewById(R.id.et_time1);// 初始化截止时间输入框
		endDateTime.setText(initEndDateTime);
		endDateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker starts from initEndDateTime, which is empty, and writes the chosen
				// value into endDateTime.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						PublishActivity.this, initEndDateTime);
				dateTimePicKDialog.dateTimePicKDialog(endDateTime);
			}
		});

		// 从myApp中获取当前登陆者的标识（根据cookie值判断）
		myApp myapp = (myApp) getApplication();
		Cookie cookieForJSessionID = null;

		// Without a cookie store the guide-text request is skipped and the title hint stays empty.
		if (myapp.getCookie() != null) {

			List<Cookie> cookies = myapp.getCookie().getCookies();

			Cookie cookieForCellno = null;

			for (int i = 0; i < cookies.size(); i++) {
				if (cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")) {
					cookieForJSessionID = cookies.get(i);
				} else {
					if (cookies.get(i).getName().equalsIgnoreCase("cellno")) {
						cookieForCellno = cookies.get(i);
					}
				}
			}

			if (cookieForJSessionID != null) {
				JSessionID = cookieForJSessionID.getValue();
			}

			// HttpClient将cookie添加到http方法
			HttpPost postMethod = new HttpPost(
					Server.service("getCurrentPublishGuideText"));
			postMethod.addHeader("Content-Type", "application/json");
			// Only the session id is sent; with no JSESSIONID cookie the header becomes
			// "JSESSIONID=".
			postMethod.setHeader("Cookie", "JSESSIONID=" + JSessionID);
			JSONObject jsonObject = new JSONObject();

			try {
				postMethod.setEntity(new StringEntity(jsonObject.toString()));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			HttpResponse response = null;
			HttpClient httpClient = new DefaultHttpClient();

			try {
				response = httpClient.execute(postMethod);
				String line = null;
				BufferedReader reader = null;
				StringBuilder sb = new StringBuilder();
				reader = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				for (line = reader.readLine(); line != null; line = reader
						.readLine()) {
					sb.append(line);
				}
				// readLine drops line breaks, so lines are joined directly before parsing.
				parseJsonMulti(sb.toString());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs after the fetch so that init can set currentPublishGuideText as the hint.
		init();
	}

	public void init() {
		tv_help = (TextView) findViewById(R.id.tv_help);
		bt_publish_order = (Button) findViewById(R.id.bt_publish_order);
		et_inputYourNeed = (EditText) findViewById(R.id.et_inputYourNeed);
		et_inputYourNeed.setHint(currentPublishGuideText);

		et_money = (EditText) findViewById(R.id.et_money);
		et_desc = (EditText) findViewById(R.id.et_desc);
		et_time1 = (EditText) findViewById(R.id.et_time1);
		et_whereYouGo = (EditText) findViewById(R.id.et_whereYouGo);

		// 监听点击事件
		tv_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PublishActivity.this,
						HelpActivity.class);
				startActivity(intent);
			}
		});

		bt_publish_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// 每次点击重新判断输入，避免沿用上次的结果
				titleInput = false;
				moneyInput = false;
				destinationInput = false;
				timeInput = false;

				// 对几个输入框做个判断，如果不为空将输入值加入bundle
				if (!et_inputYourNeed.getText().toString().trim()
						.equalsIgnoreCase("")) {
					titleInput = true;
					bundle.putString("orderTitle", et_inputYourNeed.getText()
							.toString().trim());
				}

				if (!et_money.getText().toString().trim()
						.equalsIgnoreCase("")) {
					moneyInput = true;
					bundle.putString("orderMoney", et_money.getText().toString()
							.trim());
				}

				// 对orderDesc从输入框中取出，放入bundle，
				bundle.putString("orderDesc", et_desc.getText().toString()
						.trim());

				if (!et_whereYouGo.getText().toString().trim()
						.equalsIgnoreCase("")) {
					destinationInput = true;
					bundle.putString("orderGo", et_whereYouGo.getText()
							.toString().trim());
				}

				if (!et_time1.getText().toString().trim()
						.equalsIgnoreCase("")) {
					timeInput = true;
					bundle.putString("orderSincePublished", et_time1.getText()
							.toString().trim());
				}

				// 获取cookie值
				myApp myapp = (myApp) getApplication();
				// Only the presence of a JSESSIONID cookie counts as logged in; its value is not
				// checked here.
				Cookie cookieForJSessionID = null;
				if (myapp.getCookie() != null) {
					List<Cookie> cookies = myapp.getCookie().getCookies();

					for (int i = 0; i < cookies.size(); i++) {
						if (cookies.get(i).getName()
								.equalsIgnoreCase("JSESSIONID")) {
							cookieForJSessionID = cookies.get(i);
						}
					}
				}

				// No session: a non-cancelable dialog offers login, where confirming opens
				// LoginActivity and closes this screen, and cancelling only dismisses the dialog
				// and leaves the form as filled.
				if (cookieForJSessionID == null) {
					final AlertDialog ad = new AlertDialog.Builder(
							PublishActivity.this).create();
					View publishView = LayoutInflater.from(
							PublishActivity.this).inflate(
							R.layout.dialog_login, null);
					TextView tv_comfirm = (TextView) publishView
							.findViewById(R.id.tv_comfirm);
					TextView tv_cancle = (TextView) publishView
							.findViewById(R.id.tv_cancle);
					ad.setView(publishView);
					ad.setCancelable(false);
					ad.show();
					tv_cancle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ad.cancel();
						}
					});
					tv_comfirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(PublishActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}
					});
				} else {
					// Checks run in a fixed order and only the first failure is reported: title,
					// destination, deadline, commission, gender, commission format, then minimum
					// amount.
					if (!titleInput) {
						Toast.makeText(PublishActivity.this,
								"亲，发布订单时候任务标题不能为空哦",
								Toast.LENGTH_SHORT).show();
					} else if (!destinationInput) {
						Toast.makeText(PublishActivity.this, "亲，发布订单目的地不能为空哦",
								Toast.LENGTH_SHORT).show();
					} else if (!timeInput) {
						Toast.makeText(PublishActivity.this, "亲，订单截止时间不能为空哦",
								Toast.LENGTH_SHORT).show();
					} else if (!moneyInput) {
						Toast.makeText(PublishActivity.this, "亲，佣金不能为空",
								Toast.LENGTH_SHORT).show();
					} else if (!genderInput) {
						Toast.makeText(PublishActivity.this, "亲，接单人性别未指定哦",
								Toast.LENGTH_SHORT).show();
					} else if (!et_money.getText().toString().trim()
							.matches("\\d+\\.?\\d*|\\.\\d+")) {
						// Reached when the commission is not plain digits with at most one decimal
						// point: "12", "12.", "12.5" and ".5" pass, while "-3", "1e2" and "1,5"
						// fail; passing this check means parseDouble below cannot throw.
						Toast.makeText(PublishActivity.this, "亲，佣金格式不对哦",
								Toast.LENGTH_SHORT).show();
					} else if (Double.parseDouble(et_money.getText().toString()
							.trim()) < 2.0) {
						// Reached when the parsed amount is below 2.0: "1.5" stops here, while "2"
						// and "2.00" go through.
						Toast.makeText(PublishActivity.this, "佣金不能低于2元！",
								Toast.LENGTH_SHORT).show();
					} else {
						// All checks passed; the confirmation screen receives the whole bundle,
						// including orderDesc, which is stored even when blank, and
						// publisherGender.
						Intent intent1 = new Intent(PublishActivity.this,
								Fs_OrderConfirmationActivity.class);
						intent1.putExtras(bundle);
						startActivity(intent1);
					}
				}

			}
		});
	}
	/**
	 * Expects the reply's "contenet" object to hold "publishGuideText"; any parse failure is
	 * printed and leaves the previous text, which starts out empty.
	 */
	public void parseJsonMulti(String strResult) {

		try {
			JSONObject jsonObjs = new JSONObject(strResult);
			jsonObjs = jsonObjs.getJSONObject("contenet");
			currentPublishGuideText = jsonObjs.getString("publishGuideText");

		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}

	}
	// 隐藏软键盘
	private void hideIM(View edt) {
		// The keyboard is hidden only when the view is attached to a window; any exception is
		// swallowed.
		try {
			InputMethodManager im = ((InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE));
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}

		} catch (Exception e) {
		}
	}

}
