/*
 * Starts the given activity class from any context, using a bare explicit intent that carries no
 * extras or flags.
 */
package com.galretra.sixcompetition.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Starting screens without extras.
 */
public class IntentUtils {

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }
}
