/*
 * Holds the child views of one order row, looked up once when the row is inflated, so both order
 * adapters can refill recycled rows without searching the view tree again.
 */
package com.quavanor.facehelp.order.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavanor.facehelp.R;

public class ViewHolder {
	public TextView task_head;
	public TextView nicheng;
	public TextView task_money;
	public TextView task_minute;
	public ImageView icon;
	public ImageView tv_icon_mark;
	public TextView task_progress;
	public ImageView icon_gender;
	public ProgressBar rectangleProgressBar;

	/**
	 * Both row layouts must use these ids, including progressBar2 for the bar; a missing id leaves
	 * its field null.
	 */
	public ViewHolder(View view) {
		task_head = (TextView) view.findViewById(R.id.task_head);
		nicheng = (TextView) view.findViewById(R.id.tv_nicheng);
		task_money = (TextView) view.findViewById(R.id.task_money);
		task_minute = (TextView) view.findViewById(R.id.task_minute);
		icon = (ImageView) view.findViewById(R.id.icon);
		tv_icon_mark = (ImageView) view.findViewById(R.id.tv_icon_mark);
		task_progress = (TextView) view.findViewById(R.id.task_progress);
		icon_gender = (ImageView) view.findViewById(R.id.icon_gender);
		rectangleProgressBar = (ProgressBar)view.findViewById(R.id.progressBar2);

	}

}
