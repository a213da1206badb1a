/*
 * Spring bean post-processor that prints each bean's name and runtime class to standard output
 * before and after its initialization, and returns every bean unchanged, so nothing is wrapped or
 * proxied.
 */
package com.al.crm.log.spring;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

public class MethodLogBeanPostProcesser implements BeanPostProcessor {

	public Object postProcessAfterInitialization(Object bean, String beanName)
			throws BeansException {
		System.out.println("对象"+beanName+"实例化完成:"+bean.getClass().getName());	
		return bean;
	}

	public Object postProcessBeforeInitialization(Object bean, String beanName)
			throws BeansException {		
		System.out.println("对象"+beanName+"开始实例化:"+bean.getClass().getName());
		return bean;
	}	
}
