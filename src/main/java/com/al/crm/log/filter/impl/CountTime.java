package com.al.crm.log.filter.impl;

/**
 * How many times a message was seen, and since when (epoch milliseconds).
 */
public class CountTime {

	private int count;

	private long time;

	public CountTime(int count, long time) {
		this.count = count;
		this.time = time;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
