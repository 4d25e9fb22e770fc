package com.facebook.share.model;

import java.util.List;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public class GameRequestContent {
	public static class Builder {
		public Builder setTitle(String title) {
			return this;
		}

		public Builder setMessage(String message) {
			return this;
		}

		public Builder setRecipients(List<String> recipients) {
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent();
		}
	}
}
