package com.evrizo.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Runtime permissions: the combined request, and contacts counting as granted only as a whole. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsHandlerTest {

    @Test
    public void requestsEachTypesPermissionsUnderTheCallersCode() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        PermissionsHandler.getInstance().requestPermissions(activity,
                new PermissionsHandler.PermissionType[]{PermissionsHandler.PermissionType.Contacts,
                        PermissionsHandler.PermissionType.MinimizedCallView, PermissionsHandler.PermissionType.Phone}, 7);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE},
                request.requestedPermissions);
    }

    @Test
    public void contactsAreGrantedOnlyWithAllThreePermissions() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionsHandler handler = PermissionsHandler.getInstance();

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        assertFalse(handler.isContactsGranted(app));

        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        assertTrue(handler.isContactsGranted(app));
        assertFalse("no context counts as not granted", handler.isContactsGranted(null));
    }
}
