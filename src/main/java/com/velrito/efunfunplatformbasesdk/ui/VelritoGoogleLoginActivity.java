/*
 * Runs a Google sign-in web page inside a WebView and turns the identity it returns into a partner
 * login. The page calls getIdentity through the "javatojs" bridge. An empty identity sends the
 * user back to VelritoLoginActivity, while a real one starts action.partyLogin on the UI thread.
 * The action's reply reaches requestSuccess, which hands it to the shared static
 * partnerLoginResult, or requestFail, which shows a network error. The back button and the back
 * key both leave through toLoginPage, carrying the original login type forward.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoPartnerLoginAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.Map;

@ContentViewInject(name = "velrito_google_login", defType = "layout")
public class VelritoGoogleLoginActivity extends VelritoBaseView {
	private final String tag = "VelritoGoogleLoginActivity";
	@ViewInject(defType = "id", name = "velrito_header_logo")
	private ImageView logoView;
	@ViewInject(defType = "id", name = "velrito_login_header_root")
	private RelativeLayout headerLayout;
	@ViewInject(defType = "id", name = "velrito_header_back", onClick = "onClick")
	private Button backButton;
	@ViewInject(defType = "id", name = "velrito_google_login_webview")
	private WebView webView;
	@ActionInject
	private VelritoPartnerLoginAction action;
	/**
	 * loginType comes from the "logintype" extra and is passed on to the login page and to
	 * saveLoginInfo; identity holds the last value the page delivered.
	 */
	private String loginType, identity;
	protected VelritoBasePlatform mVelritoPlatform;
	private final String LOAD_URL = "https://mport.gameportal.example/GameAccess/mobileGoogleAuth.jsp"
			+ "?efunfunauth=true";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVelritoPlatform = VelritoBasePlatform.getInstance();
		loginType = getIntent().getStringExtra("logintype");
		setWebView();
	}

	@Override
	public void setVertical() {
		super.setLandScape();
		su.setViewLayoutParams(backButton, 1.0f / 6, 0.0390625f);
		// Text size in pixels scales with screen width: on a 720 px wide screen, 0.035 / 0.72 *
		// 720 = 35 px.
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f / 0.72f
				* su.getScreenWidth());
		su.setViewLayoutParams(logoView, 0.15f / 0.72f, 0.0625f);
		su.setViewLayoutParams(headerLayout, 1, 0.08203125f);
		su.setViewLayoutParams(webView, 1, 0.91796875f);
	}

	@Override
	public void setLandScape() {
		su.setViewLayoutParams(backButton, 0.09375f, 0.06944445f);
		// The same formula uses screen height in landscape, so a 720 px tall screen also gives 35
		// px.
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f / 0.72f
				* su.getScreenHeight());
		su.setViewLayoutParams(logoView, 0.1171875f, 0.11111111f);
		su.setViewLayoutParams(headerLayout, 1, 0.14583333f);
		su.setViewLayoutParams(webView, 1, 0.8541667f);
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void setWebView() {
		WebSettings webSet = webView.getSettings();
		webSet.setJavaScriptEnabled(true);
		webSet.setBuiltInZoomControls(true);
		webSet.setSupportZoom(true);
		webSet.setUseWideViewPort(true);
		webSet.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Dismisses the spinner shown just before loadUrl once the page has loaded.
				disLoading();
				super.onPageFinished(view, url);
			}
		});
		// Exposes this activity's @JavascriptInterface methods, here getIdentity, to page scripts
		// under the name "javatojs".
		webView.addJavascriptInterface(this, "javatojs");
		showLoading();
		webView.loadUrl(LOAD_URL);
	}

	@JavascriptInterface
	public void getIdentity(String id) {
		identity = id;
		if(isEmptyString(id)){
			toLoginPage();
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					partnerLogin();
				}
			});
		}
	}
	
	private void toLoginPage(){
		// Resets the platform-wide login type flag before opening the login page; finish then
		// removes this screen from the back stack.
		VelritoBasePlatform.LOGIN_TYPE_FLAG =false;
		Intent intent = new Intent();
		intent.setClass(VelritoGoogleLoginActivity.this,VelritoLoginActivity.class);
		intent.putExtra("logintype", loginType);
		startActivity(intent);
		finish();
	}
	
	protected  boolean isEmptyString(String str){
		// Whitespace-only input counts as empty: null, "" and "  " all return true.
		return str == null || "".equals(str.trim());
	}

	private void partnerLogin() {
		showLoading();
		// The spinner is dismissed in requestFail, and in partnerLoginResult for any code other
		// than 1000.
		action.partyLogin(identity, "GET/allGame/go.do", "go", false);
	}

	public void onClick(View v) {
		if (v == backButton) {
			toLoginPage();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		switch (keyCode) {
		// The back key is consumed and acts like the header back button.
		case KeyEvent.KEYCODE_BACK:

			result = true;
			toLoginPage();
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void requestSuccess(Form form) {
		partnerLoginResult(this, form, loginType);
	}

	/**
	 * The partner login's reply on a login screen; the login page shares it.
	 */
	static void partnerLoginResult(VelritoBaseView screen, Form form, String loginType) {
		Map<String, Object> dataMap = form.getData();
		// The cast unboxes an Integer, so a reply with no "code" entry throws a
		// NullPointerException here.
		int code = (Integer) dataMap.get("code");
		// Only 1000 counts as success and saves the returned VelritoUser. Codes 1004, 1005 and
		// 1006 each get their own message, and every other code shows the generic login failure
		// text.
		if (code == 1000) {
			VelritoBasePlatform.getInstance().saveLoginInfo(screen,
					(VelritoUser) dataMap.get("userinfo"), false, loginType);
		} else {
			screen.disLoading();
			if (code == 1004) {
				screen.showToast(screen.getResString("velrito_partner_1004"));
			} else if (code == 1005) {
				screen.showToast(screen.getResString("velrito_partner_1005"));
			} else if (code == 1006) {
				screen.showToast(screen.getResString("velrito_partner_1006"));
			} else {
				screen.showToast(screen.getResString("velrito_fail_login"));
			}
		}
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}
}
