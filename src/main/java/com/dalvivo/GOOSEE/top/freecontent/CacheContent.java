package com.dalvivo.GOOSEE.top.freecontent;

/**
 * A free content page left for a shop login, to be opened again on that shop's top page.
 */
public class CacheContent {
    private String freeContentNum;
    private String projectId;
    private String projectShopNum;

    public CacheContent(String freeContentNum, String projectId, String projectShopNum) {
        this.freeContentNum = freeContentNum;
        this.projectId = projectId;
        this.projectShopNum = projectShopNum;
    }

    public String getFreeContentNum() {
        return freeContentNum;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectShopNum() {
        return projectShopNum;
    }
}
