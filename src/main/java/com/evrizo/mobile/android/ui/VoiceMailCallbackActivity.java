/*
 * Shows a calling screen for a voice mail callback and asks the server to place the call. onCreate
 * reads the callback URL, number, contact id and display name from the intent, posts to the URL on
 * a background AsyncTask, and loads the contact's photo. The screen then closes itself on the
 * first of these: the phone going off-hook, a ringing call ending, the activity being paused, or
 * 30 seconds after onResume. onStart and onStop pair the broadcast receiver's registration, and
 * onCreate and onDestroy pair the call-state listener.
 */
package com.evrizo.mobile.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.io.IOException;

public class VoiceMailCallbackActivity extends AppCompatActivity {
    private String callbackUrl;
    private String number;
    private String displayName;
    private String contactId;
    private TelephonyManager telephonyManager;
    /**
     * Only saved to and restored from instance state in this class.
     */
    private boolean hasCalled;
    /**
     * Created anew in each onResume; its 30 s runnable finishes the activity.
     */
    protected Handler timeoutHandler = null;

    /**
     * Receives "CALLBACK_SUCCESS" broadcasts between onStart and onStop, and posts its handling to
     * the UI thread.
     */
    BroadcastReceiver callbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String action = intent.getAction();
                    if ("CALLBACK_SUCCESS".equals(action)) {
                        intent.getBooleanExtra("state", true);

                    }
                }
            });
        }
    };

    /**
     * Looks up a contact photo off the main thread and puts it into an ImageView, falling back to
     * ic_avatar.
     */
    public class ContactPhotoLoader extends AsyncTask<Void, Void, Drawable> {
        private Context context;
        private String contactId;
        private ImageView imageView;

        public ContactPhotoLoader(Context context, String contactId, ImageView imageView) {
            super();
            this.imageView = imageView;
            this.contactId = contactId;
            this.context = context;
        }

        /**
         * Queries ContactsProvider.imageUri with the contact id appended and decodes the "data"
         * blob of the first row into a drawable. A missing context, an empty result, a missing
         * column or null data all give null. The finally block closes the cursor on every path.
         */
        @Override
        protected Drawable doInBackground(Void... params) {
            if (context == null) return null;

            Cursor cursor = null;
            try {
                Uri uri = ContactsProvider.imageUri;
                Uri contactUri = Uri.withAppendedPath(uri, contactId);
                cursor = context.getContentResolver()
                        .query(contactUri, null, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    byte[] data = null;
                    if (cursor.getColumnIndex("data") != -1) {
                        data = cursor.getBlob(cursor.getColumnIndex("data"));
                    }
                    if (data != null) {
                        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread, so touching the view is allowed here.
         */
        @Override
        protected void onPostExecute(Drawable result) {
            if (this.imageView != null) {
                if (result != null) {
                    this.imageView.setImageDrawable(result);
                } else {
                    this.imageView.setImageResource(R.drawable.ic_avatar);
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout is inflated with it.
        setTheme(R.style.MyActionbarTheme);

        ActionBar supportActionBar = getSupportActionBar();

        supportActionBar.hide();
        setContentView(R.layout.calling);
        TextView statusView = (TextView) findViewById(R.id.TextView01);
        statusView.setText(getString(R.string.call_setup_settings_callback));

        callbackUrl = getIntent().getStringExtra("callbackUrl");
        number = getIntent().getStringExtra("number");
        contactId = getIntent().getStringExtra("contact.id");
        displayName = getIntent().getStringExtra("displayname");

        // append the ticket when the URL carries no query yet
        String requestString = callbackUrl;
        // Example: a URL ending in /callback becomes /callback?t= followed by the stored value,
        // while a URL that already contains "?" is sent unchanged.
        if(requestString.indexOf("?") == -1) {
            try {
                requestString += "?t=" + PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.Ticket, "");
            }
            catch(IllegalArgumentException ex)
            {
                finish();
            }
        }

        // The POST is network I/O, so it runs off the main thread; the response goes to
        // onCallbackResponse and an IOException to onCallbackError, both still on that background
        // thread.
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... requestUrlArray) {
                HttpResponse response = null;
                String requestUrl = requestUrlArray[0];

                try {
                    response = HttpClient.getInstance().postUrl(requestUrl, null, null);
                    onCallbackResponse(response);
                } catch (IOException e) {
                    onCallbackError(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }
        }.execute(requestString);

        //监听Phone是否没电话有来电
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Paired with the LISTEN_NONE call in onDestroy.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        TextView name = (TextView) findViewById(R.id.calling_name);
        name.setText(getResources().getString(R.string.voice_mail_title)+displayName);
        ImageView image = (ImageView) findViewById(R.id.Calling_contact);
        // A known contact id loads its photo in the background. Otherwise, given a number and the
        // contacts permission, the photo is looked up by number through PhoneLookup on this thread
        // and shown from its photo_uri column.
        if (contactId != null) {
            image.setTag(contactId);
            new ContactPhotoLoader(this, contactId, image).execute();
        } else if (!TextUtils.isEmpty(number) && PermissionsHandler.getInstance().isContactsGranted(this)) {
            Uri contactsUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = getContentResolver().query(contactsUri, null, null, null, null);
            if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("photo_uri"))) {
                image.setImageURI(Uri.parse(cursor.getString(cursor.getColumnIndex("photo_uri"))));
            }
            cursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause closes this screen; the isFinishing check avoids a second finish call.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads back the keys written by onSaveInstanceState: "number" holds callbackUrl and
        // "contact" holds contactId.
        callbackUrl = savedInstanceState.getString("number");
        contactId = savedInstanceState.getString("contact");
        hasCalled = savedInstanceState.getBoolean("hasCalled");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();



        // Each resume posts a new timeout of 30 * 1000 ms that finishes the activity.
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }

        }, 30 * 1000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("number", callbackUrl);
        outState.putString("contact", contactId);
        outState.putBoolean("hasCalled", hasCalled);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Undone in onStop, so the receiver is live only while the activity is visible.
        registerReceiver(callbackReceiver, new IntentFilter("CALLBACK_SUCCESS"));

    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(callbackReceiver);
    }
    
    PhoneStateListener phoneStateListener = new PhoneStateListener() {

        // Last state seen, used to pick out a ringing call that ended; it starts at 0, which
        // equals CALL_STATE_IDLE.
        private int lastState;

        @Override
        public void onCallStateChanged(int state, String ignored) {
            // Example: RINGING followed by IDLE means an incoming call ended, so the screen
            // closes, while IDLE after IDLE does not close it. OFFHOOK, a call in progress, always
            // closes it.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                        finish();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    finish();
                    break;
            }
            lastState = state;
            super.onCallStateChanged(state, ignored);
        }
    };

    /**
     * Called on the AsyncTask's background thread, so it must not touch views.
     */
    public void onCallbackResponse(HttpResponse httpResponse) {

        Logger2.log("CallbackCallActivity", "onResponse:" + httpResponse.getMessage());
 
    }

    /**
     * Called on the background thread when the POST throws IOException.
     */
    public void onCallbackError(Throwable e) {
    }
}
