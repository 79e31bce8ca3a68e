/*
 * Keeps process-wide session data: server and database names, login name, password, the login
 * token, and shared lists for city picking, navigation and message queries. Connection fields are
 * cached in memory, and reSpData refills them from the private preferences file whenever a getter
 * finds them empty. getUserMarkNo logs in over HTTP with those stored values and keeps the
 * returned token for up to an hour. reIniAppData forces a fresh login after the server changes.
 * clear resets the in-memory session and empties static message lists held by three activity
 * classes, but leaves the preferences untouched.
 */
package com.daldedex.oa.message;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.daldedex.oa.base.MyException;
import com.daldedex.oa.base.entity.City;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.blog.util.BlogUtil;
import com.daldedex.oa.config.entity.IniConfig;
import com.daldedex.oa.message.entity.MessageQueryBean;
import com.daldedex.oa.message.entity.NavigationNode;
import com.daldedex.oa.message.ui.InfoAllManActivity;
import com.daldedex.oa.message.ui.InfoGetSendActivity;
import com.daldedex.oa.message.ui.InfoManActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide holder for login credentials, server paths and message-screen state; values are
 * cached in fields and reloaded from the "daldedex" SharedPreferences when empty.
 */
public class InfoApplication extends Application {
	/**
     * 选择城市的数据DataList
     */
    private List<City> cityDatas;
    /**
     * The city lists and the position map are only stored and handed back by reference here; this
     * class never fills or reads them.
     */
    private List<City> cyCityDatas;
    private Map<String, Integer> cityCharactorPosition;
    public String commonCityNos;

    public String PLUG_PATH = "/WebOA.dll/";
    public final String FIELD = "FIELD";
    public final String DISPLAYFIELD = "DisplayFIELD";
    public final String TEXTFIELD = "TextFIELD";
    public final String TABLE = "TABLE";
    /**
     * Counters are kept as strings and reset to "0" by clear.
     */
    public String mInfoNoNew = "0";
    public String mGetInfoNoNew = "0";
    public IniConfig iConfig = null;
	//服务器地址
	private String SERVER_PATH = "";
	//内网地址
	private String INTRANET_PATH = "127.0.0.1";
	private String DB_NAME = "";
	private String UserMarkNo = "";
	private String UserName = "";
	private String LoginName = "";// 输入时的名称
	private String PWD = "";
	private String UserCode = "";//LoginName在数据库中的编号，LoginName和Code只会选其一，也可以都有
	public boolean appIsRun = false;					
	//用于判断是否截取短信内容，默认为未启动
	private boolean SMSState = false;
	//云计算Web服务器地址
	private String LinkPath = "";
	private String privilege = "";
	//标志上次更新UserMarkNo的时间，超过一定时间（一小时）后强制更新
	private long lastRefreshUserMarkTime = -1;
	
	//以下几个数据，是要存放到sharedPreferences中的，用于免登陆
	//服务器地址 INTRANET_PATH DB_NAME loginName loginPwd userName

	public void onCreate(){
		super.onCreate();

		// Threads that have no handler of their own send uncaught exceptions to the handler from
		// MyException.
		Thread.setDefaultUncaughtExceptionHandler(MyException.getAppExceptionHandler());
	}

	/**
	 * Emptying the token makes the following getUserMarkNo call log in again, even though
	 * setUserMarkNo has just stamped the time.
	 */
	public void reGetNewUserMarkNo(){
		setUserMarkNo("");
		getUserMarkNo();
	}

	/**
	 * 重新获取SP数据
	 */
	public void reSpData(){
		SharedPreferences mSharedPreferences=getSharedPreferences("daldedex", Context.MODE_PRIVATE);

		SERVER_PATH = mSharedPreferences.getString("SERVER_PATH", "");
		DB_NAME = mSharedPreferences.getString("DB_NAME", "");
		INTRANET_PATH = mSharedPreferences.getString("INTRANET_PATH", "");
		LoginName = mSharedPreferences.getString("loginName", "");
		PWD = mSharedPreferences.getString("loginPwd", "");
		UserName = mSharedPreferences.getString("userName", "");
	}

	/**
	 * 获取云服务器的首页地址
	 */
	public String getLinkPath(Context cont){
		// The flag defaults to true when never set, and LinkPath is recomputed on every call, so
		// changing the preference takes effect at once.
		boolean isOfficialPath = cont.getSharedPreferences("daldedex", Context.MODE_PRIVATE).getBoolean("IsOfficialPath", true);
			if(isOfficialPath){
				LinkPath = "http://203.0.113.10:83/";
			}else{
				LinkPath = "http://oa-server.example:83/";
			}
		
		return LinkPath;
	}

	/**
	 * 当用户更换服务器时，调用本方法重新初始化数据
	 */
	public void reIniAppData(){
		// The login inside reGetNewUserMarkNo already reloads the preferences before sending; the
		// second reload afterwards leaves the fields matching the stored values.
		reGetNewUserMarkNo();
		reSpData();
	}

	/**
	 * @return 验证成功返回验证码，验证失败返回""
	 */
	public String getUserMarkNo(){
		
		// Age of the token in milliseconds; 3600000 ms is one hour, so a token set at 10:00:00 is
		// refreshed by the first call after 11:00:00.
		long temp = System.currentTimeMillis() - lastRefreshUserMarkTime;
		
		//如果获取的UserMarkNo为空，或UserMarkNo上一次设定距今大于1个小时，则重新获取UserMarkNo
		if(UserMarkNo == null || UserMarkNo.equalsIgnoreCase("") || lastRefreshUserMarkTime < -1 || temp > 3600000){
			// The time is stamped before the request, whatever its outcome, so a failed attempt
			// also restarts the hour.
			lastRefreshUserMarkTime = System.currentTimeMillis();
			
			//先取本地保存的用户信息
			reSpData();
			
			// The stored login name is sent under the UserCode key, together with the password,
			// database and intranet server name.
			Map<String, String> param = new HashMap<String, String>();
			param.put("UserCode", LoginName);
			param.put("PassWord", PWD);
			param.put("DataBase", DB_NAME);
			param.put("ServerName", INTRANET_PATH);
			
			HttpTools ht = new HttpTools(this, "Login", param);
			HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
			
			// On success the result string becomes the cached token and BlogUtil is called; on
			// failure the cached token is left as it was and "" is returned.
			if(res.isIsSuccess()){
				UserMarkNo = res.getResultStr();
				BlogUtil bUtil = new BlogUtil(this);
				bUtil.getEmpNoByCode();
			}else{
				//获取UserMarkNo失败
				return "";
			}
		}
		
		return UserMarkNo;
	}

	public void setUserMarkNo(String userMarkNo) {
		UserMarkNo = userMarkNo;
		// A token set from outside counts as fresh for the next hour.
		lastRefreshUserMarkTime = System.currentTimeMillis();
	}

	public String getSERVER_PATH() {
		// This and the other lazy getters reload every connection field, not just their own, and
		// can still return "" if nothing was ever saved.
		if(SERVER_PATH == null || SERVER_PATH.equalsIgnoreCase("")){
			reSpData();
		}
		return SERVER_PATH;
	}

	public void setSERVER_PATH(String sERVER_PATH) {
		SERVER_PATH = sERVER_PATH;
	}

	public String getINTRANET_PATH() {
		if(INTRANET_PATH == null || INTRANET_PATH.equalsIgnoreCase("")){
			reSpData();
		}
		
		return INTRANET_PATH;
	}

	public void setINTRANET_PATH(String iNTRANET_PATH) {
		INTRANET_PATH = iNTRANET_PATH;
	}

	/**
	 * Unlike getSERVER_PATH, this getter and getLoginName never refill from preferences, so they
	 * stay empty until reSpData runs through another path.
	 */
	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPWD() {
		if(PWD == null || PWD.equalsIgnoreCase("")){
			reSpData();
		}
		return PWD;
	}

	public void setPWD(String pWD) {
		PWD = pWD;
	}

	public String getUserCode() {
		return UserCode;
	}

	public void setUserCode(String userCode) {
		UserCode = userCode;
	}

	public String getLoginName() {
		return LoginName;
	}

	public String getDB_NAME() {
		if(DB_NAME == null || DB_NAME.equalsIgnoreCase("")){
			reSpData();
		}
		return DB_NAME;
	}

	public void setDB_NAME(String dB_NAME) {
		DB_NAME = dB_NAME;
	}

	/**
	 * The result comes from the stored preference, not the SMSState field, and is true when the
	 * key was never written.
	 */
	public boolean isSMSState(Context cont) {
		//默认开启栏外通知短信
		return cont.getSharedPreferences("daldedex", Context.MODE_PRIVATE).getBoolean("SMSState", true);
	}

	public void setSMSState(Context cont, boolean sMSState) {
		SharedPreferences.Editor edt = cont.getSharedPreferences("daldedex", Context.MODE_PRIVATE).edit();
		edt.putBoolean("SMSState", sMSState);
		// commit writes synchronously, so a following isSMSState call already sees the new value.
		edt.commit();

		SMSState = sMSState;
	}

	public String getPrivilege(Context cont) {
		// Every call rereads the preference and overwrites the cached field, so a value written
		// through another editor is picked up.
		privilege = cont.getSharedPreferences("daldedex", Context.MODE_PRIVATE).getString("Privilege", "");
		return privilege;
	}

	public void setPrivilege(Context cont, String privilege) {
		SharedPreferences.Editor edt = cont.getSharedPreferences("daldedex", Context.MODE_PRIVATE).edit();
		edt.putString("Privilege", privilege);
		edt.commit();

		this.privilege = privilege;
	}
	
	public List<City> getCityDatas(){
		return this.cityDatas;
	}
	
	public List<City> getCYCityDatas(){
		return this.cyCityDatas;
	}
	
	public void setCityDatas(List<City> datas){
		this.cityDatas = datas;
	}
	
	public void setCYCityDatas(List<City> cyCityDatas){
		this.cyCityDatas = cyCityDatas;
	}
	
	public Map<String, Integer> getCityCharactorPosition(){
		return cityCharactorPosition;
	}
	
	public void setCityCharactorPosition(Map<String, Integer> charactorPosition){
		this.cityCharactorPosition = charactorPosition;
	}

	/**
	 * 清空全部数据，用于注销
	 */
	public void clear(){
		// Only memory is reset; stored preferences remain, so the next getSERVER_PATH, getDB_NAME,
		// getPWD or getINTRANET_PATH call reloads the saved login data.
		mInfoNoNew = "0";
		mGetInfoNoNew = "0";
		iConfig = null;
		SERVER_PATH = "";
		INTRANET_PATH = "";
		DB_NAME = "";
		UserMarkNo = "";
		UserName = "";
		LoginName = "";// 输入时的名称
		PWD = "";
		UserCode = "";//LoginName在数据库中的编号，LoginName和Code只会选其一，也可以都有
		appIsRun = false;
		//用于判断是否截取短信内容，默认为未启动
		SMSState = false;
		//云计算Web服务器地址
		LinkPath = "";
		privilege = "";

		// The activity lists are static and shared by the whole process; each is cleared in place
		// only when it exists, and the navigation list, query bean and city data are left as they
		// are.
		InfoAllManActivity.mInfoNo = "0";
		if(InfoAllManActivity.Nearlist != null){
			InfoAllManActivity.Nearlist.clear();
		}

		if(InfoAllManActivity.Comlist != null){
			InfoAllManActivity.Comlist.clear();
		}

		if(InfoAllManActivity.Alllist != null){
			InfoAllManActivity.Alllist.clear();
		}

		InfoGetSendActivity.mInfoNo = "0";
		if(InfoGetSendActivity.Alllist != null){
			InfoGetSendActivity.Alllist.clear();
		}

		if(InfoManActivity.AllInfolist != null){
			InfoManActivity.AllInfolist.clear();
		}
	}


	/**
	 * Starts as an empty list so GetNavigationList returns non-null until a setter passes null.
	 */
	private List<NavigationNode> navigationList = new ArrayList<NavigationNode>();
	public void SetNavigationList(List<NavigationNode> nList)
	{
		navigationList = nList;
	}
	public List<NavigationNode> GetNavigationList()
	{
		return navigationList;
	}
	
	private MessageQueryBean QueryBean;
	public void SetMessageQueryBean(MessageQueryBean aBean)
	{
		QueryBean = aBean;
	}
	public MessageQueryBean GetMessageQueryBean()
	{
		return QueryBean;
	}
	public boolean HaveQueryEmpNavigation = false;
	public boolean HaveQueryinfoClsNavigation = false;
	
}
