package com.dalvivo.GOOSEE.bean;

/**
 * The account that an SNS sign-in returned.
 */
public class UserInfo {
    public String id;
    public String email;
    public String memberSex;
    public String birthday;
    public String loginType;
}
