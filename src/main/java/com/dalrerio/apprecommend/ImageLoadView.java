/*
 * An ImageView whose setSrc overloads pass the src string and the view itself to
 * com.b.a.b.g.a().a, some adding options built on the shared defaultOptions builder and some
 * adding imageLoaderListener. The overloads that take an ImageLoadCallback store it in
 * imageLoadCb, and the listener's onLoadingComplete calls it. So a callback fires only for loads
 * started through an overload that passes the listener. setSrcToCache adds a file cache under the
 * app's cache directory: a file that is already there is shown directly, and otherwise the
 * delivered bitmap is saved there for the next call.
 */
package com.dalrerio.apprecommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.b.a.a.a.b.c;
import com.b.a.b.a.e;
import com.b.a.b.a.g;
import com.b.a.b.d_2;
import com.b.a.b.f_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoadView extends ImageView {
	public interface ImageLoadCallback {
		void finish();
	}

	/**
	 * A single slot shared by every callback overload, so a later call replaces it. Any load still
	 * in flight then notifies the newest callback, and the slot stays set after firing.
	 */
	ImageLoadCallback imageLoadCb = null;

	private f_2 defaultOptions;
	private e imageLoaderListener = new e() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				com.b.a.b.a.b failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (imageLoadCb != null) {
				imageLoadCb.finish();
			}

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	public ImageLoadView(Context context) {
		super(context);
		init();
	}

	public ImageLoadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public ImageLoadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor calls this before any setSrc overload reads defaultOptions. The chain
	 * passes true, true, RGB_565 and g.EXACTLY.
	 */
	public void init() {
		defaultOptions = new f_2().a(true).b(true)
				.a(Bitmap.Config.RGB_565).a(g.EXACTLY);

	}

	public void setSrc(String src) {
		com.b.a.b.g.a().a(src, this);
	}

	public void setSrc(String src, int defaultResId) {
		d_2 options;
		options = defaultOptions.a(defaultResId).c(defaultResId)
				.b(defaultResId).a(); // resource
		com.b.a.b.g.a().a(src, this, options);
	}

	public void setSrc(String src, ImageLoadCallback imageLoadCb) {
		this.imageLoadCb = imageLoadCb;
		com.b.a.b.g.a().a(src, this, imageLoaderListener);
	}

	public void setSrcNoDefault(String src) {
		com.b.a.b.g.a().a(src, this,
				defaultOptions.a(0).b(0).c(0).a(g.EXACTLY)
						.b(true).a(Bitmap.Config.RGB_565).a());

	}

	public void setSrcNoDefault(String src, ImageLoadCallback imageLoadCb) {
		this.imageLoadCb = imageLoadCb;
		com.b.a.b.g.a().a(src, this,
				defaultOptions.a(0).b(0).c(0).a(g.EXACTLY)
						.b(true).a(Bitmap.Config.RGB_565).a(), imageLoaderListener);

	}
	
	public void setSrcToCache(final String url, int defaultResId,
			String cacheDirName) {
		d_2 options;
		options = defaultOptions.a(defaultResId).c(defaultResId)
				.b(defaultResId).a(); // resource
		File cacheDir = new File(this.getContext().getCacheDir(), cacheDirName);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		// When a file already exists here, it is decoded straight from disk and no request is
		// made, so defaultResId is not applied on that path.
		final File targetFile = new File(cacheDir, new c().a(url));
		if (targetFile.exists()) {
			setImageDrawable(Drawable.createFromPath(targetFile
					.getAbsolutePath()));
		} else {
			// Nothing is written on failure or cancellation, so the next call with this url
			// requests it again.
			com.b.a.b.g.a().a(url, this, options, new e() {

				@Override
				public void onLoadingStarted(String s, View view) {
				}

				@Override
				public void onLoadingFailed(String s, View view,
						com.b.a.b.a.b c) {
				}

				@Override
				public void onLoadingComplete(String s, View view,
						Bitmap bitmap) {

					// 保存图片到文件
					FileOutputStream fos = null;
					try {
						targetFile.createNewFile();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument 0 is ignored. The whole image
						// is compressed into memory before the file is opened.
						bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
						byte[] bytes = baos.toByteArray();
						fos = new FileOutputStream(targetFile);
						fos.write(bytes);
					} catch (IOException e) {
						e.printStackTrace();
						// A partly written file would be shown as the cached image later.
						targetFile.delete();
					} finally {
						try {
							if (fos != null)
								fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onLoadingCancelled(String s, View view) {
				}
			});

		}
	}
}
