/*
 * Applies the tapped colour swatch to the current text sticker and records it as the selected
 * position.
 */
package com.telrania.waterCity

import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.telrania.waterCity.TextSticker.TextSticker

internal class RvTextColorAdapterClickListener(private val adapter: CollageActivity.RvTextColorAdapter, private val holder: CollageActivity.RvTextColorAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        if (holder.adapterPosition >= 0) {
            if (holder.adapterPosition >= 0) {
                // pos is stored before the sticker check, so the swatch is marked as selected even
                // when there is no text sticker and only the toast appears.
                adapter.pos = holder.adapterPosition

                if (adapter.activity.mTextStickerView.currentSticker is TextSticker) {
                    (adapter.activity.mTextStickerView.currentSticker as TextSticker)
                            .setTextColor(ContextCompat.getColor(adapter.activity, adapter.activity.mColorArray[holder.adapterPosition]))
                    adapter.activity.mTextStickerView.invalidate()
                } else {
                    Toast.makeText(adapter.activity, "please add text sticker", Toast.LENGTH_SHORT).show()
                }

                // The adapter refreshes in both branches, so the selection is redrawn.
                adapter.notifyDataSetChanged()
            }
        }
    }
}
