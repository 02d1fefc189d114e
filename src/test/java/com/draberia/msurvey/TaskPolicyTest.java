package com.draberia.msurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draberia.msurvey.assinfo.AssInfoTabActivity;
import com.draberia.msurvey.assinfo.PolicyRelevancActivity;
import com.draberia.msurvey.check.CheckTabActivity;
import com.draberia.msurvey.data.CheckInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4: binding and unbinding the case's related policies, by the rules of the relevance screen. */
public class TaskPolicyTest extends TaskTestBase {
	private ActivityController<Activity> detail; // 案情

	@Test
	public void policiesAreUnboundAndBoundAgain() throws Exception {
		PolicyRelevancActivity rel = relevance();
		ViewGroup bound = (ViewGroup) rel.findViewById(R.id.delete_policy), unbound = (ViewGroup) rel.findViewById(R.id.add_policy);
		assertEquals(2, bound.getChildCount());
		assertEquals(2, unbound.getChildCount()); // the car's temporary and cancelled policies, not linked to the case
		assertEquals(View.GONE, rel.findViewById(R.id.text_releven_delete).getVisibility());
		assertTrue(texts(bound.getChildAt(1)).contains("承保机构：长沙市分公司"));
		CheckInfo ci = app.getGlobalCheckInfo();
		assertEquals(2, ci.policyInfoList.size());

		button(bound, "PDAA202443010000002222").performClick(); // unbind the commercial policy
		assertEquals(1, bound.getChildCount());
		assertEquals(3, unbound.getChildCount());
		assertEquals(1, ci.policyInfoList.size());

		button(bound, "PDZA202443010000001111").performClick(); // the last related policy stays
		assertTrue(toasts().contains("当前只有一条关联保单，不允许取消！"));
		assertEquals(1, bound.getChildCount());

		button(unbound, "PDAA202443010000002222").performClick(); // bind it again
		assertEquals(2, bound.getChildCount());
		assertEquals(2, ci.policyInfoList.size());
		assertEquals("PDAA202443010000002222", ci.policyInfoList.get(1).policyNo);
		assertEquals("长沙市分公司", ci.policyInfoList.get(1).comName);

		rel.onBackPressed(); // 案情's loss kinds now follow the linked policies' kind codes
		assertEquals("BZ,BZ,A,B,L", ci.lossKindCode);
		detail.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		detail.get().findViewById(R.id.checkdetail_losskind).performClick();
		ListView kinds = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		kinds.performItemClick(null, 0, 0); // 商业车损险, which the commercial policy covers
		assertTrue(kinds.isItemChecked(0));
		assertFalse(toasts().contains("该险别不属于保单承保险别！"));
	}

	@Test
	public void oneBoundPolicyGivesItsOwnLossKinds() throws Exception {
		PolicyRelevancActivity rel = relevance();
		button((ViewGroup) rel.findViewById(R.id.delete_policy), "PDAA202443010000002222").performClick(); // the compulsory policy stays alone
		rel.onBackPressed();
		assertEquals("BZ,BZ", app.getGlobalCheckInfo().lossKindCode);
	}

	@Test
	public void temporaryCancelledAndCompulsoryPoliciesAreNotBound() throws Exception {
		PolicyRelevancActivity rel = relevance();
		ViewGroup bound = (ViewGroup) rel.findViewById(R.id.delete_policy), unbound = (ViewGroup) rel.findViewById(R.id.add_policy);
		button(bound, "PDZA202443010000001111").performClick();
		assertEquals(3, unbound.getChildCount());
		app.getGlobalCheckInfo().damageCaseCode = "01"; // 单方事故, as chosen on the survey form

		button(unbound, "L2024430100000077").performClick();
		assertTrue(toasts().contains("临时保单不允许关联其他保单！"));
		button(unbound, "PDAA202443010000009999").performClick();
		assertTrue(toasts().contains("取消过的保单，不允许再关联此保单！"));
		button(unbound, "PDZA202443010000001111").performClick();
		assertTrue(toasts().contains("单方事故时，不允许关联交强险保单！"));
		assertEquals(3, unbound.getChildCount());
		assertEquals(1, app.getGlobalCheckInfo().policyInfoList.size());
	}

	/** New task 湘A12345 → 信息 → 查勘 → 拍照 tab, then 案情 → 保单关联 (its two policies' duty spinners follow each other). */
	private PolicyRelevancActivity relevance() throws Exception {
		AssInfoTabActivity info = openTask(newTasks(0), "RDAA202443010100001234", "0102007");
		CheckTabActivity survey = open(tab(info), R.id.btn_check);
		survey.getTabHost().setCurrentTabByTag("拍照");
		tab(survey);
		survey.getTabHost().setCurrentTabByTag("案情");
		detail = tabScreen(survey);
		clickAndWait(detail.get(), R.id.policy_relevan, "0102100");
		shadowOf(Looper.getMainLooper()).idle();
		return follow(detail.get());
	}

	/** The bind/unbind button of the row showing this policy number. */
	private static View button(ViewGroup rows, String policyNo) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (texts(rows.getChildAt(i)).contains(policyNo)) {
				return rows.getChildAt(i).findViewById(R.id.btn_policy);
			}
		}
		throw new AssertionError("no row of " + policyNo);
	}
}
