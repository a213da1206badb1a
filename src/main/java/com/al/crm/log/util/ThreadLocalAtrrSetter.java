/*
 * Copies message-header values into the current thread's log attributes. The interaction id is
 * always copied, then each configured attribute name in list order. The message itself is returned
 * unchanged.
 */
package com.al.crm.log.util;

import com.al.crm.log.LogThreadLocalAttrHolder;
import com.linkage.crm.csb.core.message.IMessage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将消息头中的interaction id以及预先配置的属性放入当前线程的日志属性中
 *
 */
public class ThreadLocalAtrrSetter {
    private static Logger logger = LoggerFactory.getLogger(ThreadLocalAtrrSetter.class);
    /**
     * When null, as with the no-argument constructor, only the interaction id is copied.
     */
    private List<String> attrNames = null;

    public ThreadLocalAtrrSetter() {
    }

    public ThreadLocalAtrrSetter(List<String> attrNames) {
        this.attrNames = attrNames;
    }

    public IMessage setAttr(IMessage msg) {
        logger.debug("log interaction id:{}", msg.getMsgHead().get(LogThreadLocalAttrHolder.INTERACTION_ID_ATTR_NAME));
        LogThreadLocalAttrHolder.putAttr(LogThreadLocalAttrHolder.INTERACTION_ID_ATTR_NAME,msg.getMsgHead().get(LogThreadLocalAttrHolder.INTERACTION_ID_ATTR_NAME));
        if (attrNames != null) {
            for (String attrName : attrNames) {
                // Each value is stored under the same name it has in the message header.
                LogThreadLocalAttrHolder.putAttr(attrName, msg.getMsgHead().get(attrName));
            }
        }
        return msg;
    }
}
