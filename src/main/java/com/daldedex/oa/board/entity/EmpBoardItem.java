/*
 * Serializable holder pairing one employee name with that employee's board entries.
 */
package com.daldedex.oa.board.entity;

import java.io.Serializable;
import java.util.List;

public class EmpBoardItem implements Serializable {
	public String EmpName;
	public List<EmpBoardContext> list;

}
