/*
 * Orders records by index when no field is given, otherwise by the string value of the named field
 * in fieldTexts.
 */
package com.daldedex.oa.ratify.comparator;

import com.daldedex.oa.ratify.entity.RatifyObject;

import java.util.Comparator;

public class RatifyComparator implements Comparator<RatifyObject> {

	public String compareField = null;

	public RatifyComparator(String field) {
		compareField = field;
	}

	@Override
	public int compare(RatifyObject lhs, RatifyObject rhs) {
		 int result = 0;
		 if (compareField == null) {
	         /*没有 排序字段，则根据序号升序排列*/
	         result = lhs.index - rhs.index;   
	     } else {
	         /*根据排序字段排序*/  
	    	 result = lhs.fieldTexts.get(compareField).compareTo(rhs.fieldTexts.get(compareField));   
	     }
		 return result;
	}
	

}
