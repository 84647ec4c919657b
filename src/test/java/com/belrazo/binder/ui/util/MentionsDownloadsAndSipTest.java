package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Mentioning chat members in a text, saving a file to Downloads, and reading a call peer's SIP
 * address.
 */
@RunWith(RobolectricTestRunner.class)
public class MentionsDownloadsAndSipTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static <T> Interactor.Callback<T> into(final List<T> got) {
        return new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T result) {
                got.add(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        };
    }

    @Test
    public void theMembersNamedAfterAnAtAreMentionedAndBotsKeepThemListed() {
        String orgId = BinderServer.get().addOrg("Evrizo", "phone-app", "s3cret");
        BinderSdkConfig config = new BinderSdkConfig();
        config.domainUrl = "https://" + BinderServer.HOST;
        config.domainWss = "wss://" + BinderServer.HOST + ":443";
        config.cachePath = app.getCacheDir().getPath();
        SdkFactory.createBinderSdk(config);
        new LoginInteractorImpl().loginWithOrgId("phone-app", "s3cret", orgId, "alice", into(new ArrayList<Void>()));
        List<UserBinder> chats = new ArrayList<>();
        new UserBindersInteractorImpl().createBinder("Plans", into(chats));
        shadowOf(Looper.getMainLooper()).idle();
        InviteesVO invitees = new InviteesVO();
        invitees.setUniqueIds(Collections.singletonList("bob"));
        new UserBindersInteractorImpl().inviteMembers(chats.get(0), invitees, 200, null, true, true, into(new ArrayList<Void>()));
        shadowOf(Looper.getMainLooper()).idle();
        BinderObject binder = new BinderObject();
        binder.setObjectId(chats.get(0).getBinderId());
        List<BinderMember> members = binder.getMembers();

        MentionedPeopleAdapter<BinderMember> adapter = new MentionedPeopleAdapter<>(app, new ArrayList<BinderMember>());
        MentionedPeopleUtil.addBinderMembers(adapter, members);
        Bot bot = new Bot();
        bot.setName("helper");
        MentionedPeopleUtil.addBots(adapter, Collections.singletonList(bot));
        assertEquals(3, adapter.getCount());

        String bobId = members.get(1).getUserId();
        assertEquals(Collections.singletonList(bobId),
                MentionedPeopleUtil.getMentionedUserIds("@bob please check, and @bob again", members));
        assertTrue(MentionedPeopleUtil.getMentionedUserIds("bob without an at", members).isEmpty());
    }

    @Test
    public void aBotsRowShowsItsName() {
        MentionedPeopleAdapter<Bot> adapter = new MentionedPeopleAdapter<>(app, new ArrayList<Bot>());
        Bot bot = new Bot();
        bot.setName("helper");
        MentionedPeopleUtil.addBots(adapter, Collections.singletonList(bot));
        View row = adapter.getView(0, null, new FrameLayout(app));
        assertEquals("helper", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aDownloadIsQueuedIntoDownloadsUnderACleanedName() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

        assertTrue(DownloadUtils.download(app, "https://files.test/board/1?t=abc", "Q3: plan/v2.pdf"));
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("Q3_ plan_v2.pdf", shadowOf(request).getTitle().toString());
        assertFalse(DownloadUtils.download(app, "", "empty.pdf"));
    }

    @Test
    public void aSipAddressGivesItsDisplayNameUserAndPhoneNumber() {
        SipUri.ParsedSipContactInfos peer = SipUri.parseSipContact("\"Ann\" <sip:+1555010@gw.test:5060;transport=udp>");
        assertEquals("Ann", peer.displayName);
        assertEquals("+1555010", SipUri.getPhoneNumber(peer));
        assertEquals("+1555010@gw.test", peer.getContactAddress());

        SipUri.ParsedSipContactInfos named = SipUri.parseSipContact("sip:alice@gw.test");
        assertEquals("alice", named.userName);
        assertNull(SipUri.getPhoneNumber(named));
        assertNull(SipUri.parseSipContact(null).userName);
    }
}
