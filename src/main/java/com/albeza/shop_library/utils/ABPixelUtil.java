/*
 * Converts dp to pixels by the display density, rounding half up: 7 dp at density 1.5 gives 10.5,
 * then 11.
 */
package com.albeza.shop_library.utils;

import android.content.Context;

public class ABPixelUtil {

    public static int dp2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
