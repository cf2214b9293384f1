/*
 * Exposes View.generateViewId, which yields an id suited to View.setId, through a static helper on
 * a class with only a private constructor.
 */
package com.talvetix.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils
{
    private ViewUtils() { }

    // View.generateViewId() was introduced in API 17.
    private static final AtomicInteger nextId = new AtomicInteger(1);
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int generateViewId()
    {
        return View.generateViewId();
    }
}
