/*
 * Backs a message list that shows received, sent, or mixed messages as chat-style bubbles,
 * choosing the layout from UIType. getView reads one row map per position and shows one of three
 * bubble blocks plus one of three time/attachment rows, taking the time text from the "UISendTime"
 * key. The nested filter walks the unfiltered rows, keeps those matching UIType and the
 * constraint, writes "UISendTime" and "IfHaveMore" back into those same maps, and then swaps lst
 * for the kept rows. UIType must be set before any row is drawn or filtered, and rows show a
 * computed time only after a filter run has filled "UISendTime".
 */
package com.daldedex.oa.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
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

public class InfoGetSendAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater mInflater;

	/**
	 * Rows currently shown. After filtering this points at the filtered list, while the filter
	 * keeps the unfiltered rows as its original, so callers reading lst see only the kept rows.
	 */
	public List<Map<String, String>> lst;
	/**
	 * "1" means received, "2" means sent, and any other value means mixed. It must be non-null
	 * before getView or a filter run, because both call equalsIgnoreCase on it.
	 */
	public String UIType;
	private Filter filter;// 过滤器，核心类
	private Context context;
	private DataSetChangedListener mListener;

	/**
	 * Position in the current lst that is drawn red and bold. The default -1 matches no row.
	 * Because it indexes the current list, a filter run can move it onto a different message.
	 */
	public int SelectIndex = -1;
	/**
	 * Comma-joined InfoNo values. The lookup searches for ",InfoNo,", so the first and last
	 * entries match only if the string starts and ends with a comma. For example, ",12,34,"
	 * matches "34" but ",12,34" does not.
	 */
	private String parentInfos = "";
	/**
	 * When false, sent bubbles hide the recipient line and drop the text view's minimum width.
	 */
	public boolean isAllUsed = true;

	public InfoGetSendAdapter(Context context, List<Map<String, String>> data) {
		this.context = context;
		// A null argument becomes a fresh empty list, so a later clear() or filter iteration has a
		// list to work on.
		lst = data == null ? new ArrayList<Map<String, String>>() : data;
		mInflater = LayoutInflater.from(context);
	}

	public void setParentInfo(String parentInfos) {
		// Null is stored as "" so the indexOf lookup during filtering never runs on null.
		parentInfos = (parentInfos == null) ? "" : parentInfos;
		this.parentInfos = parentInfos;
	}

	// 绑定数据
	public void setNewDatas(List<Map<String, String>> allData) {
		if (allData == null) {
			// A null argument empties the current list object in place rather than replacing it,
			// so any other holder of that same list, such as the filter's original, also sees it
			// empty.
			lst.clear();
		} else {
			this.lst = allData;
		}
		// Re-points the filter at the new rows. Without this, the next filter run would still
		// rebuild from the old data.
		if (filter != null) {
			((PersonFilter) filter).original = lst;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lst == null ? 0 : lst.size();
	}

	@Override
	public Object getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 构造listView布局项
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView msgFrom, msgTo, tv_infoText1, tv_infoText1_x, tv_infoText2, tv_DateText;
		ImageView AdJunctIcon, MoreIcon;
		RelativeLayout sendRel, receiveRel, receiveRel2;
		RelativeLayout leftRlayout, rightRlayout, centerRlayout;
		String InfoManHandleType, SendManNm, ReceiveManNm, SendTime, InfoText, AdJunctNo, IFHaveMore;

		// Rows are recycled, so every branch below has to reset the colours, texts and
		// visibilities an earlier row may have changed. Views are looked up again on each call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.infogetsendlist, null);
		}

		msgFrom = (TextView) convertView.findViewById(R.id.msg_from_man);
		msgTo = (TextView) convertView.findViewById(R.id.msg_send_by_me);

		sendRel = (RelativeLayout) convertView.findViewById(R.id.info_mySend1);
		receiveRel = (RelativeLayout) convertView.findViewById(R.id.info_myReceive2);
		receiveRel2 = (RelativeLayout) convertView.findViewById(R.id.info_myReceive3);

		// ------------文字显示位置-----------------------
		// 靠左
		tv_infoText1 = (TextView) sendRel.findViewById(R.id.infoText);
		// 两边对齐
		tv_infoText1_x = (TextView) receiveRel.findViewById(R.id.infoText);
		tv_infoText2 = (TextView) receiveRel2.findViewById(R.id.infoText);

		// ------时间显示位置 ------------
		leftRlayout = (RelativeLayout) convertView.findViewById(R.id.left_rlayout_4_time_adj);
		rightRlayout = (RelativeLayout) convertView.findViewById(R.id.right_rlayout_4_time_adj);
		centerRlayout = (RelativeLayout) convertView.findViewById(R.id.center_rlayout_4_time_adj);

		Map<String, String> wordListMap = this.lst.get(position);
		// Stores the row map on the view so code that holds the view can get the message back.
		convertView.setTag(wordListMap);

		InfoManHandleType = wordListMap.get("InfoManHandleType");
		SendManNm = wordListMap.get("SendManNm");
		SendTime = wordListMap.get("UISendTime");
		ReceiveManNm = wordListMap.get("ReceiveManNm");
		InfoText = wordListMap.get("InfoText");
		AdJunctNo = wordListMap.get("AdJunctNo");
		// "AdJunctNo" and "IfHaveMore" are dereferenced below without null checks, so every row
		// map must contain them. In mixed mode it must also contain "InfoManHandleType".
		IFHaveMore = wordListMap.get("IfHaveMore");

		// UI选中的效果
		if (this.SelectIndex == position) {
			tv_infoText1.setTextColor(Color.RED);
			tv_infoText2.setTextColor(Color.RED);
			tv_infoText1_x.setTextColor(Color.RED);
			tv_infoText1.getPaint().setFakeBoldText(true);
			tv_infoText2.getPaint().setFakeBoldText(true);
			tv_infoText1_x.getPaint().setFakeBoldText(true);
		} else {
			tv_infoText1.setTextColor(Color.BLACK);
			tv_infoText2.setTextColor(Color.BLACK);
			tv_infoText1_x.setTextColor(Color.BLACK);
			tv_infoText1.getPaint().setFakeBoldText(false);
			tv_infoText2.getPaint().setFakeBoldText(false);
			tv_infoText1_x.getPaint().setFakeBoldText(false);
		}

		// For received messages the bubble sits in receiveRel, the time row is right-aligned, and
		// the sender's name is shown.
		if (UIType.equalsIgnoreCase("1")) { // 收件
			sendRel.setVisibility(View.GONE);
			receiveRel.setVisibility(View.VISIBLE);
			receiveRel2.setVisibility(View.GONE);
			tv_infoText1_x.setText(InfoText);

			leftRlayout.setVisibility(View.GONE);
			rightRlayout.setVisibility(View.VISIBLE);
			centerRlayout.setVisibility(View.GONE);

			tv_DateText = (TextView) rightRlayout.findViewById(R.id.SendTime);
			AdJunctIcon = (ImageView) rightRlayout.findViewById(R.id.adjunct_no);
			MoreIcon = (ImageView) receiveRel.findViewById(R.id.more_image);

			msgFrom.setText(SendManNm);
			msgTo.setText("");
		} else if (UIType.equalsIgnoreCase("2")) {// 发件
			sendRel.setVisibility(View.VISIBLE);
			receiveRel.setVisibility(View.GONE);
			receiveRel2.setVisibility(View.GONE);
			tv_infoText1.setText(InfoText);

			leftRlayout.setVisibility(View.VISIBLE);
			rightRlayout.setVisibility(View.GONE);
			centerRlayout.setVisibility(View.GONE);

			tv_DateText = (TextView) leftRlayout.findViewById(R.id.SendTime);
			AdJunctIcon = (ImageView) leftRlayout.findViewById(R.id.adjunct_no);
			MoreIcon = (ImageView) sendRel.findViewById(R.id.more_image);
			TextView to_txt = (TextView) sendRel.findViewById(R.id.to_someone_txt);

			msgFrom.setText("");
			msgTo.setText("我");
			if (isAllUsed) {
				to_txt.setText(Html.fromHtml("发给:<font >" + ReceiveManNm + "</font>"));
			} else {
				to_txt.setVisibility(View.GONE);
				tv_infoText1.setMinWidth(0);// 消除自带的最小值
				tv_infoText1.setMinimumWidth(0);
			}
		} else {// InfoManHandleType=0 代表自己发送的，其他为自己收到的
			receiveRel.setVisibility(View.GONE);
			if (InfoManHandleType.equalsIgnoreCase("0")) {
				msgFrom.setText("");
				msgTo.setText("我");
				sendRel.setVisibility(View.VISIBLE);
				receiveRel2.setVisibility(View.GONE);
				tv_infoText1.setText(InfoText);

				MoreIcon = (ImageView) sendRel.findViewById(R.id.more_image);
				TextView to_txt = (TextView) sendRel.findViewById(R.id.to_someone_txt);
				if (isAllUsed) {
					to_txt.setText(Html.fromHtml("发给:<font >" + ReceiveManNm + "</font>"));
				} else {
					to_txt.setVisibility(View.GONE);
					tv_infoText1.setMinWidth(0);// 消除自带的最小值
					tv_infoText1.setMinimumWidth(0);
				}
			} else {
				msgFrom.setText(SendManNm);
				msgTo.setText("");
				sendRel.setVisibility(View.GONE);
				receiveRel2.setVisibility(View.VISIBLE);
				tv_infoText2.setText(InfoText);
				MoreIcon = (ImageView) receiveRel2.findViewById(R.id.more_image);
			}

			leftRlayout.setVisibility(View.GONE);
			rightRlayout.setVisibility(View.GONE);
			centerRlayout.setVisibility(View.VISIBLE);
			tv_DateText = (TextView) centerRlayout.findViewById(R.id.SendTime);
			AdJunctIcon = (ImageView) centerRlayout.findViewById(R.id.adjunct_no);
		}

		// 发送时间赋值
		tv_DateText.setText(SendTime);
		// 是否有附件的图标显示
		if (AdJunctNo.equalsIgnoreCase("null")) {
			AdJunctIcon.setVisibility(android.view.View.INVISIBLE);// 占位不可见
		} else {
			AdJunctIcon.setVisibility(android.view.View.VISIBLE);
		}

		// 是否有更多的背景
		if (IFHaveMore.equalsIgnoreCase("1")) {
			MoreIcon.setVisibility(View.VISIBLE);
		} else {
			MoreIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	// ---------------阅读后的实现过滤的接口-----------------------------
	@Override
	public Filter getFilter() {
		// Created once, on first request, and bound to whatever lst is at that moment. setNewDatas
		// keeps its original in sync afterwards.
		if (filter == null) {
			filter = new PersonFilter(lst);
		}
		return filter;
	}

	// ---------------Filter后的实体-------------------
	private class PersonFilter extends Filter {
		private List<Map<String, String>> original;

		/**
		 * 保存原始值的地方，刚开始没进行筛选，只是保存下来。
		 */
		public PersonFilter(List<Map<String, String>> list) {
			original = list;
		}

		// 该方法用来过滤数据。利用前面传送过来的条件constraint对原始数据进行过滤，
		// 并声明一个过滤后的结果类FilterResults添加数据，然后返回给publishResults

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Filter calls this off the UI thread. It changes the row maps themselves, not copies,
			// so the maps in original also gain the new values.
			FilterResults results = new FilterResults();
			List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
			String InfoManHandleType, SendTime, AffirmTime, IFAllAffirm, InfoNo, IFHaveMore, UISendTime;

			// Holds the "MM.dd" of the last kept row whose SendTime is longer than 10 characters.
			// It restarts as "" on each run, so the first dated row always shows its full date.
			String tempDate = "";
			for (Map<String, String> p : original) {
				InfoManHandleType = p.get("InfoManHandleType");
				AffirmTime = p.get("AffirmTime");
				IFAllAffirm = p.get("IFAllAffirm");
				SendTime = p.get("SendTime");
				IFHaveMore = p.get("IfHaveMore");
				InfoNo = p.get("InfoNo");

				// Received mode keeps rows that are not the user's own. A null or "0" constraint
				// keeps all of them; any other constraint keeps only rows whose AffirmTime is the
				// text "null".
				if (UIType.equalsIgnoreCase("1") && !InfoManHandleType.equalsIgnoreCase("0")) {// 未阅 过滤掉已阅
					if (constraint == null || constraint.toString().equalsIgnoreCase("0")) {
						UISendTime = "";
						if (SendTime.length() > 10) {
							Date date = StringUtils.formatString2YMDHMS(SendTime);
							UISendTime = StringUtils.getFormatDateTime(date, "MM.dd  HH:mm");
							// In the pattern "MM.dd  HH:mm", substring(0, 5) is the "MM.dd" part.
							// substring(6) starts at the second space and yields " HH:mm". A row
							// on the same day as the previous kept row is therefore passed to the
							// string resource with only its time.
							String datecompare = UISendTime.substring(0, 5);
							if (tempDate.equalsIgnoreCase(datecompare)) {
								UISendTime = String.format(context.getResources().getString(R.string.get_send_format_sendtime),
										UISendTime.substring(6));
							}
							tempDate = StringUtils.getFormatDateTime(date, "MM.dd");
						}

						p.put("UISendTime", UISendTime);
						mList.add(p);
					} else {
						if (AffirmTime.equalsIgnoreCase("null")) {
							UISendTime = "";
							if (SendTime.length() > 10) {
								Date date = StringUtils.formatString2YMDHMS(SendTime);
								UISendTime = StringUtils.getFormatDateTime(date, "MM.dd  HH:mm");
								String datecompare = UISendTime.substring(0, 5);
								if (tempDate.equalsIgnoreCase(datecompare)) {
									UISendTime = String.format(context.getResources().getString(R.string.get_send_format_sendtime),
											UISendTime.substring(6));
								}
								tempDate = StringUtils.getFormatDateTime(date, "MM.dd");
							}

							p.put("UISendTime", UISendTime);
							mList.add(p);
						}
					}
				} else if (UIType.equalsIgnoreCase("2") && InfoManHandleType.equalsIgnoreCase("0")) {// 发件
					if (constraint == null || constraint.toString().equalsIgnoreCase("0")) {
						UISendTime = "";
						if (SendTime.length() > 10) {
							Date date = StringUtils.formatString2YMDHMS(SendTime);
							UISendTime = StringUtils.getFormatDateTime(date, "MM.dd  HH:mm");
							String datecompare = UISendTime.substring(0, 5);
							if (tempDate.equalsIgnoreCase(datecompare)) {
								UISendTime = String.format(context.getResources().getString(R.string.get_send_format_sendtime),
										UISendTime.substring(6));
							}
							tempDate = StringUtils.getFormatDateTime(date, "MM.dd");
						}

						p.put("UISendTime", UISendTime);
						mList.add(p);
					} else {
						if (IFAllAffirm.equalsIgnoreCase("0")) {
							UISendTime = "";
							if (SendTime.length() > 10) {
								Date date = StringUtils.formatString2YMDHMS(SendTime);
								UISendTime = StringUtils.getFormatDateTime(date, "MM.dd  HH:mm");
								String datecompare = UISendTime.substring(0, 5);
								if (tempDate.equalsIgnoreCase(datecompare)) {
									UISendTime = String.format(context.getResources().getString(R.string.get_send_format_sendtime),
											UISendTime.substring(6));
								}
								tempDate = StringUtils.getFormatDateTime(date, "MM.dd");
							}

							p.put("UISendTime", UISendTime);
							mList.add(p);
						}
					}
				} else if (UIType.equalsIgnoreCase("3")) {

					// Mixed mode keeps every row when the constraint is null or "0".
					if (constraint == null || constraint.toString().equalsIgnoreCase("0")) {
						UISendTime = "";
						if (SendTime.length() > 10) {
							Date date = StringUtils.formatString2YMDHMS(SendTime);
							UISendTime = StringUtils.getFormatDateTime(date, "MM.dd  HH:mm");
							String datecompare = UISendTime.substring(0, 5);
							if (tempDate.equalsIgnoreCase(datecompare)) {
								UISendTime = String.format(context.getResources().getString(R.string.get_send_format_sendtime),
										UISendTime.substring(6));
							}
							tempDate = StringUtils.getFormatDateTime(date, "MM.dd");
						}

						p.put("UISendTime", UISendTime);
						mList.add(p);
					} else {
						// With any other constraint, own rows need IFAllAffirm "0" and others need
						// AffirmTime "null".
						if ((InfoManHandleType.equalsIgnoreCase("0") && IFAllAffirm.equalsIgnoreCase("0"))
								|| (!InfoManHandleType.equalsIgnoreCase("0") && AffirmTime.equalsIgnoreCase("null"))) {
							UISendTime = "";
							if (SendTime.length() > 10) {
								Date date = StringUtils.formatString2YMDHMS(SendTime);
								UISendTime = StringUtils.getFormatDateTime(date, "MM.dd  HH:mm");
								String datecompare = UISendTime.substring(0, 5);
								if (tempDate.equalsIgnoreCase(datecompare)) {
									UISendTime = String.format(context.getResources().getString(R.string.get_send_format_sendtime),
											UISendTime.substring(6));
								}
								tempDate = StringUtils.getFormatDateTime(date, "MM.dd");
							}

							p.put("UISendTime", UISendTime);
							mList.add(p);
						}
					}
				}

				// Runs for every row in original, including rows dropped above. It only raises "0"
				// to "1" and never lowers a value.
				if (IFHaveMore.equalsIgnoreCase("0")) {
					if (parentInfos.indexOf("," + InfoNo + ",") != -1) {
						p.put("IfHaveMore", "1");
					}
				}
			}

			results.values = mList;
			results.count = mList.size();
			return results;
		}

		// 刷新数据的方法
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread. Only lst is replaced; original stays whole, so the next run
			// filters from the full set again. The listener is told after the list has been
			// notified.
			lst = (List<Map<String, String>>) results.values;
			notifyDataSetChanged();

			if (mListener != null) {
				mListener.afterFilterChanged();
			}
		}
	}

	// 在数据有变化后回调

	public void setDataSetChangedListener(DataSetChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Lets the owner react once a filter result has been applied, for example to update a count or
	 * a selection.
	 */
	public interface DataSetChangedListener {
		public void afterFilterChanged();
	}
}
