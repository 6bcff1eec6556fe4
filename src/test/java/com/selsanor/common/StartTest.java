/*
 * One test runs the start the way the host does. With the stub server up, it builds Loading,
 * stores a remembered phone number and waits for the Login intent. It then creates Login from that
 * intent, checks the prefilled username and renders the screen to a PNG.
 */
package com.selsanor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.selsanor.common.activity.Loading;
import com.selsanor.common.activity.Login;
import com.selsanor.common.util.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start as the host does it: the server replacement, then the launcher Loading, which goes on
 * to Login; the screen shown is saved as target/screenshots/start.png. The README's start command
 * runs this class alone.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherOpensLoginWithTheRememberedAccount() throws Exception {
		TestSupport.server();
		Activity loading = Robolectric.buildActivity(Loading.class).setup().get();
		SP.getSpEdit(loading).putString("mobile_phone", "13800000001").commit();
		Intent next = TestSupport.nextStarted(Login.class);
		assertTrue(loading.isFinishing());
		// visible() attaches the window so the decor view can be measured and drawn.
		Login login = Robolectric.buildActivity(Login.class, next).setup().visible().get();
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.edt_username)).getText().toString());
		screenshot(login, new File("target/screenshots/start.png"));
	}

	static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Exact 480 by 800 px specs make the picture independent of the configured screen size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates the screenshots directory when it is absent.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
