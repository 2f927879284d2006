/*
 * Agent entry as held in MyAgentList, with the rating stored as text. getAgent converts it into
 * the Agent type, and mobile, which has no getter, reaches callers only that way.
 */
package com.welronia.hkf.bean;

import com.welronia.codebase.utils.StringUtil;

public class MyAgent {
    private int agentId;
    private String serviceArea; //服务区域
    private String headImg; //头像
    private String agentStar; //经纪人综合评分
    private String serviceBuilding; //服务楼盘
    private String agentName; //姓名
    private int dealCount; //确客数
    private String workYear; //从业年限
    private String mobile;

    public int getAgentId() {
        return agentId;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getAgentStar() {
        return agentStar;
    }

    public int getDealCount() {
        return dealCount;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getServiceArea() {
        return serviceArea;
    }

    public String getServiceBuilding() {
        return serviceBuilding;
    }

    public String getWorkYear() {
        return workYear;
    }

    /**
     * Parses agentStar to a float, and null, empty or unparseable text gives 0: "4.5" gives 4.5,
     * while "abc" prints a stack trace and gives 0. Names differ between the types: agentName,
     * dealCount and serviceBuilding become name, dealTotal and building.
     */
    public Agent getAgent() {
        float agentStar = 0;
        if (!StringUtil.isEmpty(this.agentStar)) {
            try {
                agentStar = Float.parseFloat(this.agentStar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new Agent(agentId, agentName, agentStar, dealCount, headImg, serviceArea, serviceBuilding, workYear, mobile);
    }
}
