package com.dalsator.client.wxb.entity;

/**
 * Has no fields or methods, so an instance carries no data.
 */
public class UserOrderList {
}
