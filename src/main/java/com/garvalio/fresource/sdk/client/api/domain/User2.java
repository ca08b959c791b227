/*
 * Serializable JavaBean for a user under the CAC's property names, used by the sync endpoints and
 * the User2-based service calls. It has no password, birthday or audit fields, unlike User. Its
 * bean property names are what incoming JSON keys such as userName must match.
 */
package com.garvalio.fresource.sdk.client.api.domain;

import java.io.Serializable;

/**
 * 用户（CAC 使用的属性名，同步接口和 User2 接口使用）
 */
public class User2 implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String loginName;
    private String userName;
    /**
     * Sex is a free string; no set of allowed values is checked here.
     */
    private String sex;
    private String mobile;
    private String email;
    /**
     * The lowercase c makes the bean property idcard, not idCard.
     */
    private String idcard;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }
}
