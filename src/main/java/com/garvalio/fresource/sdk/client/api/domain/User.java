/*
 * Serializable JavaBean for a user under the SDK's property names, carrying identity, contact,
 * audit and password fields through plain getters and setters that check nothing. The same person
 * in User2 uses other names: realName there is userName, mobilePhone is mobile and idCardNo is
 * idcard. Copying between the two therefore has to map each field by hand rather than by matching
 * names.
 */
package com.garvalio.fresource.sdk.client.api.domain;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * 用户（SDK 使用的属性名）
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String loginName;
    private String realName;
    private String email;
    private String mobilePhone;
    private String idCardNo;
    /**
     * Birthday is a java.util.Date, while the two audit times below are java.sql.Timestamp, which
     * also keeps nanoseconds.
     */
    private Date birthday;
    private Timestamp createTime;
    private Timestamp updateTime;
    /**
     * Creator and last updater are free strings; nothing in this class fills them in or ties them
     * to an id.
     */
    private String createUser;
    private String updateUser;
    private String password;
    private String address;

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

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public Timestamp getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Timestamp updateTime) {
        this.updateTime = updateTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
