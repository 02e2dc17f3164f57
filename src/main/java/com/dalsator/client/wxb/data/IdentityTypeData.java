/*
 * Supplies the fixed set of identity document types: a list of maps, each holding a Chinese label,
 * an English constant name and an integer code, plus a lookup from code to Chinese label. The two
 * methods write out the same six codes (0 to 4 and 99) separately, so a change to one must be made
 * in the other.
 */
package com.dalsator.client.wxb.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** *********************************************************************
 *                                            
 *<p>ClassName:IdentityTypeData.java</p> 
 *<p>Description: 
 *         提供证件类型数据（通讯人、被保人）</p> 
 ************************************************************************* */
public class IdentityTypeData {
	
	
	/** *******************
	 * <p>getIdentityType() : 获中文、英文、标识值 </p>
	 * @return
	 ******************* */
	public static ArrayList<Map<String, Object>> getIdentityType(){
		
		// A new list is built on every call, so callers can change it without affecting later
		// calls.
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		// Each entry gets its own HashMap; reusing a single map would leave every list element
		// pointing at the last values put.
		Map<String, Object> map = new HashMap<String, Object>();
		
		//未规定
		map.put("typeChinese", "未规定");
		map.put("typeEnglish", "BXIdentityTypeNotSpecified");
		// Stored as an autoboxed Integer, so readers must cast "value" to Integer rather than
		// String.
		map.put("value", 0);
		list.add(map);
		
		//身份证
		map = new HashMap<String, Object>();
		map.put("typeChinese", "身份证");
		map.put("typeEnglish", "BXIdentityTypeIDCard");
		map.put("value", 1);
		list.add(map);
		
		//军官证
		map = new HashMap<String, Object>();
		map.put("typeChinese", "军官证");
		map.put("typeEnglish", "BXIdentityTypeOfficerCert");
		map.put("value", 2);
		list.add(map);
		
		//护照
		map = new HashMap<String, Object>();
		map.put("typeChinese", "护照");
		map.put("typeEnglish", "BXIdentityTypePassport");
		map.put("value", 3);
		list.add(map);
		
		//港澳台通行证
		map = new HashMap<String, Object>();
		map.put("typeChinese", "港澳台通行证");
		map.put("typeEnglish", "BXIdentityTypeHMTPass");
		map.put("value", 4);
		list.add(map);
		
		//其他
		map = new HashMap<String, Object>();
		map.put("typeChinese", "其他");
		map.put("typeEnglish", "BXIdentityTypeOther");
		// The last code is 99, not 5, so the codes are not contiguous and an entry cannot be found
		// by using its code as a list index.
		map.put("value", 99);
		list.add(map);
		
		
		return list;
	}
	
	
	/** *******************
	 * <p>getIdentityTypeName() : 获取中文名称 </p>
	 * @return
	 ******************* */
	public static String getIdentityTypeName(int type){
		
		// Any code outside 0 to 4 and 99, for example 5, returns null.
		String typeResult = null;
		
		if(type == 0){
			typeResult = "未规定";
		}else if(type == 1){
			typeResult = "身份证";
		}else if(type == 2){
			typeResult = "军官证";
		}else if(type == 3){
			typeResult = "护照";
		}else if(type == 4){
			typeResult = "港澳台通行证";
		}else if(type == 99){
			typeResult = "其他";
		}
		
		return typeResult;
	}
	
	
	
}
