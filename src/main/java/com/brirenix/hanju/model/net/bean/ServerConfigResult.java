/*
 * Wraps one GlobalConfig object, kept in the field globalConfigs, with a plain getter and setter.
 */
package com.brirenix.hanju.model.net.bean;

public class ServerConfigResult {

    private GlobalConfig globalConfigs;

    public GlobalConfig getGlobalConfigs() {
        return globalConfigs;
    }

    public void setGlobalConfigs(GlobalConfig globalConfigs) {
        this.globalConfigs = globalConfigs;
    }
}
