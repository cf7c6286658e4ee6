package com.dalvivo.GOOSEE.bean;

import java.util.List;

/**
 * The "notice" reply: the shop's news rows, newest first.
 */
public class NewsResponse {
    public List<Info> info;

    public static class Info {
        public String contentNum;
        public String contentType;
        public String contentTime;
        public String contentTitle;
        public String readFlag;
    }
}
