/*
 * Mutable holder for an emergency contact's details, all kept as Strings with no validation, so
 * any value, empty string or null passes through the setters unchanged and every field reads null
 * until it is set.
 */
package com.dalsator.client.wxb.entity;

/**
 * 意外保险的紧急联系人
 */
public class RelatedPerson {

    private String relatedRelation; // 和投保人关系
    private String relatedName; // 紧急联系人名字
    private String relatedEMail; // 电子邮箱
    private String relatedCerNo; // 证件号码
    /**
     * The birth date is split over this field and the next two, each set on its own; nothing joins
     * or checks them, so a mix such as month "13" or a day with no year is stored as given.
     */
    private String relatedBirYear; // 年
    private String relatedBirMonth; // 月
    private String relatedBirDay; // 日
    /**
     * Kept as a String rather than a number, so leading zeros or a "+" prefix in a mobile number
     * survive unchanged.
     */
    private String relatedMobile; // 手机号码

    public String getRelatedRelation() {
        return relatedRelation;
    }

    public void setRelatedRelation(String relatedRelation) {
        this.relatedRelation = relatedRelation;
    }

    public String getRelatedName() {
        return relatedName;
    }

    public void setRelatedName(String relatedName) {
        this.relatedName = relatedName;
    }

    public String getRelatedEMail() {
        return relatedEMail;
    }

    public void setRelatedEMail(String relatedEMail) {
        this.relatedEMail = relatedEMail;
    }

    public String getRelatedCerNo() {
        return relatedCerNo;
    }

    public void setRelatedCerNo(String relatedCerNo) {
        this.relatedCerNo = relatedCerNo;
    }

    public String getRelatedBirYear() {
        return relatedBirYear;
    }

    public void setRelatedBirYear(String relatedBirYear) {
        this.relatedBirYear = relatedBirYear;
    }

    public String getRelatedBirMonth() {
        return relatedBirMonth;
    }

    public void setRelatedBirMonth(String relatedBirMonth) {
        this.relatedBirMonth = relatedBirMonth;
    }

    public String getRelatedBirDay() {
        return relatedBirDay;
    }

    public void setRelatedBirDay(String relatedBirDay) {
        this.relatedBirDay = relatedBirDay;
    }

    public String getRelatedMobile() {
        return relatedMobile;
    }

    public void setRelatedMobile(String relatedMobile) {
        this.relatedMobile = relatedMobile;
    }
}
