/*
 * Binds a list of OngoingOrder beans to homepage_item rows. getView reads the bean at the row's
 * position and shows how long ago it was published in minutes, or in hours and minutes. It fills
 * title, nickname, money, place, description, gender icon and comment count into a ViewHolder
 * stored in the row's tag. The publisher's picture is downloaded by getHttpBitmap for each row
 * bound, on the calling thread. getLoacalBitmap decodes a picture from a file path instead.
 * getCount, getItem and getView all read orderLists, so the list given to the second constructor
 * decides which rows appear.
 */
package com.quavanor.facehelp.homepage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.util.Server;
import com.quavanor.facehelp.bean.OngoingOrder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class HomePageAdapter extends BaseAdapter {
	private String urlToIconImages = Server.images();
	private Context context;
	private LayoutInflater inflater;
	private int orderCount;
	// json array 完整的数组
	private JSONArray ongoingOrderArray;

	/**
	 * Starts empty; getCount, getItem and getView read nothing but this list.
	 */
	private List<OngoingOrder> orderLists = new ArrayList<OngoingOrder>();

	private int remainingMins;

	public HomePageAdapter(int orderCount, Context context, JSONArray ongoingOrderArray) {
		super();
		this.context = context;
		this.orderCount = orderCount;
		this.ongoingOrderArray = ongoingOrderArray;

	}

	/**
	 * Stored by reference, so later changes the caller makes to the list are seen on the next
	 * rebind.
	 */
	public HomePageAdapter(Context context, List<OngoingOrder> list) {
		this.context = context;
		this.orderLists = list;
	}

	@Override
	public int getCount() {
		return orderLists.size();
	}

	@Override
	public Object getItem(int position) {
		return orderLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//view holder
		ViewHolder holder;
		// A row is inflated only when there is none to recycle; otherwise the tagged holder is
		// reused and its views are overwritten below.
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.homepage_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// to fill the viewHolder .
		Log.e("position", "" + position + "," + orderLists.get(position).getOrderNo());

		OngoingOrder thisOrder = orderLists.get(position);
		String orderPublishTime = thisOrder.getOrderPublishTime();
		// orderPublishTime is read with this pattern in the device's default time zone. A missing or
		// unreadable time counts as just published.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date orderPublishDate = null;
		try {
			orderPublishDate = orderPublishTime == null ? null : sdf.parse(orderPublishTime);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		long diff = orderPublishDate == null ? 0 : new Date().getTime() - orderPublishDate.getTime();// 这样得到的差值是毫秒级别
		int nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
		int nh = 1000 * 60 * 60;// 一小时的毫秒数
		int nm = 1000 * 60;// 一分钟的毫秒数
		long day = diff / nd;// 计算差多少天
		// Seconds are dropped, e.g. 90061000 ms is 1440 + 60 + 1 = 1501 minutes.
		int elapsedmMins = (int) ((diff % nd / nh * 60) + (diff % nd % nh / nm) + day * 24 * 60);// 计算差多少分钟
		// A negative count, from a publish time ahead of the device clock, matches no branch and
		// leaves task_time as it was.
		if (elapsedmMins == 0) // within 1min
			holder.task_time.setText("0分钟前");
		else if (elapsedmMins < 60 && elapsedmMins > 0) // within 1hour
			holder.task_time.setText(elapsedmMins + "分钟前");
		else if (elapsedmMins >= 60) { // 超过1小时
			// For example 135 minutes becomes 2 hours with 15 left, shown as "2小时15分钟前"; exactly
			// 120 shows "2小时前".
			int elapseHours = elapsedmMins / 60;
			elapsedmMins = elapsedmMins - elapseHours * 60;
			if (elapsedmMins > 0)
				holder.task_time.setText(elapseHours + "小时" + elapsedmMins + "分钟前");
			else if (elapsedmMins == 0)
				holder.task_time.setText(elapseHours + "小时前");

		}
		
		holder.task_head.setText(orderLists.get(position).getOrderTitle());
		holder.nicheng.setText(orderLists.get(position).getPublisherNickname());
		holder.task_money.setText("￥" + orderLists.get(position).getOrderMoney());
		holder.task_location.setText(orderLists.get(position).getOrderDestination());
		holder.task_detail.setText(orderLists.get(position).getOrderDescription());
		// Unchecked cast of the raw list; only size() is used.
		List<String> listOfComments = thisOrder.getListOfComments();

		// Turns the int gender into text so it can be compared with "1" and "2".
		String publisherGender = thisOrder.getPublisherGender() + "";

		// switch gender
		Bitmap genderBitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(),
				R.drawable.icon_boy);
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
		Bitmap bitmap = getHttpBitmap(urlToIconImages + thisOrder.getPublisherIcon().trim());
		holder.icon.setImageBitmap(bitmap);
		holder.icon.setAdjustViewBounds(true);
		holder.icon.setMaxHeight(80);
		holder.icon.setMaxWidth(80);
		holder.tv_comment.setText(listOfComments.size() + "人评论");

		return convertView;

	}

	/**
	 * Same download steps as GetOrderAdapter's helper, returning null when the read fails or the
	 * bytes don't decode.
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
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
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

	/**
	 * Takes a file-system path rather than a URL and returns null on an I/O error or undecodable
	 * data.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
			fis.close();

		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
}
