/*
 * Exercises the error paths of VelritoGooglePayActivity and VelritoBindActivity against the shared
 * StubServer, using PayTestSupport for polling, guest login, view ids and building started
 * screens. payScreen launches the pay screen with the extras it reads. One test reaches the no-sku
 * dialog twice, once with a failed billing setup and once with an empty item list, then orders for
 * a uid the server does not know. The other test starts a guest bind through VelritoBasePlatform,
 * presses bind once with empty fields and once filled in, and inspects the last bindGuest request
 * the server recorded.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static com.velrito.efunfunplatformbasesdk.ui.PayTestSupport.await;
import static com.velrito.efunfunplatformbasesdk.ui.PayTestSupport.guestLogin;
import static com.velrito.efunfunplatformbasesdk.ui.PayTestSupport.id;
import static com.velrito.efunfunplatformbasesdk.ui.PayTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoBindListener;
import com.velrito.efunfunplatformbasesdk.pay.IabHelper;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.view.ResLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * The pay and bind screens' error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

	/**
	 * GAME_CODE is set before the build because the screen is created, started and resumed inside
	 * setup().
	 */
	private VelritoGooglePayActivity payScreen(String uid) {
		VelritoConstant.GAME_CODE = "dzfstw";
		Intent intent = new Intent().putExtra("uid", uid).putExtra("sv", "1").putExtra("gameCode", "dzfstw").putExtra("serverName", "Server 1");
		return Robolectric.buildActivity(VelritoGooglePayActivity.class, intent).setup().get();
	}

	/** A failed billing setup or no items: the no-sku dialog closes the screen; a refused order shows its code. */
	@Test
	public void payScreenDeadEnds() throws Exception {
		// The first way to the no-sku dialog is a failed billing setup.
		IabHelper.setNextSetupFails(true);
		assertNoSkuDialogCloses(payScreen("100001"));
		// The second way is an empty items list in the server settings; the reload then runs
		// before the order case, which needs an item to click.
		StubServer.shared().platform().settings().put("items", new ArrayList<Object>());
		assertNoSkuDialogCloses(payScreen("100001"));
		StubServer.shared().platform().reload();

		// The server refuses an order for an unknown uid with code 2002, shown as the
		// eff_order_fail text plus ":2002".
		final VelritoGooglePayActivity screen = payScreen("no-such-user");
		final GridView grid = (GridView) screen.findViewById(id("eff_googlepay_list"));
		await(() -> grid.getAdapter() != null);
		// A null view and id 0 still click position 0, the first item.
		grid.performItemClick(null, 0, 0);
		await(() -> (ResLoader.getString(screen, "eff_order_fail") + ":2002").equals(ShadowToast.getTextOfLatestToast()));
	}

	private void assertNoSkuDialogCloses(final Activity screen) throws Exception {
		// The loading dialog is a ProgressDialog, so waiting until the latest dialog is something
		// else waits for the result dialog.
		await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView title = (TextView) dialog.findViewById(id("eff_google_d_title"));
		assertEquals(ResLoader.getString(screen, "eff_not_sku"), title.getText().toString());
		// The neutral button dismisses the dialog, and the wait below checks that the screen
		// finishes with it.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		await(() -> screen.isFinishing());
	}

	/** The bind screen of the second velritoBindGuestUser form: a refusal toasts its code; then the server, bind type and role reach the platform. */
	@Test
	public void bindWithServerAndRole() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// guestLogin reloads the platform data and logs in a new guest, so each run binds a fresh
		// account.
		VelritoUser guest = guestLogin(game);
		VelritoServerInfo server = new VelritoServerInfo();
		server.setServerid("2");
		final List<VelritoUser> bound = new ArrayList<VelritoUser>();
		VelritoBasePlatform.getInstance().velritoBindGuestUser(game, "Hero", "r9", new VelritoBindListener() {
			@Override
			public void onBindResult(VelritoUser user) {
				bound.add(user);
			}
		}, guest, server, "fb");
		// open skips other started screens until it finds the bind screen started by the call
		// above.
		final VelritoBindActivity screen = open(VelritoBindActivity.class);
		// Pressing bind with empty fields is refused with code 1004; the toast shows it and the
		// screen stays open.
		screen.findViewById(id("eff_bind_button")).performClick();
		await(() -> (ResLoader.getString(screen, "eff_bind_fail") + ":1004").equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(id("eff_bind_account"))).setText("hero" + guest.getLoginId());
		((EditText) screen.findViewById(id("eff_bind_password"))).setText("secret");
		screen.findViewById(id("eff_bind_button")).performClick();
		// The listener receives the bound user once the second press succeeds.
		await(() -> bound.size() == 1);
		assertEquals("0", bound.get(0).getState());
		Map<String, String> sent = null;
		// Every matching request overwrites sent, so it ends as the last bindGuest request.
		for (Map<String, String> r : StubServer.shared().platform().requests()) {
			sent = "bindGuest".equals(r.get("method")) ? r : sent;
		}
		// serverid comes from the VelritoServerInfo, bindtype from the last argument, role and rid
		// from the name and id passed to velritoBindGuestUser.
		assertEquals("2 fb Hero r9", sent.get("serverid") + " " + sent.get("bindtype") + " " + sent.get("role") + " " + sent.get("rid"));
		// The role travels in the request, yet the server's account record has none.
		assertNull(StubServer.shared().platform().account(guest.getLoginId()).get("role"));
	}
}
