/*
 * Plain holder of private fields for one permission record: a numeric id plus text values for its
 * name, URL and related bean, package and class names.
 */
package com.peldevia.console.model;

public class Apidata {

	private long apidataId;

	/** 权限名称 */
	private String apidataName;
	
	/** 权限URL */
	private String apidataUrl;

	/** 实体类 */
	private String beanName;
	
	/** 包名 */
	private String packageName;

	/** 数据库连接 */
	private String repositoryClassName;
	
	/** 服务 */
	private String serviceClassName;
	
	/** 控制器 */
	private String controllerClassName;
}
