/*
 * Per-thread attributes and a per-thread counter that the log builders copy into every record.
 * putAttr creates the thread's map on first use, and until then getAttr and getAttrNames return
 * null. getNexeSeq numbers the records of one thread in order.
 */
package com.al.crm.log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 需要统一记录到所有日志里面的属性 
 *
 */
public class LogThreadLocalAttrHolder {

	
	/**
	 * Each thread gets its own HashMap, so the map is never shared between threads.
	 */
	private static ThreadLocal<Map<String, Object>> logAttr= new ThreadLocal<Map<String, Object>>();
	
	public static String INTERACTION_ID_ATTR_NAME = "interactionId";
	
	public static ThreadLocal<Integer> LOG_SEQ= new ThreadLocal<Integer>();
	
	
	public static void putAttr(String attrName, Object attrValue){
		if( logAttr.get()==null ){
			logAttr.set(new HashMap<String, Object>());
		}
		
		logAttr.get().put(attrName, attrValue);
	}
	
	
	public static Object getAttr(String attrName){
		if( logAttr.get()==null ) return null;
		return logAttr.get().get(attrName);
	}
	
	public static Set<String> getAttrNames(){
		if( logAttr.get()==null ) return null;
		// Returns the map's live key set, so later putAttr calls on this thread show up in it.
		return logAttr.get().keySet();
	}
	
	
	/**
	 * Example: the first call on a thread returns 1 and the next returns 2; this method never
	 * resets the counter, so a reused thread keeps counting upward.
	 */
	public static int getNexeSeq(){
		Integer currSeq = LOG_SEQ.get();
		if( currSeq==null ){
			currSeq = 1;
		}
		else {
			currSeq = currSeq + 1;
		}
		
		LOG_SEQ.set(currSeq);
		return currSeq;
	}
	
	public static void main(String[] args) {
		System.out.println(getAttr("aa"));
		new LogThreadLocalAttrHolder();
		putAttr("aa", 1);
		System.out.println(getAttr("aa"));
	}

}
