/*
 * A page fragment that fetches one set of bill details in a background thread and shows it as a
 * title/value list. With an index other than -1, it loads detail rows for that index from
 * GetUnExDetailData and shows a total. With -1, it loads the bill's own fields from
 * GetUnExDataByBlNo. The thread stores the DataSet in a field and posts a code to mHandler, which
 * on the main thread builds the two lists, binds FramentsAdapter and fills the total.
 */
package com.daldedex.oa.ratify.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.ratify.adapter.FramentsAdapter;
import com.daldedex.oa.ratify.utils.RatifyVar;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentModule extends Fragment {
	private ListView list;
	private int index; // -1代表按单号获取数据。
	private TextView countTxt;
	private View countView;
	private DataSet dataSet;
	private Handler mHandler;
	private Map<String, List<String>> data;

	public FragmentModule() {
	}

	// The index is kept in the arguments, so a fragment that Android recreates reads it back in
	// onCreate.
	public FragmentModule(int indexNum) {
		Bundle args = new Bundle();
		args.putInt("index", indexNum);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index = getArguments().getInt("index");
		mutual();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				// A reply that arrives after the fragment has left its page is dropped.
				if (getActivity() == null)
					return;
				// what is 1 when a DataSet came back, 0 when the reply held none (nothing is
				// shown), and -1 on a connection error, with the ExceptionType in obj.
				int result = msg.what;
				switch (result) {
				case 1:// 有数据
					 long startTime = System.nanoTime();
					 // iniData must run first, because iniEvent and getCount both read the data
					 // map it builds.
					 iniData();
					 iniEvent();
					 getCount();
			            long consumingTime = System.nanoTime();
			            long elapsedTime = consumingTime - startTime;
			            Log.e("yeah", "handleMessage执行时间"+elapsedTime);
					break;
				case -1:// 出错
					UIHelper.showConnetionErrorTost(FragmentModule.this
							.getActivity(),(ExceptionType) msg.obj);
					break;
				}
				

			}
		};
      
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ratify_details_fragment,
				container, false);
		list = (ListView) view.findViewById(R.id.ratify_details_frament_list);
		countView = view.findViewById(R.id.ratify_details_frament_fl);
		// The total bar appears only on detail pages. For -1, countTxt stays null, and getCount
		// skips such pages.
		if (index != -1) {
			countView.setVisibility(View.VISIBLE);
			countTxt = (TextView) view
					.findViewById(R.id.ratify_details_frament_fl_count);
		}
		return view;
	}

	private void mutual() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				String url = "";
				// Both requests send the user mark, bill kind and bill number; only the detail
				// request adds Index.
				if (index != -1) {
					url = "GetUnExDetailData";
					param.put(
							"UserMark",
							((InfoApplication) getActivity().getApplication())
									.getUserMarkNo());
					param.put("BlKindNo", RatifyVar.BLKINDNO);
					param.put("BlNo", RatifyVar.BLNO);
					param.put("Index", index + "");
				} else {
					url = "GetUnExDataByBlNo";
					param.put(
							"UserMark",
							((InfoApplication) getActivity().getApplication())
									.getUserMarkNo());
					param.put("BlKindNo", RatifyVar.BLKINDNO);
					param.put("BlNo", RatifyVar.BLNO);
				}
				HttpTools ht = new HttpTools(((InfoApplication) getActivity()
						.getApplication()), url, param);
				HttpTools.Result result = ht
						.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					// Set on the worker thread and read by the handler after the message arrives.
					dataSet = result.getResultDs();
					if (dataSet != null) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	private void iniData() {
		data = new HashMap<String, List<String>>();
		List<String> fieldNameCnList = new ArrayList<String>();
		List<String> fieldValueList = new ArrayList<String>();

		// Reading starts at the first row. For -1, only that row is used, and its fields are
		// walked one by one as display-name/value pairs.
		dataSet.first();
		String tempFieldNameEn;
		String tempFieldNameCn;
		String tempFieldValue;
		if (index == -1) {
			for (int i = 0; i < dataSet.getFieldCount(); i++) {
				tempFieldNameEn = dataSet.getFieldName(i);
				tempFieldNameCn = dataSet.getFieldDisplay(tempFieldNameEn);
				tempFieldValue = dataSet.getFieldValue(tempFieldNameEn);
				/*不显示值为null或空的字段*/
				if(StringUtils.isEmpty(tempFieldValue)||tempFieldValue.equalsIgnoreCase("null"))
					continue;
				fieldNameCnList.add(tempFieldNameCn);
				fieldValueList.add(tempFieldValue);
			}
		} else {
			// On detail pages, each row gives one pair, with RowNo as title and ShowText1 as
			// value.
			while (!dataSet.eof()) {
				tempFieldNameCn = dataSet.getFieldValue("RowNo");
				fieldNameCnList.add(tempFieldNameCn);
				tempFieldValue = dataSet.getFieldValue("ShowText1");
				fieldValueList.add(tempFieldValue);
				dataSet.next();
			}
		}
		// Both lists share length and order, so entry i of title belongs to entry i of values.
		data.put("title", fieldNameCnList);
		data.put("values", fieldValueList);
		Log.e("========", dataSet.getJsonDataStr());
	}

	/**
	 * 获取列表对象的总数量
	 */
	private void getCount() {
		// Sums, over values with at least four ';'-separated parts, the fourth part without its
		// first character. For example, "a;b;c;x12.5" adds 12.5. A remainder that is not a number
		// throws NumberFormatException.
		if (index != -1) {
		  
			double count = 0;
			List<String> lists = data.get("values");
			for (int i = 0; i < lists.size(); i++) {
				String str[] = lists.get(i).split(";");
				if (str ==null ||str.length<=3)
					continue;
				String tagStr = str[3];
				count += Double.parseDouble(tagStr.substring(1,tagStr.length()));
			}
			// The sum prints as a double, so a total of 3 shows "3.0".
			countTxt.setText(count + "");
		}
	}

	private void iniEvent() {
	  long startTime = System.nanoTime();
		// The index is passed to the adapter along with the two lists.
		FramentsAdapter fa = new FramentsAdapter(getActivity(), data, index);
		list.setAdapter(fa);
		 long consumingTime = System.nanoTime();
            long elapsedTime = consumingTime - startTime;
            Log.e("yeah", "iniEvent执行时间"+elapsedTime);
	}
}
