/*
 * Parses one comparison entry that pairs a left and a right product, each held as a nested
 * GoodsInfo next to its own int id, together with a title, an image id and a result string.
 */
package com.dalsator.client.wxb.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PKExampleInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int PKExampleId;
	private String PKResult;
	private String imageId;
	private int leftGoodsId;
	private GoodsInfo leftGoodsInfo;
	private int rightGoodsId;
	private GoodsInfo rightGoodsInfo;
	private String title;
	
	
	public PKExampleInfo()
	{
		
	}
	
	/**
	 * A null argument leaves every field at its default. Every key is read with an opt getter, so
	 * a missing key never throws here; exceptions can only come from the nested GoodsInfo
	 * constructors.
	 */
	public PKExampleInfo(JSONObject dataJson) throws JSONException
	{
		if (dataJson != null) 
		{
			PKExampleId = dataJson.optInt("PKExampleId");
			PKResult = dataJson.optString("PKResult");
			imageId = dataJson.optString("imageId");
			leftGoodsId = dataJson.optInt("leftGoodsId");
			// optJSONObject returns null when the key is absent or not an object, and
			// GoodsInfo(null) gives an instance with all fields at their defaults, so
			// leftGoodsInfo is non-null but may be empty; rightGoodsInfo below works the same way.
			leftGoodsInfo = new GoodsInfo(dataJson.optJSONObject("leftGoodsInfo"));
			rightGoodsId = dataJson.optInt("rightGoodsId");
			rightGoodsInfo = new GoodsInfo(dataJson.optJSONObject("rightGoodsInfo"));
			title = dataJson.optString("title");
		}
	}

	
	public int getPKExampleId() {
		return PKExampleId;
	}

	public void setPKExampleId(int pKExampleId) {
		PKExampleId = pKExampleId;
	}

	public String getPKResult() {
		return PKResult;
	}

	public void setPKResult(String pKResult) {
		PKResult = pKResult;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public int getLeftGoodsId() {
		return leftGoodsId;
	}

	public void setLeftGoodsId(int leftGoodsId) {
		this.leftGoodsId = leftGoodsId;
	}

	public GoodsInfo getLeftGoodsInfo() {
		return leftGoodsInfo;
	}

	public void setLeftGoodsInfo(GoodsInfo leftGoodsInfo) {
		this.leftGoodsInfo = leftGoodsInfo;
	}

	public int getRightGoodsId() {
		return rightGoodsId;
	}

	public void setRightGoodsId(int rightGoodsId) {
		this.rightGoodsId = rightGoodsId;
	}

	public GoodsInfo getRightGoodsInfo() {
		return rightGoodsInfo;
	}

	public void setRightGoodsInfo(GoodsInfo rightGoodsInfo) {
		this.rightGoodsInfo = rightGoodsInfo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
