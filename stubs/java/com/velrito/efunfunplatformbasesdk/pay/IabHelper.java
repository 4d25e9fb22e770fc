package com.velrito.efunfunplatformbasesdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play billing: setup succeeds, every asked sku is a product and every
 * purchase comes back unpaid (cancelled), unless a test's own call made the next setup fail or the
 * next purchase paid. Answers arrive on the main thread, as the real helper's do. No Play screen
 * opens, so handleActivityResult takes no result.
 */
public class IabHelper {
	private static boolean nextSetupFails;
	private static boolean nextPurchasePaid;

	private Handler handler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context) {
	}

	/** For tests: the next setup fails (billing unavailable). */
	public static void setNextSetupFails(boolean fails) {
		nextSetupFails = fails;
	}

	/** For tests: the next purchase is paid. */
	public static void setNextPurchasePaid(boolean paid) {
		nextPurchasePaid = paid;
	}

	/** Nothing is bound here; answers not yet delivered are dropped. */
	public void dispose() {
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Unlike the real helper, no call here throws when made before setup or during another async
	 * call.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		final boolean ok = !nextSetupFails;
		nextSetupFails = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(ok ? new IabResult(0, "Setup successful.") : new IabResult(3, "Billing service unavailable on device."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(moreSkus));
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		final boolean paid = nextPurchasePaid;
		nextPurchasePaid = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					// Fixed signature and random ids, so no Play key can verify this purchase.
					listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(sku, "GPA." + UUID.randomUUID(), UUID.randomUUID().toString(), "stand-in-signature"));
				} else {
					listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
				}
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
