/*
 * Stand-in for the maker's common library (com.al.common), which no registry serves:
 * an unchecked exception carrying an error id.
 */
package com.al.common.exception;

public class BaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String id;

	public BaseException(String id, String message) {
		super(message);
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
