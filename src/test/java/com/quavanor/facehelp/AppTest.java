package com.quavanor.facehelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quavanor.facehelp.activity.LoginActivity;
import com.quavanor.facehelp.application.myApp;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** Each test gets a fresh service stand-in on a free local port, and the app pointed at it. */
@RunWith(FaceHelpRunner.class)
public abstract class AppTest {
	protected ServiceStandIn service;

	@Before
	public void startService() throws Exception {
		service = ServiceStandIn.start("127.0.0.1", 0);
		online();
	}

	/** Points the app at the stand-in. */
	protected void online() {
		System.setProperty("facehelp.server", "127.0.0.1:" + service.port());
	}

	/** Points the app at a local port where nothing listens, as when the network is down. */
	protected static void offline() throws IOException {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("facehelp.server", "127.0.0.1:" + closed.getLocalPort());
	}

	@After
	public void stopService() {
		service.stop();
	}

	protected static myApp app() {
		return (myApp) RuntimeEnvironment.getApplication();
	}

	/** Logs in through the login screen, as a user does. */
	protected static void logIn(String cellno, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_mobile, cellno);
		type(login, R.id.et_password, password);
		click(login, R.id.bt_login);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void click(View view) {
		view.performClick();
		idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Builds the activity the given one started, checking it is of the given class. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = started(from);
		assertNotNull(type.getSimpleName() + " not started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity the given one started last, or null. */
	protected static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
