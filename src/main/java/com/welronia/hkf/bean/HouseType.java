/*
 * Public name, url and type; the constructor sets only url and leaves the other two null.
 */
package com.welronia.hkf.bean;

public class HouseType {

    public String name;
    public String url;
    public String type;

    public HouseType(String url) {
        this.url = url;
    }
}
