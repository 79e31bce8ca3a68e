/*
 * Wraps the GetEmpNo service. Using the user mark, it fetches the employee number as a string and
 * stores it as the application's user code.
 */
package com.daldedex.oa.blog.util;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.message.InfoApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * BLOG相关方法类
 */
public class BlogUtil
{
	private InfoApplication ia;
	
	public BlogUtil(InfoApplication ia)
	{
		this.ia = ia;
	}
	/**
	 * 根据用户标识码获取用户编号
	 */
	public HttpTools.Result getEmpNoByCode()
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", ia.getUserMarkNo());
		HttpTools ht = new HttpTools(ia, "GetEmpNo", param);

		HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
		if (res.isIsSuccess())
		{
			String empNo = res.getResultStr();
			// A successful call that returns a null or empty string is turned into a failure of
			// type CONNECT_ERROR, so callers handle it like a connection error.
			if (empNo != null && !empNo.equalsIgnoreCase(""))
			{
				ia.setUserCode(empNo);
			} else
			{
				res.setIsSuccess(false);
				HttpTools.ServerError se = ht.new ServerError();
				se.setExcType(ExceptionType.CONNECT_ERROR);
				res.setErrMsg(se);
			}
		}
		return res;
	}
}
