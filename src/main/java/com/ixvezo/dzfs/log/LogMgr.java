/*
 * Static entry points that forward configuration and log calls to the LogSender singleton. The
 * string form of sendLog parses a numeric type id and a JSON object of extra fields into a string
 * map, then queues it through LogSender; any parse failure is logged and the record is dropped.
 * The server address, version, project and client info are read when each queued task runs, so
 * they must be set before the sends they apply to. initLogSavePath also reloads and resends
 * records stored by earlier runs.
 */
package com.ixvezo.dzfs.log;

import android.util.Log;

import com.ixvezo.utils.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LogMgr {
    /**
     * 日志服务器地址
     */
    public static void initLogServerAddress(String addr) {
        LogSender.getInstance().initLogServerAddress(addr);
    }

    /**
     * 传入客户端信息（ClientInfo）。
     *
     * @param strClientInfo 客户端信息（ClientInfo）Json格式
     */
    public static void initClientInfo(String strClientInfo) {
        LogSender.getInstance().initClientInfo(strClientInfo);
    }

    /**
     * versions  游戏版本号
     * project  游戏标识
     */
    public static void initClientInfo(String versions, String project) {
        LogSender.getInstance().initClientInfo(versions, project);
    }

    /**
     * 传入日志存储的路径。
     */
    public static void initLogSavePath(String strPath) {
        // Passing the path triggers a synchronous read of the stored log file, followed by a
        // queued resend of its records.
        Log.d("lida", "initLogSavePath:" + strPath);
        LogSender.getInstance().initPath(strPath);
    }

    public static void sendLog(String logType, String strOtherInfo) {
        Log.d("lida", "send Log type:" + logType + ", loginfo:" + strOtherInfo);
        try {
            // A non-numeric id throws NumberFormatException and nothing is sent; a numeric id with
            // no matching type, such as "7", becomes CrashLog through getLogType.
            int _logtype = Integer.parseInt(logType);
            eBILogType type = eBILogType.getLogType(_logtype);
            Map<String, Object> map = JsonUtil.readJson2Map(strOtherInfo, String.class);
            Map<String, String> otherInfo = new HashMap<String, String>();
            Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                // Each value is turned into text with toString, so nested values arrive as their
                // string form; a null value would throw here and abort the whole send.
                otherInfo.put(entry.getKey(), entry.getValue().toString());
            }
            sendLog(type, otherInfo);
        } catch (Exception e) {
            Log.d("lida", "send Log exception:" + e.getMessage());
        }
    }

    /**
     * Returns as soon as the task is queued; the upload and any fallback to the local file happen
     * on the log worker thread.
     */
    public static void sendLog(eBILogType logType, Map<String, String> otherInfo) {
        LogSender.getInstance().SendLog(logType, otherInfo);
    }

    /**
     * Desktop driver that sets the path, version and project, server address and client info in
     * that order, then sends one record of type id 1, which is CrashLog.
     */
    public static void main(String[] args) {
        //server
        LogSender.getInstance().initPath("D:/doc");
        LogSender.getInstance().initClientInfo("1.0.0_1", "dzfs");
        LogSender.getInstance().initLogServerAddress("http://203.0.113.10:7778");


        String strClientInfo = "{\"channelId\":\"1\",\"subChannelId\":\"2\",\"clientPlatForm\":\"5\",\"netType\":\"\",\"clientVersion\":\"ios_1.0.0_0\",\"phoneType\":\"iPhone 6 Plus (A1522/A1524)\",\"clientIp\":\"192.168.4.167\",\"imei\":\"\",\"imac\":\"02:00:00:00:00:00\",\"phoneOp\":\"中国联通\",\"sdkVersion\":\"2.0.0\"}";
        LogSender.getInstance().initClientInfo(strClientInfo);

        String strOtherInfo = "{\"optype\":\"exception_weak\",\"exception_reason\":\"网络超时\"}";
        Map<String, Object> map = JsonUtil.readJson2Map(strOtherInfo, String.class);
        Map<String, String> otherInfo = new HashMap<String, String>();
        Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            otherInfo.put(entry.getKey(), entry.getValue().toString());
        }
        // Id 1 resolves to CrashLog, the only template among the three that this sample is likely
        // to match with its optype field.
        eBILogType logType = eBILogType.getLogType(1);
        sendLog(logType, otherInfo);
    }

}
