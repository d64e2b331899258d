/*
 * Walks the internal cache directory, plus the external one while storage is mounted, either
 * summing file lengths or deleting entries. getFormatSize turns the byte total into a one-decimal
 * KB, MB or GB string. Both walks recurse into subdirectories and treat a missing or unreadable
 * directory as empty, because listFiles then returns null.
 */
package com.galretra.sixcompetition.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the app's cache (internal cache dir and, when mounted, the external one).
 */
public class DataCleanManager {

    /**
     * 缓存总大小，如"0.0KB"、"1.2MB"
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // Counted only when mounted; getExternalCacheDir may still return null, which
        // getFolderSize treats as empty.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * 清除缓存目录下的所有文件
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File dir) {
        long size = 0;
        // A null dir or a failed listing adds nothing, e.g. a missing external cache contributes
        // 0.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Children are removed first because File.delete removes a directory only when
                    // it is empty; the cache roots themselves are kept.
                    deleteContents(file);
                }
                // The boolean result is ignored, so a file that cannot be removed stays and is
                // counted the next time.
                file.delete();
            }
        }
    }

    private static String getFormatSize(long size) {
        // Never below the KB unit: 512 bytes gives 0.5KB, 1,572,864 bytes is 1536 KB and gives
        // 1.5MB.
        double kb = size / 1024d;
        if (kb < 1024) {
            return format(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return format(mb) + "MB";
        }
        return format(mb / 1024) + "GB";
    }

    private static String format(double value) {
        // new BigDecimal(double) takes the exact binary value before rounding half up, e.g. 0.25
        // becomes 0.3.
        return new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }
}
