/*
 * Wraps a native desktop-sharing provider reached over JNI, sending Java API calls to the N*
 * native methods and receiving native results through the on* callback methods. Start, join, stop
 * and request-stop each keep their ApiCallback in one of three fields while native answers
 * PENDING_CALL; the matching callback or clearPendingApiCallbacks later resolves it and nulls the
 * field. Start, join and request-stop refuse with INVALID_STATE while any of the three is pending.
 * Captured frames flow from MXDSCaptureProvider through a main-looper Handler into NCaptureData,
 * while shared-screen data flows the other way into an attendee view built on the first sharing
 * info. Cleanup zeroes the native handle, which guards capture posts and repeated cleanup.
 */
package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXNativeLogTracer;
import com.belrazo.mxtracer.MXServerLogTracer;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public class MXDSProvider extends DSProvider {
	private static final String TAG = MXDSProvider.class.getSimpleName();
	private static final String TAG_LOG = "MXDS_JAVA";
	
	/**
	 * Value returned by NCreateNativeProvider and passed to every N* call; zero means the native
	 * object does not exist, either because it was never created or because cleanup destroyed it.
	 */
	@SuppressWarnings("unused")
	private long mNativeProviderHandle;
	private Context mContext;
	private OnDSEventListener mDSProviderCallback;
	private MXDSCaptureProvider mCaptureProvider;
	private ViewGroup mViewContainer;
	/**
	 * Created lazily in onDSConferenceSharingInfo, so the cursor, monitor and percent callbacks do
	 * nothing until native has reported sharing info.
	 */
	private MXDSAttendeeView mAttendeeView;
	/**
	 * Non-null only while native has accepted the operation with PENDING_CALL and its completion
	 * callback has not yet arrived.
	 */
	private ApiCallback mStartJoinApiCallback;
	private ApiCallback mStopApiCallback;
	private ApiCallback mRequestStopApiCallback;
	/**
	 * Created on the first captured frame and dropped by stopDSConference, so a restarted capture
	 * builds a fresh one.
	 */
	private Handler mCaptureHandler;

	/**
	 * Last config given to start or join, kept even when native rejects it; getDsId reads its
	 * dsId.
	 */
	private MXDSConfConfig mDSConfConfig;

	private MXServerLogTracer mServerLogTracer;
	private MXNativeLogTracer mClientLogTracer;

	/**
	 * Loads the library first because NCreateNativeProvider is native. The tracers are built
	 * before the native object because they are handed to it. Throws when the class loader is not
	 * a BaseDexClassLoader, when libmxds.so cannot be found, or when native returns a zero handle.
	 */
	public MXDSProvider(Context context, OnDSEventListener callback) throws Exception {

		loadSharedLibrary();
		
		mContext = context;
		this.mDSProviderCallback = callback;

		mServerLogTracer = new MXServerLogTracer();
		mClientLogTracer = new MXNativeLogTracer();

		ClassLoader loader = context.getClassLoader();
		if (!(loader instanceof BaseDexClassLoader)) {
			throw new Exception("Class loader not BaseDexClassLoader");
		}		
		
		final BaseDexClassLoader cl = (BaseDexClassLoader)loader;
		String lib = cl.findLibrary("mxds");
		if (lib == null) {
			throw new Exception("Can not find libmxds.so!");
		} else {
			File libfile = new File(lib);
			outputClientLog("path of libmxds.so="+libfile.getPath());
			// Native receives the folder, not the file: a path ending in lib/arm64/libmxds.so
			// becomes the path ending in lib/arm64.
			lib = libfile.getParent();
		}
		
		mNativeProviderHandle = NCreateNativeProvider(context, lib, mServerLogTracer, mClientLogTracer);
		if (mNativeProviderHandle == 0) {
			Log.e(TAG, "Can't create Native DSProivder Object");
			throw new Exception("Can't create Native DSProivder Object");
		}
	}

	/**
	 * Copies and nulls all three fields before invoking any of them, so a listener that starts a
	 * new operation from inside onSuccess or onFailed is not refused as busy and is not cleared by
	 * this pass. Resolves in the order request-stop, start/join, stop, and returns true if at
	 * least one was pending.
	 */
	private boolean clearPendingApiCallbacks(DSErrorCode errorCode) {
		outputClientLog("clearPendingApiCallbacks errorCode=" + errorCode);
		outputServerClientLog("clearPendingApiCallbacks errorCode=" + errorCode);

		boolean bRet = false;
		ApiCallback startJoinApiCallback = mStartJoinApiCallback;
		ApiCallback stopApiCallback = mStopApiCallback;
		ApiCallback requestStopApiCallback = mRequestStopApiCallback;
		
		mStartJoinApiCallback = null;
		mStopApiCallback = null;
		mRequestStopApiCallback = null;
		
		if (requestStopApiCallback != null) {
			// The NO_ERROR check sits inside each branch so one code resolves every pending
			// callback.
			if (errorCode == DSErrorCode.NO_ERROR) {
				requestStopApiCallback.onSuccess();
			} else {
				requestStopApiCallback.onFailed(errorCode);
			}
			bRet = true;
		}
		if (startJoinApiCallback != null) {
			if (errorCode == DSErrorCode.NO_ERROR) {
				startJoinApiCallback.onSuccess();
			} else {
				startJoinApiCallback.onFailed(errorCode);
			}
			bRet = true;
		}
		if (stopApiCallback != null) {
			if (errorCode == DSErrorCode.NO_ERROR) {
				stopApiCallback.onSuccess();
			} else {
				stopApiCallback.onFailed(errorCode);
			}
			bRet = true;
		}
		outputServerClientLog("clearPendingApiCallbacks bRet=" + bRet);

		return bRet;
	}

	/**
	 * Null checks are needed because cleanup nulls both tracers.
	 */
	private void outputClientLog(String log) {
		if (mClientLogTracer != null) {
			mClientLogTracer.i(TAG, log);
		}
	}

	private void outputServerClientLog(String log) {
		if (mServerLogTracer != null) {
			mServerLogTracer.d(TAG + ":" + log);
		}
	}

	@Override
	public void cleanup() {
		outputServerClientLog("cleanup start this=" + this + " mNativeProviderHandle=" + mNativeProviderHandle);
		
		// A zero handle means cleanup has already run
		if (mNativeProviderHandle == 0) {
			outputClientLog("cleanup already called, return directly");
			return;
		}
		
		// Runs while the handle is still valid, so NStopDS reaches the live native object and
		// capture stops; a pending request-stop is failed there.
		stopDSConference(null);
		// The handle is zeroed before destroying, so capture Runnables still queued on the main
		// looper see zero and skip NCaptureData.
		final long savedHandle = mNativeProviderHandle;
		mNativeProviderHandle = 0;
		NDestroyNativeProvider(savedHandle);
		// Any start or join still waiting fails here with INVALID_STATE.
		clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);	

		mDSProviderCallback = null;
		mCaptureProvider = null;
		mViewContainer = null;
		mCaptureHandler  = null;
		outputServerClientLog("cleanup end this=" + this);
		
		mServerLogTracer = null;
		mClientLogTracer = null;

		System.gc();
	}

	@Override
	public Bitmap getAttendeeBitmap(){
		Log.w(TAG, "getAttendeeBitmap");
		if (mAttendeeView != null) {
			return mAttendeeView.getAttendeeBitmap();
		} else {
			return null;
		}
	}
	
	@Override
	public String getDsId(){
		// For a start this stays "" until onDSConferenceStartDS succeeds; for a join it is
		// whatever dsId the caller put in the config.
		return mDSConfConfig != null ? mDSConfConfig.dsId : "";
	}
	
	@Override
	public void joinDSConference(MXDSConfConfig config, NetworkProxy networkProxy, ApiCallback apiCallback) {
		outputServerClientLog("joinDSConference config=" + config.toString());

		if (apiCallback == null) {
			outputServerClientLog("joinDSConference invalid callback");
			return ;
		}
		
		if (mStartJoinApiCallback != null || 
		    mStopApiCallback != null  ||  
		    mRequestStopApiCallback != null) {
            outputServerClientLog("joinDSConference failed, other operation in progress");
			apiCallback.onFailed(DSErrorCode.INVALID_STATE);
			return;
		}

		// call JNI
		config.isStartDS = false;
		mDSConfConfig = config;
		
		DSErrorCode err = DSErrorCode.valueOf(NStartDS(mNativeProviderHandle, mDSConfConfig, networkProxy));
		if (err != DSErrorCode.PENDING_CALL) {
		    outputServerClientLog("joinDSConference failed with error=" + err);
			apiCallback.onFailed(err);
			return;
		}
		mStartJoinApiCallback = apiCallback;
	}

	public void loadSharedLibrary() {
		Log.w(TAG, "System.loadLibrary mxds.so");					
		System.loadLibrary("mxds");
	}

	@SuppressWarnings("unused")
	public ByteBuffer onDSConferenceCursorInfo(int width, int height) {
		if (mAttendeeView != null) {
			return mAttendeeView.createCursorBuffer(width, height);
		} else {
			return null;
		}
	}
	
	@SuppressWarnings("unused")
	public void onDSConferenceDataPercent(int percent) {
		if (mAttendeeView != null) {
		    mAttendeeView.OnDSDataPercent(percent);
		}
	}	
	
	@SuppressWarnings("unused")
	public void onDSConferenceErrorNotification(int errorCode) {
		outputServerClientLog("onDSConferenceErrorNotification errCode=" + errorCode);

		DSErrorCode err = DSErrorCode.valueOf(errorCode);
		if (clearPendingApiCallbacks(err)) {
			outputServerClientLog("onDSConferenceErrorNotification error is swallowed by ApiCallback");
			return;
		}

		if (mDSProviderCallback != null) {
			mDSProviderCallback.onDSErrorNotification(this, err); 
		}
	}	

	@SuppressWarnings("unused")
	public void onDSConferenceMonitorUpdated(int left, int top, int width, int height) {
		if (mAttendeeView != null) {
			// Converts size to edges: (10, 20, 100, 50) gives Rect(10, 20, 110, 70).
			Rect rect = new Rect(left, top, left + width, top + height);
			mAttendeeView.renderMonitorRect(rect);
		}
	}

	@SuppressWarnings("unused")
	public void onDSConferenceMouseInfo(int left, int top, int width, int height) {
		Log.w(TAG, "onDSConferenceMouseInfo mouse {" + left + "," + top + ",[" + width + "," + height + "]}");
		if (mAttendeeView != null) {
			Rect rc = new Rect(left, top, left + width, top + height);
			mAttendeeView.moveCursorRect(rc);
		}
	}	
	
	@SuppressWarnings("unused")
	public void onDSConferenceRequestStop(int errCode, String dsId) {
		outputServerClientLog("onDSConferenceRequestStop code=" + errCode + " dsId=" + dsId);
		
		ApiCallback callback = null;
		if (mRequestStopApiCallback == null) {
			outputServerClientLog("onDSConferenceRequestStop mRequestStopApiCallback has been reset!!!");
			onDSConferenceStatusNotification(DSStatus.PresenterOrAttendeeStopped.getValue());
			return;
		} else {
			callback = mRequestStopApiCallback;
			mRequestStopApiCallback = null;
		}
		if (errCode == DSErrorCode.NO_ERROR.getValue()) {
			callback.onSuccess();
			clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);
		} else {
		    callback.onFailed(DSErrorCode.valueOf(errCode));
		}
	}
	
	@SuppressWarnings("unused")
	public ByteBuffer onDSConferenceSharingInfo(int width, int height) {
		outputServerClientLog("onDSConferenceSharingInfo width=" + width + " height=" + height);
		if (mAttendeeView == null) {
			mAttendeeView = new MXDSAttendeeView(mContext);
			FrameLayout.LayoutParams viewParam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mAttendeeView.setLayoutParams(viewParam);
			if (mViewContainer != null) {
				mViewContainer.addView(mAttendeeView);
				mViewContainer.requestLayout();
			}
		}
		
		if (mDSProviderCallback != null) {
			mDSProviderCallback.OnDSAttendeeSize(this, width, height);
		}
		
		return mAttendeeView.createMonitorBuffer(width, height);
	}

	@SuppressWarnings("unused")
	public void onDSConferenceStartDS(boolean isStart, int errCode, String dsId) {
		DSErrorCode err = DSErrorCode.valueOf(errCode);
		outputServerClientLog("onDSConferenceStartDS iStart=" + isStart + " err=" + err + " dsId=" + dsId);

		ApiCallback callback = mStartJoinApiCallback;
		mStartJoinApiCallback = null;
		if (callback != null) {
			if (err == DSErrorCode.NO_ERROR) {
				mDSConfConfig.dsId = dsId;
				callback.onSuccess();
			} else {
				callback.onFailed(err);
			}
		} else {
            outputServerClientLog("onDSConferenceStartDS no ");
		}
	}

	@SuppressWarnings("unused")
	public void onDSConferenceStatusNotification(int status) {
		DSStatus newState = DSStatus.valueOf(status);
		outputServerClientLog("onDSConferenceStatusNotification newState=" + newState);
        // Pending callbacks fail before the listener hears the new state.
        if (newState == DSStatus.PresenterOrAttendeeStopped) {
            clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);
        }

		if (mDSProviderCallback != null) {
        	mDSProviderCallback.onDSStatusNotification(MXDSProvider.this, newState);
		}
	}

	@SuppressWarnings("unused")
	public void onDSConferenceStop(int errCode, String dsId) {
		// Mirrors onDSConferenceRequestStop for the stopDSConference path.
		outputServerClientLog("onDSConferenceStop code=" + errCode + " dsId=" + dsId);		ApiCallback callback = null;
		DSErrorCode err = DSErrorCode.valueOf(errCode);
		
		if (mStopApiCallback == null) {
			outputServerClientLog("onDSConferenceStop mStopApiCallback has been reset!!!");
			onDSConferenceStatusNotification(DSStatus.PresenterOrAttendeeStopped.getValue());
			return;
		} else {
			callback = mStopApiCallback;
			mStopApiCallback = null;
		}
		
		if (err == DSErrorCode.NO_ERROR) {
			callback.onSuccess();
			clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);
		} else {
		    callback.onFailed(err);
		}
	}

	@SuppressWarnings("unused")
	public void onDSNetworkBufferedSize(int bufferedSize) {
		if (mCaptureProvider != null) {
			mCaptureProvider.setNetworkBufferedSize(bufferedSize);
		}
	}

	@Override
	public void pauseCapture(boolean pause) {
		outputServerClientLog("pauseCapture  pause=" + pause);
		if (mCaptureProvider != null) {
			mCaptureProvider.setCapturePaused(pause);
		}
	}

	@Override
	public void refreshSharing() {
		Log.w(TAG, "refreshSharing");
		if (mAttendeeView != null && mDSProviderCallback != null) {
			mDSProviderCallback.OnDSAttendeeSize(this, mAttendeeView.getAttendeeViewWidth(),
					mAttendeeView.getAttendeeViewHeight());
		}
	}

	@Override
	public void requestStopPresenter(ApiCallback mRequestStopApiCallback) {
		outputServerClientLog("requestStopPresenter ");
		if (mRequestStopApiCallback == null) {
			outputServerClientLog("requestStopPresenter invalid callback");
			return;
		}
		
		if (mStartJoinApiCallback != null || 
            mStopApiCallback != null  ||  
            this.mRequestStopApiCallback != null) {           
            outputServerClientLog("requestStopPresenter failed, other operation in progress");
            mRequestStopApiCallback.onFailed(DSErrorCode.INVALID_STATE);
            return;
		} 
		
		DSErrorCode err = DSErrorCode.valueOf(NRequestStopDS(mNativeProviderHandle));
		if (err != DSErrorCode.PENDING_CALL) {
            outputServerClientLog("requestStopPresenter failed err=" + err);
            mRequestStopApiCallback.onFailed(err);
			return;
		}
		
		this.mRequestStopApiCallback = mRequestStopApiCallback;
	}

	@Override
	public void sendAnnotationCommand(int tool, int penWidth, int color,
			List<Point> points) {
		// Passed straight to native with no handle check.
		NSDSsendAnnotation(mNativeProviderHandle, tool, penWidth, color, points);
	}

	@Override
	public void setIgnoredViews(List<String> viewClasses) {
		String classes = "";
		// Builds a colon-joined string only for logging: ["A", "B"] gives "A:B:".
		for (String vClass : viewClasses) {
			classes += vClass + ":";
		}
		outputServerClientLog("setIgnoredViews  viewClasses=" +classes);
		if (mCaptureProvider != null) {
			mCaptureProvider.setIgnoredViews(viewClasses);
		}
	}

	@Override
	public void setOnNativeLogListener(OnNativeLogListener logListener) {
		outputClientLog("setOnNativeLogListener listener=" + logListener);
		if (mClientLogTracer != null) {
			mClientLogTracer.setOnLogListener(logListener);
		}
	}
	
	@Override
	public void setOnServerLogListener(OnServerLogListener logListener) {
		outputClientLog("setOnServerLogListener listener=" + logListener);
		if (mServerLogTracer != null) {
			mServerLogTracer.setOnServerLogListener(logListener);
		}
	}

	@Override
	public void setViewContainer(ViewGroup viewContainer) {
		Log.w(TAG, "setViewContainer set attendee view container");	
		if (mViewContainer != null) {
			mViewContainer.removeAllViews();
			mViewContainer = null;
		}
		mViewContainer  = viewContainer;
		if (mAttendeeView != null) {
			viewContainer.addView(mAttendeeView);
			mAttendeeView.recheckChild();
			viewContainer.requestLayout();
		}
	}

	@Override
	public boolean startCaptureView(View sharedView) {
		outputServerClientLog("startCaptureView  sharedView=" +sharedView);
		if (mCaptureProvider != null) {
			Log.w(TAG, "startCaptureView failed, already started.");
			return false;
		}
		if (mNativeProviderHandle == 0) {
			outputServerClientLog("startCaptureView failed, native not initialized.");
			return false;
		}
		mCaptureProvider = new MXDSCaptureProvider(new MXDSCaptureProvider.OnDSCaptureEventListener() {
			
			@Override
			public void OnScreenCaptured(final int width, final int height, final ByteBuffer imageBuffer) {
					Log.w(TAG, "OnScreenCaptured new buffer: width=" +
							 width + ", height=" + height);
				if (mNativeProviderHandle != 0) {
					if (mCaptureHandler == null) {
						mCaptureHandler = new Handler(Looper.getMainLooper());
					}
					mCaptureHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (mNativeProviderHandle != 0) {
								NCaptureData(mNativeProviderHandle, width, height, imageBuffer);
							}
						}
					});
				}
			}
		});
		mCaptureProvider.startCapture(sharedView);
		return true;
	}

	@Override
	public void startDSConference(MXDSConfConfig config, NetworkProxy networkProxy, ApiCallback apiCallback) {
		outputServerClientLog("startDSConference config=" + config.toString());

		if (apiCallback == null) {
			outputServerClientLog("startDSConference invalid callback");
			return ;
		}
		
		if (mStartJoinApiCallback != null || 
		    mStopApiCallback != null  ||  
		    mRequestStopApiCallback != null) {
            outputServerClientLog("startDSConference failed, other operation in progress");
			apiCallback.onFailed(DSErrorCode.INVALID_STATE);
			return;
		}

		// call JNI
		config.isStartDS = true;
		config.dsId = "";
		mDSConfConfig = config;
		
		final DSErrorCode err = DSErrorCode.valueOf(NStartDS(mNativeProviderHandle, mDSConfConfig, networkProxy));
		if (err != DSErrorCode.PENDING_CALL) {
			outputServerClientLog("startDSConference failed with error=" + err);
			apiCallback.onFailed(err);
			return;
		}

		mStartJoinApiCallback = apiCallback;
	}

	@Override
	public void stopDSConference(ApiCallback apiCallback) {
		outputServerClientLog("stopDSConference callback=" + apiCallback);
		if (mStopApiCallback != null) {
			outputServerClientLog("stopDSConference failed, other operation in progress");
			if (apiCallback != null) {
				apiCallback.onFailed(DSErrorCode.INVALID_STATE);
			}
			return;
		} else if (mRequestStopApiCallback != null) {
			outputServerClientLog("stopDSConference resolve the pending requestStopPresenter");
			mRequestStopApiCallback.onFailed(DSErrorCode.INVALID_STATE);	
			mRequestStopApiCallback = null;
		}

		if (mCaptureProvider != null) {
			mCaptureProvider.stopCapture();
			mCaptureHandler = null;
			mCaptureProvider = null;
		} 
		
		final DSErrorCode err = DSErrorCode.valueOf(NStopDS(mNativeProviderHandle));
		if (apiCallback == null) {
			outputServerClientLog("stopDSConference no ApiCallback and err=" + err);
			return;
		}
		
		if (err != DSErrorCode.PENDING_CALL) {
			outputServerClientLog("stopDSConference failed err=" + err);
			apiCallback.onFailed(err);
			return;
		}		
		mStopApiCallback = apiCallback;
	}

	/**
	 * Each int result is mapped through DSErrorCode.valueOf; PENDING_CALL means the outcome
	 * arrives later through an on* callback.
	 */
	private native long NCreateNativeProvider(Context javaContext, String libDir, MXServerLogTracer logTrace, MXNativeLogTracer clientLogTracer);
	private native int NStartDS(long nativeProviderHandle, MXDSConfConfig config, NetworkProxy networkProxy);
	private native int NStopDS(long nativeProviderHandle);
	private native int NRequestStopDS(long nativeProviderHandle);
	private native boolean NCaptureData(long nativeProviderHandle, int width, int height, ByteBuffer bitmapBuffer);
	private native boolean NSDSsendAnnotation(long nativeProviderObj, int tool, int penWidth, int color,
			List<Point> points);
	private native void NDestroyNativeProvider(long nativeProviderHandle);
}
