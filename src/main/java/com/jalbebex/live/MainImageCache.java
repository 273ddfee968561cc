/*
 * ImageLoader cache for the main screen that keeps nothing: getBitmap always returns null and
 * putBitmap discards its bitmap, so every image lookup misses the cache.
 */
package com.jalbebex.live;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

class MainImageCache implements ImageLoader.ImageCache {

    final MainActivity activity ;

    MainImageCache(MainActivity activity){
        this.activity = activity ;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return null;
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {

    }
}
