/*
 * Appends equality filters to a SQL string.
 */
package jes.utils;

import java.util.Map;

public class JdbcUtil {
	/**
	 * 在sql后为每个非空条件追加 and KEY='VALUE'，值中的单引号双写
	 */
	public static String makeSqlCondition(Map<String,String> conditionMap, String sql) {
		StringBuilder condition = new StringBuilder(sql);
		for (Map.Entry<String,String> entry : conditionMap.entrySet()) {
			if (StringUtil.isNotEmpty(entry.getValue())) {
				// Keys go in unquoted; for example, {INST: "B'1"} adds " and INST='B''1'". Null or
				// empty values add nothing, and the order follows the map's iteration.
				condition.append(" and ").append(entry.getKey())
				.append("='").append(entry.getValue().replace("'", "''")).append("'");
			}
		}
		return condition.toString();
	}
}
