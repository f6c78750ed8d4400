/*
 * Fills a list view with one get_order_item row per order in a JSONArray, caching each row's child
 * views in a ViewHolder stored in the row's tag. getView reads the order's fields and downloads
 * the publisher's icon through getHttpBitmap on the calling thread. It also labels the order by
 * its status and sets a progress bar to the minutes since publication, measured against the
 * order's total duration.
 */
package com.quavanor.facehelp.order.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.util.Server;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderAdapter extends BaseAdapter {

	/**
	 * Returned by getCount as is, so it should not exceed the array length; past the end, opt
	 * yields null.
	 */
	private int orderCount;
	/**
	 * Written by every getView call and read only within that call.
	 */
	private int elapsedmMins;
	private LayoutInflater inflater;
	private JSONArray ongoingOrderArray;
	private Context context;
	/**
	 * Base address to which each order's publisherIcon value is appended.
	 */
	private String urlToIconImages=Server.images();

	public GetOrderAdapter(int orderCount, Context context,JSONArray ongoingOrderArray) {
		this.context = context;
		this.orderCount = orderCount;
		this.ongoingOrderArray=ongoingOrderArray;
	}

	@Override
	public int getCount() {
		return orderCount;
	}

	@Override
	public Object getItem(int position) {
		return ongoingOrderArray.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// A row is inflated only when the list offers none to recycle; a recycled row reuses the
		// holder in its tag and skips the child lookups.
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.get_order_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		JSONObject jsonObjContent=(JSONObject) getItem(position);
		Log.v("Alex!!",jsonObjContent.toString());
		// A missing key makes getString or getDouble throw JSONException, which stops filling this
		// row partway. Fields already set keep their new values, and the rest keep the recycled
		// row's values.
		try {
			holder.task_head.setText(jsonObjContent.getString("orderTitle"));
			holder.nicheng.setText(jsonObjContent.getString("publisherNickname"));
			holder.task_money.setText("￥"+jsonObjContent.getDouble("orderMoney"));
			holder.task_minute.setText(jsonObjContent.getString("orderTotalDuration")+"分钟");
			String publisherGender=jsonObjContent.getString("publisherGender").trim();
			// The boy icon is the default, so any gender value other than "2" shows it; only "2"
			// switches to the girl icon.
			Bitmap genderBitmap=BitmapFactory.decodeResource(context.getApplicationContext().getResources(),R.drawable.icon_boy);
			if(publisherGender.equalsIgnoreCase("1")){
				genderBitmap=BitmapFactory.decodeResource(context.getApplicationContext().getResources(),R.drawable.icon_boy);
			}
			else if(publisherGender.equalsIgnoreCase("2")){
				genderBitmap=BitmapFactory.decodeResource(context.getApplicationContext().getResources(),R.drawable.icon_girl);
			}
			holder.icon_gender.setImageBitmap(genderBitmap);
			holder.icon_gender.setAdjustViewBounds(true);
			holder.icon_gender.setMaxHeight(20);
			holder.icon_gender.setMaxWidth(20);
			String publisherIcon = jsonObjContent.getString("publisherIcon");
			int orderStatus=Integer.parseInt(jsonObjContent.getString("staus"));
			
			// Blocks until the download finishes or times out; a null result leaves the icon view
			// empty.
			Bitmap bitmap = getHttpBitmap(urlToIconImages + publisherIcon);
			holder.icon.setImageBitmap(bitmap);
			holder.icon.setAdjustViewBounds(true);
			holder.icon.setMaxHeight(100);
			holder.icon.setMaxWidth(100);
			 // Only status 2 counts as finished and shows the mark image; every other value gets
			 // the in-progress label in blue.
			 if(orderStatus!=2){
			 	holder.tv_icon_mark.setVisibility(View.GONE);
				holder.task_progress.setText("任务进行中");
				holder.task_progress.setTextColor(Color.BLUE);
				holder.rectangleProgressBar.getProgressDrawable().setColorFilter(Color.BLUE,PorterDuff.Mode.SRC_IN);
			}else if(orderStatus==2) {
				holder.tv_icon_mark.setVisibility(View.VISIBLE);
				holder.task_progress.setText("已完成");
				holder.rectangleProgressBar.getProgressDrawable().setColorFilter(Color.BLUE,PorterDuff.Mode.SRC_IN);
			}
			 
			String orderPublishTime=jsonObjContent.getString("orderPublishTime");
			
			// Parsed in the device's default time zone; a string not in year-month-day
			// hour:minute:second form throws ParseException.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			Date orderPublishDate = sdf.parse(orderPublishTime);
			
			 long diff =new Date().getTime() - orderPublishDate.getTime();
			
			 int nd = 1000 * 24 * 60 * 60;
	   	     int nh = 1000 * 60 * 60; 
	    	 int nm = 1000 * 60;

	    	 // Example: a diff of 90,061,000 ms gives day 1 and a remainder of 3,661,000 ms, which
	    	 // is 61 whole minutes, so elapsedmMins becomes 1440 + 61 = 1501.
	    	 long day = diff / (nd);

	    	 // Total minutes elapsed since the order was published
	    	 elapsedmMins = (int) (day * 24* 60 + (diff % nd / nm));
	    	
			 holder.rectangleProgressBar.setIndeterminate(false);
			 holder.rectangleProgressBar.setVisibility(View.VISIBLE);
			 // The bar is scaled to the order's total duration in minutes, so an elapsed time
			 // beyond that duration shows a full bar.
			 holder.rectangleProgressBar.setMax(Integer.parseInt(jsonObjContent.getString("orderTotalDuration").trim()));
			 holder.rectangleProgressBar.setProgress(0);
			 holder.rectangleProgressBar.setProgress(elapsedmMins);
			 
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Opens a connection, decodes the response body into a bitmap and returns it. A failed read,
	 * or a body that can't be decoded, yields null.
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
			// Connecting and reading each give up after 5 seconds, so a slow server can't hang the list.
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
