/*
 * Builds the app's start screen and routes the user to PreviewActivity, in plain or collage mode,
 * through an optional interstitial ad. onCreate binds the views first, then creates the lists the
 * callbacks write to, and only then starts the promo rotation, the ad listener and the two JSON
 * loads. The promo list is filled by jsonRequestPromoButtons and read by both the rotating
 * runnable and the promo click, which share mALPos. The more-apps list comes back through
 * onLoadingMoreAppsFinish and feeds the on-screen grid and the exit dialog.
 */
package com.telrania.waterCity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.waterCity.adapters.MoreAppsAdapter;
import com.telrania.waterCity.interfaces.JsonFetching;
import com.telrania.waterCity.interfaces.JsonListener;
import com.telrania.waterCity.interfaces.MoreAppsListener;
import com.telrania.waterCity.model.LoadMoreApps;
import com.telrania.waterCity.pojos.MoreAppPOJO;
import com.telrania.waterCity.pojos.PlayStorePOJO;
import com.telrania.waterCity.utils.MyUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class MainActivity : AppCompatActivity(), MoreAppsListener {

    /**
     * Index of the promo entry whose icon is shown now; the promo click opens the entry at this
     * index.
     */
    private var mALPos: Int = 0
    /**
     * Index of the next icon to show; it wraps to 0 when it reaches mAlSize.
     */
    private var mCount: Int = 0
    private lateinit var mCollageBtn: ImageView
    private lateinit var mPromoBtn: ImageView
    private lateinit var mStartBtn: ImageView
    private lateinit var mRvMoreApps: RecyclerView
    private lateinit var mRvMoreAppsAdapter: MoreAppsAdapter
    private lateinit var mTxtMoreApps: TextView
    private lateinit var mRootView: NestedScrollView
    private lateinit var mSplashImage: ImageView
    private lateinit var mAnimScale: android.view.animation.Animation
    private lateinit var mAnimSlideRight: android.view.animation.Animation
    private lateinit var myUtils: MyUtils
    private lateinit var mAdmobInterstitial: InterstitialAd
    private lateinit var mExitDialog: Dialog
    /**
     * Starts empty; onBackPressed uses the custom exit dialog only once this list is non-empty.
     */
    private lateinit var mAlMoreAppsExit: ArrayList<MoreAppPOJO>
    /**
     * Kept equal to the promo list size by the parser, so the runnable knows where to wrap.
     */
    private var mAlSize: Int = 0
    private lateinit var mALPromoBtnList: ArrayList<PlayStorePOJO>
    private lateinit var mHandler: Handler
    /**
     * Set by the start or collage click just before launchActivity, and read when the preview
     * starts, either at once or after the ad closes.
     */
    private var mCollageMode:Boolean = false
    /**
     * Runs every 3000 ms and shows the next promo icon. mALPos keeps the index of the icon on
     * screen, so a click on the promo button opens that app. While the list is empty it keeps
     * reposting, so the rotation starts once the list arrives.
     */
    private val mRunnable: Runnable = object : Runnable {
        override fun run() {
            try {
                if (mALPromoBtnList.size > 0) {
                    // With 3 icons, mCount runs 0, 1, 2 and is then reset, so the shown icons go
                    // 0, 1, 2, 0 and so on.
                    mALPos = mCount
                    Picasso.get()
                            .load(mALPromoBtnList.get(mALPos).icon)
                            .into(mPromoBtn)
                    mCount++

                    if (mCount == mAlSize) {
                        mCount = 0
                    }
                }
                // The repost sits inside the try, so an exception thrown above it skips the repost
                // and the rotation stops.
                mHandler.postDelayed(this, 3000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Each promoAds entry becomes one PlayStorePOJO. The icon is the iconUrl prefix plus the
     * entry's icon, appId is appUrl plus the raw id, and packageAp keeps the raw id. For example,
     * appUrl "A" and appId "b" give appId "Ab" and packageAp "b".
     */
    private fun jsonRequestPromoButtons(jsonObject: JSONObject) {
        try {
            val rawIconUrl = jsonObject.getString("iconUrl")
            val appUrl = jsonObject.getString("appUrl")
            // Rewrites the host part of the icon prefix before it is joined to each icon name.
            val iconUrl = rawIconUrl.replace("old-assets.example", "new-assets.example")
            val jsonArray = jsonObject.getJSONArray("promoAds")
            val length = jsonArray.length()
            for (i in 0 until length) {
                val playStorePOJO = PlayStorePOJO()
                val promoAd = jsonArray.getJSONObject(i)
                val name = promoAd.getString("name")
                val icon = promoAd.getString("icon")
                val appId = promoAd.getString("appId")
                playStorePOJO.name = name
                playStorePOJO.icon = iconUrl + icon
                playStorePOJO.appId = appUrl + appId
                playStorePOJO.packageAp = appId
                mALPromoBtnList.add(playStorePOJO)
                // Updated on every item, so the rotation can use entries parsed so far.
                mAlSize = mALPromoBtnList.size
            }
        }catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * If an ad is ready it is shown, and the preview is then started from onAdClosed; otherwise
     * the preview starts at once. Both paths pass mCollageMode under the same string-resource key.
     */
    private fun launchActivity() {
        if (mAdmobInterstitial.isLoaded){
            mAdmobInterstitial.show()
        } else {
            startActivity(Intent(this, PreviewActivity::class.java).putExtra(getString(R.string.text_collagemode),mCollageMode))
        }
    }

    /**
     * Only sets the listener; the first ad request is made in onCreate.
     */
    private fun loadAdMobInterstitial() {
        mAdmobInterstitial.adListener = object : AdListener() {
            override fun onAdClosed() {
                startActivity(Intent(this@MainActivity, PreviewActivity::class.java).putExtra(getString(R.string.text_collagemode),mCollageMode))
                // Requests a fresh ad so the next launch can show one too.
                mAdmobInterstitial.loadAd(AdRequest.Builder().build())
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Retries at once after a failed load.
                mAdmobInterstitial.loadAd(AdRequest.Builder().build())
            }
        }
    }

    /**
     * The same mAnimScale instance is given to the three buttons.
     */
    private fun loadAnim() {

        // Promo button animation
        mPromoBtn.animation = mAnimScale

        // start button animation
        mStartBtn.animation = mAnimScale

        mCollageBtn.animation = mAnimScale

        // More Apps TextView animation
        mTxtMoreApps.animation = mAnimSlideRight
    }


    private fun loadPromoButtons() {

        JsonFetching(REFPROMOBUTTONS, object : JsonListener {
            override fun onJsonFetched(json: JSONObject?) {
                // Throws if the listener is handed a null object.
                jsonRequestPromoButtons(json!!)
            }
        })
    }

    /**
     * Must run before loadAnim and the click listeners, which use these lateinit fields.
     */
    private fun setIds() {
        mRvMoreApps = findViewById(R.id.rv_banner_main)
        mStartBtn = findViewById(R.id.btn_start)
        mPromoBtn = findViewById(R.id.btn_promo)
        mCollageBtn = findViewById(R.id.btn_collage)
        mRootView = findViewById(R.id.rootView_main)
        mTxtMoreApps = findViewById(R.id.txt_moreapps_main)
        mSplashImage = findViewById(R.id.img_splash_main)
        mAnimScale = AnimationUtils.loadAnimation(this, R.anim.scale)
        mAnimSlideRight = AnimationUtils.loadAnimation(this, R.anim.slide_right)
    }

    private fun useHandler() {
        //Handler to rotate the promo button icon
        mHandler = Handler()
        // The first icon appears after 3000 ms, not at once.
        mHandler.postDelayed(mRunnable,3000)
    }

    override fun onBackPressed() {
        // A non-empty mAlMoreAppsExit means onLoadingMoreAppsFinish has run, so mRvMoreAppsAdapter
        // is initialized by then.
        if(myUtils.isNetworkAvailable && mAlMoreAppsExit.size > 0){
            // The content view is set again on every back press, so the buttons and grid are
            // fetched fresh each time.
            mExitDialog.setContentView(R.layout.layout_exit)
            mExitDialog.setCancelable(false)
            val rvExit = mExitDialog.findViewById(R.id.rv_exit) as RecyclerView
            val btCancel = mExitDialog.findViewById(R.id.bt_cancel) as Button
            val btOk = mExitDialog.findViewById(R.id.bt_ok) as Button

            btOk.setOnClickListener {
                finish()
            }
            btCancel.setOnClickListener {
                mExitDialog.dismiss()
            }

            // The same adapter as the main-screen grid, shown here in 3 columns instead of 4.
            rvExit.adapter = mRvMoreAppsAdapter
            rvExit.layoutManager = GridLayoutManager(this, 3)

            mExitDialog.show()

        } else {
            val builder = androidx.appcompat.app.AlertDialog.Builder(this)
            builder.setTitle("Exit")
            builder.setIcon(R.mipmap.ic_launcher)
            builder.setMessage("Do you really want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", { dialog, id ->
                        finish()
                    })
                    .setNegativeButton("No", { dialog, id ->
                        dialog.cancel()
                    })
            // The dialog returned here is not kept; show() builds and shows its own.
            builder.create()
            builder.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //initialize admob
        MobileAds.initialize(this, getString(R.string.admob_app_id))

        //intialisation
        setIds()

        myUtils = MyUtils(this)
        mExitDialog = Dialog(this)

        // Created before useHandler, because the runnable reads this list.
        mALPromoBtnList = ArrayList()

        //Load AdMob Full Ad
        mAdmobInterstitial = InterstitialAd(applicationContext)
        mAdmobInterstitial.adUnitId = getString(R.string.admob_full_id)
        mAdmobInterstitial.loadAd(AdRequest.Builder().build())

        mAlMoreAppsExit = ArrayList()

        //Handler To Manipulate Promo button
        useHandler()

        //animation
        loadAnim()

        //load AdMob Full Ad
        loadAdMobInterstitial()

        //load promo buttons
        loadPromoButtons()

        //get more apps json
        LoadMoreApps(this, REFMOREAPPS, this)


        // Only warns; the loads above are started anyway.
        if (!myUtils.isNetworkAvailable){
            Toast.makeText(this, R.string.enable_internet, Toast.LENGTH_SHORT).show()
        }


        mStartBtn.setOnClickListener {
            mCollageMode = false
            launchActivity()
        }

        mCollageBtn.setOnClickListener {
            mCollageMode = true
            launchActivity()
        }

        mPromoBtn.setOnClickListener {
            try {
                // Opens the appId URL of the entry whose icon is showing now, tracked by mALPos.
                if (myUtils.isNetworkAvailable && mALPromoBtnList.size > 0){
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mALPromoBtnList.get(mALPos).appId)))
                    } catch (ex: ActivityNotFoundException) {
                        ex.printStackTrace()

                    }

                } else{
                    Toast.makeText(this, "Please Enable Internet", Toast.LENGTH_SHORT).show()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        // Removes the pending rotation so it does not run after the activity is gone.
        mHandler.removeCallbacks(mRunnable)
        // Detaches the adapter from the main grid.
        mRvMoreApps.adapter = null
        super.onDestroy()
    }

    /**
     * requestedFrom is not checked. A null list throws, and this list also becomes the exit
     * dialog's source.
     */
    override fun onLoadingMoreAppsFinish(mAlMoreApps: ArrayList<MoreAppPOJO>?, requestedFrom: Int) {
        mAlMoreAppsExit = mAlMoreApps!!
        mRvMoreAppsAdapter = MoreAppsAdapter(this, mAlMoreApps)
        mRvMoreApps.layoutManager = GridLayoutManager(this, 4)
        mRvMoreApps.adapter = mRvMoreAppsAdapter
        mRvMoreAppsAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Asks the scroll view to bring the splash image into view each time the screen resumes.
        mRootView.requestChildFocus(mSplashImage, mSplashImage)
    }

    companion object {

        /**
         * Request codes passed to LoadMoreApps and JsonFetching.
         */
        private val REFMOREAPPS = 1470
        private val REFPROMOBUTTONS = 1472
    }
}
