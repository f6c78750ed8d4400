/*
 * Shows two order lists as fragments in one frame and switches between them with two tab buttons.
 * onCreate first looks up any fragments the system restored, using their tags. It then wires the
 * buttons and picks the starting tab from the launching Intent's "getOrder" extra. showTab adds
 * each fragment the first time and afterwards only hides or shows it, so a fragment is created at
 * most once per activity and keeps its state while hidden.
 */
package com.quavanor.facehelp.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.adapter.GetOrderAdapter;
import com.quavanor.facehelp.order.adapter.PublishOrderAdapter;
import com.quavanor.facehelp.order.fragment.GetOrderFragment;
import com.quavanor.facehelp.order.fragment.PublishOrderFragment;

public class OrderActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Set to the most recently created activity in onCreate, giving other code a static way to
	 * reach it.
	 */
	public static OrderActivity instance =null;
	
	private ImageView back;
	private Button bt_get_order;
	private Button bt_release_order;
	public int color=0;
	
	/**
	 * Null until showTab adds this fragment or onCreate finds a restored one under the tag
	 * "publishOrder"; hideAllFragment skips it while null.
	 */
	private PublishOrderFragment fg_publishOrder;
	private GetOrderFragment fg_getOrder;
	
	private GetOrderAdapter getorderAdapter;
	private PublishOrderAdapter publishorderAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.order_activity);
		// On a restore (rotation, process death) the system brings the fragments back: keep them.
		fg_publishOrder=(PublishOrderFragment) getSupportFragmentManager().findFragmentByTag("publishOrder");
		fg_getOrder=(GetOrderFragment) getSupportFragmentManager().findFragmentByTag("getOrder");
		
		// init must run before showTab and the restyling below, because they use the button fields
		// it fills.
		init();
		
		Intent intentFrom=getIntent();
		// getExtras() must be non-null, so the starting Intent has to carry at least one extra. A
		// "getOrder" value of "true", in any letter case, opens tab 2. Anything else opens tab 1,
		// where only the release button is restyled and the get button keeps its layout look.
		String getOrderFlag=intentFrom.getExtras().getString("getOrder");
		if(getOrderFlag!=null&&getOrderFlag.equalsIgnoreCase("true"))
		{
			showTab(2);
			this.bt_release_order.setBackgroundResource(R.drawable.qiangrey_bg);
			this.bt_release_order.setTextColor(this.getResources().getColor(R.color.blue));
			this.bt_get_order.setBackgroundResource(R.drawable.qiangrey_bg2);
			this.bt_get_order.setTextColor(this.getResources().getColor(R.color.white));
		}
		else
		{
			showTab(1);
			this.bt_release_order.setBackgroundResource(R.drawable.qiangrey_bg2);
			this.bt_release_order.setTextColor(this.getResources().getColor(R.color.white));
		}
		
	}
	/**
	 * Looks up the back image and both tab buttons, and routes both button clicks to this
	 * activity's onClick.
	 */
	public void init() {
		back=(ImageView) this.findViewById(R.id.back);
		bt_release_order=(Button) this.findViewById(R.id.bt_release_order);
		bt_get_order=(Button) this.findViewById(R.id.bt_get_order);
		
		this.bt_release_order.setOnClickListener(this);
		this.bt_get_order.setOnClickListener(this);
		
	}
	
	private void initEvent() {
		this.bt_release_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bt_release_order.setBackgroundResource(R.drawable.qiangrey_bg2);
				bt_release_order.setTextColor(getResources().getColor(R.color.white));
				bt_get_order.setBackgroundResource(R.drawable.qiangrey_bg);
				bt_get_order.setTextColor(getResources().getColor(R.color.blue));
				
				Log.e("aa", "1");
				
			}
		});
		this.bt_get_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bt_release_order.setBackgroundResource(R.drawable.qiangrey_bg);
				bt_release_order.setTextColor(getResources().getColor(R.color.blue));
				bt_get_order.setBackgroundResource(R.drawable.qiangrey_bg2);
				bt_get_order.setTextColor(getResources().getColor(R.color.white));
				
			}
			
			
		});
	}
	
	
	/**
	 * Everything is hidden first. For 1 the publish fragment, and for 2 the get fragment, is then
	 * added under its tag on first use or shown on later calls. Any other value leaves both
	 * hidden. The tags match the lookups in onCreate, so a restored fragment is shown rather than
	 * added a second time.
	 */
	public void showTab(int i) {
		FragmentManager fgManager=this.getSupportFragmentManager();
		FragmentTransaction transaction=fgManager.beginTransaction();
		hideAllFragment(transaction);
		switch (i) {
		case 1:
			if(fg_publishOrder==null)
			{
				
				fg_publishOrder=new PublishOrderFragment();
				transaction.add(R.id.order_frame, fg_publishOrder, "publishOrder");
			}
			else
			{
				
				transaction.show(fg_publishOrder);
			}
			break;
		case 2:
			if(fg_getOrder==null)
			{
				
				fg_getOrder=new GetOrderFragment();
				transaction.add(R.id.order_frame, fg_getOrder, "getOrder");
			}
			else
			{
				
				transaction.show(fg_getOrder);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}
	/**
	 * Only queues hide operations on the caller's transaction; nothing changes on screen until
	 * that transaction is committed.
	 */
	public void hideAllFragment(FragmentTransaction transaction)
	{
		if(fg_publishOrder!=null)
		{
			transaction.hide(fg_publishOrder);
			
		}
		if(fg_getOrder!=null)
		{
			transaction.hide(fg_getOrder);
		}
			
		
		
	}
	

	@Override
	public void onClick(View v) {
		FragmentManager fgManager=this.getSupportFragmentManager();
		FragmentTransaction transaction=fgManager.beginTransaction();
		// Each branch switches the tab through showTab, which commits its own transaction. It then
		// gives the chosen button the qiangrey_bg2 background with white text and the other button
		// qiangrey_bg with blue text.
		switch (v.getId()) {
		case R.id.bt_release_order:
			this.showTab(1);
			this.bt_release_order.setBackgroundResource(R.drawable.qiangrey_bg2);
			bt_release_order.setTextColor(getResources().getColor(R.color.white));
			bt_get_order.setBackgroundResource(R.drawable.qiangrey_bg);
			bt_get_order.setTextColor(getResources().getColor(R.color.blue));
			break;
		case R.id.bt_get_order:
			this.showTab(2);
			bt_release_order.setBackgroundResource(R.drawable.qiangrey_bg);
			bt_release_order.setTextColor(getResources().getColor(R.color.blue));
			bt_get_order.setBackgroundResource(R.drawable.qiangrey_bg2);
			bt_get_order.setTextColor(getResources().getColor(R.color.white));

		
			break;
		default:
			break;
		}
		transaction.commit();
	}

}
