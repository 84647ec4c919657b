package com.evrizo.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A picked file becomes a named copy in the cache for the chat upload; an unreadable one gets no path. */
@RunWith(RobolectricTestRunner.class)
public class FileInfoResolverTest {

    @Test
    public void copiesThePickedFileUnderItsName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File picked = new File(context.getFilesDir(), "minutes.txt");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("agenda".getBytes(StandardCharsets.UTF_8));
        }

        FileInfo info = FileInfoResolver.resolve(Uri.fromFile(picked), context);

        assertEquals("minutes.txt", info.getName());
        assertEquals("agenda", new String(Files.readAllBytes(new File(info.getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anUnreadableFileHasNoPath() {
        Context context = RuntimeEnvironment.getApplication();
        FileInfo info = FileInfoResolver.resolve(Uri.fromFile(new File(context.getFilesDir(), "gone.pdf")), context);

        assertEquals("gone.pdf", info.getName());
        assertNull(info.getPath());
    }
}
