/*
 * Holds one map search result: a success flag and the buildings to mark, each with its
 * coordinates, price as text, id, type and name. BuildingListBean writes its six fields to a
 * Parcel in a fixed order, and CREATOR reads them back in that same order through the full
 * constructor, so the two methods must always change together.
 */
package com.welronia.hkf.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Map search result: the buildings to mark on the map.
 */
public class HouseMap {

    private boolean result;
    private List<BuildingListBean> buildingList;

    public boolean isResult() {
        return result;
    }

    public List<BuildingListBean> getBuildingList() {
        return buildingList;
    }

    /**
     * A building marker; it travels in marker Bundles and Intents, so it is Parcelable.
     */
    public static class BuildingListBean implements Parcelable {

        private String gpsX;//经度
        private String gpsY;//纬度
        private int id;
        private String managerType;//经营类型
        private String name;//楼盘名称
        private String price;//价格, text; "0" or blank = no price

        public BuildingListBean() {
        }

        public BuildingListBean(String gpsX, String gpsY, int id, String managerType, String name, String price) {
            this.gpsX = gpsX;
            this.gpsY = gpsY;
            this.id = id;
            this.managerType = managerType;
            this.name = name;
            this.price = price;
        }

        public String getGpsX() {
            return gpsX;
        }

        public String getGpsY() {
            return gpsY;
        }

        public int getId() {
            return id;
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

        @Override
        public int describeContents() {
            // Zero means none of the fields is a file descriptor or other special parcel object.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order is the read order in createFromParcel. Moving one line, such as
            // swapping name and price, would silently swap those fields on the receiving side.
            dest.writeString(gpsX);
            dest.writeString(gpsY);
            dest.writeInt(id);
            dest.writeString(managerType);
            dest.writeString(name);
            dest.writeString(price);
        }

        public static final Creator<BuildingListBean> CREATOR = new Creator<BuildingListBean>() {
            @Override
            public BuildingListBean createFromParcel(Parcel source) {
                // Java evaluates arguments left to right, so these reads run in constructor
                // parameter order: gpsX, gpsY, id, managerType, name, price.
                return new BuildingListBean(source.readString(), source.readString(), source.readInt(),
                        source.readString(), source.readString(), source.readString());
            }

            @Override
            public BuildingListBean[] newArray(int size) {
                // Gives Parcel an array of the requested size with every slot null.
                return new BuildingListBean[size];
            }
        };
    }
}
