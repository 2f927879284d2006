/*
 * Success flag plus three filter option lists for features, metro lines and prices, each made of
 * HouseBuildingType id/value pairs.
 */
package com.welronia.hkf.bean;

import java.util.List;

public class FilterList {
    private boolean result;
    private List<HouseBuildingType> featureList; //特色
    private List<HouseBuildingType> metroList;  //地铁
    private List<HouseBuildingType> priceList;  //价格

    public List<HouseBuildingType> getFeatureList() {
        return featureList;
    }

    public List<HouseBuildingType> getMetroList() {
        return metroList;
    }

    public List<HouseBuildingType> getPriceList() {
        return priceList;
    }

    public boolean isResult() {
        return result;
    }
}
