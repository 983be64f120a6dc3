/*
 * Integration tests of ValidatorHelper against the sample H2 data. JUnit creates a new instance
 * per test, so the field initialisers give each test its own context and database, which close
 * shuts down. signIn sets the user that the result rows should carry. The expected values come
 * from the seeded scripts: the unfiltered sample run fails rows 2, 3 and 4.
 */
package jes.ioc.s.validator;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import jes.ioc.entity.validator.TemplateInfo;
import jes.pub.runtime.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class ValidatorHelperTest {
	private AnnotationConfigApplicationContext context = ValidatorExample.start();
	private ValidatorHelper helper = context.getBean(ValidatorHelper.class);
	private JdbcTemplate jdbc = new JdbcTemplate(context.getBean(DataSource.class));
	private TemplateInfo tInfo = ValidatorExample.sampleTemplate();

	@Before
	public void signIn() {
		LoginManager.setUserId("tester");
	}

	@After
	public void close() {
		context.close();
	}

	private List<String> column(String sql) {
		return jdbc.queryForList(sql, String.class);
	}

	private String infos() {
		List<Object> rows = new ArrayList<Object>();
		// Rows are flattened to value lists in column order and sorted by key and column, so a
		// whole table compares as one string.
		for (Map<String,Object> row : jdbc.queryForList("select * from dis_verify_info order by DATA_KEY, COLUMN_ID")) {
			rows.add(row.values());
		}
		return rows.toString();
	}

	@Test
	public void verifiesRowsOfConditionAndReplacesOldInfo() {
		assertEquals(3, helper.executeVerify(tInfo));
		Map<String,String> conditionMap = new HashMap<String,String>();
		conditionMap.put("INST", "B1");
		tInfo.setConditionMap(conditionMap);
		// Running twice checks that a rerun replaces B1's old result rows instead of adding
		// copies, while the B2 rows from the unfiltered run stay.
		for (int run = 0; run < 2; run++) {
			assertEquals(2, helper.executeVerify(tInfo));
			assertEquals(Arrays.asList("1", "2", "2", "2"), column("select STAT from loan order by ID"));
			assertEquals("[[T1, 20261212, B1, tester, 2, 名称必填, NAME, P1, P1], "
				+ "[T1, 20261212, B1, tester, 3, 代码须为'三位大写字母', CODE, P2, P2], "
				+ "[T1, 20261212, B2, tester, 4, 代码须为'三位大写字母', CODE, P2, P2], "
				+ "[T1, 20261212, B2, tester, 4, 名称必填, NAME, P2, P2]]", infos());
		}
	}

	@Test
	public void verifiesOnlyTheGivenRecord() {
		// ID becomes an int column while the record map holds the string "3". Only row 3 is
		// expected to be rechecked: it passes once CODE is fixed, its STAT becomes 1 and its
		// result rows go, leaving keys 2, 4, 4.
		jdbc.execute("alter table loan alter column ID int");
		assertEquals(3, helper.executeVerify(tInfo));
		jdbc.update("update loan set CODE='XYZ' where ID='3'");
		Map<String,Object> record = new HashMap<String,Object>();
		record.put("ID", "3");
		tInfo.setRecord(record);
		assertEquals(0, helper.executeVerify(tInfo));
		assertEquals(Arrays.asList("1", "2", "1", "2"), column("select STAT from loan order by ID"));
		assertEquals(Arrays.asList("2", "4", "4"), column("select DATA_KEY from dis_verify_info order by DATA_KEY"));
	}

	@Test
	public void verifiesChildrenOfOneParent() {
		tInfo.setPaTable("loan_pa");
		tInfo.setPaTableSubField("PID");
		tInfo.setPaTableSubVal("P2");
		assertEquals(2, helper.executeVerify(tInfo));
		// Only P2's children, rows 3 and 4, are checked; rows 1 and 2 and parent P1 keep a null
		// STAT, while parent P2 is marked as failed.
		assertEquals(Arrays.asList(null, null, "2", "2"), column("select STAT from loan order by ID"));
		assertEquals(Arrays.asList(null, "2"), column("select STAT from loan_pa order by PID"));
		assertEquals(Arrays.asList("3 P2 P2", "4 P2 P2"), column("select distinct DATA_KEY || ' ' || PARENT_KEY || ' ' || ROOT_KEY from dis_verify_info order by 1"));
	}

	@Test
	public void readsInfosByCondition() {
		helper.executeVerify(tInfo);
		Map<String,String> conditionMap = new HashMap<String,String>();
		conditionMap.put("ERROR_INFO", "代码须为'三位大写字母'");
		// The empty INST_ID is expected to add no filter, and the quote in ERROR_INFO must still
		// match, so both CODE failures come back.
		conditionMap.put("INST_ID", "");
		List<Map<String,Object>> infos = helper.getVerifyInfos(conditionMap);
		assertEquals(2, infos.size());
		assertEquals("CODE", infos.get(0).get("COLUMN_ID"));
	}
}
