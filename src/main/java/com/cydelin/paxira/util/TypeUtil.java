/*
 * Named integer codes; nothing here uses them, so their meaning comes from the code that compares
 * against them.
 */
package com.cydelin.paxira.util;

public class TypeUtil {

	public static final int RECORDING = 6;
	public static final int SHOW_TEAM = 7;
	public static final int SHOW_PROFILE = 5;
	public static final int SHOW_EVENT = 14;
}
