/*
 * Runs the partner login of VelritoPartnerLoginAction against the shared StubServer and receives
 * each Form the action publishes through update. The partyLogin helper notes how many forms have
 * arrived, starts the login, then drains the main looper until one more form arrives, and returns
 * that form. The test first checks a successful fb login. It then points http.proxyPort at a freed
 * port so the requests fail, and checks whether the current Facebook token survives the failure
 * for each value of isLoginFb.
 */
package com.velrito.efunfunplatformbasesdk.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import stubserver.StubServer;

/** The Facebook side of the partner login: the platform's fb login and the logout on a failed request. */
@RunWith(RobolectricTestRunner.class)
public class FbPartnerLoginActionTest implements Observer {

	/**
	 * Holds every form from every action this test observes, in arrival order, across all calls;
	 * partyLogin reads the new one by index instead of clearing the list.
	 */
	private final List<Form> forms = new ArrayList<Form>();

	@After
	public void tearDown() {
		// The current token is static Facebook state, so it is reset here or a token from one test
		// would reach the next.
		AccessToken.setCurrentAccessToken(null);
	}

	@Override
	public void update(Observable observable, Object form) {
		forms.add((Form) form);
	}

	private Form partyLogin(String fbUserId, boolean isLoginFb) throws InterruptedException {
		VelritoPartnerLoginAction action = new VelritoPartnerLoginAction(RuntimeEnvironment.getApplication());
		action.addObserver(this);
		// The size before the call marks where this login's form will land, even with earlier
		// forms still in the list.
		int before = forms.size();
		action.partyLogin(fbUserId, "GET/allGame/fb.do", "fb", isLoginFb);
		long deadline = System.currentTimeMillis() + 10000;
		// If nothing arrives within 10 s the loop ends and forms.get(before) throws, which fails
		// the test.
		while (forms.size() == before && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return forms.get(before);
	}

	@Test
	public void facebookPartnerLogin() throws Exception {
		StubServer server = StubServer.shared();
		VelritoConstant.GAME_CODE = "dzfstw";
		Form form = partyLogin("fb-9", true);
		assertEquals(1000, form.getData().get("code"));
		VelritoUser user = (VelritoUser) form.getData().get("userinfo");
		assertEquals("fb", server.platform().account(user.getLoginId()).get("regfrom"));
		String proxyPort = System.getProperty("http.proxyPort");
		// Port 0 takes any free port, and closing the socket at once leaves a port that nothing
		// listens on, so requests routed through it fail and the action reports 404.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			AccessToken.setCurrentAccessToken(new AccessToken("fb-9", Collections.<String>emptyList()));
			assertEquals(404, partyLogin("fb-9", false).getData().get("code"));
			assertNotNull(AccessToken.getCurrentAccessToken());
			// With isLoginFb false the token survives a failed request; with true the token is
			// cleared.
			assertEquals(404, partyLogin("fb-9", true).getData().get("code"));
			assertNull(AccessToken.getCurrentAccessToken());
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
	}
}
