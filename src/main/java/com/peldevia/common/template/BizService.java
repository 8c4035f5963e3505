/*
 * Hands controllers a data repository and takes the caller's login id before writes.
 */
package com.peldevia.common.template;

import org.smartframework.common.DataRepository;

/**
 * 业务服务：提供数据仓库，并接收当前登录用户。
 */
public interface BizService {

	DataRepository getDataRepository();

	void setLoginUserId(String loginUserId);
}
