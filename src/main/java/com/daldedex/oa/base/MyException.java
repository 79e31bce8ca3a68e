/*
 * Serves two roles: a typed application error and a thread uncaught-exception handler. The static
 * factories sort a caught exception by its class into one of the byte type codes, keep the
 * original as the cause and, for server errors, a response code. showToast turns the type into a
 * localised message string and shows it through UIHelper. A handler instance from
 * getAppExceptionHandler records the default handler at creation and passes every uncaught
 * exception to it. saveErrorLog appends a stack trace to a log file on external storage.
 */
package com.daldedex.oa.base;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.main.ui.WelcomeMainActivity;
import com.valbenor.oa.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.zip.DataFormatException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * 自定义异常处理:收集错误信息
 */
public class MyException extends Exception implements
    Thread.UncaughtExceptionHandler {
  private static final long serialVersionUID = 1L;
  public static final byte NETWORK_NULL = 0x01; // 错误类型：网络问题
  public static final byte CONNECT_ERROR = 0x02; // 错误类型：连接服务器问题
  public static final byte URL_ERROR = 0x03; // 错误类型：URL地址问题
  public static final byte REQUEST_TIMEOUT = 0x04; // 错误类型：请求超时
  public static final byte RESPONSE_TIMEOUT = 0x05; // 错误类型：响应超时
  public static final byte FORMAT_ERROR = 0x06; // 错误类型：格式错误
  public static final byte ENCODING_ERROR = 0x07; // 错误类型：编码错误
  public static final byte JSON_ERROR = 0x08; // 错误类型：JSON解析错误
  public static final byte IO_ERROR = 0x09; // 错误类型：流读写错误
  public static final byte RUN_ERROR = 0x10; // 错误类型：运行异常
  public static final byte SERVER_CODE = 0x11; // 服务器代码
  public static final byte UNKNOW_SERVER = 0x12; //未知服务
  public static final byte SERVER_BUSY = 0x13; //服务器繁忙
  /**
   * 获取全局异常捕捉对象
   */
  public static MyException getAppExceptionHandler() {
    return new MyException();
  }
  /**
   * Set only by the no-argument constructor; typed error instances leave it null.
   */
  private Thread.UncaughtExceptionHandler mDefaultHandler;
  private byte errorType;
  private int responseCode;
  private MyException() {
    mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  }
  /**
   * The cause may be null, as in network(), busy() and server(int).
   */
  private MyException(byte type, int responseCode, Exception excp) {
    super(excp);
    errorType = type;
    this.responseCode = responseCode;
  }
  public int getType() {
    return errorType;
  }
  public int getCode() {
    return responseCode;
  }
  /**
   * A type not matched below, such as the 0 held by handler instances, leaves msg empty, and the
   * empty text is still shown.
   */
  public void showToast(Context ctx) {
    String msg = "";
    switch (getType()) {
    case NETWORK_NULL:
      msg= ctx.getResources().getString(R.string.network_null);
      break;
    case CONNECT_ERROR:
      msg= ctx.getResources().getString(R.string.connect_error);
      break;
    case URL_ERROR:
      msg= ctx.getResources().getString(R.string.url_error);
      break;
    case REQUEST_TIMEOUT:
      msg= ctx.getResources().getString(R.string.request_timeout);
      break;
    case RESPONSE_TIMEOUT:
      msg= ctx.getResources().getString(R.string.response_timeout);
      break;
    case FORMAT_ERROR:
      msg= ctx.getResources().getString(R.string.format_error);
      break;
    case ENCODING_ERROR:
      msg= ctx.getResources().getString(R.string.encoding_error);
      break;
    case JSON_ERROR:
      msg= ctx.getResources().getString(R.string.json_error);
      break;
    case IO_ERROR:
      msg= ctx.getResources().getString(R.string.io_error);
      break;
    case RUN_ERROR:
      msg= ctx.getResources().getString(R.string.run_error);
      break;
    case SERVER_CODE:
      // The server_code string is formatted with the stored response code, so server(500) puts 500
      // into its placeholder.
      msg= ctx.getResources().getString(R.string.server_code, getCode());
      break;
    case UNKNOW_SERVER:
      msg= ctx.getResources().getString(R.string.nuknow_server);
      break;
    case SERVER_BUSY:
      msg= ctx.getResources().getString(R.string.server_busy);
      break;
    }
    UIHelper.showCustomTost(ctx, 2, msg, 0);
  }

  public static MyException network() {
    return new MyException(NETWORK_NULL, 0, null);
  }

  /**
   * Checks run in order, and any exception not matched here is reported as RUN_ERROR.
   */
  public static MyException link(Exception e) {
    if (e instanceof ConnectException)
      return new MyException(CONNECT_ERROR, 0, e);
    if (e instanceof MalformedURLException)
      return new MyException(URL_ERROR, 0, e);
    if (e instanceof JSONException)
      return new MyException(JSON_ERROR, 0, e);
    return run(e);
  }
  public static MyException busy() {
    return new MyException(SERVER_BUSY, 0, null);
  }

  public static MyException server(int code) {
    return new MyException(SERVER_CODE, code, null);
  }

  /**
   * A connect timeout becomes REQUEST_TIMEOUT and a socket read timeout becomes RESPONSE_TIMEOUT;
   * anything else falls through to run.
   */
  public static MyException server(Exception e) {
    if (e instanceof ConnectTimeoutException)
      return new MyException(REQUEST_TIMEOUT, 0, e);
    if (e instanceof SocketTimeoutException)
      return new MyException(RESPONSE_TIMEOUT, 0, e);
    return run(e);
  }

  /**
   * UnsupportedEncodingException and UnknownHostException are both IOException subclasses, so they
   * must be tested before the general IOException check or they would be reported as IO_ERROR.
   */
  public static MyException io(Exception e) {
    if (e instanceof DataFormatException)
      return new MyException(FORMAT_ERROR, 0, e);
    if (e instanceof UnsupportedEncodingException)
      return new MyException(ENCODING_ERROR, 0, e);
    if (e instanceof UnknownHostException)
      return new MyException(UNKNOW_SERVER, 0, e);
    if (e instanceof IOException)
      return new MyException(IO_ERROR, 0, e);
    return run(e);
  }

  public static MyException run(Exception e) {
    return new MyException(RUN_ERROR, 0, e);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    // Passes the exception on unchanged to the handler recorded at construction.
    mDefaultHandler.uncaughtException(thread, ex);
  }

  /**
   * Appends, never overwrites: each call adds a dashed separator with the local time, then the
   * stack trace. The directory is created first if it is missing.
   */
  public void saveErrorLog(Exception excp) {
    String logFileName = "errorlog.txt";
    String logPath = "";
    FileWriter fw = null;
    PrintWriter pw = null;
    try {
      if (Environment.getExternalStorageState().equals(
              Environment.MEDIA_MOUNTED)) {
        String savePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/OSChina/Log/";
        File file = new File(savePath);
        if (!file.exists()) {
          file.mkdirs();
        }
        logPath = savePath +  logFileName;
      }
      // 没有SD卡时不记录错误日志
      if (logPath == "") {
        return;
      }
      File logFile = new File(logPath);
      if (!logFile.exists()) {
        logFile.createNewFile();
      }
      fw = new FileWriter(logFile, true);
      pw = new PrintWriter(fw);
      pw.println("--------------------" + new Date().toLocaleString()
              + "---------------------");
      excp.printStackTrace(pw);
      // The writers are closed here and again in finally; closing an already closed writer has no
      // effect, and the finally block covers the exception path.
      pw.close();
      fw.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (pw != null) {
        pw.close();
      }
      if (fw != null) {
        try {
          fw.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  private View.OnClickListener listen = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.base_cancel:
          MyManager myManager = MyManager.getMyManager();
          Context mCon = myManager.currentActivity();
          Intent intent = new Intent(mCon, WelcomeMainActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          System.exit(0);
          mCon.startActivity(intent);
          break;
        // Calls AppExit on the shared manager, then ends the process with killProcess and
        // System.exit.
        case R.id.base_ok:
          MyManager.getMyManager().AppExit(v.getContext(),false);
          android.os.Process.killProcess(android.os.Process.myPid());
          System.exit(0);
          break;
      }
    }
  };
}
