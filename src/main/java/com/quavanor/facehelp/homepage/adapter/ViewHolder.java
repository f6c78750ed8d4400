package com.quavanor.facehelp.homepage.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.facehelp.R;

// create viewholder

class ViewHolder {
	/**
	 * Found once per inflated homepage_item row and kept in its tag. The fields match the other
	 * package's holder except for the avatar view's name.
	 */
	public TextView th, nicheng, tm, tl, tt, td, tv_comment;
	public ImageView fm, icon_gender;

	public ViewHolder(View view) {
		//initialization 
		th = (TextView) view.findViewById(R.id.task_head);
		nicheng = (TextView) view.findViewById(R.id.tv_nicheng);
		tm = (TextView) view.findViewById(R.id.task_money);
		tl = (TextView) view.findViewById(R.id.task_location);
		tt = (TextView) view.findViewById(R.id.task_time);
		td = (TextView) view.findViewById(R.id.task_detail);
		fm = (ImageView) view.findViewById(R.id.photo_man);
		icon_gender= (ImageView) view.findViewById(R.id.icon_gender);
		tv_comment=(TextView)view.findViewById(R.id.tv_comment);
	}
}
