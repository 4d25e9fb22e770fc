package com.ixvezo.dzfs.log.template;

import com.ixvezo.dzfs.log.eBILogType;

/**
 * The patch success log: optype.
 */
public class PatchSuccessLogTemplate extends BILogTemplate {
	/**
	 * Only optype follows the client fields, so this line has one field fewer than a failure's.
	 */
	public PatchSuccessLogTemplate() {
		super(eBILogType.PatchFinish, "optype");
	}
}
