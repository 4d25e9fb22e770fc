package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * Stand-in for the Facebook SDK: the game request dialog; it reports the request sent to the
 * content's recipients.
 */
public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
	private static int lastRequestId;

	public static class Result {
		private final String requestId;
		private final List<String> requestRecipients;

		Result(String requestId, List<String> requestRecipients) {
			this.requestId = requestId;
			this.requestRecipients = requestRecipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return requestRecipients;
		}
	}

	public GameRequestDialog(Activity activity) {
	}

	@Override
	protected Result resultFor(GameRequestContent content) {
		// Ids here count 1, 2, 3 across all dialogs in the process; the real dialog reports the id
		// Facebook assigned.
		return new Result(String.valueOf(++lastRequestId), content.getRecipients());
	}
}
