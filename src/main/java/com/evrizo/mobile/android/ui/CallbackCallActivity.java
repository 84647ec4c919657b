/*
 * Screen shown while a callback call is being set up. onCreate resolves the display name from the
 * app's own contacts provider, falls back to ContactApi, then to a "contactDTO" extra, and finally
 * to the number itself. onStart registers for "CALLBACK_SUCCESS" broadcasts and starts the
 * callback once, guarded by hasCalled, which is kept in saved state. The screen closes when the
 * phone goes off-hook, when a ring ends unanswered, when it is paused, or 30 seconds after each
 * resume.
 */
package com.evrizo.mobile.android.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.callback.CallbackFailedException;
import com.evrizo.mobile.android.callback.CallbackManager;
import com.evrizo.mobile.android.contacts.ContactApi;
import com.evrizo.mobile.android.contacts2.ContactsLoader;
import com.evrizo.mobile.android.providers.ContactsProvider;

public class CallbackCallActivity extends AppCompatActivity {
    protected Handler timeoutHandler = null;
    private String number;
    private String contactId;
    private TelephonyManager telephonyManager;
    private boolean hasCalled;
    private boolean lookupDone;

    /**
     * Broadcast results are applied through runOnUiThread because they touch views.
     */
    BroadcastReceiver callResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("CALLBACK_SUCCESS".equals(intent.getAction())) {
                        // A missing "state" extra defaults to true, so such a broadcast counts as
                        // success.
                        if (!intent.getBooleanExtra("state", true)) {
                            showError((Throwable) intent.getSerializableExtra("reson"));
                        } else
                            onCallSucceeded();
                    }
                }
            });
        }
    };

    /**
     * Only the two known exception types change the message; any other throwable, or null, leaves
     * the text as it was.
     */
    public void showError(Throwable throwable) {
        TextView errorView = (TextView) findViewById(R.id.calling_to_message);
        if (throwable instanceof CallbackFailedException) {
            if (errorView != null) {
                errorView.setText(R.string.calling_callback_failed);
            }
        } else if (throwable instanceof ActivityNotFoundException) {
            if (errorView != null) {
                errorView.setText(R.string.calling_calldirect_failed);
            }
        }
    }

    public void onCallSucceeded() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before onStart runs, so a recreated activity does not start a second callback.
        if (savedInstanceState != null)
            hasCalled = savedInstanceState.getBoolean("hasCalled");
        setTheme(R.style.MyActionbarTheme);
        if (this.getSupportActionBar() != null)
            getSupportActionBar().hide();
        setContentView(R.layout.calling);
        ((TextView) findViewById(R.id.TextView01)).setText(getString(R.string.call_setup_settings_callback));
        number = getIntent().getStringExtra("number");
        contactId = getIntent().getStringExtra("contact.id");
        Cursor c = null;
        String name = number;
        String[] projections = {"fname", "lname"};
            // Looks up by id when one was passed, otherwise by phone number.
            if (contactId != null)
                c = getContentResolver().query(ContactsProvider.rawContactsUri, projections, "id = ?", new String[]{contactId}, null);
            else
                c = getContentResolver().query(ContactsProvider.rawContactsUri, projections, "pnumber = ?", new
                        String[]{number}, null);
        if (c == null || c.getCount() <= 0) {
            if (c != null) {
                c.close();
            }
            // Both fallback paths set lookupDone whether or not they find a row; this later skips
            // the photo load.
            if (contactId != null) {
                c = ContactApi.getInstance().queryContactsById(getApplicationContext(), contactId, null);
                lookupDone = true;
            } else {
                // A lookup by phone only happens when contacts permission is granted.
                if (PermissionsHandler.getInstance().isContactsGranted(this))
                    c = ContactApi.getInstance().queryContactsByPhone(getApplicationContext(), number, contactId);
                lookupDone = true;
            }
        }

        if(c!=null&&c.getCount()>0){
            c.moveToFirst();
            // The first name is always read. The last name is appended only if its column exists
            // and is not empty, e.g. "Ann" and "Lee" give "Ann Lee".
            name = c.getString(c.getColumnIndex("fname"));
            if(c.getColumnIndex("lname")!=-1) {
                String lName = c.getString(c.getColumnIndex("lname"));
                if (!TextUtils.isEmpty(lName))
                    name += " " + lName;
            }
            // When the screen was started with only a number, the id is taken from a "cid" or "id"
            // column, which can enable the photo load below.
            if(contactId==null){
                if(c.getColumnIndex("cid")!=-1)
                    contactId = c.getString(c.getColumnIndex("cid"));
                else if(c.getColumnIndex("id")!=-1)
                    contactId = c.getString(c.getColumnIndex("id"));

            }
        } else {
            // Fallback when no row was found. If the extra has a last name but no first name, the
            // name becomes the number plus the last name, e.g. "555123 Lee".
            ContentValues contactDTO = getIntent().getParcelableExtra("contactDTO");
            if (contactDTO != null) {
                String fName = contactDTO.getAsString("fname");
                if (!TextUtils.isEmpty(fName))
                    name = fName;
                String lName = contactDTO.getAsString("lname");
                if (!TextUtils.isEmpty(lName))
                    name += " " + lName;
            }
        }
        if (c != null)
            c.close();

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Registered here and removed in onDestroy.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        TextView txt = (TextView) findViewById(R.id.calling_name);
        txt.setText(name);
        txt = (TextView) findViewById(R.id.calling_standby);
        txt.setText(getString(R.string.calling_message));
        txt = (TextView) findViewById(R.id.calling_to_message);
        txt.setText(getString(R.string.calling_to_message));
        final ImageView contactImage = (ImageView) findViewById(R.id.Calling_contact);


        // The photo is fetched on an io thread and delivered on the main thread; on error the
        // default avatar is shown instead.
        if (!TextUtils.isEmpty(contactId) && !lookupDone) {
            ContactsLoader.loadContactPhoto(EvrizoApplication.getInstance(), contactId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<Bitmap>() {
                @Override
                public void onError(Throwable e) {
                    if (contactImage.getContext() !=null) {
                        contactImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(contactImage.getContext(), R.drawable.ic_avatar));
                        contactImage.invalidate();
                        contactImage.postInvalidate();
                    }
                }

                @Override
                public void onNext(Bitmap tBitmap) {
                    contactImage.setImageBitmap(tBitmap);
                    contactImage.invalidate();
                    contactImage.postInvalidate();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends it instead of keeping it in the back stack.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Keys match those written in onSaveInstanceState.
        number = savedInstanceState.getString("number");
        contactId = savedInstanceState.getString("contact");
        hasCalled = savedInstanceState.getBoolean("hasCalled");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new Handler is made on every resume, and each one closes the screen 30000 ms later.
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 30000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("number", number);
        outState.putString("contact", contactId);
        outState.putBoolean("hasCalled", hasCalled);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Android 13 and later require an export flag; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(callResultReceiver, new IntentFilter("CALLBACK_SUCCESS"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(callResultReceiver, new IntentFilter("CALLBACK_SUCCESS"));
        // The flag is set before startCallback, so later onStart calls in the same instance skip
        // it.
        if (!hasCalled) {
            hasCalled = true;
            CallbackManager.getInstance().startCallback(number);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart.
        unregisterReceiver(callResultReceiver);
    }

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // Starts at 0, which equals CALL_STATE_IDLE.
        private int lastState;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case (TelephonyManager.CALL_STATE_IDLE):
                    // IDLE right after RINGING means the incoming callback stopped ringing without
                    // being answered.
                    if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                        finish();
                    }
                    break;

                case (TelephonyManager.CALL_STATE_OFFHOOK):
                    // A call went active, so this setup screen is no longer needed.
                    finish();
                    break;

                case (TelephonyManager.CALL_STATE_RINGING):
                    break;
            }
            lastState = state;
            super.onCallStateChanged(state, incomingNumber);
        }
    };
}
