/*
 * Table of modules keyed by lower-cased name; get does no lower-casing, so callers must pass the
 * key already lower-cased.
 */
package com.cyveno.forsso.session;

import java.util.HashMap;
import java.util.Map;

public class ModuleMap {
	private Map<String,Module> modules = new HashMap<String,Module>();
	public void put(Module module){
		modules.put(module.getModuleName().toLowerCase(), module);
	}
	public String toString(){
		return modules.toString();
	}
	public Module get(String moduleName){
		return modules.get(moduleName);
	}
}
