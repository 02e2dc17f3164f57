/*
 * Holds one related person as a plain bean, filled from a server JSON object, from the current row
 * of a cursor, or field by field through setters. Both reading constructors use the same twelve
 * names, which must match the JSON keys and the table columns. Every field has a getter and a
 * setter, and toString prints all of them.
 */
package com.dalsator.client.wxb.entity;

import java.io.Serializable;

import org.json.JSONObject;

import android.database.Cursor;

/**
 * 关联人(联系人)。字段名即服务器JSON的key，也是relatedperson表的列名
 * (db/RelatedPersonTableMetaData)。Serializable: it travels as the "personBean" extra and in the
 * ACache ("insuredPersonBean" / "beneficiaryPersonBean").
 */
public class PersonBean implements Serializable {

	/**
	 * Fixed, so copies serialized by an earlier build still deserialize after compatible field
	 * changes; changing a field's type breaks old cached copies.
	 */
	private static final long serialVersionUID = 1L;

	private long personId;
	private String userId;
	private int relationship;//关系
	private String name;
	private String email;
	private int identityType;//证件类型
	private String identityID;//证件号码
	private int gender;//0 男, 1 女
	private String birthday;//yyyyMMdd
	private String cellphoneNumber;
	private String postcode;
	private String address;

	/**
	 * Leaves every String null and every number 0, unlike the JSON constructor, which gives "" for
	 * missing strings, so readers can see either.
	 */
	public PersonBean() {
		super();
	}

	/**
	 * A null object (a non-object entry of the contacts array) leaves the defaults.
	 */
	public PersonBean(JSONObject dataJson) {
		super();
		if (dataJson != null) {
			// The opt readers never throw: a missing or mistyped key gives 0 for numbers and ""
			// for strings.
			personId = dataJson.optLong("personId");
			userId = dataJson.optString("userId");
			relationship = dataJson.optInt("relationship");
			name = dataJson.optString("name");
			email = dataJson.optString("email");
			identityType = dataJson.optInt("identityType");
			identityID = dataJson.optString("identityID");
			gender = dataJson.optInt("gender");
			birthday = dataJson.optString("birthday");
			cellphoneNumber = dataJson.optString("cellphoneNumber");
			postcode = dataJson.optString("postcode");
			address = dataJson.optString("address");
		}
	}

	/**
	 * Reads the cursor's current row; the caller moves and closes the cursor.
	 */
	public PersonBean(Cursor cursor) {
		super();
		// Each column index is looked up by name, so the query must select all twelve columns, in
		// any order.
		personId = cursor.getLong(cursor.getColumnIndex("personId"));
		userId = cursor.getString(cursor.getColumnIndex("userId"));
		relationship = cursor.getInt(cursor.getColumnIndex("relationship"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		email = cursor.getString(cursor.getColumnIndex("email"));
		identityType = cursor.getInt(cursor.getColumnIndex("identityType"));
		identityID = cursor.getString(cursor.getColumnIndex("identityID"));
		gender = cursor.getInt(cursor.getColumnIndex("gender"));
		birthday = cursor.getString(cursor.getColumnIndex("birthday"));
		cellphoneNumber = cursor.getString(cursor.getColumnIndex("cellphoneNumber"));
		postcode = cursor.getString(cursor.getColumnIndex("postcode"));
		address = cursor.getString(cursor.getColumnIndex("address"));
	}

	/**
	 * Getters and setters do no checks; gender values and the birthday format are not validated.
	 */
	public long getPersonId() {
		return personId;
	}

	public void setPersonId(long personId) {
		this.personId = personId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getIdentityType() {
		return identityType;
	}

	public void setIdentityType(int identityType) {
		this.identityType = identityType;
	}

	public String getIdentityID() {
		return identityID;
	}

	public void setIdentityID(String identityID) {
		this.identityID = identityID;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCellphoneNumber() {
		return cellphoneNumber;
	}

	public void setCellphoneNumber(String cellphoneNumber) {
		this.cellphoneNumber = cellphoneNumber;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order, including the identity number and phone number.
		return "PersonBean [personId=" + personId + ", userId=" + userId
				+ ", relationship=" + relationship + ", name=" + name
				+ ", email=" + email + ", identityType=" + identityType
				+ ", identityID=" + identityID + ", gender=" + gender
				+ ", birthday=" + birthday + ", cellphoneNumber="
				+ cellphoneNumber + ", postcode=" + postcode + ", address="
				+ address + "]";
	}

}
