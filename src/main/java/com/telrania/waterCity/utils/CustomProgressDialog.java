/*
 * Shows a dialog built from the dialog_progress layout, with a message text that defaults to
 * "loading...".
 */
package com.telrania.waterCity.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.telrania.waterCity.R;

public final class CustomProgressDialog extends Dialog {
    private String mMessage;

    public CustomProgressDialog(Context context) {
        super(context);
        mMessage = "loading...";
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_progress);
    }

    /**
     * The text is copied into the view only when the dialog attaches to its window, so setMessage
     * must be called before the dialog is shown to take effect.
     */
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        TextView textMessage = this.findViewById(R.id.text_message);
        textMessage.setText(this.mMessage);
    }

    public final void setMessage(String message) {
        this.mMessage = message;
    }

}
