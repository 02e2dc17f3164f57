/*
 * Shows a remote image by trying three sources in order: the application's in-memory ImageCache,
 * then a file under the shared image cache directory, then a network download on a DownloadTask. A
 * download that decodes stores the bitmap in the memory cache and, once shown, writes it as a JPEG
 * file, so later lookups stop at the first or second step. mUrl, mFailure and mCurrentlyGrabbedUrl
 * carry the retry state between setImageUrl and the task's onPostExecute. After each lookup that
 * misses memory, the total size of the cache directory is checked against the cache_size
 * preference, and the whole directory is emptied when it is over.
 */
package com.dalsator.client.wxb.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.dalsator.client.wxb.activity.WXBApplication;
import com.dalsator.client.wxb.utils.Configuration;
import com.dalsator.client.wxb.utils.FileUtils;
import com.dalsator.client.wxb.utils.ImageCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

/**
 * 远程图片加载view。
 */
public class RemoteImageView extends ImageView {
    /**
     * Extra attempts allowed for one URL before setImageUrl gives up: the first call plus three
     * retries, so four in all.
     */
    private static final int MAX_FAILURES = 3;

    /**
     * Set only after a download has been shown; while it equals mUrl, a repeat call with that URL
     * resets the failure count instead of counting a retry.
     */
    private String mCurrentlyGrabbedUrl;
    private String mUrl;
    /**
     * Counts repeat calls for the same mUrl that has not yet been shown.
     */
    private int mFailure;
    private Context mContext;
    private String TAG = "RemoteImageView===>";
    /**
     * Multiplied by the cache_size preference, so the default of 100 gives a limit of 100 MB; the
     * long type keeps the product from overflowing int.
     */
    private final static long MB = 1024*1024;	//1MB

    /**
     * Static, so it is shared by all instances; it holds 150 until the first size check replaces
     * it with the preference value.
     */
    private static int mCacheSize = 150;

    private final static String JAMENDO_DIR = Configuration.download_pic_dir;
    private final static String dirPath = JAMENDO_DIR + "imagecache/";
    
    public RemoteImageView(Context context) {
        super(context);
        mContext = context;
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    /**
     * The resource must be an AnimationDrawable, or the cast fails with ClassCastException.
     */
    public void setDefaultBacground(Integer resid) {
        setBackgroundResource(resid);
        final AnimationDrawable animationDrawable = (AnimationDrawable) getBackground();
        // Posted, so start runs later on the UI thread's message queue rather than inside the
        // caller.
        post(new Runnable() {
			public void run() {
				animationDrawable.start();
			}
		});
    }
    
    public void setDefaultImage(Integer resid) {
        setImageResource(resid);
    }

    public void setImageUrl(String url) {
    	Log.d(TAG, "ImageURL:"+url);
        // For example, if three calls with the same unshown URL have already been counted,
        // mFailure is 3; the next call makes it 4, which is over MAX_FAILURES, so it returns
        // without loading.
        if (mUrl != null && mUrl.equals(url)
            	&& ((mCurrentlyGrabbedUrl == null) || 
            	((mCurrentlyGrabbedUrl != null) && (!mCurrentlyGrabbedUrl.equals(url))))) {
            mFailure++;
            if (mFailure > MAX_FAILURES) {
                Log.e(TAG, "下载该图片地址失败:"+url);
                return;
            }
        } else {
            // A new URL, or one already shown, starts a fresh count.
            mUrl = url;
            mFailure = 0;
        }
        
        WXBApplication application = WXBApplication.getInstance();
        ImageCache imageCache = application.getImageCache();
        
        //先查看该map中是是否有该url
        if (imageCache.isCached(url)) {
        	// Memory hit: no file access and no cache-size check.
        	Log.e(TAG, "imageCache.get(url)中的url:"+url);
        	setImageBitmap(imageCache.get(url));
            // Clears the placeholder background, such as the one set by setDefaultBacground.
            setBackgroundDrawable(null);
        }else{
        	//从cache目录中加载缓存图片，如果没有，则下载
        	String fileName = convertUrlToFileName(url);
        	String filepath = getDirectory(fileName);
        	
        	String pathFileName = filepath+fileName;
        	File pathFile = new File(pathFileName);
        	// An empty file is created when none exists; its size of 0 later marks it as not yet
        	// cached.
        	if(!pathFile.exists()){
        		try {
					pathFile.createNewFile(); //无论有无成功，都要继续执行下去,解码的时候可以识别到底存不存在
				} catch (IOException e) {
					 Log.d(TAG, "创建图片文件失败:"+pathFileName);
				}
        	}
        	// Gives null for an empty or undecodable file, and both tests below are needed before
        	// the file is used.
        	Bitmap tbmp = BitmapFactory.decodeFile(pathFileName);
        	long filesize = 0;
			try {
				filesize = FileUtils.getFileSize(pathFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
        	if(tbmp !=null && filesize >0){
        		Log.i(TAG, "从文件中加载图片");
        		//如果存在，则放入map，简化下次加载的步骤
        		imageCache.put(url, tbmp);
        		setImageBitmap(tbmp);
        		setBackgroundDrawable(null);
        		
        	}else{
        		
        		//如果图片不存在则下载该图片
        		Log.d(TAG, "图片文件不存在，开始进行下载");
        		try {
        			// The task's result is handled in onPostExecute; if the executor refuses the
        			// task, nothing is shown and no retry is made.
        			new DownloadTask().execute(url);
        		} catch (RejectedExecutionException e) {
        			Log.d(TAG, "下载失败");
        		}
        	}
        	// Runs whether the image came from the file or a download is still pending.
        	updateCacheSize(pathFileName);
        }
    }

    //更新当前目录下的占用空间，达到设置大小则全部清除
    private void updateCacheSize(final String pathFileName){
    	updateSizeCache(pathFileName);
    }
	
	// 更新缓存的大小，不断检查，要不要清空
    private void updateSizeCache(final String pathFileName) {
		// Reads cache_size in megabytes, defaulting to 100.
		mCacheSize = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("cache_size", 100);
		if (isSDCardEnable()) {
			File dirFile = new File(dirPath);
			File[] files = dirFile.listFiles();
			// listFiles gives null when the directory does not exist or cannot be read.
			if (files == null) {
				return;
			}
			// With cache_size 100, the limit is 100 × 1,048,576 = 104,857,600 bytes, and one byte
			// over that empties the directory.
			long dirSize = 0;
			for (File file : files) {
				dirSize += file.length();
			}
			//超出就清空缓存
			if (dirSize > mCacheSize * MB) {
				clearCache();
			}
		}
	}
    
    private void saveBmpToSd(Bitmap bm, String url) {
		// A cache_size of 0 turns off writing to storage.
		if (bm == null || mCacheSize==0) {
			return ;
		}
		String filename = convertUrlToFileName(url);
		String dir = getDirectory(filename);
		File file = new File(dir + "/" + filename);
		OutputStream outStream = null;

		try {
			file.createNewFile();	//无论有无成功，都要继续执行下去
			outStream = new FileOutputStream(file);
			// Every image is written as JPEG at quality 100, so a PNG source is stored without
			// transparency.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			Log.i(TAG, "图片已保存到sd卡");
		} catch (FileNotFoundException e) {
			Log.w(TAG, "无法找到文件目录");
		} catch (IOException e) {
			Log.w(TAG, "操作文件出错");
		} finally {
			try {
				if (outStream != null) outStream.close();
			} catch (IOException e) {
			}
		}

	}

	//将网络图片地址转换成本地图片名称
	private String convertUrlToFileName(String url) {
		//用最后的字符串做图片名，为避免重复问题，用后缀dat代替原来的后缀名
		return url.substring((url.lastIndexOf("/") + 1)).replace("jpg", "dat").replace("png", "dat").replace("jpeg", "dat");
	}

	//获取图片缓存目录
    private String getDirectory(String filename) {
    	// Returns the shared directory, creating it on first use; the file name does not change
    	// the result.
    	File dirFile = new File(dirPath);
    	if (!dirFile.exists()){
    		dirFile.mkdirs();
    	}
		return dirPath;
	}

	private void clearCache(){
		if(isSDCardEnable()){
			File dirFile = new File(dirPath);
			File[] files = dirFile.listFiles();
			if(files == null || files.length == 0){
				return; //本来就没有文件
			}
			for(File file:files){
				// Deletes each file in the directory, whatever its name, and ignores any that
				// fail.
				file.delete();
			}
			Log.d(TAG, "已清除缓存:"+dirPath);
		}
	}
	
   //判断SDcard是否存在[当没有外挂SD卡时，内置ROM也被识别为存在sd卡]  
    public static boolean isSDCardEnable(){    
        // True only when the state is exactly MEDIA_MOUNTED; read-only media gives false.
        return Environment.getExternalStorageState().equals(    
                                Environment.MEDIA_MOUNTED );    
       }   
    
    /**
     * Fetches one URL off the UI thread and reports back on the UI thread.
     */
    class DownloadTask extends AsyncTask<String, Void, String> {
        private String mTaskUrl;
        /**
         * Holds the decoded bitmap so onPostExecute can save it to storage.
         */
        private Bitmap mBmp = null;
        
        public void onPreExecute() {
            super.onPreExecute();
        }

        public String doInBackground(String... params) {
            mTaskUrl = params[0];
            URL url;
            try {
                url = new URL(mTaskUrl);
                InputStream stream = null;
                try {
                    stream = url.openStream();
                    Bitmap bmp = BitmapFactory.decodeStream(stream);
                    // A null here means the stream could not be decoded, and nothing is cached, so
                    // onPostExecute will find no bitmap.
                    if (bmp != null) {	//解码成功才放入缓存
                        try {
                        	//存map
                            mBmp = bmp;
                            
                            WXBApplication application = WXBApplication.getInstance();
                            ImageCache imageCache = application.getImageCache();
                            imageCache.put(mTaskUrl, bmp);
                            
                        	Log.d(TAG, "图片缓存到application中: "+mTaskUrl);
                        } catch (NullPointerException e) {
                        	Log.w(TAG, "下载失败，图片为空:"+mTaskUrl);
                        }
                    }
                } catch (IOException e) {
                    Log.w(TAG, "无法加载该url:"+mTaskUrl);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Returns the URL even when loading failed, so onPostExecute can look it up and decide
            // to retry.
            return mTaskUrl;
        }

        public void onPostExecute(String url) {
            super.onPostExecute(url);
            // The view was given another URL meanwhile: this older download must not show or retry.
            if (!url.equals(mUrl)) {
                return;
            }
            
            //从map中获取，并显示
            WXBApplication application = WXBApplication.getInstance();
            ImageCache imageCache = application.getImageCache();
            // The bitmap is read back from the memory cache, where doInBackground put it on
            // success.
            Bitmap bmp = imageCache.get(url);
            
            if (bmp == null) {
                //加载错误，重新尝试下载
            	Log.w(TAG, "尝试重新下载:"+url);
            	// Retries through setImageUrl, which counts this against MAX_FAILURES.
            	setImageUrl(url);
                setBackgroundDrawable(null);
            } else {
                setImageBitmap(bmp);
                setBackgroundDrawable(null);
                mCurrentlyGrabbedUrl = url;
                // Written to storage only after it has been shown, so a stale download never
                // reaches the file cache.
                saveBmpToSd(mBmp, url);
            }
        }
    }
}
