/*
 * Reacts to touch events on the activity's text sticker view. A click or a finished drag opens the
 * text tools panel and, for a text sticker, sets the size and shadow seek bars from that sticker.
 * Deleting a sticker hides all panels. A double tap on a text sticker opens an edit dialog filled
 * with its text. Added, flipped, touched-down and zoom-finished events do nothing.
 */
package com.telrania.waterCity

import android.app.Dialog
import android.widget.EditText
import android.widget.TextView
import com.telrania.waterCity.TextSticker.Sticker
import com.telrania.waterCity.TextSticker.TextSticker
import com.telrania.waterCity.TextSticker.TextStickerView

class InitTextPartListener(val activity: Edit2Activity): TextStickerView.OnStickerOperationListener {
    override fun onStickerAdded(sticker: Sticker) {
    }

    override fun onStickerClicked(sticker: Sticker) {
        activity.hideAll()
        activity.openView(activity.mLlTextTools)
        if (activity.mTextStickerView.currentSticker is TextSticker) {
            // The text size is cut to an int for the seek bar, so 24.7 becomes progress 24.
            activity.mSbSizeText.progress = (activity.mTextStickerView.currentSticker as TextSticker).textsize.toInt()
            // The shadow value is multiplied by 8 for the seek bar, so a shadow value of 3 shows
            // as progress 24.
            activity.mSbShadowText.progress = (activity.mTextStickerView.currentSticker as TextSticker).shadowValue * 8
        }
    }

    override fun onStickerDeleted(sticker: Sticker) {
        activity.hideAll()
    }

    override fun onStickerDoubleTapped(sticker: Sticker) {
        if (activity.mTextStickerView.currentSticker is TextSticker) {
            val dialog = Dialog(activity)
            dialog.setContentView(R.layout.dialog_textsticker)
            val currentText = (activity.mTextStickerView.currentSticker as TextSticker).text
            // A text sticker whose text is null raises NullPointerException here, and the dialog
            // is not opened.
            if (currentText == null) {
                throw NullPointerException()
            } else {
                val userInputDialogEditText = dialog.findViewById<EditText>(R.id.dialogEditText)
                val btnOk = dialog.findViewById<TextView>(R.id.dialog_ok)
                val btnCancel = dialog.findViewById<TextView>(R.id.dialog_cancel)
                userInputDialogEditText.setText(currentText)
                userInputDialogEditText.requestFocus()
                // The OK listener gets this listener, to reach the activity, and the dialog, so it
                // can close it after saving.
                btnOk.setOnClickListener(TextSaveClickListener(this, userInputDialogEditText, dialog))
                btnCancel.setOnClickListener(DoubleTapCancelClickListener(dialog))
                dialog.show()
            }
        }
    }

    override fun onStickerDragFinished(sticker: Sticker) {
        activity.hideAll()
        activity.openView(activity.mLlTextTools)
        if (activity.mTextStickerView.currentSticker is TextSticker) {
            activity.mSbSizeText.progress = (activity.mTextStickerView.currentSticker as TextSticker).textsize.toInt()
            activity.mSbShadowText.progress = (activity.mTextStickerView.currentSticker as TextSticker).shadowValue * 8
        }
    }

    override fun onStickerFlipped(sticker: Sticker) {
    }

    override fun onStickerNotClicked() {
        if (activity.mTextStickerView.currentSticker is TextSticker) {
            activity.mTextStickerView.invalidate()
        }
    }

    override fun onStickerTouchedDown(sticker: Sticker) {
    }

    override fun onStickerZoomFinished(sticker: Sticker) {
    }

}
