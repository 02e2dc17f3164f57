/*
 * Defines the price-range filter options as maps of a display label with startPrice and endPrice
 * bounds. The bounds are 100 times the label figures, for example "50-100" maps to 5000 through
 * 10000.
 */
package com.dalsator.client.wxb.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** *********************************************************************
 *                                            
 *<p>ClassName:InsuranceData.java</p> 
 *<p>Description: 参保价格数据供hot/new 条件筛选</p> 
 ************************************************************************* */
public class InsuranceData {
	
	/** *******************
	 * <p>getPriceData() : 返回不同的参保条件起止值 </p>
	 * @return
	 ******************* */
	public static ArrayList<Map<String, Object>> getPriceData(){
		
		ArrayList<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		
		// The "不限" entry uses endPrice -1 to stand for no upper bound; callers must check for -1
		// before comparing against it.
		map.put("insurancePrice", "不限");
		map.put("startPrice", 0);
		map.put("endPrice", -1);
		mapList.add(map);
		
		
		map = new HashMap<String, Object>();
		map.put("insurancePrice", "50以下");
		map.put("startPrice", 0);
		// Adjacent ranges share their boundary value (5000 ends one and starts the next), so
		// whether a boundary is inclusive depends on how the caller compares.
		map.put("endPrice", 5000);
		mapList.add(map);

		map = new HashMap<String, Object>();
		map.put("insurancePrice", "50-100");
		map.put("startPrice", 5000);
		map.put("endPrice", 10000);
		mapList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("insurancePrice", "100-300");
		map.put("startPrice", 10000);
		map.put("endPrice", 30000);
		mapList.add(map);
		
		// Returns a new list on each call, in display order.
		return mapList;
	}
	
	
}
