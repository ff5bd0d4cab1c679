/*
 * Performs one visual run of the app and draws it at a fixed size. It does not extend StandIn, so
 * it calls StandIn.start() itself and drives the main looper through StandIn.waitFor.
 */
package com.ralbenor.hdold;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.ralbenor.hdold.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shopapi.ShopServer;

/**
 * The start run (see README): the shop API stand-in, then MainActivity under Robolectric once the
 * home tab shows its products; the visible texts are printed and a screenshot is written to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		ShopServer server = StandIn.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView rows = main.getLocalActivityManager().getCurrentActivity().findViewById(android.R.id.list);
		// Waits until the home list has more than one header view and more than two child views,
		// which only happens once rows have been added. Like every waitFor, it fails after ten
		// seconds.
		StandIn.waitFor(() -> rows.getHeaderViewsCount() > 1 && rows.getChildCount() > 2);
		long pictures = System.currentTimeMillis() + 2000;
		// Runs the looper for a fixed two seconds more, so that requests started by the filled
		// rows can be answered before the screen is captured.
		StandIn.waitFor(() -> System.currentTimeMillis() > pictures);
		View decor = main.getWindow().getDecorView();
		// The size 720 by 1280 pixels matches the w360dp-h640dp-xhdpi qualifiers, since xhdpi
		// scales each dp by 2: 360 × 2 = 720 and 640 × 2 = 1280.
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		for (String text : Ui.texts(decor)) {
			System.out.println(text);
		}
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
		// There is no @After here, so the server is stopped by hand at the end of the run.
		server.stop();
	}
}
