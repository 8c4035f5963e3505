/*
 * Queries b_userapplyright, which holds permission applications. The paged search combines
 * optional filters on status, applicant, permission, reviewer and the two times, then orders by
 * application time. A second method finds a pending application for one user and one permission.
 */
package com.peldevia.console.repository.admin;

import com.peldevia.common.repository.DataRepositoryJDBC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.smartframework.common.utils.ExStringUtils;
import org.springframework.stereotype.Repository;

@Repository("userApplyRepository")
public class UserApplyRepository extends DataRepositoryJDBC{

	public UserApplyRepository(){
		masterTable = "b_userapplyright";
		masterTablePK = "id";
	}
	
	/**
	 * 
	 * 权限申请查询
	 * 
	 * @param applyMap
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public List  userGroupApplyList(Map applyMap,int pageIndex,int pageSize){
		List<Object> params = new ArrayList<Object>();
        String sql = "select * from b_userapplyright where 1=1 ";
        //状态
        if(ExStringUtils.isNotBlank((String)applyMap.get("zt"))){
        	String zt = (String)applyMap.get("zt");
        	// zt "0" selects only applications still pending.
        	if("0".equals(zt)){
        		sql += " and zt = 0";//待审核
        	}else{
        		// Any other non-blank zt selects reviewed rows; when shzt is also set it narrows
        		// them to that exact status, for example zt "1" with shzt "2" gives "zt <> 0 and
        		// zt = ?" with 2 bound.
        		sql += " and zt <> 0";//已审核
            	if(ExStringUtils.isNotBlank((String)applyMap.get("shzt"))){
            		sql += " and zt = ?";//按审核状态
            		params.add(applyMap.get("shzt"));
            	}
        	}
        } 
      //申请人遍号
        if (ExStringUtils.isNotBlank((String)applyMap.get("sqr"))) {
          sql += " and sqr like ?";
          params.add("%"+applyMap.get("sqr")+"%");
          }
        //申请人姓名
        if (ExStringUtils.isNotBlank((String)applyMap.get("sqrmc"))) {
          sql += " and sqrmc like ?";
          params.add("%"+applyMap.get("sqrmc")+"%");
          }
        //申请人警号
        if (ExStringUtils.isNotBlank((String)applyMap.get("sqrjh"))) {
          sql += " and sqrjh like ?";
          params.add("%"+applyMap.get("sqrjh")+"%");
                  }
        //申请人单位名称
        if (ExStringUtils.isNotBlank((String)applyMap.get("sqrdwmc"))) {
          sql += " and sqrdwmc like ?";
          params.add("%"+applyMap.get("sqrdwmc")+"%");
          }
        //申请权限
        if (ExStringUtils.isNotBlank((String)applyMap.get("sqqx"))) {
          sql += " and sqqx like ?";
          params.add("%"+applyMap.get("sqqx")+"%");
          }
        //申请时间
        if (ExStringUtils.isNotBlank((String)applyMap.get("sqsj"))) {
          // The application time acts as an inclusive upper bound, not a text match.
          sql += " and sqsj <= ?";
          params.add(applyMap.get("sqsj"));
          }
        //审核人姓名
        if (ExStringUtils.isNotBlank((String)applyMap.get("shrmc"))) {
          sql += " and shrmc like ?";
          params.add("%"+applyMap.get("shrmc")+"%");
          }
        //审核时间
        if (ExStringUtils.isNotBlank((String)applyMap.get("shsj"))) {
          // The review time is likewise an inclusive upper bound.
          sql += " and shsj <= ?";
          params.add(applyMap.get("shsj"));
          }
        // The newest applications come first across pages.
        sql += " order by sqsj DESC";
        return this.queryDataByPage(sql, pageIndex, pageSize, params.toArray());
	}
	/**
	 * 根据UserId,权限代码:查询是否申请
	 * 
	 * @param loginId
	 * @param sqqx
	 * @return
	 */
	@SuppressWarnings("rawtypes") 
	public Map  isExist(String  loginId,String sqqx){
		// Only pending rows with zt = 0 match, so once an application has been reviewed the same
		// user can apply again for that permission.
		String  sql = "select * from b_userapplyright where sqr = ? and " +
		           "sqqx = ? and zt = 0";
		return this.findOneBySQL(sql, loginId, sqqx);
	}
}
