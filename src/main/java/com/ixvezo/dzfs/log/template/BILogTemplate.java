package com.ixvezo.dzfs.log.template;

import com.ixvezo.dzfs.log.ClientInfo;
import com.ixvezo.dzfs.log.eBILogType;

import java.util.Map;

/**
 * A log body: one line of fields joined by "|": the log id, logTime, the client-info fields, then
 * the template's own keys. A missing value is an empty field.
 */
public abstract class BILogTemplate {
	private final eBILogType type;
	private final String[] keys;

	protected BILogTemplate(eBILogType type, String... keys) {
		this.type = type;
		this.keys = keys;
	}

	public String build(ClientInfo c, Map<String, String> otherInfo) {
		// CrashLog with optype "exception_weak" and reason "timeout" gives logId|logTime|13 client
		// fields|exception_weak|timeout. That is 17 fields and 16 bars.
		StringBuilder sb = new StringBuilder().append(type.getLogId());
		append(sb, otherInfo.get("logTime"));
		for (String field : new String[] { c.channelId, c.subChannelId, c.clientPlatForm, c.netType, c.clientVersion,
				c.phoneType, c.clientIp, c.imei, c.imac, c.phoneOp, c.sdkVersion, c.accountId, c.regChannelId_uid }) {
			append(sb, field);
		}
		// The keys are read from otherInfo by exact name. An absent key leaves an empty field, so
		// the column count stays fixed.
		for (String key : keys) {
			append(sb, otherInfo.get(key));
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, String value) {
		sb.append('|').append(value == null ? "" : value);
	}
}
