/*
 * Base response carrying a success flag and error text; ArrayResponse and AuthResponse extend it.
 */
package com.cydelin.paxira.bean;

import java.io.Serializable;

public class BooleanResponse implements Serializable
{
    public boolean status;
    public String errMessage;

    /**
     * Builds a new object on each call with status false and errMessage "something_wrong".
     */
    public static BooleanResponse getFailInstance() {
        BooleanResponse br = new BooleanResponse();
        br.status = false;
        br.errMessage = "something_wrong";
        return br;
    }

}
