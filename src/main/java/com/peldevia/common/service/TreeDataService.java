/*
 * Declares one lookup that builds a TreeNode hierarchy from an xzqh value.
 */
package com.peldevia.common.service;

import org.smartframework.common.TreeNode;

/**
 * 树形数据服务。
 */
public interface TreeDataService {

	TreeNode getTreeData(String xzqh);
}
