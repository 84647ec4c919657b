package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Captures the shared view (or every window the window manager holds) into a bitmap on a 1 s UI
 * timer, and a separate thread pushes the latest capture to the sink about every 330 ms.
 */
public class MXDSCaptureProvider implements MXUITimer.OnTimerListener {

	public interface OnDSCaptureEventListener {
		public void OnScreenCaptured(int width, int height, ByteBuffer buffer);
	}

	static final String TAG = MXDSCaptureProvider.class.getSimpleName();

	private OnDSCaptureEventListener mCaptureSink;

	private MXUITimer mTimer;
	private View mSharedView;

	private boolean mStartCapture = false;
	private boolean mCapturePaused = false;

	private List<View> mViews = null;
	private Thread mCaptureThread;

	private Bitmap mBmpScreen;
	private ByteBuffer mByteBuffer = null;
	private Rect bufferRect = new Rect(0, 0, 0, 0);
	private int mNetworkBufferedSize = 0;

	private List<String> viewClasses;

	public MXDSCaptureProvider(OnDSCaptureEventListener listner) {
		mCaptureSink = listner;
	}

	@SuppressWarnings("deprecation")
	private Bitmap captureSingle() {
		if (mSharedView != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				return mSharedView.getDrawingCache();
			}

			WindowManager windowManager = (WindowManager) mSharedView.getContext().getSystemService(
					Context.WINDOW_SERVICE);

			Display display = windowManager.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			mViews = null;
			try {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					Class<?> windownManagerClass = windowManager.getClass();
					// On this window manager class the real implementation sits in mDelegate, so
					// the lookups below run on the delegate.
					if (windownManagerClass.getName().equals("amazon.view.AmazonWindowManagerImpl")) {
						// HACK FOR AMAZON DEVICES
						Field delegateField = windownManagerClass.getDeclaredField("mDelegate");
						delegateField.setAccessible(true);
						windowManager = (WindowManager) delegateField.get(windowManager);
						windownManagerClass = windowManager.getClass();
					}
					// Method of getting a list of active windows in Android
					// 4.2+

					// Found in a WindowManager interface
					// --> WindowManagerImpl
					Field windowManagerImplField = windownManagerClass.getDeclaredField("mGlobal");
					windowManagerImplField.setAccessible(true);
					Object windowManagerImplObject = windowManagerImplField.get(windowManager);

					// Found in WindowManagerGlobal class
					Field viewsField = windowManagerImplObject.getClass().getDeclaredField("mViews");
					viewsField.setAccessible(true);
					// From SDK 19 the field holds a List; before that it holds a View array.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						mViews = (List<View>) viewsField.get(windowManagerImplObject);
					} else {
						mViews = Arrays.asList((View[]) viewsField.get(windowManagerImplObject));
					}
				} else {
					// Method of getting a list of active windows in Android 4.0 -
					// 4.1

					// Found in a WindowManager interface
					// --> WindowManagerImpl
					Field viewsField = windowManager.getClass().getDeclaredField("mViews");
					viewsField.setAccessible(true);
					mViews = Arrays.asList((View[]) viewsField.get(windowManager));
				}

			} catch (NoSuchFieldException e) {
				Log.w(TAG, e.getMessage());
			} catch (IllegalAccessException e) {
				Log.w(TAG, e.getMessage());
			}

			// When the window list cannot be read, only the shared view's drawing cache is used.
			if (null == mViews) {
				return mSharedView.getDrawingCache();
			} else {
				Bitmap bitmapToReturn = null;
				Canvas canvas = null;
				int[] location = new int[2];
				// Sort the mViews to ensure they are in the correct
				// Z-order.

				List<Integer> viewsZIndexs = new ArrayList<Integer>(mViews.size());
				for (int i = 0; i < mViews.size(); i++) {
					viewsZIndexs.add(i);
				}
				// Pairs of DecorViews are ordered by mDefaultOpacity, the higher value first; on a
				// tie the view whose context is MainActivity goes first. Any other pair compares
				// equal, so the sort keeps their window-list order.
				Collections.sort(viewsZIndexs, new Comparator<Integer>() {
					@Override
					public int compare(Integer lhs, Integer rhs) {
						// Gather the views

						final View lhsView = mViews.get(lhs);
						final View rhsView = mViews.get(rhs);

						if (lhsView.getClass().getName().contains("DecorView") && rhsView.getClass().getName().contains("DecorView")) {
							try {
								Field windowAttachCountField = lhsView.getClass().getDeclaredField("mDefaultOpacity");
								windowAttachCountField.setAccessible(true);
								final int lw = (Integer) windowAttachCountField.get(lhsView);
								final int rw = (Integer) windowAttachCountField.get(rhsView);
								if (lw == rw) {
									if (lhsView.getContext().getClass().getName().equals("com.belrazo.binder.tabs.MainActivity"))
										return -1;
									if (rhsView.getContext().getClass().getName().equals("com.belrazo.binder.tabs.MainActivity"))
										return 1;
									return 0;
								} else if (lw < rw) {
									return 1;
								} else if (lw > rw) {
									return -1;
								}
							} catch (NoSuchFieldException e) {
								Log.w(TAG, e.getMessage());
							} catch (IllegalArgumentException e) {
								Log.w(TAG, e.getMessage());
							} catch (IllegalAccessException e) {
								Log.w(TAG, e.getMessage());
							}
						}
						return 0;
					}
				});

				for (int vi : viewsZIndexs) {
					final View view = mViews.get(vi);
					// Views whose simple class name is in the ignored list are left out of the
					// composite image.
					if ((viewClasses != null && viewClasses.contains(view.getClass().getSimpleName())) || view == null) {
						continue;
					}
					// The first view drawn fixes the origin: later views are drawn at their screen
					// offset minus this view's offset, so a first view at (0, 50) moves a later
					// view at (0, 60) to y = 10.
					if (bitmapToReturn == null) {
						bitmapToReturn = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
						canvas = new Canvas(bitmapToReturn);

						// Turning the cache off and on again forces getDrawingCache to rebuild it
						// instead of returning a stale image.
						if (view.isDrawingCacheEnabled()) {
							view.setDrawingCacheEnabled(false);
						}
						view.setDrawingCacheEnabled(true);
						final Bitmap bitmap = view.getDrawingCache();
						view.getLocationOnScreen(location);
						if (bitmap != null) {
							canvas.drawBitmap(bitmap, location[0], location[1], new Paint());
						}
					} else {
						// Get this view's on-screen location and grab its draw cache.
						final Bitmap bitmap;
						final int[] drawCacheLocationInWindow = new int[2];

						view.getLocationOnScreen(drawCacheLocationInWindow);
						if (view.isDrawingCacheEnabled()) {
							view.setDrawingCacheEnabled(false);
						}

						view.setDrawingCacheEnabled(true);
						bitmap = view.getDrawingCache();

						// Draw the actual bitmap, calculating the X/Y coordinates, they should represent
						// the relative location of this bitmap to our captured bitmap (which is about to
						// be returned).
						if (bitmap != null) {
							canvas.drawBitmap(bitmap, drawCacheLocationInWindow[0] - location[0], drawCacheLocationInWindow[1] - location[1],
									new Paint());
						}
					}
				}
				return bitmapToReturn;
			}
		}
		return null;
	}

	private void createCaptureThread() {
		Log.d(TAG, "createCaptureThread");
		mCaptureThread = new Thread(new Runnable() {
			public void run() {
				while (mStartCapture) {
					refresh();
					// The lock is new on each pass and never shared, so it orders nothing; the
					// sleep alone sets the pace.
					Lock lock = new ReentrantLock();
					lock.lock();
					try {
						Thread.sleep(330L);
					} catch (InterruptedException e) {
					}
					lock.unlock();
				}
				// The loop leaves only once mStartCapture is false, so the capture thread cannot
				// be restarted; startCapture would call start on a finished thread.
				mStartCapture = false;
			}
		});

		Log.w(TAG, "createCaptureThread end");
	}

	private void disableDrawCache() {
		if (mSharedView == null)
			return;

		if (mSharedView.isDrawingCacheEnabled()) {
			mSharedView.setDrawingCacheEnabled(false);
		}
	}

	private void enableDrawCache() {
		if (mSharedView == null)
			return;

		if (!mSharedView.isDrawingCacheEnabled()) {
			mSharedView.setDrawingCacheEnabled(true);
		}
	}

	private void refresh() {
		if (mSharedView == null || mBmpScreen == null || mCapturePaused)
			return;

		// While more than 16000 is reported as buffered, frames are skipped, but mBmpScreen is
		// kept for a later pass.
		if (mNetworkBufferedSize > 16000) {
			Log.w(TAG, "Stop capture, because of buffered size:" + mNetworkBufferedSize);
			return;
		}

		if (!mBmpScreen.isRecycled() && mCaptureSink != null) {
			int width = mBmpScreen.getWidth();
			int height = mBmpScreen.getHeight();
			// The direct buffer is reused while the size is unchanged; 4 bytes per ARGB_8888
			// pixel, so 1080x1920 needs 8294400 bytes.
			if (mByteBuffer == null || bufferRect.width() != width || bufferRect.height() != height) {
				mByteBuffer = null;
				mByteBuffer = ByteBuffer.allocateDirect(width * height * 4);
				bufferRect.right = width;
				bufferRect.bottom = height;
			}
			mByteBuffer.position(0);
			mBmpScreen.copyPixelsToBuffer(mByteBuffer);
			// Rewound so the sink reads from the first pixel.
			mByteBuffer.position(0);
			mCaptureSink.OnScreenCaptured(width, height, mByteBuffer);
		}
		// Clearing the bitmap lets onTimer take the next capture; it stays set until the capture
		// thread consumes it.
		mBmpScreen = null;
	}

	public boolean isCapturePaused() {
		return mCapturePaused;
	}

	public void onTimer() {
		Log.d(TAG, "CaptureScreenRun onTimer");
		if (mSharedView == null) {
			return;
		}

		if (isCapturePaused()) {
			return;
		}

		disableDrawCache();

		// A capture not yet sent is not overwritten; the drawing cache stays disabled until it is
		// consumed.
		if (mBmpScreen != null) {
			return;
		}

		enableDrawCache();

		// capture a single bitmap
		Long time = System.currentTimeMillis();
		mBmpScreen = captureSingle();
		Long took = System.currentTimeMillis() - time;
		Log.w(TAG, "Screen Capture took time=" + took);
		// With no bitmap, the cache enabled just above is turned off again.
		if (mBmpScreen == null) {
			disableDrawCache();
		}
	}

	public void onViewChanged(View view) {
		// The cache is disabled on the old view before switching, because later calls only touch
		// the current view.
		if (view != mSharedView) {
			disableDrawCache();
			mSharedView = view;
		}
	}

	public void setCapturePaused(boolean capturePaused) {
		mCapturePaused = capturePaused;
	}

	public void setIgnoredViews(List<String> views) {
		viewClasses = views;
	}

	public void setNetworkBufferedSize(int size) {
		mNetworkBufferedSize = size;
	}

	public boolean startCapture(View sharedView) {
		Log.d(TAG, "startCapture sharedView=" + sharedView);
		mStartCapture = true;

		mSharedView = sharedView;

		if (mCaptureThread == null) {
			createCaptureThread();
		}

		if (!mCaptureThread.isAlive()) {
			mCaptureThread.start();
		}

		if (mTimer == null) {
			mTimer = new MXUITimer();
		}

		mTimer.startTimer(this, 1000);

		return true;
	}

	public boolean stopCapture() {
		Log.w(TAG, "stopCapture");
		mByteBuffer = null;
		if (mTimer != null) {
			mTimer.stopTimer();
		}
		mTimer = null;
		disableDrawCache();
		Log.w(TAG, "stopCapture clear mStartCapture");
		mStartCapture = false;
		mSharedView = null;

		if (mCaptureThread != null) {
			Log.w(TAG, "stopCapture interrupt");
			mCaptureThread.interrupt();
			// isInterrupted is true right after interrupt unless the thread has already ended, so
			// the reference is nearly always dropped even while the thread is still running.
			if (mCaptureThread.isInterrupted() || !mCaptureThread.isAlive()) {
				mCaptureThread = null;
			}
			else
			{
				Log.w(TAG, "stopCapture thread isAlive");
				return false;
			}
		}
		Log.w(TAG, "stopCapture thread stopped");

		return true;
	}

}
