/*
 * Caches the five child widgets of one transaction row so the adapter can refill a recycled row
 * without looking them up again.
 */
package com.quavanor.facehelp.accountDetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.facehelp.R;

class ViewHolder {
	public TextView detail_title;
	public TextView detail_time;
	public TextView detail_status;
	public TextView detail_amt;
	public ImageView detail_action;
	/**
	 * Finds each widget once by id in the inflated row layout; the adapter then stores this holder
	 * as the row's tag.
	 */
	public ViewHolder(View baseView){
		detail_title = (TextView) baseView.findViewById(R.id.detail_title);
		detail_time = (TextView) baseView.findViewById(R.id.detail_time);
		detail_status = (TextView) baseView.findViewById(R.id.detail_status);
		detail_amt = (TextView) baseView.findViewById(R.id.detail_amt);
		detail_action = (ImageView) baseView.findViewById(R.id.detail_action);
	}

}
