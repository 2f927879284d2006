/*
 * Serializable city with key, name, code, id, centre coordinates kept as strings, and a nearest
 * marker; getDefault supplies the fallback city KFTApp starts with.
 */
package com.welronia.hkf.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class City implements Serializable {
    private int id;
    private String key;  //城市码
    private String value;//城市名
    private String code;//编码
    private String nearest;// 代表用户当前定位情况：如果为NO代表用户不在现有城市之中直接默认返回"NO"即可，
    public String gpsX;//中心经度
    public String gpsY;//中心纬度

    public City() {
    }

    /**
     * Sets nearest to "NO", so cities built here report isNearest false; id and code remain 0 and
     * null.
     */
    public City(String key, String value, String gpsX, String gpsY) {
        this.key = key;
        this.value = value;
        this.nearest = "NO";
        this.gpsX = gpsX;
        this.gpsY = gpsY;
    }

    public static City getDefault() {
        return new City("0771", "南宁", "108.297234", "22.806493");
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getCode() {
        return code;
    }

    public String getNearest() {
        return nearest;
    }

    public String getGpsX() {
        return gpsX;
    }

    public String getGpsY() {
        return gpsY;
    }

    /**
     * True for any value other than exactly "NO", including null, so a City made with the
     * no-argument constructor counts as nearest.
     */
    public boolean isNearest() {
        return !TextUtils.equals("NO", nearest);
    }
}
