/*
 * Bridges the app-facing SDK interface to a native core that exchanges JSON strings keyed by
 * request IDs. init() creates the core wrapper and initialises it from the config, with or without
 * proxy settings. It then registers with the network notifier and opens standing subscriptions for
 * connection state, user state, group state and storage usage, plus push notifications when a
 * listener is already set; each subscription gets its own random UUID. Connection and user-state
 * replies update cached fields and are pushed to listener lists, while long-request replies go
 * through this object's onResponse to the OnSubscribeListener stored under the same ID. cleanup()
 * undoes init, and the request methods need init to have run first.
 */
package com.belrazo.isdk.impl;

import android.os.Bundle;
import android.os.Looper;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.BinderSdkProxyConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.IcalParser;
import com.belrazo.isdk.core.MxBinderSdkCore;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.network.NetworkNotifier;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.ILogger;
import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Acts as the single core response listener for every request sent through sendLongRequest, and as
 * an Observer so network-type changes from NetworkNotifier can reach the core.
 */
public class MxBinderSdkImpl implements MxBinderSdk, MxBinderSdkCore.OnCoreResponseListener, Observer {

	private static final String TAG = MxBinderSdkImpl.class.getSimpleName()+"_JAVA_JNI";

	/**
	 * Tag for lines that the native core emits through the OnNativeLogListener installed in init.
	 */
	private static final String TAG_LOG_JNI = "ISDK_JNI";

	/**
	 * Folder name used by getResourceTempFolder when no user ID has been reported yet.
	 */
	public static final String ANONYMOUS_USER = "anonymous";
	private static final String RESOURCES = "resources";
	/**
	 * Last path segment of the per-user temporary resource folder.
	 */
	private static final String TMP_RESOURCES = "tmp";

	/**
	 * CORE SDK的持有者
	 */
	private MxBinderSdkCore mISDKCore;

	/**
	 * iCal Parser
	 */
	private IcalParser mIcalParser;
	
	/**
	 * 数据保存根目录
	 */
	private String mDataRootFolder;

	/**
	 * 与SDK连接状态
	 */
	private ConnectionState mConnectionState = ConnectionState.NONE;
	
	/**
	 * 断开连接的原因
	 */
	private ConnectionErrorReason mConnectionErrorReason = ConnectionErrorReason.NONE;
	
	/**
	 * 断开连接的类型
	 */
	private ConnectionErrorType mConnectionErrorType = ConnectionErrorType.NONE;

	/**
	 * 账户状态保存
	 */
	private UserState mMyState;
	
	/**
	 * Detail code from the most recent user-state reply that carried one; it starts at 0 and goes
	 * to user-state listeners with every notification.
	 */
	private int mAuthenticationClientResponseDetailCode = 0;
	/**
	 * 账户登录状态监听器容器
	 */
	private ArrayList<OnUserStateListener> mUserStateListeners;

	/**
	 * 与SDK连接状态监听器容器
	 */
	private ArrayList<OnConnectionStateListener> mConnectionStateListeners;
	/**
	 * 网络状态
	 */
	private NetworkType mNetworkType = NetworkType.WIFI;

	/**
	 * Registered event listeners
	 */
	private ArrayList<OnEventsListener> mListeners;
	
	/**
	 * 用来处理发送长时间操作的容器
	 */
	private HashMap<String, OnSubscribeListener> mLongRequestListeners;
	
	/**
	 * 保存用户登入的账户ID
	 */
	private String mSelfUserId;
	
	/**
	 * Per-board flags for turning sending notifications off
	 */
	private Map<String, Boolean> mSendNotifications;
	
	/**
	 * IDs of the standing subscriptions, each a fresh UUID created when the subscription is sent;
	 * for notification, group and storage, a null or empty ID means no active subscription.
	 */
	private String mConnectionStateRequestId;
	private String mUserStateRequestId;
	private String mGroupStateRequestId;
	private String mNotificationRequestId;
	private String mStorageRequestId;

	/**
	 * Set at the end of init and cleared at the end of cleanup, so cleanup does nothing unless
	 * init has completed.
	 */
	private boolean mIsInitialized = false;
	/**
	 * Kept so that a level chosen before init reaches the core once init creates it.
	 */
	private LogLevel mLogLevel = LogLevel.DEBUG;
	
	/**
	 * 通知连接状态变化
	 */
	private void notifyConnectStateChanged() {
		// Iterates over an array copy, so a listener that adds or removes listeners from inside
		// its callback cannot disturb the loop.
		if (mConnectionStateListeners != null && !mConnectionStateListeners.isEmpty()) {
			OnConnectionStateListener[] tmps = mConnectionStateListeners
					.toArray(new OnConnectionStateListener[0]);
			for (OnConnectionStateListener listener : tmps) {
				listener.onConnectionStateChanged(mConnectionState, mConnectionErrorReason, mConnectionErrorType);
			}
		}
	}

	/**
	 * Enforcement depends on the static forceRunOnMainThread flag: when it is false, calls from
	 * other threads go ahead without any check.
	 */
	private void ensureRunOnMainThread() {
		if(Looper.myLooper() != Looper.getMainLooper()) {
			if (forceRunOnMainThread) {
				throw new RuntimeException("Running on non-main thread is not allowed!");
			}
		}
	}

	/***
	 * 通知账户登录状态变化的通知
	 * 
	 */
	private void notifyUserStateChanged() {
		// Same copy-then-iterate pattern as for connection listeners; each listener receives the
		// cached state together with the last detail code.
		if (mUserStateListeners != null && !mUserStateListeners.isEmpty()) {
			OnUserStateListener[] tmps = mUserStateListeners.toArray(new OnUserStateListener[0]);
			for (OnUserStateListener listener : tmps) {
				listener.onUserStateChanged(mMyState, mAuthenticationClientResponseDetailCode);
			}
		}
	}

	/**
	 * The containers are created here rather than in init, so listeners can be added before init
	 * and survive the null core that follows cleanup.
	 */
	public MxBinderSdkImpl() {
		mUserStateListeners = new ArrayList<OnUserStateListener>();
		mConnectionStateListeners = new ArrayList<OnConnectionStateListener>();
		mListeners = new ArrayList<OnEventsListener>();
		mLongRequestListeners = new HashMap<String, MxBinderSdk.OnSubscribeListener>();
		mSendNotifications = new HashMap<String, Boolean>();
	}

	@Override
	public void init(BinderSdkConfig config) {
		Log.w(TAG, "init config="+config);
		ensureRunOnMainThread();
		// create core wrapper
		if(null == mISDKCore) {
			// The wrapper is built only when none exists, so a repeated init reuses the same core
			// but calls its init and the subscriptions again; a parser set before init is handed
			// over here.
			mISDKCore = new MxBinderSdkCoreWrapper();
			mISDKCore.setIcalParserImpl(mIcalParser);
			// Native Info, Warn and Error map to debug, warn and error logs; the switch has no
			// default, so any other level is dropped.
			mISDKCore.setOnNativeLogListener(new OnNativeLogListener() {
				@Override
				public void onOutputLocalLog(MXLogLevel level, String msg) {
					switch (level) {
						case Info:
							Log.d(TAG_LOG_JNI, msg);
							break;
						case Warn:
							Log.w(TAG_LOG_JNI, msg);
							break;
						case Error:
							Log.e(TAG_LOG_JNI, msg);
							break;
					}
				}
			});
		}

		// init core wrapper
		boolean hasProxy = (config.proxyConfig != null && config.hasProxy);
		// The proxy path runs only when proxyConfig is non-null and hasProxy is true;
		// hasProxy=true with a null proxyConfig takes the plain path.
		String certOrgnization = null;
		String certCommonName = null;
		boolean ignorBadCert = false;
		if (config.certConfig != null) {
			ignorBadCert = config.certConfig.ignorBadCert;
			certOrgnization = config.certConfig.certOrgnization;
			certCommonName = config.certConfig.certCommonName;
		} else {
			// With no certConfig, the organisation and common name are sent as empty strings
			// rather than null, and ignorBadCert stays false.
			certOrgnization = "";
			certCommonName = "";
		}
		// The core's boolean result is only logged; the rest of init runs whether it is true or
		// false.
		boolean bRet = false;
		if (hasProxy) {
			BinderSdkProxyConfig _proxyConfig = config.proxyConfig;
			bRet = mISDKCore.init(config.nativeLibraryDir, config.appName, config.cachePath, config.domainUrl,
					config.domainWss, config.isCrossDCEnable, config.domainResourceURL_CN, config.domainResourceURL_US,
					config.isLongConnectionPushNotificationOff, config.isSubscriptionDataOff, config.domainEmail,
					_proxyConfig.httpEnabled, _proxyConfig.socket5Enabled, _proxyConfig.httpsEnabled,
					_proxyConfig.isSuccessed, _proxyConfig.tryCounts, _proxyConfig.proxy, _proxyConfig.port,
					_proxyConfig.authentication, _proxyConfig.name, _proxyConfig.pass, ignorBadCert, certOrgnization,
					certCommonName);
		} else {
			bRet = mISDKCore.init(config.nativeLibraryDir, config.appName, config.cachePath, config.domainUrl,
					config.domainWss, config.isCrossDCEnable, config.domainResourceURL_CN, config.domainResourceURL_US,
					config.isLongConnectionPushNotificationOff, config.isSubscriptionDataOff, config.domainEmail,
					ignorBadCert, certOrgnization, certCommonName);
		}

		// This cache path becomes the root that getResourceTempFolder builds on.
		mDataRootFolder = config.cachePath;
		Log.d(TAG, "init(), bRet=" + bRet);
		Log.d(TAG, "init(), mDataRootFolder=" + mDataRootFolder);

		// Registering as an observer lets update() forward later network-type changes to the core.
		NetworkNotifier.getInstance().addObserver(this);

		// Connection and user state register their handlers directly on the core, while group,
		// storage and notification go through registerSubscribeListener and sendLongRequest;
		// notification is subscribed here only if a listener was set before init, otherwise
		// setOnNotificationListener does it.
		subscribeConnectionStates();
		subscribeUserStateUpdate();
		subscribeGroupState();
		subscribeStorageStatus();
		if (mOnNotificationListener != null) {
			subscribeNotification();
		}

		// The cached log level is applied last, after the core exists, so a level set earlier
		// takes effect.
		mIsInitialized = true;
		mISDKCore.setLogLevel(mLogLevel.getValue());
   	}

	@Override
	public boolean isLoggedIn() {
		// OFFLINE counts as logged in as well as ONLINE, because both states come with a user ID;
		// NONE or a state never set returns false.
		return mMyState == UserState.OFFLINE || mMyState == UserState.ONLINE;
	}

	@Override
	public void cleanup() {
		Log.d(TAG, "cleanup() mIsInitialized="+mIsInitialized);
		ensureRunOnMainThread();
		// Guard so that cleanup before init, or a second cleanup, only logs a warning.
		if(!mIsInitialized) {
			Log.w(TAG, "cleanup() SDK is invalid state!");
			return;
		}
		if(null != mISDKCore) {
			// The unsubscribe requests travel through the core, so they must be sent before
			// core.cleanup(). Connection and user-state subscriptions only have their core
			// listeners removed; no unsubscribe request is sent for them.
			unsubscribeNotification();
			unsubscribeGroupState();
			unsubscribeStorageStatus();

			if (null != mConnectionStateRequestId) {
				mISDKCore
						.unregisterOnResponseListener(mConnectionStateRequestId);
			}
			if (null != mUserStateRequestId) {
				mISDKCore.unregisterOnResponseListener(mUserStateRequestId);
			}
			mISDKCore.cleanup();
			// With the core set to null, sendRequest returns null and the property getters fall
			// back to their defaults until init runs again.
			mISDKCore = null;
		}
		// User, connection and long-request listeners are dropped here, but event listeners in
		// mListeners are kept.
		mUserStateListeners.clear();
		mConnectionStateListeners.clear();
		mLongRequestListeners.clear();
		mSendNotifications.clear();
		
		NetworkNotifier.getInstance().deleteObserver(this);
		
		// The cached state is reset without notifying anyone, because the listener lists were
		// cleared just above.
		mConnectionState = ConnectionState.NONE;
		mConnectionErrorReason = ConnectionErrorReason.NONE;
		mConnectionErrorType = ConnectionErrorType.NONE;
		mMyState = UserState.NONE;
		mIsInitialized = false;
		
		Log.d(TAG, "cleanup() end");
	}

	@Override
	public ConnectionState getConnectionState() {
		return mConnectionState;
	}
	@Override
	public UserState getUserState() {
		return mMyState;
	}
	
	@Override
	public String getUserId() {
		return mSelfUserId;
	}

	@Override
	public String getResourceTempFolder() {
		// Example: root "/data/cache" and user "u1" give "/data/cache/u1/tmp/"; a root of
		// "/data/cache/" gets no second separator; with no user ID the folder is
		// "/data/cache/anonymous/tmp/". Missing directories are created, and the mkdirs result is
		// not checked.
		String userId = TextUtils.isEmpty(getUserId()) ? ANONYMOUS_USER : getUserId();
		StringBuffer resourceBuffer = new StringBuffer();
		resourceBuffer.append(mDataRootFolder);
		if(!mDataRootFolder.endsWith(File.separator)) {
			resourceBuffer.append(File.separator);
		}
		resourceBuffer.append(userId);
		resourceBuffer.append(File.separator);
		resourceBuffer.append(TMP_RESOURCES);
		resourceBuffer.append(File.separator);
		File resourceFile = new File(resourceBuffer.toString());
		if(!resourceFile.exists()) {
			resourceFile.mkdirs();
		}
		return resourceBuffer.toString();
	}

	@Override
	public void addUserStateListener(OnUserStateListener listener) {
		// The new listener is called at once with the cached state, so late subscribers start in
		// sync; the list is an ArrayList, so adding the same listener twice makes it fire twice.
		if (null != listener) {
			mUserStateListeners.add(listener);
			listener.onUserStateChanged(mMyState, mAuthenticationClientResponseDetailCode);
		}
	}

	@Override
	public void removeUserStateListener(OnUserStateListener listener) {
		if (null != listener) {
			mUserStateListeners.remove(listener);
		}
	}

	@Override
	public void addConnectionStateListener(OnConnectionStateListener listener) {
		if (null != listener) {
			// Same immediate replay of the cached state, here the connection state together with
			// the error reason and type.
			mConnectionStateListeners.add(listener);
			listener.onConnectionStateChanged(mConnectionState, mConnectionErrorReason, mConnectionErrorType);
		}
	}

	@Override
	public void removeConnectionStateListener(OnConnectionStateListener listener) {
		if (null != listener) {
			mConnectionStateListeners.remove(listener);
		}
	}

	@Override
	public void addEventListener(OnEventsListener listener) {
		if (null != listener) {
			mListeners.add(listener);
		}
	}

	@Override
	public void removeEventListener(OnEventsListener listener) {
		if (null != listener) {
			mListeners.remove(listener);
		}
	}

	@Override
	public boolean isNetworkAvailable() {
		// Returns false only when the cached type is NONE; the field starts as WIFI.
		return mNetworkType != NetworkType.NONE;
	}

	@Override
	public boolean isSendNotificationOff(String boardId) {
		// A board with no entry, including one never set, counts as notifications on.
		Boolean isOff = mSendNotifications.get(boardId);
		return isOff != null ? isOff.booleanValue() : false;
	}

	@Override
	public void setSendNotificationOff(String boardId, boolean off) {
		// Flags live only in memory and are cleared by cleanup.
		mSendNotifications.put(boardId, off);
	}
	
	private void setNetworkType(NetworkType type) {
		Log.w(TAG, "setNetworkType() type="+type);
		mNetworkType = type;
	}	

	@Override
	public void setOnNotificationListener(OnNotificationListener listener) {
		// Once the core exists the subscription is made immediately; before init, init makes it.
		// Setting null only stops delivery in the response handler and does not unsubscribe.
		mOnNotificationListener = listener;
		if (mOnNotificationListener != null && mISDKCore != null) {
			subscribeNotification();
		}
	}
	
	private void subscribeNotification() {
		Log.w(TAG, "subscribeNotification()");
		// A non-empty ID means a notification subscription is active, so a second call would only
		// duplicate it.
		if (!TextUtils.isEmpty(mNotificationRequestId)) {
			Log.w(TAG, "Notification already subscribed, please clean up first!");
			return;
		}
		
		JsonRequest req = new JsonRequest("SUBSCIBE_GCM_PUSH_NOTIFICATION");
		mNotificationRequestId = UUID.randomUUID().toString();
		req.setRequestId(mNotificationRequestId);
		req.setSubscribe(true);
		// The handler must be stored before sendLongRequest, because that method looks it up to
		// call onExecute with the synchronous result, and onResponse looks it up for later pushes.
		registerSubscribeListener(mNotificationRequestId, new OnSubscribeListener() {
			
			@Override
			public void onResponse(JsonResponse data, String requestId) {
				if (mOnNotificationListener != null) {
					JsonResponseData rspData = data.getDatas();
					if (rspData != null) {
						// Every key in the response data is copied as a string into the Bundle; an
						// empty key list still delivers an empty Bundle, while null response data
						// delivers nothing.
						Bundle payload = new Bundle();
						@SuppressWarnings("unchecked")
						List<String> keyList = rspData.getKeys();
						if (keyList != null && keyList.size() > 0) {
							for (int i = 0; i < keyList.size(); ++i) {
								String key = keyList.get(i);
								String value = rspData.stringValueWithKey(key);
								payload.putString(key, value);
							}
						}
						Log.d(TAG, "onNotification(), payload = " + payload);
						mOnNotificationListener.onNotification(payload);
					}
				}
			}

			@Override
			public void onExecute(JsonResponse data, String requestId) {
			}
		});
		sendLongRequest(req);
	}

	private void unsubscribeNotification() {
		Log.w(TAG, "unsubscribeNotification(), mNotificationRequestId = " + mNotificationRequestId);
		if (!TextUtils.isEmpty(mNotificationRequestId)) {
			// The unsubscribe reuses the subscription's ID so the core can match it. The core and
			// local handlers are then removed, and the ID is reset so a later subscribe is
			// allowed.
			JsonRequest req = new JsonRequest("UNSUBSCIBE_GCM_PUSH_NOTIFICATION");
			req.setRequestId(mNotificationRequestId);
			sendRequest(req, null);
			unregisterSubscribeListener(mNotificationRequestId);
			mNotificationRequestId = null;
		}
	}
	
	private OnNotificationListener mOnNotificationListener;
	
	@Override
	public void updateDeviceToken(String token) {
		Log.d(TAG, "updateDeviceToken(), token=" + token);
		JsonRequest req = new JsonRequest("UPDATE_DEVICE_TOKEN");
		req.setRequestId(UUID.randomUUID().toString());
		req.addDataItem("device_token", token);
		Log.d(TAG, "updateDeviceToken(), req=" + req);
		// Fire-and-forget: no response listener is registered and the result is discarded;
		// mISDKCore must already exist.
		mISDKCore.sendRequest(req.toString(), req.getRequestId(), false);
	}

	@Override
	public void uploadCrashReport(String path) {
		// Only null is rejected; an empty path is still sent.
		if (path == null) {
			Log.w(TAG, "<filePath> cannot be null!");
			return;
		}
		JsonRequest req = new JsonRequest("UPLOAD_CRASH_REPORT_FILE");
		req.setRequestId(UUID.randomUUID().toString());
		req.addDataItem("crash_file", path);
		Log.d(TAG, "uploadCrashReport(), req=" + req);
		mISDKCore.sendRequest(req.toString(), req.getRequestId(), false);
	}
	
	
	@Override
	public void setOnStorageUsageListener(OnStorageUsageListener listener) {
		mOnStorageUsageListener = listener;
	}
	
	private OnStorageUsageListener mOnStorageUsageListener;

    @Override
    public void setOnUserOrgStateListener(OnUserOrgStateListener listener){
        mOnUserOrgStateListener = listener;
    }

    private void subscribeGroupState() {
        Log.w(TAG, "subscribeGroupState()");
        // Unlike the notification subscription there is no guard, so every call creates a new ID
        // and a new subscription.
        JsonRequest req = new JsonRequest("SUBSCRIBE_GROUP_STATE");
        mGroupStateRequestId = UUID.randomUUID().toString();
        req.setRequestId(mGroupStateRequestId);
        req.setSubscribe(true);
        registerSubscribeListener(mGroupStateRequestId, new OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Org ID and name are forwarded only for successful replies that carry data, and
                // only while an org-state listener is set.
                if (response.isRequestSuccess()) {
                    JsonResponseData data = response.getDatas();
                    if (null != data) {
                        String previousOrgId = data.stringValueWithKey("org_id");
                        String previousOrgName = data.stringValueWithKey(
                                "org_name");
                        if (mOnUserOrgStateListener != null) {
                            mOnUserOrgStateListener.onUserOrgStateChanged(previousOrgId,
                                    previousOrgName);
                        }
                    }
                }
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
            }
        });
        sendLongRequest(req);
    }

    private void unsubscribeGroupState() {
        Log.w(TAG, "unsubscribeGroupState(), mGroupStateRequestId = " + mGroupStateRequestId);
        if (!TextUtils.isEmpty(mGroupStateRequestId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_GROUP_STATE");
            req.setRequestId(mGroupStateRequestId);
            sendRequest(req, null);
            unregisterSubscribeListener(mGroupStateRequestId);
            mGroupStateRequestId = null;
        }
    }

	private OnUserOrgStateListener mOnUserOrgStateListener;
	
	private void subscribeStorageStatus(){
		Log.w(TAG, "subscribeStorageStatus()");
		JsonRequest req = new JsonRequest("SUBSCIBE_CLOUD_STORAGE_USAGE_STATUS");
		mStorageRequestId = UUID.randomUUID().toString();
		req.setRequestId(mStorageRequestId);
		req.setSubscribe(true);
		registerSubscribeListener(mStorageRequestId, new OnSubscribeListener() {
			
			@Override
			public void onResponse(JsonResponse response, String requestId) {
				// Only ERROR replies are examined; the error_type string picks the callback, and
				// any other error type is ignored.
				if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
					JsonResponseData data = response.getDatas();
					if (data != null) {
						String errorType = data.stringValueWithKey("error_type");
						int detailCode = data.intValueWithKey("detail_code");
						String message = data.stringValueWithKey("message");	
						if ("EXCEET_CLOUD_STORAGE_LIMITATION".equals(errorType)) {
							if (mOnStorageUsageListener != null) {
								mOnStorageUsageListener.onResourceUploadExceedSizeLimitation(detailCode, message);
							}	
						} else if ("EXCEED_MONTHLY_UPLOAD_LIMITATION".equals(errorType)) {
							// The monthly-limit case packs the detail code, message, org flag and
							// name, and current and maximum monthly upload into one Bundle.
							Bundle info = new Bundle();
	    					info.putInt("detail_code", detailCode);
	    					info.putString("message", message);
	    					info.putBoolean("is_org", data.boolValueWithKey("is_org"));
	    					info.putString("org_name", data.stringValueWithKey("org_name"));
	    					info.putLong("monthly_upload_current", data.longValueWithKey("monthly_upload_current"));
	    					info.putLong("monthly_upload_max", data.longValueWithKey("monthly_upload_max"));
							if (mOnStorageUsageListener != null) {
								mOnStorageUsageListener.onResourceUploadExceedMonthlyLimitation(info);
							}	
						}
					}
				}
			}

			@Override
			public void onExecute(JsonResponse response, String requestId) {
				
			}
		});
		sendLongRequest(req);
	}

	private void unsubscribeStorageStatus() {
		Log.w(TAG, "unsubscribeStorageStatus(), mStorageRequestId = " + mStorageRequestId);
		// The unsubscribe request reuses the subscription ID; the ID is then cleared so a new
		// subscription can be made.
		if (!TextUtils.isEmpty(mStorageRequestId)) {
			JsonRequest req = new JsonRequest("UNSUBSCIBE_CLOUD_STORAGE_USAGE_STATUS");
			req.setRequestId(mStorageRequestId);
			sendRequest(req, null);
			mStorageRequestId = null;
		}
	}

	private void subscribeConnectionStates() {
		Log.d(TAG, "subscribeConnectionStates");
		JsonRequest req = new JsonRequest("SUBSCIBE_NETWORK_STATE");
        mConnectionStateRequestId = UUID.randomUUID().toString();
		req.setRequestId(mConnectionStateRequestId);
		req.setSubscribe(true);
		// The handler is registered on the core under the request ID before the request is sent,
		// so a reply arriving during sendRequest is not missed; this path bypasses
		// mLongRequestListeners.
		mISDKCore.registerOnResponseListener(req.getRequestId(),
				new MxBinderSdkCore.OnCoreResponseListener() {

					@Override
					public void onResponse(String response, String requestId) {
						Log.w(TAG, "onResponse response=" + response);
						JsonResponse rsp = new JsonResponse(response);
						JsonResponseData rspData = rsp.getDatas();
						String strState = rspData
								.stringValueWithKey("state");
						
						int errorCode = rspData
								.intValueWithKey("ERROR_CODE");
						
						int errorType = rspData
								.intValueWithKey("ERROR_CODE_TYPE");
						
						// A state string not in the switch leaves the connection state at NONE.
						ConnectionState userState = ConnectionState.NONE;
						switch (strState) {
							case "NETWORK_STATE_CONNECTED":
								userState = ConnectionState.CONNECTED;
								break;
							case "NETWORK_STATE_DISCONNECTED":
								userState = ConnectionState.DISCONNECTED;
								break;
							case "NETWORK_STATE_RECONNECTING":
								userState = ConnectionState.RECONNECTING;
								break;
							default:
								break;
						}
						mConnectionState = userState;
						
						// Error codes 4, 13, 9 and 100 map to PROXY_DENIED, PROXY_PASSWD,
						// PROXY_FAILED and OTHER; 0 or any other value resets the reason to NONE.
						switch (errorCode) {
							case 4:
								mConnectionErrorReason = ConnectionErrorReason.PROXY_DENIED;
								break;
							case 13:
								mConnectionErrorReason = ConnectionErrorReason.PROXY_PASSWD;
								break;
							case 9:
								mConnectionErrorReason = ConnectionErrorReason.PROXY_FAILED;
								break;
							case 100:
								mConnectionErrorReason = ConnectionErrorReason.OTHER;
								break;
							case 0:
							default:
								mConnectionErrorReason = ConnectionErrorReason.NONE;
						}
						
						// Type codes 10 to 50 in steps of ten map to application, network, proxy,
						// system and protobuf; anything else becomes NONE.
						switch (errorType) {
							case 10:
								mConnectionErrorType = ConnectionErrorType.ERROR_TYPE_APPLICATION;
								break;
							case 20:
								mConnectionErrorType = ConnectionErrorType.ERROR_TYPE_NETWORK;
								break;
							case 30:
								mConnectionErrorType = ConnectionErrorType.ERROR_TYPE_PROXY;
								break;
							case 40:
								mConnectionErrorType = ConnectionErrorType.ERROR_TYPE_SYSTEM;
								break;
							case 50:
								mConnectionErrorType = ConnectionErrorType.ERROR_TYPE_PROTOBUF;
								break;
							case 0:
							default:
								mConnectionErrorType = ConnectionErrorType.NONE;
						}
						
						Log.w(TAG,
								"subscribeConnectionStates onReponse userState"
										+ userState);
						// Listeners are notified on every reply, even when state, reason and type
						// are unchanged.
						notifyConnectStateChanged();
					}

				});
		mISDKCore.sendRequest(req.toString(), mConnectionStateRequestId, false);
	}


	private void subscribeUserStateUpdate() {
		Log.d(TAG, "subscribeUserStateUpdate");
		JsonRequest req = new JsonRequest("SUBSCRIBE_USER_STATE");
		mUserStateRequestId = UUID.randomUUID().toString();
        req.setRequestId(mUserStateRequestId);
		req.setSubscribe(true);
		mISDKCore.registerOnResponseListener(req.getRequestId(),
				new MxBinderSdkCore.OnCoreResponseListener() {

					@Override
					public void onResponse(String response, String requestId) {

						JsonResponse rsp = new JsonResponse(response);

						JsonResponseData rspData = rsp.getDatas();
						final String strState = rspData.stringValueWithKey("state");
						Log.d(TAG, "strUserState=" + strState);
						UserState userState = UserState.NONE;
						boolean targetChanged = false;
						JsonResponseData response_data = rsp.getDatas();
						
						// The detail code is updated only when the state is not OFFLINE and the
						// key is present; a changed code alone forces a notification even if the
						// state is unchanged.
						if (!"USER_STATE_OFFLINE".equals(strState) &&
								response_data.hasKey("detail_code")) {
							int detail_code = response_data.intValueWithKey("detail_code");
							if (detail_code != mAuthenticationClientResponseDetailCode) {
								targetChanged = true;
								mAuthenticationClientResponseDetailCode = detail_code;
							}
						}
						
						// ONLINE and OFFLINE both take user_id from the reply, and NONE clears it;
						// an unrecognised string leaves the user ID untouched but the state
						// becomes NONE.
						if ("USER_STATE_ONLINE".equals(strState)) {
							userState = UserState.ONLINE;
							String eventUserId = response_data
									.stringValueWithKey("user_id");
							mSelfUserId = eventUserId;
						} else if ("USER_STATE_OFFLINE".equals(strState)) {
							userState = UserState.OFFLINE;
							String eventUserId = response_data
									.stringValueWithKey("user_id");
							mSelfUserId = eventUserId;
						} else if ("USER_STATE_NONE".equals(strState)) {
							userState = UserState.NONE;
							mSelfUserId = null;
						}
						Log.d(TAG, "subscribeUserStateUpdate onResponse userState"
										+ userState);

						// Notification happens only on a real change of state or detail code, so
						// identical repeated replies stay silent.
						if (mMyState != userState || targetChanged) {
							mMyState = userState;
							notifyUserStateChanged();
						}
					}

				});
		mISDKCore.sendRequest(req.toString(), req.getRequestId(), false);
		// If no reply has set a state yet, the state becomes NONE and listeners are told, so they
		// never see a null state; after a cleanup the state is NONE rather than null, so this does
		// not fire.
		if (null == mMyState) {
			mMyState = UserState.NONE;
			notifyUserStateChanged();
		}
	}

	@Override
	public JsonResponse sendRequest(JsonRequest req,
			OnResponseListener listener) {
		return sendRequest(req, listener, false);
	}
	
	@Override
	public JsonResponse sendBytesRequest(JsonRequest req, OnResponseListener listener) {
		return sendRequest(req, listener, true);
	}

	/**
	 * A per-request core listener is registered before sending, so both async replies and the
	 * synchronous result follow the same rules. A done reply unregisters the listener and delivers
	 * the response; a pending reply is delivered only when the request asks for progress reports.
	 */
	private JsonResponse sendRequest(final JsonRequest req,
			final OnResponseListener listener, boolean bBytesRequest) {

		ensureRunOnMainThread();
		if (null == mISDKCore) {
			Log.e(TAG, "sendRequest->Invalid SDK!");
			return null;
		}
		Log.d(TAG, "sendRequest "+req.getType());
		mISDKCore.registerOnResponseListener(req.getRequestId(),
				new MxBinderSdkCore.OnCoreResponseListener() {

					@Override
					public void onResponse(String response, String requestId) {
						JsonResponse callBack_rsp = new JsonResponse(response);
						if (callBack_rsp.isRequestDone()) {
							mISDKCore.unregisterOnResponseListener(requestId);
							if (null != listener) {
								listener.onResponse(callBack_rsp, requestId);
							}
						} else if (callBack_rsp.isRequestPending()) {
							if (null != listener && req.isReportProgress()) {
								listener.onResponse(callBack_rsp,
										req.getRequestId());
							}
						}
						Log.d(TAG, "sendRequest, Pending Response!");
					}
				});

		MxBinderSdkCore.CoreRequestResult res = mISDKCore.sendRequest(req.toString(),
				req.getRequestId(), bBytesRequest);
		Log.d(TAG, "sendRequest ret=" + res.getCode());
		// The synchronous result code and response text are wrapped so isRequestDone and
		// isRequestPending can be checked the same way as for callback replies.
		final JsonResponse rsp = new JsonResponse(res.getCode().getValue(), res.getResponse());
		
		if (rsp.isRequestDone()) {
			mISDKCore.unregisterOnResponseListener(req.getRequestId());
			if (null != listener) {
				listener.onResponse(rsp, req.getRequestId());
			}
		} else if (rsp.isRequestPending()) {
			if (null != listener && req.isReportProgress()) {
				listener.onResponse(rsp, req.getRequestId());
			}
		}
		
		// The wrapped synchronous result is returned whether or not a listener was supplied.
		return rsp;
	}

	@Override
	public void sendLongRequest(JsonRequest req) {
		ensureRunOnMainThread();
		if (null == mISDKCore) {
			Log.e(TAG, "sendLongRequest invalid SDK or listener");
			return;
		}
		Log.d(TAG, "sendLongRequest request=" + req);
		// Marking the request as a subscription and registering this object means every later
		// reply goes through onResponse and the mLongRequestListeners lookup. Callers must
		// register the OnSubscribeListener beforehand for onExecute to receive the synchronous
		// result.
		req.setSubscribe(true);
		mISDKCore.registerOnResponseListener(req.getRequestId(), this);
		MxBinderSdkCore.CoreRequestResult result = mISDKCore.sendRequest(req.toString(), req.getRequestId(), false);
		OnSubscribeListener listener = mLongRequestListeners.get(req.getRequestId());
		if (listener != null) {
			JsonResponse response = new JsonResponse(result.getResponse());
			listener.onExecute(response, req.getRequestId());
		}
		Log.d(TAG, "sendLongRequest ret=" + result.getCode());
	}
    @Override
    public void onResponse(String response, String requestId) {
        JsonResponse callBack_rsp = null;
        String sequeId = null;
        callBack_rsp = new JsonResponse(response);
        sequeId = requestId;
        OnSubscribeListener listener = mLongRequestListeners
                .get(requestId);
        if (null != listener) {
            listener.onResponse(callBack_rsp, sequeId);
        }
    }

	@Override
	public void registerSubscribeListener(String requestId,
			OnSubscribeListener listener) {
		Log.d(TAG, "registerSubscribeListener requestId="+requestId+" listener="+listener);
		
		// The first listener for an ID wins; registering another under the same ID is ignored
		// until unregisterSubscribeListener removes it.
		if (null == mLongRequestListeners.get(requestId)) {
			mLongRequestListeners.put(requestId, listener);
		}

	}

	@Override
	public void unregisterSubscribeListener(String requestId) {
		Log.d(TAG, "unregisterLongRequest requestId="+requestId);
		
		// Removal happens only while a core exists; once the core is gone, cleanup has already
		// emptied the map.
		if (null != mISDKCore) {
			mISDKCore.unregisterOnResponseListener(requestId);
			mLongRequestListeners.remove(requestId);
		}
	}


	@Override
	public void unregisterLongRequest(JsonRequest req) {
		Log.d(TAG, "unregisterLongRequest requestId="+req.getRequestId());
		// Handlers are removed before sending, so no reply to this request is routed anywhere. The
		// caller's request is sent unchanged, so it must already carry the unsubscribe type and
		// the original ID.
		unregisterSubscribeListener(req.getRequestId());
		if (null != mISDKCore) {
			MxBinderSdkCore.CoreRequestResult result = mISDKCore.sendRequest(req.toString(),
					req.getRequestId(), false);
			Log.d(TAG, "unregisterLongRequest ret=" + result.getCode());
		}
	}

	@Override
	public boolean getPropertyBoolValue(String propertyType, String group,
			String key) {
		// Each property getter returns a fixed default when no core exists: false, 0, -1, or null
		// for strings and string arrays.
		if (null == mISDKCore) {
			return false;
		}
		return mISDKCore.getPropertyBoolValue(propertyType, group, key);
	}

	@Override
	public int getPropertyIntValue(String propertyType, String group, String key) {
		if (null == mISDKCore) {
			return 0;
		}
		return mISDKCore.getPropertyIntValue(propertyType, group, key);
	}

	@Override
	public long getPropertyLongValue(String propertyType, String group,
			String key) {
		if (null == mISDKCore) {
			return -1;
		}
		return mISDKCore.getPropertyLongValue(propertyType, group, key);
	}

	@Override
	public ArrayList<String> getPropertyStringArrayValue(String propertyType,
			String group, String key) {
		if (null == mISDKCore) {
			return null;
		}
		return mISDKCore.getPropertyStringArrayValue(propertyType, group, key);
	}

	@Override
	public String getPropertyStringValue(String propertyType, String group,
			String key) {
		if (null == mISDKCore) {
			return null;
		}
		return mISDKCore.getPropertyStringValue(propertyType, group, key);
	}
	@Override
	public void reconnectWithProxy(BinderSdkProxyConfig _proxyConfig) {
		// A null config reconnects with the proxy flag false and zeros or empty strings for every
		// proxy field.
		if (_proxyConfig != null) {
			mISDKCore.reconnectWithProxy(true, _proxyConfig.httpEnabled,
					_proxyConfig.socket5Enabled, _proxyConfig.httpsEnabled,
					_proxyConfig.isSuccessed, _proxyConfig.tryCounts,
					_proxyConfig.proxy, _proxyConfig.port,
					_proxyConfig.authentication, _proxyConfig.name,
					_proxyConfig.pass);
		} else {
			mISDKCore.reconnectWithProxy(false, false, false, false, false, 0,
					"", 0, false, "", "");
		}
	}

	@Override
	public void statisticUserEnterForground() {
		// Fire-and-forget like the other one-line requests: a new UUID, no listener, and the
		// result is discarded.
		Log.d(TAG, "statisticUserEnterForground() start");
		JsonRequest req = new JsonRequest(
				"enter_foreground");
		req.setRequestId(UUID.randomUUID().toString());
		Log.d(TAG, "statisticUserEnterForground() req= " + req);
		mISDKCore.sendRequest(req.toString(), req.getRequestId(), false);
	}

	@Override
	public void setAppBackground() {
		Log.d(TAG, "setAppBackground() start");
		JsonRequest req = new JsonRequest(
				"app_background");
		req.setRequestId(UUID.randomUUID().toString());
		Log.d(TAG, "setAppBackground() req= " + req);

		mISDKCore.sendRequest(req.toString(), req.getRequestId(), false);
	}

	@Override
	public void saveCacheToDisk() {
		Log.d(TAG, "saveCacheToDisk() start");
		JsonRequest req = new JsonRequest("SAVE_CACHE");
		req.setRequestId(UUID.randomUUID().toString());
		Log.d(TAG, "saveCacheToDisk() req= " + req);
		mISDKCore.sendRequest(req.toString(), req.getRequestId(), false);
	}
	
	/**
	 * Static, so it applies to every instance; when false, ensureRunOnMainThread does no
	 * enforcement.
	 */
	public static boolean forceRunOnMainThread = false;

	@Override
	public void setIcalParserImpl(IcalParser mIcalParser) {
		// The parser is kept for an init still to come and also pushed to a core that already
		// exists.
		this.mIcalParser = mIcalParser;
		if (mISDKCore!=null) mISDKCore.setIcalParserImpl(mIcalParser);
	}

	@Override
	public void setLogLevel(LogLevel level) {
		Log.d(TAG, "setLogLevel to level="+level+" mISDKCore="+mISDKCore);
		mLogLevel = level;
		// Applied now if the core exists; otherwise init applies the stored level.
		if (mISDKCore!=null) mISDKCore.setLogLevel(mLogLevel.getValue());
	}

	@Override
	public void setLogger(ILogger logger) {
		// Delegates to the static Log facade, so the logger is shared beyond this instance.
		Log.setLogger(logger);
	}

	@Override
	public void update(Observable observable, Object data) {

		// Only NetworkType payloads are handled; their code is forwarded to the core, and changes
		// before init or after cleanup are dropped.
		if (data instanceof NetworkType) {
			Log.d(TAG, "update(), network type: " + data);
			if (null != mISDKCore) {
				mISDKCore.setReachabilityNetworkStatus
						(((NetworkType)data).getCode());
			}

		}
			
	}
}
