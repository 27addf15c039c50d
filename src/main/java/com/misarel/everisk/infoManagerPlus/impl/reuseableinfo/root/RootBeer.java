/*
 * Hands out one shared instance of the superclass's root detection. It is rebuilt when a caller
 * passes a different Context, compared by identity. getInstance is synchronized, so concurrent
 * callers cannot build two.
 */
package com.misarel.everisk.infoManagerPlus.impl.reuseableinfo.root;

import android.content.Context;

/**
 * The root detection of checkers.root.impl.RootBeer, handed out per context.
 */
public class RootBeer extends com.misarel.everisk.checkers.root.impl.RootBeer {
    private static RootBeer instance;

    private RootBeer(Context context) {
        super(context);
    }

    public static synchronized RootBeer getInstance(Context context) {
        if (instance == null || instance.mContext != context) {
            instance = new RootBeer(context);
        }
        return instance;
    }
}
