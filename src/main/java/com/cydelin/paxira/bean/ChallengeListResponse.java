/*
 * Response whose data list holds ChallengeBean entries.
 */
package com.cydelin.paxira.bean;

public class ChallengeListResponse extends ArrayResponse<ChallengeBean> {
}
