/*
 * Base fragment that, once its view exists, runs initVar, setListener and viewControl in that
 * order. Subclasses look up their views before they call super.onViewCreated, so all three hooks
 * can use those views.
 */
package com.example.use.ntaichung.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BasicFragment  extends Fragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 起始時依序做設定
        initVar();
        setListener();
        viewControl();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected abstract void initVar();

    protected abstract void setListener();

    /**
     * 畫面控制, 會常常動的都放這
     */
    protected abstract void viewControl();

}
