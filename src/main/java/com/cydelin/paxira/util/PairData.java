/*
 * A named pair passed as task parameters, as setCity does.
 */
package com.cydelin.paxira.util;

public class PairData extends ExtendedNameValuePair {

	public PairData(String name, String value) {
		super(name, value);
	}
}
