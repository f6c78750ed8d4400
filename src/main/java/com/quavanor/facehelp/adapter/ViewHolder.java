/*
 * Holds the views of one getorder_item row, looked up once when GetOrderAdapter inflates the row
 * and kept in its tag, so recycled rows skip findViewById.
 */
package com.quavanor.facehelp.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.facehelp.R;

// create viewholder

class ViewHolder {
	public TextView task_head, nicheng, task_money, task_location, task_time, task_detail, tv_comment;
	public ImageView icon, icon_gender;

	public ViewHolder(View view) {
		//initialization 
		task_head = (TextView) view.findViewById(R.id.task_head);
		nicheng = (TextView) view.findViewById(R.id.tv_nicheng);
		task_money = (TextView) view.findViewById(R.id.task_money);
		task_location = (TextView) view.findViewById(R.id.task_location);
		task_time = (TextView) view.findViewById(R.id.task_time);
		task_detail = (TextView) view.findViewById(R.id.task_detail);
		// photo_man receives the publisher picture that GetOrderAdapter downloads.
		icon = (ImageView) view.findViewById(R.id.photo_man);
		icon_gender= (ImageView) view.findViewById(R.id.icon_gender);
		tv_comment=(TextView)view.findViewById(R.id.tv_comment);
	}
}
