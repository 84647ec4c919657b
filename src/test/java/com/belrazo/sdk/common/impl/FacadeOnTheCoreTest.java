package com.belrazo.sdk.common.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.common.SDKErrorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the chat SDK's repos rest on, through the interactors that InteractorFactory makes, on the
 * stand-in of the native core: looking a chat up by id, and the SDK error a refused link gets.
 */
@RunWith(RobolectricTestRunner.class)
public class FacadeOnTheCoreTest {
    private String orgId;

    /** What a callback got: the result, or the error code. */
    private static class Result<T> implements Interactor.Callback<T> {
        T value;
        Integer errorCode;

        @Override
        public void onCompleted(T result) {
            value = result;
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
        }
    }

    @Before
    public void setUp() {
        orgId = BinderServer.get().addOrg("Acme", "client-1", "secret-1");
        BinderSdkConfig config = new BinderSdkConfig();
        config.domainUrl = "https://" + BinderServer.HOST;
        config.domainWss = "wss://" + BinderServer.HOST;
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        SdkFactory.createBinderSdk(config);
    }

    private Result<Void> link(String secret) {
        Result<Void> linked = new Result<>();
        // A login interactor of its own: the factory keeps one, bound to the SDK it was first made for.
        new LoginInteractorImpl().loginWithOrgId("client-1", secret, orgId, "ann", linked);
        shadowOf(Looper.getMainLooper()).idle();
        return linked;
    }

    @Test
    public void aChatIsFoundByItsIdAndAnUnknownIdFindsNone() {
        assertNull(link("secret-1").errorCode);
        Result<UserBinder> created = new Result<>();
        InteractorFactory.getInstance().makeUserBindersInteractor().createBinder("Plans", created);
        shadowOf(Looper.getMainLooper()).idle();
        String chatId = created.value.getBinderId();

        assertEquals(chatId, UserBinderUtils.getUserBinder(chatId).getBinderId());
        assertNull(UserBinderUtils.getUserBinder("no-such-chat"));
    }

    @Test
    public void aRefusedLinkIsReportedAsAnInvalidAccount() {
        Result<Void> linked = link("wrong-secret");

        int code = ErrorCodeUtils.convertToSDKErrorCode(linked.errorCode);
        assertEquals(SDKErrorInfo.SDKErrorCode_InvalidAccount, code);
        assertTrue(!ErrorCodeUtils.convertToSDKErrorMessage(code).isEmpty());
    }
}
