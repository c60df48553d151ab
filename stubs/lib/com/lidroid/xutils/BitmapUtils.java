/*
 * Replacement of the xUtils bitmap loader (not served by any registry): the members the find-car
 * screens call, handing the loading on to Universal Image Loader.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Loads images from URLs into views. */
public class BitmapUtils {

    public BitmapUtils(Context context) {
    }

    /** Shows the image at uri in the view. */
    public <T extends View> void display(T container, String uri) {
        // A container that is not an ImageView fails this cast; xUtils sets the bitmap as such a
        // view's background.
        ImageLoader.getInstance().displayImage(uri, (ImageView) container);
    }

    /** Loads the image at uri and hands it to the callback, which shows it. */
    public <T extends View> void display(final T container, String uri, final BitmapDisplayConfig config,
            final BitmapLoadCallBack<T> callBack) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(config.isShowOriginal() ? ImageScaleType.NONE : ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        ImageLoader.getInstance().loadImage(uri, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Reported as URI even for a cached bitmap, where xUtils gives MEMORY_CACHE or
                // DISK_CACHE.
                callBack.onLoadCompleted(container, imageUri, bitmap, config, BitmapLoadFrom.URI);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callBack.onLoadFailed(container, imageUri, null);
            }
        });
    }
}
