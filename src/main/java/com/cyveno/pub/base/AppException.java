package com.cyveno.pub.base;

/**
 * 业务异常，消息可直接显示给用户
 */
public class AppException extends FLException {
	public AppException(String message) {
		super(message);
	}
}
