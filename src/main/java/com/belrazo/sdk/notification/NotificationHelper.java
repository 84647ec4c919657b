/*
 * Screens incoming push-notification Intents and turns accepted ones into display text.
 * preProcessMXNotification applies three checks in a fixed order: the "belrazo" extra must exist,
 * the action_loc_key extra must be non-empty and board_id must not name the binder open on screen,
 * and any user_id must match the last logged-in user. getValidNotificationType sorts a
 * notification by the first letter of its loc key. generateNotificationMessage maps the loc key
 * and the arg1 to arg4 extras onto localized string templates. clearNotificationByBinderId removes
 * a posted system notification by looking up its ID in NotificationStorage. Every member is
 * static, and the class holds no state beyond its key constants.
 */
package com.belrazo.sdk.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXContextWrapper;
import com.belrazo.binder.ui.notification.NotificationStorage;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.SipUri;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {

    private static final String LOG_TAG = NotificationHelper.class.getSimpleName();
    /**
     * Extra whose value, a short code such as "MAA" or "BIA", picks both the notification type and
     * the message template.
     */
    public  static final String ACTION_LOC_KEY = "action_loc_key";
    /**
     * Extra naming the binder a notification refers to. It is compared with the currently opened
     * binder to suppress notifications for the binder the user is already viewing.
     */
    public static final String BINDER_ID = "board_id";
	public static final String SESSION_KEY = "session_key";

    /**
     * Public entry point that delegates to preProcessMXNotification. It returns true only when all
     * three of that method's checks pass.
     */
    public static boolean isValidRemoteNotification(Intent intent) {
        Log.d(LOG_TAG, "isValidRemoteNotification called.");
        return preProcessMXNotification(intent);
    }

    /**
     * The Intent and its extras must both be non-null, because the getExtras() result is
     * dereferenced without a check. Example: "MAA" gives TYPE_MEET, "GIA" gives TYPE_CHAT, and a
     * missing key gives TYPE_UNKNOWN.
     */
    public static int getValidNotificationType(Intent intent) {
        Log.d(LOG_TAG, "getValidNotificationType() called.");
        Bundle extra = intent.getExtras();
        if (extra.getString(ACTION_LOC_KEY) == null) {
            return NotificationManager.TYPE_UNKNOWN;
        }

        // The prefix test is case-sensitive, and an empty key does not start with "M". So any
        // present key not beginning with an uppercase M, including "", is classed as chat.
        if(extra.getString(ACTION_LOC_KEY).startsWith("M"))
            return NotificationManager.TYPE_MEET;

        return NotificationManager.TYPE_CHAT;
    }

    /**
     * Returns the same text as generateNotificationMessage, which is null for a null Intent or for
     * a loc key it does not recognise.
     */
    public static String getNotificationMessageText(Context context, Intent intent) {
        Log.d(LOG_TAG, "getNotificationMessageText called.");
        return getMXNotificationText(context, intent);
    }

    public static void cleanup() {
    }

    /**
     * The checks run in sequence, and the first one that fails logs the reason and returns false.
     */
    public static boolean preProcessMXNotification(Intent intent) {
        Log.d(LOG_TAG, "preProcessMXNotification called.");
        if (!isBelrazoMessage(intent)) {
            Log.d(LOG_TAG, "preProcessMXNotification, not a Belrazo Notification");
            return false;
        }

        if (!isValidBelrazoMessage(intent)) {
            Log.d(LOG_TAG, "preProcessMXNotification, not a valid Belrazo Notification");
            return false;
        }

        // This check must stay after isBelrazoMessage. isMyMessage calls getStringExtra on the
        // Intent without testing for null, and it is reached only once the Intent is known to be
        // non-null.
        if (!isMyMessage(intent)) {
            Log.d(LOG_TAG, "preProcessMXNotification, not a my Belrazo Notification");
            return false;
        }

        return true;
    }

    /**
     * Only the presence of the "belrazo" extra is tested. Any string value passes, even an empty
     * one, and it must be stored as a String for getString to find it.
     */
    public static boolean isBelrazoMessage(Intent intent) {
        if (intent == null) {
            Log.d(LOG_TAG, "isBelrazoMessage, intent is null");
            return false;
        }
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.d(LOG_TAG, "isBelrazoMessage, no extras");
            return false;
        }
        Log.d(LOG_TAG, "isBelrazoMessage extras="+extras);

        // The explicit null default makes a missing key yield null, which is the only case
        // rejected here.
        final String isBelrazo = extras.getString("belrazo", null);
        if (isBelrazo == null) {
            Log.d(LOG_TAG, "isBelrazoMessage, not a Belrazo Notification, is_belrazo="+isBelrazo);
            return false;
        }

        return true;
    }

    /**
     * Only a non-empty user_id that differs from the last logged-in user is rejected; a missing or
     * empty user_id passes. Example: user_id "u1" while getLastUserId returns "u2" gives false. If
     * getLastUserId returns null, any non-empty user_id fails the equals test and is rejected.
     */
    public static boolean isMyMessage(Intent intent) {
        String targetUserId = intent.getStringExtra("user_id");

        if(!TextUtils.isEmpty(targetUserId) && !targetUserId.equals(ApplicationDelegate.getLastUserId())){
            /* Get message didn't belong to current logged in user. */
            Log.w(LOG_TAG, "Get message didn't belong to current logged in user.");
            return false;
        }
        return true;
    }

    public static boolean isValidBelrazoMessage(Intent intent) {
        if(null == intent)
            return false;

        final Bundle extras = intent.getExtras();
        if(null == extras)
            return false;

        // The loc key and board_id are read from the same extras, through the Bundle and through
        // the Intent respectively.
        String locKey = extras.getString(ACTION_LOC_KEY);
        String binderId = intent.getStringExtra(BINDER_ID);

        // An empty or missing loc key is rejected here, so generateNotificationMessage never sees
        // such a notification via this path.
        if(TextUtils.isEmpty(locKey))
            return false;

        // A null opened binder means no binder is open, and then every board_id passes. Example:
        // board_id "B1" while binder "B1" is open returns false, so no notification is raised for
        // the binder already on screen.
        final UserBinder opened = ApplicationDelegate.getInstance().getOpenedBinder();
        if(!TextUtils.isEmpty(binderId) && null != opened
                && TextUtils.equals(binderId, opened.getBinderId()))
            return false;

        return true;
    }

    /**
     * Alias kept alongside getNotificationMessageText; both end in generateNotificationMessage.
     */
    public static String getMXNotificationText(Context context, Intent data) {
        return generateNotificationMessage(context, data);
    }

    /**
     * The result comes from the first available of two sources: a non-empty "body" extra,
     * otherwise a template chosen by the loc key. The branches below are separate if and else-if
     * groups, but every key literal is distinct, so at most one assignment happens. A new key must
     * not reuse an existing literal, or a later block would overwrite the earlier result. An
     * unknown or null loc key leaves the result null.
     */
    public static String generateNotificationMessage(Context context, Intent data) {
        final MXContextWrapper wrapper = new MXContextWrapper(context, null);
        if (data == null) {
            return null;
        }
        String result = null;

        // A pre-formatted body is used as is.
        result = data.getStringExtra("body");
        // An empty body counts as absent, so the method falls through to the template lookup.
        if(!TextUtils.isEmpty(result))
            return result;

        // The key may be null. Each comparison calls equals on the literal, so a null key matches
        // nothing and causes no exception.
        String locKey = data.getStringExtra(ACTION_LOC_KEY);
        // Each branch reads only the extras its template uses and passes them positionally. An
        // extra that is missing from the Intent is passed as null.
        if ("GIA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.Msg_Team_Invitation, arg1, arg2);
        } else if ("MIA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            // The MIM template receives only arg1.
            result = wrapper.getString(R.string.MIM, arg1);
        } else if ("MAA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            String arg3 = data.getStringExtra("arg3");
            result = wrapper.getString(R.string.MAM, arg1, arg2, arg3);
        } else if ("MCA".equals(locKey)) {
            String arg2 = data.getStringExtra("arg2");
            String arg3 = data.getStringExtra("arg3");
            // The MCM template receives only arg2.
            result = wrapper.getString(R.string.MCM, arg2);
        } else if ("MDA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            String arg3 = data.getStringExtra("arg3");
            result = wrapper.getString(R.string.MDM, arg1, arg2, arg3);
        } else if ("MUA".equals(locKey)) {
            String arg2 = data.getStringExtra("arg2");
            String arg3 = data.getStringExtra("arg3");
            result = wrapper.getString(R.string.MUM, arg2, arg3);
        } else if ("MVA".equals(locKey) || "MHA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            String arg3 = data.getStringExtra("arg3");
            result = wrapper.getString(R.string.MVM, arg1, arg2, arg3);
        } else if ("SFA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.SFM, arg1);
        } else if ("SAA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.SAM, arg1, arg2);
        } else if ("SHA".equals(locKey)) {
            String arg2 = data.getStringExtra("arg2");
            // Some templates take arg2 or arg3 rather than arg1. Which argument is used follows
            // the sender's field layout for that key, not its order.
            result = wrapper.getString(R.string.SHM, arg2);
        } else if ("SSA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.SSM, arg1, arg2);
        } else if ("SCA".equals(locKey)) {
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.SCM, arg2);
        } else if ("SDA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.SDM, arg1, arg2);
        } else if ("SEA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.SEM, arg1, arg2);
        } else if ("SGA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.SGM, arg1);
        }

        // For an incoming call, the caller name falls back in three steps: arg1, then a name
        // parsed from the SIP address in the "request" extra, then the localized Unknown string.
        // Example: arg1 empty, and a request whose SIP address has no display name but the user
        // name "alice", gives Call_from formatted with "alice".
        if ("ACA".equals(locKey)) {
            String msgFrom = data.getStringExtra("arg1");
            if(StringUtils.isEmpty(msgFrom)){
                msgFrom = getSipCallerName(data);
            }
            if (StringUtils.isEmpty(msgFrom)) {
                msgFrom = wrapper.getString(R.string.Unknown);
            }
            result = wrapper.getString(R.string.Call_from, msgFrom);
        } else if("BEA".equals(locKey)){
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.BEM, arg1);
        }

        // The T-prefixed keys reuse several F-prefixed templates. For example, TCRA and FCRA both
        // produce FCRM with arg1, and TRMA and FRMA both produce FRMM with arg2.
        if ("TCRA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.FCRM, arg1);
        } else if ("TUPA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg3 = data.getStringExtra("arg3");
            result = wrapper.getString(R.string.TUPM, arg1, arg3);
        } else if ("TDLA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg3 = data.getStringExtra("arg3");
            result = wrapper.getString(R.string.TDLM, arg1, arg3);
        } else if ("TASA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.FASM, arg1);
        } else if ("TDDA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg3 = data.getStringExtra("arg3");
            result = wrapper.getString(R.string.TDDM, arg1, arg3);
        } else if ("TCPA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.FCPM, arg1);
        } else if ("TCMA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg3 = data.getStringExtra("arg3");
            result = wrapper.getString(R.string.TCMM, arg1, arg3);
        } else if ("TATA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.TATM, arg1);
        } else if ("TRMA".equals(locKey)) {
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.FRMM, arg2);
        } else if ("TRPA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.FRPM, arg1);
        } else if ("TDAA".equals(locKey)) {
            String arg2 = data.getStringExtra("arg2");
            String arg4 = data.getStringExtra("arg4");
            // arg4 only gates this case. If DateFormatUtil.formatDate returns null, no text is
            // assigned and the method returns null. When it succeeds, the template receives arg2,
            // not the date.
            if (DateFormatUtil.formatDate(arg4) != null)
                result = wrapper.getString(R.string.FDAM, arg2);
        }

        if ("BIA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.BIM, arg1);
        }
        if ("BDA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.BDM, arg1, arg2);
        }
        if ("BJA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.BJM, arg1, arg2);
        }
        if ("BLA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.BLM, arg1, arg2);
        }
        if ("CIA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.CIM, arg1);
        }

        if ("BCA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.BCM, arg1, arg2);
        }
        if ("BAA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.BAM, arg1);
        }
        if ("BFA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.BFM, arg1);
        }
        if ("BFDA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.BFDM, arg1, arg2);
        }
        if ("BPA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.BPM, arg1);
        }
        if ("BVA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.BVM, arg1);
        }
        if ("BMA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.BMM, arg1);
        }
        if ("BNA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.BNM, arg1);
        }
        // "PA" is matched exactly, so longer keys such as "PAA" or "PDA" do not enter this block.
        if ("PA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.PM, arg1);
        }

        if ("PDA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.PDM, arg1, arg2);
        }
        if ("PCA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.PCM, arg1, arg2);
        }
        if ("PAA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.PAM, arg1);
        }
        if ("TIA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.TIM, arg1);
        }
        if ("TAA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.TAM, arg1);
        }

        if ("CJA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.CJM, arg1);
        }
        if ("CLA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.CLM, arg1);
        }
        if ("CDA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.CDM, arg1);
        }

        if ("LSA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.LSM, arg1);
        }

        // This else-if group and the one after it stand alone. They do not depend on the earlier
        // blocks, because no earlier key can equal these literals.
        if ("PPA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.PPM, arg1, arg2);
        } else if ("FRA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.FRM, arg1, arg2);
        } else if ("FRAA".equals(locKey)) {
            // FRAA produces the same BAM text as BAA.
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.BAM, arg1);
        } else if ("FAA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.FAM, arg1);
        } else if ("FPA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.FPM, arg1);
        } else if ("FCA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            result = wrapper.getString(R.string.FCM, arg1);
        } else if ("FDDA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg3 = data.getStringExtra("arg3");
            result = wrapper.getString(R.string.FDDM, arg1, arg3);
        } else if ("FDAA".equals(locKey)) {
            String arg2 = data.getStringExtra("arg2");
            String arg4 = data.getStringExtra("arg4");
            // The same date gate as TDAA applies: an arg4 that fails to format leaves the result
            // null.
            if (DateFormatUtil.formatDate(arg4) != null)
                result = wrapper.getString(R.string.FDAM, arg2);
        }

        if ("FCRA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.FCRM, arg1);
        } else if ("FASA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.FASM, arg1);
        } else if ("FRMA".equals(locKey)) {
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.FRMM, arg2);
        } else if ("FCPA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.FCPM, arg1);
        } else if ("FRPA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.FRPM, arg1);
        } else if ("FTDA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            result = wrapper.getString(R.string.FTDM, arg1);
        }

        // PMM and TRAM are formatted without any arguments.
        if ("PMA".equals(locKey)) {
            result = wrapper.getString(R.string.PMM);
        }
        if ("MRA".equals(locKey)) {
            data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");

            // Only arg2 is substituted into MRM.
            result = wrapper.getString(R.string.MRM, arg2);
        }

        if ("BOA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg2 = data.getStringExtra("arg2");
            // The owner-change template takes arg1 and arg2 in that order.
            result = wrapper.getString(R.string.x_made_you_the_owner_of_x, arg1, arg2);
        }

        if ("TRAA".equals(locKey)) {
            result = wrapper.getString(R.string.TRAM);
        }
        if ("TRSA".equals(locKey)) {
            String arg1 = data.getStringExtra("arg1");
            String arg4 = data.getStringExtra("arg4");
            // TRSM takes arg1 and arg4, skipping arg2 and arg3.
            result = wrapper.getString(R.string.TRSM, arg1, arg4);
        }
        if ("TRUA".equals(locKey)) {
            String arg4 = data.getStringExtra("arg4");
            // TRUM uses only arg4.
            result = wrapper.getString(R.string.TRUM, arg4);
        }



        // The result is null when the loc key is unknown, when it is missing, or when a date gate
        // fails. Callers must handle null.
        return result;
    }

    // Reads the caller's display name, or else user name, from the SIP address in the "request" extra.
    private static String getSipCallerName(Intent data){
        String sipReqStr = data.getStringExtra("request");
        // Logs the raw request before parsing, including when it is empty.
        Log.i(LOG_TAG, "getNameFromSipAddress: request={}", sipReqStr);
        if(!StringUtils.isEmpty(sipReqStr)){
            try {
                // The expected path is object.user.call_logs[0].peer.sip_address. org.json's
                // getJSONObject, getJSONArray and getString throw JSONException when a key is
                // missing. A gap at any level therefore ends in the catch block, and the method
                // returns an empty string.
                JSONObject obj = new JSONObject(sipReqStr);
                obj = obj.getJSONObject("object");
                if(null != obj){
                    JSONObject user = obj.getJSONObject("user");
                    if(null != user){
                        JSONArray jsonArray = user.getJSONArray("call_logs");
                        // Only the first call log entry is read. An empty array skips parsing and
                        // gives the empty-string result.
                        if(null != jsonArray && jsonArray.length()>0){
                            JSONObject log = jsonArray.getJSONObject(0);
                            if(null != log){
                                JSONObject peer = log.getJSONObject("peer");
                                if(null != peer){
                                    String sipAddress = peer.getString("sip_address");
                                    if(!StringUtils.isEmpty(sipAddress)){
                                        // The display name is preferred. The user name is used
                                        // only when the display name is empty.
                                        SipUri.ParsedSipContactInfos infos = SipUri.parseSipContact(sipAddress);
                                        String name = infos.displayName;
                                        if(!StringUtils.isEmpty(name)){
                                            return name;
                                        }
                                        name = infos.userName;
                                        if(!StringUtils.isEmpty(name)){
                                            return name;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure is printed, not propagated, so a call notification with a
                // malformed request still gets text.
                e.printStackTrace();
            }
        }
        // An empty string, not null, signals that no name was found. The caller's
        // StringUtils.isEmpty check then falls back to the Unknown string.
        return "";
    }

    /**
     * Cancels the system notification stored for a binder. An ID of -1 from NotificationStorage
     * means none is recorded, and the method returns without touching the system service.
     */
    public static void clearNotificationByBinderId(final String binderId) {
        int notificationId = NotificationStorage.getExistingNotificationID(ApplicationDelegate.getContext(), binderId);
        if(notificationId == -1) {
            return;
        }
        // The platform class is fully qualified because this package's own NotificationManager
        // interface has the same simple name.
        android.app.NotificationManager notificationManager = (android.app.NotificationManager)ApplicationDelegate.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }
}
