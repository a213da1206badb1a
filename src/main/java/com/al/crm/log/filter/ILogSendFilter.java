/*
 * Contract for inspecting a message and returning the message to pass on.
 */
package com.al.crm.log.filter;

import com.linkage.crm.csb.core.message.IMessage;

public interface ILogSendFilter {
	public IMessage isSendEnabled(IMessage msg);
}
