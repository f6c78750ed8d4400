/*
 * Builds a vertical LinearLayout, from XML attributes, that fills itself with the fivs_orderdetail
 * layout.
 */
package com.quavanor.facehelp.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quavanor.facehelp.R;

/**
 * The content of Fivs_OrderDetailActivity: a vertical LinearLayout holding its layout.
 */
public class MainSearchLayout extends LinearLayout {

	public MainSearchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflating with this as root attaches the layout's views as children here.
		LayoutInflater.from(context).inflate(R.layout.fivs_orderdetail, this);
	}
}
