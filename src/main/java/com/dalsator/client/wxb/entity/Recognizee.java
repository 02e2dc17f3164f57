/*
 * Plain holder for one insured person's name, relation, certificate number and mobile, each a
 * String that stays null until its setter runs; nothing is checked or converted.
 */
package com.dalsator.client.wxb.entity;

/**
 * 被保险人
 */
public class Recognizee {

    private String RecogName;

    private String RecogRelation;

    private String RecogCerNo;

    private String RecogMobile;

    public String getRecogName() {
        return RecogName;
    }

    public void setRecogName(String recogName) {
        // The field names start upper-case and the parameter lower-case, so this plain assignment
        // writes the field; a parameter spelled exactly like the field would shadow it and the
        // assignment would do nothing.
        RecogName = recogName;
    }

    public String getRecogRelation() {
        return RecogRelation;
    }

    public void setRecogRelation(String recogRelation) {
        RecogRelation = recogRelation;
    }

    public String getRecogCerNo() {
        return RecogCerNo;
    }

    public void setRecogCerNo(String recogCerNo) {
        RecogCerNo = recogCerNo;
    }

    public String getRecogMobile() {
        return RecogMobile;
    }

    public void setRecogMobile(String recogMobile) {
        RecogMobile = recogMobile;
    }
}
