/*
 * Walks a first start from FirstActivity through the guide and notice screens to home, pausing
 * with App.settle where a screen changes on a timer. shot saves a PNG of each screen reached,
 * numbered in call order by the static counter n. Native graphics mode lets views draw real pixels
 * into those bitmaps.
 */
package com.ixvara.report;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.ixvara.report.activity.FirstActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** What StartMain runs: the program from its launcher screen, as a user starts it the first time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScript {

	@Test
	public void run() throws Exception {
		System.out.println("stand-in server at " + App.server());
		Activity splash = App.open(FirstActivity.class);
		shot(splash, null);
		Activity guide = App.follow(splash);
		shot(guide, null);
		// Leaves the guide only after the try account's userId has been saved.
		App.waitUntil(() -> com.ixvara.report.utils.SharePrefUtil.getInt(App.context(), "userId", 0) != 0);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		App.settle(500);
		shot(guide, null);
		guide.findViewById(R.id.iv_start).performClick();
		Activity notice = App.follow(guide);
		App.settle(1500);
		android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// If the notice screen is showing a dialog, its content view is captured instead of the
		// activity window.
		shot(notice, shown != null && shown.isShowing() ? shown.findViewById(android.R.id.content) : null);
		Activity home = App.follow(notice);
		App.settle(2000);
		shot(home, null);
	}

	private static int n;

	/** Prints the screen reached and writes its screenshot (or that of the dialog content it shows) to target/screenshots/. */
	static void shot(Activity screen, View shown) throws Exception {
		View root = shown != null ? shown : screen.getWindow().getDecorView();
		// The view must already be laid out; a width or height of zero makes createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots/" + (++n) + "-" + screen.getClass().getSimpleName() + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("screen: " + screen.getClass().getSimpleName() + " -> " + out.getPath());
	}
}
