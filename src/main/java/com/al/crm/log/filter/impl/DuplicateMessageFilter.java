/*
 * Logback filter that stops a log message once its exact formatted text repeats too often within a
 * time window. start builds the cache from cacheSize and stop drops it, so decide works only
 * between those two calls.
 */
package com.al.crm.log.filter.impl;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

public class DuplicateMessageFilter extends Filter<ILoggingEvent> {
	// 100条容量
	public static final int DEFAULT_CACHE_SIZE = 100;
	// 允许的重复次数
	public static final int DEFAULT_ALLOWED_REPETITIONS = 2;
	// 10s 冗余时间
	public static final int DEFAULT_ALLOWED_INTERVAL = 10;

	public int allowedRepetitions = DEFAULT_ALLOWED_REPETITIONS;

	// LRU
	public int cacheSize = DEFAULT_CACHE_SIZE;

	public int allowedInterval = DEFAULT_ALLOWED_INTERVAL;

	private LRUMessageCache msgCache;

	public int getAllowedInterval() {
		return allowedInterval;
	}

	public void setAllowedInterval(int allowedInterval) {
		this.allowedInterval = allowedInterval;
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}

	public int getAllowedRepetitions() {
		return allowedRepetitions;
	}

	public void setAllowedRepetitions(int allowedRepetitions) {
		this.allowedRepetitions = allowedRepetitions;
	}

	@Override
	public FilterReply decide(ILoggingEvent event) {

		CountTime ct = null;
		String msg = event.getFormattedMessage();

		// One lock covers lookup, counting and reset, because the cache and its counters are
		// shared by every logging thread.
		synchronized (this) {
			ct = msgCache.get(msg);
			if (ct == null) {
				ct = new CountTime(1, System.currentTimeMillis());
				msgCache.put(msg, ct);
			} else {
				ct.setCount(ct.getCount() + 1);
			}

			// 相差时间
			long timeStep = System.currentTimeMillis() - ct.getTime();

			// 最大允许次数
			if (ct.getCount() <= allowedRepetitions) {
				return FilterReply.NEUTRAL;
			} else {
				if (timeStep >= (allowedInterval * 1000)) {
					ct.setTime(System.currentTimeMillis());
					ct.setCount(1);
					return FilterReply.NEUTRAL;
				} else {
					return FilterReply.DENY;
				}
			}
		}
	}

	@Override
	public void start() {
		msgCache = new LRUMessageCache(cacheSize);
		super.start();
	}

	@Override
	public void stop() {
		msgCache.clear();
		msgCache = null;
		super.stop();
	}
}
