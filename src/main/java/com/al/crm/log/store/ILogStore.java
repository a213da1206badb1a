/*
 * Contract for a sink that receives one object at a time to be stored.
 */
package com.al.crm.log.store;

public interface ILogStore {
	void store(Object obj);
}
