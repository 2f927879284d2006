/*
 * Groups a page of agents with area options; getPageBean returns a raw PageBean, so its items come
 * back uncast.
 */
package com.welronia.hkf.bean;

import java.util.List;

public class AgentList {
    private PageBean<Agent> pageBean;

    private List<AgentType> cityAreaList;

    public PageBean getPageBean() {
        return pageBean;
    }

    public List<AgentType> getCityAreaList() {
        return cityAreaList;
    }
}
