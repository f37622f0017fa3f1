package com.cyveno.pub.base;

/**
 * 业务与系统异常的基类
 */
public class FLException extends Exception {
	public FLException(String message) {
		super(message);
	}

	public FLException(String message, Throwable cause) {
		super(message, cause);
	}
}
