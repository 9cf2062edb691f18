package com.example.csmall.testutil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

import java.lang.reflect.Field;

/**
 * A finished pull gesture on a PullToRefresh list: what PullToRefreshBase does when the user lets
 * go, i.e. calls the OnRefreshListener2 the app set, if the list's mode allows that pull.
 */
public final class Pull {
    private Pull() {
    }

    /** Pull-up (load more); false when the mode allows no pull from the end. */
    public static boolean up(PullToRefreshBase<?> view) {
        Mode mode = view.getMode();
        if (mode != Mode.PULL_FROM_END && mode != Mode.BOTH) {
            return false;
        }
        listener(view).onPullUpToRefresh(view);
        return true;
    }

    /** Pull-down (refresh); false when the mode allows no pull from the start. */
    public static boolean down(PullToRefreshBase<?> view) {
        Mode mode = view.getMode();
        if (mode != Mode.PULL_FROM_START && mode != Mode.BOTH) {
            return false;
        }
        listener(view).onPullDownToRefresh(view);
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static OnRefreshListener2 listener(PullToRefreshBase<?> view) {
        try {
            Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            f.setAccessible(true);
            return (OnRefreshListener2) f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
