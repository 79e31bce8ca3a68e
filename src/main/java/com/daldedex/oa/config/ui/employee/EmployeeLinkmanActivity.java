/*
 * Reads the device's phone contacts into a tickable list, lets the user filter it by name, and
 * sends the ticked contacts to the server as new employees. onCreate loads the contacts before
 * building the views, so the adapter receives the filled list. Row taps add or remove entries in
 * cMan. Saving runs an "AppendEmp" HTTP call on a worker thread and posts the outcome to mHnadler,
 * which closes the wait dialog and either finishes with RESULT_OK or shows a toast. userCode holds
 * the existing employee codes; new codes are appended while the request is built and are stored
 * back only when the server answers "1".
 */
package com.daldedex.oa.config.ui.employee;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.config.adapter.LinkmanAdapter;
import com.daldedex.oa.config.entity.Employee;
import com.daldedex.oa.config.entity.IniConfig;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 员工添加页面，从通讯录中添加员工
 */
public class EmployeeLinkmanActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	
	private RelativeLayout returnBtn, okBtn;
	private ListView linkmanLv;	//联系人列表
	private EditText searEdt;	//搜索搜索文本框
	private RelativeLayout clearBtn;	//清除按钮
	
	private LinkmanAdapter lAdapter;
	private Handler mHnadler;
	private List<Employee> list = null;
	
	private InfoApplication ia;
    private IniConfig ini;
    private List<String> userCode;	//现在已存在的人员编码
    /**
     * Ticked contacts keyed by display name, so two contacts with the same name share one entry
     * and the later put replaces the earlier.
     */
    private Map<String, Employee> cMan;
    
	/**
	 * The two index constants below are positions in this array, so reordering it means updating
	 * them.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
        Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID};
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Employee emp = (Employee) view.getTag(R.id.data_object);
		LinkmanAdapter.ViewHolder vHollder = (LinkmanAdapter.ViewHolder)view.getTag(R.id.data_holder);
		// The state before toggling decides the action: a ticked row is being unticked, so its
		// contact leaves cMan.
		boolean check = vHollder.cBox.isChecked();
		if (check) {
			cMan.remove(emp.getName());
		} else {
			cMan.put(emp.getName(), emp);
		}
		vHollder.cBox.toggle();
		// Stores the new tick state under the row position in the list the adapter currently
		// shows, which may be a filtered list.
		lAdapter.isSelected.put(position, vHollder.cBox.isChecked());
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
			case R.id.iefl_ok_btn:
				doSaveEmployee();
				break;
			case R.id.iefl_last_btn:
				finish();
				break;
			case R.id.iefl_main_edit_clear:	//清除编辑框按钮
		    	searEdt.setText("");	//清除文字
		    	break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		cMan = new HashMap<String, Employee>();
		
		ia = (InfoApplication) getApplication();
        ini = IniConfig.getInstance(this);
        ini.setAdminCode(ia.getUserMarkNo());	// AppendEmp is sent as the current user, as for IniEmployeeAdd
        userCode = ini.getUsersCodes();
		
		// Must run before iniView, which hands list to the adapter; with the order reversed the
		// adapter would get null.
		doGetLinkMan();
		setContentView(R.layout.ini_employee_for_linkman);
		iniView();
	};
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void iniView(){
		returnBtn = (RelativeLayout) findViewById(R.id.iefl_last_btn);
		returnBtn.setOnClickListener(this);
		okBtn = (RelativeLayout) findViewById(R.id.iefl_ok_btn);
		okBtn.setOnClickListener(this);
		
		linkmanLv = (ListView) findViewById(R.id.iefl_list_lv);
		lAdapter = new LinkmanAdapter(this, list);
		linkmanLv.setAdapter(lAdapter);
		linkmanLv.setOnItemClickListener(this);
		
		clearBtn = (RelativeLayout) findViewById(R.id.iefl_main_edit_clear);
		clearBtn.setOnClickListener(this);
		
		searEdt = (EditText) findViewById(R.id.iefl_search_edt);
		searEdt.addTextChangedListener(new MyTextWatcher());
		// Runs on the thread that created it and receives what -1 with an ExceptionType or what 1
		// with the server's result string; a result other than "1", "0", "-1" or "-2" only closes
		// the dialog.
		mHnadler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				int mRes = msg.what;
				switch (mRes) {
					case -1:
						UIHelper.showConnetionErrorTost(EmployeeLinkmanActivity.this, (ExceptionType)msg.obj);
						break;
					case 1:	//收到保存结果
						if (msg.obj.equals("1")) {
							EmployeeLinkmanActivity.this.setResult(RESULT_OK);
							EmployeeLinkmanActivity.this.ini.setUsersCodes(EmployeeLinkmanActivity.this.userCode);	//将现在最新的员工拼音保存
							finish();
						} else if(msg.obj.equals("0")){
							UIHelper.showCustomTost(EmployeeLinkmanActivity.this, 1, "保存不成功", 0);
						} else if (msg.obj.equals("-1")) {
							UIHelper.showCustomTost(EmployeeLinkmanActivity.this, 1, "保存失败,名称已存在", 0);
						} else if (msg.obj.equals("-2")) {
							UIHelper.showCustomTost(EmployeeLinkmanActivity.this, 1, "保存失败,简称已存在", 0);
						}
						break;
						
	
				}
			}
        	
        };
	}
	
	private void doGetLinkMan() {
        ContentResolver resolver = getContentResolver();
        // 获得所有的联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);
        // 循环遍历
        list = new ArrayList<Employee>();
        if (phoneCursor != null) {
            // The query walks phone rows rather than contacts, so a contact with two numbers
            // yields two Employee entries; rows without a number are skipped.
            while (phoneCursor.moveToNext()) {
                Employee emp = new Employee();
                // 获得号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
               // 当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;

                // 得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                if (emp.getPhone() != null && !emp.getPhone().equals("")) {
                	list.add(emp);
                }
                emp.setName(contactName);
                emp.setPhone(phoneNumber);
                list.add(emp);
            }

            phoneCursor.close();
        }
    }
	
	private void doSaveEmployee() {
		// The network call runs off the UI thread, and its result comes back only through
		// mHnadler.
		Thread t = new Thread(){

			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ini.getAdminCode());
				param.put("EmpNmList", getEmpNmList());
				HttpTools ht = new HttpTools(ia, "AppendEmp", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String reuslt = res.getResultStr();
					msg.what = 1;
					msg.obj = reuslt;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHnadler.sendMessage(msg);
                
			}
			
		};
		t.start();
		// Shown after the thread starts; the handler dismisses it for both success and error
		// messages.
		UIHelper.showCustomWaitDialog(this, "添加中...", false, false);
	}
	
	/**
	 * Returns tag or the first free tag plus a number: with userCode ["SY", "SY1"] and tag "SY",
	 * "SY" matches, the recursion tries "SY1", which matches, then "SY2", which is returned.
	 */
	private String getEmpCode(String tag, int tPos, int pos){	//查找联系人拼音编码是否存在
		String temp;
		if (tPos == 0) {
			temp = tag;
		} else {
			temp = tag + tPos;	//拼接拼音字符串，例如 SY SY1 SY2
		}
		for (int i = pos; i < userCode.size(); i ++) {
			if (userCode.get(i).equals(temp)) {
				temp = getEmpCode(tag, tPos + 1, 0);
				break;
			}
		}
		return temp;
	}
	
	//获取最终格式员工字符串
	private String getEmpNmList(){
		StringBuffer sb = new StringBuffer();
		for (Object o : cMan.keySet()) {
			Employee e = cMan.get(o);
			// For example "+86 138-0013-8000" becomes "13800138000".
			String phone = e.getPhone().replace("+86", "").replace(" ", "").replaceAll("[^\\d]", "");	//过滤 +86 空格 和其他非数字字符
			String empCode = getEmpCode(HanziUtil.getFirstPinYin(e.getName()), 0, 0);
			// When the initials come back as "#", the full name is used as the code instead.
			if(empCode.equalsIgnoreCase("#")) {
				empCode = e.getName();
			}
			// Adding the code now means a second ticked contact with the same initials gets the
			// next number, such as SY then SY1.
			userCode.add(empCode);
			// Each entry has the form name-code-phone-123456, with a comma placed before it.
			sb.append("," + e.getName() + "-" + empCode + "-" + phone + "-123456");
		}
		//去掉开头的逗号
		String cStr = sb.toString();
		// Drops the leading comma; with nothing ticked the result is "".
		return cStr.length() > 0 ? sb.toString().substring(1) : "";
	}
	
	class MyTextWatcher implements TextWatcher{
        @Override
        public void afterTextChanged(Editable s) {
        	
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        	// The clear button is visible only while the search box holds text.
        	if (!s.toString().equals("")) {
        		clearBtn.setVisibility(View.VISIBLE);	//显示清除文本框内容按钮
        	} else {
        		clearBtn.setVisibility(View.GONE);	//隐藏清除文本框内容按钮
        	}
        	List<Employee> tempList = new ArrayList<Employee>();
        	if (s.equals("")) {
        		tempList = list;
        	} else {
        		// Case-sensitive substring match on the name; the matches replace the adapter's
        		// data.
        		for (int i = 0; i < list.size(); i++) {
        			if (list.get(i).getName().indexOf(s.toString())!=-1) {
        				tempList.add(list.get(i));
        			}
        		}
        	}
        	lAdapter.setNewDatas(tempList);
        }
    }
	
}
