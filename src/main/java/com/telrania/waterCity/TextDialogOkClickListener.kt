/*
 * Writes the dialog's text into the current text sticker, resizes and redraws it, then cancels the
 * dialog.
 */
package com.telrania.waterCity

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.telrania.waterCity.TextSticker.TextSticker

internal class TextDialogOkClickListener(private val listener: CollageTextStickerListener,
                                         private val editText: EditText, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // The casts below assume currentSticker is still a TextSticker, as it was when the dialog
        // opened.
        listener.activity.mTextSticker = TextSticker(listener.activity.applicationContext)
        (listener.activity.mTextStickerView.currentSticker as TextSticker).setText(editText.text.toString())
        (listener.activity.mTextStickerView.currentSticker as TextSticker).resizeText()
        listener.activity.mTextStickerView.invalidate()

        dialog.cancel()
    }
}
