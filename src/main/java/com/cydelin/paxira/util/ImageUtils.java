/*
 * Static image helpers that keep no state. They save a bitmap to the device image store and map
 * weather condition strings and achievement point values to drawable ids. They also download a
 * bitmap over HTTP.
 */
package com.cydelin.paxira.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.cydelin.paxira.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils
{
    /**
     * Inserts the bitmap into the shared image store with the title "cropped" and returns the
     * content Uri that the insert reports.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "cropped", null);
        return Uri.parse(path);
    }

    /**
     * Exact, case-sensitive match; an unknown or differently spelled condition returns 0, so
     * callers get no image, and a null condition throws NullPointerException.
     */
    public static int getWeatherDrawableId(String condition)
    {
        int weatherImage = 0;

        if(condition.equals("clear-day"))
            weatherImage = R.drawable.clear_day;
        else if(condition.equals("clear-night"))
            weatherImage = R.drawable.clear_night;
        else if(condition.equals("cloudy_day"))
            weatherImage = R.drawable.cloudy_day;
        else if(condition.equals("fog"))
            weatherImage = R.drawable.fog;
        else if(condition.equals("cloudy"))
            weatherImage = R.drawable.cloudy;
        else if(condition.equals("hail"))
            weatherImage = R.drawable.hail;
        else if(condition.equals("partly-cloudy-day"))
            weatherImage = R.drawable.partly_cloudy_day;
        else if(condition.equals("partly-cloudy-night"))
            weatherImage = R.drawable.partly_cloudy_night;
        else if(condition.equals("hail"))
            weatherImage = R.drawable.hail;
        else if(condition.equals("sleet"))
            weatherImage = R.drawable.sleet;
        else if(condition.equals("snow"))
            weatherImage = R.drawable.snow;
        else if(condition.equals("thunderstorm"))
            weatherImage = R.drawable.thunderstorm;
        else if(condition.equals("wind"))
            weatherImage = R.drawable.wind;
        else if(condition.equals("rain"))
            weatherImage = R.drawable.rain;

        return weatherImage;
    }

    /**
     * Only the exact point values 10, 25, 50, 100, 250 and 500 map to a medal; any other value,
     * such as 30, returns 0.
     */
    public static int getAchievementDrawableId(int points)
    {
        int drawableId = 0;
        switch(points)
        {
            case 10:
                drawableId = R.drawable.ic_bronze_medal;
                break;
            case 25:
                drawableId = R.drawable.ic_silver_medal;
                break;
            case 50:
                drawableId = R.drawable.ic_gold_medal;
                break;
            case 100:
                drawableId = R.drawable.ic_cup_gold;
                break;
            case 250:
                drawableId = R.drawable.ic_platinum_medal;
                break;
            case 500:
                drawableId = R.drawable.ic_diamond_medal;
                break;
        }

        return drawableId;
    }

    /**
     * Blocking download, so callers must keep it off the main thread. Any IOException, including a
     * malformed URL, gives null, and decodeStream also returns null when the bytes are not an
     * image.
     */
    public static Bitmap getBitmapFromURL(String src)
    {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try
        {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            // Frees the socket whether the download worked or not.
            if(connection != null)
            {
                connection.disconnect();
            }
        }
    }
}
