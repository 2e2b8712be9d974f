/*
 * Non-instantiable class holding one static DataProvider field that starts null.
 */
package com.baidu.idl.stu.data;

public class DataProviderFactory {
	private static DataProvider mProvider = null;

	private DataProviderFactory() {
	}
}
