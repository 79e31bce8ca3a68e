/*
 * Inflates zlib-compressed bytes in a single pass, 1 KB at a time, into a byte stream, then
 * decodes the whole result as GBK.
 */
package com.daldedex.oa.message.helper;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * 解压服务器返回的数据（已经过 Base64 解码的 zlib 字节）。
 */
public class ZipHelper {

	/**
	 * 解压为 GBK 文本（与 JsonTools.result2Json 相同的格式）。
	 * 数据不完整或不是 zlib 格式时返回 "null"，与服务器表示"无数据"的回复相同。
	 */
	public static String unZipByteToString(byte[] data) {
		Inflater inflater = new Inflater();
		try {
			inflater.setInput(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Ends normally once the inflater reaches the end of the compressed stream.
			while (!inflater.finished()) {
				int len = inflater.inflate(buf);
				// A zero-byte result while the inflater needs more input (data cut short) or a
				// preset dictionary cannot make progress, so the loop stops instead of spinning.
				if (len == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buf, 0, len);
			}
			// Leaving the loop without finished means the data ended early.
			if (!inflater.finished()) {
				return "null";
			}
			return new String(out.toByteArray(), "GBK");
		} catch (DataFormatException e) {
			e.printStackTrace();
			return "null";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "null";
		} finally {
			// end frees the inflater's native memory on every path, including the early returns
			// and the exceptions.
			inflater.end();
		}
	}
}
