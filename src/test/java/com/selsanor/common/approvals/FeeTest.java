/*
 * Drives the fee-claim module through its screens the way a user does, using the Flow helpers. A
 * staff member fills FeeCreate and submits it. Reviewers reach the claim through review(), which
 * also stores the approval list it used in the static approvals field. The applicant then checks
 * status and details on FeeList and FeeDetail. Claims are found in every list by their amount
 * text, such as "150.5元". Order matters: result() must hand each finished screen back to its
 * starter before the starter's list is expected to change.
 */
package com.selsanor.common.approvals;

import static com.selsanor.common.TestSupport.*;
import static com.selsanor.common.approvals.Flow.*;
import static com.selsanor.common.approvals.LeaveTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanor.common.AppTestRunner;
import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.fee.FeeApprovalDetail;
import com.selsanor.common.activity.fee.FeeApprovalList;
import com.selsanor.common.activity.fee.FeeApprovalSubmit;
import com.selsanor.common.activity.fee.FeeCreate;
import com.selsanor.common.activity.fee.FeeDetail;
import com.selsanor.common.activity.fee.FeeList;
import com.selsanor.common.view.ItemView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FeeTest {

	/**
	 * Login of the second reviewer; the staff and manager accounts come from the static imports.
	 */
	static final String REVIEWER = "13800000004", REVIEWER_PWD = "222222";

	@Test
	public void claimWithTwoItemsIsApprovedByOneReviewerForwardedToASecondWhoApprovesIt() throws Exception {
		// Module 7 is opened as the staff account; action(list) then starts the creation form.
		FeeList list = module(STAFF, STAFF_PWD, 7, FeeList.class);
		action(list);
		FeeCreate c = openStarted(FeeCreate.class);
		LinearLayout items = (LinearLayout) c.findViewById(R.id.layout_middle);
		// The three item rows are added after the form opens, so nothing is typed until all of
		// them exist.
		TestSupport.waitFor(() -> items.getChildCount() == 3);
		assertEquals("李经理(销售一部)", left(c, R.id.itemview_caishen));
		// With the first money row still empty, submitting only shows this toast.
		assertEquals("请填写交通费", toast(c, R.id.btn_submit));
		// the money field's keyboard offers the decimal point
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				((ItemView) items.getChildAt(0)).getMiddleEditText().getInputType());
		// A value with two decimal points is refused as a format error, and the form stays open.
		money(items, 0, "12.5.1");
		assertEquals("数据格式错误，请检查", toast(c, R.id.btn_submit));
		assertFalse(c.isFinishing());
		money(items, 0, "120.5");
		money(items, 1, "30");
		// Row 2 takes the reason text; rows 0 and 1 hold 120.5 and 30, which total 150.5, the
		// amount the list row shows.
		money(items, 2, "客户拜访");
		item(c, R.id.itemview_remark).getMiddleEditText().setText("三月差旅");
		assertEquals("费用申报创建成功!", done(c, R.id.btn_submit));
		// row() waits until some list line contains the amount, then returns that whole line, so
		// the status text can be checked on it.
		assertTrue(row(list(list), "150.5元").contains("待审核"));

		FeeApprovalDetail d = review(MANAGER, MANAGER_PWD, "150.5元");
		// Kept because the next review() call overwrites approvals with the second reviewer's
		// list.
		FeeApprovalList a = approvals;
		tap(d, R.id.btn_agree);
		// After agree and this choice, the submit screen names the finance reviewer as the next
		// recipient, so the claim is forwarded rather than closed.
		choose(1);
		FeeApprovalSubmit s = openStarted(FeeApprovalSubmit.class);
		assertEquals("钱财务(财务部)", left(s, R.id.itemview_caishen));
		item(s, R.id.itemview_yijian).getMiddleEditText().setText("属实");
		assertEquals("操作成功", done(s, R.id.btn_submit));
		// Delivering RESULT_OK to the detail makes it finish. Passing the detail's result on to
		// the list then makes the claim leave the manager's queue.
		result(d, s);
		assertTrue(d.isFinishing());
		result(a, d);
		TestSupport.waitFor(() -> !texts(list(a)).contains("150.5元"));

		// The second reviewer gets no choice step, and the hint marks this approval as final.
		d = review(REVIEWER, REVIEWER_PWD, "150.5元");
		tap(d, R.id.btn_agree);
		s = openStarted(FeeApprovalSubmit.class);
		assertEquals("并且此次为审批终审", ((TextView) s.findViewById(R.id.tv_approval_purpose_hint)).getText());
		assertEquals("操作成功", done(s, R.id.btn_submit));

		list = module(STAFF, STAFF_PWD, 7, FeeList.class);
		assertTrue(row(list(list), "150.5元").contains("已批准"));
		open(list(list), "150.5元");
		FeeDetail mine = openStarted(FeeDetail.class);
		// The detail loads its history asynchronously, so the test waits for the second reviewer's
		// entry before reading the whole text.
		TestSupport.waitFor(() -> item(mine, R.id.itemview_status).getMiddleText().contains("钱财务 同意"));
		String process = item(mine, R.id.itemview_status).getMiddleText();
		assertTrue(process, process.contains("李经理 同意，转交钱财务复审") && process.contains("属实"));
		// Whitespace is stripped because Flow.text() adds a space after every TextView.
		assertTrue(text(mine.findViewById(R.id.layout_middle)).replaceAll("\\s", "").contains("交通费：120.5元餐费：30元事由：客户拜访"));
		// An approved claim offers no delete button, unlike the rejected claim in the next test.
		assertEquals(View.GONE, mine.findViewById(R.id.btn_del).getVisibility());
	}

	@Test
	public void rejectedClaimIsDeletedByItsApplicant() throws Exception {
		FeeList list = module(STAFF, STAFF_PWD, 7, FeeList.class);
		action(list);
		FeeCreate c = openStarted(FeeCreate.class);
		LinearLayout items = (LinearLayout) c.findViewById(R.id.layout_middle);
		TestSupport.waitFor(() -> items.getChildCount() == 3);
		money(items, 0, "66.6");
		done(c, R.id.btn_submit);

		FeeApprovalDetail d = review(MANAGER, MANAGER_PWD, "66.6元");
		// Rejecting opens the same submit screen, with the purpose text preset to the refusal.
		tap(d, R.id.btn_reject);
		FeeApprovalSubmit s = openStarted(FeeApprovalSubmit.class);
		assertEquals("我不同意", ((TextView) s.findViewById(R.id.tv_approval_purpose)).getText());
		assertEquals("操作成功", done(s, R.id.btn_submit));

		FeeList mine = module(STAFF, STAFF_PWD, 7, FeeList.class);
		assertTrue(row(list(mine), "66.6元").contains("已驳回"));
		open(list(mine), "66.6元");
		FeeDetail detail = openStarted(FeeDetail.class);
		// done() waits for the detail to finish and returns the toast confirming the deletion.
		assertEquals("成功取消本次费用申报", done(detail, R.id.btn_del));
		TestSupport.waitFor(() -> !texts(list(mine)).contains("66.6元"));
	}

	@Test
	public void claimsAreListedTenToAPageAndTheNextPageLoadsAtTheFooter() throws Exception {
		// a reviewer's own claims: FeeList asks with mode 1, his menu's 创建费用申报 is entry 1
		FeeList list = module(MANAGER, MANAGER_PWD, 7, FeeList.class);
		// Eleven claims of 101 to 111 are created, one more than a page holds.
		for (int i = 101; i <= 111; i++) {
			action(list, 1);
			FeeCreate c = openStarted(FeeCreate.class);
			LinearLayout items = (LinearLayout) c.findViewById(R.id.layout_middle);
			TestSupport.waitFor(() -> items.getChildCount() == 3);
			money(items, 0, String.valueOf(i));
			done(c, R.id.btn_submit);
		}
		ListView rows = list(list);
		// Waits for the newest claim. The first page holds ten of the eleven, and 101元 is the one
		// left out.
		rows(rows, "111元");
		assertFalse(texts(rows).contains("101元"));
		ListAdapter a = rows.getAdapter();
		// The footer is the adapter's last view; clicking its load-more view fetches the next
		// page.
		a.getView(a.getCount() - 1, null, rows).findViewById(R.id.layout_loadmore).performClick();
		rows(rows, "101元");
		// Each row contains "的费用申报" once, so n rows split into n+1 pieces; eleven rows give 12
		// pieces, minus one is 11.
		assertEquals(11, texts(rows).split("的费用申报").length - 1);
		// his reviewer's approval list, which has no load-more, holds all eleven at once
		action(module(REVIEWER, REVIEWER_PWD, 7, FeeList.class), 0);
		// Both the first and the last claim appear in a single unpaged list.
		assertTrue(rows(list(openStarted(FeeApprovalList.class)), "101元").contains("111元"));
	}

	/** The approval list that review() went through. */
	static FeeApprovalList approvals;

	/** A reviewer's approval list (FeeList menu 审批费用申报) and the claim with that text opened. */
	static FeeApprovalDetail review(String mobile, String pwd, String claim) throws Exception {
		FeeList list = module(mobile, pwd, 7, FeeList.class);
		action(list, 0);
		FeeApprovalList a = openStarted(FeeApprovalList.class);
		// Stored for callers that must later return a result to this list.
		approvals = a;
		open(list(a), claim);
		FeeApprovalDetail d = openStarted(FeeApprovalDetail.class);
		LinearLayout items = (LinearLayout) d.findViewById(R.id.layout_middle);
		// The approval detail has five item rows once it has loaded.
		TestSupport.waitFor(() -> items.getChildCount() == 5);
		return d;
	}

	/**
	 * Sets the edit text of item row i; row 0 is transport, whose empty value the form reports
	 * first.
	 */
	static void money(LinearLayout items, int i, String text) {
		((ItemView) items.getChildAt(i)).getMiddleEditText().setText(text);
	}
}
