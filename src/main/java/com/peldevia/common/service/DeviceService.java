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
     * @param isTranslate 是否改用过车卡口列表
     * @return List
     * @throws Exception
     */
    public List listDevice(String sbmc, int pageIndex, int pageSize, boolean isTranslate) throws Exception;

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
     * @param minX      -
     * @param maxX      -
     * @param minY      -
     * @param maxY      -
     * @param pageIndex -
     * @param pageSize  -
     * @return List
     * @throws Exception -
     */
    public List findDevicelistBySquare(double minX, double maxX, double minY, double maxY, int pageIndex, int pageSize) throws Exception;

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
     * 查询设备列表，根据道路代码，行政区划
     *
     * @param dldm 道路代码，可为空
     * @param xzqh 行政区划
     * @return List
     * @throws Exception -
     */
    public List findDevicelistByDl(String dldm, String xzqh, int pageIndex, int pageSize) throws Exception;

    /**
     * 根据设备编号及类型查询详细信息
     *
     * @param sbbh 设备编号
     * @param type 设备类型
     * @return Map
     */
    public Map findDevice(String sbbh, String type) throws Exception;


    /**
     *同步设备基本信息
     * @return
     * @throws Exception
     */
    public Map syncDeviceBasic(String beginTime,String endTime) throws Exception;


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
     * Unpaged form of findDevicelistBySquare. The rectangle spans JD minX to maxX and WD minY to
     * maxY.
     */
    public List findDeviceBySquare(double minX,double maxX,double minY,double maxY) throws Exception;

    /**
     *  根据sbmc获取deviceID
     */
    public String getDeviceId(String sbmc) throws Exception;


    /**
     * Builds a TreeNode hierarchy for the given xzqh. Unlike most methods here, it declares no
     * checked exception.
     */
    public TreeNode getTreeData(String xzqh);
}
