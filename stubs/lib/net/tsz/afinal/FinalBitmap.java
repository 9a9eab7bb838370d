/*
 * Stand-in for the afinal library's FinalBitmap (no registry serves afinal): loads an image from a URL on its own
 * threads, keeps it in a disk cache of a bounded size, and shows it in the view on the main thread.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ExecutorService executor = Executors.newFixedThreadPool(2);
	private File cacheDir;
	private long cacheSize = 10 * 1024 * 1024;
	private int loadingImage;
	private final Map<View, String> shownUrls = new WeakHashMap<View, String>();

	private FinalBitmap(Context context) {
		this.context = context;
		cacheDir = context.getCacheDir();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		executor.shutdown();
		executor = Executors.newFixedThreadPool(Math.max(1, size));
		return this;
	}

	public FinalBitmap configDiskCachePath(String path) {
		cacheDir = new File(path, "afinal");
		return this;
	}

	public FinalBitmap configDiskCacheSize(int size) {
		cacheSize = size;
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public void display(View view, String url) {
		display(view, url, loadingImage == 0 ? null : BitmapFactory.decodeResource(context.getResources(), loadingImage));
	}

	public void display(final View view, final String url, Bitmap loadingBitmap) {
		if (loadingBitmap != null) {
			show(view, loadingBitmap);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		shownUrls.put(view, url);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap != null) {
					handler.post(new Runnable() {
						public void run() {
							if (url.equals(shownUrls.get(view))) {
								show(view, bitmap);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Only the disk cache is used. afinal also keeps decoded bitmaps in a memory cache and scales
	 * them down to a maximum size, while this stub decodes the whole file again on every display.
	 */
	private Bitmap load(String url) {
		File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
		try {
			if (!file.exists()) {
				cacheDir.mkdirs();
				try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				}
				trim();
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			file.delete();
			return null;
		}
	}

	/** Drops the oldest cached files while the cache is larger than its configured size. */
	private synchronized void trim() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		for (int i = 0; total > cacheSize && i < files.length; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}
	}
}
