/*
 * Declares the crash log body: the CrashLog id, then the optype and exception_reason fields.
 */
package com.ixvezo.dzfs.log.template;

import com.ixvezo.dzfs.log.eBILogType;

/**
 * The crash log: optype, exception_reason.
 */
public class CrashLogTemplate extends BILogTemplate {
	public CrashLogTemplate() {
		super(eBILogType.CrashLog, "optype", "exception_reason");
	}
}
