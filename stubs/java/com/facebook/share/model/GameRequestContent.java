package com.facebook.share.model;

import java.util.List;

/**
 * Stand-in for the Facebook SDK: a game request to its recipients (its title and message are
 * for Facebook's own page, which is not here).
 */
public class GameRequestContent {
	private final List<String> recipients;

	private GameRequestContent(List<String> recipients) {
		this.recipients = recipients;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public static class Builder {
		private List<String> recipients;

		public Builder setTitle(String title) {
			return this;
		}

		public Builder setMessage(String message) {
			return this;
		}

		public Builder setRecipients(List<String> recipients) {
			this.recipients = recipients;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(recipients);
		}
	}
}
