/*
 * Response wrapping a single ChallengeBean through ObjectResponse.
 */
package com.cydelin.paxira.bean;

public class ChallengeResponse extends ObjectResponse<ChallengeBean> {
}
