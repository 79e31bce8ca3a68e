/*
 * Static state shared across a review flow: lookup maps, completion flags and the current number
 * BLNO. GETNEXTBLNO and GETNEXT drop the given number from a collection and move BLNO to a
 * neighbour, or to "" when none fits. REMOVESUCCESS drops keys from REVIEWPOOL, and ALLBILLSNO
 * stays null until assigned.
 */
package com.daldedex.oa.ratify.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RatifyVar {
	public static String BLKINDNAME;//业务大类
	public static String BLKINDNO;//业务代码
	public static Map<String,String> CHECKBLNO; //业务审查根据bl查找id
	public static boolean ISCHECK_BLNO = false; //是否已经检查完bl了
	public static boolean ISCHECK_BLKINDNO = false; //是否已经检查完blkind了
	public static Map<String,Set<String>> KEYWORLD = new LinkedHashMap<String, Set<String>>();//关键词验证需要的数据
	public static Map<String,Set<String>> CHECKVALUES = new HashMap<String, Set<String>>(); //指定参数审查需要的数据
	public static Map<String,String> REVIEWPOOL = new HashMap<String, String>();//审查池
	public static Map<String,String> ALLBILLS = null;//所有bl号key  id  value
	public static List<String> ALLBILLSNO = null;//所有的bl号(使用于bl号审查)
	public static String BLNO;//bl号
	public static Map<String,Map<String,String>> ALLDATAS = new HashMap<String, Map<String,String>>();//处理完后的所有数据 bl号为key bl号
	public static String DETAIL_INDEX;
	/**
	 * 得到下一个bl号
	 */
	public static void GETNEXTBLNO(String nowBlNo){
		// nowBlNo must be in the list, because indexOf gives -1 otherwise and remove(-1) throws.
		int index = ALLBILLSNO.indexOf(nowBlNo);
		ALLBILLSNO.remove(index);
		// After removal the element that followed now sits at index; e.g. [a,b,c] with b gives c,
		// with c gives b, and with only a left over gives "".
		if(ALLBILLSNO.size()>index){
			BLNO = ALLBILLSNO.get(index);
		}else if(ALLBILLSNO.size() == index && ALLBILLSNO.size() != 0){
			BLNO = ALLBILLSNO.get(ALLBILLSNO.size()-1);
		}else{
			BLNO = "";
		}
	}
	/**
	 * 得到下一个bl号
	 */
	public static void GETNEXT(String nowBlNo){
		Set<String> mSet = REVIEWPOOL.keySet();
		boolean isNext = false;
		// Keys come in HashMap order. BLNO trails each key before nowBlNo and takes the first key
		// after it, so passing the last key leaves its predecessor, and an absent key ends with
		// "".
		for(String key:mSet){
			if(key.equals(nowBlNo)){
				isNext = true;
			}else if(isNext){
				BLNO = key;
				break;
			}else{
				BLNO = key;
			}
		}
		REVIEWPOOL.remove(nowBlNo);
		if(!isNext || REVIEWPOOL.size() == 0){
			BLNO = "";
		}
	}
	/**
	 * 移除审查成功的
	 */
	public static void REMOVESUCCESS(String[] falses){
		Set<String> keys = REVIEWPOOL.keySet();
		for(int i=0;i<falses.length;i++){
			// The loop breaks right after each removal, so the keySet iterator never advances past
			// the change.
			for(String key:keys){
				if(falses[i].equals(key)){
					REVIEWPOOL.remove(key);
					break;
				}
			}
		}
	}
}
