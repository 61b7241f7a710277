/*
 * A response whose data payload is a single Integer, typed through ObjectResponse.
 */
package com.cydelin.paxira.bean;

public class IntegerResponse extends ObjectResponse<Integer> {

}
