/*
 * Serializable record of one related person's contact and identity details. It is filled either
 * through setters or from a JSONObject whose keys match the field names. The JSON constructor
 * reads keys in declaration order and stops at the first missing or unconvertible key, leaving the
 * rest at their defaults.
 */
package com.dalsator.client.wxb.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationInfo implements Serializable {
	/**
	 * Kept fixed, so serialized forms stay readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String cellphoneNumber;
	private String email;
	private String identityID;
	private int identityType;
	private String name;
	private long relatedPersonId;
	private int relationship;
	private String postcode;
	private String address;

	public ApplicationInfo() {
		super();
	}

	/**
	 * A null argument gives the same result as the no-argument constructor: null strings and zero
	 * numbers.
	 */
	public ApplicationInfo(JSONObject jsonOBJ) {
		super();
		if (jsonOBJ != null) {
			// getString, getInt and getLong throw JSONException when a key is missing or cannot be
			// converted. The catch only prints the stack trace, so fields read before the failure
			// keep their values. For example, if "name" is absent, cellphoneNumber through
			// identityType are set while name through address stay null or 0.
			try {
				this.cellphoneNumber = jsonOBJ.getString("cellphoneNumber");
				this.email = jsonOBJ.getString("email");
				this.identityID = jsonOBJ.getString("identityID");
				// org.json's getInt also accepts numeric strings, so "12" becomes 12.
				this.identityType = jsonOBJ.getInt("identityType");
				this.name = jsonOBJ.getString("name");
				// Read as a long, so ids beyond the int range are kept whole.
				this.relatedPersonId = jsonOBJ.getLong("relatedPersonId");
				this.relationship = jsonOBJ.getInt("relationship");
				this.postcode = jsonOBJ.getString("postcode");
				this.address = jsonOBJ.getString("address");

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public String getCellphoneNumber() {
		return cellphoneNumber;
	}

	public void setCellphoneNumber(String cellphoneNumber) {
		this.cellphoneNumber = cellphoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIdentityID() {
		return identityID;
	}

	public void setIdentityID(String identityID) {
		this.identityID = identityID;
	}

	public int getIdentityType() {
		return identityType;
	}

	public void setIdentityType(int identityType) {
		this.identityType = identityType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getRelatedPersonId() {
		return relatedPersonId;
	}

	public void setRelatedPersonId(long relatedPersonId) {
		this.relatedPersonId = relatedPersonId;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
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

}
