/*
 * Adds nothing to ConnectionDetector but another name for the same check.
 */
package com.draranor.arabica.Utils;

import android.content.Context;

public class InternetDetect extends ConnectionDetector {

    public InternetDetect(Context context) {
        super(context);
    }
}
