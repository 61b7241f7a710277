/*
 * A response whose data payload is a single String value.
 */
package com.cydelin.paxira.bean;

public class StringResponse extends ObjectResponse<String> {

}
