/*
 * Reads attribute values from themes: a raw TypedArray for a theme style, or a single color from
 * an activity's theme. Both go through a lazily created singleton.
 */
package com.privenex.taflib.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;

public class ThemeHelper
{
    public static String TAG = ThemeHelper.class.getSimpleName();
    private Context mContext;

    public static ThemeHelper getInstance()
    {
        return Loader.INSTANCE;
    }

    private ThemeHelper(Context context)
    {
        mContext = context;
    }


    /**
     * Returns the array for the given theme style and attrs without recycling it, so the caller
     * must call recycle when done.
     */
    public TypedArray getTypedArray(Context context, int theme, int[] attrs)
    {
        return context.getTheme().obtainStyledAttributes(theme, attrs);
    }


    /**
     * attr is an attribute id looked up in the activity's theme. Returns 0 if the attribute is not
     * set.
     */
    public int getColor(Activity activity, int attr)
    {
        TypedArray a = activity.obtainStyledAttributes(new int[]{ attr });
        // Index 0 is the only attribute requested, and the second argument is the fallback value.
        int color = a.getColor(0, 0);
        // Recycled right after reading, since the color has already been copied out as an int.
        a.recycle();

        return color;
    }

    // ==========================================
    // LOADER CLASS
    // ==========================================
    private static class Loader
    {
        /**
         * Built on the first getInstance call, from Gtaf's context.
         */
        private static final ThemeHelper INSTANCE = new ThemeHelper(Gtaf.getContext());
    }
}
