/*
 * Builds query URLs and parameter maps for the client's server calls. Every builder creates a
 * fresh HashMap and has JsonParamUtils insert the shared keys first. Lookups use getCommonParams,
 * while account, contact and order calls use getHttpsParams, which adds one more key. Each builder
 * then puts its own keys. URL builders finish through getURL, which joins the entries onto the
 * given url with URL-encoded values; the four builders that return a HashMap hand the filled map
 * back instead. No state is kept between calls.
 */
package com.dalsator.client.wxb.api;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class JsonParam {

    /**
     * Price bounds and paging values are boxed ints and appear as decimal text: minPrice 0,
     * maxPrice 500 and pageIndex 1 add minPrice=0, maxPrice=500 and pageIndex=1, in an order set
     * by HashMap iteration rather than by these put calls.
     */
    public static String getGoodsList(String url, String userId, String categoryId, int minPrice, int maxPrice, int pageIndex, int pageSize) {
        HashMap<String, Object> mHashMap;

        mHashMap = new HashMap<String, Object>();
        // Shared keys go in before the call-specific ones, so a specific key with the same name
        // would replace a shared one; none of the keys used in this class collide.
        JsonParamUtils.getCommonParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("categoryId", categoryId);
        mHashMap.put("minPrice", minPrice);
        mHashMap.put("maxPrice", maxPrice);
        mHashMap.put("pageIndex", pageIndex);
        mHashMap.put("pageSize", pageSize);
        return getURL(url, mHashMap);
    }

    public static String getGoodsInfo(String url, String userId, String goodsId) {
        HashMap<String, Object> mHashMap;

        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getCommonParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("goodsId", goodsId);
        return getURL(url, mHashMap);
    }

    /**
     * Uses the https parameter set, and phase is sent as a number; an absent token passed as null
     * still produces a token entry.
     */
    public static String userRegister(String url, int phase, String phoneNumber, String authCode, String password, String token) {
        HashMap<String, Object> mHashMap;

        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getHttpsParams(mHashMap);
        mHashMap.put("phase", phase);
        mHashMap.put("phoneNumber", phoneNumber);
        mHashMap.put("authCode", authCode);
        mHashMap.put("password", password);
        mHashMap.put("token", token);
        return getURL(url, mHashMap);
    }

    public static String userLogin(String url, String phoneNumber, String password) {
        HashMap<String, Object> mHashMap;

        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getHttpsParams(mHashMap);
        mHashMap.put("phoneNumber", phoneNumber);
        mHashMap.put("password", password);
        return getURL(url, mHashMap);
    }

    /**
     * Only the phone number is added on top of the https parameter set.
     */
    public static String sendRandomPassword(String url, String phoneNumber) {
        HashMap<String, Object> mHashMap;

        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getHttpsParams(mHashMap);
        mHashMap.put("phoneNumber", phoneNumber);
        return getURL(url, mHashMap);
    }

    public static String getPromotionList(String url, String userId) {
        HashMap<String, Object> mHashMap;
        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getCommonParams(mHashMap);
        mHashMap.put("userId", userId);
        return getURL(url, mHashMap);
    }


    /**
     * size is a free string that is URL-encoded like any other value, so separator characters in
     * it arrive percent-escaped.
     */
    public static String getImageUrl(String url, String userId, String imageId, String size) {
        HashMap<String, Object> mHashMap;

        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getCommonParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("imageId", imageId);
        mHashMap.put("size", size);
        return getURL(url, mHashMap);
    }

    /**
     * publishedTime is a long that is boxed and written in decimal, so 12345 appears as
     * publishedTime=12345.
     */
    public static String getSectionList(String url, String userId, long publishedTime, int pageSize) {
        HashMap<String, Object> mHashMap;

        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getCommonParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("publishedTime", publishedTime);
        mHashMap.put("pageSize", pageSize);
        return getURL(url, mHashMap);
    }

    public static String getProductDetail(String url, String gid) {
        HashMap<String, Object> mHashMap;

        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getCommonParams(mHashMap);
        mHashMap.put("gid", gid);
        return getURL(url, mHashMap);
    }

    /**
     * status, pageIndex and pageSize are ints; negative values pass through encoding unchanged
     * because URLEncoder leaves the minus sign alone, giving for example status=-1.
     */
    public static String getUserOrderList(String url, String userId, int status, int pageIndex, int pageSize) {
        HashMap<String, Object> mHashMap;

        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getHttpsParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("status", status);
        mHashMap.put("pageIndex", pageIndex);
        mHashMap.put("pageSize", pageSize);
        return getURL(url, mHashMap);
    }

    public static String validateUserByPassword(String url, String userId, String password) {
        HashMap<String, Object> mHashMap;

        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getHttpsParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("password", password);
        return getURL(url, mHashMap);
    }

    public static String changePassword(String url, String userId, String password, String token) {
        HashMap<String, Object> mHashMap;

        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getHttpsParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("password", password);
        mHashMap.put("token", token);
        return getURL(url, mHashMap);
    }

    public static String userLogout(String url, String userId) {
        HashMap<String, Object> mHashMap;

        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getHttpsParams(mHashMap);
        mHashMap.put("userId", userId);
        return getURL(url, mHashMap);
    }

    public static String getContactsList(String url, String userId) {
        HashMap<String, Object> mHashMap;

        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getHttpsParams(mHashMap);
        mHashMap.put("userId", userId);
        return getURL(url, mHashMap);
    }

    /**
     * Returns the filled map instead of a URL, so the caller decides how the fields are sent. The
     * eleven caller values plus the three https shared keys make fourteen entries, and a null
     * argument is stored as a null value because HashMap accepts nulls.
     */
    public static HashMap<String, Object> addContacts(String userId, int relationship, String name, String email, int identityType, String identityID, int gender, String birthday, String cellphoneNumber, String postcode, String address) {
        HashMap<String, Object> mHashMap;

        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getHttpsParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("relationship", relationship);
        mHashMap.put("name", name);
        mHashMap.put("email", email);
        mHashMap.put("identityType", identityType);
        mHashMap.put("identityID", identityID);
        mHashMap.put("gender", gender);
        mHashMap.put("birthday", birthday);
        mHashMap.put("cellphoneNumber", cellphoneNumber);
        mHashMap.put("postcode", postcode);
        mHashMap.put("address", address);
        return mHashMap;
    }

    /**
     * Holds the same fields as addContacts plus personId, fifteen entries in all; personId is a
     * boxed Long, so a null is stored as-is and never unboxed here.
     */
    public static HashMap<String, Object> updateContacts(String userId,Long personId, int relationship, String name, String email, int identityType, String identityID, int gender, String birthday, String cellphoneNumber, String postcode, String address) {
        HashMap<String, Object> mHashMap;
        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getHttpsParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("personId", personId);
        mHashMap.put("relationship", relationship);
        mHashMap.put("name", name);
        mHashMap.put("email", email);
        mHashMap.put("identityType", identityType);
        mHashMap.put("identityID", identityID);
        mHashMap.put("gender", gender);
        mHashMap.put("birthday", birthday);
        mHashMap.put("cellphoneNumber", cellphoneNumber);
        mHashMap.put("postcode", postcode);
        mHashMap.put("address", address);
        return mHashMap;
    }

    /**
     * Unlike in updateContacts, personId here is a primitive long, so it always carries a number
     * and is written in decimal.
     */
    public static String delContacts(String url, String userId, long personId) {
        HashMap<String, Object> mHashMap;

        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getHttpsParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("personId", personId);
        return getURL(url, mHashMap);
    }

    public static String getSectionDetail(String url, String sid) {
        HashMap<String, Object> mHashMap;

        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getCommonParams(mHashMap);
        mHashMap.put("sid", sid);
        return getURL(url, mHashMap);
    }

    public static String getPromotionDetail(String url, String pid) {
        HashMap<String, Object> mHashMap;
        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getCommonParams(mHashMap);
        mHashMap.put("pid", pid);
        return getURL(url, mHashMap);
    }

    public static String getOrderInfo(String url, String userId, String orderId) {
        HashMap<String, Object> mHashMap;
        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getHttpsParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("orderId", orderId);
        return getURL(url, mHashMap);
    }

    public static String getPolicyRelatedPersonList(String url, String userId, String policyId) {
        HashMap<String, Object> mHashMap;
        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getHttpsParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("policyId", policyId);
        return getURL(url, mHashMap);
    }

    /**
     * Returns a map in which each file is its own entry, keyed from a 1-based counter. Two files
     * give image1 and image2, an empty list adds no image keys, and a null list throws
     * NullPointerException at images.size().
     */
    public static HashMap<String, Object> moreFeedback(String userId, String message, String systemInfo, List<File> images) {
        HashMap<String, Object> mHashMap;
        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getCommonParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("message", message);
        mHashMap.put("systemInfo", systemInfo);

        for (int i = 0; i < images.size(); i++) {
            mHashMap.put("image" + (i + 1), images.get(i));
        }
        return mHashMap;
    }

    /**
     * Unlike moreFeedback, this puts the whole list under one images key, so getURL writes it as
     * the list's String.valueOf text, URL-encoded.
     */
    public static String moreFeedbackUrl(String url, String userId, String message, String systemInfo, ArrayList<File> images) {
        HashMap<String, Object> mHashMap;
        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getCommonParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("message", message);
        mHashMap.put("systemInfo", systemInfo);

        mHashMap.put("images", images);

        return getURL(url, mHashMap);
    }

    /**
     * Returns the map with the order text as one entry; no encoding is applied here, so the
     * caller's string is kept exactly as given.
     */
    public static HashMap<String, Object> addOrder(String userId, String order) {
        HashMap<String, Object> mHashMap;
        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getHttpsParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("order", order);
        return mHashMap;
    }

    public static String checkVersion(String url, String userId, String version) {
        HashMap<String, Object> mHashMap;
        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getCommonParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("version", version);
        return getURL(url, mHashMap);
    }

    /**
     * The two int identifiers join goodsId and userId, so the four specific keys plus the three
     * https keys give seven query parameters.
     */
    public static String checkPromotionQualification(String url, String userId, String goodsId, int promotionId, int promotionInfoWithGoodsId) {
        HashMap<String, Object> mHashMap;
        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getHttpsParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("goodsId", goodsId);
        mHashMap.put("promotionId", promotionId);
        mHashMap.put("promotionInfoWithGoodsId", promotionInfoWithGoodsId);
        return getURL(url, mHashMap);
    }

    /**
     * Adds no keys of its own, so the result carries only the two common parameters, in HashMap
     * order.
     */
    public static String more_download(String url) {
        HashMap<String, Object> mHashMap;
        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getCommonParams(mHashMap);
        return getURL(url, mHashMap);
    }

    public static String getPKExampleList(String url, String userId) {
        HashMap<String, Object> mHashMap;
        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getCommonParams(mHashMap);
        mHashMap.put("userId", userId);
        return getURL(url, mHashMap);
    }

    /**
     * Both evaluation texts are free strings; the form encoding turns spaces into + and other
     * reserved characters into %XX escapes.
     */
    public static String addPKRecord(String url, String userId, String leftGoodsId, String rightGoodsId,
                                     String leftGoodsEvaluation, String rightGoodsEvaluation) {
        HashMap<String, Object> mHashMap;
        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getCommonParams(mHashMap);
        mHashMap.put("userId", userId);
        mHashMap.put("leftGoodsId", leftGoodsId);
        mHashMap.put("rightGoodsId", rightGoodsId);
        mHashMap.put("leftGoodsEvaluation", leftGoodsEvaluation);
        mHashMap.put("rightGoodsEvaluation", rightGoodsEvaluation);
        return getURL(url, mHashMap);
    }

    public static String pkDescription(String url) {
        HashMap<String, Object> mHashMap;
        mHashMap = new HashMap<String, Object>();
        JsonParamUtils.getCommonParams(mHashMap);
        return getURL(url, mHashMap);
    }

    /**
     * Returns the empty string when url or the map is null. Otherwise it appends ?, then
     * key=value& for each entry in HashMap iteration order, and cuts off the last character. With
     * url a and map {k=1} it builds a?k=1& and returns a?k=1; an empty map builds a? and returns
     * a, unchanged.
     */
    public static String getURL(String url, HashMap<String, Object> mHashMap) {
        if (url != null && mHashMap != null) {
            StringBuffer buffer = new StringBuffer(url);
            buffer.append("?");
            Iterator it = mHashMap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next().toString();
                // Keys are appended without encoding, unlike values; every key put by this class
                // and by JsonParamUtils is made only of letters and digits.
                buffer.append(key);
                buffer.append("=");
                // A null value first becomes the text null through String.valueOf, so it is sent
                // as the word null rather than omitted.
                buffer.append(encodeQueryValue(mHashMap.get(key)));
                buffer.append("&");
            }
            String fullUrl = buffer.toString();
            // Drops the trailing & after the last pair, or the ? itself when the map was empty.
            fullUrl = fullUrl.substring(0, fullUrl.length() - 1);
            return fullUrl;
        }
        return "";
    }

    /**
     * Form-encodes the value's text as UTF-8. Every Java platform must support UTF-8, so the
     * checked exception is not expected and is rethrown unchecked rather than declared.
     */
    private static String encodeQueryValue(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
