/*
 * Stand-in for the service bus client library (com.linkage.crm.csb), which no registry serves:
 * a bus message, a head of attributes and a body.
 */
package com.linkage.crm.csb.core.message;

import java.util.Map;

public interface IMessage {

	Map<String, Object> getMsgHead();

	Object getMsgBody();

	void setMsgBody(Object msgBody);
}
