/*
 * String-typed concrete subclass of SpinerAbstractSpinerAdapter that only passes the context up.
 */
package com.example.csmall.toolers.widget;

import android.content.Context;

public class SpinerNormalSpinerAdapter extends SpinerAbstractSpinerAdapter<String> {

    public SpinerNormalSpinerAdapter(Context context) {
        super(context);
    }
}
