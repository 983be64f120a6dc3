/*
 * Checks the rows of a database table against configured rules and records the rows that fail.
 * executeVerify loads the rule configs and calls clearValidErrorInfo to reset row status and
 * delete old error rows. It then runs a Workshop pipeline: the producer streams the matching rows,
 * the middleman tests each row against every rule and counts the failed rows, and the consumer
 * queues error inserts and status updates as BatchSqlUpdate batches. When the workshop returns,
 * flushBatchSql writes whatever is still queued, and the middleman's count is returned.
 */
package jes.ioc.s.validator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.validator.ValidMapper;
import jes.ioc.entity.validator.TemplateInfo;
import jes.pub.runtime.DBType;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.workshop.WorkArea;
import jes.tools.workshop.Workshop;
import jes.tools.workshop.helper.ConsumerTemplate;
import jes.tools.workshop.helper.MiddlemanTemplate;
import jes.tools.workshop.helper.ProducerTemplate4SigleCall;
import jes.utils.JdbcUtil;
import jes.utils.ListUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.object.BatchSqlUpdate;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ValidatorHelper{
	private static final Logger logger = Logger.getLogger(ValidatorHelper.class);
	@Autowired
	private ValidMapper validMapper;
	/**
	 * 执行校验
	 * @param tInfo 校验模板信息,包括:
	 *   tableName 校验表名;
	 *   conditionMap 校验数据查询参数;
	 *   paTable 父表表名,有父表时需传，否则为null;
	 *   templateId 校验模板ID;
	 *   bankField 数据所属机构(输入机构或监管机构)的数据库字段名;
	 *   dataDateField 数据日期的数据库字段名;
	 *   statField 校验状态的字段;
	 *   statPass 校验通过的状态;
	 *   statNotPass 校验未通过的状态;
	 *   paTableSubField 主子校验时的子表的字段名：子表与父表的关联字段;
	 *   paTableSubVal 主子校验时的子表的subKey值：子表与父表的关联字段的值;
	 *   record 记录。当校验单个记录时传参，否则为null时校验所有记录;
	 *   pks 主键列表
	 * @return 校验未通过的记录数
	 */
	
	public int executeVerify(TemplateInfo tInfo) {
		String templateId=tInfo.getTemplateId();
		String ssId=tInfo.getSsId();
		String tableName=tInfo.getTableName();
		List pks=tInfo.getPks();
		String statField=tInfo.getStatField();
		String statPass=tInfo.getStatPass();
		String statNotPass=tInfo.getStatNotPass();
		
		String paTable=tInfo.getPaTable();
		String paTableSubField=tInfo.getPaTableSubField();
		String paTableSubVal=tInfo.getPaTableSubVal();
		Map<String,Object> record=tInfo.getRecord();
		String bankField=tInfo.getBankField();
		String dataDateField=tInfo.getDataDateField();
		
		Map<String,String> conditionMap=tInfo.getConditionMap();
		/**
		 * 获取校验配置
		 */
		List<Map<String, String>> verifyConfigList = validMapper.queryVerifyConfig(templateId, ssId);
		/**
		 * 清空校验信息
		 */
		clearValidErrorInfo(templateId, tableName, pks, statField, statPass, paTableSubVal,record,conditionMap);
		/**
		 * 实例化Producer,Consumer,Middleman类对象
		 */
		ProducerValidData producerData=new ProducerValidData(tableName,paTableSubVal,pks,record,conditionMap);
		// Clearing runs before the pipeline and sets every row in scope to the pass status, so the
		// consumer only has to mark failing rows as not passed; rows that pass keep the status set
		// during clearing.
		MiddlemanValidData middlemanData=new MiddlemanValidData(verifyConfigList,pks,templateId,bankField,dataDateField,statNotPass,paTable);
		// The consumer's batches only flush on their own when full, so rows still queued after
		// start returns are written by the flushBatchSql call below.
		ConsumerValidData consumerData=new ConsumerValidData(tableName,pks,statField,statNotPass,paTable,paTableSubField);
		/**
		 * 构造流水工坊
		 */
		
		//开始执行
		Workshop<Map<String,Object>,Map<String,Object>> wkshop = new Workshop<Map<String,Object>,Map<String,Object>>(producerData, middlemanData, consumerData);
		wkshop.start(100, 1, 1, 1);
		//将consumer流水线中的余量数据入库
		consumerData.flushBatchSql();
		// Counts records that failed at least one rule, not the number of failed rules: a row
		// failing three rules adds one.
		return middlemanData.errorCount;
	}
    /**
     * 查询校验信息
     */
	public List<Map<String,Object>> getVerifyInfos(Map<String,String> conditionMap) {
		// Returns each matching dis_verify_info row as a column-name map, filtered by conditionMap
		// through JdbcUtil.makeSqlCondition.
		return JdbcSupportDAO.getJdbcTemplate().queryForList(JdbcUtil.makeSqlCondition(conditionMap, "select * from dis_verify_info where 1=1"));
	}
	
	/**
	 * 清空校验信息
	 * @param templateId
	 * @param tableName
	 * @param pks
	 * @param statField
	 * @param statPass
	 * @param paTableSubVal
	 * @param record
	 * @param conditionMap
	 */
	private void clearValidErrorInfo(String templateId, String tableName,List<String> pks,String statField,String statPass,String paTableSubVal,Map<String,Object> record,Map<String,String> conditionMap){
		// Each argument list is kept in the same order as the ? placeholders appended to its SQL
		// buffer.
		List<Object> upArgs = new LinkedList<Object>();
		List<Object> delArgs = new LinkedList<Object>();
		StringBuffer tbfUpSql = new StringBuffer();//作校验状态更新
		tbfUpSql.append("update ")
		.append(tableName)
		.append(" set ")
		.append(statField)
		.append(" = ?")
		.append(" where  (")
		.append(statField)
		.append(" is null or ")
		.append(statField)
		.append("<>?) ");
		// The same value is bound twice: first as the new status, then for the <> test, so rows
		// that already hold the pass status are not rewritten.
		upArgs.add(statPass);
		upArgs.add(statPass);
		StringBuffer tbfDelSql = new StringBuffer();//作校验结果信息清除
		tbfDelSql.append("delete from dis_verify_info")
		.append(" where TEMPLATE_ID=?");
		delArgs.add(templateId);
		// For a single record, both statements are narrowed to its key; DATA_KEY uses the string
		// form the middleman writes, e.g. pks [ID, SEQ] with ID=7 and SEQ=2 gives "7,2".
		if (!StringUtil.isEmpty(record)) {
			tbfUpSql.append(composeConditionSql(pks,record));
			upArgs.addAll(composeConditionArgs(pks, record));
			tbfDelSql.append(" and DATA_KEY=?");
			delArgs.add(composePrimaryKeyToStr(pks, record));
		}
		// In parent-child checks, the child rows are limited to one parent through SUBLIST_KEY,
		// and the error rows through PARENT_KEY.
		if (StringUtil.isNotEmpty(paTableSubVal)) {
			tbfUpSql.append(" and SUBLIST_KEY=?");
			upArgs.add(paTableSubVal);
			tbfDelSql.append(" and PARENT_KEY=?");
			delArgs.add(paTableSubVal);
		}
		String sql=null;
		List<Object[]> delBatchArgs = new LinkedList<Object[]>();
		// dis_verify_info stores only the joined key string, so it cannot be filtered by the
		// table's own columns; the keys of the rows in scope are queried and one delete per key is
		// batched. If no row matches, the batch is empty and nothing is deleted.
		if (!StringUtil.isEmpty(conditionMap)) {
			sql = JdbcUtil.makeSqlCondition(conditionMap, tbfUpSql.toString());
			//只清除条件内记录的校验信息
			tbfDelSql.append(" and DATA_KEY=?");
			String keySql = "select " + StringUtils.collectionToCommaDelimitedString(pks) + " from " + tableName + " where 1=1";
			for (Map<String,Object> row : JdbcSupportDAO.getJdbcTemplate().queryForList(JdbcUtil.makeSqlCondition(conditionMap, keySql))) {
				List<Object> args = new LinkedList<Object>(delArgs);
				args.add(composePrimaryKeyToStr(pks, row));
				delBatchArgs.add(args.toArray());
			}
		}else {
			sql = tbfUpSql.toString();
			delBatchArgs.add(delArgs.toArray());
		}
		// The status update and the error deletes run as separate statements, the update first.
		JdbcSupportDAO.getJdbcTemplate().update(sql, upArgs.toArray());
		JdbcSupportDAO.getJdbcTemplate().batchUpdate(tbfDelSql.toString(), delBatchArgs);
		
	}
	
	//流水线定义Start===========================================================================
	private class ProducerValidData extends ProducerTemplate4SigleCall<Map<String,Object>> {
		//初始sql语句
		private String dataSql = null;
		/**
		 * Bound with setString in list order, so the subcondition value comes before the
		 * primary-key values, matching the order their placeholders are appended.
		 */
		private List<String> dataArgs = new LinkedList<String>();
		ProducerValidData(String tableName,String paTableSubVal,List<String> pks,Map<String,Object> record,Map<String,String> conditionMap) {
			//初始sql
			StringBuffer dataTbf = new StringBuffer();
			dataTbf.append("select * from ")
			.append(tableName.toLowerCase())
			.append(" where 1=1 ");
			if (StringUtil.isNotEmpty(paTableSubVal)) {
				dataTbf.append(" and SUBLIST_KEY=?");
				dataArgs.add(paTableSubVal);
			}
			if (!StringUtil.isEmpty(record)) {
				dataTbf.append(composeConditionSql(pks, record));
				dataArgs.addAll(composeConditionArgs(pks, record));
			}
			if (!StringUtil.isEmpty(conditionMap)) {
				dataSql = JdbcUtil.makeSqlCondition(conditionMap, dataTbf.toString());
			}else {
				dataSql = dataTbf.toString();
			}
		}

		@Override
		public long productAll(final WorkArea<Map<String, Object>> workArea) {
			final ProducerValidData self = this;
			final ColumnMapRowMapper rowMapper = new ColumnMapRowMapper();
			return JdbcSupportDAO.getJdbcTemplate().query(
				new PreparedStatementCreator(){
					@Override
					public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
						// A forward-only, read-only cursor is enough because each row is read once
						// and passed on.
						PreparedStatement pStmt = conn.prepareStatement(dataSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
						for (int i = 0; i < dataArgs.size(); i++) {
							pStmt.setString(i + 1, dataArgs.get(i));
						}
						//默认参数设置
						if(JdbcSupportDAO.getDbType().equals(DBType.mysql)){
							pStmt.setFetchSize(0);
				        } else {
				        	pStmt.setFetchSize(1000);
				        }
						return pStmt;
					}
				}
				, new ResultSetExtractor<Long>(){
					@Override
					public Long extractData(ResultSet rs) throws SQLException,DataAccessException {
						long count = 0;
						while(rs.next()){
							count++;
							Map<String,Object> entity = rowMapper.mapRow(rs, 0);
							// Puts each row map into the pipeline, where the middleman picks it
							// up.
							self.put(workArea, entity);
						}
						return count;
					}
				}
			);
		}
	}
	
	private class MiddlemanValidData extends MiddlemanTemplate<Map<String,Object>,Map<String,Object>> {
		//规则配置，模板ID，日期，机构
		private List<Map<String, String>> verifyConfigList = null;
		private List<String> pks = null;
		private String templateId = null;
		/**
		 * Read once when the middleman is built, so every error row carries the user who called
		 * executeVerify, whichever thread runs process.
		 */
		private String userId = LoginManager.getUserId();
		/**
		 * Incremented once per failing record in process and read by executeVerify after the
		 * workshop returns.
		 */
		private int errorCount = 0;
		private String bankField = null;
		private String dataDateField = null;
		private String notPass = null;
		private String paTable = null;
		MiddlemanValidData(List<Map<String,String>> verifyConfigList,List<String> pks,String templateId,String bankField,String dataDateField,String notPass,String paTable) {
			this.verifyConfigList = verifyConfigList;
			this.pks = pks;
			this.templateId = templateId;
			this.bankField = bankField;
			this.dataDateField = dataDateField;
			this.notPass = notPass;
			this.paTable = paTable;
		}
		@Override
		public Map<String, Object> process(Map<String, Object> record) {
			Map<String,Object> resMap = new HashMap<String,Object>();
			//校验
			boolean valid = true;
			LinkedList<Object[]> validInfos = new LinkedList<Object[]>();
			String primaryKeyVal = composePrimaryKeyToStr(pks, record);
			for(Map<String, String> verifyConfig:verifyConfigList){
				if (!Validator.excuteValidate(record, verifyConfig)) {//逐条规则校验
					valid=false;
					// The element order matches the nine columns of the consumer's insert;
					// SUBLIST_KEY fills both PARENT_KEY and ROOT_KEY.
					Object[] params = {
							templateId,
							record.get(dataDateField),
							record.get(bankField),
							userId,
							primaryKeyVal,
							verifyConfig.get("RULE_DES"),
							verifyConfig.get("COL_ID"),
							record.get("SUBLIST_KEY"),
							record.get("SUBLIST_KEY")
							};
					validInfos.add(params);//校验未通过信息
				}
			}
			if (!valid) {
				errorCount++;
				resMap.put("validInfos", validInfos);
				// The array holds the not-pass status followed by each key value as a string, e.g.
				// status 2 with ID=7 gives ["2","7"], matching the set ? and the key placeholders
				// of updateTableStat.
				resMap.put("tableStatInfo",composePrimaryKeyToArr(ListUtil.makeList(notPass), pks, record));//校验未通过信息
				if (!StringUtil.isEmpty(paTable)) {
					resMap.put("paSubKey",record.get("SUBLIST_KEY"));//校验未通过信息
				}
			}
			return resMap;
		}
		
	}
	
	private class ConsumerValidData extends ConsumerTemplate<Map<String,Object>> {
		//校验未通过信息入库的SQL
		private BatchSqlUpdate insertValidInfo = null;
		//主表或子表校验未通过记录的SQL
		private BatchSqlUpdate updateTableStat = null;
		//主子校验时父表校验未通过记录的SQL
		private BatchSqlUpdate updatePaTableStat = null;
		
		/**
		 * Remembers which parent keys are already queued, so each parent update is queued once and
		 * not once per failing child.
		 */
		private HashSet<String> paSubKeySet = null;
		
		//是否主子校验
		private String paTable = null;
		/**
		 * Builds all statements once; consume only queues parameter arrays, which BatchSqlUpdate
		 * sends in batches.
		 */
		ConsumerValidData(String tableName,List<String> pks,String statField,String statNotPass, String paTable,String paTableSubField) {
			//构架主子表校验未通过记录的SQL模板
			StringBuffer update = new StringBuffer();
			update.append("update ")
			.append(tableName)
			.append(" t set ")
			.append(statField)
			.append(" = ?")
			.append(" where  (")
			.append(statField)
			.append(" is null or ")
			.append(statField)
			.append("<>'")
			.append(statNotPass)
			.append("') ");
			//根据主键设定条件
			int pkLen = pks.size();
			// Slot 0 types the new status value and the next pkLen slots type the key values, all
			// bound as VARCHAR.
			int[] paramTypes = new int[pkLen+1];
			paramTypes[0] = Types.VARCHAR;
			for(int i=0;i<pkLen;i++){
				String key = pks.get(i);
				update.append(" and ")
				.append(key)
				.append("=?");
				paramTypes[i+1] = Types.VARCHAR;
			}
			// The not-pass value is written into the SQL text for the <> test but bound as ? for
			// the new value, so rows already marked not passed are not updated again.
			this.updateTableStat = new BatchSqlUpdate(JdbcSupportDAO.getJdbcTemplate().getDataSource(),update.toString(),paramTypes);

			//错误记录存储SQL初始化
			this.insertValidInfo = new BatchSqlUpdate(
					JdbcSupportDAO.getJdbcTemplate().getDataSource(),
					"insert into dis_verify_info (TEMPLATE_ID, DATA_DATE, INST_ID, USER_ID, DATA_KEY,ERROR_INFO,COLUMN_ID,PARENT_KEY,ROOT_KEY) values (?,?,?,?,?,?,?,?,?)",
					new int[]{Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR}
						);
			
			//主子校验父表状态更新
			if (!StringUtil.isEmpty(paTable)) {
				// Built only for parent-child checks; otherwise updatePaTableStat and paSubKeySet
				// stay null and consume skips the parent step.
				StringBuffer upSql = new StringBuffer();
				upSql.append("update ")
				.append(paTable)
				.append(" t set ")
				.append(statField)
				.append(" = '")
				.append(statNotPass)
				.append("' where  (")
				.append(statField)
				.append(" is null or ")
				.append(statField)
				.append("<>'")
				.append(statNotPass)
				.append("') and ")
				.append(paTableSubField)
				.append("=?");
				this.updatePaTableStat = new BatchSqlUpdate(JdbcSupportDAO.getJdbcTemplate().getDataSource(),upSql.toString(),new int[]{Types.VARCHAR});
				paSubKeySet = new HashSet<String>();
				this.paTable = paTable;
			}
		}
		
		/**
		 * Writes the remainder left in each batch after the pipeline ends: error rows first, then
		 * row status, then parent status.
		 */
		public void flushBatchSql(){
			//执行错误信息入库
			if (this.insertValidInfo.getQueueCount()>0) insertValidInfo.flush();
			//执行状态更新
			if (this.updateTableStat.getQueueCount()>0) updateTableStat.flush();
			//更改父表状态
			if (!StringUtil.isEmpty(paTable)) {
				if (this.updatePaTableStat.getQueueCount()>0) updatePaTableStat.flush();
			}
			
		}
		
		@Override
		public void consume(Map<String, Object> entity) {
			//执行质量信息入库
			//执行校验失败数据状态更改(未通过)
			if(entity.isEmpty()) return;
			// The status update and the error rows for one record are queued together; an entity
			// reaching this point always has both keys.
			updateTableStat.update((Object[])entity.get("tableStatInfo"));
			List<Object[]> infos = (List<Object[]>)entity.get("validInfos");
			for(Object[] params:infos){
				this.insertValidInfo.update(params);
			}
			//主子校验父表状态更新
			if (!StringUtil.isEmpty(this.updatePaTableStat)) {
				String paSubKey = (String)entity.get("paSubKey");
				if (paSubKeySet.add(paSubKey)) {
					updatePaTableStat.update(paSubKey);
					// Clearing the set at the batch size keeps memory bounded. A key seen again
					// after clearing is queued again, and the where clause then skips the parent
					// row already marked.
					if (BatchSqlUpdate.DEFAULT_BATCH_SIZE == paSubKeySet.size()) paSubKeySet.clear();
				}
				
			}
		}
	
	}
	
	//流水线定义End===========================================================================
	
	/**
	 * 生成主键拼接后的字符串
	 * @param pks
	 * @param record
	 * @return
	 */
	private String composePrimaryKeyToStr(List<String> pks, Map<String, Object> record) {
		// Joins the key values with commas and drops the leading comma: [ID, SEQ] with 7 and 2
		// gives "7,2". Empty pks gives "", and a missing value appears as "null".
		StringBuilder info = new StringBuilder();
		for (String pk:  pks) {
			info.append(",").append(record.get(pk));
		}
		if (0<info.length()) info.deleteCharAt(0);
		return info.toString();
	}
	

	/**
	 * 生成主键数组
	 * @param prefixList
	 * @param pks
	 * @param record
	 * @return
	 */
	private Object[] composePrimaryKeyToArr(List<String> prefixList,List<String> pks, Map<String, Object> record) {
		
		// Appends to the passed list itself and returns its contents, so the caller's list must
		// accept adds.
		for (String pk:  pks) {
			prefixList.add(String.valueOf(record.get(pk)));
		}
		return prefixList.toArray();
	}
	
	
	/**
	 * 生成主键限定条件SQL片断
	 * @param pks
	 * @param record
	 * @return
	 */
	private String composeConditionSql(List<String> pks, Map<String, Object> record) {
		// Uses only the key names; the values come from composeConditionArgs in the same order,
		// e.g. [ID, SEQ] gives " and ID=? and SEQ=?".
		StringBuilder condition = new StringBuilder();
		for (String pk:  pks) {
			condition.append(" and ").append(pk).append("=?");
		}
		return condition.toString();
	}
	
	private List<String> composeConditionArgs(List<String> pks, Map<String, Object> record) {
		List<String> args = new LinkedList<String>();
		for (String pk:  pks) {
			// String.valueOf turns a null key value into the text "null", which is then bound as
			// that string.
			args.add(String.valueOf(record.get(pk)));
		}
		return args;
	}
	
	
}
