/*
 * Holds the version numbers as fixed constants with static getters, and joins them into one
 * display label that println and main print to standard output.
 */
package com.cyveno.forsso;

public class Version {
	private static final int majorVersion = 1;

	private static final int middleVersion = 0;

	private static final int minorVersion = 0;

	private static final int patchNum = 0;

	private static final int buildNum = 0;

	public static int getMajorVersion() {
		return majorVersion;
	}

	public static int getMiddleVersion() {
		return middleVersion;
	}

	public static int getMinorVersion() {
		return minorVersion;
	}

	public static int getPatchNum() {
		return patchNum;
	}

	public static int getBuildNum() {
		return buildNum;
	}

	public static String getVersionString() {
		StringBuffer sbf = new StringBuffer();
		sbf.append("Forlink Forom");
		sbf.append(" ");
		sbf.append("Standard Edition");
		sbf.append(" ");
		sbf.append("(build ");
		// With the current constants the label ends in "(build 1.0.0_P0-0)": major and middle
		// joined by a dot, then the minor number, then "_P" with the patch number, then "-" with
		// the build number.
		sbf.append(majorVersion+"."+middleVersion);
		sbf.append("."+minorVersion);
		sbf.append("_");
		sbf.append("P"+patchNum);
		sbf.append("-");
		sbf.append(buildNum);
		sbf.append(")");
		return sbf.toString();
	}

	public static void println() {
		System.out.println(Version.getVersionString());
	}

	public static void main(String args[]) throws Exception {
		println();
	}
}
