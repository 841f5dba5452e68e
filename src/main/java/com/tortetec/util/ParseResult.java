package com.tortetec.util;

import java.util.ArrayList;

/**
 * The camera's movie resolutions: the index that the camera takes and the label shown for it, in
 * the same order.
 */
public class ParseResult {
	private final ArrayList<String> recIndexList = new ArrayList<String>();
	private final ArrayList<String> recInfoList = new ArrayList<String>();

	public void add(String index, String info) {
		recIndexList.add(index);
		recInfoList.add(info);
	}

	public ArrayList<String> getRecIndexList() {
		return recIndexList;
	}

	public ArrayList<String> getRecInfoList() {
		return recInfoList;
	}
}
