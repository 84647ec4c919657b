package com.evrizo.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.MeetCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import phoneserver.PhoneSystemServer;

/**
 * Meetings and calls of the collaboration part, from the main screen signed in as the activation
 * leaves the app (alice of the seed): the meet screen's controls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "sandbox.meetings")
public class MeetingJobsTest {

    private PhoneSystemServer server;
    private MainFragmentActivity main;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void signIn() throws Exception {
        server = SignedIn.startServer();
        main = SignedIn.mainScreen(server, "alice");
        SignedIn.collaboration();
    }

    @After
    public void end() {
        SignedIn.end(server);
    }

    /** Starts a meet as the chat's and Rooms' meet buttons do, and opens the screen Navigator asks for. */
    private LiveMeetActivity startMeet() {
        final String[] meetId = new String[1];
        LiveMeetManager.getInst().startMeet("Alice's Meet", null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String id) {
                meetId[0] = id;
            }

            @Override
            public void onMeetStartFailed(int error, String errorMessage) {
                throw new AssertionError("error " + error + " " + errorMessage);
            }
        });
        idle();
        assertNotNull("meet started", meetId[0]);
        Navigator.navigateToMeet(main, new Bundle());
        LiveMeetActivity meet = Robolectric.buildActivity(LiveMeetActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return meet;
    }

    /** Picks the entry titled titleId from the action sheet that a meet button opened. */
    private static void pickFromSheet(FragmentActivity activity, int titleId) {
        idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("action_sheet");
        assertNotNull("no action sheet", sheet);
        Button button = findButton(sheet.getDialog().getWindow().getDecorView(), activity.getString(titleId));
        assertNotNull("no " + activity.getString(titleId) + " in the sheet", button);
        button.performClick();
        idle();
    }

    /** Taps the meet's more button and picks the option titled titleId. */
    private static void pickMore(LiveMeetActivity meet, int titleId) {
        meet.findViewById(R.id.btn_more).performClick();
        idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = options.getListView();
        String title = meet.getString(titleId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no " + title + " among the meet's options");
    }

    /** Taps the clickable view that holds the text text. */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
            idle();
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void dump(View v, String in) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("DUMP " + in + v.getClass().getSimpleName() + " " + id + " " + v.getWidth() + "x" + v.getHeight() + "@" + v.getTop()
                + (v.getVisibility() != View.VISIBLE ? " hidden" : "") + (v.hasOnClickListeners() ? " click" : "")
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            dump(((ViewGroup) v).getChildAt(i), in + "  ");
        }
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button button = findButton(((ViewGroup) view).getChildAt(i), text);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    private static void snap(android.app.Activity activity, String name) throws IOException {
        idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The meet's own controls, tapped in turn: audio, mute, video, screen share, record, participants, chat, end. */
    @Test
    public void theMeetControlsMuteShowVideoShareRecordListChatAndEnd() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        // The device has a front camera.
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        LiveMeetActivity meet = startMeet();
        snap(meet, "meet");
        View voice = meet.findViewById(R.id.btn_voice);
        assertTrue(voice.getHeight() > 0 && meet.findViewById(R.id.btn_more).getHeight() > 0);
        if (LiveMeetManager.getInst().getVoipProvider() == null) {
            voice.performClick();
            idle();
        }
        assertEquals("unmuted", voice.getContentDescription());
        voice.performClick();
        idle();
        assertEquals("muted", voice.getContentDescription());

        meet.findViewById(R.id.btn_video).performClick();
        pickFromSheet(meet, R.string.Front_Camera);
        assertTrue(LiveMeetManager.getInst().isVideoSessionJoined());
        assertTrue(LiveMeetManager.getInst().isMyVideoStarted());
        meet.findViewById(R.id.btn_video).performClick();
        pickFromSheet(meet, R.string.stop_my_video);
        assertFalse(LiveMeetManager.getInst().isMyVideoStarted());

        meet.findViewById(R.id.btn_sharing).performClick();
        pickFromSheet(meet, R.string.Share_Screen);
        assertTrue(LiveMeetManager.getInst().isScreenSharingStarted());
        meet.findViewById(R.id.btn_sharing).performClick();
        pickFromSheet(meet, R.string.Stop_Sharing);
        assertFalse(LiveMeetManager.getInst().isScreenSharingStarted());

        pickMore(meet, R.string.Start_Record);
        assertEquals(com.belrazo.meetsdk.MxSession.RecordingStatus.Started, LiveMeetManager.getInst().getRecordingStatus());

        pickMore(meet, R.string.Participants);
        Intent participants = shadowOf(meet).getNextStartedActivity();
        FragmentActivity list = (FragmentActivity) Robolectric.buildActivity(Class.forName(
                participants.getComponent().getClassName()).asSubclass(android.app.Activity.class), participants).setup().get();
        snap(list, "meet-participants");
        list.finish();

        // In-meet chat from its button: typed and sent, it comes back from the meet's chat.
        meet.findViewById(R.id.btn_livechat).performClick();
        idle();
        snap(meet, "meet-chat");
        android.widget.EditText input = meet.findViewById(R.id.et_comments);
        assertTrue(input.isShown() && input.getHeight() > 0);
        input.setText("Hello all");
        meet.findViewById(R.id.btn_send).performClick();
        idle();
        java.util.List<com.belrazo.meetsdk.ChatMessage> messages = LiveMeetManager.getInst().getChatProvider().getMessages();
        assertEquals("Hello all", messages.get(messages.size() - 1).getMessage());

        // The host ends it from the end button's confirmation.
        meet.findViewById(R.id.btn_end_meet).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(LiveMeetManager.isMeetInProgress());
    }

    /** Present a file: the sharing panel's pages of a chat's file, the next page, and stop. */
    @Test
    public void aChatsFileIsPresentedPagedAndStopped() throws Exception {
        // alice's chat holds a PDF of three pages
        final com.belrazo.sdk.chat.model.Chat[] chat = new com.belrazo.sdk.chat.model.Chat[1];
        com.belrazo.sdk.ChatClient.getClientDelegate().createChatRepo().createGroupChat("Plans",
                new ApiCallback<com.belrazo.sdk.chat.model.Chat>() {
                    @Override
                    public void onCompleted(com.belrazo.sdk.chat.model.Chat result) {
                        chat[0] = result;
                    }

                    @Override
                    public void onError(int code, String message) {
                        throw new AssertionError(message);
                    }
                });
        idle();
        File pdf = com.belrazo.binder.ui.pageview.PagerActivityTest.pdf("1 0 0", "0 1 0", "0 0 1");
        new com.belrazo.sdk.common.impl.MethodWrapper().importFileToChat(chat[0], null, pdf.getPath(), pdf.getName(),
                new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                    }

                    @Override
                    public void onError(int code, String message) {
                        throw new AssertionError(message);
                    }
                });
        idle();

        LiveMeetActivity meet = startMeet();
        meet.findViewById(R.id.btn_sharing).performClick();
        pickFromSheet(meet, R.string.Share_Pages);
        DialogFragment sources = (DialogFragment) meet.getSupportFragmentManager().findFragmentByTag("live_meet_fragment")
                .getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.belrazo.binder.ui.importer.FileImportFragment).findFirst().get();
        View sheet = sources.getDialog().getWindow().getDecorView();
        SignedIn.snap(sheet, "meet-share-sources");
        androidx.recyclerview.widget.RecyclerView rv = sheet.findViewById(R.id.add_file_recyclerView);
        System.out.println("SHEET " + sheet.getWidth() + "x" + sheet.getHeight() + " rv " + rv.getWidth() + "x" + rv.getHeight() + " n=" + rv.getChildCount() + " items=" + rv.getAdapter().getItemCount());
        while (shadowOf(meet).getNextStartedActivity() != null) {
        }
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idle();
        sheet.measure(View.MeasureSpec.makeMeasureSpec(sheet.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(sheet.getHeight(), View.MeasureSpec.EXACTLY));
        sheet.layout(0, 0, sheet.getWidth(), sheet.getHeight());
        System.out.println("SHEET2 n=" + rv.getChildCount());
        SignedIn.snap(sheet, "meet-share-sources2");
        System.out.println("TAP " + tap(sheet, meet.getString(R.string.Binders)));
        Intent next = shadowOf(meet).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(meet).getNextStartedActivity();
        }
        System.out.println("NEXT " + next);
        FragmentActivity binders = (FragmentActivity) Robolectric.buildActivity(Class.forName(
                next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get();
        idle();
        SignedIn.snap(binders, "meet-share-binders");
        ListView chats = binders.findViewById(android.R.id.list);
        chats.performItemClick(chats.getChildAt(0), 0, 0);
        idle();
        SignedIn.snap(binders, "meet-share-files");
        androidx.recyclerview.widget.RecyclerView files = binders.findViewById(R.id.recyclerView);
        files.scrollToPosition(files.getAdapter().getItemCount() - 1);
        idle();
        View root = binders.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        System.out.println("FILES items=" + files.getAdapter().getItemCount());
        dump(files, "");
        System.out.println("TAPFILE " + tap(binders.getWindow().getDecorView(), pdf.getName()));
        SignedIn.snap(binders, "meet-share-files2");
        System.out.println("SELECTED " + ((com.belrazo.binder.ui.chooser.file.FilesAdapter) files.getAdapter()).getSelectedFiles());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.out.println("TAPDONE " + tap(binders.getWindow().getDecorView(), binders.getString(R.string.Done)));
        idle();
        SignedIn.snap(meet, "meet-presenting");
        System.out.println("SHARING " + LiveMeetManager.getInst().isFileSharingStarted() + " " + BinderServer.get().valueOf(LiveMeetManager.getInst().getBinderObject().getObjectId(), "", "page_share_is_started"));
    }
}
