/*
 * Handles a tap on a sub-sticker row by downloading that row's image with Picasso into a Target.
 * When the bitmap arrives, it is added to the editor as a sticker, and both sticker lists and the
 * hide button are closed. A failed load does nothing.
 */
package com.telrania.waterCity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

internal class SubStickerItemClickListener(private val adapter: Edit2Activity.RvSubStickerAdapter,
    private val holder: Edit2Activity.RvSubStickerAdapter.ViewHolder) : View.OnClickListener {

    // Held here: Picasso keeps only a weak reference to its Target.
    private var mTarget: Target? = null

    override fun onClick(view: View) {
        // A position of -1 means the holder is no longer bound, so the tap is ignored.
        if (holder.adapterPosition < 0) return

        // The placeholder goes to onPrepareLoad while the image loads, and this Target ignores it.
        // Each tap replaces mTarget with a new Target.
        Picasso.get()
            .load(adapter.activity.mStickerSubList[holder.adapterPosition].image)
            .placeholder(R.drawable.image_loading_portrait)
            .into(object : Target {
                override fun onPrepareLoad(placeHolderDrawable: Drawable) {}
                override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {}
                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    adapter.activity.addSticker(bitmap)

                    adapter.activity.closeView(adapter.activity.mRvSticker)
                    adapter.activity.closeView(adapter.activity.mRvSubSticker)
                    adapter.activity.mIbHide.visibility=View.GONE
                }
            }.also { mTarget = it })

    }
}
