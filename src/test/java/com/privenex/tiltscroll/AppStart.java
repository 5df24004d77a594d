/*
 * Starts MainActivity on a host given an accelerometer and lays the decor view out at 1080x1920.
 * It draws that view into a bitmap and saves it as a PNG at the start.png system property, or
 * target/start.png by default. It then prints the view tree, one view per line, indented by depth.
 * Native graphics mode makes the drawing produce real pixels.
 */
package com.privenex.tiltscroll;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: opens MainActivity under Robolectric as a user would (the host has an accelerometer),
 * writes a picture of the screen to the file in -Dstart.png and prints the view tree.
 * Run with `mvn -q test-compile exec:exec@start` (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ServiceHost.addAccelerometer();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// Lets posted UI work finish before the screen is measured and drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		// An explicit measure and layout fix the picture at 1080x1920 whatever display size the
		// test environment reports.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String png = System.getProperty("start.png", "target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		print(root, "");
		System.out.println("Screen written to " + png);
	}

	private static void print(View view, String indent) {
		// Ids of 0 or below, such as View.NO_ID, skip the resource-name lookup, which only works
		// for resource ids.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
		// Each line is the class name, then " @id" when the view has one, " (hidden)" when it is
		// not VISIBLE, and the quoted text for TextViews.
		System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " @" + id)
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children go two spaces deeper than their parent.
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
