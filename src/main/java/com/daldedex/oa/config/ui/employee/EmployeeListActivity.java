/*
 * Lists the company's employees loaded from a server and lets the user add more, either by filling
 * in a form, by self-registering, or by picking numbers from the phone's contacts, and then offers
 * to text the new or inactive employees an invitation. Worker threads do the contact query and the
 * HTTP calls, then post a Message code to mHandler, which updates the views on the main thread.
 * The threads and the handler share emps, userCode, msgToEmps, msgToUnuseEmps and the two contact
 * maps. onCreate must read the intent extras before iniView, because iniView reads privilege.
 * iniView must build mHandler, and iniInformMsg must create msgToEmps, before any load or save can
 * run.
 */
package com.daldedex.oa.config.ui.employee;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.base.widget.BaseDialog;
import com.daldedex.oa.base.widget.SelectActivity;
import com.daldedex.oa.config.adapter.EmployeeAdapter;
import com.daldedex.oa.config.entity.Employee;
import com.daldedex.oa.config.entity.IniConfig;
import com.daldedex.oa.config.ui.selft.IniSelftInfomation;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The handler built in iniView is an anonymous inner class that holds this activity, and the
 * annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class EmployeeListActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private InfoApplication ia = null;
	private IniConfig ini = null;
	/**
	 * Employee codes already taken, loaded from IniConfig and extended by doGetAllEmployee and
	 * doGetResult; getEmpCode checks against it so that new codes stay unique.
	 */
	private List<String> userCode;

	private RelativeLayout addBtn;
	private RelativeLayout addOne;
	private RelativeLayout addSome;

	private PopupWindow pw;
	private RelativeLayout selfAddBtn;
	private RelativeLayout informBtn;
	private ListView empList;
	private EmployeeAdapter eAdapter;
	/**
	 * Keyed by EmpNo and never holds the ADMIN account; the adapter shows it.
	 */
	private Map<String, Employee> emps;
	private RelativeLayout nullRel;
	private TextView txtHintfun;

	private Handler mHandler;
	private RelativeLayout mainRel, btmRel;
	private TextView headTxt;
	private RelativeLayout titleRelative;
	/**
	 * True after message 3 (no non-admin employee exists); the add buttons then open the
	 * self-registration form instead of the add popup.
	 */
	private boolean isSelfAdd = false;
	private boolean isImpl;

	private boolean fromLinkMan = false;

	/* 从系统中联系人的key */
	private Map<String, SelItem> linkmans = new HashMap<String, SelItem>();
	/**
	 * Uses the same running index keys as linkmans, so a selection number returned by
	 * SelectActivity leads back to the contact's name and phone.
	 */
	private Map<String, Employee> empsMap = new HashMap<String, Employee>();
	private RelativeLayout nextBtn;
	/**
	 * Employees added in the current action; they are the recipients when the user accepts
	 * ShowDlg4IfMsgToEmp.
	 */
	private List<Employee> msgToEmps;
	/**
	 * Employees whose PCOnLine and PhoneOnLine are both "0"; the inform button appears only when
	 * this list is non-empty.
	 */
	private List<Employee> msgToUnuseEmps;
	private String msgStr;
	/**
	 * Overwritten by getRequestData, so it is null when the caller sends no "Privilege" extra, and
	 * the handler treats null as allowed.
	 */
	private String privilege = "";

	/**
	 * These indices must match the order of PHONES_PROJECTION; reordering the projection would
	 * read the wrong columns.
	 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

	/**
	 * Relies on the adapter tagging each row view with its Employee. The edit form's OK result
	 * comes back with request code 97, and the generic RESULT_OK branch of onActivityResult
	 * reloads the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		/* 点击修改 */
		Intent intent = new Intent(this, IniSelftInfomation.class);
		intent.putExtra("IsModify", true);
		intent.putExtra("EmpBean", (Employee) view.getTag());
		startActivityForResult(intent, 97);

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.ie_list_add_btn:
		case R.id.ie_list_self_reg_rel:
			if (isSelfAdd) {
				showOneEmpView(true);
			} else {
				showAddSelView(mainRel, btmRel);
			}
			break;
		// In import mode with more than one employee, InformEmployeeActivity opens with TYPE 3
		// before this screen finishes; otherwise the screen just finishes.
		case R.id.ie_list_ok_btn:
			if (isImpl) {
				if (emps.size() > 1) {
					Intent intent = new Intent(this,
							InformEmployeeActivity.class);
					intent.putExtra("TYPE", 3);
					startActivity(intent);
				}
			}
			finish();
			break;
		case R.id.ie_list_inform_btn:
			ShowDlg4MsgToUnuseEmp();
			break;
		// The popup is dismissed before the next screen opens, so it does not stay over the form.
		case R.id.ini_emp_add:
			pw.dismiss();
			showOneEmpView(false);
			break;
		case R.id.ini_emp_link_man:
			pw.dismiss();
			// 从通讯录中添加
			doGetNavieLinkMan();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ini_employee_list);
		// Must run before iniView, which uses privilege to hide the add buttons.
		getRequestData();
		ia = (InfoApplication) getApplication();
		ini = IniConfig.getInstance(this);
		userCode = ini.getUsersCodes();
		emps = ini.getEmploryees();
		msgToUnuseEmps = new ArrayList<Employee>();
		iniView();
		// Creates msgToEmps, which doGetResult clears and fills without a null check.
		iniInformMsg();
		doGetAllEmployee();
	}

	private void getRequestData() {
		Intent intent = this.getIntent();
		isImpl = intent.getBooleanExtra("isImpl", false);
		fromLinkMan = intent.getBooleanExtra("fromLinkMan", false);
		privilege = intent.getStringExtra("Privilege");
	}

	// 获取本地联系人列表
	private void doGetNavieLinkMan() {

		// Queries the contacts off the main thread; the selection screen is opened only when
		// message 5 reaches the handler.
		Thread t = new Thread() {

			@Override
			public void run() {

				ContentResolver resolver = getContentResolver();
				// 获取手机联系人
				Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
						PHONES_PROJECTION, null, null, null);
				// Both maps are cleared so that keys restart at "0" on every load and stale
				// contacts cannot be selected.
				linkmans.clear();
				if (phoneCursor != null) {
					empsMap.clear();
					int i = 0;
					while (phoneCursor.moveToNext()) {
						Employee emp = new Employee();
						// 得到手机号码
						SelItem item = new SelItem();
						String contactName = phoneCursor
								.getString(PHONES_DISPLAY_NAME_INDEX);
						String phoneNumber = phoneCursor
								.getString(PHONES_NUMBER_INDEX);
						// Rows without a number are skipped and use no index, so the keys stay
						// contiguous: contacts A (no number), B and C become "0" for B and "1" for
						// C.
						if (!TextUtils.isEmpty(phoneNumber)) {
							item.setselNo(String.valueOf(i));
							item.setselName(contactName);
							String temp = item.getselName();
							// For Chinese names the sel code is the first pinyin letters; any
							// other name is used as it is.
							if (HanziUtil.isChineseChar(temp))
								temp = HanziUtil.getFirstPinYin(temp);
							item.setselCode(temp);
							emp.setName(contactName);
							emp.setPhone(phoneNumber);
							linkmans.put(String.valueOf(i), item);
							empsMap.put(String.valueOf(i), emp);
							i++;
						}
					}
					phoneCursor.close();
					Message msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);
				} else {
					// A null cursor posts no message, so the wait dialog is closed here directly.
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showCustomTost(EmployeeListActivity.this,
							3, "本机未添加联系人",
							0);
				}
			}
		};
		t.start();
		// Opened after the thread starts; the handler's cancelCustomWaitDialog closes it when
		// message 5 arrives.
		UIHelper.showCustomWaitDialog(this, "载入本地联系人", false, false);
	}

	// 显示联系人列表

	private void showLinkmanList() {
		Intent intent = new Intent(this, SelectActivity.class);
		intent.putExtra("Datas", (Serializable) this.linkmans);
		// SelectActivity returns the chosen linkmans keys as a comma-separated "SelNos" extra with
		// request code 1.
		startActivityForResult(intent, 1);

	}

	/**
	 * 打开增加一个人的表单
	 */
	private void showOneEmpView(boolean isAddSelf) {
		// Request code 98 opens the self-registration form and 99 the plain add form;
		// onActivityResult reads the "Emps" extra only for 99.
		if (isAddSelf) {
			Intent intent = new Intent(this, IniSelftInfomation.class);
			intent.putExtra("isAddSelf", isAddSelf);
			startActivityForResult(intent, 98);
		} else {
			Intent intent = new Intent(this, IniEmployeeAdd.class);
			startActivityForResult(intent, 99);
		}
	}

	private void iniView() {
		nextBtn = (RelativeLayout) this.findViewById(R.id.ie_list_ok_btn);
		nextBtn.setOnClickListener(this);
		addBtn = (RelativeLayout) this.findViewById(R.id.ie_list_add_btn);
		addBtn.setOnClickListener(this);
		selfAddBtn = (RelativeLayout) this
				.findViewById(R.id.ie_list_self_reg_rel);
		selfAddBtn.setOnClickListener(this);
		informBtn = (RelativeLayout) this.findViewById(R.id.ie_list_inform_btn);
		informBtn.setOnClickListener(this);
		empList = (ListView) this.findViewById(R.id.ie_list_list_lv);
		eAdapter = new EmployeeAdapter(this, emps);
		empList.setAdapter(eAdapter);
		empList.setOnItemClickListener(this);
		nullRel = (RelativeLayout) this.findViewById(R.id.ie_list_content_null);
		empList.setEmptyView(nullRel);
		txtHintfun = (TextView) this.findViewById(R.id.hint_func_1);

		mainRel = (RelativeLayout) this.findViewById(R.id.ini_emp_main);

		btmRel = (RelativeLayout) this.findViewById(R.id.ie_list_foot);
		headTxt = (TextView) this.findViewById(R.id.hint_func_title);
		titleRelative = (RelativeLayout) this
				.findViewById(R.id.ie_list_head_rlayout);
		// A privilege string without "101" hides both add buttons; a null privilege leaves them
		// shown.
		if (privilege != null && privilege.indexOf("101") == -1) {
			addBtn.setVisibility(View.GONE);
			selfAddBtn.setVisibility(View.GONE);
		}
		// Created on the main thread, so handleMessage runs there. Every message first closes the
		// wait dialog that the posting thread's caller opened.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				int mRes = msg.what;
				UIHelper.cancelCustomWaitDialog();
				switch (mRes) {
				// Message 2 means two or more non-admin employees: the list mode, with the
				// employees saved back to IniConfig.
				case 2:
					isSelfAdd = false;
					eAdapter.setNewDatas(emps);
					ini.setEmploryees(emps);
					titleRelative.setVisibility(View.VISIBLE);
					headTxt.setVisibility(View.GONE);
					headTxt.setText(getResources().getString(
							R.string.ini_employee_list_title));
					// In import mode the footer button shows the next image, otherwise the return
					// image.
					if (isImpl)
						nextBtn.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.ini_employee_next));
					else
						nextBtn.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.scheduel_return_btn));
					if (msgToUnuseEmps.size() > 0) {
						informBtn.setVisibility(View.VISIBLE);
					}
					break;
				// Message 3 means no non-admin employee: the screen switches to self-registration
				// and hides the add button.
				case 3:
					isSelfAdd = true;
					titleRelative.setVisibility(View.GONE);
					if (privilege == null || privilege.indexOf("101") != -1)
						selfAddBtn.setVisibility(View.VISIBLE);
					headTxt.setVisibility(View.VISIBLE);
					addBtn.setVisibility(View.GONE);
					headTxt.setText(getResources().getString(
							R.string.ini_employee_self_title_hint));
					txtHintfun.setText(getResources().getString(
							R.string.add_emp_function_2));
					break;
				case -1:
					isSelfAdd = false;
					UIHelper.showConnetionErrorTost(EmployeeListActivity.this,
							(ExceptionType) msg.obj);
					break;
				// Message 4 means exactly one non-admin employee: a hint header, the add button
				// shown subject to privilege, and self-registration hidden.
				case 4:

					isSelfAdd = false;
					eAdapter.setNewDatas(emps);
					ini.setEmploryees(emps);
					titleRelative.setVisibility(View.GONE);
					headTxt.setVisibility(View.VISIBLE);
					headTxt.setText(getResources().getString(
							R.string.ini_employee_list_title_hint));
					txtHintfun.setText(getResources().getString(
							R.string.add_emp_function_1));
					selfAddBtn.setVisibility(View.GONE);
					if (privilege == null || privilege.indexOf("101") != -1)
						addBtn.setVisibility(View.VISIBLE);

					break;
				case 5:
					showLinkmanList();
					break;
				// Result string of AppendEmp: "1" reloads the list and offers the SMS; "0", "-1"
				// and "-2" show the matching failure toast; any other value does nothing.
				case 6:
					if (msg.obj.equals("1")) {
						doGetAllEmployee();
						ShowDlg4IfMsgToEmp(); // 发送短信给已添加员工
					} else if (msg.obj.equals("0")) {
						UIHelper.showCustomTost(EmployeeListActivity.this,
								2, "保存不成功",
								0);
					} else if (msg.obj.equals("-1")) {
						UIHelper.showCustomTost(EmployeeListActivity.this,
								2, "保存失败,名称已存在",
								0);
					} else if (msg.obj.equals("-2")) {
						UIHelper.showCustomTost(EmployeeListActivity.this,
								2, "保存失败,简称已存在",
								0);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Contact selection: builds the batch and saves it on the server. The reload for this case
		// happens later, through message 6 with "1".
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String selNos = data.getStringExtra("SelNos");
			String empList = doGetResult(selNos);
			doSaveEmployee(empList);
			// Tells the caller that the employee list changed.
			this.setResult(RESULT_OK);
		} else {
			// Only the add form (99) returns the added employees for the SMS offer; any OK result,
			// including 97 and 98, reloads the list.
			if (requestCode == 99 && resultCode == RESULT_OK) {
				msgToEmps = (List<Employee>) data
						.getSerializableExtra("Emps");
				ShowDlg4IfMsgToEmp(); // 发送短信给已添加员工
			}
			if (resultCode == RESULT_OK) {
				doGetAllEmployee();
				this.setResult(RESULT_OK);
			}
		}
	}

	/**
	 * Returns tag, or tag plus a counter, such that the result differs from every entry of
	 * userCode from pos onward. Example: with userCode [zs, zs1], tag "zs" tries "zs", then "zs1",
	 * then settles on "zs2". The recursion restarts its scan from zero.
	 */
	private String getEmpCode(String tag, int tPos, int pos) {
		String temp = ((tPos == 0) ? tag : (tag + tPos));
		for (int i = pos; i < userCode.size(); i++) {
			if (userCode.get(i).equals(temp)) {
				// A fresh scan from index 0 with the next counter keeps the result clear of every
				// code, not only of the ones after the match.
				temp = getEmpCode(tag, tPos + 1, 0);
				break;
			}
		}
		return temp;
	}

	/**
	 * For each selected key it takes the contact from empsMap, cleans its phone, gives it a unique
	 * code and builds "name-code-phone-123456"; entries are joined by commas and also collected
	 * into msgToEmps.
	 */
	private String doGetResult(String noStr) {
		msgToEmps.clear();
		String[] nos = noStr.split(",");
		StringBuffer sb = new StringBuffer();
		for (String s : nos) {
			Employee e = empsMap.get(s);
			Employee emp = new Employee();
			// Drops a "+86" prefix, spaces and every other non-digit: "+86 12 34-5" becomes
			// "12345".
			String phone = e.getPhone().replace("+86", "").replace(" ", "")
					.replaceAll("[^\\d]", "");
			String empCode = getEmpCode(HanziUtil.getFirstPinYin(e.getName()),
					0, 0);
			// When the pinyin tag comes back as "#" (in any case), the contact's full name becomes
			// the code.
			if (empCode.equalsIgnoreCase("#"))
				empCode = e.getName();
			// Registered at once, so a second contact in the same batch with the same tag gets tag
			// plus 1.
			userCode.add(empCode);
			sb.append("," + e.getName() + "-" + empCode + "-" + phone
					+ "-123456");
			emp.setName(e.getName());
			emp.setEmpCode(empCode);
			emp.setPhone(phone);
			msgToEmps.add(emp);
		}
		String cStr = sb.toString();
		// Strips the leading comma; an empty selection yields "".
		return ((cStr.length() > 0) ? sb.toString().substring(1) : "");
	}

	/** 保存员工信息 **/
	private void doSaveEmployee(final String empList) {
		// Posts the batch to AppendEmp under the admin's UserMark. Success sends message 6 with
		// the server's string; failure sends -1 with the exception type, which the handler shows
		// as a connection error.
		Thread t = new Thread() {

			@Override
			public void run() {

				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ini.getAdminCode());
				param.put("EmpNmList", empList);
				HttpTools ht = new HttpTools(ia, "AppendEmp", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String reuslt = res.getResultStr();
					msg.what = 6;
					msg.obj = reuslt;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "添加中...", false, false);
	}

	/** 获取所有的员工信息 */
	private void doGetAllEmployee() {

		// Loads every employee from GetAllEmp, rebuilds emps and msgToUnuseEmps, stores the codes
		// in IniConfig and posts 2, 3, 4 or -1 to pick the screen mode.
		Thread t = new Thread() {

			@Override
			public void run() {

				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ini.getAdminCode());
				HttpTools ht = new HttpTools(ia, "GetAllEmp",
						param);
				Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					// An empty record set goes straight to message 3 and leaves emps and
					// msgToUnuseEmps unchanged.
					if (dataSet.getRecordCount() != 0) {
						dataSet.first();
						// A fresh map is assigned to emps; the adapter only sees it through
						// setNewDatas in message 2 or 4.
						emps = new HashMap<String, Employee>();
						msgToUnuseEmps.clear();
						while (!dataSet.eof()) {
							Employee emp = new Employee();
							emp.setEmpNo(dataSet.getFieldValue("EmpNo"));
							emp.setName(dataSet.getFieldValue("EmpNm"));
							emp.setPhone(dataSet.getFieldValue("PhoneNum"));
							emp.setPCOnLine(dataSet
									.getFieldValue("PCOnLine"));
							emp.setPhoneOnLine(dataSet
									.getFieldValue("PhoneOnLine"));
							String empCode = dataSet
									.getFieldValue("EmpCode");
							emp.setEmpCode(empCode);
							// Every code, ADMIN included, goes into userCode, so newly made codes
							// never clash with it.
							userCode.add(empCode);
							dataSet.next();
							// The ADMIN row is kept out of both the visible list and the
							// unused-employee list.
							if (!emp.getEmpCode().equalsIgnoreCase(
									"ADMIN"))
								emps.put(emp.getEmpNo(), emp);
							if (emp.getPCOnLine().equals("0")
									&& emp.getPhoneOnLine().equals("0")
									&& !emp.getEmpCode().equalsIgnoreCase(
											"ADMIN")) {
								msgToUnuseEmps.add(emp);
							}
						}
						ini.setUsersCodes(userCode);
						// The count picks the mode: 0 gives message 3, 1 gives 4, more gives 2.
						int count = emps.size();
						if (count == 0)
							msg.what = 3;
						else if (count == 1)
							msg.what = 4;
						else
							msg.what = 2;

					} else {
						msg.what = 3;

					}
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "获取数据请等待...", false, false);
	}

	private void showAddSelView(View anchor, View button) {
		View view = null;
		// The popup is inflated once and then reused; its listeners are set again on each call.
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.ini_emp_list_pw, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else
			view = pw.getContentView();
		addOne = (RelativeLayout) view.findViewById(R.id.ini_emp_add);
		addOne.setOnClickListener(this);
		addSome = (RelativeLayout) view.findViewById(R.id.ini_emp_link_man);
		addSome.setOnClickListener(this);
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches to dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());

		// The popup is moved 10dp to the side and lifted by the footer's height, so it sits above
		// the footer bar.
		int w = UIHelper.dip2px(this, 10.0F);
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				w, button.getHeight());
	}

	// 提示是否通知未使用的员工

	private void ShowDlg4MsgToUnuseEmp() {
		BaseDialog bDialog = new BaseDialog(this, getResources().getString(
				R.string.ini_inform_unuse_emp));
		// Yes sends the invitation to every employee in msgToUnuseEmps.
		bDialog.setOnDialogYesClickListener(new PublicImpl() {
			@Override
			public void publicMethod() {
				doSendInform(msgToUnuseEmps);
			}
		});
		bDialog.show();
	}

	// 提示是否通知员工
	private void ShowDlg4IfMsgToEmp() {
		BaseDialog bDialog = new BaseDialog(this, getResources().getString(
				R.string.ini_inform_emp));
		bDialog.setOnDialogYesClickListener(new PublicImpl() {
			@Override
			public void publicMethod() {
				doSendInform(msgToEmps);
			}
		});
		bDialog.show();
	}

	private void iniInformMsg() {
		// An absent "UserKey" yields "", and that value then replaces the "conCode" placeholder.
		String comID = getSharedPreferences("daldedex",
				MODE_PRIVATE).getString("UserKey", "");
		msgStr = getResources().getString(R.string.ini_inform_emp_content);
		msgStr = msgStr.replace("conCode", comID);
		msgToEmps = new ArrayList<Employee>();
	}

	private void doSendInform(List<Employee> emps) {
		SmsManager sms = SmsManager.getDefault();
		for (Employee emp : emps) {
			if (!(emp.getPhone() == null || emp.getPhone().equals(""))) {
				// The "nikeName" placeholder is filled per recipient with their employee code;
				// employees with a null or empty phone are skipped.
				String temp = msgStr.replace("nikeName", emp.getEmpCode());
				// Texts over 70 characters are split by divideMessage and sent as one multipart
				// message.
				if (temp.length() > 70) {
					ArrayList<String> msgs = sms.divideMessage(temp);
					sms.sendMultipartTextMessage(emp.getPhone(), null, msgs,
							null, null);
				} else
					sms.sendTextMessage(emp.getPhone(), null, temp, null, null);
			}
		}
		// Shown once after the loop, even when no message was sent.
		UIHelper.showCustomTost(this, 1, "发送成功!",
				0);
	}
}
