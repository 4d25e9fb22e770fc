/*
 * Callback that receives an invite result, with status codes 200 to 203 declared beside it. The
 * values 200 and 201 match the success and failure codes described on the result's code field.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoFaceBookInviteFriendResult;

public interface VelritoFaceBookInviteFriendResultListener {

	public static final int SUCCESS_CODE = 200;
	public static final int FAIL_CODE = 201;
	public static final int INVITED_FRIEND_CODE = 202;
	public static final int PARAM_NULL_CODE = 203;

	void onFaceBookInviteFriendResult(VelritoFaceBookInviteFriendResult result);
}
