/*
 * Shows one order the current user published and lets them cancel it, complete it, call the
 * receiver or open the receiver's profile. onCreate sends the orderNo and JSESSIONID cookie values
 * held by the application object in a blocking POST and keeps the raw reply in orderDetail. It
 * then calls init to bind views and click handlers, and only after that calls parseJsonMulti to
 * fill those views from the reply. The order matters because parseJsonMulti removes or replaces
 * some listeners that init installs, depending on the order status. The cancel and complete
 * handlers post the same orderNo to their own services and leave this screen only when
 * Server.succeeded accepts the reply.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.util.Server;
import com.quavanor.facehelp.act.TabHostActvity;
import com.quavanor.facehelp.application.myApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.UnsupportedCharsetException;
import java.text.ParseException;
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

public class Fivs_OrderDetailActivity extends Activity {
	private String orderDetail = "";// 从服务器获得的订单详情。
	private String urlToIconImages = Server.images();
	private String reciverID = "";// 接单用户的ID
	protected static final int STOP = 0x00010000;
	protected static final int NEXT = 0x00010001;
	private int iCount = 0;
	private ImageView back;
	private TextView tv_get_orderNumber;// 接单量
	private TextView tv_good_evaluateNumber;// 好评数量
	private Button bt_cancle_task;// 取消订单按钮
	private Button bt_complete_task;// 完成订单按钮
	private Button submitPhone;
	private ProgressBar rectangleProgressBar; // 矩形的动态进度条
	private String reciverPhone = "";
	/**
	 * Minutes between the order's publish time and the moment parseJsonMulti ran; it is computed
	 * once and the progress thread reads it without recomputing it.
	 */
	private int elapsedmMins;// 已经过去的时间，以分钟.
	private ImageView callout;
	private EditText comment_et;
	private Button bt_send;
	private LinearLayout outmoustLayout;
	private LinearLayout chatLayout;
	/**
	 * Static, so it outlives any single activity instance; onCreate resets it to 0 each time the
	 * screen is created.
	 */
	public static int scrolledUP = 0;
	private ImageView tv_icon_mark;
	private String orderStauts;
	private ImageView photo_man;
	private TextView nickname;
	private TextView task_head;
	private TextView task_location;// 填写地址和事件
	private TextView task_detail;// 填写一些描述信息
	private TextView task_duration; // 单位：分钟。
	private TextView task_progress; // 当前订单处理的状态信息
	private TextView task_money;
	/**
	 * Taken from the reply's publiserID and publisherNickname in parseJsonMulti.
	 */
	private String currentUserID = "";
	private String currentUserNickname = "";
	/**
	 * Stays "" when the reply's reciverID is null, so the profile and evaluation screens then
	 * receive an empty ID or nickname.
	 */
	private String reciverUserID = "";
	private String reciverUserNickname = "";
	/**
	 * Set to "" or to the receiver's nickname when a nickname in a comment row is tapped.
	 */
	private String toPublishID = "";
	private String toPublishNickname = "";
	/**
	 * Filled with orderTitle and reciverNickname just before EvaluateActivity is started from the
	 * complete handler.
	 */
	Bundle bundle = new Bundle();// 跳转到好评页面时传递的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static value would otherwise carry over from an earlier instance of this screen.
		Fivs_OrderDetailActivity.scrolledUP = 0;
		super.onCreate(savedInstanceState);
		// The content view must be set before init, because every findViewById in init searches
		// this layout.
		MainSearchLayout mainlayout = new MainSearchLayout(this, null);
		setContentView(mainlayout);
		// 初始化要跳转到UserDetail的参数。
		bundleToUserDetail = new Bundle();
		// Cookies are matched by name without regard to case; if two cookies share a name, the
		// later one in the list wins.
		myApp mApplication = (myApp) this.getApplication();
		List<Cookie> cookies = mApplication.getCookie().getCookies();
		Cookie orderNumberCookie = null;
		Cookie jesssionCookie = null;
		Cookie schoolIDCookie = null;
		for (int i = 0; i < cookies.size(); i++) {
			String temp = cookies.get(i).getName();
			if (temp.equalsIgnoreCase("orderNo")) {
				orderNumberCookie = cookies.get(i);
			} else if (temp.equalsIgnoreCase("JSESSIONID")) {
				jesssionCookie = cookies.get(i);
			} else if (temp.equalsIgnoreCase("schoolID")) {
				schoolIDCookie = cookies.get(i);
			}
		}
		// A missing cookie leaves an empty string, and the request is still sent with that empty
		// value.
		String orderNumber = "";
		if (orderNumberCookie != null) {
			orderNumber = orderNumberCookie.getValue();

		}
		String jessionID = "";
		if (jesssionCookie != null) {
			jessionID = jesssionCookie.getValue();
		}
		// The body is a JSON object with the single key orderNo. The session is sent by setting
		// the Cookie header directly, because the DefaultHttpClient created below starts with its
		// own empty cookie store.
		HttpPost post = new HttpPost(
				Server.service("viewUserPublishedOrderByID"));
		post.addHeader("Content-Type", "application/json");
		post.setHeader("Cookie", "JSESSIONID=" + jessionID);// 添加cookie
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("orderNo", orderNumber);
			// No charset argument is given here, so the library's default encoding applies,
			// whereas the cancel and complete requests pass UTF-8.
			StringEntity entity = new StringEntity(mJsonObject.toString());
			post.setEntity(entity);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// execute blocks until the reply arrives. The lines are joined without separators, which
		// JSON parsing tolerates.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse response = httpclient.execute(post);
			StringBuilder builder = new StringBuilder();
			BufferedReader buf = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String line = buf.readLine();
			while (line != null) {
				builder.append(line);
				line = buf.readLine();
			}
			// If any exception is caught above, orderDetail stays "". parseJsonMulti then fails on
			// it inside its own catch, and the inflated views keep their layout defaults.
			orderDetail = builder.toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// init must run first: parseJsonMulti writes into the fields init assigns and replaces
		// listeners init sets.
		init();
		/*----从服务端拿到数据，然后解析。----*/
		parseJsonMulti(orderDetail);

	}

	/**
	 * Looks up the views and installs the default handlers. parseJsonMulti later narrows them by
	 * status, for example removing the photo and complete listeners when no one has taken the
	 * order.
	 */
	public void init() {

		back = (ImageView) findViewById(R.id.back);
		bt_cancle_task = (Button) findViewById(R.id.bt_cancle_task);
		bt_complete_task = (Button) findViewById(R.id.bt_complete_task);
		submitPhone = (Button) findViewById(R.id.submitPhone);
		rectangleProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		bt_send = (Button) findViewById(R.id.bt_send);
		chatLayout = (LinearLayout) findViewById(R.id.chatLayout);
		comment_et = (EditText) findViewById(R.id.comment_et);

		outmoustLayout = (LinearLayout) findViewById(R.id.outmoustLayout);
		outmoustLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (outmoustLayout.getScrollY() > 0) {

				}
			}
		});
		// Back only finishes this activity, returning to whatever screen started it.
		back.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Fivs_OrderDetailActivity.this.finish();
			}
		});
		// 取消订单时，弹出提示框。

		bt_cancle_task.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The dialog uses the custom dialog_layout and cannot be dismissed by the back
				// key, so the user has to tap one of its two texts.
				final AlertDialog dialog = new AlertDialog.Builder(
						Fivs_OrderDetailActivity.this).create();

				View view = LayoutInflater.from(Fivs_OrderDetailActivity.this)
						.inflate(R.layout.dialog_layout, null);
				TextView tv_comfirm = (TextView) view
						.findViewById(R.id.tv_comfirm);
				TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
				dialog.setView(view);
				dialog.setCancelable(false);
				dialog.show();
				tv_no.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();

					}
				});
				tv_comfirm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Cookies are read again at click time rather than reused from onCreate,
						// so the current session and orderNo values are what get sent.
						myApp mApplication = (myApp) Fivs_OrderDetailActivity.this
								.getApplication();
						List<Cookie> cookies = mApplication.getCookie().getCookies();
						Cookie jesssionCookie = null;
						Cookie orderNumberCookie = null;
						for (int i = 0; i < cookies.size(); i++) {
							String temp = cookies.get(i).getName();
							if (temp.equalsIgnoreCase("JSESSIONID")) {
								jesssionCookie = cookies.get(i);
							} else if (temp.equalsIgnoreCase("orderNo")) {
								orderNumberCookie = cookies.get(i);
							}
						}
						String jessionID = "";
						if (jesssionCookie != null) {
							jessionID = jesssionCookie.getValue();
						}
						String orderNumber = "";
						if (orderNumberCookie != null) {
							orderNumber = orderNumberCookie.getValue();
						}
						// Same JSON body as the detail request, posted to the cancelOrder service
						// with a UTF-8 entity.
						HttpPost post = new HttpPost(
								Server.service("cancelOrder"));
						post.addHeader("Content-Type", "application/json");
						post.setHeader("Cookie", "JSESSIONID=" + jessionID);// 添加cookie
						JSONObject mJsonObject = new JSONObject();
						try {
							mJsonObject.put("orderNo", orderNumber);
							StringEntity entity = new StringEntity(mJsonObject
									.toString(), "UTF-8");
							post.setEntity(entity);
						} catch (JSONException e1) {
							e1.printStackTrace();
						} catch (UnsupportedCharsetException e) {
							e.printStackTrace();
						}

						HttpClient httpclient = new DefaultHttpClient();
						// The flag stays false unless the whole reply is read, parses as JSON and
						// is accepted by Server.succeeded. Any caught exception therefore also
						// ends at the failure toast below.
						boolean cancelled = false;

						try {
							HttpResponse response = httpclient.execute(post);
							StringBuilder builder = new StringBuilder();
							BufferedReader buf = new BufferedReader(
									new InputStreamReader(response.getEntity()
											.getContent()));
							String line = buf.readLine();
							while (line != null) {
								builder.append(line);
								line = buf.readLine();
							}

							cancelled = Server.succeeded(new JSONObject(builder.toString()));
						} catch (ClientProtocolException e) {
							Toast.makeText(Fivs_OrderDetailActivity.this,
									"Exception:", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						} catch (IOException e) {
							Toast.makeText(Fivs_OrderDetailActivity.this,
									"Exception:" + e.getMessage(),
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (!cancelled) {
							Toast.makeText(Fivs_OrderDetailActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
							return;
						}

						// On success the user is sent to the tab host and this screen is finished,
						// so back does not return to a cancelled order.
						Intent intent = new Intent(
								Fivs_OrderDetailActivity.this,
								TabHostActvity.class);
						startActivity(intent);
						finish();

					}

				});

			}
		});

		// Posts the orderNo to completeOrder and, on success, moves to EvaluateActivity with the
		// order title and receiver nickname. For unaccepted orders parseJsonMulti removes this
		// listener, and for status 2 it hides the button.
		bt_complete_task.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myApp mApplication = (myApp) Fivs_OrderDetailActivity.this
						.getApplication();
				List<Cookie> cookies = mApplication.getCookie().getCookies();
				Cookie jesssionCookie = null;
				Cookie orderNumberCookie = null;
				for (int i = 0; i < cookies.size(); i++) {
					String temp = cookies.get(i).getName();
					if (temp.equalsIgnoreCase("JSESSIONID")) {
						jesssionCookie = cookies.get(i);
					} else if (temp.equalsIgnoreCase("orderNo")) {
						orderNumberCookie = cookies.get(i);
					}
				}
				String jessionID = "";
				if (jesssionCookie != null) {
					jessionID = jesssionCookie.getValue();

				}
				String orderNumber = "";
				if (orderNumberCookie != null) {
					orderNumber = orderNumberCookie.getValue();
				}
				// 完成订单
				HttpPost post = new HttpPost(
						Server.service("completeOrder"));
				post.addHeader("Content-Type", "application/json");
				post.setHeader("Cookie", "JSESSIONID=" + jessionID);// 添加cookie
				JSONObject mJsonObject = new JSONObject();
				try {
					mJsonObject.put("orderNo", orderNumber);
					StringEntity entity = new StringEntity(mJsonObject
							.toString(), "UTF-8");
					post.setEntity(entity);
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (UnsupportedCharsetException e) {
					e.printStackTrace();
				}

				HttpClient httpclient = new DefaultHttpClient();
				// As with cancelling, only a reply that Server.succeeded accepts sets this to
				// true; every other path shows the failure toast and stays on this screen.
				boolean completed = false;

				try {
					HttpResponse response = httpclient.execute(post);
					StringBuilder builder = new StringBuilder();
					BufferedReader buf = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					String line = buf.readLine();
					while (line != null) {
						builder.append(line);
						line = buf.readLine();
					}
					completed = Server.succeeded(new JSONObject(builder.toString()));
				} catch (ClientProtocolException e) {
					Toast.makeText(Fivs_OrderDetailActivity.this,
							"Exception:", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(Fivs_OrderDetailActivity.this,
							"Exception:" + e.getMessage(), Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!completed) {
					Toast.makeText(Fivs_OrderDetailActivity.this, "完成订单失败", Toast.LENGTH_SHORT).show();
					return;
				}

				// task_head holds the title that parseJsonMulti set, and reciverUserNickname is ""
				// when the order has no receiver.
				bundle.putString("orderTitle", task_head.getText().toString()
						.trim());
				bundle.putString("reciverNickname", reciverUserNickname);

				Intent intent = new Intent(Fivs_OrderDetailActivity.this,
						EvaluateActivity.class);// 用来实现跳转到另一个activity的Intent
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		// Opens the receiver's profile with reciverUserID. Status 0, and status 3 with a null
		// reciverID, clear this listener because there is no receiver to show.
		photo_man = (ImageView) findViewById(R.id.photo_man);
		photo_man.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Fivs_OrderDetailActivity.this,
						UseInformationActivity.class);
				bundleToUserDetail.putString("userID", reciverUserID);
				intent.putExtras(bundleToUserDetail);
				startActivity(intent);
				finish();
			}
		});
		// The dial button stays visible for every status except 0, where parseJsonMulti hides it.
		submitPhone.setOnClickListener(new OnClickButtonForSubmitPhone());
		callout = (ImageView) findViewById(R.id.callout);
		task_head = (TextView) findViewById(R.id.task_head);

		nickname = (TextView) findViewById(R.id.nickname);
		task_location = (TextView) findViewById(R.id.task_location);
		task_detail = (TextView) findViewById(R.id.task_detail);
		task_duration = (TextView) findViewById(R.id.task_duration);
		tv_get_orderNumber = (TextView) findViewById(R.id.tv_get_orderNumber);
		tv_good_evaluateNumber = (TextView) findViewById(R.id.tv_good_evaluateNumber);
		task_money = (TextView) findViewById(R.id.task_money);
		task_progress = (TextView) findViewById(R.id.task_progress);

		tv_icon_mark = (ImageView) findViewById(R.id.tv_icon_mark);

	}

	public void showSoftKeyboard() {
	}

	/**
	 * Created in onCreate before init, because the photo click handler writes the userID into it.
	 */
	private Bundle bundleToUserDetail;

	/**
	 * Uses only the first element of content.list in the reply. It fills the order fields, builds
	 * one chat row per comment, computes elapsed minutes and sets texts and buttons by the status
	 * code. A JSONException or ParseException anywhere stops the rest of the method, so later
	 * views keep whatever they already showed.
	 */
	public void parseJsonMulti(String strResult) {
		try {
			JSONObject jsonObj = new JSONObject(strResult);
			JSONObject content = jsonObj.getJSONObject("contenet");
			JSONArray listOfOrders = content.getJSONArray("list");
			JSONObject thisOrder = (JSONObject) listOfOrders.get(0);
			String thisOrderTitle = thisOrder.getString("orderTitle");
			String orderPublishTime = thisOrder.getString("orderPublishTime");
			currentUserID = thisOrder.getString("publiserID");
			currentUserNickname = thisOrder.getString("publisherNickname");
			// The receiver fields either all come with the order or are all null, so reciverID
			// alone decides whether the nickname is read.
			if (!thisOrder.isNull("reciverID")) {// 是分为两种情况的，第一，所有数据都有；第二，除了与“reciver”有关的，其余都有。
				reciverUserID = thisOrder.getString("reciverID");
				reciverUserNickname = thisOrder.getString("receiverNickname");
			}
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			if (!thisOrder.isNull("reciverPhone")) {
				reciverPhone = thisOrder.getString("reciverPhone");
			}
			// The publish time is parsed before the comment loop, so a badly formatted time leaves
			// the chat area empty as well.
			Date orderPublishDate = sdf.parse(orderPublishTime);
			JSONArray listOfComments = thisOrder.getJSONArray("listOfComments");
			// Each comment becomes one horizontal row: sender nickname, the word for reply, the
			// addressee's nickname, ": message", and the time as HH:mm. The time comes from st,
			// which is read as epoch milliseconds.
			for (int i = 0; i < listOfComments.length(); i++) {
				// 通过访问热聊数组中的i个元素，得到热聊。
				JSONObject thisComment = (JSONObject) listOfComments.get(i);
				String commentMsg = thisComment.getString("msg");
				String publisherNickname = thisComment
						.getString("fromNickname");
				String toNickname = thisComment.getString("toNickname");
				long commetMilli = thisComment.getLong("st");
				SimpleDateFormat ssdf = new SimpleDateFormat("HH:mm");
				final Date date = new Date(commetMilli);
				LinearLayout linearLayout = new LinearLayout(
						Fivs_OrderDetailActivity.this);
				TextView publisherNicknameText = new TextView(
						Fivs_OrderDetailActivity.this);
				TextView reciverNicknameText = new TextView(
						Fivs_OrderDetailActivity.this);
				TextView replyText = new TextView(Fivs_OrderDetailActivity.this);
				publisherNicknameText.setText(publisherNickname);
				reciverNicknameText.setText(toNickname);
				replyText.setText("回复");
				replyText.setTextColor(getResources().getColor(R.color.black));
				TextView text = new TextView(Fivs_OrderDetailActivity.this);
				text.setText(": " + commentMsg + " ");
				text.setTextColor(getResources().getColor(R.color.black));
				TextView timeText = new TextView(Fivs_OrderDetailActivity.this);
				timeText.setText(" " + ssdf.format(date));
				Log.i("------", text.toString());
				publisherNicknameText.setTextColor(getResources().getColor(
						R.color.blue));
				reciverNicknameText.setTextColor(getResources().getColor(
						R.color.blue));
				// Tapping the sender name clears the reply target. Tapping the addressee name
				// always targets the order's receiver nickname, not the toNickname shown in that
				// row.
				publisherNicknameText
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								toPublishNickname = "";
								comment_et.setHint("回复：点击这里弹出键盘。");
							}
						});
				reciverNicknameText
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								toPublishNickname = reciverUserNickname;
								comment_et.setHint("回复" + reciverUserNickname
										+ "：点击这里弹出键盘。");

							}
						});
				linearLayout.addView(publisherNicknameText);
				linearLayout.addView(replyText);
				linearLayout.addView(reciverNicknameText);
				linearLayout.addView(text);// 针对每一条热聊生成一个LinearLayout之后，把这个LinearLayout添加到总布局上。
				linearLayout.addView(timeText);
				chatLayout.addView(linearLayout);
			}

			// Whole days are converted to minutes and the leftover milliseconds to minutes.
			// Example: a diff of 95,400,000 ms gives day = 1 and leftover 9,000,000 ms, which is
			// 150 minutes, so elapsedmMins = 1440 + 150 = 1590.
			long diff = new Date().getTime() - orderPublishDate.getTime();
			long d = 86400000;
			long m = 60000;
			long day = diff / d;
			elapsedmMins = (int) ((day * 24 * 60) + ((diff % d) / m));
			// The status arrives as a string. Status 0, and status 3 with a null reciverID, show
			// only the order fields and drop the photo and complete listeners; every other status
			// also loads the receiver's icon and counts.
			int orderStatus = Integer.valueOf(thisOrder.getString("staus"));
			if (orderStatus == 0) {
				photo_man.setOnClickListener(null);
				bt_complete_task.setOnClickListener(null);
				nickname.setText("请耐心等待，很快会有人接单咯");
				tv_get_orderNumber.setVisibility(View.GONE);
				tv_good_evaluateNumber.setVisibility(View.GONE);
				task_location.setText(thisOrder.getString("orderDestination")
						.trim());
				task_detail.setText(thisOrder.getString("orderDescription")
						.trim());
				task_duration.setText(thisOrder.getString("orderTotalDuration")
						.trim()
						+ "分钟");
				task_money.setText("￥" + thisOrder.getString("orderMoney").trim());
				task_head.setText(thisOrderTitle);
			} else if (orderStatus == 3 && thisOrder.isNull("reciverID")) {
				photo_man.setOnClickListener(null);
				bt_complete_task.setOnClickListener(null);
				nickname.setText("???");
				tv_get_orderNumber.setText("?");
				tv_good_evaluateNumber.setText("?");
				task_location.setText(thisOrder.getString("orderDestination")
						.trim());
				task_detail.setText(thisOrder.getString("orderDescription")
						.trim());
				task_duration.setText(thisOrder.getString("orderTotalDuration")
						.trim()
						+ "分钟");
				task_money.setText("￥" + thisOrder.getString("orderMoney").trim());
				task_head.setText(thisOrderTitle);

			} else {

				// The icon URL is the images base plus reciverIcon. getHttpBitmap returns null
				// when the download or decoding fails, which leaves the image view without a
				// bitmap.
				Bitmap bitmap = getHttpBitmap(urlToIconImages
						+ thisOrder.getString("reciverIcon"));
				photo_man.setImageBitmap(bitmap);
				photo_man.setAdjustViewBounds(true);// 调整大小
				photo_man.setMaxHeight(120);
				photo_man.setMaxWidth(120);
				nickname.setText(thisOrder.getString("receiverNickname")
						.trim());
				task_location.setText(thisOrder.getString("orderDestination")
						.trim());
				task_detail.setText(thisOrder.getString("orderDescription")
						.trim());
				task_duration.setText(thisOrder.getString("orderTotalDuration")
						.trim()
						+ "分钟");
				tv_get_orderNumber.setText(thisOrder.getString("totoalJie")
						.trim());
				tv_good_evaluateNumber.setText(thisOrder.getString("good")
						.trim());
				task_money.setText("￥" + thisOrder.getString("orderMoney").trim());
				task_head.setText(thisOrderTitle);
			}

			// This second chain sets the progress text and buttons. Status 1 swaps the cancel
			// dialog for a toast, status 2 hides both action buttons, and any value outside 0 to 3
			// leaves the texts from the layout unchanged.
			if (orderStatus == 0) {
				task_progress.setText("耐心等会咯");
				submitPhone.setVisibility(View.GONE);
				tv_icon_mark.setVisibility(View.GONE);
			} else if (orderStatus == 1) {
				task_progress.setText("接单人正在为你服务");
				tv_icon_mark.setVisibility(View.GONE);
				bt_cancle_task.setOnClickListener(null);
				bt_cancle_task.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Toast.makeText(
								Fivs_OrderDetailActivity.this,
								"您好，被抢订单不可取消,订单超时后可以取消订单,佣金会自动返回到您的脸帮账户",
								Toast.LENGTH_SHORT).show();
					}
				});
			} else if (orderStatus == 2) {
				task_progress.setText("任务完成");
				bt_cancle_task.setVisibility(View.GONE);
				bt_complete_task.setVisibility(View.GONE);
			} else if (orderStatus == 3 && !thisOrder.isNull("reciverID")) {
				task_progress.setText(thisOrder.getString("receiverNickname")
						.trim()
						+ "正在为你服务(已超时!)");
				tv_icon_mark.setVisibility(View.GONE);
			} else if (orderStatus == 3 && thisOrder.isNull("reciverID")) {
				task_progress.setText("无人接单，已经超时了哦！");
				tv_icon_mark.setVisibility(View.GONE);
			}
			// The bar's maximum is the order's total duration in minutes, and its progress is the
			// elapsed minutes. For example, a 30-minute order published 12 minutes ago shows 12 of
			// 30, and a larger elapsed value fills the bar.
			rectangleProgressBar.setIndeterminate(false);
			rectangleProgressBar.setVisibility(View.VISIBLE);
			rectangleProgressBar.setMax(Integer.valueOf(thisOrder.getString(
					"orderTotalDuration").trim()));
			rectangleProgressBar.setProgress(0);
			// After each one-second sleep, iterations 0 to 18 set the progress to the same stored
			// elapsedmMins. On the twentieth second (i == 19) the bar switches to indeterminate
			// and the thread ends.
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 20; i++) {
						try {
							Thread.sleep(1000);
							if (i == 19) {
								rectangleProgressBar.setIndeterminate(true);
								rectangleProgressBar.setVisibility(View.VISIBLE);
								rectangleProgressBar.setDrawingCacheBackgroundColor(Color.RED);
								return;
							}
							rectangleProgressBar.setProgress(elapsedmMins);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		} catch (JSONException ex) {
			System.out.println("Jsons parse error !");
			ex.printStackTrace();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

	}

	// 下载头像的方法。
	public static Bitmap getHttpBitmap(String url) {
		// Opens the URL with 5-second connect and read timeouts and decodes the stream into a
		// bitmap. It returns null when an IOException is caught or the data cannot be decoded.
		URL myFileUrl = null;
		Bitmap bitmap = null;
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

	/**
	 * Starts a call through ACTION_CALL with a tel: URI built from reciverPhone, which is "" when
	 * the reply carried no phone.
	 */
	private final class OnClickButtonForSubmitPhone implements OnClickListener {
		@Override
		public void onClick(View v) {
			// 通过隐式intent调用系统拨号功能
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + reciverPhone));
			Fivs_OrderDetailActivity.this.startActivity(intent);
		}
	}
}
