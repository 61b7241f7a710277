/*
 * Generic list response: data holds the items of type T, and status and errMessage come from
 * BooleanResponse.
 */
package com.cydelin.paxira.bean;

import java.util.List;

public class ArrayResponse<T> extends BooleanResponse
{
    public List<T> data;
}
