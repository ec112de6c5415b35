/*
 * Base for fragments whose subclasses supply only a layout id: onCreateView inflates it without
 * attaching it and keeps the root, which loadView then searches for child views.
 */
package com.telmevia.jmqx.ui.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    private View baseView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        baseView = inflater.inflate(getLayoutId(),container,false);
        return baseView;
    }

    public abstract int getLayoutId();

    /**
     * Only usable after onCreateView has set baseView. The cast is unchecked, so a wrong view type
     * fails where the caller assigns the result.
     */
    public  <V extends View>  V loadView(int layoutId){
        return (V)baseView.findViewById(layoutId);
    }
}
