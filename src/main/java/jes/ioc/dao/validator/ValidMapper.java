/*
 * MyBatis mapper with one annotated query that reads the check rules for a template within a
 * subsystem; both arguments bind by their @Param names.
 */
package jes.ioc.dao.validator;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface ValidMapper {
	/**
	 * 查询模板在子系统下的校验规则，每条含COL_ID、RULE_DES、RULE_EXP
	 */
	@Select("select COL_ID, RULE_DES, RULE_EXP from dis_verify_rule where TEMPLATE_ID=#{templateId} and SS_ID=#{ssId}")
	List<Map<String,String>> queryVerifyConfig(@Param("templateId") String templateId, @Param("ssId") String ssId);
}
