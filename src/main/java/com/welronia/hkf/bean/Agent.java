/*
 * Agent summary for lists: id, name, overall star rating, deal count, head image, service area and
 * building, years of work and mobile. Fields are set only through the constructor and read through
 * getters, and MyAgent.getAgent builds one from a my-agents entry.
 */
package com.welronia.hkf.bean;

public class Agent { //经纪人

    private int id;
    private String name; //经纪人姓名
    private float star; //经纪人综合评分
    private int dealTotal; //确客数
    private String headImg; //头像
    private String area; //服务区域
    private String building;//服务楼盘
    private String workYear; //从业年限
    private String mobile;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getStar() {
        return star;
    }

    public int getDealTotal() {
        return dealTotal;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getArea() {
        return area;
    }

    public String getBuilding() {
        return building;
    }

    public String getWorkYear() {
        return workYear;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Takes every field in declaration order. Star is a float here, so a text rating must be
     * parsed first, as MyAgent.getAgent does.
     */
    public Agent(int id, String name, float star, int dealTotal, String headImg, String area, String building, String workYear, String mobile) {
        this.id = id;
        this.name = name;
        this.star = star;
        this.dealTotal = dealTotal;
        this.headImg = headImg;
        this.area = area;
        this.building = building;
        this.workYear = workYear;
        this.mobile = mobile;
    }

}
