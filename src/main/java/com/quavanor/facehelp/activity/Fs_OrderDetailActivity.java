/*
 * Detail screen whose clickable elements only navigate: onCreate inflates the layout, then init
 * wires click listeners on the back icon, the take-order button, four content layouts and the four
 * bottom tabs. Each listener starts another activity and then calls finish, so this screen leaves
 * the back stack and pressing back from the next screen does not return here. Apart from one
 * string extra for the order screen, no data is loaded or passed on.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.act.TabHostActvity;
import com.quavanor.facehelp.order.OrderActivity;
import com.quavanor.facehelp.square.SquareActivity;

public class Fs_OrderDetailActivity extends Activity {
private ImageView back;
private View layout1,layout2,layout3,layout4;
private RadioButton main_tab_home, main_tab_release, main_tab_square, main_tab_account ;
private Button bt_release_order,bt_get_order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init runs, because every findViewById call there looks up
		// views in this content view.
		setContentView(R.layout.fs_orderdetail);
		init();
	}
	
	public void init(){
		back=(ImageView) findViewById(R.id.back);
		bt_get_order=(Button) findViewById(R.id.bt_get_order);
		layout1=findViewById(R.id.layout1);
		layout2=findViewById(R.id.layout2);
		layout3=findViewById(R.id.layout3);
		layout4=findViewById(R.id.layout4);
		main_tab_home=(RadioButton) findViewById(R.id.main_tab_home);
		main_tab_release=(RadioButton) findViewById(R.id.main_tab_release);
		main_tab_square=(RadioButton) findViewById(R.id.main_tab_square);
		main_tab_account=(RadioButton) findViewById(R.id.main_tab_account);
		// Back starts the tab host instead of only finishing, so the user lands on the main tabs
		// however this screen was reached.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(Fs_OrderDetailActivity.this,TabHostActvity.class);
				startActivity(intent);
				finish();
			}
		});
		bt_get_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(Fs_OrderDetailActivity.this,OrderActivity.class);
				// The flag is passed as the string "true", not a boolean, so the receiving screen
				// has to read it as a String extra.
				intent.putExtra("getOrder", "true");
				startActivity(intent);
				finish();
				
			}
		});
		
		// Each of the four layouts opens a detail screen; layout1 and layout4 both open
		// Fivs_OrderDetailActivity.
		layout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(Fs_OrderDetailActivity.this,Fivs_OrderDetailActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
		layout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(Fs_OrderDetailActivity.this,Sevs_OrderDetailActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
		layout3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(Fs_OrderDetailActivity.this,Els_OrderDetailActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
		layout4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(Fs_OrderDetailActivity.this,Fivs_OrderDetailActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
		
		
		//底部导航
		main_tab_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The bottom tabs follow the same pattern: each starts its screen and finishes
				// this one, so switching tabs never stacks copies of this activity.
				Intent intent = new Intent(Fs_OrderDetailActivity.this,
						TabHostActvity.class);
				startActivity(intent);
				finish();

			}
		});
		main_tab_release.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Fs_OrderDetailActivity.this,
						ReleaseOrderActivity.class);
				startActivity(intent);
				finish();
			}
		});
		main_tab_square.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Fs_OrderDetailActivity.this,
						SquareActivity.class);
				startActivity(intent);
				finish();
			}
		});
		main_tab_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Fs_OrderDetailActivity.this,
						PersonalAccountActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
