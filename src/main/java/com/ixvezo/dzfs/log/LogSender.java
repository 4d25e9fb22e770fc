/*
 * Singleton that formats BI log records through a template per log type, wraps each in a JSON
 * array with a versions/project header, and POSTs it gzip-compressed to the configured server on
 * LogExecutor's single worker thread. A failed post is added to an in-memory list that is
 * rewritten in full to a text file, one record per line. initPath reloads that file, trims it and
 * retries every stored record. The list, clientInfo, versions and project are shared between
 * caller threads and the worker without locking.
 */
package com.ixvezo.dzfs.log;

import com.ixvezo.dzfs.log.template.BILogTemplate;
import com.ixvezo.dzfs.log.template.CrashLogTemplate;
import com.ixvezo.dzfs.log.template.PatchFailLogTemplate;
import com.ixvezo.dzfs.log.template.PatchSuccessLogTemplate;
import org.json.JSONArray;
import org.json.JSONObject;
import com.ixvezo.phoneInfo.PhoneInfo;
import com.ixvezo.utils.JsonUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * 日志上报类
 */
public class LogSender {
    /**
     * Created eagerly at class load, so the templates exist before any caller reaches getInstance.
     */
    private static LogSender instance = new LogSender();
    /**
     * Holds templates for only three log types; a type without one leaves logtemplate null in
     * SendLog.
     */
    private Map<eBILogType, BILogTemplate> templateMap = null;
    private ClientInfo clientInfo;
    private String versions;    //游戏版本号
    private String project;     //游戏标识

    private String logServerAddress = "";
    private String path = "dzfs_log";//日志存储地址
    private String fileName = "log.txt";
    /**
     * Records still waiting to be delivered, newest last; duplicates are skipped both when saving
     * and when reading the file.
     */
    private ArrayList<String> list = new ArrayList<String>();
    /**
     * readFile keeps only the newest log_limit minus one lines, which is 19 with this value.
     */
    private int log_limit = 20;

    private LogSender() {
        templateMap = new HashMap<eBILogType, BILogTemplate>();
        templateMap.put(eBILogType.CrashLog, new CrashLogTemplate());
        templateMap.put(eBILogType.PatchFinish, new PatchSuccessLogTemplate());
        templateMap.put(eBILogType.PatchFail, new PatchFailLogTemplate());
    }

    public static LogSender getInstance() {
        return instance;
    }

    /**
     * 日志服务器地址
     */
    public void initLogServerAddress(String addr) {
        this.logServerAddress = addr;
    }

    /**
     * 传入客户端信息（ClientInfo）。
     *
     * @param strClientInfo 客户端信息（ClientInfo）Json格式
     */
    public void initClientInfo(String strClientInfo) {
        this.clientInfo = JsonUtil.readValue(strClientInfo, ClientInfo.class);
        // Only when both parts are non-empty is the combined id set, for example channel "1" and
        // account "1001" give "1_1001".
        if (!StringUtils.isEmpty(clientInfo.getChannelId()) && !StringUtils.isEmpty(clientInfo.getAccountId())) {
            clientInfo.setRegChannelId_uid(clientInfo.getChannelId() + "_" + clientInfo.getAccountId());
        }

        // The IP address from the JSON is always replaced by the one PhoneInfo reports for the
        // device.
        clientInfo.setClientIp(PhoneInfo.getSingleton().getPhoneIP());
    }

    /**
     * 传入日志存储的路径，并发送本地未发送的日志。
     */
    public void initPath(String strPath) {
        this.path = strPath;
        // readFile runs on the caller's thread, so the list is loaded before the resend task is
        // queued.
        LogSender.getInstance().CheckUnsendLogAndSend();
    }

    /**
     * versions  游戏版本号
     * project  游戏标识
     */
    public void initClientInfo(String versions, String project) {
        this.versions = versions;
        this.project = project;
    }


    /**
     * 如果发送失败会把Json格式日志信息存储到本地文件。
     */
    public void SendLog(final eBILogType logType, final Map<String, String> otherInfo) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                BILogTemplate logtemplate = templateMap.get(logType);
                Map<String, String> _otherInfo = new HashMap<String, String>();
                if (logtemplate != null) {
                    long logTime = System.currentTimeMillis();
                    // The caller's own map is used and mutated, not copied, so it gains a logTime
                    // entry.
                    if (otherInfo != null) {
                        _otherInfo = otherInfo;
                    }
                    _otherInfo.put("logTime", LogSender.this.getDateTimeFormatString(logTime, "yyyy-MM-dd HH:mm:ss"));
                }
                String strpost = null;//需要缓存的日志
                try {
                    // With no template for the type, build throws here, strpost stays null and the
                    // record is dropped without being saved.
                    String logBody = logtemplate.build(clientInfo, _otherInfo);

                    JSONObject post = new JSONObject();
                    JSONObject headobj = new JSONObject();
                    headobj.put("versions", versions);
                    headobj.put("project", project);
                    post.put("headers", headobj);
                    post.put("body", logBody);
                    JSONArray array= new JSONArray();
                    array.put(post);
                    // The payload is a one-element array:
                    // [{"headers":{"versions":..,"project":..},"body":logBody}].
                    strpost = array.toString();

                    // A post succeeds only when the server replies with an empty body; clearing
                    // strpost then keeps the record out of the file.
                    if (LogSender.this.requestHttpPost(strpost)) {
                        strpost = null;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // A record that was built but not delivered, whether through a non-empty reply, an
                // HTTP error or a timeout, is stored for a later retry.
                if (strpost != null) {
                    save(strpost);
                }
            }
        };

        LogExecutor.getInstance().submit(runnable);
    }

    public String getDateTimeFormatString(long value, String format) {
        // A new formatter per call uses the default locale and time zone of the device.
        SimpleDateFormat df = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(value);
        return df.format(calendar.getTime());
    }

    /**
     * 消息体使用Json格式
     *
     * @return 服务器返回空内容时为true
     */
    public boolean requestHttpPost(String strRawlog) {
        HttpURLConnection conn = null;
        try {
            byte postBytes[] = null;
            // Fixed to true, so the request body is always gzip-compressed.
            boolean isUseGzip = true;

            // Encodes with the platform's default charset.
            postBytes = strRawlog.getBytes();
            // An empty or malformed server address throws here and the method returns false, so
            // the record is kept for retry.
            URL url = new URL(logServerAddress);

            // 打开和URL之间的连接
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoOutput(true);// 使用 URL 连接进行输出
            conn.setUseCaches(false);// 忽略缓存
            conn.setConnectTimeout(2000);// 设置连接主机超时时间
            conn.setReadTimeout(5000);// 设置从主机读取数据超时

            conn.setRequestMethod("POST");
            if (isUseGzip) {
                conn.setRequestProperty("Accept-Encoding", "gzip");

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                GZIPOutputStream postGzip = new GZIPOutputStream(bos);
                postGzip.write(postBytes, 0, postBytes.length);
                // finish writes the gzip trailer; without it, toByteArray would return an
                // incomplete stream.
                postGzip.finish();

                byte zipbytes[] = bos.toByteArray();
                bos.flush();
                bos.close();

                postBytes = zipbytes;
            }

            conn.connect();
            // 得到请求的输出流对象
            OutputStream out = conn.getOutputStream();
            // 把数据写入请求的Body
            out.write(postBytes);
            out.flush();
            out.close();

            //接收请求
            InputStream in =conn.getInputStream();

            // getInputStream throws on an HTTP error status, which the catch turns into false.
            BufferedReader br=new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            String jsonstr="";
            while((line=br.readLine())!=null) {
                jsonstr=jsonstr+line;    //拼接每行数据
            }
            br.close();
            // Any non-empty response counts as a failure.
            return jsonstr.equals("");

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

    }


    /**
     * Runs on the worker thread: it makes sure the directory and file exist, adds the record once,
     * then rewrites the file from the whole list.
     */
    public void save(String content) {
        try {
            File file = new File(path + File.separator + fileName);
            if (!file.exists()) {
                createNewFile();
            }
            if(list != null && !list.contains(content)) {
                list.add(content);
                save(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the records separated by newlines with none at the end, so readFile reads back
     * exactly the same lines; errors are ignored.
     */
    private void save(File file) {
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            int i = 0;
            for (String _content : list) {
                bw.write(_content);
                i++;
                if (i < list.size()) {
                    bw.newLine();
                }
            }
            bw.flush();
            bw.close();
        }
        catch (Exception e) {

        }
    }

    /**
     * Replaces the list with the unique lines of the file, then trims it to the newest entries.
     */
    public void readFile() {
        try {
            list.clear();
            File file = new File(path + File.separator + fileName);
            if (file.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String tempString;
                while ((tempString = reader.readLine()) != null) {
                    if (!list.contains(tempString))
                        list.add(tempString);
                }
                int i = 0;
                // Walking from the end, removal starts at the 20th line from the bottom. With 25
                // lines, indexes 5 down to 0 are removed and the last 19 are kept.
                for (int m = list.size() - 1; m >= 0; m--) {
                    i++;
                    if (i >= log_limit) {
                        list.remove(m);
                    }
                }
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reading must come first, since the resend task iterates the list that readFile fills.
     */
    public void CheckUnsendLogAndSend() {
        readFile();
        sendUnsendLog();
    }

    public void createNewFile() {
        try {
            checkDirectoryAndCreate(path);
            File file = new File(path + File.separator + fileName);
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查文件所在路径中的所有文件夹是否存在，不存在则创建文件夹
     */
    public void checkDirectoryAndCreate(String path) throws IOException {
        // Recurses to the root first, so ancestors exist before mkdir is called on each child.
        File file = new File(path);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                checkDirectoryAndCreate(parent.getAbsolutePath());
            }
            file.mkdir();
        }
    }

    public void sendUnsendLog() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Iterating from the end lets remove(m) drop a delivered record without shifting
                // indexes not yet visited.
                for (int m = list.size() - 1; m >= 0; m--) {
                    String tempString = list.get(m);
                    if (LogSender.this.requestHttpPost(tempString)) {
                        list.remove(m);
                    }
                }

                // Rewrites the file with whatever is left undelivered; when every record succeeds,
                // the file is emptied.
                File file = new File(path + File.separator + fileName);
                save(file);
            }
        };

        LogExecutor.getInstance().submit(runnable);
    }
}
