/*
 * Covers composing from the message home: a recipient is picked through pickOne, text is typed,
 * the gallery photo is attached through attachPhoto, and the send goes through the upload dialog.
 * The stored message is then found by its text in the server's Info table. Its InfoNo is used to
 * read the InfoMan and InfoAttach rows, and the last SMS recorded by the shadow SmsManager must
 * read "<InfoNo>@<text>". The second test presses Send before any recipient exists and expects the
 * send to complete once the picker returns one.
 */
package com.daldedex.oa.message.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.daldedex.oa.base.widget.UploadProgressDialog;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Map;

import oa.OaServer;

/** Compose and send from the message home: pick a recipient, write, attach a photo from the gallery, send. */
public class InfoSendTest extends MessageTestCase {

	@Test
	public void sendsAMessageWithAPhotoAndTextsTheOfflineRecipient() throws Exception {
		// Writes a file with that content and registers the gallery provider, so the attach flow
		// has exactly one photo to choose.
		photoInGallery("photo.jpg", "JPEG-DATA");
		MessageMainActivity home = openHome("LI", "li123");
		click(home, R.id.msg_main_add_rel);
		pickOne(home, "WANG");

		InfoSend send = follow(home, InfoSend.class);
		assertEquals("王芳", ((TextView) send.findViewById(R.id.send_msg_title_mans)).getText().toString());
		type(send, R.id.editMan, "周报请查收");
		attachPhoto(send);
		assertEquals("1", ((TextView) send.findViewById(R.id.adjunct_count)).getText().toString());

		// Send opens the upload progress screen. Its result must be handed back before the compose
		// screen finishes, with result code 1.
		click(send, R.id.bt_SendMessage);
		UploadProgressDialog upload = follow(send, UploadProgressDialog.class);
		returnResult(send, upload);
		waitUntil(send::isFinishing);
		assertEquals(1, shadowOf(send).getResultCode());

		// The message is located by its text; its InfoNo keys both the recipient row and the
		// attachment row, whose Content must equal the file's bytes.
		Map<String, String> info = OaServer.find("Info", "InfoText", "周报请查收");
		String no = info.get("InfoNo");
		assertEquals("4", OaServer.find("InfoMan", "InfoNo", no).get("ManNo"));
		Map<String, String> attach = OaServer.find("InfoAttach", "InfoNo", no);
		assertEquals("photo.jpg", attach.get("AttachName"));
		assertEquals("JPEG-DATA", attach.get("Content"));
		// The SMS goes to the recipient's listed number, and its body is the message number, "@",
		// then the text.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800000003", sms.getDestinationAddress());
		assertEquals(no + "@周报请查收", sms.getText());

		// back in the message home, the sent message is listed with its attachment
		returnResult(home, send);
		ListView list = (ListView) home.findViewById(R.id.listView1);
		// Clicking the text beside checkBox1 toggles it. While it is ticked only unconfirmed
		// messages show, so it is unticked here to let the sent message be listed.
		if (((CheckBox) home.findViewById(R.id.checkBox1)).isChecked()) click(home, R.id.info_get_send_txt);
		waitUntil(() -> column(list, "InfoNo").contains(no));
		// Rows are matched by InfoNo rather than by position, since the list also holds earlier
		// messages; the AdJunctNo column counts attachments.
		int row = column(list, "InfoNo").indexOf(no);
		assertEquals("1", column(list, "AdJunctNo").get(row));
		tapRow(list, row);
		// MENU_ADJUNCTNO matches the menu entry's tag. It opens the attachment screen, whose
		// single row must name the file.
		menu("MENU_ADJUNCTNO");
		AccessoryActivity files = follow(home, AccessoryActivity.class);
		ListView rows = (ListView) files.findViewById(R.id.accaccessory_lv);
		waitRows(rows, 1);
		assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("photo.jpg"));
	}

	@Test
	public void sendTappedBeforeARecipientIsPickedSendsOnceOneIs() throws Exception {
		photoInGallery("photo.jpg", "JPEG-DATA");
		login("LI", "li123");
		// InfoSend is opened directly with the session's user mark and an empty NearManNos, so no
		// recipient is set when Send is pressed.
		InfoSend send = open(InfoSend.class, new Intent().putExtra("UserMark", ((InfoApplication) app()).getUserMarkNo()).putExtra("NearManNos", ""));
		type(send, R.id.editMan, "周报请查收");
		attachPhoto(send);
		click(send, R.id.bt_SendMessage);
		// Pressing Send without a recipient started the picker. After pickOne returns one the
		// screen must still be open, because the send continues through the upload dialog.
		pickOne(send, "WANG");
		assertFalse(send.isFinishing()); // it waits for its send

		returnResult(send, follow(send, UploadProgressDialog.class));
		waitUntil(send::isFinishing);
		assertEquals(1, shadowOf(send).getResultCode());
		String no = OaServer.find("Info", "InfoText", "周报请查收").get("InfoNo");
		assertEquals("JPEG-DATA", OaServer.find("InfoAttach", "InfoNo", no).get("Content"));
		assertEquals(no + "@周报请查收", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}
}
