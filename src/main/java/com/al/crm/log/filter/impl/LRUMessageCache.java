package com.al.crm.log.filter.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps a message to its CountTime for DuplicateMessageFilter; once more than cacheSize messages are
 * held, the least recently used one is dropped. Not synchronized: the filter locks around it.
 */
public class LRUMessageCache extends LinkedHashMap<String, CountTime> {
	private static final long serialVersionUID = 1L;

	private final int cacheSize;

	public LRUMessageCache(int cacheSize) {
		// access order, so get moves a message to the most recently used end
		super(16, 0.75f, true);
		this.cacheSize = cacheSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, CountTime> eldest) {
		return size() > cacheSize;
	}
}
