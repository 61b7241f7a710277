/*
 * Builds a shareable copy of a picture with an optional caption drawn on it. The source is decoded
 * from a content Uri and copied pixel for pixel onto a new bitmap, and the caption colour is
 * picked from that copy's palette.
 */
package com.cydelin.paxira.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.graphics.Palette;

import com.cydelin.paxira.R;

import java.io.FileNotFoundException;

public class InstagramImageUtil
{

    /**
     * Copies the image at source onto a new bitmap and, when caption is non-null, draws it in text
     * colour taken from the picture. Returns null if source cannot be opened or decoded.
     */
    public static Bitmap ProcessingBitmap(Context context, Uri source, String caption)
    {
        Bitmap bm1 = null;
        Bitmap newBitmap = null;

        try
        {
            bm1 = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(source));
            if(bm1 == null)
            {
                return null;
            }

            Bitmap.Config config = bm1.getConfig();
            // Some decoded bitmaps report no config, and ARGB_8888 is used then so createBitmap
            // still gets a valid one.
            if(config == null)
            {
                config = Bitmap.Config.ARGB_8888;
            }


            // Drawing goes onto this fresh bitmap of the same size, not onto the decoded one.
            newBitmap = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(), config);
            Canvas newCanvas = new Canvas(newBitmap);


            newCanvas.drawBitmap(bm1, 0, 0, null);


            // The font is loaded from the app assets on every call, even when there is no caption.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");


            if((caption != null))
            {
                Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Uses the light muted swatch of the copied picture, or the accent green resource
                // when the palette has no such swatch.
                paintText.setColor(Palette.generate(newBitmap).getLightMutedColor(context.getResources().getColor(R.color.accent_green)));
                paintText.setTextSize(50);
                paintText.setTypeface(font);
                paintText.setStyle(Paint.Style.FILL);

                Rect rectText = new Rect();
                paintText.getTextBounds(caption, 0, caption.length(), rectText);

                // The caption is drawn twice at x 100 and size 50: first with its baseline 200
                // below the text height, then 50 below it. For text 36 high, that is y 236 and
                // then y 86.
                newCanvas.drawText(caption, 100, rectText.height() + 200, paintText);

                paintText.setTextSize(50);
                paintText.setTypeface(font);
                newCanvas.drawText(caption, 100, rectText.height() + 50, paintText);
            }
        }

        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        return newBitmap;
    }
}
