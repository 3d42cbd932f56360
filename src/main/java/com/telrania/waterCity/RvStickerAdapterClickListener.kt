/*
 * Opens the sub-sticker list for the tapped sticker or overlay category, which needs a network
 * connection.
 */
package com.telrania.waterCity

import android.view.View

internal class RvStickerAdapterClickListener(private val adapter: CollageActivity.RvStickerAdapter,
                                             private val holder: CollageActivity.RvStickerAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        // A position of -1 means the holder is no longer bound, so the tap is ignored.
        if (holder.adapterPosition < 0) return
        if (adapter.activity.myUtils.isNetworkAvailable) {
            val refcode: String
            // mStickerMode picks which list, stickers or overlays, the position indexes into.
            if (adapter.activity.mStickerMode) {
                refcode = adapter.activity.mStickerList[holder.adapterPosition].refcode
            } else {
                refcode = adapter.activity.mOverlayList[holder.adapterPosition].refcode
            }
            // The ref code is a string parsed to Int, so a non-numeric code throws
            // NumberFormatException; it is stored before loadSubStickers, which takes no
            // arguments.
            adapter.activity.mSRefCode = refcode.toInt()
            adapter.activity.loadSubStickers()
        } else {
            adapter.activity.showEnableInternetToast()
        }
    }
}
