/*
 * Runs the main editing screen, where a square canvas shows a picture over a chosen frame, frame
 * back image and background, with movable stickers on top. A single two-column list is reused for
 * frames, stickers and backgrounds: a tab click sets mActiveId and mActiveArray and then refreshes
 * the adapter, and a tap on a list item applies that item to the canvas by reading mActiveId.
 * Sticker edits and picture crops are done by other activities, and data passes to them and back
 * as bitmaps stored in internal storage under names taken from string resources. Next captures the
 * canvas into a bitmap, stores it, and moves on to Edit2Activity, after an interstitial ad if one
 * is loaded.
 */
package com.telrania.waterCity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.waterCity.multitouch_utils.MultiTouchListener
import com.telrania.waterCity.utils.BitmapResizer
import com.telrania.waterCity.utils.CustomProgressDialog
import com.telrania.waterCity.utils.ImageFileFilter
import com.telrania.waterCity.utils.MyUtils
import com.telrania.waterCity.view.NewStickerView
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.model.Image
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.squareup.picasso.Picasso

import java.io.File

/**
 * The activity holds all state itself; onCreate must set the screen size and call setIds before
 * the adapter or any click handler can run.
 */
class EditActivity : AppCompatActivity() {
    private lateinit var mRlMain: RelativeLayout
    private lateinit var mIvMain: ImageView
    private lateinit var mIvBackground: ImageView
    private lateinit var mIvFrameBackground: ImageView
    private lateinit var mIvFrameTop: ImageView
    private lateinit var mRvFrame: RecyclerView
    private lateinit var mLlFrame: LinearLayout
    private lateinit var mLlGallery: LinearLayout
    private lateinit var mLlObjects: LinearLayout
    private lateinit var mLlBg: LinearLayout
    private lateinit var mLlNext: LinearLayout
    private lateinit var mIvFrame: ImageView
    private lateinit var mIvGallery: ImageView
    private lateinit var mIvObjects: ImageView
    private lateinit var mIvBg: ImageView
    private lateinit var mIvNext: ImageView
    private lateinit var mTvFrame: TextView
    private lateinit var mTvGallery: TextView
    private lateinit var mTvObjects: TextView
    private lateinit var mTvBg: TextView
    private lateinit var mTvNext: TextView
    private lateinit var mIbHide: ImageButton
    /**
     * The sticker that the erase, flip and paint buttons act on and that edit results are written
     * back to; it is set in addSticker and again in each sticker's onTouch.
     */
    private lateinit var mStickerView: NewStickerView
    private lateinit var mRvFrameAdapter: RvFrameAdapter
    /**
     * Filled from the display metrics in onCreate; the width sets both the canvas size and the
     * list cell size.
     */
    private var mScreenWidth = 0
    private var mScreenHeight = 0
    // Active list: 0 frames, 1 stickers, 2 backgrounds
    var mActiveId = 0
    // Drawable resources shown in the list
    private lateinit var mActiveArray: IntArray
    private lateinit var mFlSticker: FrameLayout
    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mLlStickerPaint: LinearLayout
    private lateinit var mLlStickerDelete: LinearLayout
    private lateinit var myUtils: MyUtils
    private lateinit var mProgressDialog: CustomProgressDialog
    /**
     * Kept so onDestroy can cancel a save that is still running.
     */
    private var mSaveTask: AsyncTask<Void, Void, Void>? = null
    private lateinit var mBottomUp: Animation
    private lateinit var mBottomDown: Animation
    /**
     * Nullable, but filled in setIds; setColor unwraps them with !!, so setColor must not run
     * before setIds.
     */
    private var mBlueColor: Int? = null
    private var mBlackColor: Int? = null
    private var mWhiteColor: Int? = null
    private lateinit var mAdmobInterstitial: InterstitialAd
    private lateinit var mAdmobInterstitialStk: InterstitialAd
    private lateinit var mAdmobInterstitialGallery: InterstitialAd

    /**
     * Shows the drawables in mActiveArray and, on a tap, applies the chosen item to the canvas
     * according to mActiveId.
     */
    inner class RvFrameAdapter : RecyclerView.Adapter<RvFrameAdapter.ViewHolder>() {

        /**
         * Computed once, when the adapter is built, so mScreenWidth must already be set. For a
         * width of 1080 each cell is 1080 / 2 - 20 = 520 pixels square.
         */
        val size = mScreenWidth / 2 - 20
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val itemIv: ImageView

            init {
                itemIv = itemView.findViewById(R.id.iv_frame)
                val params = FrameLayout.LayoutParams(size, size)

                // The margin is read when the holder is created, not when it is bound, so a holder
                // that is reused after mActiveId changes keeps the margin it was made with: 20 for
                // stickers, 10 otherwise.
                val margin = if (mActiveId == 1) 20 else 10
                params.setMargins(margin, margin, margin, margin)
                params.gravity = Gravity.CENTER

                itemIv.layoutParams = params
            }

            fun getItemIv(): ImageView {
                return itemIv
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, i: Int) {
            // The adapter position is read again inside the click listener, because the holder may
            // be bound to another position by the time the tap comes.
            val p = holder.adapterPosition
            Picasso.get().load(mActiveArray[p]).resize(size,size).into(holder.getItemIv())

            holder.getItemIv().setOnClickListener(View.OnClickListener {
                // adapterPosition is -1 (NO_POSITION) while the item is being removed or laid out;
                // such taps are ignored.
                if (holder.adapterPosition >= 0) {
                    when (mActiveId) {
                        // Frames
                        0 -> {
                            // The frame thumbnail, back and top arrays are parallel, so index i in
                            // mThumbArray picks back image i and top image i.
                            mIvFrameBackground.setImageResource(mFrameBackArray[holder.adapterPosition])
                            mIvFrameTop.setImageResource(mFrameTopArray[holder.adapterPosition])
                        }
                        // Stickers
                        1 -> addSticker(BitmapFactory.decodeResource(resources, mStickerArray[holder.adapterPosition]))
                        // Backgrounds
                        2 -> mIvFrameBackground.setBackgroundResource(mBackgroundArray[holder.adapterPosition])
                    }
                    // Any selection closes the list and hides the hide button, so the user is back
                    // at the canvas.
                    closeView(mRvFrame)
                    mIbHide.visibility = View.GONE
                }
            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_frame, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return mActiveArray.size
        }
    }

    /**
     * Adds a sticker to mFlSticker at half the source size, so a 400 x 300 bitmap becomes 200 x
     * 150. The new sticker becomes mStickerView at once, so the sticker bar buttons act on it even
     * before it is touched.
     */
    fun addSticker(bitmap: Bitmap) {
        val bmp = Bitmap.createScaledBitmap(bitmap, bitmap.width/2, bitmap.height/2, false)
        val stickerView = NewStickerView(this)
        stickerView.setBitmap(bmp)
        stickerView.setListener(object : NewStickerView.StickerActionListener {
            // A touch makes this sticker the current one, clears the border on every child of
            // mFlSticker and shows it only on this one. The cast assumes every child of mFlSticker
            // is a NewStickerView, which holds as long as addSticker is the only thing that adds
            // to it.
            override fun onTouch(view: NewStickerView?) {
                mLlStickerBar.visibility = LinearLayout.VISIBLE
                mStickerView = view!!
                val childCount = mFlSticker.childCount
                for (i in 0 until childCount) {
                    val child = mFlSticker.getChildAt(i) as NewStickerView
                    child.setBorderVisibility(false)
                }
                stickerView.setBorderVisibility(true)
                mLlStickerBar.visibility = LinearLayout.VISIBLE
            }
        })
        mStickerView = stickerView
        mFlSticker.addView(stickerView)
    }

    /**
     * Only a visible view is hidden and animated, so calling this on a view that is already gone
     * does nothing and plays no animation.
     */
    fun closeView(v: View) {
        if (v.visibility == View.VISIBLE) {
            v.visibility = View.GONE
            v.startAnimation(mBottomDown)
        }
    }

    private fun dismissProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss()
        }
    }

    /**
     * Clears all overlays: the hide button, the sticker bar and the item list.
     */
    private fun hideAll() {
        mIbHide.visibility = View.GONE
        mLlStickerBar.visibility = View.GONE
        closeView(mRvFrame)
    }

    /**
     * Scales the picked file to fit the screen, stores it under the crop image name and opens
     * FreeCropActivity in edit mode. The result comes back with IMAGEERASEREQCODE, and
     * onActivityResult then loads the same stored name into the main image.
     */
    private fun launchCropActivity(path: String) {
        showProgressDialog("Loading Image")
        val bmp = BitmapResizer().resizeBitmap(path, mScreenWidth, mScreenHeight)
        myUtils.saveImageToInternalStorage(bmp, getString(R.string.text_cropImage))
        startActivityForResult(Intent(this, FreeCropActivity::class.java)
            .putExtra(getString(R.string.text_editmode), true), IMAGEERASEREQCODE)
        // The dialog is dismissed once startActivityForResult returns, which happens as soon as
        // the launch is queued, not when the crop screen finishes.
        dismissProgressDialog()
    }

    /**
     * Only attaches the listener; the ad is loaded in onCreate. When Next shows this ad, the save
     * starts on close, so the save runs after the ad and not alongside it.
     */
    private fun loadAdMobInterstitial() {
        mAdmobInterstitial.adListener = object : AdListener() {
            override fun onAdClosed() {
                mSaveTask = SaveTask().execute()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                System.out.println("adzzz dialogad admob full ad error $errorCode")
                // On a failed load the ad is requested again, so isLoaded may turn true for a
                // later Next tap.
                mAdmobInterstitial.loadAd(AdRequest.Builder().build())
            }
        }
    }

    private fun loadAdMobInterstitialStk() {
        mAdmobInterstitialStk.adListener = object : AdListener() {
            override fun onAdClosed() {
                // A shown interstitial cannot be shown again, so a new one is loaded after each
                // close so that the next tab click can show an ad.
                mAdmobInterstitialStk.loadAd(AdRequest.Builder().build())
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                mAdmobInterstitialStk.loadAd(AdRequest.Builder().build())
            }
        }
    }

    /**
     * When the gallery ad is loaded, the picker is opened only after the ad closes, by the
     * listener below; otherwise the picker opens at once. The picker result comes back through
     * onActivityResult.
     */
    private fun openGallery() {
        if (mAdmobInterstitialGallery.isLoaded) {
            mAdmobInterstitialGallery.show()
        } else {
            ImagePicker.create(this)
                .theme(R.style.AppTheme)
                .folderMode(false) // folder mode
                .showCamera(true) // show camera or not
                .single() // single mode
                .start()
        }
        // The listener is attached each time the gallery tab is used. The show call above only
        // starts the ad, and the close comes later, so the listener is already in place when
        // onAdClosed fires.
        mAdmobInterstitialGallery.adListener = object : AdListener() {
            override fun onAdClosed() {
                ImagePicker.create(this@EditActivity)
                    .theme(R.style.AppTheme)
                    .folderMode(false) // folder mode
                    .showCamera(true) // show camera or not
                    .single() // single mode
                    .start()
                mAdmobInterstitialGallery.loadAd(AdRequest.Builder().build())
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                mAdmobInterstitialGallery.loadAd(AdRequest.Builder().build())
            }
        }
    }

    /**
     * The mirror of closeView: only a view in the GONE state is shown and animated, so a view that
     * is INVISIBLE stays as it is.
     */
    private fun openView(v: View) {
        if (v.visibility == View.GONE) {
            v.visibility = View.VISIBLE
            v.startAnimation(mBottomUp)
        }
    }

    /**
     * Closes all overlays, paints all five tabs black, then marks tab i in blue, from 1 for frames
     * to 5 for next. Any other value leaves every tab black.
     */
    private fun setColor(i: Int) {
        hideAll()
        mIvFrame.setColorFilter(mBlackColor!!)
        mIvGallery.setColorFilter(mBlackColor!!)
        mIvObjects.setColorFilter(mBlackColor!!)
        mIvBg.setColorFilter(mBlackColor!!)
        mIvNext.setColorFilter(mBlackColor!!)
        mTvFrame.setTextColor(mBlackColor!!)
        mTvGallery.setTextColor(mBlackColor!!)
        mTvObjects.setTextColor(mBlackColor!!)
        mTvBg.setTextColor(mBlackColor!!)
        mTvNext.setTextColor(mBlackColor!!)
        when (i) {
            1 -> {
                mTvFrame.setTextColor(mBlueColor!!)
                mIvFrame.setColorFilter(mBlueColor!!)
            }
            2 -> {
                mTvGallery.setTextColor(mBlueColor!!)
                mIvGallery.setColorFilter(mBlueColor!!)
            }
            3 -> {
                mTvObjects.setTextColor(mBlueColor!!)
                mIvObjects.setColorFilter(mBlueColor!!)
            }
            4 -> {
                mTvBg.setTextColor(mBlueColor!!)
                mIvBg.setColorFilter(mBlueColor!!)
            }
            5 -> {
                mTvNext.setTextColor(mBlueColor!!)
                mIvNext.setColorFilter(mBlueColor!!)
            }
        }
    }

    /**
     * Must run after setContentView, because it looks up views in that layout; it also loads the
     * two slide animations and the three colors.
     */
    private fun setIds() {
        mRlMain = findViewById(R.id.rl_main_edit)
        mIvMain = findViewById(R.id.iv_main_image)
        mIvFrameBackground = findViewById(R.id.iv_frame_background)
        mIvFrameTop = findViewById(R.id.iv_frame_top)
        mIvBackground = findViewById(R.id.iv_background_main)

        mRvFrame = findViewById(R.id.rv_frame)

        mLlFrame = findViewById(R.id.ll_frame)
        mIvFrame = findViewById(R.id.iv_frame)
        mTvFrame = findViewById(R.id.tv_frame)

        mLlGallery = findViewById(R.id.ll_gallery)
        mIvGallery = findViewById(R.id.iv_gallery)
        mTvGallery = findViewById(R.id.tv_gallery)

        mLlObjects = findViewById(R.id.ll_objects)
        mIvObjects = findViewById(R.id.iv_objects)
        mTvObjects = findViewById(R.id.tv_objects)

        mLlBg = findViewById(R.id.ll_background)
        mIvBg = findViewById(R.id.iv_background)
        mTvBg = findViewById(R.id.tv_background)

        mLlNext = findViewById(R.id.ll_next)
        mIvNext = findViewById(R.id.iv_next)
        mTvNext = findViewById(R.id.tv_next)

        mIbHide = findViewById(R.id.ib_hide)

        mFlSticker = findViewById(R.id.fl_sticker)

        mBottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        mBottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down)

        mLlStickerBar = findViewById(R.id.ll_stickerbar)
        mLlStickerErase = findViewById(R.id.ll_sticker_erase)
        mLlStickerFlip = findViewById(R.id.ll_sticker_flip)
        mLlStickerPaint = findViewById(R.id.ll_sticker_paint)
        mLlStickerDelete = findViewById(R.id.ll_sticker_delete)

        mBlueColor = ContextCompat.getColor(this, R.color.blue)
        mBlackColor = ContextCompat.getColor(this, R.color.color_black)
        mWhiteColor = ContextCompat.getColor(this, R.color.white)
    }

    /**
     * A dialog that is already showing is closed first, so the new message is shown even when a
     * dialog was already open.
     */
    private fun showProgressDialog(message: String) {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss()
        }
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    /**
     * Shows the ad only if it has finished loading; otherwise the tab just opens its list with no
     * ad.
     */
    private fun showStkAd() {
        if (mAdmobInterstitialStk.isLoaded) {
            mAdmobInterstitialStk.show()
        }
    }

    private fun showToast(str: String) {
        Toast.makeText(this@EditActivity, str, Toast.LENGTH_SHORT).show()
    }

    /**
     * The request codes for this activity are checked before the image picker, so a paint, erase
     * or crop result is never handed to the picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PAINTREQCODE && resultCode == RESULT_OK) {
            // Paint and erase both replace the bitmap of mStickerView, the same sticker whose
            // bitmap the button stored before starting the edit.
            mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage)))
        } else if (requestCode == ERASEREQCODE && resultCode == RESULT_OK) {
            mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage)))
        } else if (requestCode == IMAGEERASEREQCODE && resultCode == RESULT_OK) {
            // The crop screen stores its result under the crop image name, which is also the name
            // the erase button uses for stickers.
            mIvMain.setImageBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage)))
        } else if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            try {
                val images: List<Image> = ImagePicker.getImages(data)
                // Single mode returns one image, so only the first entry is checked. On an empty
                // result or a failed load the user stays on this screen and is asked again.
                if (ImageFileFilter(File(images[0].path)).accept(File(images[0].path))) {
                    launchCropActivity(images[0].path)
                } else {
                    showToast("Please select a valid Image")
                }
            } catch (e: Exception) {
                showToast("Please Select Image Again")
            }
        }
    }

    /**
     * Back asks for confirmation instead of leaving at once; setCancelable(false) means the dialog
     * closes only through Yes, which finishes the activity, or No.
     */
    override fun onBackPressed() {
        val adb = AlertDialog.Builder(this)
        adb.setTitle("Exit")
        adb.setIcon(R.mipmap.ic_launcher)
        adb.setMessage("Do you really want to exit?").setCancelable(false)
            .setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, id -> finish() })
            .setNegativeButton("No", DialogInterface.OnClickListener { dialog, id -> dialog.cancel() })
            .create()
        adb.show()
    }

    /**
     * Metrics are read first because setIds, the canvas size and the adapter cell size all depend
     * on the screen width.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        mScreenWidth = dm.widthPixels
        mScreenHeight = dm.heightPixels
        setIds()
        // A placeholder that is never added to mFlSticker, so the lateinit field is set before any
        // sticker exists.
        mStickerView = NewStickerView(this@EditActivity)
        myUtils = MyUtils(this@EditActivity)
        mProgressDialog = CustomProgressDialog(this@EditActivity)
        // The editing area is a square as wide as the screen, centred in its parent.
        val layoutParams = RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        mRlMain.layoutParams = layoutParams
        // The canvas starts with the bitmap stored under the crop image name.
        mIvMain.setImageBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage)))
        mRvFrameAdapter = RvFrameAdapter()
        // Two columns, matching the cell size of half the screen width taken by the adapter.
        mRvFrame.layoutManager = GridLayoutManager(this@EditActivity, 2)
        mRvFrame.adapter = mRvFrameAdapter

        //AdMob (interstitial)
        mAdmobInterstitial = InterstitialAd(applicationContext)
        mAdmobInterstitial.setAdUnitId(getString(R.string.admob_full_id))
        mAdmobInterstitial.loadAd(AdRequest.Builder().build())
        loadAdMobInterstitial()
        //AdMob (interstitial)
        mAdmobInterstitialStk = InterstitialAd(applicationContext)
        mAdmobInterstitialStk.setAdUnitId(getString(R.string.admob_sticker_full_id))
        mAdmobInterstitialStk.loadAd(AdRequest.Builder().build())
        loadAdMobInterstitialStk()
        //AdMob (interstitial)
        mAdmobInterstitialGallery = InterstitialAd(applicationContext)
        // The gallery ad gets its listener only later, in openGallery.
        mAdmobInterstitialGallery.setAdUnitId(getString(R.string.admob_sticker_full_id))
        mAdmobInterstitialGallery.loadAd(AdRequest.Builder().build())

        // The first background, frame back and frame top are applied at start, so the canvas
        // always shows a full frame.
        mIvFrameBackground.setBackgroundResource(mBackgroundArray[0])
        mIvFrameBackground.setImageResource(mFrameBackArray[0])
        mIvFrameTop.setImageResource(mFrameTopArray[0])

        mIvMain.setOnTouchListener(MultiTouchListener())

        // Each list tab sets the mode and array before notifyDataSetChanged, so the rebind already
        // reads the new drawables and the new tap action.
        mLlFrame.setOnClickListener {
            setColor(1)
            showStkAd()
            openView(mRvFrame)
            mIbHide.visibility = View.VISIBLE
            mActiveId = 0
            mActiveArray = mThumbArray
            mRvFrameAdapter.notifyDataSetChanged()
        }
        // The gallery tab opens no list; setColor has already closed any open overlay.
        mLlGallery.setOnClickListener {
            setColor(2)
            openGallery()
        }
        mLlObjects.setOnClickListener {
            setColor(3)

            showStkAd()

            openView(mRvFrame)
            mIbHide.visibility = View.VISIBLE
            mActiveId = 1
            mActiveArray = mStickerArray
            mRvFrameAdapter.notifyDataSetChanged()
        }
        mLlBg.setOnClickListener {
            setColor(4)
            showStkAd()
            openView(mRvFrame)
            mIbHide.visibility = View.VISIBLE
            mActiveId = 2
            mActiveArray = mBackgroundArray
            mRvFrameAdapter.notifyDataSetChanged()
        }

        // If the interstitial is loaded it is shown, and its onAdClosed starts the save; the early
        // return keeps the save from running twice.
        mLlNext.setOnClickListener {
            setColor(5)
            if (mAdmobInterstitial.isLoaded) {
                mAdmobInterstitial.show()
                return@setOnClickListener
            }
            mSaveTask = SaveTask().execute()
        }

        // The sticker bitmap goes to EraseCropActivity under the crop image name; the result is
        // read back in onActivityResult under ERASEREQCODE.
        mLlStickerErase.setOnClickListener {
            myUtils.saveImageToInternalStorage(mStickerView.getBitmap(), getString(R.string.text_cropImage))
            startActivityForResult(
                Intent(this@EditActivity, EraseCropActivity::class.java)
                    .putExtra(getString(R.string.text_erase_sticker_mode), true), ERASEREQCODE
            )
        }

        mLlStickerFlip.setOnClickListener {
            // Redraws the view so that the flip shows at once.
            mStickerView.flipBitmap()
            mStickerView.invalidate()
        }

        // Same round trip as erase, but under the paint image name and with PAINTREQCODE.
        mLlStickerPaint.setOnClickListener {
            myUtils.saveImageToInternalStorage(mStickerView.getBitmap(), getString(R.string.text_paintImage))
            startActivityForResult(Intent(this@EditActivity, StickerPaintActivity::class.java), PAINTREQCODE)
        }

        mLlStickerDelete.setOnClickListener {
            if (mFlSticker.childCount > 0) {
                // Delete removes the last child. Touching a sticker raises it to the top, so this
                // is the sticker that was last touched.
                val stickerView = mFlSticker.getChildAt(mFlSticker.childCount - 1) as NewStickerView

                mFlSticker.removeView(stickerView)
                // The sticker bar is hidden because no sticker is selected after the delete.
                mLlStickerBar.visibility = View.GONE
            }
        }

        // Closes the list, the sticker bar and the hide button without changing the canvas.
        mIbHide.setOnClickListener { hideAll() }
    }

    /**
     * Stores the bitmap in image, if one is set, under the my image name off the main thread, then
     * opens BorderEffectActivity and finishes this screen.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SaveCropTask : AsyncTask<Void, Void, Void>() {

        private var image: Bitmap? = null
        override fun onPreExecute() {
            super.onPreExecute()
            showProgressDialog("Loading Image")
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            mProgressDialog.dismiss()
            startActivity(Intent(this@EditActivity, BorderEffectActivity::class.java))
            finish()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            if (image != null) {
                myUtils.saveImageToInternalStorage(image!!, getString(R.string.text_myImage))
            }
            return null
        }
    }

    /**
     * Captures the canvas on the main thread, stores it in the background under the my image name,
     * then opens Edit2Activity and finishes this screen.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SaveTask : AsyncTask<Void, Void, Void>() {

        private var image: Bitmap? = null
        override fun onPreExecute() {
            super.onPreExecute()
            showProgressDialog("Loading Image")
            // The overlays are hidden and all sticker borders cleared before the capture, so
            // neither appears in the saved picture.
            hideAll()
            val childCount = mFlSticker.childCount
            for (i in 0 until childCount) {
                val stickerView = mFlSticker.getChildAt(i) as NewStickerView
                stickerView.setBorderVisibility(false)
            }
            // The view is drawn into a bitmap here, in onPreExecute on the main thread, because a
            // view must not be drawn from the background thread.
            image = myUtils.loadBitmapFromView(mRlMain)
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            mProgressDialog.dismiss()
            startActivity(Intent(this@EditActivity, Edit2Activity::class.java))
            finish()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // If the capture gave null, nothing is stored, but the next screen still opens.
            if (image != null) {
                myUtils.saveImageToInternalStorage(image!!, getString(R.string.text_myImage))
            }
            return null
        }
    }

    /**
     * Closes the dialog so it does not outlive the window, and cancels a save task that is still
     * running, with cancel(true) so it may be interrupted.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss()
        }
        if (mSaveTask?.isCancelled() == false) {
            mSaveTask?.cancel(true)
        }
    }

    /**
     * These request codes tell the three activity results apart in onActivityResult; they must
     * differ from each other and from the codes used by the image picker.
     */
    companion object {
        private const val PAINTREQCODE = 1
        private const val ERASEREQCODE = 2
        private const val IMAGEERASEREQCODE = 3
    }

    // Frame Thumbnail array
    private val mThumbArray = intArrayOf(
        R.drawable.image_frame_thumbnail_01,
        R.drawable.image_frame_thumbnail_02, R.drawable.image_frame_thumbnail_03,
        R.drawable.image_frame_thumbnail_04, R.drawable.image_frame_thumbnail_05,
        R.drawable.image_frame_thumbnail_06, R.drawable.image_frame_thumbnail_07,
        R.drawable.image_frame_thumbnail_08, R.drawable.image_frame_thumbnail_09,
        R.drawable.image_frame_thumbnail_10, R.drawable.image_frame_thumbnail_11,
        R.drawable.image_frame_thumbnail_12, R.drawable.image_frame_thumbnail_13,
        R.drawable.image_frame_thumbnail_14, R.drawable.image_frame_thumbnail_15
    )

    // Frame top array
    val mFrameTopArray = intArrayOf(
        R.drawable.image_frame_top_01,
        R.drawable.image_frame_top_02, R.drawable.image_frame_top_03,
        R.drawable.image_frame_top_04, R.drawable.image_frame_top_05,
        R.drawable.image_frame_top_06, R.drawable.image_frame_top_07,
        R.drawable.image_frame_top_08, R.drawable.image_frame_top_09,
        R.drawable.image_frame_top_10, R.drawable.image_frame_top_11,
        R.drawable.image_frame_top_12, R.drawable.image_frame_top_13,
        R.drawable.image_frame_top_14, R.drawable.image_frame_top_15)

    // Frame background array
    val mFrameBackArray = intArrayOf(
        R.drawable.image_frame_back_01,
        R.drawable.image_frame_back_02, R.drawable.image_frame_back_03,
        R.drawable.image_frame_back_04, R.drawable.image_frame_back_05,
        R.drawable.image_frame_back_06, R.drawable.image_frame_back_07,
        R.drawable.image_frame_back_08, R.drawable.image_frame_back_09,
        R.drawable.image_frame_back_10, R.drawable.image_frame_back_11,
        R.drawable.image_frame_back_12, R.drawable.image_frame_back_13,
        R.drawable.image_frame_back_14, R.drawable.image_frame_back_15)

    // Stickers array
    val mStickerArray = intArrayOf(R.drawable.image_sticker_01,
        R.drawable.image_sticker_02, R.drawable.image_sticker_03,
        R.drawable.image_sticker_04, R.drawable.image_sticker_05,
        R.drawable.image_sticker_06, R.drawable.image_sticker_07,
        R.drawable.image_sticker_08, R.drawable.image_sticker_09,
        R.drawable.image_sticker_10, R.drawable.image_sticker_11,
        R.drawable.image_sticker_12, R.drawable.image_sticker_13,
        R.drawable.image_sticker_14, R.drawable.image_sticker_15,
        R.drawable.image_sticker_16, R.drawable.image_sticker_17,
        R.drawable.image_sticker_18, R.drawable.image_sticker_19,
        R.drawable.image_sticker_20
    )

    // Backgrounds array
    val mBackgroundArray = intArrayOf(R.drawable.image_background_01,
        R.drawable.image_background_02, R.drawable.image_background_03,
        R.drawable.image_background_04, R.drawable.image_background_05,
        R.drawable.image_background_06, R.drawable.image_background_07,
        R.drawable.image_background_08, R.drawable.image_background_09,
        R.drawable.image_background_10)
}
