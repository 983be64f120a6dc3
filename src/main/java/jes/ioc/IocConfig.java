/*
 * Spring configuration that scans jes for components and jes.ioc.dao for MyBatis mappers, and
 * builds the SqlSessionFactory from the DataSource bean that the application registers.
 */
package jes.ioc;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 容器配置，应用只需提供DataSource
 */
@Configuration
@ComponentScan("jes")
@MapperScan("jes.ioc.dao")
public class IocConfig {
	@Bean
	public SqlSessionFactory sqlSessionFactory(DataSource dataSource) throws Exception {
		SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
		factory.setDataSource(dataSource);
		// getObject builds the factory from the data source set just above; no mapper XML or
		// config location is set, so mappers rely on their annotations.
		return factory.getObject();
	}
}
