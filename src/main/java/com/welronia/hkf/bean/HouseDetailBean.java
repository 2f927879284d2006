/*
 * Holds one building's detail as Gson fills it from server JSON: plain facts, attribute texts,
 * nearby facilities, pictures grouped by category and the unit types on sale. Only collect has a
 * setter; Gson sets every other field by reflection, and callers read them through getters. To
 * pass between screens, this bean and its two Parcelable nested beans each write themselves as one
 * JSON string with a new Gson and rebuild from that string, so a parcel round trip keeps whatever
 * Gson can serialise.
 */
package com.welronia.hkf.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * Building detail. It travels in Intent extras, so it and its nested beans are Parcelable; a
 * parcel holds the bean's Gson JSON, the same shape the server sends.
 */
public class HouseDetailBean implements Parcelable {

    /**
     * Nothing here assigns id or the other fields, so a key missing from the JSON leaves its field
     * at the Java default (0, false or null).
     */
    private int id;
    private String name;//楼盘名称
    private String price;//价格, text; "0" or blank = no price
    private String gpsX;//经度
    private String gpsY;//纬度
    private String canton;
    private String managerType;//经营类型
    private String discount;
    private String buildAddress;
    private String buildingFeature;//楼盘特色, space-separated
    private boolean collect;//是否已收藏
    private int agentUserCount;
    /**
     * May be null when the JSON has no such key, like every list field in this bean.
     */
    private List<String> agentImgList;

    //楼盘属性, hidden when empty
    private String openDate;
    private String launchDate;
    private String equityYears;
    private String structureType;
    private String decorationType;
    private String shareAll;
    private String preSaleLicense;
    private String ladderRatio;
    private String floor;
    private String packingPlaceRate;
    private String afforestationRate;
    private String plotRate;
    private String totalUsers;
    private String coverArea;
    private String structureArea;
    private String managementFees;
    private String propertyCompany;
    private String developers;
    private boolean publicAccumulationFunds;//公积金

    //周边配套
    private String shopping;
    private String hospital;
    private String bus;
    private String school;
    private String park;
    private String description;

    /**
     * Gson fills nested objects from the same JSON without going through their CREATORs. Their
     * Parcelable code runs only when one of them is put in a parcel on its own.
     */
    private BuildingPictureBean buildingPicture;
    private List<BuildingSellingListBean> buildingSellingList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getGpsX() {
        return gpsX;
    }

    public String getGpsY() {
        return gpsY;
    }

    public String getCanton() {
        return canton;
    }

    public String getManagerType() {
        return managerType;
    }

    public String getDiscount() {
        return discount;
    }

    public String getBuildAddress() {
        return buildAddress;
    }

    public String getBuildingFeature() {
        return buildingFeature;
    }

    public boolean isCollect() {
        return collect;
    }

    /**
     * This is the only mutator in the bean. A change made here is carried into the next parcel,
     * because writeToParcel serialises the current field values.
     */
    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public int getAgentUserCount() {
        return agentUserCount;
    }

    public List<String> getAgentImgList() {
        return agentImgList;
    }

    public String getOpenDate() {
        return openDate;
    }

    public String getLaunchDate() {
        return launchDate;
    }

    public String getEquityYears() {
        return equityYears;
    }

    public String getStructureType() {
        return structureType;
    }

    public String getDecorationType() {
        return decorationType;
    }

    public String getShareAll() {
        return shareAll;
    }

    public String getPreSaleLicense() {
        return preSaleLicense;
    }

    public String getLadderRatio() {
        return ladderRatio;
    }

    public String getFloor() {
        return floor;
    }

    public String getPackingPlaceRate() {
        return packingPlaceRate;
    }

    public String getAfforestationRate() {
        return afforestationRate;
    }

    public String getPlotRate() {
        return plotRate;
    }

    public String getTotalUsers() {
        return totalUsers;
    }

    public String getCoverArea() {
        return coverArea;
    }

    public String getStructureArea() {
        return structureArea;
    }

    public String getManagementFees() {
        return managementFees;
    }

    public String getPropertyCompany() {
        return propertyCompany;
    }

    public String getDevelopers() {
        return developers;
    }

    public boolean isPublicAccumulationFunds() {
        return publicAccumulationFunds;
    }

    public String getShopping() {
        return shopping;
    }

    public String getHospital() {
        return hospital;
    }

    public String getBus() {
        return bus;
    }

    public String getSchool() {
        return school;
    }

    public String getPark() {
        return park;
    }

    public String getDescription() {
        return description;
    }

    public BuildingPictureBean getBuildingPicture() {
        return buildingPicture;
    }

    public List<BuildingSellingListBean> getBuildingSellingList() {
        return buildingSellingList;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole bean, nested lists included, as one string and ignores flags. Gson
        // skips static fields by default, so CREATOR stays out, and by default it also leaves null
        // fields out of the JSON. Example: a bean with id 7, name "A" and everything else unset
        // writes
        // {"id":7,"name":"A","collect":false,"agentUserCount":0,"publicAccumulationFunds":false}.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<HouseDetailBean> CREATOR = new Creator<HouseDetailBean>() {
        @Override
        public HouseDetailBean createFromParcel(Parcel source) {
            // Must read exactly the one string that writeToParcel wrote. The example JSON above
            // becomes a new bean with id 7 and name "A", and the fields that were dropped as null
            // come back as null.
            return new Gson().fromJson(source.readString(), HouseDetailBean.class);
        }

        @Override
        public HouseDetailBean[] newArray(int size) {
            // Plain array for the Parcelable contract; its elements start as null.
            return new HouseDetailBean[size];
        }
    };

    /**
     * One picture: {path:URL}.
     */
    public static class PathBean {
        /**
         * PathBean itself is not Parcelable, so it only travels inside a parent's JSON, where Gson
         * maps the path key to this field.
         */
        private String path;

        public String getPath() {
            return path;
        }
    }

    /**
     * Building pictures by category; totalCount counts all of them.
     */
    public static class BuildingPictureBean implements Parcelable {

        /**
         * Read as sent and never summed from the lists here, so it can differ from the total of
         * their sizes.
         */
        private int totalCount;
        /**
         * Each category list names its own empty subclass of PathBean. Gson takes the element type
         * from the field's generic type, and every one of these types reads only path.
         */
        private List<EffectPicListBean> effectPicList;
        private List<OutdoorScenePicListBean> outdoorScenePicList;
        private List<TrafficPicListBean> trafficPicList;
        private List<ProjectPicListBean> projectPicList;
        private List<RealMapPicListBean> realMapPicList;
        private List<SampleRoomPicListBean> sampleRoomPicList;
        private List<SurroundFacilityPicListBean> surroundFacilityPicList;

        public int getTotalCount() {
            return totalCount;
        }

        public List<EffectPicListBean> getEffectPicList() {
            return effectPicList;
        }

        public List<OutdoorScenePicListBean> getOutdoorScenePicList() {
            return outdoorScenePicList;
        }

        public List<TrafficPicListBean> getTrafficPicList() {
            return trafficPicList;
        }

        public List<ProjectPicListBean> getProjectPicList() {
            return projectPicList;
        }

        public List<RealMapPicListBean> getRealMapPicList() {
            return realMapPicList;
        }

        public List<SampleRoomPicListBean> getSampleRoomPicList() {
            return sampleRoomPicList;
        }

        public List<SurroundFacilityPicListBean> getSurroundFacilityPicList() {
            return surroundFacilityPicList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Uses the same one-string JSON scheme as the outer bean, and runs when this object is
            // parcelled on its own.
            dest.writeString(new Gson().toJson(this));
        }

        public static final Creator<BuildingPictureBean> CREATOR = new Creator<BuildingPictureBean>() {
            @Override
            public BuildingPictureBean createFromParcel(Parcel source) {
                return new Gson().fromJson(source.readString(), BuildingPictureBean.class);
            }

            @Override
            public BuildingPictureBean[] newArray(int size) {
                return new BuildingPictureBean[size];
            }
        };

        /**
         * Has no members of its own. It keeps the same {path} shape as PathBean and is a separate
         * type only so that each category gets its own type.
         */
        public static class EffectPicListBean extends PathBean {
        }

        public static class OutdoorScenePicListBean extends PathBean {
        }

        public static class TrafficPicListBean extends PathBean {
        }

        public static class ProjectPicListBean extends PathBean {
        }

        public static class RealMapPicListBean extends PathBean {
        }

        public static class SampleRoomPicListBean extends PathBean {
        }

        public static class SurroundFacilityPicListBean extends PathBean {
        }
    }

    /**
     * A unit type on sale (在售户型) with its pictures.
     */
    public static class BuildingSellingListBean implements Parcelable {

        private String name;
        private String coverPic;
        /**
         * Pictures of this unit type, each one a {path} object; null when the key is absent.
         */
        private List<PicListBean> picList;

        public String getName() {
            return name;
        }

        public String getCoverPic() {
            return coverPic;
        }

        public List<PicListBean> getPicList() {
            return picList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Serialises name, coverPic and picList together into the single string that the
            // CREATOR below reads back.
            dest.writeString(new Gson().toJson(this));
        }

        public static final Creator<BuildingSellingListBean> CREATOR = new Creator<BuildingSellingListBean>() {
            @Override
            public BuildingSellingListBean createFromParcel(Parcel source) {
                return new Gson().fromJson(source.readString(), BuildingSellingListBean.class);
            }

            @Override
            public BuildingSellingListBean[] newArray(int size) {
                return new BuildingSellingListBean[size];
            }
        };

        /**
         * Same {path} shape as PathBean, read by Gson from each element of picList.
         */
        public static class PicListBean extends PathBean {
        }
    }
}
