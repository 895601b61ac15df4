/*
 * Checks how ConvertData parses a server reply. A JSON object with returnCode, message and content
 * yields those three values, with nested objects as HashMap, arrays as ArrayList, every number as
 * Double and booleans as Boolean. Any other body yields returnCode Failure, a fixed message and
 * null content.
 */
package com.fenrazo.common.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The reply envelope and its numbers. */
@RunWith(RobolectricTestRunner.class)
public class ConvertDataTest {

	@Test
	@SuppressWarnings("unchecked")
	public void envelopeGivesDoublesMapsAndLists() {
		ConvertData data = new ConvertData("{\"returnCode\":\"Success\",\"message\":\"ok\",\"content\":"
				+ "{\"id\":5,\"walletData\":{\"balance\":12.5,\"bills\":[3,{\"no\":\"B1\"}]},\"vip\":true}}");
		assertEquals("Success", data.getReturnCode());
		assertEquals("ok", data.getMessage());
		// callers cast content and its maps to HashMap, lists to ArrayList, numbers to Double
		HashMap<String, Object> content = (HashMap<String, Object>) data.getContent();
		// The integer 5 in the JSON comes back as the double 5.0, and the array element 3 likewise
		// as 3.0.
		assertEquals(5.0, (Double) content.get("id"), 0);
		HashMap<String, Object> wallet = (HashMap<String, Object>) content.get("walletData");
		assertEquals(12.5, (Double) wallet.get("balance"), 0);
		ArrayList<Object> bills = (ArrayList<Object>) wallet.get("bills");
		assertEquals(3.0, (Double) bills.get(0), 0);
		assertEquals("B1", ((Map<String, Object>) bills.get(1)).get("no"));
		assertEquals(Boolean.TRUE, content.get("vip"));
	}

	@Test
	public void bodyThatIsNotTheEnvelopeIsAFailure() {
		// Covers a non-JSON page, an empty body, an object without the envelope fields and a bare
		// array; each body doubles as the assertion message, so a failure names its input.
		for (String body : new String[]{"<html><body>500 error</body></html>", "", "{\"status\":200}", "[1,2]"}) {
			ConvertData data = new ConvertData(body);
			assertEquals(body, "Failure", data.getReturnCode());
			assertEquals(body, "服务器返回数据格式错误", data.getMessage());
			assertNull(body, data.getContent());
		}
	}
}
