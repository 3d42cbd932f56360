package com.telrania.waterCity.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import b.c.b.g;

import com.telrania.waterCity.R;

public final class CustomProgressDialog extends Dialog {
    private String mMessage;

    public CustomProgressDialog(Context context) {
        super(context);
        g.b(context, "context");
        mMessage = "loading...";
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_progress);
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        TextView textMessage = (TextView)this.findViewById(R.id.text_message);
        g.a(textMessage, "text_message");
        textMessage.setText((CharSequence)this.mMessage);
    }

    public final void setMessage(String message) {
        g.b(message, "message");
        this.mMessage = message;
    }

}
