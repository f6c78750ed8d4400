/*
 * Shows the square screen: onCreate inflates the square_activity layout and then calls init, which
 * binds a SquareAdapter to the list view and makes the tv_post view open MainPostActivity when
 * tapped. init must run after setContentView, because its findViewById calls look up views in that
 * layout.
 */
package com.quavanor.facehelp.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.activity.MainPostActivity;
import com.quavanor.facehelp.square.adapter.SquareAdapter;

/**
 * 广场
 *
 */
public class SquareActivity extends Activity {
	private TextView tv_post;
	
	private ListView mlistview;
	private SquareAdapter squareAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_activity);

		init();

		
	}
public void init(){
	tv_post=(TextView) findViewById(R.id.tv_post);
	mlistview=(ListView) findViewById(R.id.listview);
	// The adapter is given this activity as its context.
	squareAdapter=new SquareAdapter(this);
	mlistview.setAdapter(squareAdapter);
	tv_post.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(SquareActivity.this,MainPostActivity.class);
			startActivity(intent);
		}
	});
}
}
