/*
 * Stand-in for the in-house framework org.smartframework.common, which is not to be had:
 * a small working replacement holding only the members this project calls.
 */
package org.smartframework.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree written out as JSON: its id, parent, name, url, sort index and children.
 */
public class TreeNode {

    private String nodeId;
    private String parentId;
    private String name;
    private String url;
    private int sortIndex;
    private final List<TreeNode> children = new ArrayList<TreeNode>();

    public void addChildNode(TreeNode node) {
        children.add(node);
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
}
