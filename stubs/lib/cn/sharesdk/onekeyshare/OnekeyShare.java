/*
 * Stand-in for the sharing service's one-key share panel (no registry serves it; a sharing service is not
 * rebuilt here): it keeps what the app would share and show() puts that on screen, the title, text and link
 * above the image, in a long toast, instead of sending it to a platform.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class OnekeyShare {
	private String title, titleUrl, text, imagePath, url, comment, site, siteUrl;

	/**
	 * Does nothing here, while ShareSDK's version makes authorisation use a web page, not the
	 * platform's client.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(Context context) {
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(0xFFFFFFFF);
		TextView words = new TextView(context);
		words.setTextColor(0xFF000000);
		words.setText("分享：" + title + "\n" + text + "\n" + titleUrl + "\n" + comment + "\n" + site + " " + siteUrl + " " + url);
		panel.addView(words);
		ImageView image = new ImageView(context);
		image.setImageBitmap(imagePath == null ? null : BitmapFactory.decodeFile(imagePath));
		panel.addView(image);
		Toast toast = new Toast(context);
		toast.setView(panel);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
