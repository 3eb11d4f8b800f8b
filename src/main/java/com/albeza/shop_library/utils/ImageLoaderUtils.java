/*
 * Wraps the Universal Image Loader singleton. initImageLoader has to run before either load method
 * and gives default displays memory and disk caching. loadBitmap uses those defaults to show an
 * image in an ImageView. loadBackground skips both caches and sets the result as the view's
 * background through a listener.
 */
package com.albeza.shop_library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoaderUtils {

    public static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .build();
        // init configures the shared singleton that both load methods call through getInstance.
        ImageLoader.getInstance().init(config);
    }

    public static void loadBitmap(String url, ImageView imageView) {
        // Uses the default options from initImageLoader, so the image is cached in memory and on
        // disk and bound to the view by the loader.
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    /**
     * Loads url, uncached, as the view's background. loadingRes / failRes (0 = none) are shown
     * while loading and on failure.
     */
    public static void loadBackground(String url, final ImageView imageView, final int loadingRes, final int failRes) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
        // loadImage only fetches the bitmap and binds no view; the ImageView is reached only
        // through the captured final parameters in this listener.
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // 0 means no placeholder, so the view's current background stays while the image
                // loads.
                if (loadingRes != 0) {
                    imageView.setBackgroundResource(loadingRes);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                // With failRes 0, a failed load leaves whatever background was there, including
                // the loading placeholder.
                if (failRes != 0) {
                    imageView.setBackgroundResource(failRes);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Replaces any placeholder with the loaded bitmap; passing the view's resources
                // gives the drawable the display density.
                imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), loadedImage));
            }
        });
    }
}
