/*
 * One ratify-list record, whose equality rests on its display text alone.
 */
package com.daldedex.oa.ratify.entity;

import java.util.Map;

public class RatifyObject {
	/*当前记录的序号*/
	public int index;
	/*当前记录在列表上的显示内容*/
	public String showText;
	/*存储当前记录的各个字段及其字段值*/
	public Map<String,String> fieldTexts;
	
	/*判断两个RatifyObject对象是否相等*/
	public boolean equals(Object yourobj){
		// The cast assumes the argument is a RatifyObject, and case is ignored.
		return this.showText.equalsIgnoreCase(((RatifyObject)yourobj).showText);
       
	}
}
