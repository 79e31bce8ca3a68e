package com.daldedex.oa.base.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * json辅助类
 */

public class JsonTools {
	
	public static byte[] decodeStr(String target){

		// Base64.DEFAULT tolerates line breaks in the input; an input that cannot be decoded
		// throws IllegalArgumentException, which result2Json turns into a null return.
		byte[] data =  Base64.decode(target, Base64.DEFAULT);
		
		return data;
	}
	
	 /**
	  * 请求到的字符串转Json
     * @param read	读取到的字符串
     * @return		返回解析后的Json格式
     * @throws		DataFormatException
     * @throws		UnsupportedEncodingException
     * @throws		IOException
	 */
	public static String result2Json(String read) throws
			DataFormatException,
			UnsupportedEncodingException,
			IOException{
		
		String s = null;
		
		byte[] data;
		
		try{
			data = decodeStr(read);
		}catch(Exception e){
			return s;
		}
		
		if(data == null || data.length <= 0){
			
			return s;
			
		}
		
		byte[] buf = new byte[1024];
		
		Inflater mInflater = new Inflater();
		
		mInflater.setInput(data);
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		// inflate returns 0 when it needs more input; with truncated data finished() never becomes
		// true, so that case is reported as a DataFormatException.
		while (!mInflater.finished()) {
			
			int len = mInflater.inflate(buf);
			
			if (len == 0 && (mInflater.needsInput() || mInflater.needsDictionary())) {
				mInflater.end();
				throw new DataFormatException("incomplete compressed data");
			}
			
			out.write(buf, 0, len);
			
		}
		
		// The inflated bytes are read as GBK text, so the server must compress GBK-encoded text.
		s = new String(out.toByteArray(), "GBK");
		
		out.close();
		
		mInflater.end();
		
		return s;
		
	}
	
}
