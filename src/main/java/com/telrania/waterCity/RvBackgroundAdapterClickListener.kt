/*
 * Loads the tapped background image through Picasso and shows it as the main collage background.
 * The background list closes at once, and the progress bar shows while the image loads. The
 * progress bar hides again on success or failure. Only a successful load swaps the image in and
 * replaces the hide button with the save button.
 */
package com.telrania.waterCity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

internal class RvBackgroundAdapterClickListener(private val adapter: CollageActivity.RvBackgroundAdapter,
                                                private val holder: CollageActivity.RvBackgroundAdapter.ViewHolder) : View.OnClickListener {
    // Held here: Picasso keeps only a weak reference to its Target.
    private var mTarget: Target? = null

    override fun onClick(view: View) {
        // adapterPosition is negative when the holder is unbound, so such a tap does nothing.
        if (holder.adapterPosition >= 0) {
            adapter.activity.closeView(adapter.activity.mRvBackground)

            // The index is read at click time, so it follows the holder's current position in the
            // list.
            Picasso.get().load(adapter.activity.mBackgroundList[holder.adapterPosition].image).into(object : Target {
                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                    adapter.activity.mProgressbar.visibility = View.GONE
                }

                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    adapter.activity.mProgressbar.visibility = View.GONE
                    adapter.activity.mIvMainBackground.setImageBitmap(bitmap)
                    adapter.activity.mIbHide.visibility = View.GONE
                    adapter.activity.mIbSave.visibility = View.VISIBLE
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                    adapter.activity.mProgressbar.visibility = View.VISIBLE
                }
            }.also { mTarget = it })
        }
    }
}
