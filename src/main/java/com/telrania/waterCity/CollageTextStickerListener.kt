/*
 * Turns text-sticker view events into CollageActivity UI changes. A click or a finished drag hides
 * the other panels, opens the text tools and copies the current text sticker's size and shadow
 * into two seek bars. A double tap opens an edit dialog wired to TextDialogOkClickListener and
 * DialogCancelClickListener. Deletion only hides panels, and the other events do nothing.
 */
package com.telrania.waterCity

import android.app.Dialog
import android.widget.EditText
import android.widget.TextView
import com.telrania.waterCity.TextSticker.Sticker
import com.telrania.waterCity.TextSticker.TextSticker
import com.telrania.waterCity.TextSticker.TextStickerView

class CollageTextStickerListener(val activity: CollageActivity) : TextStickerView.OnStickerOperationListener {

    override fun onStickerZoomFinished(sticker: Sticker) {

    }

    override fun onStickerFlipped(sticker: Sticker) {

    }

    /**
     * Ending a drag does the same as a click, so it also brings up the text tools.
     */
    override fun onStickerDragFinished(sticker: Sticker) {
        activity.hideAll()
        activity.openView(activity.mLlTextTools)

        if (activity.mTextStickerView.currentSticker is TextSticker) {
            // toInt truncates the size, so 42.7 gives 42; shadowValue is scaled by 8, so a shadow
            // of 3 shows as 24.
            activity.mSbSizeText.progress = (activity.mTextStickerView.currentSticker as TextSticker).textsize.toInt()
            activity.mSbShadowText.progress = (activity.mTextStickerView.currentSticker as TextSticker).shadowValue * 8
        }
    }

    override fun onStickerDoubleTapped(sticker: Sticker) {
        // The dialog opens only while currentSticker is a TextSticker, and the OK listener's cast
        // relies on that.
        if (activity.mTextStickerView.currentSticker is TextSticker) {
            val dialog = Dialog(activity)
            dialog.setContentView(R.layout.dialog_textsticker)
            // The !! makes a null text throw here, before the dialog is shown.
            val prev = (activity.mTextStickerView.currentSticker as TextSticker).text!!
            val editText = dialog.findViewById<EditText>(R.id.dialogEditText)
            val okButton = dialog.findViewById<TextView>(R.id.dialog_ok)
            val cancelButton = dialog.findViewById<TextView>(R.id.dialog_cancel)
            editText.setText(prev)
            editText.requestFocus()

            okButton.setOnClickListener(TextDialogOkClickListener(this, editText, dialog))
            cancelButton.setOnClickListener(DialogCancelClickListener(dialog))

            dialog.show()
        }
    }

    override fun onStickerDeleted(sticker: Sticker) {
        activity.hideAll()
    }

    override fun onStickerTouchedDown(sticker: Sticker) {

    }

    override fun onStickerNotClicked() {
        // Tapping away from a sticker only redraws the view, and only when the current sticker is
        // text.
        if (activity.mTextStickerView.currentSticker is TextSticker) {
            activity.mTextStickerView.invalidate()
        }
    }

    override fun onStickerClicked(sticker: Sticker) {
        activity.hideAll()
        activity.openView(activity.mLlTextTools)
        if (activity.mTextStickerView.currentSticker is TextSticker) {
            activity.mSbSizeText.progress = (activity.mTextStickerView.currentSticker as TextSticker).textsize.toInt()
            activity.mSbShadowText.progress = (activity.mTextStickerView.currentSticker as TextSticker).shadowValue * 8
        }
    }

    override fun onStickerAdded(sticker: Sticker) {

    }
}
