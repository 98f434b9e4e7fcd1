/*
 * Declares one boolean query for implementers, plus a shared string constant.
 */
package com.beldero.elseplatform.ui.base;

public interface QBLogeable {

	public static final String CAN_PERFORM_LOGOUT = "can_perform_logout";

	public boolean isCanPerformLogoutInOnStop();
}
