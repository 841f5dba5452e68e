package com.tortetec.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The camera's photo sizes, indexed by the value of its 1002 setting.
 */
public class ProfileItem {
	public static ArrayList<String> list_capturesize = new ArrayList<String>();

	public ProfileItem() {
		list_capturesize = new ArrayList<String>(Arrays.asList("12M", "10M", "8M", "5M", "3M",
				"2MHD", "VGA", "1.3M"));
	}
}
