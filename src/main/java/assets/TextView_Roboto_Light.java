/*
 * The cached-font TextView of TextView_Roboto, using roboto_light.ttf from the assets instead of
 * the regular file.
 */
package assets;

import android.content.Context;
import android.util.AttributeSet;

public class TextView_Roboto_Light extends TextView_Roboto {

    public TextView_Roboto_Light(Context context) {
        this(context, null);
    }

    public TextView_Roboto_Light(Context context, AttributeSet attrs) {
        super(context, attrs, "roboto_light.ttf");
    }
}
