/*
 * Fetches and shows one order's details. onCreate finds the order number and session ID among the
 * application's cookies, posts the number as JSON to the viewGeneralOrderByID service and keeps
 * the raw reply in orderDetail. init then binds the views and click handlers, and parseJsonMulti
 * fills them from the first order in the reply, downloading the publisher's picture through
 * getHttpBitmap. parseJsonMulti also stores the publisher ID and phone that the picture and call
 * handlers read at tap time, and the minutes since publishing that a background thread writes into
 * the progress bar. The request and the picture download both run inside onCreate, before the
 * screen appears.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class Sevs_OrderDetailActivity extends Activity{
	private ImageView 	back;                  //返回键
	private ImageView 	photo_man;             //发任务的人的图像
	/**
	 * Starts a phone call to publisherPhone when tapped.
	 */
	private Button    	callout;
	private ImageView 	tv_icon_mark;          //任务状态动画图
	private TextView 	task_head;             //任务列表的head
	private TextView    nickname;              //任务发布者的昵称
	private TextView 	task_location;         //任务的位置
	private TextView 	task_detail;           //任务的详细信息
	private TextView 	task_duration;         //任务的时长
	private TextView 	tv_get_orderNumber;    //接任务的总数量
	private TextView 	tv_good_evaluateNumber;//任务获得评价好的数量
	private TextView 	task_money;            //任务的报酬
	private TextView 	task_progress;         //任务当前的进度
	/**
	 * Shows a boy or girl icon chosen from the publisherGender value.
	 */
	private ImageView  	icon_gender; 
	/**
	 * Its maximum is the order's total duration in minutes, and its progress is the minutes since
	 * publishing.
	 */
	private ProgressBar rectangleProgressBar;
	/**
	 * Reused on each tap of the publisher picture; carries publiserID under the key userID.
	 */
	private Bundle 		bundleToUserDetail;
	private Button 		bt_get_order;
	/**
	 * Raw reply text of the order query; it stays empty if the request fails, and then the first
	 * parse in parseJsonMulti throws.
	 */
	private String    	orderDetail="";
	/**
	 * The publisherIcon value from the reply is appended directly to this prefix to form the
	 * picture URL.
	 */
	private String 		urlToIconImages=Server.images();
	/**
	 * Publisher ID and phone stay empty if parseJsonMulti fails before reading them, and the click
	 * handlers then use the empty strings.
	 */
	private String 		publiserID="";
	private String 		publisherPhone="";
	/**
	 * Whole minutes since the order was published, computed by parseJsonMulti and read by the
	 * progress thread.
	 */
	private int         elapsedmMins;
	
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sevs_orderdetail);
		bundleToUserDetail=new Bundle();
		/*1.根据订单ID查询，该订单的所有信息，包括发布者的ID，schoolID,订单状态等*/
        myApp myapp=(myApp) getApplication();
        // Cookie names are matched case-insensitively; if a name appears more than once, the later
        // cookie wins.
        List<Cookie> cookies = myapp.getCookie().getCookies();  
        Cookie cookieOrderNo=null;
        Cookie cookieJSessionID=null;      
        for(int i=0;i<cookies.size();i++){
        	if(cookies.get(i).getName().equalsIgnoreCase("orderNo")){
        		cookieOrderNo=cookies.get(i);
        	}else if (cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")) {
				cookieJSessionID=cookies.get(i);
			}else if (cookies.get(i).getName().equalsIgnoreCase("schoolID")) {
				Cookie cookieSchoolID=cookies.get(i);
			}
        }
        // A missing orderNo or JSESSIONID cookie leaves an empty string, so the request is still
        // sent, with an empty value.
        String orderNo="";
        if(cookieOrderNo!=null){
        	orderNo=cookieOrderNo.getValue();
        }
        String JSessionID="";
        if(cookieJSessionID!=null){
        	JSessionID=cookieJSessionID.getValue();
        }   
      //向服务器请求查询，返回该订单的全部信息
        HttpPost postMethod=new HttpPost(Server.service("viewGeneralOrderByID"));
        postMethod.addHeader("Content-Type", "application/json");
		// setHeader replaces any earlier Cookie header, so only JSESSIONID=<value> is sent.
		postMethod.setHeader("Cookie", "JSESSIONID="+JSessionID);
		JSONObject jsonObject=new JSONObject();
		try {
			// The body is a one-field JSON object, for example {"orderNo":"123"}.
			jsonObject.put("orderNo",orderNo);
			postMethod.setEntity(new StringEntity(jsonObject.toString()));
		}catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpClient httpclient=new DefaultHttpClient();
		try {
			// Runs synchronously: onCreate does not reach init until the reply is read or an
			// exception is caught.
			HttpResponse response=httpclient.execute(postMethod);
			StringBuilder builder=new StringBuilder();
			BufferedReader bReader=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line;
			// Line breaks are dropped as the lines are joined; the JSON parse does not need them.
			for(line=bReader.readLine();line!=null;line=bReader.readLine()){
				builder.append(line);
			}
			orderDetail=builder.toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
      // init must run first, because parseJsonMulti writes into the views that init looks up, and
      // those fields are null until then.
      init();
	  parseJsonMulti(orderDetail);  

	}
	/**
	 * Looks up every view this screen writes to and attaches the back, picture and call handlers.
	 * It reads no order data itself, so the handlers pick up publiserID and publisherPhone when
	 * tapped.
	 */
	public void init()
	{
		 back=(ImageView)findViewById(R.id.back);                                                   
	     photo_man=(ImageView)findViewById(R.id.photo_man);                                         
         callout=(Button)findViewById(R.id.callout);
	     tv_icon_mark=(ImageView)findViewById(R.id.tv_icon_mark);                                   
	     task_head=(TextView)findViewById(R.id.task_head);                                          
	     nickname=(TextView)findViewById(R.id.nickname);                                            
	     task_location=(TextView)findViewById(R.id.task_location);                                   
	     task_detail=(TextView)findViewById(R.id.task_detail);                                      
	     task_duration=(TextView)findViewById(R.id.task_duration);
	     tv_get_orderNumber=(TextView)findViewById(R.id.tv_get_orderNumber);
	     tv_good_evaluateNumber=(TextView)findViewById(R.id.tv_good_evaluateNumber);
	     task_money=(TextView)findViewById(R.id.task_money);                                    
	     task_progress=(TextView)findViewById(R.id.task_progress);
	     icon_gender=(ImageView)findViewById(R.id.icon_gender);
	     rectangleProgressBar=(ProgressBar)findViewById(R.id.progressBar2);
	     rectangleProgressBar.setIndeterminate(false);//设置为确定进度模式
	     rectangleProgressBar.setVisibility(View.VISIBLE);
	     back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	     photo_man.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the publisher's profile with publiserID under userID and closes this
				// screen.
				Intent intent =new Intent(Sevs_OrderDetailActivity.this, UseInformationActivity.class);
			    bundleToUserDetail.putString("userID", publiserID);
				intent.putExtras(bundleToUserDetail);
				startActivity(intent);
				finish();
			}
		});
	     callout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent();
				// ACTION_CALL places the call directly instead of only opening the dialer with the
				// number filled in.
				intent.setAction(Intent.ACTION_CALL);    
				intent.setData(Uri.parse("tel:" + publisherPhone));  
				startActivity(intent);  		
			}
		});
	     
	}
	 /**
	  * Expects a reply shaped like {"contenet":{"list":[{...}]}} and reads only the first list
	  * entry. A missing key, an empty list or an empty reply raises JSONException, and a bad
	  * publish time raises ParseException. Both are caught and printed, which leaves every view
	  * after the failing line unfilled.
	  */
	 public void parseJsonMulti(String strResult)
	   {
		   try {
			   JSONObject jsonObj = new JSONObject(strResult); 
			   JSONObject content=jsonObj.getJSONObject("contenet");
				JSONArray listOfOrders=content.getJSONArray("list");
				JSONObject thisOrder=(JSONObject)listOfOrders.get(0);
				String thisOrderTitle=thisOrder.getString("orderTitle");            //返回该订单的标题
				String publisherIcon=thisOrder.getString("publisherIcon");
				String schoolID=thisOrder.getString("schoolID").trim();
				String publiserGender=thisOrder.getString("publisherGender").trim();
			    publisherPhone=thisOrder.getString("orderPhone").trim();
				// Status 2 is treated as finished below; any other number counts as in progress.
				int orderStatus=Integer.parseInt(thisOrder.getString("staus"));
				publiserID=thisOrder.getString("publisherID");
				String orderPublishTime=thisOrder.getString("orderPublishTime");
				// The publish time is parsed as local time in the device's default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date pDate = sdf.parse(orderPublishTime);
				
				// Downloads the picture on the calling thread; a null result from a failed
				// download is passed to the view as is.
				Bitmap bitmap=getHttpBitmap(urlToIconImages+publisherIcon);
		        photo_man.setImageBitmap(bitmap);
		        photo_man.setAdjustViewBounds(true);
		        photo_man.setMaxHeight(120);
		        photo_man.setMaxWidth(120);
				
				// 获得两个时间的毫秒时间差异
				long diff = new Date().getTime() - pDate.getTime();//ms
				long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
				long nm = 1000 * 60;// 一分钟的毫秒数
				long day = diff / nd;// 计算差多少天
				// Whole days are converted to minutes and added to the minutes left within the
				// last day. For example, a diff of 95,400,000 ms gives day 1 and a remainder of
				// 9,000,000 ms, which is 150 min, so the total is 150 + 1440 = 1590.
				elapsedmMins=(int) (diff % nd / nm + day * 24 * 60);// 计算差多少分钟
				
				nickname.setText(thisOrder.getString("publisherNickname").trim());                                            
			    task_location.setText(thisOrder.getString("orderDestination").trim());                                   
			    task_detail.setText(thisOrder.getString("orderDescription").trim());                                      
			    task_duration.setText(thisOrder.getString("orderTotalDuration").trim()+"分钟");
			    tv_get_orderNumber.setText(thisOrder.getString("totoalJie").trim());
			    tv_good_evaluateNumber.setText(thisOrder.getString("good").trim());
			    task_money.setText("￥"+thisOrder.getString("orderMoney").trim());  
			    task_head.setText(thisOrderTitle);
			    // The boy icon is the default, so any gender value other than "2" shows it.
			    Bitmap iconOfGender = BitmapFactory.decodeResource(getResources(),R.drawable.icon_boy);
			    if(publiserGender.equalsIgnoreCase("1")){
			    	 iconOfGender = BitmapFactory.decodeResource(getResources(),R.drawable.icon_boy);
			    }else if (publiserGender.equalsIgnoreCase("2")) {
			    	  iconOfGender = BitmapFactory.decodeResource(getResources(),R.drawable.icon_girl);
				}
			    icon_gender.setImageBitmap(iconOfGender);
			    icon_gender.setAdjustViewBounds(true);
			    icon_gender.setMaxWidth(20);
			    icon_gender.setMaxHeight(20);
			    
			    // The status mark is hidden only for an order in progress; a finished order keeps
			    // it visible.
			    if(orderStatus!=2){
			    	   task_progress.setText("任务进行中");
			    	   this.tv_icon_mark.setVisibility(View.GONE);   		    	   
			       }else if(orderStatus==2) {
			    	   task_progress.setText("已完成");
				  }
			    
			    rectangleProgressBar.setIndeterminate(false);//设置为确定进度模式
			    rectangleProgressBar.setVisibility(View.VISIBLE);
			    // The maximum equals the duration shown as text above, so the bar fills as the
			    // elapsed minutes approach it. ProgressBar caps progress at its maximum, so an
			    // overdue order shows a full bar.
			    rectangleProgressBar.setMax(Integer.parseInt(thisOrder.getString("orderTotalDuration").trim()));
			    rectangleProgressBar.setProgress(0);
			   
				// Runs about 20 seconds. For counters 0 to 18, each pass sleeps one second and
				// then sets the progress to elapsedmMins. At counter 19 it sleeps once more, shows
				// the bar and stops.
				new Thread(new Runnable() {
					/*一个线程演示进度*/
					@Override
					public void run() {
						int counter=0;
						while(counter<20){
							try {
								Thread.sleep(1000);
								if(counter==19){
									rectangleProgressBar.setVisibility(View.VISIBLE);
									break;
								}
								rectangleProgressBar.setProgress(elapsedmMins);
							} catch (Exception e) {
								e.printStackTrace();
							}
							counter++;
						}		
					}
				}).start();
		   } catch (JSONException ex) {
			   System.out.println("Jsons parse error !");
			   ex.printStackTrace();
		
		   } catch (ParseException e) {
			   e.printStackTrace();
			}
	   }
	 /**
	  * Opens the URL with 5-second connect and read timeouts and decodes the response body into a
	  * Bitmap. Returns null when an IOException occurs or when BitmapFactory cannot decode the
	  * bytes.
	  */
	 public static Bitmap getHttpBitmap(String url) { 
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
}
