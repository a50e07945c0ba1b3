/*
 * Value holder for one risk app entry with id, name and package name, set in the constructor and
 * exposed only through getters.
 */
package com.game.sdk.bean;

public class RiskSoftWareBean {

    private String id = "";
    String name = "";
    String packName = "";

    public RiskSoftWareBean(String id, String name, String packName) {
        this.id = id;
        this.name = name;
        this.packName = packName;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getPackName() {
        return packName;
    }
}
