/*
 * Mutable bean that carries one check run's settings: which rules to load, which table and rows to
 * check, and where to write the outcome. It holds no logic; each property is a plain getter and
 * setter pair, and properties never set stay null.
 */
package jes.ioc.entity.validator;

import java.util.List;
import java.util.Map;

/**
 * 校验模板信息，各属性含义见ValidatorHelper.executeVerify
 */
public class TemplateInfo {
	/**
	 * templateId and ssId together select the rows of dis_verify_rule through ValidMapper.
	 */
	private String templateId;
	private String ssId;
	private String tableName;
	/**
	 * Primary-key columns; the sample template uses the single column ID.
	 */
	private List<String> pks;
	/**
	 * Column that receives statPass or statNotPass; in the tests STAT becomes "1" for passing rows
	 * and "2" for failing ones.
	 */
	private String statField;
	private String statPass;
	private String statNotPass;
	/**
	 * Optional parent table; with PID = P2 the tests expect only P2's child rows to be checked,
	 * and the parent row's status to be set too.
	 */
	private String paTable;
	private String paTableSubField;
	private String paTableSubVal;
	/**
	 * When set, the tests expect only the row whose key matches this map to be checked.
	 */
	private Map<String,Object> record;
	private String bankField;
	private String dataDateField;
	/**
	 * Column-to-value filter on the rows to check; for example, INST = B1 narrows the sample run
	 * from three failures to two.
	 */
	private Map<String,String> conditionMap;

	public String getTemplateId() { return templateId; }
	public void setTemplateId(String templateId) { this.templateId = templateId; }
	public String getSsId() { return ssId; }
	public void setSsId(String ssId) { this.ssId = ssId; }
	public String getTableName() { return tableName; }
	public void setTableName(String tableName) { this.tableName = tableName; }
	public List<String> getPks() { return pks; }
	public void setPks(List<String> pks) { this.pks = pks; }
	public String getStatField() { return statField; }
	public void setStatField(String statField) { this.statField = statField; }
	public String getStatPass() { return statPass; }
	public void setStatPass(String statPass) { this.statPass = statPass; }
	public String getStatNotPass() { return statNotPass; }
	public void setStatNotPass(String statNotPass) { this.statNotPass = statNotPass; }
	public String getPaTable() { return paTable; }
	public void setPaTable(String paTable) { this.paTable = paTable; }
	public String getPaTableSubField() { return paTableSubField; }
	public void setPaTableSubField(String paTableSubField) { this.paTableSubField = paTableSubField; }
	public String getPaTableSubVal() { return paTableSubVal; }
	public void setPaTableSubVal(String paTableSubVal) { this.paTableSubVal = paTableSubVal; }
	public Map<String,Object> getRecord() { return record; }
	public void setRecord(Map<String,Object> record) { this.record = record; }
	public String getBankField() { return bankField; }
	public void setBankField(String bankField) { this.bankField = bankField; }
	public String getDataDateField() { return dataDateField; }
	public void setDataDateField(String dataDateField) { this.dataDateField = dataDateField; }
	public Map<String,String> getConditionMap() { return conditionMap; }
	public void setConditionMap(Map<String,String> conditionMap) { this.conditionMap = conditionMap; }
}
