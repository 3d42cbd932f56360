/*
 * Handles a tap on a sticker category row. With a network available, it stores the row's reference
 * code in the activity and asks it to load that category's sub-stickers. Otherwise it shows the
 * enable-internet toast.
 */
package com.telrania.waterCity

import android.view.View

internal class StickerItemClickListener(private val adapter: Edit2Activity.RvStickerAdapter, private val holder: Edit2Activity.RvStickerAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        // A position of -1 means the holder is no longer bound, so the tap is ignored.
        if (holder.adapterPosition < 0) return
        if (adapter.activity.myUtils.isNetworkAvailable) {
            // The code comes from the sticker list in sticker mode and from the overlay list
            // otherwise, so a refcode of "12" becomes 12.
            adapter.activity.mSRefCode = if (adapter.activity.mStickerMode) adapter.activity.mStickerList[holder.adapterPosition].refcode.toInt() else adapter.activity.mOverlayList[holder.adapterPosition].refcode.toInt()
            adapter.activity.loadSubStickers()
        } else {
            adapter.activity.showToast(adapter.activity.getString(R.string.enable_internet))
        }
    }
}
