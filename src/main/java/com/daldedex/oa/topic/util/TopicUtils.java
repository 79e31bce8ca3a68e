/*
 * Loads the full employee list from the "GetAllManList" server call and caches it in a static list
 * that every instance shares. getUsers returns the cache when it already holds users; otherwise it
 * sends the current user mark and turns each EmpNo/EmpNm row of the returned DataSet into a User.
 * On a failed call it shows a connection error toast and returns whatever the cache holds, which
 * may be null.
 */
package com.daldedex.oa.topic.util;

import android.app.Activity;
import android.os.Message;

import com.daldedex.oa.base.MyException;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.User;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//话题的工具类


public class  TopicUtils {
	
	

private InfoApplication ia;
private Activity cont;

/**
 * Static, so one fill serves all instances; this class never clears it.
 */
private static List<User> users;
 public TopicUtils(Activity cont,InfoApplication object)
 {
	ia = object;
	this.cont = cont;
 }
 public List<User> getUsers() throws MyException
 {
	 // An empty but non-null list counts as not loaded, so the request runs again.
	 if(users != null && users.size() >0)
	 {
		 return users;
	 }
	 Message msg = new Message();
 	 Map<String, String> param = new HashMap<String, String>();
 	 param.put("UserMark", ia.getUserMarkNo());
 	 HttpTools ht = new HttpTools(ia,"GetAllManList",param);
 	 HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
 	 if(result.isIsSuccess())
 	 {
 		 DataSet dataSet = result.getResultDs();
 		 if(dataSet != null)
 		 {
 			 if(users == null)
 			 {
 				 users = new ArrayList<User>();
 			 }
 			 dataSet.first();
 			 while(!dataSet.eof())
 			 {
 				 User u = new User();
 				 u.setuCode(dataSet.getFieldValue("EmpNo"));
 				 u.setuName(dataSet.getFieldValue("EmpNm"));
 				 users.add(u);
 				dataSet.next();
 			 }
 			 
 		 }
 		 // This can still be null if the call succeeded but returned no DataSet and nothing was
 		 // cached before.
 		 return users;
 	 }else
 	 {
 		UIHelper.showConnetionErrorTost(cont, result.getErrMsg().getExcType());	
 	return users;
 	 }
 }
}
