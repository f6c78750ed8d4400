/*
 * Fetches one user's details from the server and fills a profile screen with them. onCreate takes
 * the JSESSIONID value from the application's cookie store and the userID from the launching
 * intent. It posts the userID as JSON and reads the whole response body into a string. It then
 * calls init to bind the views, and parseJsonMulti writes the parsed values into them. The request
 * and the icon download in getHttpBitmap both run synchronously inside onCreate. If the request
 * fails, the body stays empty, parseJsonMulti reports a JSON error, and every view keeps its
 * layout default.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.util.Server;
import com.quavanor.facehelp.application.myApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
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

public class UseInformationActivity extends Activity {

	private ImageView back;
	private TextView nickname;
	private ImageView account_photo;
	private TextView points;
	private TextView totalJie;
	private TextView goodEvaluateNumber;
	private TextView normalEvaluateNumber;
	private TextView badEvaluateNumber;
	private ImageView icon_gender;
	
	/**
	 * Base address for icon images; parseJsonMulti appends the userNameImg value straight onto it
	 * with no separator added.
	 */
	private String urlToIconImages = Server.images();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useinformation);
		
		//拿到userID和cookie 来获取用户的详细信息
		myApp myapp = (myApp) getApplication(); 
		List<Cookie> cookies = myapp.getCookie().getCookies();
		Cookie cookieOrderNo = null;
		Cookie cookieJSessionID = null;
		// The loop does not stop at the first match, so if a cookie name appears more than once,
		// the later one wins.
		for (int i = 0; i < cookies.size(); i++) {
			if (cookies.get(i).getName().equalsIgnoreCase("orderNo")) {
				cookieOrderNo = cookies.get(i);
			} else if (cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")) {
				cookieJSessionID = cookies.get(i);
			}
		}
		String orderNoToCheck = "";
		if (cookieOrderNo != null) {
			orderNoToCheck = cookieOrderNo.getValue();
		}
		// Stays empty when there is no JSESSIONID cookie, which makes the header below
		// "JSESSIONID=" with no value.
		String JSessionID = "";
		if(cookieJSessionID != null) {
			JSessionID = cookieJSessionID.getValue();
		}
		
		
		// 连接服务器，根据这bundle里的userID＋myApp里的cookie获取用户详细信息
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry a userID extra; without it getString returns null and
		// trim throws NullPointerException.
		String userID = bundle.getString("userID").trim();
		
		HttpPost postMethod = new HttpPost(Server.service("viewUserDetailByID"));
		postMethod.addHeader("Content-Type", "application/json");
		String sessionID = "JSESSIONID=" + JSessionID;
		// The fresh DefaultHttpClient below has its own empty cookie store, so the session is
		// passed by hand in this header.
		postMethod.setHeader("Cookie", sessionID);
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userID", userID);
			StringEntity se = new StringEntity(jsonObject.toString());
			postMethod.setEntity(se);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String line = null;
		StringBuilder builder = new StringBuilder();
		
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = client.execute(postMethod);
			
			// readLine strips line breaks, so the builder holds the body lines joined with nothing
			// between them, which JSON parsing tolerates.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity()
					.getContent()));
			line = bufferedReader.readLine();
			while (line != null) {
				builder.append(line);
				line = bufferedReader.readLine();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		//先初始化控件
		init();
		
		//解析数据
		parseJsonMulti(builder.toString());
		
	}
	
	public void init() {
		back = (ImageView) findViewById(R.id.back);
		
		nickname = (TextView) findViewById(R.id.nickname);
		account_photo = (ImageView) findViewById(R.id.account_photo);
		points = (TextView) findViewById(R.id.points);
		totalJie = (TextView) findViewById(R.id.totalJie);
		goodEvaluateNumber = (TextView) findViewById(R.id.goodEvaluateNumber);
		normalEvaluateNumber = (TextView) findViewById(R.id.normalEvaluateNumber);
		badEvaluateNumber = (TextView) findViewById(R.id.badEvaluateNumber);
		icon_gender = (ImageView) findViewById(R.id.icon_gender);
		
		
		// 点击返回
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UseInformationActivity.this.finish();
			}
		});
		
	}
	
	
	public void parseJsonMulti(String strResult) {
		try {
			// Expects {"contenet":{"list":[user, ...]}} and uses only the first element; an empty
			// list or any missing key throws JSONException.
			JSONObject jsonObj = new JSONObject(strResult);
			JSONObject content = jsonObj.getJSONObject("contenet");
			JSONArray listOfUsers = content.getJSONArray("list");
			JSONObject thisUser = (JSONObject) listOfUsers.get(0);
			String thisUserNickname = thisUser.getString("userNickname");
			String userIcon = thisUser.getString("userNameImg");
			String userTotalJie = thisUser.getString("userTotalJie");
			String userPoints = thisUser.getString("userPoints");
			String userGood = thisUser.getString("userGood");
			String userNormal = thisUser.getString("userNormal");
			String userBad = thisUser.getString("userBad");
			// Every value is read before any view is touched, so a missing key leaves the whole
			// screen unfilled rather than half-filled.
			String userGender = thisUser.getString("userGender").trim();
			
			
			nickname.setText(thisUserNickname);
			totalJie.setText("完成订单: " + userTotalJie);
			points.setText("累计积分: " + userPoints);
			// Downloads on the calling thread; a null result from a failed download clears the
			// image view.
			Bitmap bitmap = getHttpBitmap(urlToIconImages + userIcon);
			account_photo.setImageBitmap(bitmap);
			account_photo.setAdjustViewBounds(true);
			// The 120-pixel limits only take effect because adjustViewBounds was enabled on the
			// line above.
			account_photo.setMaxHeight(120);
			account_photo.setMaxWidth(120);
			goodEvaluateNumber.setText(userGood);
			normalEvaluateNumber.setText(userNormal);
			badEvaluateNumber.setText(userBad);
			
			//设置性别
			if(userGender.equalsIgnoreCase("1")) {
				icon_gender.setImageResource(R.drawable.icon_boy);
			} else if(userGender.equalsIgnoreCase("2")) {
				icon_gender.setImageResource(R.drawable.icon_girl);
			}

		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}

	}
	
	
	
	//下载图片
		public static Bitmap getHttpBitmap(String url) {
			URL myFileUrl = null;
			Bitmap bitmap = null;
			// Connect and read each time out after 5000 ms. BitmapFactory returns null for data it
			// cannot decode, and an IOException also leaves bitmap null.
			try {
				myFileUrl = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

	
}
