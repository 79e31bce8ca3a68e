package com.daldedex.oa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldedex.oa.main.ui.WelcomeMainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start, hosted by Robolectric: the OA server's stand-in runs, the launcher
 * (WelcomeMainActivity) is created as Android creates it, and what it shows is printed and drawn
 * to target/start.png. Run: mvn test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start extends OaTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("OA server stand-in at " + serverAddress() + " (account set OA)");
		WelcomeMainActivity splash = open(WelcomeMainActivity.class, null);
		View root = splash.getWindow().getDecorView();
		printTexts(root);
		// The size is the 360x640 dp window from @Config, already laid out by setup(). A zero
		// width or height would make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// In NATIVE graphics mode the canvas draws real pixels rather than an empty bitmap.
		root.draw(new Canvas(shot));
		File png = new File("target/start.png");
		// This creates the target directory when a fresh checkout lacks it.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality of 100 is ignored.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(splash.getClass().getSimpleName() + " shown; screenshot " + png.getAbsolutePath());
	}

	static void printTexts(View v) {
		// A view that is not VISIBLE (INVISIBLE or GONE) is skipped along with all its children.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
	}
}
