/*
 * Robolectric tests that start the app's tab screen from its launcher intent and check its four
 * tab titles and that the home screen shows in the current tab. They also check that building the
 * tab screen leaves the main thread free to make network calls, and open each activity declared in
 * the package with extras after logging in.
 */
package com.quavanor.facehelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quavanor.facehelp.act.TabHostActvity;
import com.quavanor.facehelp.homepage.HomePageActvity;

import dalvik.system.BlockGuard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	@Test
	public void launcherShowsFourTabsWithHomeRunning() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.quavanor.facehelp");
		TabHostActvity main = Robolectric.buildActivity(TabHostActvity.class, launch).setup().get();
		TabWidget tabs = main.getTabHost().getTabWidget();
		String[] titles = {"主页", "订单", "发布", "我的"};
		assertEquals(4, tabs.getTabCount());
		for (int i = 0; i < 4; i++) {
			// Each tab's indicator view holds a TextView with id text, and titles must appear in
			// this order.
			assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.text)).getText());
		}
		assertTrue(main.getCurrentActivity() instanceof HomePageActvity);
	}

	@Test
	public void screensMayCallTheServiceOnTheMainThread() {
		StrictMode.initThreadDefaults(app().getApplicationInfo()); // as Android starts this app
		Robolectric.buildActivity(TabHostActvity.class).setup();
		// BlockGuard throws here if the thread policy still forbids network use, which fails the
		// test.
		BlockGuard.getThreadPolicy().onNetwork(); // as a socket's connect does on Android
	}

	@Test
	public void everyDeclaredActivityOpensLoggedIn() throws Exception {
		logIn("13800000001", "123456");
		Bundle extras = new Bundle();
		// Each of these keys gets a string value, so screens that read them find one.
		for (String key : new String[] {"orderTitle", "orderGo", "orderDesc", "orderSincePublished", "reciverNickname", "orderNo"}) {
			extras.putString(key, "1001");
		}
		extras.putString("orderMoney", "5");
		extras.putString("publisherGender", "全部");
		extras.putString("userID", "1001");
		for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.quavanor.facehelp", PackageManager.GET_ACTIVITIES).activities) {
			Intent intent = new Intent().setClassName("com.quavanor.facehelp", info.name).putExtras(extras);
			// Any declared class that is not an Activity, or any screen that throws while it
			// starts, fails the test.
			Robolectric.buildActivity(Class.forName(info.name).asSubclass(android.app.Activity.class), intent).setup();
		}
	}
}
