/*
 * Id and display value of one filter option, reused by several option lists.
 */
package com.welronia.hkf.bean;

public class HouseBuildingType {
    private int id; //筛选条件id
    private String optionVal;  //筛选条件值

    public int getId() {
        return id;
    }

    public String getOptionVal() {
        return optionVal;
    }
}
