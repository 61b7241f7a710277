/*
 * Turns HTTP entities into strings. A multipart body is written into an in-memory buffer sized
 * from its content length and decoded with the platform default charset; any other entity goes to
 * the Apache helper.
 */
package com.cydelin.paxira.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;

public class EntityUtils
{
    public static String toString(MultipartEntity ent) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) ent.getContentLength());
        ent.writeTo(out);
        return new String(out.toByteArray());
    }


    public static String toString(HttpEntity httpEntity) throws IOException
    {
        return org.apache.http.util.EntityUtils.toString(httpEntity);
    }
}
