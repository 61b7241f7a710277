/*
 * Serializable wrapper around a single double, set once by the constructor and kept
 * package-private.
 */
package com.cydelin.paxira.bean;

import java.io.Serializable;

public class FloatSerializable implements Serializable
{
    double flt;

    public FloatSerializable(double speed)
    {
        flt = speed;
    }
}
