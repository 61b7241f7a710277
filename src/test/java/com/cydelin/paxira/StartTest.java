package com.cydelin.paxira;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): the launcher opens MainActivity; with no account it ends on LoginActivity,
 * with -Dstart.user=mail:password it signs that user in and ends on the main screen. Prints the texts of
 * the screen it ends on and draws it to target/start.png.
 */
public class StartTest extends AppTest {

	@Test
	public void startShowsSignInWithoutAccountAndTheMainScreenWithOne() throws Exception {
		String user = System.getProperty("start.user", "");
		Activity shown;
		if (user.isEmpty()) {
			launch();
			shown = next();
		} else {
			shown = signIn(user.split(":")[0], user.split(":", 2)[1]);
			settle(3000);
		}
		System.out.println("Screen: " + shown.getClass().getSimpleName() + "\n" + String.join("\n", texts(shown)));
		View root = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(user.isEmpty() ? LoginActivity.class : MainActivity.class, shown.getClass());
	}
}
