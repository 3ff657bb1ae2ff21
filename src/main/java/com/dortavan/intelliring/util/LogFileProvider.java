/*
 * A read-only content provider that serves files from the app's cache directory under the
 * authority formed from the package name plus ".report.provider". onCreate registers one wildcard
 * path. openFile resolves the URI's last path segment inside the cache directory, uses canonical
 * paths to check that the result stays inside it, and returns a read-only descriptor. query,
 * insert, update, delete and getType do nothing and return 0 or null.
 */
package com.dortavan.intelliring.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.dortavan.intelliring.IntelliLogger;
import com.dortavan.intelliring.RingerApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LogFileProvider extends ContentProvider {

    private static final IntelliLogger log = new IntelliLogger("LogFileProvider");

    private static final int EXPORTED = 1;

    private UriMatcher uriMatcher;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // "*" matches one path segment of any text under the authority; a nested path gets
        // NO_MATCH and goes to the default branch, which throws.
        uriMatcher.addURI(LogFileProvider.getAuthority(), "*", EXPORTED);
        return true;
    }

    public static String getAuthority() {
        return RingerApp.instance.getPackageName() + ".report.provider";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        log.debug("openFile - uri: '" + uri + "'");
        File fileLocation;
        ParcelFileDescriptor pfd = null;
        switch (uriMatcher.match(uri)) {
        case EXPORTED:
            File cacheDir = getContext().getCacheDir();
            fileLocation = new File(cacheDir + File.separator + uri.getLastPathSegment());
            boolean inCacheDir;
            try {
                // If canonical paths cannot be computed, the file is treated as outside the cache
                // directory and refused.
                inCacheDir = isInside(cacheDir, fileLocation);
            } catch (IOException e) {
                inCacheDir = false;
            }
            if (!inCacheDir) {
                log.warn("Unsupported uri: '" + uri + "'.");
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
            }
            pfd = ParcelFileDescriptor.open(fileLocation, ParcelFileDescriptor.MODE_READ_ONLY);
            break;
        default:
            log.warn("Unsupported uri: '" + uri + "'.");
            throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }
        return pfd;
    }

    private static boolean isInside(File base, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so a segment such as "../x" ends up
        // outside the cache directory and fails the prefix test.
        String basePath = base.getCanonicalPath();
        // The trailing separator stops a sibling such as "cache2" from passing as a prefix of
        // "cache". The cache directory itself also fails, because its own canonical path has no
        // trailing separator.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
