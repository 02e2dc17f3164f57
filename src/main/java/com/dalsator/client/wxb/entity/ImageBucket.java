/*
 * Public-field holder grouping images under a name and id, with count starting at 0.
 */
package com.dalsator.client.wxb.entity;

import java.util.ArrayList;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public String bucketId;
    public ArrayList<ImageItem> imageList;
    public int selectedNum;
    
}
