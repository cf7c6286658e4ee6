package com.dalvivo.GOOSEE.top.freepage;

/**
 * A free page left for a shop login, to be opened again on that shop's top page.
 */
public class CacheFreepage {
    private String freepageNum;
    private String projectId;
    private String projectShopNum;

    public CacheFreepage(String freepageNum, String projectId, String projectShopNum) {
        this.freepageNum = freepageNum;
        this.projectId = projectId;
        this.projectShopNum = projectShopNum;
    }

    public String getFreepageNum() {
        return freepageNum;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectShopNum() {
        return projectShopNum;
    }
}
