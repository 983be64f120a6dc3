/*
 * Runnable example and shared test fixture. It starts the Spring context over an in-memory H2
 * database seeded from two classpath scripts, and it builds the sample template for table loan.
 * main runs one check, then prints the loan rows and the stored check results for template T1.
 */
package jes.ioc.s.validator;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import jes.ioc.IocConfig;
import jes.ioc.entity.validator.TemplateInfo;
import jes.pub.runtime.LoginManager;
import jes.utils.ListUtil;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

/**
 * 示例：调用方只提供数据源、登录用户和数据，其余来自主代码
 */
public class ValidatorExample {
	/**
	 * 以内存H2库(校验表及样例数据)启动容器
	 */
	static AnnotationConfigApplicationContext start() {
		// A unique name gives every call its own database, so each test's context starts from
		// freshly seeded data.
		DataSource dataSource = new EmbeddedDatabaseBuilder().generateUniqueName(true)
			.setType(EmbeddedDatabaseType.H2).addScripts("dis_verify.sql", "sample.sql").build();
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// The data source must be registered before refresh, because IocConfig's factory and
		// JdbcSupportDAO take it as a dependency.
		context.getBeanFactory().registerSingleton("dataSource", dataSource);
		context.register(IocConfig.class);
		context.refresh();
		return context;
	}

	/**
	 * 样例表loan的校验模板
	 */
	static TemplateInfo sampleTemplate() {
		TemplateInfo tInfo = new TemplateInfo();
		tInfo.setTemplateId("T1");
		tInfo.setSsId("S1");
		tInfo.setTableName("loan");
		tInfo.setPks(ListUtil.makeList("ID"));
		tInfo.setStatField("STAT");
		tInfo.setStatPass("1");
		tInfo.setStatNotPass("2");
		tInfo.setBankField("INST");
		tInfo.setDataDateField("DT");
		return tInfo;
	}

	public static void main(String[] args) {
		AnnotationConfigApplicationContext context = start();
		// The user is set on this thread before checking; the tests expect it to be recorded in
		// each result row.
		LoginManager.setUserId("admin");
		ValidatorHelper helper = context.getBean(ValidatorHelper.class);
		System.out.println("未通过记录数: " + helper.executeVerify(sampleTemplate()));
		System.out.println(new JdbcTemplate(context.getBean(DataSource.class)).queryForList("select * from loan"));
		Map<String,String> conditionMap = new HashMap<String,String>();
		conditionMap.put("TEMPLATE_ID", "T1");
		for (Map<String,Object> info : helper.getVerifyInfos(conditionMap)) {
			System.out.println(info);
		}
		context.close();
	}
}
