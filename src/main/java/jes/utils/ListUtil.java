/*
 * Builds a list that can grow; Arrays.asList alone is fixed-size, so add on it would throw.
 */
package jes.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListUtil {
	/**
	 * 生成可继续添加元素的列表
	 */
	public static <T> List<T> makeList(T... items) {
		return new ArrayList<T>(Arrays.asList(items));
	}
}
