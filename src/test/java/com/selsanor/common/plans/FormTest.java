/*
 * Tests the form module end to end. A staff member creates a form: the customer comes back from
 * the search page through the bridge, a form is chosen, a tag is scanned from a synthetic camera
 * frame, and a remark is typed. The form is then listed, signed on its detail page, and approved
 * by a manager, after which the staff member's list shows it as approved. A second test checks
 * that reset clears the customer and the remark, and that submit validates the customer first and
 * the form second. `pickCustomer`, `scan`, `field` and `draw` stand in for user actions the
 * screens would otherwise need.
 */
package com.selsanor.common.plans;

import static com.selsanor.common.TestSupport.*;
import static com.selsanor.common.plans.Plans.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.selsanor.common.AppTestRunner;
import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.form.FormApprovalList;
import com.selsanor.common.activity.form.FormCreate;
import com.selsanor.common.activity.form.FormCustomerSearch;
import com.selsanor.common.activity.form.FormDetail;
import com.selsanor.common.activity.form.FormList;
import com.selsanor.common.activity.form.FormSign;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.MyTools;
import com.solnodor.zxing.CaptureActivity;
import com.solnodor.zxing.ZXingConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormTest {

	@Test
	public void formWithAScannedTagIsListedSignedAndApproved() throws Exception {
		TestSupport.login(STAFF, STAFF_PWD);
		FormList list = openModule(14, FormList.class);
		action(list, 0);
		Intent createReq = TestSupport.nextStarted(FormCreate.class);
		FormCreate create = open(FormCreate.class, createReq);
		// customer: the search page (source 3) returns the pick through the bridge
		tap(create, R.id.itemview_customer);
		Intent searchReq = TestSupport.nextStarted(FormCustomerSearch.class);
		FormCustomerSearch search = open(FormCustomerSearch.class, searchReq);
		// The search page is opened with the current location and source 3.
		assertTrue(loaded(search).contains("object/search?loc=") && loaded(search).contains("&source=3"));
		assertTrue(fetch(loaded(search)).contains("data-id=\"502\" data-name=\"好邻居便利店\""));
		// The bridge call hands the picked id and name back as the search screen's result.
		bridge(search).sendObid("502", "好邻居便利店");
		deliver(create, searchReq, search);
		tap(create, R.id.itemview_form);
		choose(1);
		// tag: scanned from a camera frame
		String tag = "FX-" + System.nanoTime();
		item(create, R.id.itemview_biaoshi).getRightButton().performClick();
		Intent scanReq = TestSupport.nextStarted(CaptureActivity.class);
		// The scan screen must decode the frame and finish with the success result code.
		CaptureActivity scan = scan(scanReq, tag);
		assertEquals(ZXingConstant.ResultCodeSuc, shadowOf(scan).getResultCode());
		deliver(create, scanReq, scan);
		assertEquals(tag, item(create, R.id.itemview_biaoshi).getMiddleText());
		item(create, R.id.itemview_remark).getMiddleEditText().setText("周末促销");
		create.findViewById(R.id.btn_submit).performClick();
		// Submitting runs until the create screen finishes, so the test waits for that.
		TestSupport.waitFor(create::isFinishing);
		assertEquals("创建业务表单成功!", ShadowToast.getTextOfLatestToast());
		deliver(list, createReq, create);
		// The list reloads after the result is delivered; the newest row must be this customer's.
		TestSupport.waitFor(() -> !rows(list).isEmpty() && "好邻居便利店".equals(rows(list).get(0).get("obname")));
		HashMap<String, Object> row = rows(list).get(0);
		assertEquals("促销申请表", row.get("fname"));
		assertEquals("待审核", row.get("status_cn"));
		int frId = (Integer) row.get("fr_id");

		// its page shows the tag; the page asks for the signature through the bridge
		tapRow(list.findViewById(R.id.listview), "fr_id=" + frId);
		FormDetail detail = openStarted(FormDetail.class);
		// The staff member's view of the detail page uses mode 1.
		assertTrue(loaded(detail).contains("form/detail?&fr_id=" + frId + "&mode=1&status=1"));
		String page = fetch(loaded(detail));
		assertTrue(page.contains(tag) && page.contains("周末促销") && page.contains("callFormSign"));
		bridge(detail).callFormSign("{\"fr_id\":" + frId + ",\"sid\":0,\"mode\":1}");
		Intent signReq = TestSupport.nextStarted(FormSign.class);
		// `visible()` attaches the screen to a window, so the drawing board is laid out and has a
		// size, which `draw` checks.
		FormSign sign = Robolectric.buildActivity(FormSign.class, signReq).setup().visible().get();
		idle();
		draw(sign.findViewById(R.id.drawingBoardView));
		sign.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(sign::isFinishing);
		deliver(detail, signReq, sign);
		int pid = shadowOf(sign).getResultIntent().getIntExtra("pid", 0);
		// The page is told the signature's pid through `signResult`.
		assertEquals("javascript:signResult(" + pid + ",1,0)", loaded(detail));
		// The group captures the image path without its leading slash, because `base()` supplies
		// the prefix.
		Matcher img = Pattern.compile("<img src=\"/([^\"]+)\"").matcher(fetch(MyTools.getFullApi(app(),
				"form/detail?&fr_id=" + frId + "&mode=1&status=1")));
		assertTrue(img.find());
		byte[] jpeg = fetchBytes(TestSupport.server().base() + img.group(1));
		// A JPEG starts with the bytes FF D8; more than 100 bytes shows it is not an empty image.
		assertTrue(jpeg.length > 100 && (jpeg[0] & 0xff) == 0xFF && (jpeg[1] & 0xff) == 0xD8);

		// the manager approves it on its page
		TestSupport.login(MANAGER, MANAGER_PWD);
		FormList mlist = openModule(14, FormList.class);
		action(mlist, 1);
		FormApprovalList approvals = openStarted(FormApprovalList.class);
		tapRow(approvals.findViewById(R.id.listview), "fr_id=" + frId);
		Intent mdetailReq = TestSupport.nextStarted(FormDetail.class);
		FormDetail mdetail = open(FormDetail.class, mdetailReq);
		// The manager's view of the same form uses mode 2.
		assertTrue(loaded(mdetail).contains("&mode=2&status=1"));
		Matcher approve = Pattern.compile("href=\"/([^\"]+)\">通过").matcher(fetch(loaded(mdetail)));
		assertTrue(approve.find());
		// The href is HTML-escaped, so `&amp;` is turned back into `&` before the link is fetched.
		assertTrue(fetch(TestSupport.server().base() + approve.group(1).replace("&amp;", "&")).contains("closeWindow"));
		bridge(mdetail).closeWindow("{\"refresh\":true}");
		deliver(approvals, mdetailReq, mdetail);
		// The approved form drops out of the manager's pending list.
		TestSupport.waitFor(() -> rows(approvals).stream().noneMatch(r -> r.get("fr_id").equals(frId)));
		TestSupport.login(STAFF, STAFF_PWD);
		// Back as the staff member, the form is listed as approved.
		assertTrue(DataProvider.formList(app(), 2, 1).stream()
				.anyMatch(r -> r.get("fr_id").equals(frId) && "已通过".equals(r.get("status_cn"))));
	}

	@Test
	public void resetClearsCustomerAndRemarkSoNeitherIsSent() throws Exception {
		TestSupport.login(STAFF, STAFF_PWD);
		FormCreate create = Robolectric.buildActivity(FormCreate.class).setup().get();
		pickCustomer(create, "501", "华联超市");
		tap(create, R.id.itemview_form);
		choose(0);
		item(create, R.id.itemview_remark).getMiddleEditText().setText("旧备注");
		// The action button resets the create screen.
		action(create);
		assertEquals("请选择", item(create, R.id.itemview_customer).getMiddleText());
		assertEquals("", item(create, R.id.itemview_remark).getMiddleText());
		create.findViewById(R.id.btn_submit).performClick();
		// With no customer, submit stops at the customer check.
		assertEquals("请选择客户对象", ShadowToast.getTextOfLatestToast());
		pickCustomer(create, "503", "京城商贸");
		create.findViewById(R.id.btn_submit).performClick();
		// The reset also cleared the form choice, so the next check fails on the form.
		assertEquals("请选择表单", ShadowToast.getTextOfLatestToast());
		tap(create, R.id.itemview_form);
		choose(2);
		create.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(create::isFinishing);
		// The first row of the staff member's list is taken as the form just sent.
		HashMap<String, Object> sent = DataProvider.formList(app(), 1, 1).get(0);
		assertEquals("京城商贸", sent.get("obname"));
		assertEquals("", sent.get("fr_remark"));
	}

	static void pickCustomer(FormCreate create, String obId, String obName) {
		tap(create, R.id.itemview_customer);
		// The result is delivered straight to the create screen without running the search screen;
		// `nextStarted` still consumes the start request.
		shadowOf(create).receiveResult(TestSupport.nextStarted(FormCustomerSearch.class), Activity.RESULT_OK,
				new Intent().putExtra("obId", obId).putExtra("obName", obName));
	}

	/** Runs the scan screen and hands its camera one preview frame showing a QR code of text. */
	static CaptureActivity scan(Intent req, String text) throws Exception {
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, req).setup().get();
		// Calling `surfaceCreated` by hand opens the camera that the next lines read from the
		// camera manager.
		scan.surfaceCreated(((SurfaceView) scan.findViewById(com.solnodor.zxing.R.id.preview_view)).getHolder());
		Object manager = field(scan, "cameraManager");
		Camera camera = (Camera) field(manager, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR code is a square as large as the shorter side of the preview.
		int w = size.width, h = size.height, side = Math.min(w, h);
		BitMatrix qr = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// The frame holds w*h luminance bytes followed by w*h/2 chroma bytes, the size of a 4:2:0
		// preview frame; the chroma bytes stay 0.
		byte[] frame = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// This centres the code: at 640x480 the side is 480 and the code starts 80 pixels
				// from the left edge and 0 from the top.
				int qx = x - (w - side) / 2, qy = y - (h - side) / 2;
				boolean dark = qx >= 0 && qy >= 0 && qx < side && qy < side && qr.get(qx, qy);
				// Dark modules are luminance 0 and every other pixel is 255.
				frame[y * w + x] = (byte) (dark ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// The screen finishes once it has decoded the frame.
		TestSupport.waitFor(scan::isFinishing);
		return scan;
	}

	/**
	 * `getDeclaredField` looks only at the runtime class itself, so a field declared in a
	 * superclass throws `NoSuchFieldException`.
	 */
	static Object field(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void draw(android.view.View board) {
		long t = SystemClock.uptimeMillis();
		// One stroke: pressed at (20,20), ten moves to (20+15i, 20+8i) ending at (170,100), then
		// lifted at (180,100), with events 1 ms apart.
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		for (int i = 1; i <= 10; i++) {
			board.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 8, 0));
		}
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 180, 100, 0));
		// A zero width would mean the board was never laid out.
		assertFalse(board.getWidth() == 0);
	}
}
