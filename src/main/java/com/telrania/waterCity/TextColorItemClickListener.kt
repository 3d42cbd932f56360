/*
 * Handles a tap on a color row. It records the row as the adapter's selected position and, if the
 * current sticker is a text sticker, sets that sticker's color and redraws. Otherwise it shows a
 * toast. In both cases the adapter then refreshes all rows.
 */
package com.telrania.waterCity

import android.view.View
import androidx.core.content.ContextCompat
import com.telrania.waterCity.TextSticker.TextSticker

internal class TextColorItemClickListener(private val adapter: Edit2Activity.RvTextColorAdapter, private val holder: Edit2Activity.RvTextColorAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        if (holder.adapterPosition >= 0) {
            if (holder.adapterPosition < 0) {
                return
            }
            adapter.pos = holder.adapterPosition
            // mColorArray holds color resource ids, which ContextCompat.getColor turns into color
            // values.
            if (adapter.activity.mTextStickerView.currentSticker is TextSticker) {
                (adapter.activity.mTextStickerView.currentSticker as TextSticker).setTextColor(ContextCompat.getColor(adapter.activity, adapter.activity.mColorArray[holder.adapterPosition]))
                adapter.activity.mTextStickerView.invalidate()
            } else {
                adapter.activity.showToast("please add text sticker")
            }
            adapter.notifyDataSetChanged()
        }
    }
}
