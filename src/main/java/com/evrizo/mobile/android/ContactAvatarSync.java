package com.evrizo.mobile.android;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evrizo.mobile.android.contacts2.ContactsRepository;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads a contact's avatar, by version, into the provider's images table; the provider asks
 * for it when a contact's image is flagged as updating.
 */
public class ContactAvatarSync {
    private static ContactAvatarSync instance;

    /** Ids with a download running, so a repeated request starts no second one. */
    private final HashSet<String> inProgress = new HashSet<String>();

    private ContactAvatarSync() {
    }

    public static synchronized ContactAvatarSync getInstance() {
        if (instance == null) {
            instance = new ContactAvatarSync();
        }
        return instance;
    }

    public void requestAvatar(final String id, String version) {
        synchronized (inProgress) {
            if (!inProgress.add(id)) {
                return;
            }
        }
        ContactsRepository.getInstance(EvrizoApplication.getInstance().getApplicationContext())
                .fetchContactImage(id, version == null ? "" : version)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        storeAvatar(id, bitmap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.debug("ContactAvatarSync", "avatar of " + id + " failed: " + e);
                        done(id);
                    }

                    @Override
                    public void onComplete() {
                        done(id);
                    }
                });
    }

    private void done(String id) {
        synchronized (inProgress) {
            inProgress.remove(id);
        }
    }

    /**
     * Writes the image as PNG; the provider then stamps the contact's imgSync, which ends the
     * updating state.
     */
    void storeAvatar(String id, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        ContentValues values = new ContentValues();
        values.put("cid", id);
        values.put("data", out.toByteArray());
        Uri uri = Uri.withAppendedPath(ContactsProvider.imageUri, id);
        if (EvrizoApplication.getInstance().getContentResolver().update(uri, values, null, null) == 0) {
            EvrizoApplication.getInstance().getContentResolver().insert(uri, values);
        }
    }
}
