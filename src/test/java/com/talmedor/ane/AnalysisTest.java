/*
 * Calls the extension's analysis functions in the AIR host and checks what they record under the
 * MobclickAgent log tag, or their return values. Each test clears the log first, so only messages
 * from its own calls are compared. The last test restarts with another analyst type and expects no
 * logs or dialog at all.
 */
package com.talmedor.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class AnalysisTest extends AneTestBase {

	private List<String> analytics() {
		// Only the message text of each MobclickAgent log entry is kept, in order.
		return ShadowLog.getLogsForTag("MobclickAgent").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void sessionFollowsTheApp() throws Exception {
		assertCall("true", "analysis_is_support");
		// Cleared after the support check so that only the pause and resume messages remain.
		ShadowLog.clear();
		call("analysis_app_paused");
		call("analysis_app_resumed");
		assertEquals(List.of("session paused", "session resumed"), analytics());
	}

	@Test
	public void eventsAreRecordedWithTheirAttributes() throws Exception {
		ShadowLog.clear();
		call("analysis_send_event", "level_done");
		call("analysis_send_event", "level_done", "[level|mode]", "[five|hard]");
		// A key list without a value list is logged as a plain event with no attributes.
		call("analysis_send_event", "level_done", "[level|mode]");
		assertEquals(List.of("event level_done", "event level_done {mode=hard, level=five}", "event level_done"), analytics());
	}

	@Test
	public void attributesPairKeysAndValuesByIndex() throws Exception {
		ShadowLog.clear();
		call("analysis_send_event", "shop", "[item|item|price]", "[sword|shield|cheap|unused]");
		// Keys and values pair by position: the repeated key "item" ends with the later value
		// "shield", and the unpaired value "unused" is dropped.
		assertEquals(List.of("event shop {item=shield, price=cheap}"), analytics());
	}

	@Test
	public void onlineParameters() throws Exception {
		assertCall("\"12\"", "analysis_get_onlineParam", "level_count");
		// An unknown parameter returns null, while a known one comes back as the quoted string
		// "12".
		assertCall("null", "analysis_get_onlineParam", "no_such_param");
	}

	@Test
	public void feedbackScreenOpens() throws Exception {
		call("analysis_show_feedback");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void otherAnalystTypeMakesEveryCallANoOp() throws Exception {
		restartWithConfig("<key>Analyst Type</key><string>Other</string><key>Ads Banner Type</key><string>None</string>"
				+ "<key>Ads Interstitial Type</key><string>None</string>");
		ShadowLog.clear();
		call("analysis_app_resumed");
		call("analysis_send_event", "level_done");
		call("analysis_show_feedback");
		// Even a known online parameter returns null under this config.
		assertCall("null", "analysis_get_onlineParam", "level_count");
		assertTrue(analytics().isEmpty());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
