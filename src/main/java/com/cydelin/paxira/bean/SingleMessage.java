/*
 * A response whose data payload is exactly one ConversationBean.Message.
 */
package com.cydelin.paxira.bean;

public class SingleMessage extends ObjectResponse<ConversationBean.Message> {

}
