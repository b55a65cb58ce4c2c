/*
 * String constants: the result key plus two pairs of success and failure codes. The two spellings
 * of each code differ in case and wording, so a comparison must use the matching pair.
 */
package com.taltato.api.protocol;

public class NetWorkConstans {
	public final static String RESULT = "result";
	/**
	 * 老平台
	 */
	public final static String RESULT_CODE_SUCCESS = "success";
	public final static String RESULT_CODE_FAIL = "failure";
	/**
	 * 新平台
	 */
	public final static String RESULT_CODE_SUCCESS_NEW = "SUCCESS";
	public final static String RESULT_CODE_FAIL_NEW = "FAILE";
}
