/*
 * Handles a tap on a font row. It loads the typeface for that row from assets, applies it to the
 * current text sticker and marks the row as the adapter's selected one. If no text sticker is
 * current, it only shows a toast.
 */
package com.telrania.waterCity

import android.graphics.Typeface
import android.view.View
import com.telrania.waterCity.TextSticker.TextSticker

internal class FontItemClickListener(private val adapter: Edit2Activity.RvFontAdapter,
    private val holder: Edit2Activity.RvFontAdapter.ViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        if (holder.adapterPosition >= 0) {
            if (adapter.activity.mTextStickerView.currentSticker is TextSticker) {
                // The asset path is the font name at the tapped position plus ".ttf", so a name
                // Roboto loads Roboto.ttf.
                val typeface = Typeface.createFromAsset(adapter.activity.assets, adapter.activity.mFontProvider.fontNames[holder.adapterPosition] + ".ttf")
                (adapter.activity.mTextStickerView.currentSticker as TextSticker).setTypeface(typeface)
                (adapter.activity.mTextStickerView.currentSticker as TextSticker).resizeText()
                // The sticker view is redrawn after the resize so that the new font shows.
                adapter.activity.mTextStickerView.invalidate()
                adapter.pos = holder.adapterPosition
                adapter.notifyDataSetChanged()
            } else {
                adapter.activity.showToast("please add text sticker")
            }
        }
    }
}
