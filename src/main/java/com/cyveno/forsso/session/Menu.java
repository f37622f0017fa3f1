/*
 * Bean for one menu element of the permission table: the URI it guards, the menu number checked
 * per user, and an optional module number that overrides its parent module's.
 */
package com.cyveno.forsso.session;

public class Menu {
	private int menuNo;
	private String uri;
	private String moduleNo;
	public String getModuleNo() {
		return moduleNo;
	}
	public void setModuleNo(String moduleNo) {
		this.moduleNo = moduleNo;
	}
	public int getMenuNo() {
		return menuNo;
	}
	public void setMenuNo(int menuNo) {
		this.menuNo = menuNo;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String toString(){
		return "{menuNo:"+menuNo+",uri:"+uri+",moduleNo:"+moduleNo+"}";
	}
}
