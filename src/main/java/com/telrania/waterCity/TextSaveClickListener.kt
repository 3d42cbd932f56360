/*
 * OK handler for the text edit dialog. It copies the typed text into the current text sticker,
 * resizes the sticker to fit the new text, redraws the view and closes the dialog.
 */
package com.telrania.waterCity

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.telrania.waterCity.TextSticker.TextSticker

internal class TextSaveClickListener(private val listener: InitTextPartListener,
    private val userInputDialogEditText: EditText,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        listener.activity.mTextSticker = TextSticker(listener.activity.applicationContext)
        val s = userInputDialogEditText.text.toString()
        (listener.activity.mTextStickerView.currentSticker as TextSticker).setText("" + s)
        (listener.activity.mTextStickerView.currentSticker as TextSticker).resizeText()
        listener.activity.mTextStickerView.invalidate()
        dialog.cancel()
    }
}
