/*
 * Package-private holder with one TextView field, null until something assigns it.
 */
package com.quavanor.facehelp.adapter;

import android.widget.TextView;

class ViewHolder2 {
	TextView textView;
}
