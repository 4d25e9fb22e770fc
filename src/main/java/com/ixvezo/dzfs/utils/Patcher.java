/*
 * Rebuilds a full APK from the installed APK plus a binary diff, using a native function from the
 * library loaded as "patch". PatchFile finds the installed APK through the package manager and
 * removes any leftover output at mComposeFile. It checks that both inputs exist, calls applyPatch,
 * and on success deletes the diff file. Outcomes come back as the integer ID codes declared below
 * rather than as exceptions.
 */
package com.ixvezo.dzfs.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.ixvezo.dzfs.CustomPlayerActivity;

import java.io.File;
import java.io.IOException;

public class Patcher {
    /**
     * 返回ID的定义
     */
	// 返回patch处理成功
    public static final int ID_PATCH_SUCCESS = 0;
    // 返回patch失败，补丁文件不存在
    public static final int ID_PATCH_FAIL_DIFF_FILE_NOT_EXISTS = 1;
    // 返回patch失败，原文件不存在
    public static final int ID_PATCH_FAIL_ORIGINAL_FILE_NOT_EXISTS = 2;
    // 返回patch失败，处理过程中出错
    public static final int ID_PATCH_FAIL = 3;
    // 返回patch失败，合成后文件MD5检查不通过
    public static final int ID_PATCH_COMPOSE_FILE_MD5_CHECK_FAIL = 4;
    // 返回patch失败，合成包安装失败
    public static final int ID_PATCH_COMPOSE_INSTALL_FAIL = 5;
    // 返回patch的临时合成包不存在
    public static final int ID_PATCH_COMPOSE_FILE_NOT_EXISTS = 6;

    /**
     * Output location at the root of external storage; PatchFile deletes any existing file here
     * before patching.
     */
    public static final String mComposeFile = Environment.getExternalStorageDirectory()
            .getPath() + File.separator + "compose.apk";

    /**
     * Native implementation; applyPatch treats 0 as success and any other value as failure.
     */
    private static native int patch(String oldApkPath, String newApkPath, String patchPath);

    public static void applyPatch(String oldPath, String newPath, String patchPath) throws IOException {

        int result = patch(oldPath, newPath, patchPath);

        Log.d("Dorian", "apply patch result is: " + result);
        // A nonzero result becomes an IOException carrying the code, which PatchFile catches and
        // maps to ID_PATCH_FAIL.
        if (result != 0) throw new IOException("apply patch failed: " + result);
    }

    public static int PatchFile(String diffFile) {
        int result = ID_PATCH_SUCCESS;
        File diffFileHandle = null;
        try {
            /* 加载外部 patch 库 */
            System.loadLibrary("patch");
            PackageManager packageManager = CustomPlayerActivity.getActivity().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(CustomPlayerActivity.getActivity().getPackageName(), 0);
            // sourceDir is the installed APK's path, used as the old file the diff is applied to.
            String originalFile = applicationInfo.sourceDir;

            Log.d("Dorian", "Start PatchFile, originalFile : " + originalFile + ", diffFile : " + diffFile + ", composeFile : " + mComposeFile);

            File composeFile = new File(mComposeFile);

            if (composeFile.exists()) {
                Log.e("Dorian", "composeFile : " + mComposeFile + ", is exists and delete it!");
                composeFile.delete();
            }

            File originalFileHandle = new File(originalFile);

            if (!originalFileHandle.exists()) {
                Log.e("Dorian", "originalFile : " + originalFile + ", is not exists!");
                return ID_PATCH_FAIL_ORIGINAL_FILE_NOT_EXISTS;
            }

            diffFileHandle = new File(diffFile);

            if (!diffFileHandle.exists()) {
                Log.e("Dorian", "diffFile : " + diffFile + ", is not exists!");
                return ID_PATCH_FAIL_DIFF_FILE_NOT_EXISTS;
            }

            applyPatch(originalFile, mComposeFile, diffFile);

        } catch (Exception ex) {
            Log.e("Dorian", "PatchToInstall file error!", ex);
            return ID_PATCH_FAIL;
        }
        /* 合成完成后删除补丁文件 */
        if (diffFileHandle != null) {
            if (diffFileHandle.exists()) {
                Log.d("Dorian", "patch finish to delete file : " + diffFileHandle.getPath());
                diffFileHandle.delete();
            }
        }
        // This method returns only codes 0 to 3.
        return result;
    }
}
