/*
 * Provides the insurance category tree used for browsing: two parents (ids "1" and "2"), each
 * holding a list of child categories, and getMaps, a flat map from the same ids as integers to
 * their names. Ids are strings in the tree but Integer keys in the map, so looking up a child by
 * its childId needs an integer parse first. The tree and the map repeat the same ids and names by
 * hand and must be kept in step. The name "航班延误" appears under both parents, with ids 11 and 20.
 */
package com.dalsator.client.wxb.data;

import com.dalsator.client.wxb.entity.InsuranceTypeChild;
import com.dalsator.client.wxb.entity.InsuranceTypeParent;

import java.util.ArrayList;
import java.util.HashMap;

public class InsuranceType {
	

	/**
	 * Builds fresh parent and child objects on every call, so callers may modify the result.
	 */
	public static ArrayList<InsuranceTypeParent> getParentData(){
		
		ArrayList<InsuranceTypeParent> parents = new ArrayList<InsuranceTypeParent>();
		
		InsuranceTypeParent itp = new InsuranceTypeParent();
		itp.setParentName("意外险");
		itp.setParentId("1");
				
		// Child ids under the first parent run 3 and 5 to 12; id 4 is not used anywhere in this
		// class.
		ArrayList<InsuranceTypeChild> children = new ArrayList<InsuranceTypeChild>();
		InsuranceTypeChild itc = new InsuranceTypeChild();
		itc.setChildId("3");
		itc.setChildName("少儿保险");
		children.add(itc);
		
		itc = new InsuranceTypeChild();
		itc.setChildId("5");
		itc.setChildName("老年保险");
		children.add(itc);
		
		itc = new InsuranceTypeChild();
		itc.setChildId("6");
		itc.setChildName("综合健康保障");
		children.add(itc);
		
		itc = new InsuranceTypeChild();
		itc.setChildId("7");
		itc.setChildName("交通意外");
		children.add(itc);
		
		itc = new InsuranceTypeChild();
		itc.setChildId("8");
		itc.setChildName("综合意外");
		children.add(itc);
		
		itc = new InsuranceTypeChild();
		itc.setChildId("9");
		itc.setChildName("私家车意外险");
		children.add(itc);
		
		itc = new InsuranceTypeChild();
		itc.setChildId("10");
		itc.setChildName("航空保险");
		children.add(itc);
		
		itc = new InsuranceTypeChild();
		itc.setChildId("11");
		itc.setChildName("航班延误");
		children.add(itc);
		
		itc = new InsuranceTypeChild();
		itc.setChildId("12");
		itc.setChildName("高额意外医疗");
		children.add(itc);
		
		// The child list is attached before the parent is added; the second parent below repeats
		// the same order with a new list.
		itp.setChildList(children);
		
		
		parents.add(itp);
		
		itp = new InsuranceTypeParent();
		itp.setParentId("2");
		itp.setParentName("旅行险");
		
		// A new list is needed here; reusing the first one would add these children to the first
		// parent as well.
		children = new ArrayList<InsuranceTypeChild>();
		itc = new InsuranceTypeChild();
		itc.setChildId("13");
		itc.setChildName("境外旅游");
		children.add(itc);
		
		itc = new InsuranceTypeChild();
		itc.setChildId("14");
		itc.setChildName("境内旅游");
		children.add(itc);
		
		itc = new InsuranceTypeChild();
		itc.setChildId("15");
		itc.setChildName("高风险运动");
		children.add(itc);
		
		itc = new InsuranceTypeChild();
		itc.setChildId("16");
		itc.setChildName("留学保险");
		children.add(itc);
		
		itc = new InsuranceTypeChild();
		itc.setChildId("17");
		itc.setChildName("商旅出行");
		children.add(itc);
		
		itc = new InsuranceTypeChild();
		itc.setChildId("18");
		itc.setChildName("户外保险");
		children.add(itc);
		
		itc = new InsuranceTypeChild();
		itc.setChildId("19");
		itc.setChildName("申根签证");
		children.add(itc);
		
		itc = new InsuranceTypeChild();
		itc.setChildId("20");
		itc.setChildName("航班延误");
		children.add(itc);
		
		itc = new InsuranceTypeChild();
		itc.setChildId("21");
		itc.setChildName("紧急救援");
		children.add(itc);
		
		itp.setChildList(children);
		
		parents.add(itp);
		
		return parents;
		
	}
	
	
	/**
	 *	获得所有保险类别以及ID
	 *	@return
	 */
	public static HashMap<Integer,String> getMaps(){
		
		// Contains the two parent ids and every child id, so names of both levels share one key
		// space; for example, key 1 is a parent and key 3 a child.
		HashMap<Integer,String> hashMap = new HashMap<Integer, String>();
		
		hashMap.put(1, "意外险");
		hashMap.put(2, "旅行险");
		hashMap.put(3, "少儿保险");
		hashMap.put(5, "老年保险");
		hashMap.put(6, "综合健康保障");
		hashMap.put(7, "交通意外");
		hashMap.put(8, "综合意外");
		hashMap.put(9, "私家车意外险");
		hashMap.put(10, "航空保险");
		hashMap.put(11, "航班延误");
		hashMap.put(12, "高额意外医疗");
		hashMap.put(13, "境外旅游");
		hashMap.put(14, "境内旅游");
		hashMap.put(15, "高风险运动");
		hashMap.put(16, "留学保险");
		hashMap.put(17, "商旅出行");
		hashMap.put(18, "户外保险");
		hashMap.put(19, "申根签证");
		// Same name as key 11; the id, not the name, tells which parent a flight-delay entry
		// belongs to.
		hashMap.put(20, "航班延误");
		hashMap.put(21, "紧急救援");
		
		return hashMap;
	}
	
	
	
	
	
	
}
