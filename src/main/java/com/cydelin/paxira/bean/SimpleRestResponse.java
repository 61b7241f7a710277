/*
 * A raw response whose payload is a plain data string paired with a hash string.
 */
package com.cydelin.paxira.bean;

public class SimpleRestResponse {

	public String data;
	public String hash;
}
