/*
 * Checks the content provider used for log attachments. It reads the current log through the
 * resolver and compares it byte for byte with the file in the cache dir. It then shows that a
 * descriptor opened "rw" cannot be written to, and that encoded parent paths, subdirectories and
 * the bare authority are refused with FileNotFoundException.
 */
package com.dortavan.intelliring.util;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.dortavan.intelliring.RingerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import unnamed.RingerLog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Job 25: the provider behind the mails' content:// attachments. */
@RunWith(RobolectricTestRunner.class)
public class LogFileProviderTest {
    /**
     * The trailing slash means a file name is appended as a single path segment.
     */
    private static final String BASE = "content://com.dortavan.intelliring.report.provider/";

    private static void assertRefused(ContentResolver resolver, String uri) {
        try {
            resolver.openFileDescriptor(Uri.parse(uri), "r");
            // Reaching fail means the provider opened the path.
            fail(uri);
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void servesCacheFilesReadOnlyAndRefusesOtherPaths() throws Exception {
        ContentResolver resolver = RingerApp.instance.getContentResolver();
        assertEquals("com.dortavan.intelliring.report.provider", LogFileProvider.getAuthority());
        String name = RingerLog.currentLog().logFilename; // what "send current log" attaches
        byte[] log = Files.readAllBytes(new File(RingerApp.instance.getCacheDir(), name).toPath());
        try (InputStream in = resolver.openInputStream(Uri.parse(BASE + name))) {
            assertArrayEquals(log, in.readAllBytes());
        }

        ParcelFileDescriptor fd = resolver.openFileDescriptor(Uri.parse(BASE + name), "rw");
        try {
            // The "rw" open succeeds, but writing through the descriptor throws, and the file is
            // then checked to be unchanged.
            new FileOutputStream(fd.getFileDescriptor()).write(1);
            fail("written");
        } catch (IOException expected) {
        }
        assertArrayEquals(log, Files.readAllBytes(new File(RingerApp.instance.getCacheDir(), name).toPath()));

        // commit writes the preferences file at once, so the traversal URI names a file that
        // exists, and its refusal can only come from the path check.
        RingerApp.instance.getSharedPreferences("RINGER_PREFS", 0).edit().putBoolean("h4b", true).commit();
        assertRefused(resolver, BASE + "..%2Fshared_prefs%2FRINGER_PREFS.xml");
        // Percent-encoded dots must not be decoded into a parent reference.
        assertRefused(resolver, BASE + "%2E%2E");
        assertRefused(resolver, BASE + "sub/" + name);
        // A URI with no file name at all must also be refused.
        assertRefused(resolver, BASE);
    }
}
