/*
 * Id and display name of one selectable area option.
 */
package com.welronia.hkf.bean;

public class AgentType {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
