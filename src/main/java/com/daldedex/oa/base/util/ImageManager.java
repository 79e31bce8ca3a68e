/*
 * A single shared instance loads local images into ImageViews. On a cache hit the bitmap is shown
 * at once. Otherwise the placeholder is set, one of two worker threads decodes a downsampled
 * bitmap and caches it, and the main-thread handler applies it. The requests map keeps the latest
 * key for each view, so a recycled row ignores results from older requests.
 */
package com.daldedex.oa.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片缩略图加载：先显示占位图，在后台线程按目标大小解码，完成后回到主线程设置。
 * 解码结果按路径和大小缓存；列表行复用时只设置该 ImageView 最后一次请求的图片。
 */
public class ImageManager {

	private static ImageManager instance;

	private LruCache<String, Bitmap> cache;
	private ExecutorService pool = Executors.newFixedThreadPool(2);
	private Handler handler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最后请求的图片，只在主线程读写 */
	private Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	private ImageManager() {
		// The cache budget is an eighth of the heap limit, counted in bytes through sizeOf. A 64
		// MB limit gives an 8 MB cache.
		int max = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(max) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageManager from(Context ctx) {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	/**
	 * @param imageView   显示图片的控件
	 * @param path        本地图片路径
	 * @param placeholder 加载中及加载失败时显示的图片资源
	 * @param width       目标宽度（像素）
	 * @param height      目标高度（像素）
	 */
	public void displayImage(final ImageView imageView, final String path,
			final int placeholder, final int width, final int height) {
		// The size is part of the key, so the same file at two sizes is cached twice, as
		// "/a.jpg#100x100" and "/a.jpg#200x200".
		final String key = path + "#" + width + "x" + height;
		// Recorded before the cache check, so that even a cache hit makes any older pending load
		// for this view stale.
		requests.put(imageView, key);
		Bitmap bmp = cache.get(key);
		if (bmp != null) {
			imageView.setImageBitmap(bmp);
			return;
		}
		imageView.setImageResource(placeholder);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap result = decode(path, width, height);
				if (result != null) {
					cache.put(key, result);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread, where the map is kept. A view reused for
						// another image in the meantime holds a different key and is left alone.
						if (result != null && key.equals(requests.get(imageView))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String path, int width, int height) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			// Keeps halving while both halved sides stay at or above the target. A 4000x3000 image
			// for 500x500 gets a sample of 4 (1000x750), because the next halving would give 375 <
			// 500. A zero target keeps the full size.
			while (width > 0 && height > 0
					&& opts.outWidth / (sample * 2) >= width
					&& opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
