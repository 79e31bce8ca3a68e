package com.daldedex.oa.board.entity;

import java.io.Serializable;

/**
 * Passed whole as an Intent extra to the personal board screen, so it must stay Serializable along
 * with any field type added here.
 */
public class Board implements Serializable {

	public boolean ifCanEdit;// 是否可编辑
	public String particManType;// 参与人编辑标记 0-参与人特定、1-参与人不特定
	public String lookBoardNo;// 看板编号
	public String lookBoardTitle;// 看板标题
	public String lookBoardText;// 看板说明
	public String manageManNm;// 负责人名称
	public String manageManList;// 负责人列表
	public String particManNm;// 参与人名称
	public String particManList;// 参与人列表
	public String mostEarly;// 最新处理
	public boolean empLookBoardMark;// '1'-个人工作看板,'0'-团队工作看板
}
