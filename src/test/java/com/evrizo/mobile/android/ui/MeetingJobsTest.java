package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.SignedIn.idle;
import static com.evrizo.mobile.android.ui.SignedIn.snap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.pageview.PagerActivityTest;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.MethodWrapper;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.belrazo.MeetActivity;
import com.belrazo.sdk2.meet.MeetCall;

import java.io.File;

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

    /** Starts the screen that intent names, as the system does. */
    private FragmentActivity show(Intent intent) throws ClassNotFoundException {
        FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(Class.forName(
                intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup().get();
        idle();
        return screen;
    }

    /** Starts a meet as the chat's and Rooms' meet buttons do, and opens the screen Navigator asks for. */
    private LiveMeetActivity startMeet() throws ClassNotFoundException {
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
        return (LiveMeetActivity) show(shadowOf(main).getNextStartedActivity());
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
    private static void pickMore(FragmentActivity meet, int titleId) {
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
        view = find(view, text);
        while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view != null) {
            view.performClick();
            idle();
        }
        return view != null;
    }

    /** The text view under view that shows text, or null. */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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

    /** A group chat with bob (made as alice's other device would), opened from Rooms by a tap; its screen. */
    private View openChatWithBob(String topic) throws Exception {
        ChatScreenJobsTest.Result<Chat> chat = new ChatScreenJobsTest.Result<>();
        ChatClient.getClientDelegate().createChatRepo().createGroupChat(topic, chat);
        idle();
        chat.value.getChatDetail().inviteMembers(PreferenceStore.getInstance().getString(
                PreferenceStore.PreferenceKey.CollaborationOrgId, ""), java.util.Arrays.asList("bob@example.test"),
                new ChatScreenJobsTest.Result<>());
        idle();
        RecyclerView rooms = SignedIn.open(main, "Rooms", 500).getView().findViewById(R.id.rv_chat_list);
        SignedIn.loopUntil(() -> ChatScreenJobsTest.findRow(rooms, topic) != null);
        ChatScreenJobsTest.findRow(rooms, topic).performClick();
        SignedIn.idle(300);
        return SignedIn.shown(main).getView();
    }

    /** A group chat's Meet starts a meet with bob rung in it, its audio joined; its voice control mutes and unmutes. */
    @Test
    public void aGroupChatsMeetStartsAMeetWithItsMembersWhoseVoiceMutesAndUnmutes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openChatWithBob("Plans").findViewById(R.id.btn_chat_meet).performClick();
        idle();
        assertTrue(LiveMeetManager.isMeetInProgress());
        String board = LiveMeetManager.getInst().getBinderObject().getObjectId();
        assertEquals("Plans", BinderServer.get().valueOf(board, "", "topic"));
        java.util.List<String> rosters = BinderServer.get().itemsOf(board, "rosters");
        assertEquals(2, rosters.size());
        assertEquals("bob@example.test", BinderServer.get().valueOf(
                (String) BinderServer.get().valueOf(board, rosters.get(1), "user_id"), "", "email"));
        LiveMeetActivity meet = (LiveMeetActivity) show(shadowOf(main).getNextStartedActivity());
        snap(meet, "meet-from-a-chat");
        View voice = meet.findViewById(R.id.btn_voice);
        assertEquals("unmuted", voice.getContentDescription());
        voice.performClick();
        idle();
        assertEquals("muted", voice.getContentDescription());
        voice.performClick();
        idle();
        assertEquals("unmuted", voice.getContentDescription());
        endMeet(meet);
    }

    /**
     * A chat's Call rings bob: the call screen shows him, "Calling…" and its controls with words;
     * hung up unanswered, it says "Call canceled" and closes.
     */
    @Test
    public void anUnansweredCallFromAChatShowsItsCalleeAndClosesWhenHungUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        openChatWithBob("Lunch").findViewById(R.id.btn_chat_call).performClick();
        idle();
        LiveMeetActivity call = (LiveMeetActivity) show(shadowOf(main).getNextStartedActivity());
        snap(call, "call-outgoing");
        for (String shown : new String[] {"Bob Baker", call.getString(R.string.Calling_)}) {
            View text = find(call.getWindow().getDecorView(), shown);
            android.graphics.Rect onScreen = new android.graphics.Rect();
            assertTrue(shown, text != null && text.isShown() && text.getGlobalVisibleRect(onScreen) && onScreen.height() > 0);
        }
        call.findViewById(R.id.btn_end_meet).performClick();
        idle();
        assertNotNull(find(call.getWindow().getDecorView(), call.getString(R.string.UC_Call_canceled)));
        // two seconds on, it closes (the screen, here its task's root, clears its task)
        Intent[] closing = new Intent[1];
        SignedIn.loopUntil(() -> call.isFinishing() || (closing[0] = shadowOf(call).getNextStartedActivity()) != null
                && com.belrazo.binder.ui.common.ExitActivity.class.getName().equals(closing[0].getComponent().getClassName()));
    }

    /** Join by phone: meet now from Rooms, then the meet screen's dial-in entry lists the bridge's numbers and PIN. */
    @Test
    public void joinByPhoneListsTheMeetsDialInNumbersAndPin() throws Exception {
        SignedIn.open(main, "Rooms", 800).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(
                com.evrizo.mobile.android.R.id.menu_meet_now));
        idle();
        View form = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("meet_now")).getView();
        ((android.widget.EditText) form.findViewById(com.evrizo.mobile.android.R.id.editText)).setText("Stand-up");
        android.widget.AutoCompleteTextView participants = form.findViewById(com.evrizo.mobile.android.R.id.participants_edit_text);
        participants.requestFocus();
        participants.setText("Bob");
        SignedIn.loopUntil(() -> participants.getAdapter().getCount() > 0);
        CollaborationSignInTest.tapFirstSuggestion(main, participants);
        form.findViewById(com.evrizo.mobile.android.R.id.ok_button).performClick();
        Intent[] join = new Intent[1];
        SignedIn.loopUntil(() -> (join[0] = shadowOf(main).getNextStartedActivity()) != null && join[0].getComponent() != null
                && MeetActivity.class.getName().equals(join[0].getComponent().getClassName()));
        MeetActivity meet = Robolectric.buildActivity(MeetActivity.class, join[0]).setup().get();
        SignedIn.loopUntil(() -> LiveMeetManager.isMeetInProgress());
        idle();
        shadowOf(meet).clickMenuItem(com.evrizo.mobile.android.R.id.conference_dial_in);
        idle();
        AlertDialog dialIn = (AlertDialog) ShadowDialog.getLatestDialog();
        SignedIn.snap(dialIn.getWindow().getDecorView(), "meet-dial-in");
        String message = String.valueOf(((TextView) dialIn.findViewById(android.R.id.message)).getText());
        String pin = ((com.evrizo.engine.sdk.conference.Conference) join[0].getParcelableExtra("conference")).getPincode();
        assertTrue(message, message.contains("+4930999100\n+4940999100") && message.contains("PIN: " + pin));
        endMeet(meet);
    }

    /**
     * The meet's own controls, tapped in turn: video, screen share, record, participants, chat, end (its voice
     * control mutes and unmutes in the group chat's meet test, joins audio in MeetJobsTest).
     */
    @Test
    public void theMeetControlsShowVideoShareRecordListChatAndEnd() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        // The device has a front camera.
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        LiveMeetActivity meet = startMeet();
        snap(meet, "meet");
        assertTrue(meet.findViewById(R.id.btn_voice).getHeight() > 0 && meet.findViewById(R.id.btn_more).getHeight() > 0);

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
        FragmentActivity list = show(participants);
        snap(list, "meet-participants");
        list.finish();

        // In-meet chat from its button: typed and sent, it comes back from the meet's chat.
        meet.findViewById(R.id.btn_livechat).performClick();
        idle();
        snap(meet, "meet-chat");
        android.widget.EditText input = meet.findViewById(R.id.et_comments);
        assertTrue(input.isShown() && input.getHeight() > 0);
        input.setText("Hello all");
        idle();
        snap(meet, "meet-chat-typed");
        assertTrue(meet.findViewById(R.id.btn_send).getHeight() > 0);
        meet.findViewById(R.id.btn_send).performClick();
        idle();
        java.util.List<com.belrazo.meetsdk.ChatMessage> messages = LiveMeetManager.getInst().getChatProvider().getMessages();
        assertEquals("Hello all", messages.get(messages.size() - 1).getMessage());
        assertEquals(messages.size(), ((ListView) meet.findViewById(android.R.id.list)).getAdapter().getCount());

        // The host ends it from the end button's confirmation; the meet screen, its task's root, clears its task.
        endMeet(meet);
        assertFalse(LiveMeetManager.isMeetInProgress());
        assertEquals(com.belrazo.binder.ui.common.ExitActivity.class.getName(),
                shadowOf(meet).getNextStartedActivity().getComponent().getClassName());
    }

    /** The host ends the meet from the end button's confirmation. */
    private static void endMeet(FragmentActivity meet) {
        meet.findViewById(R.id.btn_end_meet).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Present a file: from the sharing panel, Share pages › Binders › alice's chat › its PDF; its pages
     * show, the presenter turns to the next page, then stops.
     */
    @Test
    public void aChatsFileIsPresentedTurnedAndStopped() throws Exception {
        File pdf = PagerActivityTest.pdf("1 0 0", "0 1 0", "0 0 1");
        LiveMeetActivity meet = present(pdf);

        // a copy of it in the meet, its first page shown and shared
        SignedIn.snap(meet, "meet-presenting");
        String board = LiveMeetManager.getInst().getBinderObject().getObjectId();
        BinderPager pager = meet.findViewById(R.id.pager);
        CorePagerAdapter pages = (CorePagerAdapter) pager.getAdapter();
        assertTrue(LiveMeetManager.getInst().isFileSharingStarted() && pager.isShown());
        BinderPage shown = (BinderPage) pages.getPage(pager.getCurrentItem());
        assertEquals(shown.getId(), BinderServer.get().valueOf(board, "", "page_share_sharing_page"));
        assertEquals(pdf.getName(), BinderServer.get().valueOf(board, shown.getId(), "name"));
        assertEquals(3L, BinderServer.get().valueOf(board, shown.getFile().getId(), "page_count"));

        // the presenter swipes on to the next page, which everyone is shown
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        idle();
        shown = (BinderPage) pages.getPage(pager.getCurrentItem());
        assertEquals(shown.getId(), BinderServer.get().valueOf(board, "", "page_share_sharing_page"));
        assertEquals(2, BinderServer.get().valueOf(board, shown.getId(), "page_number"));

        meet.findViewById(R.id.btn_sharing).performClick();
        pickFromSheet(meet, R.string.Stop_Sharing);
        assertFalse(LiveMeetManager.getInst().isFileSharingStarted());
        assertEquals(false, BinderServer.get().valueOf(board, "", "page_share_is_started"));
        endMeet(meet);
    }

    /**
     * The presented page's panel, touched by a finger through the meet's window: its rows lie between the meet's
     * bars and each shown control says what it does; Annotate opens the drawing tools, a pen stroke stays after
     * Done, Delete asks and after OK the page is gone, and no touch reached Audio, Speaker, Minimize or Share.
     */
    @Test
    public void aPresentedPageIsAnnotatedAndDeletedByTouch() throws Exception {
        LiveMeetActivity meet = present(PagerActivityTest.pdf("1 1 1", "1 1 0"));
        String board = LiveMeetManager.getInst().getBinderObject().getObjectId();
        CorePagerAdapter pages = (CorePagerAdapter) ((BinderPager) meet.findViewById(R.id.pager)).getAdapter();
        BinderPage page = (BinderPage) pages.getPage(0);
        View panel = (View) meet.findViewById(R.id.page_detail_main_toolbar).getParent();
        SignedIn.snap(meet, "meet-presenting-panel");
        assertWordsBetweenBars(meet, panel);

        touch(meet, meet.findViewById(R.id.page_annotation));
        assertTrue(meet.findViewById(R.id.annotation_buttons).isShown());
        SignedIn.snap(meet, "meet-presenting-tools");
        assertWordsBetweenBars(meet, panel);
        touch(meet, meet.findViewById(R.id.annotation_draw));
        assertTrue(meet.findViewById(R.id.page_annotation_done).isShown());
        PagerActivityTest.stroke(pages.getPrimaryItem().getView());
        SignedIn.snap(meet, "meet-presenting-drawn");
        assertWordsBetweenBars(meet, panel);
        touch(meet, meet.findViewById(R.id.page_annotation_done));
        SignedIn.loopUntil(() -> Long.valueOf(1).equals(BinderServer.get().valueOf(board, page.getId(), "elements_count")));

        touch(meet, meet.findViewById(R.id.detail_page_delete));
        Intent asking = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.belrazo.binder.ui.util.MXAlertDialog.class.getName(), asking.getComponent().getClassName());
        Robolectric.buildActivity(com.belrazo.binder.ui.util.MXAlertDialog.class, asking).setup();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.loopUntil(() -> !BinderServer.get().itemsOf(board, "pages").contains(page.getId()));
        assertEquals(-1, pages.getPagePosition(page));

        assertEquals("unmuted", meet.findViewById(R.id.btn_voice).getContentDescription());
        assertNull(meet.getSupportFragmentManager().findFragmentByTag("action_sheet"));
        assertFalse(meet.isFinishing());
        endMeet(meet);
    }

    /**
     * Pen strokes drawn sideways by finger on a presented page, one each way: each draws in full and the shared page
     * stays until Done; after Done and video turned on (its frame shown over the page) and off (the frame gone), a
     * swipe from its lower right corner turns the page, which shows none of the first page's strokes, and back.
     */
    @Test
    public void sidewaysPenStrokesDrawOnTheirPageAndTurnItOnlyAfterDone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        LiveMeetActivity meet = present(PagerActivityTest.pdf("1 1 1", "1 1 0"));
        String board = LiveMeetManager.getInst().getBinderObject().getObjectId();
        BinderPager pager = meet.findViewById(R.id.pager);
        CorePagerAdapter pages = (CorePagerAdapter) pager.getAdapter();
        View first = pages.getPrimaryItem().getView();
        String firstId = pages.getPage(0).getId();
        touch(meet, meet.findViewById(R.id.page_annotation));
        touch(meet, meet.findViewById(R.id.annotation_draw));
        swipe(meet, pager, 0.15f, 0.7f, 0.3f);
        int drawn = PagerActivityTest.strokePixels(first);
        swipe(meet, pager, 0.7f, 0.15f, 0.7f);
        SignedIn.snap(meet, "meet-presenting-sideways");
        assertTrue(drawn + " then " + PagerActivityTest.strokePixels(first), drawn > first.getWidth() / 2
                && PagerActivityTest.strokePixels(first) - drawn > first.getWidth() / 2);
        assertEquals(firstId, BinderServer.get().valueOf(board, "", "page_share_sharing_page"));

        touch(meet, meet.findViewById(R.id.page_annotation_done));
        SignedIn.loopUntil(() -> Long.valueOf(2).equals(BinderServer.get().valueOf(board, firstId, "elements_count")));
        View frame = meet.findViewById(R.id.video_container_presenting);
        touch(meet, meet.findViewById(R.id.btn_video));
        pickFromSheet(meet, R.string.Front_Camera);
        SignedIn.snap(meet, "meet-presenting-video");
        assertTrue(frame.isShown());
        touch(meet, meet.findViewById(R.id.btn_video));
        pickFromSheet(meet, R.string.stop_my_video);
        assertFalse(frame.isShown());
        swipe(meet, pager, 0.9f, 0.3f, 0.75f);
        SignedIn.snap(meet, "meet-presenting-next-page");
        assertEquals(pages.getPage(1).getId(), BinderServer.get().valueOf(board, "", "page_share_sharing_page"));
        assertEquals(0, PagerActivityTest.strokePixels(pages.getPrimaryItem().getView()));
        swipe(meet, pager, 0.7f, 1f, 0.75f);
        assertEquals(firstId, BinderServer.get().valueOf(board, "", "page_share_sharing_page"));
        endMeet(meet);
    }

    /** Each control shown on the panel says what it does, and lies clear of the meet's bars. */
    private static void assertWordsBetweenBars(FragmentActivity meet, View panel) {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.Collections.singleton(panel));
        while (!views.isEmpty()) {
            View view = views.pop();
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.push(((ViewGroup) view).getChildAt(i));
            }
            if ((view instanceof android.widget.ImageView || view instanceof android.widget.CompoundButton) && view.isClickable() && view.isShown()) {
                String name = meet.getResources().getResourceEntryName(view.getId());
                assertTrue(name + " has no word", view instanceof TextView ? ((TextView) view).getText().length() > 0 : showsWord(view));
                for (int bar : new int[] {R.id.action_bar_header, R.id.action_bar_footer}) {
                    assertFalse(name + " under a bar", onScreen(view).intersect(onScreen(meet.findViewById(bar))));
                }
            }
        }
    }

    /** A finger's tap on the control through the window: whichever view lies on top there takes it. */
    private static void touch(FragmentActivity screen, View control) {
        android.graphics.Rect at = onScreen(control);
        long t = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
        idle();
    }

    /** A finger drawn through the window across the pager, at a fraction of its height, between fractions of its width. */
    private static void swipe(FragmentActivity screen, View pager, float from, float to, float down) {
        android.graphics.Rect at = onScreen(pager);
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            float x = at.left + at.width() * (from + (to - from) * Math.min(i, 10) / 10), y = at.top + at.height() * down + i * 3;
            screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, i == 0 ? 0 : i == 11 ? 1 : 2, x, y, 0));
        }
        // a second of the screen's frames, through which a turned page scrolls to rest
        View window = screen.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            window.draw(canvas);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        PagerActivityTest.settle();
    }

    /** The view's place in its window. */
    private static android.graphics.Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Whether the control draws a word under its image: dark text in its bottom padding. */
    private static boolean showsWord(View control) {
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(control.getWidth(), control.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        control.draw(new android.graphics.Canvas(drawn));
        for (int y = control.getHeight() - control.getPaddingBottom(); y < control.getHeight() && control.getPaddingBottom() > 0; y++) {
            for (int x = 0; x < control.getWidth(); x++) {
                int c = drawn.getPixel(x, y);
                if (android.graphics.Color.alpha(c) > 0x80 && Math.max(android.graphics.Color.red(c), Math.max(android.graphics.Color.green(c), android.graphics.Color.blue(c))) < 0x70) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A group chat and its PDF of alice's making, presented in her meet from Share pages › Binders › the chat › the PDF. */
    private LiveMeetActivity present(File pdf) throws Exception {
        final Chat[] chat = new Chat[1];
        ChatClient.getClientDelegate().createChatRepo().createGroupChat("Plans", new ApiCallback<Chat>() {
            @Override
            public void onCompleted(Chat result) {
                chat[0] = result;
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }
        });
        idle();
        new MethodWrapper().importFileToChat(chat[0], null, pdf.getPath(), pdf.getName(), new ApiCallback<Void>() {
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
        View sources = ((DialogFragment) meet.getSupportFragmentManager().findFragmentByTag("live_meet_fragment")
                .getChildFragmentManager().getFragments().stream().filter(f -> f instanceof FileImportFragment)
                .findFirst().get()).getDialog().getWindow().getDecorView();
        RecyclerView entries = sources.findViewById(R.id.add_file_recyclerView);
        entries.scrollToPosition(entries.getAdapter().getItemCount() - 1);
        layOut(sources);
        SignedIn.snap(sources, "meet-share-sources");
        while (shadowOf(meet).getNextStartedActivity() != null) {
        }
        assertTrue(tap(sources, meet.getString(R.string.Binders)));
        Intent chooser = shadowOf(meet).getNextStartedActivity();
        FragmentActivity picker = show(chooser);
        idle();
        ListView chats = picker.findViewById(android.R.id.list);
        chats.performItemClick(chats.getChildAt(0), 0, 0);
        idle();
        RecyclerView files = picker.findViewById(R.id.recyclerView);
        files.scrollToPosition(files.getAdapter().getItemCount() - 1);
        layOut(picker.getWindow().getDecorView());
        SignedIn.snap(picker, "meet-share-pick-file");
        assertTrue(tap(files, pdf.getName()));
        assertTrue(tap(picker.getWindow().getDecorView(), picker.getString(R.string.Done)));
        idle();
        return meet;
    }

    /** Lays a window out again after its lists scrolled. */
    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    /**
     * Invite from a meeting: the app's meet launcher (a meet joined from Rooms) sets the app's meet
     * settings, which turn invitations off, so neither the participant grid nor the participants
     * screen offers an invite, and no one is invited.
     */
    @Test
    public void theAppsMeetScreenOffersNoInvite() throws Exception {
        String meetKey = BinderServer.get().startMeetFor("alice@example.test", "Planning");
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        BelrazoManager.getInstance(EvrizoApplication.getInstance()).joinMeet(meetKey, null, main, null);
        Intent[] join = new Intent[1];
        SignedIn.loopUntil(() -> (join[0] = shadowOf(main).getNextStartedActivity()) != null && join[0].getComponent() != null
                && MeetActivity.class.getName().equals(join[0].getComponent().getClassName()));
        org.robolectric.android.controller.ActivityController<MeetActivity> opened = Robolectric.buildActivity(
                MeetActivity.class, join[0]).setup();
        MeetActivity launcher = opened.get();
        SignedIn.loopUntil(() -> LiveMeetManager.isMeetInProgress());
        idle();
        SignedIn.snap(launcher, "meet-from-the-launcher");
        View screen = launcher.getWindow().getDecorView();
        assertNotNull(find(screen, "Alice Archer"));
        assertNull(find(screen, launcher.getString(R.string.Invite)));

        pickMore(launcher, R.string.Participants);
        Intent participants = shadowOf(launcher).getNextStartedActivity();
        FragmentActivity list = show(participants);
        idle();
        SignedIn.snap(list, "meet-from-the-launcher-participants");
        View invite = find(list.getWindow().getDecorView(), list.getString(R.string.INVITE));
        assertTrue(invite == null || !invite.isShown());
        assertEquals(1, BinderServer.get().itemsOf(LiveMeetManager.getInst().getBinderObject().getObjectId(), "rosters").size());
        list.finish();
        // ended, the launcher closes (and with it, its meet settings)
        endMeet(launcher);
        assertTrue(launcher.isFinishing());
        opened.pause().stop().destroy();
    }

    /**
     * Invite from a meeting: in a meet opened the SDK's way, INVITE on the participants screen lists
     * the org's members; bob checked and invited is rung in the meet (his roster waits for his answer).
     */
    @Test
    public void aMeetInvitesBobFromItsParticipants() throws Exception {
        LiveMeetActivity meet = startMeet();
        pickMore(meet, R.string.Participants);
        FragmentActivity list = show(shadowOf(meet).getNextStartedActivity());
        assertTrue(tap(list.getWindow().getDecorView(), list.getString(R.string.INVITE)));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView members = picker.getListView();
        int bob = 0;
        while (!"Bob Baker".equals(String.valueOf(members.getAdapter().getItem(bob)))) {
            bob++;
        }
        members.performItemClick(members.getChildAt(bob), bob, bob);
        SignedIn.snap(picker.getWindow().getDecorView(), "meet-invite-picker");
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String board = LiveMeetManager.getInst().getBinderObject().getObjectId();
        java.util.List<String> rosters = BinderServer.get().itemsOf(board, "rosters");
        assertEquals(2, rosters.size());
        String invited = rosters.get(1);
        assertEquals("bob@example.test", BinderServer.get().valueOf(
                (String) BinderServer.get().valueOf(board, invited, "user_id"), "", "email"));
        assertEquals(0, BinderServer.get().valueOf(board, invited, "invite_response"));

        SignedIn.snap(list, "meet-invited-participants");
        assertNotNull(find(list.getWindow().getDecorView(), "Bob Baker"));
        list.finish();
        endMeet(meet);
    }
}
