package com.velrito.efunfunplatformbasesdk.util;

public class VelritoConstant {
	/**
	 * The game's code on the platform; initPlatform reads it from the game_code string when unset.
	 */
	public static String GAME_CODE;

	/**
	 * The language the platform chose for the SDK's screens, such as "zh_TW".
	 */
	public static String VELRITO_LANGUAGE_STATE;
}
