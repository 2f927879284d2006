/*
 * One building entry: id, name, address, district, feature text, management type, logo, and price
 * and discount kept as strings, along with images of agents and an agent count. It has getters
 * only, so its values come from whatever fills the fields.
 */
package com.welronia.hkf.bean;

import java.util.List;

public class HouseBuilding {

    private int id;
    private String buildingFeature;//楼盘特色
    private String buildAddress;
    private String canton;
    private String discount;
    private String logo;
    private String managerType;//经营类型
    private String name;//楼盘名称
    private String price;

    /**
     * The list and agentUserCount are independent, and the count is never derived from the list
     * size.
     */
    private List<String> agentImgList;
    private int agentUserCount;

    public int getId() {
        return id;
    }

    public String getBuildingFeature() {
        return buildingFeature;
    }

    public String getBuildAddress() {
        return buildAddress;
    }

    public String getCanton() {
        return canton;
    }

    public String getDiscount() {
        return discount;
    }

    public String getLogo() {
        return logo;
    }

    public String getManagerType() {
        return managerType;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public List<String> getAgentImgList() {
        return agentImgList;
    }

    public int getAgentUserCount() {
        return agentUserCount;
    }
}
