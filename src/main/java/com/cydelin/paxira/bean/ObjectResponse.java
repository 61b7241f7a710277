/*
 * Adds a typed data payload to BooleanResponse, and subclasses fix T to a concrete type.
 */
package com.cydelin.paxira.bean;

public class ObjectResponse<T> extends BooleanResponse {

	public T data;
}
