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
import android.widget.TextView;

import com.daldedex.oa.message.entity.NavigationNode;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聯繫人列表適配器
 */
public class MessageNavigationListAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater = null;
	private List<NavigationNode>  datas = null;
	/**
	 * Must be "cls" or "emp" before filtering; "cls" keeps items of type "6", "emp" keeps all
	 * other types, and any other value gives an empty list.
	 */
	public String NavigationType;
	private Filter filter;
	/**
	 * 數據改變後的監聽方法
	 */
	public static interface DataSetChangedListener {
		public void afterFilterChanged();
	}
	private DataSetChangedListener mListener;

	
	/**
	 * 構造函數
	 * @param context
	 * @param allDatas
	 */
	public MessageNavigationListAdapter(Context context,List<NavigationNode> allDatas)
	{
		inflater = LayoutInflater.from(context);
		datas = allDatas != null ? allDatas : new ArrayList<NavigationNode>();
	}
	
	/**
	 * 設置adapter內傳遞過來的數據
	 * @param allData
	 */
	public void setNewData(List<NavigationNode> allData)
	{
		datas = allData != null ? allData : new ArrayList<NavigationNode>();
		this.notifyDataSetChanged();
	}
	
	/**
	 * 獲得資料集的長度
	 */
	public int getCount() {
		return datas.size();
	}

	/**
	 * 獲得指定位置的數據
	 */
	public Object getItem(int position) {
		return datas.get(position);
	}

	/**
	 * 獲得id
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 加載聯繫人數據
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		NavigationNode nnode = datas.get(position);
		// Nodes with a null number are not inflated; the passed-in convertView, which may be null,
		// is returned as it is.
		if (nnode.GetNodeNO() != null) {
			convertView  = inflater.inflate(R.layout.message_navigation_item, null);
			TextView empname =(TextView)convertView.findViewById(R.id.infoEmp_textview);
			TextView empnum =(TextView)convertView.findViewById(R.id.infoEmpnum_text);
			ImageView empimage =(ImageView)convertView.findViewById(R.id.infoEmp_image);
			ImageView empredimage =(ImageView)convertView.findViewById(R.id.infoEmpRed_image);
			empname.setText(nnode.GetNodeCaption());
			String aNum = nnode.GetNodeUnReadNum();
			//未读数为0时不显示
			if(aNum.equalsIgnoreCase("0") || aNum.equalsIgnoreCase("") || aNum.equalsIgnoreCase("null")){
				empnum.setText("");
			    empnum.setVisibility(View.GONE);
			} else {
				//改变番號
				empnum.setText(aNum);
			    empnum.setVisibility(View.VISIBLE);
			}
			
			//图标资源重新设
			empimage.setImageResource(nnode.GetNodeImageSn());
			empredimage.setImageResource(nnode.GetNodeRedImageSn());
			//有无新业务消息
			if (nnode.GetNodeNewState().equalsIgnoreCase("true") || nnode.GetNodeNewState().equalsIgnoreCase("1")) {
				empredimage.setVisibility(View.VISIBLE);
			} else {
				empredimage.setVisibility(View.GONE);
			}
			
			//离线时字体颜色变化
			if(nnode.GetNodeOnlineState().equalsIgnoreCase("true")) {
				empname.setTextColor(Color.parseColor("#000000"));
				empnum.setTextColor(Color.parseColor("#000000"));
			} else {
				empname.setTextColor(Color.parseColor("#b5b5b5"));
				empnum.setTextColor(Color.parseColor("#b5b5b5"));
			}
			
			//为视图设置附加数据，这里通过setTag方法绑定一个对象
			convertView.setTag(nnode);
		}
		return convertView;
	}
	
	/**
	 * 获得过滤器,由于改变了Adapter数据源,筛选后调用notifyDataSetChanged
	 */
	@Override
	public Filter getFilter() {
		if (filter == null) {
			// Built once over the list current at that moment; later setNewData calls do not reach
			// it, and the constraint is ignored, so filtering is by NavigationType only.
			filter = new PersonFilter(datas);
		}
		return filter;
	}
	
	/**
	 * 过滤器内部类
	 */
	private class PersonFilter extends Filter {
		/** 用来装盛原始资料的执行个体 */
		private List<NavigationNode> original;

		/**
		 * 入口参数：原始资料的集合
		 * @param List<NavigationNode> list
		 */
		public PersonFilter(List<NavigationNode> list) {
			original = list;
		}

		/**
		 * 过滤的方法，产生搜索到的资料及其数量的FilterResults
		 * @param CharSequence constraint 过滤的字符串
		 * @return 过滤结果的对象
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			//把过滤结果准备好
			FilterResults results = new FilterResults();

			List<NavigationNode> mList = new ArrayList<NavigationNode>();
			
			for (NavigationNode p : original) {
				String aType = p.GetItemType();
				if(NavigationType.equalsIgnoreCase("cls") && aType.equalsIgnoreCase("6")){
					mList.add(p);	//增加这条满足条件的数据
				}else if(NavigationType.equalsIgnoreCase("emp") && !aType.equalsIgnoreCase("6")){
					mList.add(p);	//增加这条满足条件的数据
				}
			}

			//设置返回值对象的数量和数值
			results.values = mList;
			results.count = mList.size();

			return results;
		}//performFiltering(CharSequence constraint)

		/**
		 * 更新显示界面
		 * @param CharSequence constraint，FilterResults results
		 */
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			datas = (List<NavigationNode>) results.values;
			
			notifyDataSetChanged();
			
			// Called after the view is refreshed, so the listener sees the new count.
			if(mListener != null){
				mListener.afterFilterChanged();
			}
		}

	}//class PersonFilter extends Filter
	
	public void setDataSetChangedListener(DataSetChangedListener listener){
		mListener = listener;
	}
}
