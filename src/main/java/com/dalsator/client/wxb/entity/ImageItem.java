/*
 * Public-field holder for one image entry with no constructor or logic, so every field starts at
 * its Java default.
 */
package com.dalsator.client.wxb.entity;

import java.io.Serializable;

/**
 *  描述：Item 条目的图片实体类
 */
public class ImageItem implements Serializable{

	public String imageId;

    public String thumbnailPath;

    public String imagePath;

    public boolean isSelected;

    public int orientation;

    public String imageUri;
    
    public int imageRes;
    
    public boolean isAdd;

}
