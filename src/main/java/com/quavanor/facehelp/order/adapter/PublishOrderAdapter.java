/*
 * Fills a list view with one publish_order_item row per order in a JSONArray, reusing the shared
 * ViewHolder cached in each row's tag. Every row shows the same icon bitmap given to the
 * constructor rather than downloading one per order. getView fills in the text fields and gender
 * icon, then picks the label, label color and bar tint from the order's status. Finally it sets a
 * progress bar to the minutes elapsed since publication, measured against the total duration.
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

public class PublishOrderAdapter extends BaseAdapter
{
	/**
	 * Reported by getCount unchanged; positions past the array's end make getItem return null.
	 */
	private int orderCount;
	/**
	 * Supplied by the caller and set, unchanged, on every row's icon view.
	 */
	private Bitmap iconBitmap;
	private int elapsedmMins;
	private LayoutInflater inflater;
	private JSONArray ongoingOrderArray;
	private Context context;
	private String urlToIconImages=Server.images();
	public PublishOrderAdapter(int orderCount,Context context,JSONArray ongoingOrderArray,Bitmap iconBitmap)
	{
		
		this.context=context;
		this.orderCount=orderCount;
		this.ongoingOrderArray=ongoingOrderArray;
		this.iconBitmap=iconBitmap;
	}

	@Override
	public int getCount()
	{
		return orderCount;
	}

	@Override
	public Object getItem(int position)
	{
		//Obtain the JSONObject based on its position
		return ongoingOrderArray.opt(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// A row is inflated only when none is offered for recycling; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null)
		{
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.publish_order_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsonObjContent=(JSONObject) getItem(position);

		// A missing key throws JSONException from getString or getDouble and stops the row
		// partway, leaving later fields as the recycled row had them.
		try {
			holder.task_head.setText(jsonObjContent.getString("orderTitle"));
			holder.nicheng.setText(jsonObjContent.getString("publisherNickname"));
			holder.task_money.setText("￥"+jsonObjContent.getDouble("orderMoney"));
			holder.task_minute.setText(jsonObjContent.getString("orderTotalDuration")+"分钟");
			String publisherGender=jsonObjContent.getString("publisherGender").trim();
			// Defaults to the boy icon, so any value other than "2" shows it; only "2" switches to
			// the girl icon.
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

			holder.icon.setImageBitmap(iconBitmap);
			holder.icon.setAdjustViewBounds(true);
			holder.icon.setMaxHeight(100);
			holder.icon.setMaxWidth(100);

			int orderStatus=Integer.parseInt(jsonObjContent.getString("staus"));
			// Statuses 0 to 3 each set the mark visibility, label, label color and bar tint: 0
			// gives gray text and a gray bar, 1 blue for both, 2 gray text with a blue bar and the
			// mark shown, and 3 red for both. Any other value changes none of these views.
			if(orderStatus==1){
				holder.tv_icon_mark.setVisibility(View.GONE);	
				holder.task_progress.setText("进行中");
				holder.task_progress.setTextColor(Color.BLUE);

				holder.rectangleProgressBar.getProgressDrawable().setColorFilter(Color.BLUE,PorterDuff.Mode.SRC_IN);

			}
			// This chain is separate from the status-1 check above; for status 1 none of its
			// branches match.
			if(orderStatus==2)
			{
				holder.tv_icon_mark.setVisibility(View.VISIBLE);
				holder.task_progress.setText("已完成");
				holder.task_progress.setTextColor(Color.parseColor("#999999"));
				holder.rectangleProgressBar.getProgressDrawable().setColorFilter(Color.BLUE,PorterDuff.Mode.SRC_IN);
			}else if(orderStatus==0){
				holder.tv_icon_mark.setVisibility(View.GONE);
				holder.task_progress.setText("耐心等待");
				holder.task_progress.setTextColor(Color.parseColor("#999999"));

				holder.rectangleProgressBar.getProgressDrawable().setColorFilter(Color.GRAY,PorterDuff.Mode.SRC_IN);
			}else if(orderStatus==3){
				holder.tv_icon_mark.setVisibility(View.GONE);
				holder.task_progress.setText("进行中(已超时!)");
				holder.task_progress.setTextColor(Color.RED);
				holder.rectangleProgressBar.getProgressDrawable().setColorFilter(Color.RED,PorterDuff.Mode.SRC_IN);
			}

			String orderPublishTime=jsonObjContent.getString("orderPublishTime");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// Parsed in the device's default time zone; any other form than year-month-day
			// hour:minute:second throws ParseException.
			Date orderPublishDate = sdf.parse(orderPublishTime);

			long diff =new Date().getTime() - orderPublishDate.getTime();

			int nd = 1000 * 24 * 60 * 60;
			int nh = 1000 * 60 * 60; 
			int nm = 1000 * 60;

			// Example: a diff of 172,980,000 ms gives day 2 and a remainder of 180,000 ms, which
			// is 3 minutes, so elapsedmMins becomes 2880 + 3 = 2883.
			long day = diff / (nd);

			// Total minutes elapsed since the order was published
			elapsedmMins = (int) (day * 24* 60 + (diff % nd / nm));

			holder.rectangleProgressBar.setIndeterminate(false);
			holder.rectangleProgressBar.setVisibility(View.VISIBLE);
			// The bar runs from 0 to the order's total duration in minutes; trim() lets a value
			// padded with spaces still parse.
			holder.rectangleProgressBar.setMax(Integer.parseInt(jsonObjContent.getString("orderTotalDuration").trim()));

			holder.rectangleProgressBar.setProgress(0);
			Log.e("Elapses minutes is:!!",""+ elapsedmMins);
			holder.rectangleProgressBar.setProgress(elapsedmMins);

		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Blocks until the image is downloaded. Returns null if connecting, reading or decoding fails.
	 * Connecting and reading each give up after 5 seconds.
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
			// The stream goes straight to the decoder, and decodeStream returns null for data it
			// cannot decode.
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
