/*
 * Holds one public static int constant, ResultCodeSuc, readable without an instance.
 */
package com.solnodor.zxing;

public class ZXingConstant {
	/** 成功的处理结果 */
	public static final int ResultCodeSuc = 0xFF00099;
}
