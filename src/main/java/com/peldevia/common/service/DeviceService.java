package com.peldevia.common.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.smartframework.common.TreeNode;

/**
 * 设备服务
 */
public interface DeviceService extends TreeDataService {
    /**
     * 用于查询所有设备
     *
     * @param sbmc 设备名
     * @param pageIndex 当前索引
     * @param pageSize  每页展示数量
     * @param isContain 是否旧数据
     * @return List
     * @throws Exception
     */
    public List listDevice(String sbmc, int pageIndex, int pageSize, boolean isContain) throws Exception;

    /**
     * 查询指定圆环中设备
     *
     * @param x         -
     * @param y         -
     * @param radius    -
     * @param pageIndex -
     * @param pageSize  -
     * @return List
     * @throws Exception -
     */
    public List findDevicelistByCircle(double x, double y, double radius, int pageIndex, int pageSize) throws Exception;

    /**
     * 查询指定矩形范围设备
     *
     * @param x1        -
     * @param y1        -
     * @param x2        -
     * @param y2        -
     * @param pageIndex -
     * @param pageSize  -
     * @return List
     * @throws Exception -
     */
    public List findDevicelistBySquare(double x1, double y1, double x2, double y2, int pageIndex, int pageSize) throws Exception;

    /**
     * 根据设备编号查询详细信息
     *
     * @param sbbm 设备编号
     * @return Map
     */
    public Map findDevice(String sbbm);

    /**
     * 根据设备编号查询详细信息
     *
     * @param sbbm 设备编号
     * @return Map
     * @throws Exception -
     */
    public Map findBySbbh(String sbbm) throws Exception;

    /**
     * 查询设备列表，根据导入，导入级别
     *
     * @param dl   递归设行，1递归，0仅此设备
     * @param dljb 返回设备电量级别 1设备 2区域 3全部  ,分割
     * @return List
     * @throws Exception -
     */
    public List findDevicelistByDl(String dl, String dljb, int pageIndex, int pageSize) throws Exception;

    /**
     * 根据设备编号查询详细信息
     *
     * @param sbbm 设备编号
     * @return Map
     */
    public Map findDevice(String sbbm, String sbzt) throws Exception;


    /**
     *同步设备基本信息
     * @return
     * @throws Exception
     */
    public Map syncDeviceBasic(String pagesize,String pagenum) throws Exception;


    /**
     * 获取数据库当前时间
     */
    public Date getSysdateTime() throws Exception;

    /**
     * Unpaged form of findDevicelistByCircle. It takes the same centre x, y and radius and returns
     * every match.
     */
    public List findDeviceByCircle(double x,double y,double radius) throws Exception;

    /**
     * Unpaged form of findDevicelistBySquare. The rectangle is given by corners (x1, y1) and (x2,
     * y2).
     */
    public List findDeviceBySquare(double x1,double y1,double x2,double y2) throws Exception;

    /**
     *  根据vaid获取deviceID
     */
    public String getDeviceId(String vaid) throws Exception;


    /**
     * Builds a TreeNode hierarchy for the given xzqh. Unlike most methods here, it declares no
     * checked exception.
     */
    public TreeNode getTreeData(String xzqh);
}
