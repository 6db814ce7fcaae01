/*
 * Serializable user profile: id, phone, nickname, avatar, sex and birth type, plus two string maps
 * for extra info and settings. Fields are public and also reachable through accessors.
 */
package com.sysaro.customer.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class User implements Serializable {

    public String userId;
    public String phone;
    public String nickname;
    public String avatar; // 头像
    public String sex;
    public String birthType;

    /**
     * Both maps start empty, so their getters return non-null until a setter replaces them.
     */
    public Map<String, String> extraInfo = new HashMap<>();
    public Map<String, String> settings = new HashMap<>();

    public Map<String, String> getSettings() {
        return settings;
    }

    public void setBirthType(String birthType) {
        this.birthType = birthType;
    }

    /**
     * Keeps the given map itself rather than a copy, so later changes by the caller show through
     * here.
     */
    public void setSettings(Map<String, String> settings) {
        this.settings = settings;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Same as setSettings: the caller's map is stored as-is, and a null argument makes
     * getExtraInfo return null.
     */
    public void setExtraInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getBirthType() {
        return birthType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    // The value is not stored.
    public void setStatus(String status) {
    }

    public String getPhone() {
        return phone;
    }

    // The value is not stored.
    public void setLevel(String level) {
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUserId() {
        return userId;
    }

    // The value is not stored.
    public void setDescription(String description) {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
