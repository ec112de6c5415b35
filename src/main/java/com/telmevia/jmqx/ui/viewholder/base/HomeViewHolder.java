/*
 * Base for home-screen cards: it always inflates a layout, so loadView searches only that root.
 * The ImplHomeHolder methods do nothing until a card overrides them.
 */
package com.telmevia.jmqx.ui.viewholder.base;

import android.view.View;

import com.telmevia.jmqx.ui.activity.MainActivity;
import com.telmevia.jmqx.ui.viewholder.impls.ImplHomeHolder;

public abstract class HomeViewHolder extends BaseHolder implements ImplHomeHolder {

    public HomeViewHolder(MainActivity activity, int layoutId) {
        super(activity, layoutId);
    }


    @Override
    protected <V> V loadView(int id) {
        // There is no fallback to the activity here, because the constructor always sets baseView.
        return (V) baseView.findViewById(id);
    }

    @Override
    public void toNormalState() {
    }

    @Override
    public void toScrollState() {
    }

    @Override
    public View getHolderView() {
        return baseView;
    }

    @Override
    public void onClick() {

    }

}
