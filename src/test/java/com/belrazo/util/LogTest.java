package com.belrazo.util;

import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.Logger;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    private final List<String> lines = new ArrayList<>();

    private final Logger logger = new Logger() {
        public void d(String tag, String msg) { lines.add("D " + msg); }
        public void d(String tag, String msg, Throwable tr) { lines.add("D " + msg + " " + tr.getMessage()); }
        public void e(String tag, String msg) { lines.add("E " + msg); }
        public void e(String tag, String msg, Throwable tr) { lines.add("E " + msg + " " + tr.getMessage()); }
        public void i(String tag, String msg) { lines.add("I " + msg); }
        public void i(String tag, String msg, Throwable tr) { lines.add("I " + msg); }
        public void v(String tag, String msg) { lines.add("V " + msg); }
        public void v(String tag, String msg, Throwable tr) { lines.add("V " + msg); }
        public void w(String tag, String msg) { lines.add("W " + msg); }
        public void w(String tag, String msg, Throwable tr) { lines.add("W " + msg); }
    };

    @After
    public void detach() {
        Log.setLogger(null);
        Log.setLogLevel(Log.INFO);
    }

    @Test
    public void theAppLoggerAlsoGetsTheBinderSdkOutput() {
        Log.setLogger(logger);
        SdkFactory.getBinderSdk().setLogLevel(MxBinderSdk.LogLevel.WARN);
        // The core is named too once a test has set up the SDK's domain (static state outlives a test).
        assertTrue(lines.toString(), lines.get(0).startsWith("D setLogLevel to level=WARN mISDKCore="));

        lines.clear();
        Log.setLogger(null);
        SdkFactory.getBinderSdk().setLogLevel(MxBinderSdk.LogLevel.WARN);
        assertTrue(lines.isEmpty());
    }

    @Test
    public void formattedMessagesKeepTheirThrowableAndLevelsBelowTheSetOneAreDropped() {
        Log.setLoggerForUnitTest(logger);
        Log.setLogLevel(Log.DEBUG);
        Log.e("T", "upload {} failed", "a.pdf", new IllegalStateException("disk full"));
        Log.v("T", "dropped {}", 1);
        assertTrue(lines.toString(), lines.size() == 1 && lines.contains("E upload a.pdf failed disk full"));
    }
}
