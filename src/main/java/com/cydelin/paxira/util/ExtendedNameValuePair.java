/*
 * Name-value pair that carries either text or a file and records which one it holds, so callers
 * can tell them apart; for a file, the value is its absolute path.
 */
package com.cydelin.paxira.util;

import java.io.File;

import org.apache.http.message.BasicNameValuePair;

public class ExtendedNameValuePair extends BasicNameValuePair
{
    public enum Type
    {
        String, File
    }

    private Type type;
    private String value;
    private String name;

    /**
     * The value must be a File or a String: any other type fails the cast, and null fails at
     * toString.
     */
    public ExtendedNameValuePair(String name, Object value)
    {
        super(name, value.toString());

        if (value instanceof File)
        {
            type = Type.File;
            this.value = ((File) value).getAbsolutePath();
            this.name = name;
        }
        else
        {
            type = Type.String;
            this.value = (String) value;
            this.name = name;
        }
    }

    public String getName()
    {
        return name;
    }

    public Type getType()
    {
        return type;
    }

    @Override
    public String getValue()
    {
        return value;
    }

    public File getFile()
    {
        return type == Type.File ? new File(value) : null;
    }
}
