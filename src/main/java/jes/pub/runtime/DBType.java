/*
 * Database kinds, recognised by finding these lower-case names inside the JDBC product name.
 */
package jes.pub.runtime;

/**
 * 数据库类型，名称为数据库产品名(小写)所含的字样
 */
public enum DBType {
	mysql, h2
}
