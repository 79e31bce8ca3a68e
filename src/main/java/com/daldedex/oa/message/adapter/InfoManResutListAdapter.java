/*
 * Backs a message list in which each row is a Map of strings, drawn in one of three layouts chosen
 * by ViewInfoType, with the row at SelectIndex highlighted in red and bold. PersonFilter narrows
 * rows by the constraint "1", "2" or "3", which selects messages by their IsSelf flag; when
 * mCheck_State is true it keeps only messages not yet confirmed. The filter also writes a display
 * time into each kept Map under UISendTime, which getView reads back, so filtering runs before
 * times appear. publishResults swaps lst for the filtered list, while the filter keeps the list it
 * was built with as the source for every later pass.
 */
package com.daldedex.oa.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.util.StringUtils;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 首页會話列表
 */
public class InfoManResutListAdapter  extends BaseAdapter implements Filterable {
	/** 輸出Map集合型態 */
	public List<java.util.Map<String, String>> lst;
	/** 過濾器 */
	private PersonFilter filter;
	/** xml佈局類別 */
	private LayoutInflater mInflater;
	/**
	 * Display mode: "1" and "2" force one fixed layout for every row, and any other value lets
	 * each row's InfoManHandleType choose. getView calls equalsIgnoreCase on it, so it must be set
	 * before the first row is drawn.
	 */
	public String ViewInfoType;
	/**
	 * When true, the filter keeps only unconfirmed messages; performFiltering unboxes it, so it
	 * needs a value before any filtering.
	 */
	public Boolean mCheck_State;
	/**
	 * Position of the highlighted row; -1 matches no position, so by default nothing is
	 * highlighted.
	 */
	public int SelectIndex=-1;
	public String mManNm="";
	private Context context;
	
	
	public InfoManResutListAdapter(Context context, List<java.util.Map<String, String>> lst) {
		this.lst = lst;
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	
	/**
	 * 傳回Adapter內有幾筆資料
	 * @return 整數
	 */
	public int getCount() {
		// Counts the list currently shown, which publishResults replaces with the filtered one.
		return lst.size();
	}

	/**
	 * 傳回listAdapter指定位置的物件
	 * @return 物件
	 */
	public Object getItem(int position) {
		return position;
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
			// Row views are recycled, so every branch below sets each view's visibility and text
			// explicitly instead of relying on inflated defaults.
			convertView = mInflater.inflate(R.layout.infomanlist,null);
		}
		
		TextView tv_infoText1 = (TextView) convertView.findViewById(R.id.infoText1);
		TextView tv_infoText1_x = (TextView) convertView.findViewById(R.id.TextViewm2);
		TextView tv_infoText2 = (TextView) convertView.findViewById(R.id.TextinfoType);
		TextView msgFrom = (TextView)convertView.findViewById(R.id.msg_from_man);
		TextView msgTo = (TextView) convertView.findViewById(R.id.msg_send_by_me);

		RelativeLayout leftRlayout = (RelativeLayout) convertView.findViewById(R.id.left_rlayout_4_time_adj);
		RelativeLayout rightRlayout = (RelativeLayout) convertView.findViewById(R.id.right_rlayout_4_time_adj);
		RelativeLayout centerRlayout = (RelativeLayout) convertView.findViewById(R.id.center_rlayout_4_time_adj);
		
		Map<String, String> wordListMap = lst.get(position);
		// The row's Map becomes the view's tag, so the record can be reached from the view itself.
		convertView.setTag(wordListMap);
		// UISendTime is not part of the source data; performFiltering writes it, so before any
		// filtering it is absent from the Map.
		String InfoManHandleType = wordListMap.get("InfoManHandleType");
		String SendTime = wordListMap.get("UISendTime");
		String InfoText = wordListMap.get("InfoText");
		String SendManNm = wordListMap.get("SendManNm");
		String AdJunctNo = wordListMap.get("AdJunctNo");

		// Only infoText1 and TextinfoType are recoloured and bolded; TextViewm2 keeps whatever
		// colour its layout gives it.
		if(SelectIndex == position){
			tv_infoText1.setTextColor(Color.RED);
			tv_infoText2.setTextColor(Color.RED);
			tv_infoText1.getPaint().setFakeBoldText(true);
			tv_infoText2.getPaint().setFakeBoldText(true);
		}else{
			tv_infoText1.setTextColor(Color.BLACK);
			tv_infoText2.setTextColor(Color.BLACK);
			tv_infoText1.getPaint().setFakeBoldText(false);
			tv_infoText2.getPaint().setFakeBoldText(false);
		}
		TextView tv_SendTime;
		ImageView AdJunctIcon;
		// Mode "1": every row is drawn as sent by the user. The text goes in infoText1, time and
		// icon come from the left layout, the recipient label gets fixed text and the sender label
		// is cleared.
		if(ViewInfoType.equalsIgnoreCase("1")){
			tv_infoText1.setVisibility(View.VISIBLE);
			tv_infoText1_x.setVisibility(View.GONE);
			tv_infoText2.setVisibility(View.GONE);
			tv_infoText1.setText(InfoText);
			
			leftRlayout.setVisibility(View.VISIBLE);
			rightRlayout.setVisibility(View.GONE);
			centerRlayout.setVisibility(View.GONE);
			tv_SendTime =(TextView)leftRlayout.findViewById(R.id.SendTime);
			AdJunctIcon =(ImageView)leftRlayout.findViewById(R.id.adjunct_no);
			
			msgFrom.setText("");
			msgTo.setText("我");
		} else if(ViewInfoType.equalsIgnoreCase("2")){
			tv_infoText1.setVisibility(View.GONE);
			tv_infoText1_x.setVisibility(View.VISIBLE);
			tv_infoText2.setVisibility(View.GONE);
			tv_infoText1_x.setText(InfoText);
			
			leftRlayout.setVisibility(View.GONE);
			rightRlayout.setVisibility(View.VISIBLE);
			centerRlayout.setVisibility(View.GONE);
			tv_SendTime =(TextView)rightRlayout.findViewById(R.id.SendTime);
			AdJunctIcon =(ImageView)rightRlayout.findViewById(R.id.adjunct_no);
			
			msgFrom.setText(SendManNm);
			msgTo.setText("");
		} else{
			tv_infoText1_x.setVisibility(View.GONE);
			if(InfoManHandleType.equalsIgnoreCase("0")){
				tv_infoText1.setVisibility(View.VISIBLE);
				tv_infoText2.setVisibility(View.GONE);
				tv_infoText1.setText(InfoText);
				
				msgFrom.setText("");
				msgTo.setText("我");
			} else{
				tv_infoText1.setVisibility(View.GONE);
				tv_infoText2.setVisibility(View.VISIBLE);
				tv_infoText2.setText(InfoText);

				msgTo.setText("");
				msgFrom.setText(SendManNm);
			}
			
			leftRlayout.setVisibility(View.GONE);
			rightRlayout.setVisibility(View.GONE);
			centerRlayout.setVisibility(View.VISIBLE);
			tv_SendTime =(TextView)centerRlayout.findViewById(R.id.SendTime);
			AdJunctIcon =(ImageView)centerRlayout.findViewById(R.id.adjunct_no);
		}
		
		// tv_SendTime and AdJunctIcon point into whichever of the three layouts was made visible,
		// since each layout holds its own SendTime and adjunct_no views.
		tv_SendTime.setText(SendTime);
		// AdJunctNo is compared with the text "null", not with a null reference. INVISIBLE keeps
		// the icon's space so the row layout does not shift.
		if (AdJunctNo.equalsIgnoreCase("null")) {
			//不显示“含有附件”图标
			AdJunctIcon.setVisibility(View.INVISIBLE);
		} else {
			//显示“含有附件”图标
			AdJunctIcon.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	

	/**
	 * 人名过滤器
	 * @return PersonFilter
	 */
	public Filter getFilter() {
		// The filter is built once with the list held at that moment; every later pass starts from
		// that list, not from the current lst.
		if (filter == null) {
			filter = new PersonFilter(lst);
		}
		return filter;
	}
	
	/**
	 * 继承Filter类    构造函数：初始化Filter的泛型
	 */
	private class PersonFilter extends Filter {
		/** 原始资料的list */
		private List<Map<String, String>> original;


		/**
		 * 入口参数：原始资料的集合
		 */
		public PersonFilter(List<java.util.Map<String, String>> list) {
			// Keeps the reference itself, so the UISendTime values written during filtering land
			// in the same Map objects the adapter displays.
			original = list;
		}
		
		/**
		 * 执行过滤方法
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			//准备好过滤结果的对象。
			FilterResults results = new FilterResults();
			//如果过滤的字符为空，即表示不进行过滤。
			if (constraint == null || constraint.length() == 0) {
				/**设置返回值对象的数量和数值*/
				results.values = original;
				// A null or empty constraint returns the whole source list, which undoes any
				// earlier filter.
				results.count = original.size();
			} else {
				List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
				// Month.day text of the last kept row that had a full SendTime; a following row on
				// the same day shows only its time of day.
				String tempDate="";
				for (Map<String, String> p : original) {
					String SendTime = p.get("SendTime");
					// Constraint "1" keeps messages with IsSelf "1"; when mCheck_State is on, it
					// keeps only those whose AffirmTime is the text "null".
					if(constraint.toString().equalsIgnoreCase("1") && p.get("IsSelf").equalsIgnoreCase("1")){
						if(!mCheck_State || (mCheck_State && p.get("AffirmTime").equalsIgnoreCase("null"))){
							String UISendTime = "";
							// A SendTime of 10 characters or fewer leaves UISendTime empty and
							// tempDate unchanged.
							if (SendTime.length() > 10) {
								Date date = StringUtils.formatString2YMDHMS(SendTime);
								UISendTime = StringUtils.getFormatDateTime(date, "MM.dd HH:mm");
								
								// In the "MM.dd HH:mm" text, characters 0-4 are the date and the
								// time starts at index 6. When the date equals the previous kept
								// row's date, only the HH:mm part is passed into the
								// get_send_format_sendtime string.
								if(tempDate.equalsIgnoreCase(UISendTime.substring(0, 5))){
									UISendTime=String.format(context.getResources().getString(R.string.get_send_format_sendtime),UISendTime.substring(6));
								}
	
								// Updated after the comparison, so the next kept row is compared
								// with this one.
								tempDate = StringUtils.getFormatDateTime(date, "MM.dd");
							}
	
							p.put("UISendTime", UISendTime);
							mList.add(p);	//增加这条满足条件的数据
						}
					} else if(constraint.toString().equalsIgnoreCase("2") && p.get("IsSelf").equalsIgnoreCase("0")){
						if(!mCheck_State || (mCheck_State && p.get("IFAllAffirm").equalsIgnoreCase("0"))){
							String UISendTime = "";
							if (SendTime.length() > 10) {
								Date date = StringUtils.formatString2YMDHMS(SendTime);
								UISendTime = StringUtils.getFormatDateTime(date, "MM.dd HH:mm");
								
								if(tempDate.equalsIgnoreCase(UISendTime.substring(0, 5))){
									UISendTime=String.format(context.getResources().getString(R.string.get_send_format_sendtime),UISendTime.substring(6));
								}
								
								tempDate = StringUtils.getFormatDateTime(date, "MM.dd");
							}
	
							p.put("UISendTime", UISendTime);
							mList.add(p);	//增加这条满足条件的数据
						}
					} else if(constraint.toString().equalsIgnoreCase("3")){
						if (!mCheck_State) {
							String UISendTime = "";
							if (SendTime.length() > 10) {
								Date date = StringUtils.formatString2YMDHMS(SendTime);
								UISendTime = StringUtils.getFormatDateTime(date, "MM.dd HH:mm");
								
								if(tempDate.equalsIgnoreCase(UISendTime.substring(0, 5))){
									UISendTime=String.format(context.getResources().getString(R.string.get_send_format_sendtime),UISendTime.substring(6));
								}
								
								tempDate = StringUtils.getFormatDateTime(date, "MM.dd");
							}

							p.put("UISendTime", UISendTime);
							mList.add(p);	//增加这条满足条件的数据
						} else if (mCheck_State) {
							// && binds tighter than ||, so this reads as (received and IFAllAffirm
							// "0") or (sent and AffirmTime "null").
							if (p.get("IsSelf").equalsIgnoreCase("0") && p.get("IFAllAffirm").equalsIgnoreCase("0") || (p.get("IsSelf").equalsIgnoreCase("1") && p.get("AffirmTime").equalsIgnoreCase("null"))) {
								String UISendTime = "";
								if (SendTime.length() > 10) {
									Date date = StringUtils.formatString2YMDHMS(SendTime);
									//去掉秒数，并如果日期相同，只显示时间
									UISendTime = StringUtils.getFormatDateTime(date, "MM.dd HH:mm");
									
									if(tempDate.equalsIgnoreCase(UISendTime.substring(0, 5))){
										UISendTime=String.format(context.getResources().getString(R.string.get_send_format_sendtime), UISendTime.substring(6));
									}
									
									tempDate = StringUtils.getFormatDateTime(date, "MM.dd");
								}
								
								p.put("UISendTime", UISendTime);
								mList.add(p);	//增加这条满足条件的数据
							}
						}
					}
				}

				/**设置返回值对象的数量和数值*/
				results.values = mList;
				results.count = mList.size();
			}

			return results;
		}//performFiltering(CharSequence constraint)

		/**
		 * Runs on the UI thread and makes the filtered list the adapter's list, so getCount and
		 * getView then read it.
		 */
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			//更新显示界面
			lst = (List<java.util.Map<String, String>>) results.values;
			
			//调用此方法刷新界面，执行会调用count于getview方法
			notifyDataSetChanged();
		}

	}//class PersonFilter extends Filter
	
}
