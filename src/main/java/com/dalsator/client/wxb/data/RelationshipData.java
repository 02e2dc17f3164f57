/*
 * Builds tables of relationship kinds and looks up a label from a code. Each entry is a map
 * holding a Chinese label under "nameChinese", an identifier under "nameEnglish" and an integer
 * code under "value". getRelationship and getRelationshipOrder build new lists and maps on every
 * call, so callers can change what they get without affecting each other. getRelationShipName
 * keeps its own copy of the same codes and labels, plus code 0, which neither list holds. Adding
 * or renaming a code therefore means editing all three methods.
 */
package com.dalsator.client.wxb.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RelationshipData
{
	/**
	 * Returns nine entries in this fixed order: codes 11, 12, 21, 22, 31, 32, 41, 42 and 99. The
	 * self code 1 is not included.
	 */
	public static ArrayList<Map<String,Object>> getRelationship()
	{
		ArrayList<Map<String,Object>> list  = new ArrayList<Map<String,Object>>();
		Map<String,Object> husband = new HashMap<String,Object>();
		husband.put("nameChinese", "丈夫");
		husband.put("nameEnglish", "BXPersonRelationshipHusband");
		// The code is autoboxed to an Integer under an Object-typed map, so readers must cast it
		// back. Within this table the tens digit pairs entries, for example 11 with 12 and 21 with
		// 22.
		husband.put("value", 11);
		list.add(husband);
		
		Map<String,Object> wife = new HashMap<String,Object>();
		wife.put("nameChinese", "妻子");
		wife.put("nameEnglish", "BXPersonRelationshipWife");
		wife.put("value", 12);
		list.add(wife);

		Map<String,Object> son = new HashMap<String,Object>();
		son.put("nameChinese", "儿子");
		son.put("nameEnglish", "BXPersonRelationshipSon");
		son.put("value", 21);
		list.add(son);

		Map<String,Object> daughter = new HashMap<String,Object>();
		daughter.put("nameChinese", "女儿");
		daughter.put("nameEnglish", "BXPersonRelationshipDaughter");
		daughter.put("value", 22);
		list.add(daughter);

		Map<String,Object> father = new HashMap<String,Object>();
		father.put("nameChinese", "父亲");
		father.put("nameEnglish", "BXPersonRelationshipFather");
		father.put("value", 31);
		list.add(father);

		Map<String,Object> mother = new HashMap<String,Object>();
		mother.put("nameChinese", "母亲");
		mother.put("nameEnglish", "BXPersonRelationshipMother");
		mother.put("value", 32);
		list.add(mother);

		Map<String,Object> boss = new HashMap<String,Object>();
		boss.put("nameChinese", "老板");
		boss.put("nameEnglish", "BXPersonRelationshipBoss");
		boss.put("value", 41);
		list.add(boss);

		Map<String,Object> staff = new HashMap<String,Object>();
		staff.put("nameChinese", "员工");
		staff.put("nameEnglish", "BXPersonRelationshipStaff");
		staff.put("value", 42);
		list.add(staff);

		Map<String,Object> other = new HashMap<String,Object>();
		other.put("nameChinese", "其他");
		other.put("nameEnglish", "BXPersonRelationshipOther");
		// 99 is the catch-all entry and sits last, breaking the two-digit pairing used above it.
		other.put("value", 99);
		list.add(other);

		return list;
	}
	
	/**
	 * Walks a chain of equality checks and returns the first matching label. Any code not listed,
	 * for example 13 or -1, falls through every branch and returns null, so callers must check for
	 * null before showing the result. For example, 32 returns the same string that both lists
	 * store under "nameChinese" for value 32.
	 */
	public static String getRelationShipName(int relationshipValue){
		String  relationShipName = null;
		// Code 0 has a label here but no entry in either list, so it can be shown but not picked
		// from them.
		if(relationshipValue == 0){
			relationShipName = "未规定";
		}else if(relationshipValue == 1){
			relationShipName = "自己";
		}else if(relationshipValue == 11){
			relationShipName = "丈夫";
		}else if(relationshipValue == 12){
			relationShipName = "妻子";
		}else if(relationshipValue == 21){
			relationShipName = "儿子";
		}else if(relationshipValue == 22){
			relationShipName = "女儿";
		}else if(relationshipValue == 31){
			relationShipName = "父亲";
		}else if(relationshipValue == 32){
			relationShipName = "母亲";
		}else if(relationshipValue == 41){
			relationShipName = "老板";
		}else if(relationshipValue == 42){
			relationShipName = "员工";
		}else if(relationshipValue == 99){
			relationShipName = "其他";
		}
		 
		return relationShipName;
	}
	/**
	 * Holds the same nine entries as getRelationship with the self entry (code 1) put first. This
	 * gives ten entries in ascending code order.
	 */
	public static ArrayList<Map<String,Object>> getRelationshipOrder()
	{
		ArrayList<Map<String,Object>> list  = new ArrayList<Map<String,Object>>();
		// Because self comes first, every later entry sits one index higher than in
		// getRelationship. For example, code 11 is at index 1 here but index 0 there, so indexes
		// from the two lists must not be mixed.
		Map<String,Object> self = new HashMap<String,Object>();
		
		
		self.put("nameChinese", "自己");
		self.put("nameEnglish", "BXPersonRelationshipSelf");
		self.put("value", 1);
		list.add(self);
		
		Map<String,Object> husband = new HashMap<String,Object>();
		husband.put("nameChinese", "丈夫");
		husband.put("nameEnglish", "BXPersonRelationshipHusband");
		husband.put("value", 11);
		list.add(husband);

		Map<String,Object> wife = new HashMap<String,Object>();
		wife.put("nameChinese", "妻子");
		wife.put("nameEnglish", "BXPersonRelationshipWife");
		wife.put("value", 12);
		list.add(wife);

		Map<String,Object> son = new HashMap<String,Object>();
		son.put("nameChinese", "儿子");
		son.put("nameEnglish", "BXPersonRelationshipSon");
		son.put("value", 21);
		list.add(son);

		Map<String,Object> daughter = new HashMap<String,Object>();
		daughter.put("nameChinese", "女儿");
		daughter.put("nameEnglish", "BXPersonRelationshipDaughter");
		daughter.put("value", 22);
		list.add(daughter);

		Map<String,Object> father = new HashMap<String,Object>();
		father.put("nameChinese", "父亲");
		father.put("nameEnglish", "BXPersonRelationshipFather");
		father.put("value", 31);
		list.add(father);

		Map<String,Object> mother = new HashMap<String,Object>();
		mother.put("nameChinese", "母亲");
		mother.put("nameEnglish", "BXPersonRelationshipMother");
		mother.put("value", 32);
		list.add(mother);

		Map<String,Object> boss = new HashMap<String,Object>();
		boss.put("nameChinese", "老板");
		boss.put("nameEnglish", "BXPersonRelationshipBoss");
		boss.put("value", 41);
		list.add(boss);

		Map<String,Object> staff = new HashMap<String,Object>();
		staff.put("nameChinese", "员工");
		staff.put("nameEnglish", "BXPersonRelationshipStaff");
		staff.put("value", 42);
		list.add(staff);

		Map<String,Object> other = new HashMap<String,Object>();
		other.put("nameChinese", "其他");
		other.put("nameEnglish", "BXPersonRelationshipOther");
		other.put("value", 99);
		list.add(other);

		return list;
	}
}
