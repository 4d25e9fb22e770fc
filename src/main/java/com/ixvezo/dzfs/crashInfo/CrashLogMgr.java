/*
 * Builds a Bugly crash-reporting strategy whose callback turns every crash except Unity ones into
 * a CrashLog record and hands it to LogSender for asynchronous upload. initCrashHandlerCallBack
 * reads the application context from CustomPlayerActivity, so it needs the activity to exist
 * first. Each call replaces the callback held in the static field.
 */
package com.ixvezo.dzfs.crashInfo;

import com.ixvezo.dzfs.CustomPlayerActivity;
import com.ixvezo.dzfs.log.LogSender;
import com.ixvezo.dzfs.log.eBILogType;
import com.ixvezo.phoneInfo.PhoneInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class CrashLogMgr {
    private static CrashReport.CrashHandleCallback save2FileOnCallback = null;

    public static CrashReport.UserStrategy initCrashHandlerCallBack() {
        save2FileOnCallback = new CrashReport.CrashHandleCallback() {

            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                // Unity crashes (CRASHTYPE_U3D) are not reported
                if (crashType != CRASHTYPE_U3D) {
                    Map<String, String> map = new HashMap<String, String>();
                    // The optype value tags this record as a crash for the CrashLogTemplate mapped
                    // in LogSender.
                    map.put("optype", "exception_crash");

                    // Strips #, |, & and @ so that the "#ram:" suffix added next stays the only
                    // '#' separator; a null message throws NullPointerException here.
                    String exceptionReason = filterSpecialSign(errorMessage);
                    map.put("exception_reason", exceptionReason+"#ram:"+ PhoneInfo.getSingleton().getTotalMemorySize());
                    LogSender.getInstance().SendLog(eBILogType.CrashLog, map);
                }
                return null;
            }
        };
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(CustomPlayerActivity.getActivity().getApplicationContext());
        strategy.setCrashHandleCallback(save2FileOnCallback);

        return strategy;
    }

    private static String filterSpecialSign(String str) {
        // The '#' passed to replaceAll is not a regex metacharacter, so it is removed literally,
        // the same as the three plain replace calls.
        return str.replaceAll("#", "").replace("|", "").replace("&", "").replace("@", "");
    }
}
