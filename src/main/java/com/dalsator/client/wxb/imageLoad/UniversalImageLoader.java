package com.dalsator.client.wxb.imageLoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class UniversalImageLoader {

    /**
     * The library's own process-wide singleton; every wrapper instance delegates to this same
     * object.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    /**
     * Built once and reused by every display call: images are cached in memory and on disk, EXIF
     * orientation is applied, and RGB_565 decodes at 2 bytes per pixel instead of 4, with no alpha
     * channel.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Created on the first getInstance call and reused after that.
     */
    public static UniversalImageLoader mImageLoader;

    /**
     * Worker threads run at NORM_PRIORITY - 2, which is 3. Disk cache files are named by the MD5
     * of the URI, and LIFO makes the most recently queued request load first.
     */
    public void init(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        imageLoader.init(config);
    }
    public static UniversalImageLoader getInstance(){
        if(mImageLoader == null){
            mImageLoader = new UniversalImageLoader();
        }
        return mImageLoader;
    }

    public com.nostra13.universalimageloader.core.ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * 清除图片内存缓存
     */
    public void clearMemoryCache() {
        imageLoader.clearMemoryCache();
    }

    /**
     * 清除所有缓存
     */
    public void clearAllCache() {
        imageLoader.clearMemoryCache();
        // Unlike clearMemoryCache, this also deletes the cached files on disk, so every image is
        // fetched again afterwards.
        imageLoader.clearDiscCache();
    }

    /**
     * When this returns false, each display method returns at once and leaves the ImageView with
     * whatever it already showed.
     */
    public boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && !url.equals("DEFAULT_AVATAR");
    }

    public void displayImage(String uri, ImageView imageView) {
        if (!isValidUrl(uri)) {
            return;
        }
        if (!uri.startsWith("http")) {
            imageLoader.displayImage("file://" + uri, imageView, options);
        } else {
            imageLoader.displayImage(uri, imageView, options);
        }
    }

    public void displayImage(String uri, ImageView imageView,
                             ImageLoadingListener listener) {
        if (!isValidUrl(uri)) {
            return;
        }
        if (!uri.startsWith("http")) {
            imageLoader.displayImage("file://" + uri, imageView, options, listener);
        } else {
            imageLoader.displayImage(uri, imageView, options, listener);
        }
    }

    /**
     * Same body as the ImageLoadingListener overload; a SimpleImageLoadingListener argument binds
     * here because the more specific type wins at compile time.
     */
    public void displayImage(String uri, ImageView imageView,
                             SimpleImageLoadingListener listener) {
        if (!isValidUrl(uri)) {
            return;
        }
        if (!uri.startsWith("http")) {
            imageLoader.displayImage("file://" + uri, imageView, options, listener);
        } else {
            imageLoader.displayImage(uri, imageView, options, listener);
        }
    }

    public void displayImage(String uri, final ImageView imageView,
                             final ProgressBar progressBar) {
        if (!isValidUrl(uri)) {
            return;
        }
        // Shows the bar when loading starts and hides it on success; on failure it hides both the
        // bar and the image view.
        SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                progressBar.setVisibility(View.VISIBLE);
            }
        };
        // Local files get no progress listener, so the bar only toggles between visible and gone.
        if (!uri.startsWith("http")) {
            imageLoader.displayImage("file://" + uri, imageView, options, listener);
        } else {
            ImageLoadingProgressListener progressListener = new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri,
                                             View view, int current, int total) {
                    // Float math avoids integer truncation: current 512 of total 2048 gives 100 ×
                    // 512 / 2048 = 25, which fits a bar whose max is the default 100.
                    progressBar.setProgress(Math.round(100.0f * current / total));
                }
            };
            imageLoader.displayImage(uri, imageView, options, listener, progressListener);
        }
    }
}
