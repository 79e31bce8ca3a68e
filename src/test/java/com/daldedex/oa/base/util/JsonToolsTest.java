/*
 * Builds a reply the way the OA server encodes it: JSON turned into GBK bytes, deflated, then
 * Base64-encoded. The reply is read back through JsonTools.result2Json and DataSet. In the JSON,
 * FIELD lists the column names separated by dots, rows give values under positional keys F0, F1
 * and so on, and columns named in TextFIELD carry Base64 UTF-8 text. A second test cuts a
 * compressed reply in half and requires a DataFormatException rather than a hang.
 */
package com.daldedex.oa.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.daldedex.oa.base.entity.DataSet;
import com.valbenor.oa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;

/** A DataSet reply, encoded as the OA server encodes it, read back through JsonTools and DataSet. */
@RunWith(RobolectricTestRunner.class)
public class JsonToolsTest {

	static String encode(String json) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// DeflaterOutputStream writes zlib-wrapped deflate data. Closing it on the next lines
		// flushes the final block before the bytes are read.
		DeflaterOutputStream out = new DeflaterOutputStream(bytes);
		out.write(json.getBytes("GBK"));
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	static String b64(String s) throws Exception {
		return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	@Test
	public void readsFieldsAndDecodesTextFields() throws Exception {
		// Only EmpNm is a text field, so F1 is Base64 while F2 (DeptNm) is plain. This checks that
		// decoding applies to the listed columns alone.
		String json = "{\"FIELD\":\"EmpNo.EmpNm.DeptNm\",\"DisplayFIELD\":\"" + b64("编号") + "." + b64("姓名") + "." + b64("部门")
				+ "\",\"TextFIELD\":\"EmpNm\",\"TABLE\":[{\"F0\":\"7\",\"F1\":\"" + b64("张三") + "\",\"F2\":\"办公室\"},"
				+ "{\"F0\":\"8\",\"F1\":\"" + b64("李四") + "\",\"F2\":\"财务部\"}]}";
		DataSet ds = new DataSet(JsonTools.result2Json(encode(json)));
		assertEquals(2, ds.getRecordCount());
		// A fresh DataSet is positioned on its first record, and next moves it to the second.
		assertEquals("7", ds.getFieldValue("EmpNo"));
		assertEquals("张三", ds.getFieldValue("EmpNm"));
		assertEquals("办公室", ds.getFieldValue("DeptNm"));
		ds.next();
		assertEquals("李四", ds.getFieldValue("EmpNm"));
		// the generated resources are the ones the app reads
		assertEquals("消息", RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.icons)[0]);
	}

	@Test
	public void aTruncatedReplyFailsInsteadOfHanging() throws Exception {
		byte[] whole = Base64.decode(encode("{\"FIELD\":\"EmpNo\",\"TABLE\":[{\"F0\":\"7\"}]}"), Base64.DEFAULT);
		// Keeping half of the compressed bytes cuts the stream mid-block, so inflating runs out of
		// input.
		final String cut = Base64.encodeToString(Arrays.copyOf(whole, whole.length / 2), Base64.NO_WRAP);
		// A one-element array lets the lambda report either the result or the exception it caught.
		final Object[] outcome = { "still running" };
		Thread read = new Thread(() -> { // a hang is left behind on this daemon thread
			try {
				outcome[0] = JsonTools.result2Json(cut);
			} catch (Exception e) {
				outcome[0] = e;
			}
		});
		read.setDaemon(true);
		read.start();
		// Waits at most 20 seconds. If reading is still running, outcome stays "still running" and
		// the assertion fails with that text.
		read.join(20000);
		assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof DataFormatException);
	}
}
