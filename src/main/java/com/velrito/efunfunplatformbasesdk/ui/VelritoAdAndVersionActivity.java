/*
 * Shows a splash screen that asks for runtime permissions and, once they are granted, checks the
 * installed version against the server and applies the server's language setting before handing
 * off to the game. onCreate builds the permission list and sends request 2003. VelritoPermissions
 * routes the outcome to checkPermission, which either reports 400 and finishes or calls initCheck.
 * initCheck schedules a delayed ad and AppsFlyer report through the handler, then sends the
 * language and version requests. requestSuccess tells their replies apart by request type: 10 for
 * the version check and 12 for the language. The version path ends in goGameMain, an update dialog
 * or a retry dialog, and the platform's version listener receives codes 200, 300 or 400.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckVersionAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoLanguageAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoVersionInfo;
import com.velrito.efunfunplatformbasesdk.permission.VelritoPermissionInject;
import com.velrito.efunfunplatformbasesdk.permission.VelritoPermissions;
import com.velrito.efunfunplatformbasesdk.util.VelritoAdUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@ContentViewInject(defType = "layout", name = "velrito_logo_layout")
public class VelritoAdAndVersionActivity extends VelritoBaseView implements
        ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "VelritoAdAndVersionActivity";

    /**
     * Holds the logo bitmap that setVertical or setLandScape picks for the current orientation.
     */
    @ViewInject(defType = "id", name = "eff_first_bg")
    private ImageView image;
    /**
     * Sends the version request from checkVersion; requestSuccess handles request type 10 as its
     * result.
     */
    @ActionInject
    VelritoCheckVersionAction action;
    @ActionInject
    VelritoLanguageAction languageAction;
    /**
     * Shared platform singleton. When its version listener is set, result codes go to that
     * listener, and goGameMain no longer starts the game_main activity itself.
     */
    private VelritoBasePlatform mPlatform;

    public String MacA, localtime, deviceid;
    /**
     * Set in onCreate, so time spent on the permission prompt counts toward the two-second check
     * in requestSuccess.
     */
    private long initTime;

    /**
     * Created while the activity is being constructed, so it uses that thread's looper. Message 0
     * from initCheck's background thread runs onAdCount on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onAdCount();
                    break;
            }
        }
    };

    /**
     * Filled by the type 10 reply. The update dialogs and cancelUpdate read it, so they must run
     * only after a successful version reply.
     */
    private VelritoVersionInfo versionInfo;

    public static String profileId = "YOUR_PROFILE_ID";

    /**
     * Null until initLanguageList runs in initCheck, which is why setDefaultLanguage checks for
     * null.
     */
    private List<String> languageList;

    /**
     * Always requested, whatever the caller adds through the "permissions" extra.
     */
    private String[] defaultPermission;
    private ArrayList<String> listPermission;
    private boolean isAppsFlyer = false;

    public VelritoAdAndVersionActivity() {
        mPlatform = VelritoBasePlatform.getInstance();

        defaultPermission = new String[]{
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTime = System.currentTimeMillis();

        // A caller may pass extra permissions under the "permissions" string-list extra.
        if (getIntent() != null) {
            listPermission = getIntent().getStringArrayListExtra("permissions");
        }

        List<String> listRequestPermission = new ArrayList<String>();

        Collections.addAll(listRequestPermission, defaultPermission);

        // Merging and de-duplicating through a HashSet drops list order. For example, the two
        // defaults plus a list holding READ_PHONE_STATE and CAMERA give three entries in set
        // order. With no extras, the defaults keep their order.
        if (listPermission != null && listPermission.size() > 0) {
            listRequestPermission.addAll(listPermission);
            HashSet<String> uniquePermissions = new HashSet<String>(listRequestPermission);
            listRequestPermission.clear();
            listRequestPermission.addAll(uniquePermissions);
        }

        // Request code 2003 must match the requestCode on checkPermission's
        // @VelritoPermissionInject, or the result is not routed there.
        VelritoPermissions.requestPermissions(this, 2003,
                listRequestPermission.toArray(new String[listRequestPermission.size()]));
    }

    public void initCheck() {
        // The background thread waits two seconds, then posts message 0 so the ad report runs on
        // the handler's thread. If the thread is interrupted, the trace is printed and the ad
        // report is skipped.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        onNativeCount();

        mPlatform = VelritoBasePlatform.getInstance();

        // With no network, this shows a toast and the retry dialog, but still goes on to send the
        // language and version requests below.
        if (!VelritoSDKUtil.checkNetworkState(this)) {
            showToast(getResString("velrito_no_network"));
            showUpdateExceptionDialog();
        }

        // The list must exist before the language reply arrives, because the type 12 branch and
        // setDefaultLanguage look up entries in it.
        initLanguageList();
        this.languageAction.getLanguageList(VelritoConstant.GAME_CODE);
        this.checkVersion();
    }

    /**
     * PERMISSION_SETTING and PERMISSION_FAIL both report 400 to the listener, if one is set, and
     * close the splash. Only PERMISSION_SUCCESS continues to initCheck, and any other value is
     * ignored.
     */
    @VelritoPermissionInject(requestCode = 2003)
    public void checkPermission(int result) {
        System.out.println("result:" + result);
        switch (result) {
            case VelritoPermissions.PERMISSION_SETTING:
                if (mPlatform.getVersionListener() != null) {
                    mPlatform.getVersionListener().onCheckVersionResult(400, false);
                }
                finish();
                break;
            case VelritoPermissions.PERMISSION_FAIL:
                if (mPlatform.getVersionListener() != null) {
                    mPlatform.getVersionListener().onCheckVersionResult(400, false);
                }
                finish();
                break;
            case VelritoPermissions.PERMISSION_SUCCESS:
                initCheck();
                break;
            default:
                break;
        }
    }

    /**
     * @ Description AD广告逻辑提交
     */
    public void onAdCount() {
        // Sends the ad request first, then starts AppsFlyer tracking.
        VelritoAdUtil.getInstance().sendAdRequest(this);

        initAppsFlyer();
    }

    /**
     * @ Description 应用自带报点
     */
    public void onNativeCount() {

    }

    /**
     * Passes the device ids to AppsFlyer, then reads the dev key from string resources. If the
     * lookup throws, the key stays null and tracking is not started.
     */
    public void initAppsFlyer() {
        AppsFlyerLib.getInstance().setImeiData(VelritoConfig.getIMEI(this));
        AppsFlyerLib.getInstance().setAndroidIdData(VelritoConfig.getAndroidId(this));

        String appsFlyerDevKey = null;
        try {
            appsFlyerDevKey = this.getResString("velrito_appsflyer_key");
        } catch (Exception e) {
        }
        if (appsFlyerDevKey != null) {
            AppsFlyerLib.getInstance().startTracking(getApplication(), appsFlyerDevKey);
            AppsFlyerLib.getInstance().setDebugLog(true);
            AppsFlyerLib.getInstance().setCurrencyCode("USD");
        }
    }

    @Override
    public void setVertical() {
        // Portrait uses the "velrito_logo_su" drawable; landscape below uses "velrito_logo_heng".
        Bitmap bitmap = VelritoSDKUtil.readBitmap(this, getVelritoResId("velrito_logo_su", "drawable"));
        image.setBackgroundDrawable(new BitmapDrawable(bitmap));

    }

    @Override
    public void setLandScape() {
        Bitmap bitmap = VelritoSDKUtil.readBitmap(this, getVelritoResId("velrito_logo_heng", "drawable"));
        image.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }

    public void checkVersion() {
        try {
            PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // Sends the installed versionCode as a string. The retry button of the exception
            // dialog calls this method again.
            this.action.checkVersion(VelritoConstant.GAME_CODE, "GET/Updol.do/getVersionInfo_appandroid", pi.versionCode + "");
        } catch (PackageManager.NameNotFoundException e) {
            // If the package's own info cannot be read, the retry dialog is shown instead of
            // sending a request.
            this.showUpdateExceptionDialog();
        }
    }

    public void goGameMain() {
        // With a listener set, it reports 200/true and leaves launching to the listener. Without
        // one, it starts the activity whose class name is stored in the "game_main" string
        // resource. The splash finishes in both cases.
        if (mPlatform.getVersionListener() != null) {
            mPlatform.getVersionListener().onCheckVersionResult(200, true);
        } else {
            Intent intent = new Intent();
            intent.setClassName(this, this.getString(this.getVelritoResId("game_main", "string")));
            this.startActivity(intent);
        }
        this.finish();
    }

    public void showUpdateExceptionDialog() {
        // Skipped once the activity is finishing. Retry re-sends the version request; Cancel
        // finishes and reports 300/false.
        if (!this.isFinishing()) {
            AlertDialog alert = new AlertDialog.Builder(this).setTitle(this.getResString("velrito_update_error_title"))
                    .setMessage(this.getResString("velrito_update_error_content"))
                    .setIcon(this.getVelritoResId("eff_logo_small", "drawable"))
                    .setPositiveButton(this.getResString("velrito_update_retry"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VelritoAdAndVersionActivity.this.checkVersion();
                        }
                    }).setNegativeButton(this.getResString("velrito_update_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VelritoAdAndVersionActivity.this.finish();
                            if (VelritoAdAndVersionActivity.this.mPlatform.getVersionListener() != null) {
                                VelritoAdAndVersionActivity.this.mPlatform.getVersionListener().onCheckVersionResult(300, false);
                            }
                        }
                    }).create();
            alert.show();
        }
    }

    @Override
    public void requestSuccess(Form form) {
        Map<String, Object> map = form.getData();
        // Request type 10 is the version-check reply.
        if (form.getRequestType() == 10) {
            // Holds the result so the splash lasts a while. For example, a reply 500 ms after
            // onCreate triggers a full 2000 ms sleep on the calling thread, so the next step comes
            // about 2.5 s after start. A reply after 2 s is not delayed.
            if (System.currentTimeMillis() - this.initTime < 2 * 1000) {
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Only code 1000 counts as success; any other code shows the retry dialog. "code" must
            // be present and numeric, or parseInt throws.
            if (Integer.parseInt(map.get("code").toString()) == 1000) {
                this.versionInfo = (VelritoVersionInfo) map.get("versionInfo");
                // An isForce value of "2" skips the version comparison and goes straight to the
                // game.
                if (null != this.versionInfo
                        && "2".equals(this.versionInfo.getIsForce())) {
                    this.goGameMain();
                } else if (this.versionInfo == null) {
                    this.showUpdateExceptionDialog();
                } else {
                    try {
                        PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                        // Compares the version numbers as integers. For example, a realVersion of
                        // "15" against an installed versionCode of 12 shows the update dialog. A
                        // null realVersion, or one equal to or lower than the installed code, goes
                        // to the game.
                        if (this.versionInfo != null && this.versionInfo.getRealVersion() != null && Integer.parseInt(this.versionInfo.getRealVersion()) > pi.versionCode) {
                            this.showVersionUpdateDialog();
                        } else {
                            this.goGameMain();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                showUpdateExceptionDialog();
            }
        } else if (form.getRequestType() == 12) {
            int code = Integer.parseInt(map.get("code").toString());
            if (code == 91000) {
                // A flag of "0" uses the single customlanguage value; any other flag uses the
                // comma-separated systemlanguage list.
                if ("0".equals(map.get("flag").toString())) {
                    if ("".equals(map.get("customlanguage"))) {
                        setDefaultLanguage();
                    } else {
                        String lanStr = map.get("customlanguage").toString();
                        if (lanStr == null || "".equals(lanStr)) {
                            setDefaultLanguage();
                        } else {
                            // The raw value is stored even when it cannot be split.
                            VelritoConstant.VELRITO_LANGUAGE_STATE = lanStr;
                            String lan[] = lanStr.split("_");
                            // "zh_TW" splits into zh and TW and is applied. A value such as "en"
                            // gives one part and falls back to setDefaultLanguage, with the state
                            // already set to "en".
                            if (lan.length == 2) {
                                setLanguage(lan[0], lan[1]);
                            } else {
                                setDefaultLanguage();
                            }
                        }
                    }
                } else {
                    String langString = map.get("systemlanguage").toString();
                    if (!"".equals(langString)) {
                        // The first entry found in languageList wins, and return stops the loop.
                        // For example, "en_US,zh_TW" picks zh_TW. If no entry matches, neither the
                        // locale nor the state changes.
                        String lanArray[] = langString.split(",");
                        for (int i = 0; i < lanArray.length; i++) {
                            if (languageList.contains(lanArray[i])) {
                                VelritoConstant.VELRITO_LANGUAGE_STATE = lanArray[i];
                                String lan[] = lanArray[i].split("_");
                                if (lan.length == 2) {
                                    setLanguage(lan[0], lan[1]);
                                } else {
                                    setDefaultLanguage();
                                }
                                return;
                            }
                        }
                    } else {
                        setDefaultLanguage();
                    }
                }

            } else if (code == 11000) {
                // Codes 11000, 21000 and any other non-91000 code are logged and fall back to
                // setDefaultLanguage.
                VelritoLog.e(VelritoAdAndVersionActivity.TAG, "获取语言：无对应结果！");
                setDefaultLanguage();
            } else if (code == 21000) {
                VelritoLog.e(VelritoAdAndVersionActivity.TAG, "获取语言：参数无效！");
                setDefaultLanguage();
            } else {
                VelritoLog.e(VelritoAdAndVersionActivity.TAG, "获取语言失败！");
                setDefaultLanguage();
            }
        }
    }

    /**
     * Changes only VELRITO_LANGUAGE_STATE, and only when the device locale, e.g. zh_TW, is in
     * languageList. The resource configuration is left as it is.
     */
    private void setDefaultLanguage() {
        Locale locale = getResources().getConfiguration().locale;
        if (languageList != null
                && languageList.contains(locale.getLanguage() + "_" + locale.getCountry())) {
            VelritoConstant.VELRITO_LANGUAGE_STATE = locale.getLanguage() + "_" + locale.getCountry();
        }
    }

    /**
     * For zh, CN selects simplified Chinese and any other country selects traditional Chinese.
     * Other languages keep only the language part, so ("en", "US") becomes Locale("en"). The
     * change goes to this activity's Resources through updateConfiguration.
     */
    private void setLanguage(String language, String country) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if ("zh".equals(language)) {
            if ("CN".equals(country)) {
                config.locale = Locale.SIMPLIFIED_CHINESE;
            } else {
                config.locale = Locale.TRADITIONAL_CHINESE;
            }
        } else {
            config.locale = new Locale(language);
        }
        resources.updateConfiguration(config, dm);
    }

    private void initLanguageList() {
        // zh_TW is the only language this code accepts from the server or the device locale.
        languageList = new ArrayList<String>();
        languageList.add("zh_TW");
    }

    @Override
    public void requestFail(Form form) {
        this.showUpdateExceptionDialog();
    }

    private void showVersionUpdateDialog() {
        if (!this.isFinishing()) {
            AlertDialog alert;
            // isForce "1" gives a dialog with only an update button; any other value adds a Cancel
            // button.
            if ("1".equals(this.versionInfo.getIsForce())) {
                alert = this.getUpdateDialog();
            } else {
                alert = this.getUpdateDialogCancel();
            }
            String updateContent = this.versionInfo.getUpdateContent();
            String addContent = this.versionInfo.getAddContent();
            String message = "";
            boolean isMsg = false;
            String prefix = "*.";
            // With both texts present, the message reads "*.", the modify label and addContent,
            // then a newline, "*.", the update label and updateContent. With neither, the default
            // update text is used.
            if (addContent != null && !"".equals(addContent)) {
                message += (prefix + this.getResString("velrito_modify_content") + addContent);
                isMsg = true;
            }
            if (updateContent != null && !"".equals(updateContent)) {
                if (isMsg) {
                    prefix = "\n" + prefix;
                }
                message += (prefix + this.getResString("velrito_update_content") + updateContent);
                isMsg = true;
            }
            if (!isMsg) {
                message = this.getResString("velrito_version_update_default");
            }

            // Cancelling the dialog, for example with the back key, goes through cancelUpdate. For
            // a forced update this finishes with 400, and otherwise it continues to the game.
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    VelritoAdAndVersionActivity.this.cancelUpdate(dialog, VelritoAdAndVersionActivity.this.versionInfo);
                }
            });
            alert.setMessage(message);
            alert.show();
        }
    }

    private AlertDialog getUpdateDialogCancel() {
        // The title is the new-version label followed by the server's version string.
        return new AlertDialog.Builder(this).setTitle(this.getResString("velrito_text_newversion") + this.versionInfo.getVersion())
                .setIcon(this.getVelritoResId("eff_logo_small", "drawable"))
                .setPositiveButton(this.getResString("velrito_button_update"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store if Google Play is installed; otherwise it shows the
                        // download-type notice. The splash finishes either way.
                        if (installedGooglePlay()) {
                            go2DownloadGooglePlay();
                        } else {
                            dialog.dismiss();
                            showDownloadTypeDialog();
                        }

                        finish();
                    }
                }).setNegativeButton(this.getResString("velrito_button_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For a non-forced update, cancelUpdate dismisses the dialog and continues
                        // to the game.
                        cancelUpdate(dialog, versionInfo);
                    }
                }).create();
    }

    private AlertDialog getUpdateDialog() {
        // The forced variant has no negative button, so the only way past it is the update button
        // or cancelling the dialog.
        return new AlertDialog.Builder(this).setTitle(this.getResString("velrito_text_newversion") + this.versionInfo.getVersion())
                .setIcon(this.getVelritoResId("eff_logo_small", "drawable"))
                .setPositiveButton(this.getResString("velrito_button_update"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (VelritoAdAndVersionActivity.this.installedGooglePlay()) {
                            VelritoAdAndVersionActivity.this.go2DownloadGooglePlay();
                        } else {
                            dialog.dismiss();
                            VelritoAdAndVersionActivity.this.showDownloadTypeDialog();
                        }

                        VelritoAdAndVersionActivity.this.finish();
                    }
                }).create();
    }

    private void cancelUpdate(DialogInterface dialog, VelritoVersionInfo version) {
        // Does nothing when dialog is null. A forced update ("1") reports 400/false and closes;
        // any other value continues to goGameMain.
        if (dialog != null) {
            if ("1".equals(version.getIsForce())) {
                dialog.dismiss();
                if (mPlatform.getVersionListener() != null) {
                    mPlatform.getVersionListener().onCheckVersionResult(400, false);
                }
                this.finish();
            } else {
                dialog.dismiss();
                this.goGameMain();
            }
        }
    }

    private boolean installedGooglePlay() {
        boolean installedGoogle = false;
        // Looks for the Google Play Store package name among the installed packages and stops at
        // the first match.
        List<PackageInfo> packages = this.getPackageManager().getInstalledPackages(0);
        PackageInfo packageInfo;
        for (int i = 0; i < packages.size(); i++) {
            packageInfo = packages.get(i);
            String packagename = packageInfo.packageName;
            if ("com.android.vending".equals(packagename)) {
                installedGoogle = true;
                break;
            }
        }
        return installedGoogle;
    }

    // Download google play
    private void go2DownloadGooglePlay() {
        // A non-empty gameParkage opens its Play Store details page through a web URL. Otherwise,
        // a market search for the "velrito_package_name" string is opened. Either way, the
        // listener then gets 400/false.
        if (versionInfo.getGameParkage() != null && !"".equals(versionInfo.getGameParkage())) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + versionInfo.getGameParkage());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            Uri uri = Uri.parse("market://search?q=" + ResLoader.getString(this, "velrito_package_name"));
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }

        if (mPlatform.getVersionListener() != null) {
            mPlatform.getVersionListener().onCheckVersionResult(400, false);
        }
    }

    public void showDownloadTypeDialog() {
        // The dialog only informs the user; its confirm button finishes the activity.
        AlertDialog alert = new AlertDialog.Builder(this).setTitle(this.getResString("velrito_text_prompt"))
                .setIcon(this.getVelritoResId("eff_logo_small", "drawable"))
                .setMessage(this.getResString("velrito_prompt_content"))
                .setPositiveButton(this.getResString("velrito_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        VelritoAdAndVersionActivity.this.finish();
                    }
                }).create();
        alert.show();
        // The 400/false result is reported right after the dialog is shown, before the user
        // confirms.
        if (mPlatform.getVersionListener() != null) {
            mPlatform.getVersionListener().onCheckVersionResult(400, false);
        }
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to VelritoPermissions, which calls the @VelritoPermissionInject
        // method that matches the request code.
        VelritoPermissions.handlerPermissionResult(this, requestCode, permissions, grantResults);
    }
}
