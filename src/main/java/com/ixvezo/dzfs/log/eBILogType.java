/*
 * Lists the BI log types with numeric ids that callers pass as text or numbers. getLogType maps an
 * id back to its type, caches values() lazily and falls back to CrashLog for unknown ids such as
 * 0.
 */
package com.ixvezo.dzfs.log;

public enum eBILogType {
    CrashLog(1, "异常日志"),
    PatchFinish(2, "补丁成功日志"),
    PatchFail(3, "补丁失败日志");

    private int logId;
    private String logDesc;

    private eBILogType(int _logId, String _logDesc) {
        logId = _logId;
        logDesc = _logDesc;
    }

    public int getLogId() {
        return logId;
    }

    public String getLogDesc() {
        return logDesc;
    }

    private static eBILogType[] allValue = null;

    public static eBILogType getLogType(int type) {
        if (allValue == null)
            allValue = values();
        for (eBILogType temp : allValue) {
            if (temp.getLogId() == type)
                return temp;
        }
        return CrashLog;
    }
}
