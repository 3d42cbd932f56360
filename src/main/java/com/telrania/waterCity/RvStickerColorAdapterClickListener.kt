/*
 * Sets the collage border colour from the tapped swatch, but only in collage mode; otherwise it
 * asks the user to pick a collage image.
 */
package com.telrania.waterCity

import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat

internal class RvStickerColorAdapterClickListener(private val adapter: CollageActivity.RvStickerColorAdapter, private val holder: CollageActivity.RvStickerColorAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {

        if (holder.adapterPosition >= 0) {
            if (adapter.activity.mStkCollageMode) {
                // mColorArray holds colour resource ids, which ContextCompat.getColor turns into
                // ARGB ints.
                adapter.activity.mStickerView.setBorderColor(ContextCompat.getColor(adapter.activity, adapter.activity.mColorArray[holder.adapterPosition]))
            } else {
                Toast.makeText(adapter.activity, "Please Select a Collage Image", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
