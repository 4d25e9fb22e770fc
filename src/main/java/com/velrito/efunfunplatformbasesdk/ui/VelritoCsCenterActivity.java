/*
 * init builds the customer-service page address from the game code and from the intent's user
 * login id, server id and rolename extra, URL-encoding each in UTF-8, and loads it in the
 * annotated WebView. No action is injected, so both request hooks are empty.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The customer-service page of the platform for this game, user, server and role.
 */
@ContentViewInject(defType = "layout", name = "velrito_cs_center")
public class VelritoCsCenterActivity extends VelritoBaseView {
	@ViewInject(name = "eff_cs_web")
	private WebView webView;

	@Override
	public void init() {
		super.init();
		VelritoUser user = getIntent().getParcelableExtra("userinfo");
		VelritoServerInfo server = getIntent().getParcelableExtra("serverinfo");
		try {
			String url = "http://mport.sdk-host.example/cs.do?gamecode=" + URLEncoder.encode(VelritoConstant.GAME_CODE, "UTF-8")
					+ "&uid=" + URLEncoder.encode(user.getLoginId(), "UTF-8")
					+ "&serverid=" + URLEncoder.encode(server.getServerid(), "UTF-8")
					+ "&rolename=" + URLEncoder.encode(getIntent().getStringExtra("rolename"), "UTF-8");
			// A plain WebViewClient keeps link navigation inside this WebView instead of handing
			// it to an outside browser.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestSuccess(Form form) {
	}

	@Override
	public void requestFail(Form form) {
	}
}
