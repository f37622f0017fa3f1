/*
 * One module of the permission table, grouping its menus by lower-cased URI so that several menus
 * can guard the same path.
 */
package com.cyveno.forsso.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Module {
	private Map<String,List<Menu>> menus = new HashMap<String,List<Menu>>();
	private String moduleName;
	private int moduleNo;
	public String getModuleName() {
		return moduleName;
	}
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	public int getModuleNo() {
		return moduleNo;
	}
	public void setModuleNo(int moduleNo) {
		this.moduleNo = moduleNo;
	}
	public void put(Menu menu){
		// Because keys are lower-cased here, get must be given a lower-cased URI; a menu without a
		// uri attribute makes this call throw.
		List<Menu> list = menus.get(menu.getUri().toLowerCase());
		if(list == null){
			list = new ArrayList<Menu>();
			menus.put(menu.getUri().toLowerCase(), list);
		}
		list.add(menu);
	}
	public List<Menu> get(String uri){
		return menus.get(uri);
	}
	public String toString(){
		return "{moduleNo:"+moduleNo+",moduleName:"+moduleName+",menus:"+menus.toString()+"}";
	}
}
