/*
 * Minimal target for the aspect's sample pointcut; testMethod concatenates its arguments, so "a"
 * and 5 give "a5".
 */
package com.al.crm.log.aop;

public class SampleService {

	public String testMethod(String str, Integer num){
		return str+num;
	}
	
}
