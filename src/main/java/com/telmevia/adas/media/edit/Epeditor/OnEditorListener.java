/*
 * Callback pair through which an editing operation reports success or failure.
 */
package com.telmevia.adas.media.edit.Epeditor;

/**
 * 回调
 *
 */
public interface OnEditorListener {
    public void onSuccess();

    public void onFailure();

}
