/*
 * Shows a list of Memolgl records as rows built from memo_main_item, each with its title or,
 * failing that, its body, plus an optional registration time. setNewDatas swaps the list and
 * refreshes the view.
 */
package com.daldedex.oa.memolgl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.memolgl.entity.Memolgl;
import com.valbenor.oa.R;

import java.util.List;

public class LglAdapter extends BaseAdapter {
	
	 LayoutInflater inflater = null;
	 /**
	  * Held by reference, not copied; setNewDatas(null) clears this list in place, which also
	  * empties the caller's list.
	  */
	 private List<Memolgl> datas;

	  
	    public LglAdapter(Context context, List<Memolgl> allData) {
	        super();
	        this.inflater = LayoutInflater.from(context);
	        this.datas = allData;
	    }
	    public List<Memolgl> getOldDatas() {
	        return this.datas;
	    }
	 
	    public void setNewDatas(List<Memolgl> allData) {
	        if (allData == null) {
	            this.datas.clear();
	        } else {
	        	this.datas = allData;
	        }
	        this.notifyDataSetChanged();
	    }
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null, and getItemId returns 0, so callers get the record from the row view's
			// tag set in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view=inflater.inflate(R.layout.memo_main_item, null);
			Memolgl memo=datas.get(position);
			
			TextView memoText=(TextView)view.findViewById(R.id.memo_text);
			TextView memoTime=(TextView)view.findViewById(R.id.memo_time);
			String content;
			
			// The server can send the literal text "null", matched in any case; then the body text
			// is shown instead.
			if(memo.getInfoTitle()!=null && !memo.getInfoTitle().equalsIgnoreCase("null")){
				content=memo.getInfoTitle();
			}else{
				content=memo.getInfoText();
			}
			
			
			// When there is no date, the time view keeps whatever text the layout gives it.
			if(memo.getRegDt()!=null && !"null".equalsIgnoreCase(memo.getRegDt())){
				memoTime.setText("登记时间:"+memo.getRegDt());
			}
			
			memoText.setText(content);
			view.setTag(memo);
			return view;
		}

}
