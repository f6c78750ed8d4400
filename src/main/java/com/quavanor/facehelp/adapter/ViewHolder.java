package com.quavanor.facehelp.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.facehelp.R;

// create viewholder

class ViewHolder {
	/**
	 * Filled once per inflated row and kept in the view's tag, so findViewById runs only when a
	 * row is first created.
	 */
	public TextView th, nicheng, tm, tl, tt, td, tv_comment;
	public ImageView icon, icon_gender;

	public ViewHolder(View view) {
		//initialization 
		th = (TextView) view.findViewById(R.id.task_head);
		nicheng = (TextView) view.findViewById(R.id.tv_nicheng);
		tm = (TextView) view.findViewById(R.id.task_money);
		tl = (TextView) view.findViewById(R.id.task_location);
		tt = (TextView) view.findViewById(R.id.task_time);
		td = (TextView) view.findViewById(R.id.task_detail);
		icon = (ImageView) view.findViewById(R.id.photo_man);
		icon_gender= (ImageView) view.findViewById(R.id.icon_gender);
		tv_comment=(TextView)view.findViewById(R.id.tv_comment);
	}
}
