// Stand-in for com.google.firebase:firebase-iid (FirebaseInstanceId), the push service's device
// registration. The served library gets its id and token only from Google's servers, which can't
// be had here, so this makes them on the device: one id and one token per run of the app, handed to
// the phone system's push settings as the real token would be. No push ever arrives through them.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String id = UUID.randomUUID().toString();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    public String getToken() {
        return token;
    }

    /** The token for another sender: this device has one token for all. */
    public String getToken(String senderId, String scope) throws IOException {
        return token;
    }
}
