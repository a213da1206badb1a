/*
 * Sample ILogStore that keeps nothing; it only writes each received object to the SLF4J info log.
 */
package com.al.crm.log.store.impl;

import com.al.crm.log.store.ILogStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogStoreSample implements ILogStore {
	
	protected static Logger logger = LoggerFactory
			.getLogger(LogStoreSample.class);

	@Override
	public void store(Object obj) {
		logger.info("In LogStoreSample, Recv obj:{}", obj);
	}

}
