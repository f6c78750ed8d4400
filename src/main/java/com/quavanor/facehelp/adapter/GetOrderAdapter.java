/*
 * Binds a JSON array of available orders to getorder_item rows. getView takes each order's
 * JSONObject by position and works out the minutes left as orderTotalDuration minus the minutes
 * since orderPublishTime. It fills these and the other fields into a ViewHolder kept in the row's
 * tag. The publisher's picture is fetched over HTTP by getHttpBitmap on the thread that calls
 * getView, once for each row bound. The row count is the orderCount passed in, not the array's
 * length.
 */
package com.quavanor.facehelp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
	 * Prefix from Server.images(); each row appends the publisher's icon name to it, untrimmed, to
	 * form the download URL.
	 */
	private String urlToIconImages = Server.images();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * What getCount reports; nothing here checks it against availableOrderArray.length().
	 */
	private int orderCount;
	// json array 完整的数组
	private JSONArray availableOrderArray;
	/**
	 * Overwritten by every getView call before it is read, so it only ever holds the row being
	 * bound.
	 */
	private int remainingMins;

	public GetOrderAdapter(int orderCount, Context context, JSONArray availableOrderArray) {
		super();
		this.context = context;
		this.orderCount = orderCount;
		this.availableOrderArray = availableOrderArray;
	}

	public int getCount() {
		return orderCount;
	}

	public Object getItem(int position) {
		// org.json's opt returns null for a position outside the array instead of throwing.
		return availableOrderArray.opt(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is none to recycle; a recycled row keeps the previous
		// order's values until the setters below replace them.
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.getorder_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsonObjContent = (JSONObject) availableOrderArray.opt(position);
		String orderPublishTime = null;
		try {
			orderPublishTime = jsonObjContent.getString("orderPublishTime");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// orderPublishTime is read with this pattern in the device's default time zone. A missing or
		// unreadable time counts as just published.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date orderPublishDate = null;
		try {
			orderPublishDate = orderPublishTime == null ? null : sdf.parse(orderPublishTime);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// A publish time later than the device clock makes this negative.
		long diff = orderPublishDate == null ? 0 : new Date().getTime() - orderPublishDate.getTime();// 这样得到的差值是毫秒级别
		int nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
		int nh = 1000 * 60 * 60;// 一小时的毫秒数
		int nm = 1000 * 60;// 一分钟的毫秒数
		long day = diff / nd;// 计算差多少天
		// Adds the hours and minutes left after whole days to the days in minutes, e.g. diff
		// 90061000 ms gives day 1, 1 h, 1 min, so 60 + 1 + 1440 = 1501; leftover seconds are
		// dropped.
		int elapsedmMins = (int) ((diff % nd / nh * 60) + (diff % nd % nh / nm) + day * 24 * 60);// 计算差多少分钟

		// 计算剩余时间：
		try {
			// For example, a total of 30 and 12 minutes elapsed shows "18分钟"; once elapsed time
			// passes the total the value goes negative, and a missing orderTotalDuration gives 0.
			remainingMins = Integer.parseInt(jsonObjContent.getString("orderTotalDuration").trim()) - elapsedmMins;
		} catch (JSONException e) {
			e.printStackTrace();
			remainingMins = 0;
		}

		// 2:get bitmap from url
		Bitmap bitmap;
		// The first missing key throws and skips the rest of this block, so the views after it
		// keep the recycled row's text and images.
		try {
			holder.task_head.setText(jsonObjContent.getString("orderTitle"));
			holder.nicheng.setText(jsonObjContent.getString("publisherNickname"));
			// getDouble reads numbers or numeric strings, so 5 shows as "￥5.0".
			holder.task_money.setText("￥" + jsonObjContent.getDouble("orderMoney"));
			holder.task_location.setText(jsonObjContent.getString("orderDestination"));
			holder.task_time.setText(remainingMins+"分钟");
			holder.task_detail.setText(jsonObjContent.getString("orderDescription"));

			String publisherGender = jsonObjContent.getString("publisherGender").trim();
			JSONArray listOfComments = jsonObjContent.getJSONArray("listOfComments");

			// switch gender
			Bitmap genderBitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(),
					R.drawable.icon_boy);
			// The boy icon is the default, so only "2" switches to the girl icon; any other value
			// keeps the boy icon.
			if (publisherGender.equalsIgnoreCase("1")) {
				genderBitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(),
						R.drawable.icon_boy);
			} else if (publisherGender.equalsIgnoreCase("2")) {
				genderBitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(),
						R.drawable.icon_girl);

			}
			holder.icon_gender.setImageBitmap(genderBitmap);
			holder.icon_gender.setAdjustViewBounds(true);
			holder.icon_gender.setMaxHeight(20);
			holder.icon_gender.setMaxWidth(20);

			// fmBitmap
			bitmap = getHttpBitmap(urlToIconImages + jsonObjContent.getString("publisherIcon"));
			holder.icon.setImageBitmap(bitmap);
			holder.icon.setAdjustViewBounds(true);
			holder.icon.setMaxHeight(100);
			holder.icon.setMaxWidth(100);
			// Only the array's length is used, e.g. three entries show "3人评论".
			holder.tv_comment.setText(listOfComments.length() + "人评论");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Downloads and decodes one image, returning null when the connection or read fails or the
	 * data isn't a decodable image.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) myFileUrl.openConnection();
			// Connecting and reading each give up after 5 seconds, so a slow server can't hang the list.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream returns null rather than throwing when the bytes aren't an image.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on IOException, closing the connection either way.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

}
