/*
 * Result of an evaluation listing: success flag, message, the AgentEvaluate items and an image
 * domain kept apart from each item.
 */
package com.welronia.hkf.bean;

import java.util.List;

public class AgentEvaluateList {

    private boolean result;

    private String msg;
    private String imageDomain;
    private List<AgentEvaluate> data;

    public boolean isResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getImageDomain() {
        return imageDomain;
    }

    public List<AgentEvaluate> getData() {
        return data;
    }
}
