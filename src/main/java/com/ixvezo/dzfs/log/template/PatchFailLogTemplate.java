package com.ixvezo.dzfs.log.template;

import com.ixvezo.dzfs.log.eBILogType;

/**
 * The patch failure log: optype, exception_reason.
 */
public class PatchFailLogTemplate extends BILogTemplate {
	/**
	 * optype and exception_reason fill the last two fields, in this order.
	 */
	public PatchFailLogTemplate() {
		super(eBILogType.PatchFail, "optype", "exception_reason");
	}
}
