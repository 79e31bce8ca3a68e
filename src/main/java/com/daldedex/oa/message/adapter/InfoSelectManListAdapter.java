/*
 * Backs a people picker in which each row is an employee Map, and the set mSelectList holds the
 * EmpNo of every chosen person. getView ticks a row when its EmpNo is in that set. SelectAll and
 * UnSelectAll add or remove every row counted by getCount, and GetSelect turns the set into
 * comma-separated text. PersonFilter narrows rows by name or code and by department, drawing its
 * source from filterlst. mSelectList has no initializer here and must be assigned before rows are
 * drawn.
 */
package com.daldedex.oa.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 選取人員的適配器類
 */
public class InfoSelectManListAdapter extends BaseAdapter implements Filterable {
	/**
	 * Rows currently shown; replaced by setListValue and by filter results.
	 */
	public List<Map<String, String>> lst;
	/**
	 * Source list for the filter, set through setFilterList and handed over in getFilter.
	 */
	public List<Map<String, String>> filterlst;
	private Context mContext;
	/** xml佈局類 */
	private LayoutInflater mInflater;
	/** 過濾器 */
	private PersonFilter filter;    
	/** 類型 */
	public int type = -1;
	/** 裝盛被選中的NO的字符串 */
	public HashSet<String> mSelectList;
	/** 員工編號 */
	private String EmpNo;


	/**
	 * 構造函數
	 * @param Context context 上下文
	 * @param List<java.util.Map<String, String>> lst 集合
	 */
	public InfoSelectManListAdapter(Context context, List<java.util.Map<String, String>> lst) {
		this.lst = lst;
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	/**
	 * 傳回listAdapter內有幾筆資料
	 * @return 整數
	 */
	public int getCount() {
		// With type 0 at most 30 rows are shown, so 45 matches show 30; SelectAll and UnSelectAll
		// use the same count.
		if(lst.size() > 30 && type == 0)return 30;
		return lst.size();
	}

	/**
	 * 傳回listAdapter指定位置的物件
	 * @return 物件
	 */
	public Object getItem(int position) {
		return lst.get(position);
	}

	/**
	 * 傳回位置
	 * @return 位置
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 設定元件的內容
	 * @return View view
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.infoselectmanlist,null);
		}
		
		TextView tv_EmpName = (TextView) convertView.findViewById(R.id.EmpNm);
		CheckBox tv_EmpCheck = (CheckBox) convertView.findViewById(R.id.EmpCheck);
		
		Map<String, String> wordListMap = lst.get(position);
		// Kept in a field that each drawn row overwrites.
		EmpNo=wordListMap.get("EmpNo");
		String EmpCode=wordListMap.get("EmpCode");
		String EmpNm =wordListMap.get("EmpNm");
		String DeptNm =wordListMap.get("DeptNm");
		tv_EmpName.setText(EmpNm);
		
		//增加了判斷是否選取
		if(mSelectList.add(EmpNo)){
			mSelectList.remove(EmpNo);
			tv_EmpCheck.setChecked(false);
			tv_EmpName.setTextColor(mContext.getResources().getColor(R.color.bgColor));
		}else{
			tv_EmpCheck.setChecked(true);
			tv_EmpName.setTextColor(mContext.getResources().getColor(R.color.red));
		}
		return convertView;
	}
	
	/**
	 * 建立過濾器，已建立時更新其原始資料
	 * @return PersonFilter
	 */
	public Filter getFilter() {
		if (filter == null) {
			// The first call builds the filter, and later calls point it at the current filterlst,
			// so a list set after the first call is still used.
			filter = new PersonFilter(filterlst);
		}else{
			filter.updateData(filterlst);
		}
		return filter;
	}
	
	public void SelectAll(){
		// Covers only the rows counted by getCount, which is the current filtered list capped at
		// 30 for type 0.
		int aItemCount = getCount();
		String EmpNo = "";
		for (int i = 0; i <= aItemCount-1; i++) {
			EmpNo = ((java.util.Map<String, String>) getItem(i)).get("EmpNo");
			mSelectList.add(EmpNo);
		}
		this.notifyDataSetChanged();
	}
	
	public void UnSelectAll(){
		int aItemCount = getCount();
		String EmpNo = "";
		for (int i = 0; i <= aItemCount-1; i++) {
			EmpNo = ((java.util.Map<String, String>) getItem(i)).get("EmpNo");
			mSelectList.remove(EmpNo);
		}
		this.notifyDataSetChanged();
	}
	
	public String GetSelect(){
		// HashSet.toString yields "[a, b]", and dropping the first and last characters gives "a,
		// b"; an empty set "[]" gives an empty string. The order follows the hash set, not the
		// list.
		String SelectEmps = mSelectList.toString();
		if(!SelectEmps.equalsIgnoreCase("")){
			SelectEmps = SelectEmps.substring(1,SelectEmps.length()-1);
		}
		return SelectEmps;
	}
	
	/**
	 * 過濾器
	 */
	private class PersonFilter extends Filter {
		/** 用來裝盛原始資料的執行個體 */
		private List<java.util.Map<String, String>> original;

		/**
		 * 入口參數：原始資料的集合
		 * @param List<java.util.Map<String, String>> list
		 */
		public PersonFilter(List<java.util.Map<String, String>> list) {
			original = list;
		}
		
		/**
		 * 入口參數：更新原始資料的集合
		 * @param List<java.util.Map<String, String>> list
		 */
		public void updateData(List<java.util.Map<String, String>> list) {
			this.original = list;
		}

		/**
		 * 過濾的方法，產生搜索到的資料及其數量的FilterResults
		 * @param CharSequence constraint 過濾的字符串
		 * @return 過濾結果的對象
		 */
		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			//把過濾結果準備好
			FilterResults results = new FilterResults();
			
			String SelDeptNms = "";
			String ManName = "";
			// The constraint holds department names, then the #*$&# separator, then the name text,
			// all uppercased. For example "A,B#*$&#LI" gives departments "A,B" and name "LI";
			// without the separator the whole text is the name.
			String fiterStr = constraint == null ? "" : constraint.toString().toUpperCase();
			int Index = fiterStr.indexOf("#*$&#");
			if(Index >= 0){
				SelDeptNms = fiterStr.substring(0,Index);
				// Index + 5 skips the five-character separator; when nothing follows it, ManName
				// stays empty.
				if(fiterStr.length() > (Index + 5)){
					ManName = fiterStr.substring(Index+5,fiterStr.length());
				}
			} else {
				ManName = fiterStr;
			}
			
			//如果過濾的字符為空，即是不進行過濾
			if (constraint == null || constraint.length() == 0) {
				//設置返回值對象的數量和數值
				results.values = original;
				results.count = original.size();
			} else {
				List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
				String TempDept="";
				
				// Departments are split on commas. An empty or "NULL" department part keeps every
				// row that passed the name test.
				String [] SelDeptArr = SelDeptNms.split(",");
				for (Map<String, String> p : original) {
					//同時對人名和部門過濾
					if(!ManName.equalsIgnoreCase("")){
						// The name text matches when it appears anywhere in EmpCode or EmpNm, with
						// both sides compared in uppercase.
						if(!(p.get("EmpCode").toUpperCase().indexOf(ManName) >=0 || p.get("EmpNm").toUpperCase().indexOf(ManName) >=0)){
							continue;
						}
					}
					//如果沒有選定部門
					if(SelDeptNms.equalsIgnoreCase("") || SelDeptNms.equalsIgnoreCase("NULL"))
					{
						mList.add(p);
					}else{
						//判斷所選部門是否包含在NoPath中
						String  NoPath = p.get("NoPath");
						for (String item : SelDeptArr) {
							// Each department is wrapped in slashes, so "/A/" matches a whole
							// NoPath segment and not "AB"; the first hit adds the row once and
							// stops the loop.
							TempDept = "/" + item + "/";
							if (NoPath.indexOf(TempDept) >= 0) {
								mList.add(p);
								break;
							}
						}
					}
				}

				//設置返回值對象的數量和數值
				results.values = mList;
				results.count = mList.size();
			}

			return results;
		}//performFiltering(CharSequence constraint)

		/**
		 * 更新顯示界面
		 * @param CharSequence constraint，FilterResults results
		 */
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces only lst; filterlst stays the source for the next pass.
			lst = (List<java.util.Map<String, String>>) results.values;
			
			notifyDataSetChanged();
		}
	}//class PersonFilter extends Filter
	
	/**
	 * Replaces the displayed rows directly, without going through the filter.
	 */
	public void setListValue(List<java.util.Map<String, String>> lst) {
		this.lst = lst;
		notifyDataSetChanged();
	}
	
	/**
	 * Only stores the list; getFilter hands it to the filter.
	 */
	public void setFilterList(List<java.util.Map<String, String>> lst) {
		this.filterlst = lst;
	}
}
