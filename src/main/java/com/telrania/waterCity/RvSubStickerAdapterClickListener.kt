/*
 * Downloads the tapped sub-sticker image with Picasso and adds it to the collage as a new sticker.
 * Only a successful load closes the sticker and sub-sticker lists and replaces the hide button
 * with the save button. A failed load leaves the screen as it was.
 */
package com.telrania.waterCity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

internal class RvSubStickerAdapterClickListener(private val adapter: CollageActivity.RvSubStickerAdapter,
                                                private val holder: CollageActivity.RvSubStickerAdapter.ViewHolder) : View.OnClickListener {
    // Held here: Picasso keeps only a weak reference to its Target.
    private var mTarget: Target? = null

    override fun onClick(view: View) {
        // A position of -1 means the holder is no longer bound, so the tap is ignored.
        if (holder.adapterPosition < 0) return
        // The placeholder drawable is set on the request; Picasso passes it to onPrepareLoad,
        // which ignores it.
        Picasso.get().load(adapter.activity.mStickerSubList[holder.adapterPosition].image).placeholder(R.drawable.image_loading_portrait).into(object : Target {
            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {}

            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                adapter.activity.addSticker(bitmap)
                adapter.activity.closeView(adapter.activity.mRvSticker)
                adapter.activity.closeView(adapter.activity.mRvSubSticker)
                adapter.activity.mIbHide.visibility = View.GONE
                adapter.activity.mIbSave.visibility = View.VISIBLE
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable) {}
        }.also { mTarget = it })
    }
}
