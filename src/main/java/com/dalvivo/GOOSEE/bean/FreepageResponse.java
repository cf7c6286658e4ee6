package com.dalvivo.GOOSEE.bean;

import java.util.ArrayList;

/**
 * The "info" object of the "summary/freepage" reply: one page of free pages.
 */
public class FreepageResponse {
    public ArrayList<Data> data;

    public static class Data {
        public String num;
        public String isRead;
        public String freepage_publish_date;
        public String freepage_title;
    }
}
