package com.cyveno.pub.base;

/**
 * 系统异常
 */
public class SysException extends FLException {
	public SysException(String message) {
		super(message);
	}

	public SysException(String message, Throwable cause) {
		super(message, cause);
	}
}
