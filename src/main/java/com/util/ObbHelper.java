/*
 * Finds the app's APK expansion file by role and version and unpacks it. getObbFile builds the
 * name from main or patch, the version and the package name, inside getObbDir. isObbFileExist
 * accepts the file only when it is a regular file of exactly the expected byte length.
 * unzipObbFile runs that check first and then copies every zip entry under a target folder,
 * logging instead of throwing on a failed check or an I/O error.
 */
package com.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The APK expansion file: <main|patch>.<fileVersion>.<package name>.obb in the app's OBB folder.
 */
public class ObbHelper {
    private static final String TAG = "ObbHelper";

    private static File getObbFile(Context context, boolean isMain, int fileVersion) {
        // Example: isMain true, version 3 and package org.cocos2dx.lua give
        // main.3.org.cocos2dx.lua.obb.
        String name = (isMain ? "main." : "patch.") + fileVersion + "." + context.getPackageName() + ".obb";
        return new File(context.getObbDir(), name);
    }

    public static boolean isObbFileExist(Context context, boolean isMain, int fileVersion, long fileSize) {
        File file = getObbFile(context, isMain, fileVersion);
        // A length off by a single byte fails the check, so a partly downloaded file counts as
        // missing.
        return file.isFile() && file.length() == fileSize;
    }

    /** Extracts every entry of the OBB file under path, replacing files already there. */
    public static void unzipObbFile(Context context, String path, boolean isMain, int fileVersion, long fileSize) {
        File obb = getObbFile(context, isMain, fileVersion);
        if (!isObbFileExist(context, isMain, fileVersion, fileSize)) {
            Log.e(TAG, "missing or wrong size: " + obb);
            return;
        }
        try (ZipFile zip = new ZipFile(obb)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                // The entry name is joined onto path as it stands, so data/level1.bin lands in
                // path/data/level1.bin.
                File out = new File(path, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A zip may hold file entries without any directory entry for their folders, so
                // each file's parent is created here.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    // REPLACE_EXISTING lets a second run overwrite earlier output instead of
                    // failing on a file that already exists.
                    Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            // An error partway through leaves the entries already copied in place.
            Log.e(TAG, "unzip failed: " + obb, e);
        }
    }
}
