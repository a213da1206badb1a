package com.al.crm.log.filter;

import com.linkage.crm.csb.core.message.IMessage;

public abstract interface ILogSendFilter {
	/**
	 * Returns the message, possibly with a send flag put in its head.
	 */
	public abstract IMessage isSendEnabled(IMessage msg);
}
