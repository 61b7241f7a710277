/*
 * Gives a TextView a typeface read from an asset font file. Each Typeface is kept in a static map
 * keyed by file name, so later views reuse it instead of reading the file again. Subclasses choose
 * their file through the package-private constructor.
 */
package assets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

/**
 * A TextView in Roboto Regular, read from the app's assets; each font file is loaded once.
 */
public class TextView_Roboto extends TextView {

    private static final HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

    public TextView_Roboto(Context context) {
        this(context, null);
    }

    public TextView_Roboto(Context context, AttributeSet attrs) {
        this(context, attrs, "roboto_regular.ttf");
    }

    TextView_Roboto(Context context, AttributeSet attrs, String font) {
        super(context, attrs);
        setTypeface(getTypeface(context, font));
    }

    /**
     * Synchronized so the shared static map is read and filled by one caller at a time; a name's
     * first request creates its Typeface and stores it.
     */
    private static synchronized Typeface getTypeface(Context context, String font) {
        Typeface typeface = sTypefaces.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), font);
            sTypefaces.put(font, typeface);
        }
        return typeface;
    }
}
