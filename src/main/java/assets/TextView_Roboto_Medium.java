/*
 * The cached-font TextView of TextView_Roboto, using roboto_medium.ttf; SlidingTabLayout builds
 * each of its tab titles from it.
 */
package assets;

import android.content.Context;
import android.util.AttributeSet;

public class TextView_Roboto_Medium extends TextView_Roboto {

    public TextView_Roboto_Medium(Context context) {
        this(context, null);
    }

    public TextView_Roboto_Medium(Context context, AttributeSet attrs) {
        super(context, attrs, "roboto_medium.ttf");
    }
}
