/*
 * Decodes drawable resources off the main thread into downscaled bitmaps, caches them in a
 * caller-supplied LruCache and shows them in ImageViews. loadImage asks cancelPotentialWork
 * whether new work is needed, puts an AsyncDrawable placeholder on the view, then runs a
 * BitmapWorkerTask that reads the cache or calls decodeSampledResource. The placeholder and the
 * task hold weak references, so a reused ImageView can be checked for the task that last claimed
 * it.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImageLoader {

	// static class that loads image resources into a memory cache

	private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Returns a power-of-two sample size for the bounds stored in options. For a 2000x1000
	    // image asked at 300x200, the halves 1000 and 500 stay above the request at sizes 1 and 2,
	    // so the size doubles to 4, where 500/4 = 125 is not above 200 and the loop stops at 4. A
	    // zero requested side gives 4, and an image already within the request gives 1.
	    int sampleSize = 1;
	    final int h = options.outHeight;
	    final int w = options.outWidth;

	    if (reqWidth == 0 || reqHeight == 0) {	// no requested size: use a fixed sample size
	    	sampleSize = 4;
	    } else if (h > reqHeight || w > reqWidth) {
	        final int halfH = h / 2;
	        final int halfW = w / 2;

	        // Calculate the largest sampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfH / sampleSize) > reqHeight
	                && (halfW / sampleSize) > reqWidth) {
	            sampleSize *= 2;
	        }
	    }

	    return sampleSize;
	}
	
	/**
	 * Reads the whole resource into memory, then decodes it once for its bounds only and again at
	 * the chosen sample size and config. Any exception, such as a missing resource, returns null.
	 */
	public static Bitmap decodeSampledResource(Context context, Resources res, int resId,
	        int reqWidth, int reqHeight, Bitmap.Config config) {
		  
		byte[] inputBuffer = new byte[0];
		try (InputStream inputStream = res.openRawResource(resId)) {
		     byte[] tempData = new byte[1024];
		     int tempCount = 0, total = 0;
		     while ((tempCount = inputStream.read(tempData)) > -1) {
		        if (tempCount == 0)
		            continue;

		        total += tempCount;

		        // On overflow the buffer grows to twice the running total and keeps the bytes
		        // already filled. With 1024-byte reads it grows to 2048 after the first read,
		        // stays the same after the second and grows to 6144 after the third.
		        if (total > inputBuffer.length) {
		            byte[] newInputBuffer = new byte[total * 2];
		            System.arraycopy(inputBuffer, 0, newInputBuffer, 0, total - tempCount);
		            inputBuffer = newInputBuffer;
		        }

		        System.arraycopy(tempData, 0, inputBuffer, total - tempCount, tempCount);
		     }
	
		    // First decode with inJustDecodeBounds=true to check dimensions
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    // Both decodes are bounded by total, because the buffer is usually larger than the
		    // data it holds.
		    BitmapFactory.decodeByteArray(inputBuffer, 0, total, options);

		    // Calculate inSampleSize
		    options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
		    options.inPurgeable = true;
		    options.inInputShareable = true;
		    options.inJustDecodeBounds = false;
		    options.inPreferredConfig = config;

		    return BitmapFactory.decodeByteArray(inputBuffer, 0, total, options);
	    } catch (Exception e) {
	    	return null;
	    }
	}

	/**
	 * Empty placeholder put on an ImageView while it loads. Its weak task reference lets the view
	 * name its task without keeping the task alive.
	 */
	static class AsyncDrawable extends BitmapDrawable {
	    private final WeakReference<BitmapWorkerTask> taskRef;

	    public AsyncDrawable(Resources resources, Bitmap value, BitmapWorkerTask task) {
	        super(resources, value);
	        taskRef = new WeakReference<BitmapWorkerTask>(task);
	    }

	    public BitmapWorkerTask getBitmapWorkerTask() {
	        return taskRef.get();
	    }
	}

	/**
	 * Keeps the current load and returns false only if it targets the same id. A task for another
	 * id, or one whose id is still 0 because its background step has not started, is cancelled
	 * with interruption.
	 */
	public static boolean cancelPotentialWork(int resourceId, ImageView imageView) {
	    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

	    if (bitmapWorkerTask != null) {
	        final int bitmapResourceId = bitmapWorkerTask.resourceId;
	        if (bitmapResourceId == 0 || bitmapResourceId != resourceId) {
	            bitmapWorkerTask.cancel(true);
	        } else {
	            // The same work is already in progress.
	            return false;
	        }
	    }
	    // No task associated with the ImageView, or an existing task was cancelled.
	    return true;
	}

	// Retrieves the task associated with a particular ImageView
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
	    return null;
	}

	
	/**
	 * Runs on the main thread, because it touches the view and calls execute. The placeholder is
	 * set before execute so that later calls, and this task's own check in showBitmap, find the
	 * task on the view.
	 */
	public static void loadImage(Context context, int resId, ImageView imageView, int reqWidth, int reqHeight,
			      Bitmap.Config config, LruCache<String, Bitmap> memoryCache) {

	    if (cancelPotentialWork(resId, imageView)) {
	        final BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, reqWidth, reqHeight, config, memoryCache);
	        final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), null, task);

	        imageView.setImageDrawable(asyncDrawable);
	        task.execute(resId);
	    }
	}

	/**
	 * resourceId stays 0 until the background step stores the id passed to execute.
	 */
	static class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
	    private Context context = null;
	    private int resourceId = 0;
	    private int reqWidth = 0;
	    private int reqHeight = 0;
	    LruCache<String, Bitmap> memoryCache = null;
	    Bitmap.Config config = Bitmap.Config.ARGB_8888;
		private final WeakReference<ImageView> imageViewRef;

		public BitmapWorkerTask(Context context, ImageView imageView, int reqWidth, int reqHeight,
							Bitmap.Config config, LruCache<String, Bitmap> memoryCache) {
			this.context = context;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
			this.config = config;
			this.memoryCache = memoryCache;
			imageViewRef = new WeakReference<ImageView>(imageView);
	    }

	    public Bitmap getBitmapFromCache(String key) {
	        return (memoryCache != null) ? memoryCache.get(key) : null;
	    }

	    /**
	     * Cache entries are keyed by the id as a decimal string. A miss decodes the resource and
	     * caches the result if it is not null.
	     */
	    protected Bitmap decodeInBackground(Integer... params) {
	        resourceId = params[0];
	        
	        Bitmap bmp = getBitmapFromCache(String.valueOf(resourceId));

	        if (bmp == null) {
	               bmp = decodeSampledResource(context, context.getResources(), resourceId, reqWidth, reqHeight, config);
	               addBitmapToCache(String.valueOf(resourceId), bmp);
	        }
	        
	        return bmp;
	    }
	    
		/**
		 * Cancellation, a null bitmap or a collected view leaves the placeholder in place. The
		 * view's tag must be an ImageTag, since it is cast and its progressBar is read without a
		 * check.
		 */
		protected void showBitmap(Bitmap bmp) {
			if (isCancelled())
				bmp = null;
				
			if (imageViewRef != null && bmp != null) {
				final ImageView imageView = imageViewRef.get();
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

				// Ensures that this task is still the assigned one for this ImageView. Remember ListView cell reuse!
				if (this == bitmapWorkerTask && imageView != null) 
				{
					imageView.setBackgroundColor(Color.TRANSPARENT);
					imageView.setImageBitmap(bmp);
					ProgressBar progressBar = ((ImageTag)imageView.getTag()).progressBar;
					if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
				}
			}
		}

	    
	    /**
	     * An existing entry is kept, so the first bitmap cached for a key stays until the cache
	     * evicts it.
	     */
	    public void addBitmapToCache(String key, Bitmap bmp) {
	        if (memoryCache != null && getBitmapFromCache(key) == null)
	            if (bmp != null) 
	                memoryCache.put(key, bmp);
	    }

	    @Override
	    protected Bitmap doInBackground(Integer... params) {
	        return decodeInBackground(params);
	    }

	    @Override
	    protected void onPostExecute(Bitmap bmp) {
	    	showBitmap(bmp);
	    }
	}	
}
