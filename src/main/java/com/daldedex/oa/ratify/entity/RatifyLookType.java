/*
 * Plain holder for one sort option: its type, field name and display text.
 */
package com.daldedex.oa.ratify.entity;

public class RatifyLookType {
	public int type;
	public String field;
	public String ShowText;
}
