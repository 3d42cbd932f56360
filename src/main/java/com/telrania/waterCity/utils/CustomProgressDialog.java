package com.telrania.waterCity.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.telrania.waterCity.R;

public final class CustomProgressDialog extends Dialog {
    private String mMessage;

    public CustomProgressDialog(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        mMessage = "loading...";
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_progress);
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        TextView textMessage = this.findViewById(R.id.text_message);
        Intrinsics.checkExpressionValueIsNotNull(textMessage, "text_message");
        textMessage.setText(this.mMessage);
    }

    public final void setMessage(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.mMessage = message;
    }

}
