package com.dalsator.client.wxb.entity;

/**
 * The order list of order/getUserOrderList.do; OrderInfoList holds its members.
 */
public class UserOrderList extends OrderInfoList {
}
