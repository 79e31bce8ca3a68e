/*
 * Feeds a ListView with one row per TravelPath in mList, showing the leg name, count, money and a
 * short date range. Each row gets two GetTextWatcher instances bound to its position, so edits to
 * count and money are written straight into the same list object the caller passed in. setNewDatas
 * swaps that list and redraws. getItem returns null, so callers read a row's TravelPath from the
 * view tag.
 */
package com.daldedex.oa.expense.travel.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.expense.entity.TravelPath;
import com.valbenor.oa.R;

import java.util.List;

public class TravelExpenseAdapter extends BaseAdapter{

	public List<TravelPath> mList;
	private LayoutInflater inflater;  

    @Override  
    public int getCount() {  
      return  mList.size(); 
    }  
  
    @Override  
    public Object getItem(int position) {  
        return null;  
    }  
  
    @Override  
    public long getItemId(int position) {  
        return 0;  
    }
	
	
	public TravelExpenseAdapter(List<TravelPath> datas,Context ctx) {
		this.mList=datas;
		this.inflater= LayoutInflater.from(ctx);
	}
	    
 
	
	public void setNewDatas(List<TravelPath> datas) {
		this.mList=datas;
		notifyDataSetChanged();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 View view = inflater.inflate(R.layout.expense_travel_bill_list_item, null);
		
		ViewHolder holder = new ViewHolder();
		holder.billType = (TextView) view.findViewById(R.id.expense_bill_type);
		holder.billMoney = (TextView) view.findViewById(R.id.expense_bill_money);
		holder.billCount = (TextView) view.findViewById(R.id.expense_bill_count);
		holder.billDate = (TextView) view.findViewById(R.id.expense_bill_date);
		
		// The watchers are attached before the fields are filled, so the setText calls below also
		// fire afterTextChanged and write the shown text back into the list; an empty count
		// becomes "0" and an empty money becomes "0.00" in the TravelPath itself.
		GetTextWatcher textWatcher=new GetTextWatcher();
		textWatcher.position=position;
		textWatcher.type=1;
		holder.billCount.addTextChangedListener(textWatcher);
		
		GetTextWatcher textWatcher2=new GetTextWatcher();
		textWatcher2.position=position;
		textWatcher2.type=2;
		holder.billMoney.addTextChangedListener(textWatcher2);
		

		TravelPath travelPath = mList.get(position);
		if(StringUtils.isNotNullEmpty(travelPath.count)){
			holder.billCount.setText(travelPath.count);
		}else{
			holder.billCount.setText("0");
		}
		
		if(StringUtils.isNotNullEmpty(travelPath.money)){
			holder.billMoney.setText(travelPath.money);
		}else{
			holder.billMoney.setText("0.00");
		}
		
		if(StringUtils.isNotNullEmpty(travelPath.travelPathName)){
			holder.billType.setText(travelPath.travelPathName);
		}

		String date="";
		
		//先设置第一个
		if(StringUtils.isNotNullEmpty(travelPath.startTime)){
			// For a value shaped like yyyy-MM-dd HH:mm, splitting on the space and dropping the
			// first two characters leaves yy-MM-dd; a value without a space adds no date.
			String[] dates = travelPath.startTime.split(" ");
			if(dates.length>=2){
				date=dates[0].substring(2);
			}
		}
		
		
		//endCityNo为空时：endTime不为空则追加endTime的日期，
		//否则若不是最后一个，追加下一个的startTime的日期。
		
		if(!StringUtils.isNotNullEmpty(travelPath.endCityNo)){
			
			if(StringUtils.isNotNullEmpty(travelPath.endTime)){
				String[] dates = travelPath.endTime.split(" ");
				if(dates.length>=2){
					// With no start date, the end date stands alone instead of following a ~
					// separator.
					if(date.equalsIgnoreCase("")){
						date+=dates[0].substring(2);
					}else{
						date+="~"+dates[0].substring(2);
					}
				}
			}else if(position+1<mList.size()){
				
				 TravelPath temp = mList.get(position+1);
				
				 if(StringUtils.isNotNullEmpty(temp.startTime)){
						String[] dates = temp.startTime.split(" ");
						if(dates.length>=2){
							if(date.equalsIgnoreCase("")){
								date+=dates[0].substring(2);
							}else{
								date+="~"+dates[0].substring(2);
							}
						}
					}
				
			}
			
		}
		
		// A leg with a non-empty endCityNo shows only its start date.
		holder.billDate.setText(date);
		// The tag carries the TravelPath itself, which the activity's click handler reads back.
		view.setTag(travelPath);
		return view;
	}

	
	class ViewHolder {
		TextView billType;
		TextView billMoney;
		TextView billCount;
		TextView billDate;
	}
	/**
	 * After each change, writes the whole text into count (type 1) or money (any other type) of
	 * the TravelPath at the bound position; the position is fixed when the row is built, so the
	 * list must still hold that index.
	 */
	class GetTextWatcher implements TextWatcher{
		int position;
		int type;

		@Override
		public void afterTextChanged(Editable s) {
			if (type == 1) {
				mList.get(position).count = s.toString();
			} else {
				mList.get(position).money = s.toString();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	}
}
