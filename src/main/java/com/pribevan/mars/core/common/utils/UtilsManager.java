/*
 * Hands out one lazily created instance through getInstance; the private constructor keeps others
 * from making more.
 */
package com.pribevan.mars.core.common.utils;

public class UtilsManager {
	private static UtilsManager instance = null;

	private UtilsManager() {
	}

	public static UtilsManager getInstance() {
		if (instance == null) {
			instance = new UtilsManager();
		}
		return instance;
	}
}
