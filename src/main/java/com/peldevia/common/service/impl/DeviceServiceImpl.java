/*
 * Serves device records: most lookups go straight to DeviceRepos, and findDevice swaps status
 * codes for display labels. syncDeviceBasic reads gate rows and checkpoint rows changed between
 * two times and maps each one to the device field layout. It then updates a matching device or
 * inserts a new one, counts successes and errors, and saves the end time in Redis. getTreeData
 * builds a city, district and gate tree from the gate repository.
 */
package com.peldevia.common.service.impl;

import com.peldevia.common.repository.DeviceRepos;
import com.peldevia.common.repository.VehicleCodeRepos;
import com.peldevia.common.repository.VehicleDepartRepository;
import com.peldevia.common.repository.VehicleGateRepos;
import com.peldevia.common.repository.VehicleJczRespos;
import com.peldevia.common.service.CoordinateTransService;
import com.peldevia.common.service.DeviceService;
import com.peldevia.common.tools.CodeTools;
import com.peldevia.common.tools.StringTools;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.OperationException;
import org.smartframework.common.TreeNode;
import org.smartframework.common.utils.ExDateUtils;
import org.smartframework.common.utils.ExRedisUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("deviceServiceImpl")
public class DeviceServiceImpl implements DeviceService {
	Logger log = LoggerFactory.getLogger(DeviceServiceImpl.class);
	
	public static final int DEVICE_LIST_PAGE_SIZE = 100;
	
	@Autowired
	DeviceRepos deviceRepos;
	
	@Autowired
	private VehicleGateRepos vehicleGateRepos;
	
	@Autowired
	private VehicleJczRespos vehicleJczRespos;
	
	@Autowired
	private VehicleCodeRepos vehicleCodeRepos;
	
	@Autowired
	private VehicleDepartRepository vehicleDepartRepository;
	
	@Autowired
	private CoordinateTransService coordinateTransService;
	
	@Override
	public List listDevice(String sbmc, int pageIndex, int pageSize,boolean isTranslate) throws Exception{
		// The device query always runs, and isTranslate is passed into it as well; when the flag
		// is true that result is replaced, so the gate list uses the same name filter and paging.
		List<Map<String, Object>> list = deviceRepos.listDevice(sbmc, pageIndex, pageSize,isTranslate);
		//需要互转坐标时改用过车卡口列表
		if (isTranslate) {
			list = vehicleGateRepos.queryGateList(sbmc, pageIndex, pageSize);
		}
		return list;
	}

	@Override
	public Map findDevice(String id) {
		Map device = deviceRepos.findDevice(id);
		// Codes are compared through toString, so a numeric 1 or 6 from the database matches the
		// string cases just as text does.
		if (device.get("type") != null && !"".equals(device.get("type"))) {
            if ("1".equals(device.get("type").toString())) {
                if (device.get("zt") != null&&!"".equals(device.get("zt"))) {
                    // Only zt values 1 to 4 are relabelled; any other code, say "5", stays in the
                    // map unchanged.
                    switch (device.get("zt").toString()) {
                        case "1":
                            device.put("zt","在用");
                            break;
                        case "2":
                        	device.put("zt","已报废");
                            break;
                        case "3":
                        	device.put("zt","维修");
                            break;
                        case "4":
                        	device.put("zt","故障");
                            break;
                    }
                }
                if (device.get("sflj") != null&&!"".equals(device.get("sflj"))) {
                    // sflj maps 0 and 1 to labels; other values are left as they are.
                    switch (device.get("sflj").toString()) {
                        case "0":
                        	device.put("sflj","否");
                            break;
                        case "1":
                        	device.put("sflj","是");
                            break;
                    }
                }
            } else if ("6".equals(device.get("type").toString())) {
                if (device.get("zt") != null&&!"".equals(device.get("zt"))) {
                    switch (device.get("zt").toString()) {
                        case "0":
                        	device.put("zt","停用");
                            break;
                        case "1":
                        	device.put("zt","启用");
                            break;
                        // Any non-empty zt other than 0 or 1, for example "2" or "9", gets the
                        // third label, unlike the type "1" branch, which leaves unknown codes
                        // alone.
                        default:
                        	device.put("zt","未上线");
                    }
                }
            } 
        }
		
		return device;
	}
	
	@Override
	public Map findBySbbh(String sbbh) throws Exception {
		return deviceRepos.findBySbbh(sbbh);
	}

	@Override
	public List findDevicelistByCircle(double x, double y, double radius, int pageIndex, int pageSize) throws Exception {
		return deviceRepos.findDevicelistByCircle(x, y, radius, pageIndex, pageSize);
	}

	@Override
	public List findDevicelistBySquare(double minX, double maxX, double minY, double maxY, int pageIndex, int pageSize)
			throws Exception {
		return deviceRepos.findDevicelistBySquare(minX, maxX, minY, maxY, pageIndex, pageSize);
	}

	@Override
	public List findDevicelistByDl(String dldm, String xzqh, int pageIndex, int pageSize) throws Exception {
		return deviceRepos.findDevicelistByDl(dldm, xzqh, pageIndex, pageSize);
	}


	@Override
    public Map findDevice(String id, String type) throws Exception {
        // id is used as the device number and looked up together with the device type.
        return deviceRepos.findDevicesBySbbhType(id, type);
    }

    @Override
    public synchronized Map syncDeviceBasic(String beginTime,String endTime) throws Exception {
        Map resultMap = new HashMap<>();
        if (StringUtils.isBlank(beginTime) || StringUtils.isBlank(endTime)) {
			return resultMap;
		}
        Map vehicleGateResult = synchVehicleGate(beginTime,endTime);
        Map vehicleJczResult = synchVehicleJcz(beginTime, endTime);
        resultMap.putAll(vehicleGateResult);
        resultMap.putAll(vehicleJczResult);
        //执行到此处说明未抛出异常，记录本次同步的结束时间
		long time = ExDateUtils.parseDate(endTime, "yyyy-MM-dd HH:mm:ss").getTime();
		ExRedisUtils.put("synArchiveDevice_time", time);
        return resultMap;
    }

    /**
     * Upserts checkpoint rows: each one is matched to an existing device by SBBH plus TYPE "6".
     * The lookup and the mapping sit outside the try blocks, so an exception there ends the whole
     * sync rather than being counted.
     */
    private Map synchVehicleJcz(String beginTime, String endTime) throws Exception {
		int jczSuccess = 0 ,jczError = 0;
        Map vehicleJczResult = new HashMap<>();
		List<Map<String, Object>> vehicleJczList = vehicleJczRespos.findJczByGxsj(beginTime, endTime);
		if (vehicleJczList!=null && vehicleJczList.size()>0) {
			for (Map<String, Object> jczObj : vehicleJczList) {
                Map jczMap = transJczFormData(jczObj);
                // String.valueOf turns a missing SBBH into the text "null", which is then used as
                // the lookup key.
                Map oldJczMap = deviceRepos.findDevicesBySbbhType(String.valueOf(jczMap.get("SBBH")),
                								String.valueOf(jczMap.get("TYPE")));
                if (oldJczMap!=null && oldJczMap.size()>0) {
                    try {
                        // SBBH and TYPE are passed as the key columns, with the new and old maps.
                        // This update path skips validateDeviceData, so a row with a blank name or
                        // status can still update an existing device.
                        deviceRepos.doUpdate(CollectionUtils.arrayToList(new String[]{"SBBH","TYPE"}),jczMap, oldJczMap);
                        log.debug("检查站数据更新标准地址库信息成功!设备编号:{},设备类型:{},rows:{}",jczMap.get("SBBH"),jczMap.get("TYPE"),jczMap);
						jczSuccess++;
					} catch (Exception e) {
						log.error("检查站数据更新标准地址库信息失败!设备编号:{},设备类型:{}",jczMap.get("SBBH"),jczMap.get("TYPE"),e);
						jczError++;
					}
                }else{
	                try {
	                    // A failed check throws OperationException, which the catch below counts
	                    // as jczError, so nothing is inserted.
	                    validateDeviceData(jczMap);
	                    deviceRepos.doInsert(jczMap);
						jczSuccess++;
						log.debug("检查站数据新增标准地址库信息成功!设备编号:{},设备类型:{},rows:{}",jczMap.get("SBBH"),jczMap.get("TYPE"),jczMap);
					} catch (Exception e) {
						log.error("检查站数据新增标准地址库信息失败!设备编号:{},设备类型:{}",jczMap.get("SBBH"),jczMap.get("TYPE"),e);
						jczError++;
					}
            }
			}
		}
		vehicleJczResult.put("jczSuccess", jczSuccess);
		vehicleJczResult.put("jczError", jczError);
        return vehicleJczResult;
    }

	/**
	 * Same upsert flow as the checkpoint sync, with TYPE "1" records from the gate repository.
	 */
	private Map synchVehicleGate(String beginTime,String endTime) throws Exception {
		int gateSuccess = 0 ,gateError = 0;
		Map vehicleGateResult = new HashMap();
		List<Map<String, Object>> vehicleGateList = vehicleGateRepos.findGateByGxsj(beginTime, endTime);
		if (vehicleGateList!=null && vehicleGateList.size()>0) {
			for (Map<String, Object> gate : vehicleGateList) {
				Map deviceMap = transGateFormData(gate);
				Map oldDevice = deviceRepos.findDevicesBySbbhType(String.valueOf(deviceMap.get("SBBH")),
                								String.valueOf(deviceMap.get("TYPE")));
				if (oldDevice!=null && oldDevice.size()>0) {
					try {
						// As with checkpoints, updates are keyed on SBBH and TYPE and are not
						// validated first.
						deviceRepos.doUpdate(CollectionUtils.arrayToList(new String[]{"SBBH","TYPE"}),deviceMap, oldDevice);
						log.debug("卡口数据更新标准地址库信息成功!设备编号:{},设备类型:{},rows:{}",deviceMap.get("SBBH"),deviceMap.get("TYPE"),deviceMap);
						gateSuccess++;
					} catch (Exception e) {
						gateError++;
						log.error("卡口数据更新标准地址库信息失败!设备编号:{},设备类型:{}",deviceMap.get("SBBH"),deviceMap.get("TYPE"),e);
					}
				}else{
					try {
						// Only new gate records must have a device number, name and status;
						// without them the row is counted in gateError.
						validateDeviceData(deviceMap);
						deviceRepos.doInsert(deviceMap);
						gateSuccess++;
						log.debug("卡口数据新增标准地址库信息成功!设备编号:{},设备类型:{},rows:{}",deviceMap.get("SBBH"),deviceMap.get("TYPE"),deviceMap);
					} catch (Exception e) {
						log.error("卡口数据新增标准地址库信息失败!设备编号:{},设备类型:{}",deviceMap.get("SBBH"),deviceMap.get("TYPE"),e);
						gateError++;
					}
				}
			}
		}
		vehicleGateResult.put("gateSuccess", gateSuccess);
		vehicleGateResult.put("gateError", gateError);
		return vehicleGateResult;
	}
	
	private Map<String,Object> transJczFormData(Map<String,Object> jczObj)  throws Exception{
		// A case-insensitive map lets later lookups such as get("sbbh") find the upper-case keys
		// set here. A null row yields an empty map, which has no SBBH, so the lookup key becomes
		// "null".
		Map<String, Object> deviceMap = new CaseInsensitiveMap();
		if (jczObj==null) {
			return deviceMap;
		}
		deviceMap.put("SBBH", jczObj.get("JCZBH"));
		deviceMap.put("SBMC", jczObj.get("JCZMC"));
		deviceMap.put("TYPE", "6");//检查站设备类型为6
		// Checkpoint JD and WD, like B_JD and B_WD, come from its own JD and WD. Gates fill both
		// pairs from KKJD and KKWD.
		deviceMap.put("JD", jczObj.get("JD"));
		deviceMap.put("WD", jczObj.get("WD"));
		deviceMap.put("B_JD", jczObj.get("JD"));
		deviceMap.put("B_WD", jczObj.get("WD"));
		deviceMap.put("DWDM", jczObj.get("SSDW"));
		// The department name is looked up by the SSDW text; a missing SSDW is passed as "null".
		deviceMap.put("DWMC", vehicleDepartRepository.findDepartmentByglbm(String.valueOf(jczObj.get("SSDW"))));
		deviceMap.put("XZQHBM", jczObj.get("XZQHBM"));
		// The checkpoint's name fields for district, road type and road get the same raw codes as
		// their code fields, with no lookup.
		deviceMap.put("XZQHMC", jczObj.get("XZQHBM"));
		deviceMap.put("DLLX", jczObj.get("SZDLLX"));
		deviceMap.put("DLLXMC", jczObj.get("SZDLLX"));
		deviceMap.put("DLDM", jczObj.get("SZDL"));
		deviceMap.put("DLDMMC", jczObj.get("SZDL"));
		deviceMap.put("SFLJ", jczObj.get("SFLJ"));
		deviceMap.put("ZDDJ", jczObj.get("ZDDJ"));
		deviceMap.put("SBZT", jczObj.get("ZT"));
		deviceMap.put("SZDZ", jczObj.get("JCZDZ"));
		deviceMap.put("TP", jczObj.get("JCZTP"));
		// The update time comes from the database clock through getSysdateTime, not from the JVM.
		deviceMap.put("GXSJ", getSysdateTime());
		return deviceMap;
	}
	
	private Map<String,Object> transGateFormData(Map<String,Object> gateObj) throws Exception{
		// Maps gate columns to device fields and fills names through lookups. Unlike the
		// checkpoint mapping, it sets no ZDDJ or TP.
		Map<String, Object> deviceMap = new CaseInsensitiveMap();
		if (gateObj==null) {
			return deviceMap;
		}
		deviceMap.put("SBBH", gateObj.get("KDBH"));
		deviceMap.put("SBMC", gateObj.get("KDMC"));
		deviceMap.put("TYPE", "1");// 卡口设备类型为1
		deviceMap.put("JD", gateObj.get("KKJD"));
		deviceMap.put("WD", gateObj.get("KKWD"));
		deviceMap.put("B_JD", gateObj.get("KKJD"));
		deviceMap.put("B_WD", gateObj.get("KKWD"));
		deviceMap.put("DWDM", gateObj.get("DWDM"));
		deviceMap.put("DWMC", vehicleDepartRepository.findDepartmentByglbm(String.valueOf(gateObj.get("DWDM"))));
		deviceMap.put("XZQHBM", gateObj.get("XZQH"));
		deviceMap.put("XZQHMC", gateObj.get("XZQHMC"));
		deviceMap.put("DLLX", gateObj.get("DLLX"));
		// The road type name is looked up in the code table under category 156011, keyed by the
		// DLLX text.
		deviceMap.put("DLLXMC", vehicleCodeRepos.getCodeValue("156011", String.valueOf(gateObj.get("DLLX"))));
		deviceMap.put("DLDM", gateObj.get("DLDM"));
		deviceMap.put("DLDMMC", gateObj.get("DLMC"));
		deviceMap.put("SFLJ", gateObj.get("SFLJ"));
		deviceMap.put("SBZT", gateObj.get("KKZT"));
		deviceMap.put("SZDZ", gateObj.get("KKDZ"));
		deviceMap.put("GXSJ", getSysdateTime());
		return deviceMap;
	}
	
	private void validateDeviceData(Map<String, Object> deviceObj) {
		// String.valueOf turns a missing value into "null", so one check catches null, blank and
		// the literal text "null" in any case. The fields are checked in the order SBBH, SBMC,
		// SBZT, and the first that fails throws.
		String sbbh = String.valueOf(deviceObj.get("SBBH"));
		if (StringUtils.isBlank(sbbh) || "null".equalsIgnoreCase(sbbh)) {
			throw new OperationException("标准地址库要求非空参数为空,参数为SBBH,设备编号:"+deviceObj.get("SBBH")+",设备类型:"+deviceObj.get("TYPE"));
		}
		String sbmc = String.valueOf(deviceObj.get("SBMC"));
		if (StringUtils.isBlank(sbmc) || "null".equalsIgnoreCase(sbmc)) {
			throw new OperationException("标准地址库要求非空参数为空,参数为SBMC,设备编号:"+deviceObj.get("SBBH")+",设备类型:"+deviceObj.get("TYPE"));
		}
		String sbzt = String.valueOf(deviceObj.get("SBZT"));
		if (StringUtils.isBlank(sbzt) || "null".equalsIgnoreCase(sbzt)) {
			throw new OperationException("标准地址库要求非空参数为空,参数为SBZT,设备编号:"+deviceObj.get("SBBH")+",设备类型:"+deviceObj.get("TYPE"));
		}
	}
	
	@Override
	public Date getSysdateTime() throws Exception{
		// The database's current time; both mappings stamp it into GXSJ.
		return deviceRepos.getSysdateTime();
	}

	@Override
	public List findDeviceByCircle(double x, double y, double radius) throws Exception {
		return deviceRepos.findDeviceByCircle(x, y, radius);
	}

	@Override
	public List findDeviceBySquare(double minX, double maxX, double minY, double maxY) throws Exception {
		return deviceRepos.findDeviceBySquare(minX, maxX, minY, maxY);
	}

	@Override
	public String getDeviceId(String sbmc) throws Exception {
		// Finds the id stored for a device name through queryBySbmc.
		return deviceRepos.queryBySbmc(sbmc);
	}
	
	@Override
	 public TreeNode getTreeData(String sbmc) {
		//树形结果 
		 String nodeId = "0";
		 // The root uses id "0", which is the parentId that buildGateTree gives every city node,
		 // so the cities attach under it.
		 TreeNode rootNode = new TreeNode(); 
		 rootNode.setNodeId(nodeId);
		 rootNode.setUrl("#");
		 rootNode.setName("树形卡口");	//树形卡口
		 
		 //构建树形:市-区县-卡口
		 buildGateTree(rootNode,sbmc);
		
		return rootNode;
    }
	
	/**
	 * nodeMap indexes nodes by id so each child can find its parent. The repository is queried
	 * once for cities, once for each city's districts and once for each district's gates. Every
	 * node gets sort index 10.
	 */
	public void buildGateTree(TreeNode rootNode,String sbmc){
    	
    	Map<String,TreeNode> nodeMap = new HashMap<String,TreeNode>();
    	nodeMap.put(rootNode.getNodeId(), rootNode);
    	
    	//市
    	List<Map<String, Object>> cityList = vehicleGateRepos.getAllCityOfGd(null);
    	for (Map<String, Object> cityMap : cityList) {
    		// The city code is cut to its first four characters, for example 510100 becomes 5101;
    		// a shorter code throws StringIndexOutOfBoundsException.
    		String city = ((String) cityMap.get("city")).substring(0, 4);
    		// Keeps only characters in the CJK range 4E00 to 9FA5, removing digits, Latin letters,
    		// spaces and punctuation from the city name.
    		String citymc = cityMap.get("citymc").toString().replaceAll("[^\u4e00-\u9fa5]",""); 
			int sortIndex = 10;
			String parentId = "0";
			TreeNode node = new TreeNode();
			node.setNodeId(city);
			node.setName(citymc);
			node.setSortIndex(sortIndex);
			node.setParentId(parentId);
			nodeMap.put(city, node);
			//区县
			List<Map<String, Object>> xzqhList = vehicleGateRepos.getGateByCity(city);
			for (Map<String, Object> map : xzqhList) {
				String xzqh = (String) map.get("xzqh");
				String xzqhmc = StringTools.isEmpty(CodeTools.getXzqh(xzqh),"未知");
				//市-区县
				TreeNode nodeC = new TreeNode();
				nodeC.setNodeId(xzqh);
				nodeC.setName(xzqhmc);
				nodeC.setSortIndex(sortIndex);
				nodeC.setParentId(city);
				nodeMap.put(xzqh, nodeC);
				// The city node was just put under this code, so the district attaches to the
				// current city. A repeated district code replaces its earlier nodeMap entry.
				nodeMap.get(city).addChildNode(nodeC);
				//区县-卡口
				List<Map<String, Object>> gateList = vehicleGateRepos.getGateByXzqh(xzqh);
				for (Map<String, Object> gate : gateList) {
					String kdbh = (String) gate.get("kdbh");
					String kdmc = (String) gate.get("kdmc");
					TreeNode nodeG = new TreeNode();
					nodeG.setNodeId(kdbh);
					nodeG.setName(kdmc);
					nodeG.setSortIndex(sortIndex);
					nodeG.setParentId(xzqh);
					nodeMap.put(kdbh, nodeG);
					// Each gate hangs under the district just created, since xzqh was put into
					// nodeMap before this loop.
					nodeMap.get(xzqh).addChildNode(nodeG);
				}
			}
			
			// The city joins the root only after its subtree is built, and only when its code
			// differs from the root id "0"; the lookup of parentId "0" finds the root.
			if (!rootNode.getNodeId().equalsIgnoreCase(city)) {
				nodeMap.put(city, node);
				if(nodeMap.get(parentId) != null)
					nodeMap.get(parentId).addChildNode(node);
			}
		}
    }
}
