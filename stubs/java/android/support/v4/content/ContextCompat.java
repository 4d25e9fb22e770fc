package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the support library's ContextCompat (not served from a reachable registry): the
 * member the SDK calls, handed on to Context.
 */
public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
