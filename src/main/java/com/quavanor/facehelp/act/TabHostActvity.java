/*
 * Builds the app's bottom tab bar with one tab per entry of the parallel title, activity and icon
 * arrays. Each tab launches its activity with the tab title as the head_title extra. An "index"
 * extra in the starting intent selects the order tab, and for toGetOrderTab it also marks every
 * tab's intent with getOrder. onCreate stores the host and this instance in static fields.
 */
package com.quavanor.facehelp.act;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quavanor.facehelp.R;
import com.quavanor.facehelp.homepage.HomePageActvity;
import com.quavanor.facehelp.activity.PersonalAccountActivity;
import com.quavanor.facehelp.order.OrderActivity;
import com.quavanor.facehelp.publish.PublishActivity;

public class TabHostActvity extends TabActivity {
	public static TabHost tabHost;
	public static int tadid = -1;
	public static TabHostActvity instance = null;

	/**
	 * The three arrays are matched by index, so they must keep the same length and order; each
	 * title also serves as its tab's id.
	 */
	private String[] titles = {"主页", "订单", "发布", "我的"};
	private Class[] activitys = {HomePageActvity.class, OrderActivity.class, PublishActivity.class, PersonalAccountActivity.class};
	private int[] pics = {R.drawable.home_tab_index, R.drawable.order_tab_index, R.drawable.release_tab_index, R.drawable.account_tab_index};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);

		instance = this;
		initview();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		finish();		
	}

	private void initview() {
		tabHost = this.getTabHost();
		Intent intentFrom = getIntent();
		Bundle bundle = intentFrom.getExtras();
		for (int i = 0; i < titles.length; i++) {
			View tab = LayoutInflater.from(this).inflate(R.layout.main_tab, null);
			ImageView img = (ImageView) tab.findViewById(R.id.img);
			img.setImageResource(pics[i]);
			TextView text = (TextView) tab.findViewById(R.id.text);
			text.setText(titles[i]);
			Intent intent = new Intent(this, activitys[i]);
			intent.putExtra("head_title", titles[i]);
			intent.putExtra("head_msg", true);
			// This check runs inside the loop, so every tab's intent receives getOrder, not only
			// the order tab's.
			if (null != bundle) {
				String index = bundle.getString("index");
				if(index != null && index.equalsIgnoreCase("toGetOrderTab")){
					intent.putExtra("getOrder", "true");
				}
			}
			tabHost.addTab(tabHost.newTabSpec(titles[i]).setIndicator(tab).setContent(intent));
		}
		if (null != bundle) {
			String index = bundle.getString("index");
			if(index != null && index.equalsIgnoreCase("toGetOrderTab")){
				// Index 1 is the second entry, OrderActivity; toGetOrderTab and toPublishOrderTab
				// both select it.
				tabHost.setCurrentTab(1);
			}
			
			if(index != null && index.equalsIgnoreCase("toPublishOrderTab")){
				tabHost.setCurrentTab(1);
			}
		}
		
		WindowManager wm = this.getWindowManager();
		Display dis = wm.getDefaultDisplay();
		w = dis.getWidth();
		// Each tab's share of the screen width, e.g. 1080 pixels over four titles gives 270.
		wx = w / titles.length;
		itembg = (ImageView) findViewById(R.id.itembg);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			private int index = 0;
			@Override
			public void onTabChanged(String tabId) {
				// Only compares the new tab id against the titles and returns; it changes no
				// state.
				for (int i = 0; i < titles.length; i++) {
					if (tabId.equals(titles[i])) {
						return;
					}
				}
			}
		});
	}

	// 滚动条屏幕宽度
	private int w, wx;
	private ImageView itembg;
}
