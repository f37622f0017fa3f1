package com.cyveno.sysmanage.security.config;

import com.cyveno.sysmanage.security.services.PermissionCheckManager;

public class SecurityConfigurationFactory {
	private static SecurityConfigurationFactory factory = new SecurityConfigurationFactory();

	private PermissionCheckManager permissionCheckManager = new PermissionCheckManager();

	public static SecurityConfigurationFactory getFactory() {
		return factory;
	}

	public PermissionCheckManager getPermissionCheckManager() {
		return permissionCheckManager;
	}
}
