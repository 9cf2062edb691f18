package com.example.csmall.ui.fragmentmanage;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Callback a fragment uses to report that it is finishing, with its result data.
 */
public interface FragmentListener {
    /**
     * 当fragment要结束时，调用onFinish
     * 
     * @param self 自身
     * @param data 携带的数据
     */
    void onFinish(Fragment self, Bundle data);
}
