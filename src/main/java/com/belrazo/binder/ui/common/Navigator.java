/*
 * Central launcher for the app's screens: each public static method checks its inputs, builds an
 * Intent (mostly through start-intent factories on PagerActivity, LiveMeetActivity and others) and
 * starts it. Launches of page, file and signature views, and of some flow details, go through
 * startWith2FACheck. That method may hold the launch until a per-binder listener reports success,
 * so the start can happen after the caller has returned. The navigateToFlow overloads all funnel
 * into the four-argument version, which either redirects to the page or signature views or picks a
 * detail fragment to host in the stack activity. activityClasses is filled once in a static block
 * and maps the integer ids below to Activity classes for getActivity.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.AbsWebBrowserActivity;
import com.belrazo.binder.ui.call.uc.IncomingCallActivity;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.HalfFlowDetailActivity;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsFragment;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.position.PositionFlowDetailsFragment;
import com.belrazo.binder.ui.flow.puretodo.PureTodoDetailsFragment;
import com.belrazo.binder.ui.flow.sign.SignFlowDetailsFragment;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsFragment;
import com.belrazo.binder.ui.imagepicker.MultiImagePickerActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.todo.TodoDetailActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webclip.WebClipActivity;
import com.belrazo.binder.ui.webnote.WebNoteActivity;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * 这儿是跳转处理的地方，包括各个界面的跳转，在这儿处理或调用相关的跳转方法
 */
public class Navigator {
    /**
     * Tag for every log line here; getSimpleName yields "Navigator".
     */
    private final static String logTag = Navigator.class.getSimpleName();
    /**
     * Ids are keys into activityClasses and must stay unique; they are not contiguous, which
     * SparseArray stores without wasted slots.
     */
    public final static int FILE_BROWSER_ACTIVITY = 2;
    public final static int LIVE_MEET_ACTIVITY = 4;
    public final static int MEET_RING_ACTIVITY = 5;
    public final static int MULTI_IMAGE_PICKER_ACTIVITY = 6;
    public final static int PAGER_ACTIVITY = 7;
    public final static int STACK_ACTIVITY = 8;
    public final static int WEB_CLIP_ACTIVITY = 9;
    public final static int WEB_NOTE_ACTIVITY = 10;
    public final static int SIP_CALL_ACTIVITY = 12;
    public final static int SIP_INCOMING_CALL_ACTIVITY = 13;
    public final static int INCOMING_CALL_ACTIVITY = 17;
    public final static int TODO_DETAIL_ACTIVITY = 18;
    public final static int WEB_BROWSER_ACTIVITY = 21;

    /**
     * Filled once during class initialization by the static block and only read afterwards,
     * through getActivity.
     */
    private static SparseArray<Class> activityClasses = new SparseArray<>();

    static {
        // Each put binds an id to the Activity it launches; an id constant added without a
        // matching put here makes getActivity throw for it.
        activityClasses.put(FILE_BROWSER_ACTIVITY, MXFileBrowserActivity.class);
        activityClasses.put(LIVE_MEET_ACTIVITY, LiveMeetActivity.class);
        activityClasses.put(MEET_RING_ACTIVITY, MeetRingActivity.class);
        activityClasses.put(MULTI_IMAGE_PICKER_ACTIVITY, MultiImagePickerActivity.class);
        activityClasses.put(PAGER_ACTIVITY, PagerActivity.class);
        activityClasses.put(STACK_ACTIVITY, MXStackActivity.class);
        activityClasses.put(WEB_CLIP_ACTIVITY, WebClipActivity.class);
        activityClasses.put(WEB_NOTE_ACTIVITY, WebNoteActivity.class);
        activityClasses.put(INCOMING_CALL_ACTIVITY, IncomingCallActivity.class);
        activityClasses.put(TODO_DETAIL_ACTIVITY, TodoDetailActivity.class);
    }

    /**
     * Fails fast instead of returning null, so callers such as navigateToFlow and navigateToStack
     * never build an Intent with a null class; e.g. getActivity(8) returns the stack activity
     * class, while getActivity(3) throws IllegalArgumentException with "Class not found for #3".
     */
    public static Class getActivity(int id) {
        Class clazz = activityClasses.get(id);
        if (clazz == null) {
            throw new IllegalArgumentException(String.format("Class not found for #%d", id));
        }
        return clazz;
    }

    public static void clearTopActivitiesInMeet() {
        // Starts from the application context rather than an Activity, so FLAG_ACTIVITY_NEW_TASK
        // is needed for startActivity; FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an
        // existing LiveMeetActivity in its task, bringing the meet screen back to the top.
        Intent intent = new Intent(ApplicationDelegate.getContext(), LiveMeetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ApplicationDelegate.getContext().startActivity(intent);
    }

    /**
     * Only delegates to ExitActivity.exitAndClearFromRecentTasks; the parameter accepts any
     * Context despite its name.
     */
    public static void finishAndClearTask(Context activity) {
        ExitActivity.exitAndClearFromRecentTasks(activity);
    }

    public static void navigateToAnnotationAtPageView(Context context, BinderObject binderObject, EntityBase openedPage, boolean callFromAnnotationSDK) {
        // Validation runs before the context check, so an entity that is neither BinderPage nor
        // BinderFile is rejected with a warning even when context is null; a valid entity with a
        // null context silently launches nothing.
        Log.i(logTag, "navigateToAnnotationAtPageView()");
        if (!(openedPage instanceof BinderPage) && !(openedPage instanceof BinderFile)) {
            Log.w(logTag, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context != null) {
            Intent intent = PagerActivity.getAnnotationAtPageStartIntent(context, binderObject, openedPage, callFromAnnotationSDK);
            // binderObject's id is the key startWith2FACheck uses to find the binder's 2FA
            // listener, so binderObject must be non-null here.
            startWith2FACheck(context, binderObject.getObjectId(), intent);
        }
    }

    public static void navigateToAttachmentsPageView(Context context,
                                                     BinderObject binderObject,
                                                     BinderTodo binderTodo,
                                                     EntityBase openedAttachment) {
        Log.i(logTag, "navigateToAttachmentsPageView()");

        if (!(openedAttachment instanceof BinderPage) && !(openedAttachment instanceof BinderFile)) {
            Log.w(logTag, "navigateToAttachmentsPageView: the openedAttachment is invalid!");
            return;
        }

        if (context != null) {
            Intent intent = PagerActivity.getStartIntent(context, binderObject, binderTodo, openedAttachment);
            startWith2FACheck(context, binderObject.getObjectId(), intent);
        }
    }

    public static void navigateToAttachmentsPageView(Context context,
                                                     BinderObject binderObject,
                                                     BinderFlow binderFlow,
                                                     EntityBase openedAttachment) {
        Log.i(logTag, "navigateToAttachmentsPageView()");

        if (!(openedAttachment instanceof BinderPage) && !(openedAttachment instanceof BinderFile)) {
            Log.w(logTag, "navigateToAttachmentsPageView: the openedAttachment is invalid!");
            return;
        }

        if (context != null) {
            Intent intent = PagerActivity.getStartIntent(context, binderObject, binderFlow, openedAttachment);
            startWith2FACheck(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Starts the call screen directly, with no 2FA check and no look at LiveMeetManager state; the
     * Meet is attached as "call_item" only when non-null.
     */
    public static void navigateToAudioCall(Context context, Meet item, Bundle extras) {
        if (context != null) {
            // The last argument to LiveMeetActivity.getStartIntent is 0 here and in
            // backToAudioCall, 1 in the PBX methods and 2 in the meet methods; keep each family on
            // its own value.
            final Intent intent = LiveMeetActivity.getStartIntent(context, extras, 0);
            if (item != null) {
                intent.putExtra("call_item", item);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Returns to an existing call by its id and type instead of passing a Meet or extras.
     */
    public static void backToAudioCall(Context context, int callId, int callType) {
        if (context != null) {
            context.startActivity(LiveMeetActivity.getStartIntent(context, callId, callType, 0));
        }
    }

    public static void backToPBXCall(Context context, int callId, int callType) {
        if (context != null) {
            context.startActivity(LiveMeetActivity.getStartIntent(context, callId, callType, 1));
        }
    }

    public static void backToMeet(Context context, int callId, int callType) {
        if (context != null) {
            context.startActivity(LiveMeetActivity.getStartIntent(context, callId, callType, 2));
        }
    }

    /**
     * Same validation and 2FA path as the annotation variant, but without an annotation-SDK flag.
     */
    public static void navigateToAutoRecordingAtPageView(Context context, BinderObject binderObject, EntityBase openedPage) {
        Log.i(logTag, "navigateToAutoRecordingAtPageView()");
        if (!(openedPage instanceof BinderPage) && !(openedPage instanceof BinderFile)) {
            Log.w(logTag, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context != null) {
            Intent intent = PagerActivity.getAutoRecordingAtPageStartIntent(context, binderObject, openedPage);
            startWith2FACheck(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Unlike the other PagerActivity launches, this neither validates an entity nor goes through
     * the 2FA check; the intent is started directly.
     */
    public static void navigateToBinderClipAtPageView(Context context, UserBinder userBinder, BinderFolder parentFolder) {
        Log.i(logTag, "navigateToBinderClipAtPageView()");
        if (context != null) {
            context.startActivity(PagerActivity.getBinderClipStartIntent(context, userBinder, parentFolder));
        }
    }

    /**
     * Convenience overload that passes a null extra Bundle.
     */
    public static void navigateToCommentAtPageView(Context context, BinderObject binderObject, BinderFolder parentFolder, EntityBase openedPage) {
        navigateToCommentAtPageView(context, binderObject, parentFolder, openedPage, null);
    }

    /**
     * Also the target of navigateToFlow for flows whose base object type is 20 or 70; there extra
     * is the caller's flow Bundle, which may be null.
     */
    public static void navigateToCommentAtPageView(Context context, BinderObject binderObject, BinderFolder parentFolder, EntityBase openedPage, Bundle extra) {
        Log.i(logTag, "navigateToCommentAtPageView()");
        if (!(openedPage instanceof BinderPage) && !(openedPage instanceof BinderFile)) {
            Log.w(logTag, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context != null) {
            Intent intent = PagerActivity.getCommentAtPageStartIntent(context, binderObject, parentFolder, openedPage, extra);
            startWith2FACheck(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * PREPARING stage of the signature view, with autoEnableComment false and no extra Bundle; the
     * same factory serves SIGN in navigateToSignAtFile and VIEW in navigateToViewSignAtFile.
     */
    public static void navigateToContinuePrepareSignAtFile(Context context, BinderObject binderObject,
                                                           SignatureFile signatureFile, boolean callFromAnnotationSDK
    ) {
        Log.i(logTag, "navigateToContinuePrepareSignAtFile() called with: context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}", context, binderObject, signatureFile, callFromAnnotationSDK);
        if (context != null) {
            Intent intent = PagerActivity.getSignAtPageStartIntent(context, binderObject, signatureFile,
                    PagerActivity.ViewSignStage.PREPARING, callFromAnnotationSDK, false, null);
            startWith2FACheck(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Edit mode on the pager, with the usual BinderPage/BinderFile check and 2FA launch.
     */
    public static void navigateToEditAtPageView(Context context, BinderObject binderObject,
                                                EntityBase openedPage, boolean callFromAnnotationSDK) {
        Log.i(logTag, "navigateToEditAtPageView()");
        if (!(openedPage instanceof BinderPage) && !(openedPage instanceof BinderFile)) {
            Log.w(logTag, "entity need instanceof BinderPage or BinderFile");
            return;
        }
        if (context != null) {
            Intent intent = PagerActivity.getEditAtPageStartIntent(context, binderObject, openedPage, callFromAnnotationSDK);
            startWith2FACheck(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * binderFeed must be non-null because its flow and type are read unconditionally. The feed is
     * wrapped as "BinderFeedVO" only when its type is 102: a type-102 feed opens with both the
     * feed VO and the keyboard flag, any other type with only the flag. The base-object redirect
     * is always enabled.
     */
    public static void navigateToFlow(Context context, BinderFeed binderFeed, boolean showKeyboard) {
        Bundle bundle = new Bundle();
        BinderFlow binderFlow = binderFeed.getFlow();
        if (binderFeed.getType() == 102) {
            BinderFeedVO binderFeedVO = new BinderFeedVO();
            binderFeedVO.copyFrom(binderFeed);
            bundle.putParcelable("BinderFeedVO", Parcels.wrap(binderFeedVO));
        }
        bundle.putBoolean("arg_flow_detail_show_keyboard", showKeyboard);
        Navigator.navigateToFlow(context, binderFlow, bundle, true);
    }

    /**
     * Keyboard flag only, with the base-object redirect enabled.
     */
    public static void navigateToFlow(Context context, BinderFlow binderFlow, boolean showKeyboard) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("arg_flow_detail_show_keyboard", showKeyboard);
        Navigator.navigateToFlow(context, binderFlow, bundle, true);
    }

    /**
     * Defaults showBinderName to false.
     */
    public static void navigateToFlow(Context context,
                                      BinderFlow binderFlow,
                                      boolean showKeyboard,
                                      boolean needBaseObject) {
        navigateToFlow(context, binderFlow, showKeyboard, needBaseObject, false);
    }

    /**
     * Builds a fresh Bundle holding only the two display flags, so callers of this overload cannot
     * pass other fragment arguments.
     */
    public static void navigateToFlow(Context context,
                                      BinderFlow binderFlow,
                                      boolean showKeyboard,
                                      boolean needBaseObject,
                                      boolean showBinderName) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("arg_flow_detail_show_keyboard", showKeyboard);
        bundle.putBoolean("arg_flow_detail_show_binder_name", showBinderName);
        Navigator.navigateToFlow(context, binderFlow, bundle, needBaseObject);
    }

    /**
     * Unlike the feed overload above, the feed is wrapped whatever its type, and the caller
     * chooses whether the base-object redirect applies.
     */
    public static void navigateToFlow(Context context,
                                      BinderFlow binderFlow,
                                      BinderFeed feed,
                                      boolean showKeyboard,
                                      boolean needBaseObject,
                                      boolean showBinderName) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("arg_flow_detail_show_keyboard", showKeyboard);
        bundle.putBoolean("arg_flow_detail_show_binder_name", showBinderName);
        BinderFeedVO binderFeedVO = new BinderFeedVO();
        binderFeedVO.copyFrom(feed);
        bundle.putParcelable("BinderFeedVO", Parcels.wrap(binderFeedVO));
        Navigator.navigateToFlow(context, binderFlow, bundle, needBaseObject);
    }

    /**
     * Hands the caller's Bundle through unchanged; the four-argument version then writes into it.
     */
    public static void navigateToFlow(Context context, BinderFlow binderFlow, Bundle bundle) {
        Navigator.navigateToFlow(context, binderFlow, bundle, true);
    }

    /**
     * @param withBaseObject true:  open view based on the binder feed type, ex: open page view if binder feed is page comment
     *                       false: open flow detail page
     */
    public static void navigateToFlow(Context context, BinderFlow binderFlow, Bundle bundle, boolean withBaseObject) {
        // Dispatch order: a null flow is logged and ignored. With withBaseObject true, types 20
        // and 70 redirect to the comment page view and 50 to the signature view, returning before
        // any fragment is chosen. Otherwise the type selects a detail fragment shown in the stack
        // activity, and type 60 goes to the registered OnViewMeetListener. A Bundle passed in by
        // the caller is modified in place with the flow VO and a focus flag.
        Log.i(logTag, "navigateToFlow");
        if (binderFlow == null) {
            Log.w(logTag, "navigateToFlow: no binder flow object!");
            return;
        }

        // if the view is based on the page view or page comment, switch related context
        int baseObjectType = binderFlow.getBaseObjectType();
        // With withBaseObject false, types 20, 50 and 70 skip this block and reach the switch
        // below, so the same flow can open either its base view or its detail fragment.
        if (withBaseObject) {
            if (baseObjectType == 20 || baseObjectType == 70) {
                BinderFolder parentFolder = null;
                EntityBase openedPage = null;

                // A fresh BinderObject carrying only the flow's binder id; it acts as the owner
                // for the pager intent and as the 2FA key.
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(binderFlow.getBinderId());

                openedPage = binderFlow.getBaseObject();
                BinderFile binderFile = null;
                // A BinderPage yields its owning file and a BinderFile is used as is; either way
                // the file's parent folder, when present, becomes parentFolder and receives the
                // flow's binder id.
                if (openedPage instanceof BinderPage) {
                    binderFile = ((BinderPage) openedPage).getFile();
                } else if (openedPage instanceof BinderFile) {
                    binderFile = (BinderFile) openedPage;
                }

                if (binderFile != null) {
                    parentFolder = binderFile.getParent();
                    if (parentFolder != null)
                        parentFolder.setObjectId(binderFlow.getBinderId());
                }

                // The opened page gets the flow's binder id too, so page, folder and binderObject
                // all carry the same id when passed on.
                openedPage.setObjectId(binderFlow.getBinderId());

                // The flow Bundle travels as the extra for the comment view, so arguments such as
                // the keyboard flag reach PagerActivity.
                navigateToCommentAtPageView(context, binderObject, parentFolder, openedPage, bundle);
                return;
            } else if (baseObjectType == 50) {
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(binderFlow.getBinderId());

                EntityBase openedSignFile = binderFlow.getBaseObject();

                openedSignFile.setObjectId(binderFlow.getBinderId());

                // Opens with callFromAnnotationSDK false and autoEnableComment true; a base object
                // that is not a SignatureFile launches nothing, and the return below still ends
                // the method.
                if (openedSignFile instanceof SignatureFile)
                    navigateToViewSignAtFile(context, binderObject, (SignatureFile) openedSignFile, false, true, bundle);

                return;
            }
        }

        // fragmentClazz stays null for 60 and for any unlisted type, and then nothing starts in
        // the stack activity. Example: type 80 picks TransactionDetailsFragment, while type 90
        // leaves null and the method ends without launching.
        String fragmentClazz = null;
        String fragmentTag = AbsFlowDetailsFragment.TAG;
        switch (baseObjectType) {
            case 10:
                fragmentClazz = TextMessageFlowDetailsFragment.class.getName();
                fragmentTag = TextMessageFlowDetailsFragment.TAG;
                break;
            case 20:
                fragmentClazz = PageFlowDetailsFragment.class.getName();
                fragmentTag = PageFlowDetailsFragment.TAG;
                break;
            case 30:
                fragmentClazz = PositionFlowDetailsFragment.class.getName();
                fragmentTag = PositionFlowDetailsFragment.TAG;
                break;
            case 40:
                fragmentClazz = TodoDetailsFragment.class.getName();
                fragmentTag = TodoDetailsFragment.TAG;
                break;
            case 50:
                fragmentClazz = SignFlowDetailsFragment.class.getName();
                fragmentTag = SignFlowDetailsFragment.TAG;
                break;
            case 70:
                fragmentClazz = FileFlowDetailsFragment.class.getName();
                fragmentTag = FileFlowDetailsFragment.TAG;
                break;
            case 80:
                fragmentClazz = TransactionDetailsFragment.class.getName();
                fragmentTag = TransactionDetailsFragment.TAG;
                break;
            case 0:
                fragmentClazz = PureTodoDetailsFragment.class.getName();
                fragmentTag = AbsFlowDetailsFragment.TAG;
                break;
            case 60:
                break;
            default:
                break;
        }

        // An empty flow id combined with a caller Bundle containing the key "x" overrides the
        // switch and forces PositionFlowDetailsFragment, even for types that picked nothing.
        if (TextUtils.isEmpty(binderFlow.getId()) && bundle != null && bundle.containsKey("x")) {
            fragmentClazz = PositionFlowDetailsFragment.class.getName();
            fragmentTag = PositionFlowDetailsFragment.TAG;
        }
        // The flow is copied into a BinderFlowVO and wrapped with Parceler so the fragment
        // receives it as a Parcelable argument.
        BinderFlowVO binderFlowVO = new BinderFlowVO();
        binderFlowVO.copyFrom(binderFlow);
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelable("BinderFlowVO", Parcels.wrap(binderFlowVO));
        bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
        // Type 60 never reaches the stack activity; it goes to the listener registered on
        // ApplicationDelegate, and if none is registered nothing happens.
        if (baseObjectType == 60) {
            if (ApplicationDelegate.getInstance().getViewMeetListener() != null){
                ApplicationDelegate.getInstance().getViewMeetListener().onViewMeet(context, bundle);
            }
        } else if (fragmentClazz != null) {
            // The fragment class name and argument Bundle go in as the extras
            // "primary_fragment_clazz" and "primary_fragment_args", the same keys navigateToStack
            // uses.
            Intent intent = new Intent(context, getActivity(STACK_ACTIVITY));
            if (!TextUtils.isEmpty(fragmentClazz))
                intent.putExtra("primary_fragment_clazz", fragmentClazz);
            if (bundle != null)
                intent.putExtra("primary_fragment_args", bundle);
            // Starting an Activity from an Application context needs FLAG_ACTIVITY_NEW_TASK.
            if (context instanceof Application)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // page, file and position flows go through the 2FA check
            if (baseObjectType != 20 && baseObjectType != 70 && baseObjectType != 30) {
                // Other types, e.g. 10 or 40, start at once without consulting any 2FA listener.
                context.startActivity(intent);
            } else {
                // Here the flow's binder id is the 2FA key, so the launch waits for that binder's
                // listener result.
                startWith2FACheck(context, binderFlow.getBinderId(), intent);
            }
        }
    }

    public static void navigateToHalfFlow(Context context, BinderFlow binderFlow, Bundle bundle) {
        // Half-screen variant. Only types 20, 50 and 70, or the "x" override, pick a fragment.
        // There is no base-object redirect and no 2FA check, and the screen is shown through
        // UIDevice.showAdaptiveUI with HalfFlowDetailActivity and the fragment tag.
        Log.i(logTag, "navigateToHalfFlow");
        if (binderFlow == null) {
            Log.w(logTag, "navigateToHalfFlow: no binder flow object!");
            return;
        }

        String fragmentClazz = null;
        String fragmentTag = AbsFlowDetailsFragment.TAG;
        int baseObjectType = binderFlow.getBaseObjectType();
        switch (baseObjectType) {
            case 20:
                fragmentClazz = PageFlowDetailsFragment.class.getName();
                fragmentTag = PageFlowDetailsFragment.TAG;
                break;
            case 50:
                fragmentClazz = SignFlowDetailsFragment.class.getName();
                fragmentTag = SignFlowDetailsFragment.TAG;
                break;
            case 70:
                fragmentClazz = FileFlowDetailsFragment.class.getName();
                fragmentTag = FileFlowDetailsFragment.TAG;
                break;
            default:
                break;
        }

        if (TextUtils.isEmpty(binderFlow.getId()) && bundle != null && bundle.containsKey("x")) {
            fragmentClazz = PositionFlowDetailsFragment.class.getName();
            fragmentTag = PositionFlowDetailsFragment.TAG;
        }


        BinderFlowVO binderFlowVO = new BinderFlowVO();
        binderFlowVO.copyFrom(binderFlow);
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelable("BinderFlowVO", Parcels.wrap(binderFlowVO));
        // These flags make the detail fragment hide base info and run in half mode; they are added
        // on top of the caller's Bundle, which is modified in place.
        bundle.putBoolean("arg_flow_show_base_info", false);
        bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
        bundle.putBoolean("arg_flow_show_is_half", true);
        // An unlisted type without the override leaves fragmentClazz null, and nothing is shown.
        if (fragmentClazz != null)
            UIDevice.showAdaptiveUI(context, HalfFlowDetailActivity.class, fragmentClazz, bundle, fragmentTag);
    }

    public static void navigateToIncomingCall(Context context,Call item,Bundle extras){
        // When LiveMeetManager reports a meet in progress or an existing ring, the incoming call
        // screen is not opened and only a warning is logged.
        if (!LiveMeetManager.isMeetInProgress() && !LiveMeetManager.isAlreadyRinging()) {
            Log.i(logTag, "navigateToIncomingCall");
            if (context != null) {
                final Intent intent = IncomingCallActivity.getStartIntent(context,item);
                // Caller extras are merged into the intent built from the Call.
                if(extras!=null){
                    intent.putExtras(extras);
                }
                context.startActivity(intent);
            }
        } else {
            Log.w(logTag, "navigateToIncomingCall: meet existing");
        }
    }

    /**
     * Meet launch uses value 2 and attaches no call item.
     */
    public static void navigateToMeet(Context context, Bundle extras) {
        if (context != null) {
            final Intent intentCall = LiveMeetActivity.getStartIntent(context, extras, 2);
            context.startActivity(intentCall);
        }
    }

    /**
     * Like navigateToAudioCall but with value 1 and a Call in place of a Meet.
     */
    public static void navigateToPBXCall(Context context, Call item, Bundle extras) {
        if (context != null) {
            final Intent intent = LiveMeetActivity.getStartIntent(context, extras, 1);
            if (item != null) {
                intent.putExtra("call_item", item);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Sort extras let the pager follow the list's ordering. A null sortType writes sortType -1 and
     * no sortOrdering. A non-null sortType writes its index plus the ordering's index, or 0 when
     * sortOrdering is null. Example: a sort type with index 2 and a null ordering yields
     * sortType=2, sortOrdering=0.
     */
    public static void navigateToPageView(Context context, BinderObject binderObject, EntityBase openedPage, FilesAdapter.SortType sortType, FilesAdapter.SortOrdering sortOrdering) {
        Log.i(logTag, "navigateToPageView()");
        if (!(openedPage instanceof BinderPage) && !(openedPage instanceof BinderFile)) {
            Log.w(logTag, "openedPage need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            Intent intent = PagerActivity.getStartIntent(context, binderObject, openedPage);
            if (sortType != null) {
                intent.putExtra("sortType", sortType.getIndex());
                if (sortOrdering != null)
                    intent.putExtra("sortOrdering", sortOrdering.getIndex());
                else
                    intent.putExtra("sortOrdering", 0);
            } else
                intent.putExtra("sortType", -1);
            startWith2FACheck(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Passes null sorting, so the intent carries sortType -1.
     */
    public static void navigateToPageView(Context context, BinderObject binderObject, EntityBase openedPage) {
        navigateToPageView(context, binderObject, openedPage, null, null);
    }


    public static void navigateToPageView(Context context, BinderObject binderObject, EntityBase openedPage, boolean refreshPageView) {
        Log.i(logTag, "navigateToPageView()");
        if (!(openedPage instanceof BinderPage) && !(openedPage instanceof BinderFile)) {
            Log.w(logTag, "openedPage need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            Intent intent = PagerActivity.getStartIntent(context, binderObject, openedPage);
            // This only adds a refresh extra. The launch still goes through the 2FA check below.
            if (refreshPageView) {
                intent.putExtra("@pageview_refresh@", true);
            }
            startWith2FACheck(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Same guard as navigateToIncomingCall. When blocked, the binder's session key goes to
     * LiveMeetManager.checkReceivedCall instead of the ring screen opening, so userBinder must be
     * non-null on that path too.
     */
    public static void navigateToRing(Context context, UserBinder userBinder, RingManager.RingType ringType) {
        if (!LiveMeetManager.isMeetInProgress() && !LiveMeetManager.isAlreadyRinging()) {
            Log.i(logTag, "navigateToRing");
            if (context != null) {
                final Intent intent = MeetRingActivity.getStartIntent(context);
                // setFlags replaces any flags the factory set with just FLAG_ACTIVITY_NEW_TASK,
                // which lets a non-Activity context start the ring screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UserBinderVO userBinderVO = new UserBinderVO();
                userBinderVO.copyFrom(userBinder);
                // The binder is copied into a UserBinderVO and Parceler-wrapped under
                // "UserBinderVO", next to the ring type.
                intent.putExtra("UserBinderVO", Parcels.wrap(userBinderVO));
                intent.putExtra("ring_type", ringType);
                context.startActivity(intent);
            }
        } else {
            Log.w(logTag, "navigateToRing: meet existing");
            LiveMeetManager.checkReceivedCall(userBinder.getSessionKey());
        }
    }

    /**
     * SIGN stage of the signature view, with no comment auto-enable and no extra Bundle.
     */
    public static void navigateToSignAtFile(Context context, BinderObject binderObject,
                                            SignatureFile signatureFile, boolean callFromAnnotationSDK
    ) {
        Log.i(logTag, "navigateToSignAtFile() called with: context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}", context, binderObject, signatureFile, callFromAnnotationSDK);
        if (context != null) {
            Intent intent = PagerActivity.getSignAtPageStartIntent(context, binderObject, signatureFile,
                    PagerActivity.ViewSignStage.SIGN, callFromAnnotationSDK, false, null);
            startWith2FACheck(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Opens any fragment full screen in the stack activity, with no 2FA check; context and
     * primaryFragment must be non-null because neither is checked before use.
     */
    public static void navigateToStack(Context context, Class<? extends Fragment> primaryFragment, Bundle args) {
        Intent intent = new Intent(context, getActivity(Navigator.STACK_ACTIVITY));
        intent.putExtra("force_fullscreen", true);


        String fragmentClazz = primaryFragment.getName();

        if (!TextUtils.isEmpty(fragmentClazz))
            intent.putExtra("primary_fragment_clazz", fragmentClazz);
        if (args != null)
            intent.putExtra("primary_fragment_args", args);

        if (context instanceof Application)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Defaults autoEnableComment to false and extra to null.
     */
    public static void navigateToViewSignAtFile(Context context, BinderObject binderObject,
                                                SignatureFile signatureFile, boolean callFromAnnotationSDK) {
        navigateToViewSignAtFile(context, binderObject, signatureFile, callFromAnnotationSDK, false, null);
    }

    /**
     * VIEW stage; navigateToFlow calls this with autoEnableComment true and the flow Bundle as
     * extra.
     */
    public static void navigateToViewSignAtFile(Context context, BinderObject binderObject,
                                                SignatureFile signatureFile, boolean callFromAnnotationSDK,
                                                boolean autoEnableComment, Bundle extra
    ) {
        Log.i(logTag, "navigateToSignAtFile() called with: context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}, autoEnableComment = {}", context, binderObject, signatureFile, callFromAnnotationSDK, autoEnableComment);
        if (context != null) {
            Intent intent = PagerActivity.getSignAtPageStartIntent(context, binderObject, signatureFile,
                    PagerActivity.ViewSignStage.VIEW, callFromAnnotationSDK, autoEnableComment, extra);
            startWith2FACheck(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * No null check on context and no 2FA check; the intent comes straight from
     * AbsWebBrowserActivity.getStartIntent.
     */
    public static void navigateToWebBrowser(Context context, String url) {
        Log.i(logTag, "navigateToWebBrowser");
        context.startActivity(AbsWebBrowserActivity.getStartIntent(context, url));
    }

    /**
     * Callback held by ApplicationDelegate and read through getViewMeetListener. navigateToFlow
     * hands it flows of type 60 with the Bundle carrying the BinderFlowVO and leaves the actual
     * navigation to the implementer.
     */
    public interface OnViewMeetListener {
        void onViewMeet(Context context, Bundle bundle);
    }

    /**
     * Looks up the binder's ChatControllerImpl in ActionListenerManager by binderId under the key
     * "ChatController". If it or its 2FA listener is absent, the intent starts at once. Otherwise
     * the listener decides through a callback, and the intent starts only on a true result.
     * Callers must not assume the activity has started when their method returns.
     */
    private static void startWith2FACheck(final Context context, String binderId, final Intent intent) {
        Log.i(logTag, "check2FA() called with: context = {}, binderId = {}, intent = {}", context, binderId, intent);
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
        if (chatController != null && chatController.get2FAActionListener() != null) {
            // An Activity context supplies its root content view to the listener; any other
            // context passes null, so the listener must cope with a missing view.
            chatController.get2FAActionListener().onAction(context != null && context instanceof Activity ? ((Activity) context).findViewById(android.R.id.content) : null, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(logTag, "check2FA: onCompleted() called with: result = {}", result);
                    // A false result drops the launch, leaving only the log line.
                    if (result) {
                        context.startActivity(intent);
                    }
                }

                // Errors are only logged, and the intent is never started on this path.
                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(logTag, "check2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(logTag, "check2FA: No 2FA required");
            // No controller or listener for this binder means no 2FA gate, so the launch happens
            // right away.
            context.startActivity(intent);
        }
    }
}
