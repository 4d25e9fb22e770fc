package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoFBFriend;

import java.util.List;

/**
 * Callback for the invitable friends query; the result code uses the constants declared here.
 */
public interface VelritoFBGetInvitableFriListener {

	public static final int SUCCESS_CODE = 200;
	public static final int FAIL_CODE = 201;
	public static final int NO_FRIEND_CODE = 202;

	/**
	 * called with the result of the invitable friends query
	 * 
	 * @param resultCode
	 *            SUCCESS_CODE == success <br >
	 *            FAIL_CODE == failure<br >
	 *            NO_FRIEND_CODE == no friends can be invited<br >
	 * @param list
	 *            returns the list of invitable friends<br >
	 */
	public void onResult(int resultCode, List<VelritoFBFriend> list);

}
