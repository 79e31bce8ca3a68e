/*
 * Builds a GET request from a procedure name and key=value parameters, sends it to the server path
 * held by the InfoApplication, and keeps the first line of the reply for parsing. Callers call
 * setProcedureName first, then addParam or addParamForUnCode, then post, then getValue or
 * getDataSet. The retry flags live on the instance, so each timeout kind and the user-mark refresh
 * are retried at most once over the object's whole life, not once per post call.
 */
package com.daldedex.oa.base.util;

import android.app.Application;

import com.daldedex.oa.base.MyException;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.message.InfoApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.DataFormatException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class Api {
	
	private String urlPath;//访问过来的全路径
	private String methodName;//要对应的存储过程
	private StringBuffer paramSb;//参数
	private String value;//访问接口返回的数据值
	private DataSet data = null;//传进来DataSet值
	private InfoApplication ia = null;
	private boolean IsReConnect=false;
	private boolean IsReRequest=false;
	private boolean UserMarkIsTimeout = false;
	
	public Api(Application cont) {
		ia = (InfoApplication)cont;
	}
	
	/**设置方法名
	 * 
	 * @param method
	 */
	public void setProcedureName(String method) { //设置方法名
		// The buffer is created only here, so adding parameters before this call fails on a null
		// buffer, and calling it again clears the earlier parameters.
		paramSb = new StringBuffer();
		methodName = method;
	}
	/**添加参数
	 * 
	 * @param key
	 * @param value
	 */
	public void addParam(String key, String value) { //添加参数
		//传来的参数值是中文进行编码
		String codeAfter = URLEncoder.encode(value==null?"":value);
		// A null value is sent as an empty string; the one-argument encode uses the platform
		// default charset.
		addParamForUnCode(key, codeAfter);
	}
	
	/**添加参数（已编码)
	 * 
	 * @param key
	 * @param value
	 */
	public void addParamForUnCode(String key, String value) { 
		//每加入一个参数就要进行拼接&
		if (paramSb.length() > 0)
			paramSb.append("&");
		paramSb.append(key);
		paramSb.append("=");
		paramSb.append(value);
	}
	
	/**拼接访问路径并请求接口，读取返回的数据
	 * 超时时重试一次
	 */
	public void post() throws MyException {
		urlPath = ia.getSERVER_PATH()+ia.PLUG_PATH+methodName+"?"+paramSb.toString();//拼接路径
		HttpURLConnection conn = null;
		InputStreamReader isr=null;
		BufferedReader br=null;
		try {
			//访问接口地址
			URL url = new URL(urlPath);
			//打开连接
			conn = (HttpURLConnection) url.openConnection();
			//设置超时设置
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(10*1000);
			int httpCode = conn.getResponseCode();
			if (httpCode == 200){
				//获取到数据流
				isr = new InputStreamReader(conn.getInputStream());
				br = new BufferedReader(isr);
				// Only the first line of the body is kept, so a reply spread over several lines is
				// cut after its first line.
				value=br.readLine();
				//客户UserMark身份检验失败，重取
				if("-100".equals(this.value)){					
					// A reply of -100 triggers one user-mark refresh and a nested post; the nested
					// call overwrites value, and this connection stays open until it returns.
					if(!UserMarkIsTimeout){
						UserMarkIsTimeout = true; 
						ia.reGetNewUserMarkNo();
						post();						
					}
				}
			}else{
				throw MyException.server(httpCode);
			}
		} catch (ConnectException e){			
			throw MyException.link(e);
		} catch (MalformedURLException e){
			throw MyException.link(e);
		} catch (ConnectTimeoutException e){
			// The first connect timeout posts again; a second one on the same instance becomes a
			// server error.
			if(IsReConnect){
				throw MyException.server(e);					
			}						
			IsReConnect = true;  
			post();
		}  catch (SocketTimeoutException e){			
			// Read timeouts have their own once-only flag, separate from the connect-timeout one.
			if(IsReRequest){
				throw MyException.server(e);					
			}					
			IsReRequest = true;  
			post();
		} catch (UnsupportedEncodingException e) {
			throw MyException.io(e);
		} catch (IOException e) {
			throw MyException.io(e);
		} catch (Exception e){
			// A MyException raised inside the try, such as the non-200 error or one from a nested
			// post, passes through unwrapped.
			if(e instanceof MyException){
				throw (MyException)e;
			}			
			throw MyException.run(e);
		} finally{
			try {
				if(br!=null){
					br.close();
				}	
				if(isr!=null){
					isr.close();
				}						
			} catch (IOException e) {
				throw MyException.io(e);
			}  
			if(conn!=null){
				conn.disconnect();			
			}
		}
	}
	
	
	/**获取访问的地址
	 * get方式
	 * @return
	 */
	public String getURL() {
		urlPath = ia.getSERVER_PATH()+ia.PLUG_PATH+methodName+"?"+paramSb.toString();//拼接路径
		return urlPath;//返回访问地址
	}
	
	/**获取访问的数据
	 * 
	 * @return
	 */
	public String getValue() {
		return value; //返回访问的数据
	}

	/**获取对应的JSON格式数据
	 * 
	 * @return
	 */
	public DataSet getDataSet() throws MyException{
		try {
			// A missing or literal "null" reply leaves data unchanged, so the result is null or
			// the DataSet built by an earlier call.
			if(value==null||value.toLowerCase().equals("null")){
			}else{					
				String json = null;
				json = JsonTools.result2Json(value);
				if (json==null||json.toLowerCase().equals("null")){	
						
				}else{
					data = new DataSet(json);
				}
			}
		} catch (DataFormatException e) {
			throw MyException.io(e);
		} catch (UnsupportedEncodingException e) {
			throw MyException.io(e);
		} catch (IOException e) {
			throw MyException.io(e);
		} catch (JSONException e) {
			throw MyException.link(e);
		}
		return data;
	}
}
