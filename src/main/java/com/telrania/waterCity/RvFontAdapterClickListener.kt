/*
 * Applies the tapped font to the current text sticker, or shows a toast when the current sticker
 * is not text.
 */
package com.telrania.waterCity

import android.graphics.Typeface
import android.view.View
import android.widget.Toast
import com.telrania.waterCity.TextSticker.TextSticker

internal class RvFontAdapterClickListener(private val adapter: CollageActivity.RvFontAdapter,
                                          private val holder: CollageActivity.RvFontAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        if (holder.adapterPosition >= 0) {
            if (adapter.activity.mTextStickerView.currentSticker is TextSticker) {
                // The asset name is the font name plus an extension, so "Roboto" loads
                // "Roboto.ttf" from the app's assets.
                val path = adapter.activity.mFontProvider.fontNames[holder.adapterPosition] + ".ttf"
                val typeface = Typeface.createFromAsset(adapter.activity.assets, path)
                (adapter.activity.mTextStickerView.currentSticker as TextSticker).setTypeface(typeface)
                (adapter.activity.mTextStickerView.currentSticker as TextSticker).resizeText()
                adapter.activity.mTextStickerView.invalidate()

                adapter.pos = holder.adapterPosition

                adapter.notifyDataSetChanged()
            } else {
                Toast.makeText(adapter.activity, "please add text sticker", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
