package com.example.zzdai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.example.zzdai.R;
import com.zentetec.more.NetworkTestRunner;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import stub.app.AppServer;
import stub.payment.PaymentService;

/**
 * The app's host here: starts both stand-ins (the app server on 8090, where Default.ip points, and the payment
 * service on 443), runs LogoActivity in Robolectric until it opens the main screen, prints what the home tab shows
 * and writes a picture of the screen to target/home.png. Run it with the README's start command.
 */
@RunWith(NetworkTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		// The server is started before the splash, because the app requests from it as soon as it
		// launches.
		AppServer.start(8090);
		PaymentService.shared();
		Intent intent = StartHomeTest.splash();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ViewFlipper lines = (ViewFlipper) main.findViewById(R.id.ViewFlipper);
		// The flipper is filled from a server answer, so it stays empty until the broadcasts
		// arrive.
		RegisterLoginTest.waitFor(() -> lines.getChildCount() > 0);
		System.out.println("Banners: " + intent.getStringArrayListExtra("image_array"));
		for (int i = 0; i < lines.getChildCount(); i++) {
			System.out.println("Broadcast: " + ((TextView) lines.getChildAt(i)).getText());
		}
		StringBuilder entries = new StringBuilder("Entries:");
		for (int id : new int[] { R.id.btn_qy, R.id.btn_sb, R.id.btn_zq, R.id.btn_zzlc, R.id.main_reg, R.id.main_login,
				R.id.tab_home, R.id.news_btn, R.id.notice_btn, R.id.transfer_btn, R.id.tab_account }) {
			View entry = main.findViewById(id);
			// An entry that is not a TextView must be a layout whose first child is its label. Any
			// other shape fails on the cast.
			entries.append(' ').append(((TextView) (entry instanceof TextView ? entry : ((android.view.ViewGroup) entry).getChildAt(0))).getText());
		}
		System.out.println(entries);
		View screen = main.getWindow().getDecorView();
		// The size comes from the decor view after setup. A zero width or height makes
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// FileOutputStream does not create directories, so target must already exist.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/home.png");
	}
}
