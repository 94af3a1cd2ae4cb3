/*
 * A full-screen translucent dialog over an empty View. On a touch-down it passes itself to the
 * listener, which decides what happens next, such as dismissing it.
 */
package com.lanrato.riversdk.global.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

/**
 * A full-screen see-through dialog; a touch anywhere calls the listener.
 */
public class TransparentViewDialog extends Dialog {

    public interface OnTouchListener {
        void onTouch(Dialog dialog);
    }

    private final OnTouchListener listener;

    public TransparentViewDialog(Activity activity, OnTouchListener listener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.listener = listener;
        setContentView(new View(activity));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN reaches the listener and is consumed; move and up events get Dialog's
        // default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            listener.onTouch(this);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
