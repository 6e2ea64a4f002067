/*
 * Builds browser user-agent strings from nested enums: each UserAgent constant pairs a Mozilla
 * product token, a comment made of a platform and an OS, and an optional AppleWebKit token. Its
 * toString joins these with single spaces and appends a fixed "(KHTML, like Gecko)" suffix. Each
 * private enum renders one piece through its own toString, so editing a piece's text changes every
 * agent that uses it.
 */
package com.solsanor.onesafe.ui.privateBrowser;

import android.os.Build;

public enum UserAgent {
	SAFARI_MAC_7_0(MozillaProductToken.FIVE, MozillaComment.SAFARI_7, AppleWebKit.DEFAULT),
	SAFARI_MAC_6_1(MozillaProductToken.FIVE, MozillaComment.SAFARI_6, AppleWebKit.DEFAULT),
	SAFARI_IOS_7_IPAD(MozillaProductToken.FIVE, MozillaComment.SAFARI_IOS7_IPAD, AppleWebKit.DEFAULT),
	SAFARI_IOS_7_IPOD_TOUCH(MozillaProductToken.FIVE, MozillaComment.SAFARI_IOS7_IPOD_TOUCH, AppleWebKit.DEFAULT),
	SAFARI_IOS_7_IPHONE(MozillaProductToken.FIVE, MozillaComment.SAFARI_IOS7_IPHONE, AppleWebKit.DEFAULT),
	/**
	 * These constants pass no AppleWebKit token, so their strings skip it; I_E_7 gives
	 * "Mozilla/4.0 (Macintosh; Intel Mac OS X 10_9_0) (KHTML, like Gecko)".
	 */
	FIREFOX_WINDOWS(MozillaProductToken.FIVE, MozillaComment.SAFARI_7, null),
	FIREFOX_MAC(MozillaProductToken.FIVE, MozillaComment.SAFARI_7, null),
	I_E_7(MozillaProductToken.FOUR, MozillaComment.SAFARI_7, null),
	I_E_8(MozillaProductToken.FOUR, MozillaComment.SAFARI_7, null),
	I_E_9(MozillaProductToken.FIVE, MozillaComment.SAFARI_7, null),
	I_E_10(MozillaProductToken.FIVE, MozillaComment.SAFARI_7, null);

	private MozillaProductToken mozillaProductToken;
	private MozillaComment mozillaComment;
	private AppleWebKit appleWebKit;

	private static final String HTML_LAYOUT_ENGINE = "KHTML";
	private static final String LIKE_GECHO = "like Gecko";

	/**
	 * toString dereferences the product token and comment without a null check, so only
	 * appleWebKit may be null.
	 */
	UserAgent(MozillaProductToken mozillaProductToken, MozillaComment mozillaComment, AppleWebKit appleWebKit) {
		this.mozillaProductToken = mozillaProductToken;
		this.mozillaComment = mozillaComment;
		this.appleWebKit = appleWebKit;
	}

	@Override
	public String toString() {
		// SAFARI_MAC_7_0 yields "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_0)
		// AppleWebKit/537.75.14 (KHTML, like Gecko)".
		StringBuilder stringBuilder = new StringBuilder(mozillaProductToken.toString())
				.append(" ").append(mozillaComment.toString()).append(" ");
		// The WebKit token is skipped together with its trailing space, so no double space appears
		// when it is null.
		if (appleWebKit != null) {
			stringBuilder.append(appleWebKit.toString()).append(" ");
		}
		stringBuilder.append("(" + HTML_LAYOUT_ENGINE + ", " + LIKE_GECHO + ")");

		return stringBuilder.toString();
	}

	// #region Platforms

	private enum Platform {
		MACINTOSH("Macintosh"),
		IPHONE("iPhone"),
		IPOD("iPod"),
		IPAD("iPad"),
		LINUX("Linux");

		private String identifier;

		Platform(String identifier) {
			this.identifier = identifier;
		}

		@Override
		public String toString() {
			return identifier;
		}
	}

	// #endregion

	// #region OS

	private enum OS {
		OSX_10_9_0("Intel Mac OS X 10_9_0"),
		OSX_10_8_4("Intel Mac OS X 10_8_4"),
		IOS7_IPAD("CPU OS 7_0 like Mac OS X"),
		IOS7_IPOD("CPU iPhone OS 7_0 like Mac OS X"),
		IOS7_IPHONE("CPU iPhone OS 7_0 like Mac OS X"),
		/**
		 * Read from android.os.Build once, when this enum is first initialized, and fixed for the
		 * rest of the process.
		 */
		ANDROID(new StringBuilder("Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID).toString());

		private String identifier;

		OS(String identifier) {
			this.identifier = identifier;
		}

		@Override
		public String toString() {
			return identifier;
		}
	}

	// #endregion

	// #region MozillaComment

	private enum MozillaComment {
		SAFARI_7(Platform.MACINTOSH, OS.OSX_10_9_0),
		SAFARI_6(Platform.MACINTOSH, OS.OSX_10_8_4),
		SAFARI_IOS7_IPAD(Platform.IPAD, OS.IOS7_IPAD),
		SAFARI_IOS7_IPHONE(Platform.IPHONE, OS.IOS7_IPHONE),
		SAFARI_IOS7_IPOD_TOUCH(Platform.IPOD, OS.IOS7_IPOD),
		FIREFOX(Platform.MACINTOSH, OS.OSX_10_9_0),
		ANDROID(Platform.LINUX, OS.ANDROID);

		private Platform platform;
		private OS os;

		MozillaComment(Platform platform, OS os) {
			this.platform = platform;
			this.os = os;
		}

		@Override
		public String toString() {
			// Renders as "(platform; os)", so SAFARI_IOS7_IPAD gives "(iPad; CPU OS 7_0 like Mac
			// OS X)".
			return new StringBuilder("(").append(platform.toString()).append("; ")
					.append(os.toString()).append(")").toString();
		}
	}

	// #endregion

	// #region MozillaProductToken

	private enum MozillaProductToken {
		FIVE(5, 0),
		FOUR(4, 0);

		private int major;
		private int minor;

		MozillaProductToken(int major, int minor) {
			this.major = major;
			this.minor = minor;
		}

		@Override
		public String toString() {
			// FIVE renders as "Mozilla/5.0" and FOUR as "Mozilla/4.0".
			return "Mozilla/" + major + "." + minor;
		}
	}

	// #endregion

	//#region AppleWebKit

	private enum AppleWebKit {
		DEFAULT("537.75.14");

		private String build;

		AppleWebKit(String build) {
			this.build = build;
		}

		@Override
		public String toString() {
			return "AppleWebKit/" + build;
		}
	}

	// #endregion
}
