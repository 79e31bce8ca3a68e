/*
 * Static helpers around Android system services: playing a notification sound, reporting network
 * availability and type, reading the device id, sending SMS, listing gallery images, and decoding
 * a reduced bitmap. Each method takes what it needs as arguments and keeps no state between calls.
 * HttpTools calls isNetworkConnected before each request, and getNetworkType returns the byte
 * codes defined in StrVar.
 */
package com.daldedex.oa.base.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.daldedex.oa.message.entity.ImageAdjunct;

import java.util.ArrayList;
import java.util.List;

/**
 * 与手机设备交互的辅助控件
 */
public class PhoneHelper
{
	/**
	 * 从当前类播放系统提示音
	 * @param context
	 * @return 固定返回0
	 */
	public static int PlaySound(Context context){
		NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification nt = new Notification();
		// The sound is an android.resource URI built from the package name and a numeric resource
		// id.
		nt.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131034112");
		// The id is fixed at 1, so each call replaces the notification posted by the previous one.
		mgr.notify(1, nt);

		return 0;
	}
	/**
	 * 判断当前的网络是否可用
	 * @param context
	 * @return 有可用或正在连接的网络时为true
	 */
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, which gives false.
		return ni != null && ni.isConnectedOrConnecting();
	}
	
	public static byte getNetworkType(Context context)
	{
		byte netType = StrVar.NETWORK_NULL;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null)
		{
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE)
			{
				String extraInfo = networkInfo.getExtraInfo();
				// A mobile network with empty extra info stays NETWORK_NULL. Any name other than
				// cmnet, compared without case, counts as CMWAP. Types other than mobile and Wi-Fi
				// also give NETWORK_NULL.
				if (!StringUtils.isEmpty(extraInfo))
				{
					if (extraInfo.toLowerCase().equals("cmnet"))
					{
						netType = StrVar.NETWORK_MOBILE_CMNET;
					}
					else
					{
						netType = StrVar.NETWORK_MOBILE_CMWAP;
					}
				}
			}
			else if (nType == ConnectivityManager.TYPE_WIFI)
			{
				netType = StrVar.WIFI;
			}
		}
		return netType;
	}
	
	/**
	 * 获取手机的IMEI号
	 * @param context
	 * @return 本机IMEI号
	 */
	public static String getPhoneIMEI(Context context)
	{
		String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		return imei;
	}
	
	/**
	 * 通过本地电话发送手机短信
	 * @param phones	收信人数组，格式使用“姓名@手机号”表示
	 * @param content	短信信息内容，短信有长度限度，超过的部分将被自动丢弃
	 */
	public static void sendSmsByPhone(String[] phones,String content)
	{
		 SmsManager sms = SmsManager.getDefault(); 
		 for(String s : phones) {
			 // Each entry is split on "@" and sent only when there are exactly two parts, to the
			 // part after the "@". For example, "a@123" goes to 123, while "123" and "a@b@123" are
			 // skipped.
			 String[] number = s.split("@");
			 if(number.length == 2){
				 if(content.length()>70)
				 {
					 // content is cut to its first 70 characters, and the shortened text is used
					 // for every later recipient too.
					 content = content.substring(0, 70);
				 }
				 sms.sendTextMessage(number[1], null, content, null, null); 
			 }
		 }
	}
	/**
	 * 通过本地电话发送手机短信
	 * @param phone		接受号码，格式使用“姓名@手机号”表示单个手机号
	 * @param content	短信信息内容，短信有长度限度，超过的部分将被自动丢弃
	 */
	public static void sendSmsByPhone(String phone,String content)
	{
		// Wraps the single recipient in an array so the same parsing and truncation apply.
		String[] phones = new String[1];
		phones[0] = phone;
		sendSmsByPhone(phones,content);
	}
	
	/**
	 * 获取相册中的图片路径
	 * @param cont
	 * @return 首项为拍照按钮，其后为相册图片
	 */
	public static List<ImageAdjunct> getNaviteImage(Context cont){
		List<ImageAdjunct> result = new ArrayList<ImageAdjunct>();
		ImageAdjunct shootingBtn = new ImageAdjunct();
		// The first entry is a placeholder with a fixed name and the path "sys/shootImg", which
		// sets it apart from real images.
		shootingBtn.setFileName("拍照");
		shootingBtn.setFilePath("sys/shootImg");
		result.add(shootingBtn);
		ContentResolver cr = cont.getContentResolver();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        // Sorted by date_added descending, so the newest images come right after the placeholder.
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "date_added desc");
        
        if (cur.moveToFirst()) {
            int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int photoNameIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            
            do {
                cur.getString(photoIDIndex);
                String name = cur.getString(photoNameIndex);
                String path = cur.getString(photoPathIndex);
                ImageAdjunct iAdjunct = new ImageAdjunct();
                iAdjunct.setFileName(name);
                iAdjunct.setFilePath(path);
                result.add(iAdjunct);
            } while (cur.moveToNext());
        }
        return result;
	}
	
	/**
	 * 压缩图片大小
	 * @param path 图片文件路径
	 * @return 压缩后的图片，出错时为null
	 */
	public static Bitmap compressBitMapSize(String path){
		Bitmap bp = null;
		try{
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // This first decode only fills outWidth and outHeight; with inJustDecodeBounds set, no
            // pixels are loaded.
            newOpts.inJustDecodeBounds = true;
            bp = BitmapFactory.decodeFile(path,newOpts);
            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            float hh = 140f;
            float ww = 140f;
            int be = 1;
            // The sample size comes from the longer side over 140; for example, 1400x700 gives 10.
            // For a square image the width is used.
            if (w >= h && w > ww) {
                be = (int) (newOpts.outWidth / ww);
            }else if (w < h && h > hh) {
                be = (int) (newOpts.outHeight / hh);
            }
            if (be <= 0){
                be = 1;
            }
            newOpts.inSampleSize = be;
            // The second decode applies the sample size, so the returned bitmap is reduced by that
            // factor.
            bp = BitmapFactory.decodeFile(path,newOpts);
		}catch(Exception ex){
			// Any failure is printed and reported to the caller as null.
			ex.printStackTrace();
			try{
				return null;
			}catch(Exception e){}
		}
		return bp;
	}
}
