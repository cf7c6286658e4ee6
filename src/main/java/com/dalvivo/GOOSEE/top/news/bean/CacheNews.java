/*
 * Holds the six values NewsDetailActivity.getIntent takes, plus pushNum, so the same detail screen
 * can be built again after a login. Each field is set once in the constructor and is only read
 * through getters afterwards.
 */
package com.dalvivo.GOOSEE.top.news.bean;

/**
 * A news detail that asked for a member login, kept so that it can be opened again afterwards.
 */
public class CacheNews {
    private String contentType;
    private String contentNum;
    private String previous;
    private String projectId;
    private String projectShopNum;
    private String fromProjectShopNum;
    private String pushNum;

    /**
     * The arguments follow getIntent's order, with pushNum added last. Because all seven are
     * Strings, swapping two of them still compiles, so callers must keep the order.
     */
    public CacheNews(String contentType, String contentNum, String previous, String projectId,
                     String projectShopNum, String fromProjectShopNum, String pushNum) {
        this.contentType = contentType;
        this.contentNum = contentNum;
        this.previous = previous;
        this.projectId = projectId;
        this.projectShopNum = projectShopNum;
        this.fromProjectShopNum = fromProjectShopNum;
        this.pushNum = pushNum;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentNum() {
        return contentNum;
    }

    public String getPrevious() {
        return previous;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectShopNum() {
        return projectShopNum;
    }

    public String getFromProjectShopNum() {
        return fromProjectShopNum;
    }

    public String getPushNum() {
        return pushNum;
    }
}
