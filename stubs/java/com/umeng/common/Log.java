// Stand-in for the old Umeng common library's Log switch (com.umeng.common.Log.LOG).
package com.umeng.common;

public class Log {

	/** Turns the Umeng libraries' own logging on. */
	public static boolean LOG = false;
}
