/*
 * Launches the app through the same launcher intent Android uses, waits for it to settle, then
 * prints every visible text on the first screen and saves that screen as a PNG picture under
 * target.
 */
package com.quavanor.facehelp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavanor.facehelp.act.TabHostActvity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the app launched as Android launches it, against the service stand-in on
 * 127.0.0.1. Prints the texts of the first screen and saves a picture of it (target/start.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		// The intent comes from the package manager, so whatever the manifest marks as the
		// launcher entry is what opens.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.quavanor.facehelp");
		Activity main = Robolectric.buildActivity(TabHostActvity.class, launch).setup().visible().get();
		// Runs the main looper until it is idle, so work the activity posted while starting is
		// shown before texts are read.
		idle();
		View screen = main.getWindow().getDecorView();
		print(screen);
		// Width and height are read only after setup() and visible(), once the window has been
		// laid out; an unlaid view would report zero.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/start.png");
	}

	/**
	 * Walks the view tree depth first, printing shown texts in layout order.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
