package com.belrazo.mxds;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import java.nio.ByteBuffer;

// MXDSDataBitmap is for display and manage bitmap objects
public class MXDSDataBitmap {
	
	private static final String TAG = MXDSDataBitmap.class.getSimpleName();

	private Bitmap mBitmap;
	private ByteBuffer mByteBuffer;
	
	/**
	 * Recycles the bitmap and drops both references; the finally block clears them even if
	 * recycling throws.
	 */
	private void releaseBuffer() {
		try {
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
			mBitmap = null;
			mByteBuffer = null;
			System.gc();
		}
		catch (Throwable e) {
			e.printStackTrace();
		} finally {
			mBitmap = null;
			mByteBuffer = null;
		}
	}
	
	public void cleanup() {
		releaseBuffer();
	}

	/**
	 * Makes a new ARGB_8888 bitmap and a matching 4-bytes-per-pixel buffer for the caller to fill.
	 * A zero or negative size drops the buffer but keeps the old bitmap, so updateBitmap does
	 * nothing afterwards.
	 */
	public ByteBuffer createBitmap(int width, int height) {
		Log.d(TAG, "createBitmap Begin size(" + width + "," + height + ")");
		if( width > 0 && height > 0)
		{
			releaseBuffer();
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mByteBuffer =  ByteBuffer.allocateDirect(width * height * 4); 
			Log.d(TAG, "createBitmap End");

			return mByteBuffer;
		}
		else
		{
			mByteBuffer = null;
			System.gc();
			return null;
		}
	}
	
	public Bitmap getBitmap()
	{
		return mBitmap;
	}
	
	public int getHeight()
	{
		if( mBitmap != null )
		{
			return mBitmap.getHeight();
		}
		return 0;
	}
	
	public int getWidth()
	{
		if( mBitmap != null )
		{
			return mBitmap.getWidth();
		}
		return 0;
	}
		
	/**
	 * The rect is only logged; the whole buffer is copied into the bitmap from the start after the
	 * rewind.
	 */
	public void updateBitmap(Rect rect)
	{
		Log.d(TAG, "renderBitmapWithByteBuffer rect:" + rect.toString());

		if ( mByteBuffer == null || mBitmap == null) return ; 
		
		mByteBuffer.rewind();
		
		mBitmap.copyPixelsFromBuffer(mByteBuffer);	
	}
}
