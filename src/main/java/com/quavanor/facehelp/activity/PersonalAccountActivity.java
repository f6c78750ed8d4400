/*
 * Personal account hub. init looks up the header, the account entries and the bottom tab buttons,
 * then gives each a click listener. Every navigation listener starts another activity and then
 * calls finish, so this screen leaves the back stack and coming back creates a fresh instance. The
 * sign-in entry only shows a toast and flips a local flag; nothing is sent anywhere. The avatar
 * passes a userID value, taken from the cookie store held by the application, to the profile
 * screen.
 */
package com.quavanor.facehelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.accountDetail.AccountDetailActivity;
import com.quavanor.facehelp.act.TabHostActvity;
import com.quavanor.facehelp.application.myApp;
import com.quavanor.facehelp.square.SquareActivity;
import com.quavanor.facehelp.util.Server;

public class PersonalAccountActivity extends Activity{
	
	private TextView tv_sign_every,tv_account_detail,tv_store;	//tv_sign_every:每日签到
	private Button bt_withdraw_cash;	//我要提现
	private ImageView set;	//进入设置
	private ImageView account_photo;	//头像
	/**
	 * Whether a sign-in is still allowed. It starts true on each new instance, so the once-a-day
	 * limit only lasts as long as this activity object.
	 */
	private boolean flag=true;
	private RadioButton main_tab_home,main_tab_order,main_tab_release,main_tab_square,main_tab_account;	//底部导航
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalaccount);
		init();
	}
	
	public void init(){
		tv_sign_every=(TextView) findViewById(R.id.tv_sign_every);
		tv_account_detail=(TextView) findViewById(R.id.tv_account_detail);
		tv_store=(TextView) findViewById(R.id.tv_store);
		bt_withdraw_cash=(Button) findViewById(R.id.bt_withdraw_cash);
		set=(ImageView) findViewById(R.id.set);
		account_photo=(ImageView) findViewById(R.id.account_photo);
		main_tab_home=(RadioButton) findViewById(R.id.main_tab_home);
		main_tab_order=(RadioButton) findViewById(R.id.main_tab_order);
		main_tab_release=(RadioButton) findViewById(R.id.main_tab_release);
		main_tab_square=(RadioButton) findViewById(R.id.main_tab_square);
		set.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(PersonalAccountActivity.this,SetActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		tv_sign_every.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The first tap shows +1 and clears flag; every later tap in the same instance
				// shows the only-once message. Because every navigation here calls finish, leaving
				// and coming back resets it.
				if(flag){
					Toast toast=Toast.makeText(PersonalAccountActivity.this, "财富积分+1", Toast.LENGTH_LONG);
					// Centres the toast on the screen instead of its default spot near the bottom.
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					flag=false;
					
				}else{
					Toast toast=Toast.makeText(PersonalAccountActivity.this, "每天只能签到一次哦", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		
		account_photo.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(PersonalAccountActivity.this,UseInformationActivity.class);
				// Server.cookie is given the cookie store kept in myApp and the name userID. Its
				// result travels to UseInformationActivity as the userID extra.
				intent.putExtra("userID", Server.cookie(((myApp) getApplication()).getCookie(), "userID"));
				startActivity(intent);
				finish();
			}
		});
		
		bt_withdraw_cash.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The withdraw button, like the other entries, starts its screen and then finishes
				// this one.
				Intent intent=new Intent(PersonalAccountActivity.this,TakeMoneyActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		tv_account_detail.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(PersonalAccountActivity.this,AccountDetailActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		tv_store.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(PersonalAccountActivity.this,MallActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// Bottom tab bar: each tab button opens its screen and finishes this one, so switching
		// tabs replaces one activity with another.
		main_tab_home.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(PersonalAccountActivity.this,TabHostActvity.class);
				startActivity(intent);
				finish();
			}
		});
		
		main_tab_order.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(PersonalAccountActivity.this,Fs_OrderDetailActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		main_tab_release.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(PersonalAccountActivity.this,ReleaseOrderActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		main_tab_square.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(PersonalAccountActivity.this,SquareActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
