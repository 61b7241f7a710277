/*
 * Checks under Robolectric that Mcrypt.decryptData turns a reply's data into a BooleanResponse
 * when its hash field fits that data, and gives null once either the hash or the data is changed.
 */
package com.cydelin.paxira.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydelin.paxira.bean.BooleanResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class McryptTest {

	private static final String REPLY = "{\"data\":\"{\\\"status\\\":true,\\\"errMessage\\\":null}\","
			+ "\"hash\":\"38cdf3fd90f898b9c401699a3eed9b7271c93508\"}";

	@Test
	public void decryptDataTakesAReplyWhoseHashMatchesAndRefusesOthers() {
		assertTrue(Mcrypt.decryptData(REPLY, BooleanResponse.class).status);
		assertNull(Mcrypt.decryptData(REPLY.replace("38cd", "48cd"), BooleanResponse.class));
		assertNull(Mcrypt.decryptData(REPLY.replace("true", "false"), BooleanResponse.class));
		// Without a data field the result must be null, not an exception.
		assertNull(Mcrypt.decryptData("{\"hash\":\"x\"}", BooleanResponse.class));
	}
}
