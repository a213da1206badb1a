/*
 * Stand-in for the service bus client library (com.linkage.crm.csb), which no registry serves.
 */
package com.linkage.crm.csb.core.message;

import java.util.HashMap;
import java.util.Map;

public class DefaultMessage implements IMessage {
	private Map<String, Object> msgHead = new HashMap<String, Object>();
	private Object msgBody = null;

	public Map<String, Object> getMsgHead() {
		return msgHead;
	}

	public Object getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(Object msgBody) {
		this.msgBody = msgBody;
	}
}
