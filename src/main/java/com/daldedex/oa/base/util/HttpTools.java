/*
 * Builds a request URL from a server path, a component path, a method name and query parameters,
 * sends it with HttpURLConnection, and returns the first line of the reply as either a string or a
 * DataSet. getResult is the entry point. It calls doRequset, which checks the network and then
 * calls requsetServer. requsetServer turns timeouts, non-200 answers and server codes into the
 * marker strings "-100" and "-101". Every failure is recorded by disposeException into the one
 * ServerError that the instance holds, and a failed Result hands out that same object.
 */
package com.daldedex.oa.base.util;

import android.content.Context;
import android.util.Log;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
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
import java.util.Map;
import java.util.zip.DataFormatException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * HTTP请求辅助类
 */
public class HttpTools 
{
	/**
	 * 接收结果格式的类型
	 */
	public enum GetResultType
	{
		/**
		 * 字符串型
		 */
		String, 
		/**
		 * DataSet型
		 */
		DataSet
	}

	/**
	 * HTTP请求的类型
	 */
	public enum RequsetType
	{
		/**
		 * POST请求
		 */
		POST,
		/**
		 * GET请求
		 */
		GET
	}
	/**
	 * 异常类型
	 */
	private enum ErrorType
	{
		ErrA,	//无网络或访问超时
		ErrB,	//连接或数据读取出错
		ErrC,	//服务器应答异常
		ErrD	//数据格式转换异常
	}
	
	/**
	 * Http请求返回结果包含类
	 */
	public class Result
	{
		/**
		 * 是否成功获取到了数据
		 */
		private boolean IsSuccess = false;
		/**
		 * 获取到的数据，字符串形式
		 */
		private String resultStr = "";
		/**
		 * 获取到的数据，DataSet对象形式
		 */
		private DataSet resultDs = null;
		/**
		 * 如果获取不成功，这里是包含的异常类
		 */
		private ServerError errMsg = null;
		
		public boolean isIsSuccess() {
			return IsSuccess;
		}
		public void setIsSuccess(boolean isSuccess) {
			IsSuccess = isSuccess;
		}
		public String getResultStr() {
			return resultStr;
		}
		public void setResultStr(String resultStr) {
			this.resultStr = resultStr;
		}
		public DataSet getResultDs() {
			return resultDs;
		}
		public void setResultDs(DataSet resultDs) {
			this.resultDs = resultDs;
		}
		public ServerError getErrMsg() {
			return errMsg;
		}
		public void setErrMsg(ServerError errMsg) {
			this.errMsg = errMsg;
		}
	}

	/**
	 * 请求服务器时的错误信息
	 */
	public class ServerError
	{
		private Exception e;
		private ExceptionType excType;
		private ErrorType errType;
		private int errCode;
		
		public Exception getException() {
			return e;
		}
		public void setException(Exception e) {
			this.e = e;
		}
		public ExceptionType getExcType() {
			return excType;
		}
		public void setExcType(ExceptionType excType) {
			this.excType = excType;
		}
		public ErrorType getErrType() {
			return errType;
		}
		public void setErrType(ErrorType errType) {
			this.errType = errType;
		}
		public int getErrCode() {
			return errCode;
		}
		public void setErrCode(int errCode) {
			this.errCode = errCode;
		}
	}

	/**
	 * 不需要uncode的标记
	 */
	public static final String ENCODE = "**dontNeedUnCode"; 
	
	private Map<String,String> params = null;
	private String methodName = null;
	private InfoApplication ia = null;
	private RequsetType reqType = null;
	/**
	 * Created once per instance and reused by every request made through it. disposeException
	 * overwrites its fields, and a failed Result refers to this object, not a copy.
	 */
	private ServerError error = null;
	private String serverPath = null;
	private String plugIn = null;
	/**
	 * Null unless a Context-taking constructor is used. When set, doRequset checks the network
	 * through it instead of ia.
	 */
	private Context nowCtx = null;
	private boolean isAgainHttp = true;
	
	/**
	 * HttpTools构造函数
	 * @param iApplication	应用程序类
	 * @param method		方法名
	 * @param param			请求参数，无的情况下传个空的
	 */
	public HttpTools(InfoApplication iApplication,String method
			,Map<String,String> param){
		ia = iApplication;
		methodName = method;
		params = param;
		// Requests default to GET. Only the constructor that takes a RequsetType can select POST.
		reqType = RequsetType.GET;
		error = new ServerError();
	}
	
	public HttpTools(Context ctx,InfoApplication iApplication,String method
			,Map<String,String> param){
		ia = iApplication;
		methodName = method;
		params = param;
		reqType = RequsetType.GET;
		nowCtx = ctx;
		error = new ServerError();
	}
	
	public HttpTools(Context ctx, InfoApplication iApplication,String method
			,Map<String,String> param, boolean isAgainHttp){
		ia = iApplication;
		methodName = method;
		params = param;
		reqType = RequsetType.GET;
		nowCtx = ctx;
		error = new ServerError();
		this.isAgainHttp = isAgainHttp;
	}
	/**
	 * HttpTools带提请求方式的构造函数
	 * @param iApplication	应用程序类
	 * @param method		方法名
	 * @param param			请求参数，无的情况下传个空的
	 * @param type			请求方式
	 */
	public HttpTools(InfoApplication iApplication,String method
			,Map<String,String> param,RequsetType type){
		ia = iApplication;
		methodName = method;
		params = param;
		reqType = type;
		error = new ServerError();
	}
	/**
	 * 配置自定义服务器路径（一般不调用，采用默认路径）
	 * @param serverPath	服务器路径
	 * @param plugIn		连接组件
	 */
	public void setCustomServerPath(String serverPath,String plugIn)
	{
		// Leaving these null lets splicingURL fill in the defaults from ia on first use.
		this.serverPath = serverPath;
		this.plugIn = plugIn;
	}
	
	/**
	 * 向服务器请求服务并获取结果
	 * @param type	获取数据的类型
	 * @return		返回数据的结果集
	 */
	public Result getResult(GetResultType type)
	{
		Result res = new Result();
		String result = doRequset();
		switch(type)
		{
		case String:
			// Any non-null reply counts as success, including the timeout marker "-100", which
			// doRequset passes through unchanged.
			if(result != null)
			{
				res.setResultStr(result);
				res.setIsSuccess(true);
			}
			else
			{
				res.setIsSuccess(false);
				res.setErrMsg(error);
			}
			break;
		case DataSet:
			DataSet data = null;
			try {
			    // A literal "null" reply (any case) gives an empty DataSet, and so does a decode
			    // that returns null or "null". Only a null result or an exception during decoding
			    // or parsing leaves data null and the call failed.
			    if(result != null && !result.equalsIgnoreCase("null")) {
			        String json = JsonTools.result2Json(result);
			        if(json != null && !json.equalsIgnoreCase("null")) {
			             data = new DataSet(json);
			           } else {
                         data = new DataSet("{}");
                       } 
			    } else if(result != null && result.equalsIgnoreCase("null")) {
			             data = new DataSet("{}");
			    }
				
			} catch (Exception e) {
				// Decoding and parsing failures are classified as ErrD and replace whatever
				// doRequset recorded.
				disposeException(ErrorType.ErrD,e);
			}
			if(data != null) 
			{
				res.setResultDs(data);
				res.setIsSuccess(true);
			} 
			else
			{
				res.setIsSuccess(false);
				res.setErrMsg(error);
			}
			break;
		}
		return res;
	}
	
	/**
	 * 提交请求给服务器
	 * @return 获取数据，可能为空
	 */
	private String doRequset()
	{
		String result = null;
		boolean hasNetWork;
		// Uses the caller's Context when one was given. Both branches only ask ConnectivityManager
		// whether a network is active or connecting.
		if(this.nowCtx != null) {
			hasNetWork = PhoneHelper.isNetworkConnected(nowCtx);
		} else {
			hasNetWork = PhoneHelper.isNetworkConnected(ia);
		}
		if(hasNetWork)
		{
			String path = splicingURL();
			try
			{
				// requsetServer never returns null: an empty body makes readLine return null,
				// equalsIgnoreCase then throws, and the catch turns that into "-101". So result
				// here always holds a string.
				result = requsetServer(path);
				// "-100"（超时）原样返回，"-101"（出错）置空
				if(result.equals("-101"))
				{
					result = null;
				}
			}
			catch(Exception e)
			{
				disposeException(ErrorType.ErrB,e);
				result = null;
			}
		}
		else
		{
			// Passing a null exception makes disposeErrA report NO_NETWORK_FOUND.
			disposeException(ErrorType.ErrA,null);
		}
		return result;
	}
	
	/**
	 * 请求服务器并获取返回数据得到字符串数据
	 * @param path 请求的URL路径
	 * @return 服务器返回的字符串数据
	 */
	private String requsetServer(String path){
		String result = null;

		HttpURLConnection conn = null;
		BufferedReader br = null;
		InputStreamReader isr = null;
		
		Log.e("httpUrl:", "  "+path);
		
		try
		{
			URL url = new URL(path);
			conn = (HttpURLConnection)url.openConnection();
			// Both timeouts are in milliseconds: 20 s to read and 300 s to connect.
			conn.setReadTimeout(20000);
			// Streams in 2048-byte chunks. Parameters travel in the URL query even for POST, since
			// no body is written.
			conn.setChunkedStreamingMode(1024*2);
			if(reqType ==RequsetType.POST){
				conn.setRequestMethod("POST");
			}
			conn.setConnectTimeout(300000);
			// getResponseCode carries out the request. Any status other than 200 is recorded as
			// ErrB with the HTTP code, and the method returns "-101".
			int responseCode = conn.getResponseCode();
			if(responseCode!=HttpURLConnection.HTTP_OK){
				disposeException(ErrorType.ErrB,responseCode);
				return "-101";
			}
			
			isr = new InputStreamReader(conn.getInputStream());
			br = new BufferedReader(isr);
			// Only the first line of the body is read, so a multi-line reply is cut at its first
			// line break.
			result = br.readLine();

			// The server codes "-101" and "-102" are recorded as ErrC with their numeric value,
			// and both leave as "-101". For example, a reply of "-102" gives errCode -102 and
			// result "-101".
			if(result.equalsIgnoreCase("-101")||result.equalsIgnoreCase("-102"))
			{
				int serverCode = Integer.parseInt(result);
				disposeException(ErrorType.ErrC,serverCode);
				result = "-101";
			}
		}
		catch (ConnectTimeoutException e)
		{
			 // Timeouts yield "-100", which doRequset keeps; it turns only "-101" into null.
			 result = "-100";
			 disposeException(ErrorType.ErrA,e);
		}
		catch (SocketTimeoutException e2)
		{
			 result = "-100";
			 disposeException(ErrorType.ErrA,e2);
		}
		catch (Exception e)
		{
			disposeException(ErrorType.ErrB,e);
			result = "-101";
		}
		// Cleanup runs after the try/catch. A failure while closing turns even a good reply into
		// "-101".
		try
		{
			if(br != null){
				br.close();
			}
			if(isr != null){
				isr.close();
			}
			if(conn != null){
				conn.disconnect();
			}
		}
		catch(IOException e)
		{
			result = "-101";
			disposeException(ErrorType.ErrB,e);
		}
		return result;
	}
	
	/**
	 * 对Exception进行分析处理
	 * @param et	错误类型
	 * @param e		捕获到的异常
	 */
	private void disposeException(ErrorType et, Exception e)
	{
		error.setException(e);
		error.setErrType(et);
		// The network is checked again here through ia, and a lost network overrides the per-type
		// mapping. ErrC has no case because server codes go through the int overload.
		if(!PhoneHelper.isNetworkConnected(ia))
		{
			error.setExcType(ExceptionType.NO_NETWORK_FOUND);
		}
		else
		{
			switch(et)
			{
			case ErrA:
				error.setExcType(disposeErrA(e));break;
			case ErrB:
				error.setExcType(disposeErrB(e));break;
			case ErrD:
				error.setExcType(disposeErrD(e));break;
			}
		}
	}
	
	/**
	 * 对服务器代码异常进行分析处理
	 * @param et	错误类型
	 * @param code	服务器返回的错误代码
	 */
	private void disposeException(ErrorType et, int code)
	{
		// Sets the code and SERVER_RETURN_CODE, but does not touch the stored exception.
		error.setErrType(et);
		error.setErrCode(code);
		error.setExcType(ExceptionType.SERVER_RETURN_CODE);
	}

	/**
	 * 处理ErrA错误，返回结果异常类型
	 * @param e 异常
	 * @return	异常的原因是
	 */
	private ExceptionType disposeErrA(Exception e)
	{
		// A null exception means doRequset found no network before trying to connect.
		if(e == null)
		{
			return ExceptionType.NO_NETWORK_FOUND;
		}
		else
		{
			if(e instanceof ConnectTimeoutException)
			{
				return ExceptionType.CONNECT_TIME_OUT;
			}
			else if(e instanceof SocketTimeoutException)
			{
				return ExceptionType.SOCKET_TIME_OUT;
			}
			else
			{
				return ExceptionType.OTHER_ERROR;
			}
		}
	}

	/**
	 * 处理ErrB错误，返回异常结果类型
	 * @param e 异常
	 * @return 异常的原因是
	 */
	private ExceptionType disposeErrB(Exception e)
	{
		// ConnectException, MalformedURLException and UnsupportedEncodingException are all
		// IOException subclasses, so they must be tested before the general IOException branch.
		if(e instanceof ConnectException)
		{
			return ExceptionType.CONNECT_ERROR;
		}
		else if(e instanceof MalformedURLException)
		{
			return ExceptionType.MALFORMED_URL_ERROR;
		}
		else if(e instanceof UnsupportedEncodingException)
		{
			return ExceptionType.UNSUPPORTED_ENCODING_ERROR;
		}
		else if(e instanceof IOException)
		{
			return ExceptionType.DATA_IO_ERROR;
		}
		else
		{
			return ExceptionType.OTHER_ERROR;
		}
	}
	

	/**
	 * 处理ErrD，数据格式转换错误，返回异常结果类型
	 * @param e 异常
	 * @return 异常的原因是
	 */
	private ExceptionType disposeErrD(Exception e)
	{
		// DataFormatException comes from inflating the reply, and JSONException from parsing.
		// UnsupportedEncodingException is an IOException, so it is tested before that branch.
		if(e instanceof DataFormatException)
		{
			return ExceptionType.DATA_CANT_FORMAT;
		}
		else if(e instanceof UnsupportedEncodingException)
		{
			return ExceptionType.UNSUPPORTED_ENCODING_ERROR;
		}
		else if(e instanceof JSONException)
		{
			return ExceptionType.JSON_ERROR;
		}
		else if(e instanceof IOException)
		{
			return ExceptionType.DATA_IO_ERROR;
		}
		else
		{
			return ExceptionType.OTHER_ERROR;
		}
	}
	
	/**
	 * 公开获取HttpTools请求的URL
	 * @return 返回请求的URL
	 */
	public String getRequestURL()
	{
		// Builds the same URL a request would use, and as a side effect stores the default
		// serverPath and plugIn.
		String path = splicingURL();
		return path;
	}
	
	/**
	 * 拼接请求的URL
	 * @return 拼接好的字符串请求URL
	 */
	private String splicingURL()
	{
		StringBuffer url = new StringBuffer();
		if(serverPath==null)
		{
			// Defaults are cached in the fields, so later calls on this instance reuse them
			// without asking ia again.
			serverPath = ia.getSERVER_PATH();
		}
		if(plugIn==null)
		{
			plugIn = ia.PLUG_PATH;
		}
		url.append(serverPath);
		url.append(plugIn);
		url.append(methodName);
		if(params!=null && params.size()>0){
			int index = 0;
			url.append("?");
			for(Map.Entry<String,String> entry:params.entrySet()){
				String key = entry.getKey();
				String val = entry.getValue();
				// A key containing the ENCODE marker has the marker removed and its value appended
				// as given. Other values become "" when null or "null" and are then URL-encoded.
				// For example, {"name":"a b", "id**dontNeedUnCode":"1/2"} gives name=a+b and
				// id=1/2, in the map's iteration order.
				if(key.indexOf(ENCODE)!=-1)
				{
					key = key.replace(ENCODE, "");
				}
				else
				{
					if(val == null||val.equalsIgnoreCase("null")) val ="";
					val = URLEncoder.encode(val);
				}
				url.append(key);	//带标记的key去掉标记，其值不做URL编码
				url.append("=");
				url.append(val);
				index++;
				// Counting entries puts "&" only between pairs, so there is no trailing separator.
				if(index<params.size()){
					url.append("&");
				}
			}
		}
		return url.toString();
	}
}
