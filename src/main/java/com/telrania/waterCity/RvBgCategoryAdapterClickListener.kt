/*
 * Handles a tap on a background category. The first entry clears the background locally. Any later
 * entry needs a network connection, stores that category's ref code on the activity, and then
 * either shows the loaded interstitial ad or loads the backgrounds right away.
 */
package com.telrania.waterCity

import android.view.View

internal class RvBgCategoryAdapterClickListener(private val adapter: CollageActivity.RvBgCategoryAdapter,
                                                private val holder: CollageActivity.RvBgCategoryAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        // The first category resets the background to plain white
        if (holder.adapterPosition == 0) {
            adapter.activity.mIbHide.visibility = View.GONE
            adapter.activity.mRvBackground.visibility = View.GONE
            adapter.activity.mIvMainBackground.setImageResource(R.color.white)
            adapter.pos = holder.adapterPosition
            adapter.activity.mLlStickerBar.visibility = View.GONE

        } else if (holder.adapterPosition > 0) {
            if (adapter.activity.myUtils.isNetworkAvailable) {
                adapter.activity.mBgRef = adapter.activity.mBgRefCodes[holder.adapterPosition]
                // When an ad is loaded, this path shows the ad and does not call loadBackgrounds;
                // mBgRef has already been stored.
                if (adapter.activity.mAdmobInterstitialStk.isLoaded) {
                    adapter.activity.mAdmobInterstitialStk.show()
                } else {
                    adapter.activity.loadBackgrounds(adapter.activity.mBgRef)
                }
                adapter.pos = holder.adapterPosition

            } else {
                adapter.activity.showEnableInternetToast()
                return
            }
        } else {
            return
        }
        // Only reached after pos changed; the offline and unbound returns skip this refresh.
        adapter.notifyDataSetChanged()
    }
}
