/*
 * Runs a collage editor screen: images picked in the gallery are placed as movable stickers, and
 * downloaded stickers, overlays, backgrounds and text stickers are layered over them. Sticker,
 * overlay, sub-sticker and background lists come from JSON handed to the jsonReq methods. Each
 * list is parsed into a field list that a RecyclerView adapter reads, and tool buttons open and
 * close those panels through openView, closeView and hideAll. Three interstitial ads sit in front
 * of saving, the gallery and background loading; each ad's close callback carries on with the
 * action it interrupted. Saving snapshots the root layout, writes it to internal storage and moves
 * on to FinalActivity.
 */
package com.telrania.waterCity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.waterCity.TextSticker.BitmapStickerIcon
import com.telrania.waterCity.TextSticker.DeleteIconEvent
import com.telrania.waterCity.TextSticker.FlipHorizontallyEvent
import com.telrania.waterCity.TextSticker.FlipVerticallyEvent
import com.telrania.waterCity.TextSticker.FontProvider
import com.telrania.waterCity.TextSticker.TextSticker
import com.telrania.waterCity.TextSticker.TextStickerView
import com.telrania.waterCity.TextSticker.ZoomIconEvent
import com.telrania.waterCity.interfaces.JsonFetching
import com.telrania.waterCity.interfaces.JsonListener
import com.telrania.waterCity.pojos.BgSubPOJO
import com.telrania.waterCity.pojos.StickerPOJO
import com.telrania.waterCity.pojos.StickerSubPOJO
import com.telrania.waterCity.utils.BitmapResizer
import com.telrania.waterCity.utils.CustomProgressDialog
import com.telrania.waterCity.utils.ImageFileFilter
import com.telrania.waterCity.utils.MyUtils
import com.telrania.waterCity.view.CircleImageView
import com.telrania.waterCity.view.NewStickerView
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.model.Image
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.squareup.picasso.Picasso

import java.io.File

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the view references, parsed lists and mode flags that the inner adapters and listeners
 * read directly. setIds, init and initTextPart must run in that order in onCreate before any of
 * the lateinit fields are touched.
 */
class CollageActivity : AppCompatActivity() {
    /**
     * Category reference code that loadSubStickers hands to JsonFetching. It is read at call time,
     * so it must be set before loadSubStickers runs.
     */
    var mSRefCode: Int = 0
    lateinit var mFontProvider: FontProvider
    lateinit var mStickerList: ArrayList<StickerPOJO>
    lateinit var mOverlayList: ArrayList<StickerPOJO>
    lateinit var mStickerSubList: ArrayList<StickerSubPOJO>
    lateinit var mBackgroundList: ArrayList<BgSubPOJO>
    lateinit var mTextSticker: TextSticker
    lateinit var mTextStickerView: TextStickerView
    lateinit var mStickerView: NewStickerView
    lateinit var myUtils: MyUtils
    lateinit var mRvSticker: RecyclerView
    lateinit var mRvSubSticker: RecyclerView
    lateinit var mRvBackground: RecyclerView
    lateinit var mIbHide: ImageButton
    lateinit var mIbSave: ImageButton
    /**
     * True shows stickers and false shows overlays. It decides which list RvStickerAdapter counts
     * and binds, and whether jsonReqSubStickers reads the "stickers" or the "overlays" array. The
     * sticker and overlay buttons set it before they open the panel.
     */
    var mStickerMode: Boolean = true
    /**
     * Background reference code read by the close callback of mAdmobInterstitialStk. It has to be
     * set before that ad is shown, or the previous value is loaded.
     */
    var mBgRef: Int = 0
    /**
     * Chooses which layer the delete button acts on: true means mFlCollage (gallery images), false
     * means mFlSticker (downloaded stickers). Touching a sticker sets it to match the frame that
     * sticker lives in.
     */
    var mStkCollageMode: Boolean = false
    private lateinit var mRvBgCategories: RecyclerView
    private lateinit var mRvColorText: RecyclerView
    private lateinit var mRvStickerColor: RecyclerView
    private lateinit var mLlBackground: LinearLayout
    private lateinit var mIvBackground: ImageView
    private lateinit var mLlBorder: LinearLayout
    private lateinit var mIvBorder: ImageView
    private lateinit var mLlGallery: LinearLayout
    private lateinit var mIvGallery: ImageView
    private lateinit var mLlSticker: LinearLayout
    private lateinit var mIvSticker: ImageView
    private lateinit var mLlOverlay: LinearLayout
    private lateinit var mIvOverlay: ImageView
    private lateinit var mLlText: LinearLayout
    private lateinit var mIvText: ImageView
    private lateinit var mTvBackground: TextView
    private lateinit var mTvBorder: TextView
    private lateinit var mTvGallery: TextView
    private lateinit var mTvSticker: TextView
    private lateinit var mTvOverlay: TextView
    private lateinit var mTvText: TextView
    /**
     * Screen size in pixels, filled in onCreate. addPathsToStickers sizes gallery images from it.
     */
    private var mScreenWidth: Int = 0
    private var mScreenHeight: Int = 0
    private var mBlueColor: Int = 0
    private var mBlackColor: Int = 0
    private var mWhiteColor: Int = 0
    private lateinit var mFlSticker: FrameLayout
    private lateinit var mFlCollage: FrameLayout
    lateinit var mLlTextTools: LinearLayout
    private lateinit var mRvFontText: RecyclerView
    lateinit var mSbSizeText: SeekBar
    lateinit var mSbShadowText: SeekBar
    private lateinit var mSbOpacityText: SeekBar
    private lateinit var mIvAddText: ImageView
    private lateinit var mIvBoldText: ImageView
    private lateinit var mIvItalicText: ImageView
    private lateinit var mIvUnderlineText: ImageView
    private lateinit var mBottomUp: Animation
    private lateinit var mBottomDown: Animation
    private lateinit var mIvCloseText: ImageView
    lateinit var mLlStickerBar: LinearLayout
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mLlStickerPaint: LinearLayout
    private lateinit var mLlStickerDelete: LinearLayout
    private lateinit var mRlMain: RelativeLayout
    private lateinit var mProgressDialog: CustomProgressDialog
    /**
     * The running save, kept so onDestroy can cancel it. It is null until a save starts.
     */
    private var mSaveTask: AsyncTask<Void, Void, Void>? = null
    lateinit var mIvMainBackground: ImageView
    private lateinit var mRvStickerAdapter: RvStickerAdapter
    private lateinit var mRvSubStickerAdapter: RvSubStickerAdapter
    private lateinit var mRvBgCategoryAdapter: RvBgCategoryAdapter
    private lateinit var mRvBackgroundAdapter: RvBackgroundAdapter
    private lateinit var mRvStickerColorAdapter: RvStickerColorAdapter
    lateinit var mProgressbar: ProgressBar
    /**
     * Interstitial shown before saving. Its close callback starts the save.
     */
    private lateinit var mAdmobInterstitial: InterstitialAd
    /**
     * Interstitial whose close callback loads the backgrounds for mBgRef.
     */
    lateinit var mAdmobInterstitialStk: InterstitialAd
    /**
     * Interstitial shown before the gallery opens. Its close callback opens the gallery.
     */
    private lateinit var mAdmobInterstitialGal: InterstitialAd
    /**
     * Color resource ids for 40 swatches. RvTextColorAdapter draws them as images and
     * RvStickerColorAdapter as backgrounds, so both lists have 40 items.
     */
    val mColorArray = intArrayOf(R.color.color_01_Black, R.color.color_02_White, R.color.color_03_Yellow, R.color.color_04_Bisque, R.color.color_05_Pink,
            R.color.color_06_Coral, R.color.color_07_HotPink, R.color.color_08_Tomato, R.color.color_09_OrangeRed, R.color.color_10_Red,
            R.color.color_11_Salmon, R.color.color_12_SandyBrown, R.color.color_13_Khaki, R.color.color_14_LightCoral, R.color.color_15_BurlyWood,
            R.color.color_16_PaleVioletRed, R.color.color_17_Goldenrod, R.color.color_18_Orchid, R.color.color_19_LightGrey, R.color.color_20_Chocolate,
            R.color.color_21_MediumVioletRed, R.color.color_22_DarkKhaki, R.color.color_23_DarkGoldenrod, R.color.color_24_FireBrick, R.color.color_25_GreenYellow,
            R.color.color_26_DarkMagenta, R.color.color_27_LightSkyBlue, R.color.color_28_Olive, R.color.color_29_Aquamarine, R.color.color_30_MediumAquamarine,
            R.color.color_31_CornflowerBlue, R.color.color_32_RoyalBlue, R.color.color_33_Turquoise, R.color.color_34_LimeGreen, R.color.color_35_LightSeaGreen,
            R.color.color_36_DodgerBlue, R.color.color_37_DeepSkyBlue, R.color.color_38_DarkCyan, R.color.color_39_Blue, R.color.color_40_white)
    /**
     * Background reference codes. This array, mBgCategoryIcons and mBgCategoryNames each hold 14
     * entries, so one index is valid in all three.
     */
    val mBgRefCodes = intArrayOf(100, 299, 300, 305, 306, 298, 565, 571, 569, 570, 563, 564, 566, 575)
    private val mBgCategoryIcons = intArrayOf(
            R.drawable.btn_none, R.drawable.btn_bg_animal, R.drawable.btn_bg_beach, R.drawable.btn_bg_nature,
            R.drawable.btn_bg_party, R.drawable.btn_bg_love, R.drawable.btn_bg_kid, R.drawable.btn_bg_movie,
            R.drawable.btn_bg_bike, R.drawable.btn_bg_boat, R.drawable.btn_bg_car, R.drawable.btn_bg_buggy,
            R.drawable.btn_bg_fashion, R.drawable.btn_bg_gym)
    private val mBgCategoryNames = arrayOf("None", "Animal", "Beach", "Nature", "Party", "Love", "Kid", "Movie", "Bike", "Boat", "Car", "Buggy", "Fashion", "Gym")

    /**
     * STICKERREFCODE and OVERLAYREFCODE are passed to JsonFetching for the category lists.
     * PAINTREQCODE and ERASEREQCODE tell onActivityResult which editor returned.
     */
    companion object {
        private const val STICKERREFCODE = 201
        private const val OVERLAYREFCODE = 270
        private const val PAINTREQCODE = 1
        private const val ERASEREQCODE = 2
    }

    /**
     * Index 1 is the storage permission, the only one openGallery and onRequestPermissionsResult
     * check. Both permissions are requested together.
     */
    private val mPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Adds each non-empty path as a collage sticker. A null list or empty strings are skipped. The
     * resizer gets a third of the screen size, so on a 1080×1920 screen each image is sized
     * against 360×640.
     */
    private fun addPathsToStickers(list: ArrayList<String>?) {
        if (list != null) {
            for (i in list.indices) {
                if (list[i].isNotEmpty()) {
                    addStickerCollage(BitmapResizer()
                            .resizeBitmap(list[i], mScreenWidth / 3, mScreenHeight / 3))
                }
            }
        }
    }

    /**
     * Places a downloaded sticker bitmap in mFlSticker and makes it the current sticker. On touch,
     * every child's border is hidden and only the touched one is shown, so all children of
     * mFlSticker must be NewStickerView or the cast throws.
     */
    fun addSticker(bitmap: Bitmap) {
        val stickerView = NewStickerView(this)
        stickerView.setBitmap(bitmap)
        stickerView.setListener(object : NewStickerView.StickerActionListener {
            override fun onTouch(sticker: NewStickerView) {
                mLlStickerBar.visibility = View.VISIBLE
                mStickerView = sticker
                for (i in 0 until mFlSticker.childCount) {
                    val s = mFlSticker.getChildAt(i) as NewStickerView
                    s.setBorderVisibility(false)
                }
                stickerView.setBorderVisibility(true)
                mLlStickerBar.visibility = View.VISIBLE
                mStkCollageMode = false
            }
        })
        mStickerView = stickerView
        mFlSticker.addView(stickerView)
    }

    /**
     * Places a gallery image in mFlCollage. Unlike addSticker, touching it shows its own border
     * without clearing the borders of the other collage children, and it switches delete to the
     * collage layer.
     */
    private fun addStickerCollage(bitmap: Bitmap) {
        val stickerView = NewStickerView(this)
        stickerView.setBitmap(bitmap)
        stickerView.setListener(object : NewStickerView.StickerActionListener {
            override fun onTouch(sticker: NewStickerView) {
                mLlStickerBar.visibility = View.VISIBLE
                mStickerView = sticker
                stickerView.setBorderVisibility(true)
                mLlStickerBar.visibility = View.VISIBLE
                mStkCollageMode = true
            }
        })
        mStickerView = stickerView
        mFlCollage.addView(stickerView)
    }

    /**
     * Shows an input dialog and, on OK with non-blank text, adds a white, centered TextSticker to
     * mTextStickerView. If the field is empty, OK does nothing and the dialog stays open.
     */
    private fun addText() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_textsticker)
        val userInputDialogEditText = dialog.findViewById<EditText>(R.id.dialogEditText)
        val userInputDialogok = dialog.findViewById<TextView>(R.id.dialog_ok)
        val userInputDialogCancel = dialog.findViewById<TextView>(R.id.dialog_cancel)
        userInputDialogEditText.hint = "Enter Text"
        userInputDialogEditText.requestFocus()
        userInputDialogok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (userInputDialogEditText.text.isNotEmpty()) {
                    val text = userInputDialogEditText.text.toString()
                    val textSticker = TextSticker(this@CollageActivity)
                    textSticker.setText(text)
                    val drawable = ContextCompat.getDrawable(this@CollageActivity, R.drawable.sticker_transparent_background)
                    textSticker.setDrawable(drawable!!)
                    textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                    textSticker.resizeText()
                    textSticker.setTextColor(ContextCompat.getColor(this@CollageActivity, R.color.white))
                    mTextStickerView.addSticker(textSticker)
                    Toast.makeText(this@CollageActivity, "Double tap text to edit text", Toast.LENGTH_LONG).show()
                    dialog.cancel()
                }
            }
        })
        userInputDialogCancel.setOnClickListener(DialogCancelClickListener(dialog))
        dialog.show()
    }

    /**
     * Hides a visible view with the slide-down animation. Views that are already hidden or
     * invisible are left alone, so the animation never replays.
     */
    fun closeView(view: View) {
        if (View.VISIBLE == view.visibility) {
            view.visibility = View.GONE
            view.startAnimation(mBottomDown)
        }
    }

    /**
     * Returns false as soon as one permission is not granted. Below API 23, or with a null
     * context, it returns true without checking, because permissions there are granted at install.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Resets the screen to its idle state: all panels closed, hide button gone, save button shown,
     * sticker bar and progress bar hidden. setColor and SaveTask rely on this to clear any open
     * panel first.
     */
    fun hideAll() {
        closeView(mRvBackground)
        closeView(mRvBgCategories)
        closeView(mRvSticker)
        closeView(mRvStickerColor)
        closeView(mRvSubSticker)
        mIbHide.visibility = View.GONE
        closeView(mLlTextTools)
        mIbSave.visibility = View.VISIBLE
        mLlStickerBar.visibility = View.GONE
        mProgressbar.visibility = View.GONE
    }

    /**
     * Builds the lists, utilities and adapters, then starts loading the three interstitials. It
     * must run after setIds because it sets adapters on views found there. Each ad's listener is
     * attached right after its first loadAd call.
     */
    private fun init() {
        mProgressDialog = CustomProgressDialog(this)
        mBlueColor = ContextCompat.getColor(this, R.color.blue)
        mBlackColor = ContextCompat.getColor(this, R.color.color_black)
        mWhiteColor = ContextCompat.getColor(this, R.color.white)
        mStickerList = ArrayList()
        mOverlayList = ArrayList()
        mStickerSubList = ArrayList()
        mBackgroundList = ArrayList()
        // Placeholder current sticker, so the sticker-bar actions have a target before any sticker
        // has been touched. It is never added to a frame.
        mStickerView = NewStickerView(this)
        myUtils = MyUtils(this)
        mRvColorText.adapter = RvTextColorAdapter()
        mRvColorText.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRvFontText.adapter = RvFontAdapter()
        mRvFontText.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRvStickerAdapter = RvStickerAdapter()
        mRvSticker.layoutManager = GridLayoutManager(this, 3)
        mRvSticker.adapter = mRvStickerAdapter
        mRvSubStickerAdapter = RvSubStickerAdapter()
        mRvSubSticker.layoutManager = GridLayoutManager(this, 3)
        mRvSubSticker.adapter = mRvSubStickerAdapter
        mRvStickerColorAdapter = RvStickerColorAdapter()
        mRvStickerColor.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRvStickerColor.adapter = mRvStickerColorAdapter
        mRvBgCategoryAdapter = RvBgCategoryAdapter()
        mRvBgCategories.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRvBgCategories.adapter = mRvBgCategoryAdapter
        mRvBackgroundAdapter = RvBackgroundAdapter()
        mRvBackground.layoutManager = GridLayoutManager(this, 2)
        mRvBackground.adapter = mRvBackgroundAdapter
        mAdmobInterstitial = InterstitialAd(applicationContext)
        // set the ad unit ID
        mAdmobInterstitial.adUnitId = getString(R.string.admob_full_id)
        // Load ads into Interstitial Ads
        mAdmobInterstitial.loadAd(AdRequest.Builder().build())
        loadAdMobInterstitial()
        mAdmobInterstitialStk = InterstitialAd(applicationContext)
        mAdmobInterstitialStk.adUnitId = getString(R.string.admob_sticker_full_id)
        mAdmobInterstitialStk.loadAd(AdRequest.Builder().build())
        loadAdMobInterstitialStk()
        mAdmobInterstitialGal = InterstitialAd(applicationContext)
        mAdmobInterstitialGal.adUnitId = getString(R.string.admob_sticker_full_id)
        mAdmobInterstitialGal.loadAd(AdRequest.Builder().build())
        loadAdMobInterstitialGal()
    }

    /**
     * Sets up the text sticker view with four corner icons (delete, zoom, horizontal flip,
     * vertical flip), unlocked and constrained. It also sets mFontProvider, which RvFontAdapter
     * reads when the font list is laid out after onCreate.
     */
    private fun initTextPart() {
        // on below line we are initializing our views.
        mTextStickerView = findViewById(R.id.tsv_edit)
        mFontProvider = FontProvider(resources)
        val deleteIcon = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_delete), 1)
        deleteIcon.setIconEvent(DeleteIconEvent())
        val zoomIcon = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_resize), 3)
        zoomIcon.setIconEvent(ZoomIconEvent())
        val flipIcon = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip), 0)
        flipIcon.setIconEvent(FlipHorizontallyEvent())
        val flipIconvertical = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical), 2)
        flipIconvertical.setIconEvent(FlipVerticallyEvent())
        mTextStickerView.setIcons(listOf(deleteIcon, zoomIcon, flipIcon, flipIconvertical))
        mTextStickerView.setLocked(false)
        mTextStickerView.setConstrained(true)
        mTextSticker = TextSticker(this)
        val drawable = ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background)
        mTextSticker.setDrawable(drawable!!)
        mTextSticker.setText("Hello, world!")
        mTextSticker.setTextColor(Color.BLACK)
        mTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        mTextSticker.resizeText()
        mTextStickerView.setOnStickerOperationListener(CollageTextStickerListener(this))
    }

    /**
     * Saves the composed collage in three steps. On the UI thread it closes panels, hides sticker
     * borders and locks text editing, then snapshots mRlMain. The bitmap is written to internal
     * storage in the background. Back on the UI thread it opens FinalActivity and finishes this
     * screen.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SaveTask : AsyncTask<Void, Void, Void>() {
        var image: Bitmap? = null
        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog.setMessage("Loading..")
            mProgressDialog.show()
            hideAll()
            mTextStickerView.setLocked(true)
            for (i in 0 until mFlSticker.childCount) {
                val view = mFlSticker.getChildAt(i) as NewStickerView
                view.setBorderVisibility(false)
            }
            for (i in 0 until mFlCollage.childCount) {
                (mFlCollage.getChildAt(i) as NewStickerView).setBorderVisibility(false)
            }
            // The snapshot is taken here, on the UI thread and after the borders and handles are
            // hidden, so they do not appear in the saved image.
            image = myUtils.loadBitmapFromView(mRlMain)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // If the snapshot is null nothing is written, but onPostExecute still moves on to
            // FinalActivity.
            if (image != null) {
                myUtils.saveImageToInternalStorage(image!!, "myImage")
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            mProgressDialog.dismiss()
            val intent = Intent(this@CollageActivity, FinalActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Rebuilds mBackgroundList from the "backgrounds" array, with each image name appended to the
     * base URL after one host name in it is swapped for another. The key here is "imageurl",
     * lowercase, unlike the other parsers. Entries without "image" are still added, with no image
     * set. A JSONException stops parsing and keeps the items added so far.
     */
    private fun jsonReqBackgrounds(json: JSONObject) {
        mBackgroundList.clear()
        try {
            var imgurl = json.getString("imageurl")
            imgurl = imgurl.replace("old-images.example", "images.example")
            val jsonArray = json.getJSONArray("backgrounds")
            val count = jsonArray.length()
            for (i in 0 until count) {
                val bgsubpojo = BgSubPOJO()
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.has("image")) {
                    val img = jsonObject.getString("image")
                    bgsubpojo.setImage("$imgurl$img")
                }
                mBackgroundList.add(bgsubpojo)
                mRvBackgroundAdapter.notifyDataSetChanged()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Appends one StickerPOJO per entry of "categories" to mOverlayList, with image URL, name and
     * id when present. The list is not cleared first, so each call adds another full set. The
     * adapter is not notified here; the overlay button notifies it when the panel opens.
     */
    private fun jsonReqOverlays(json: JSONObject) {
        //Setup the data in this arraylist from json
        try {
            var imgurl = json.getString("imageUrl")
            imgurl = imgurl.replace("old-images.example", "images.example")
            val jsonArray = json.getJSONArray("categories")
            val count = jsonArray.length()
            for (i in 0 until count) {
                val stickerPOJO = StickerPOJO()
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.has("image")) {
                    val img = jsonObject.getString("image")
                    stickerPOJO.setImage("$imgurl$img")
                }
                if (jsonObject.has("name")) {
                    val name = jsonObject.getString("name")
                    stickerPOJO.setName(name)
                }
                if (jsonObject.has("id")) {
                    val id = jsonObject.getString("id")
                    stickerPOJO.setRefcode(id)
                }
                mOverlayList.add(stickerPOJO)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Same parsing as jsonReqOverlays, but appending to mStickerList. Each call adds to what is
     * already there.
     */
    private fun jsonReqStickers(json: JSONObject) {
        //Setup the data in this arraylist from json
        try {
            var imgurl = json.getString("imageUrl")
            imgurl = imgurl.replace("old-images.example", "images.example")
            val jsonArray = json.getJSONArray("categories")
            val count = jsonArray.length()
            for (i in 0 until count) {
                val stickerPOJO = StickerPOJO()
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.has("image")) {
                    val img = jsonObject.getString("image")
                    stickerPOJO.setImage("$imgurl$img")
                }
                if (jsonObject.has("name")) {
                    val name = jsonObject.getString("name")
                    stickerPOJO.setName(name)
                }
                if (jsonObject.has("id")) {
                    val id = jsonObject.getString("id")
                    stickerPOJO.setRefcode(id)
                }
                mStickerList.add(stickerPOJO)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds mStickerSubList from "stickers" or "overlays", chosen by mStickerMode at the moment
     * the JSON arrives, then swaps the category grid for the sub-sticker grid. If "imageUrl" or
     * the chosen array is missing, the exception skips the panel switch and the list stays empty.
     */
    private fun jsonReqSubStickers(json: JSONObject) {
        mStickerSubList.clear()
        try {
            var imgurl = json.getString("imageUrl")
            imgurl = imgurl.replace("old-images.example", "images.example")
            val jsonArray = if (mStickerMode) {
                json.getJSONArray("stickers")
            } else {
                json.getJSONArray("overlays")
            }
            val count = jsonArray.length()
            for (i in 0 until count) {
                val stickerSubPOJO = StickerSubPOJO()
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.has("image")) {
                    val img = jsonObject.getString("image")
                    stickerSubPOJO.setImage("$imgurl$img")
                }
                mStickerSubList.add(stickerSubPOJO)
            }
            closeView(mRvSticker)
            openView(mRvSubSticker)
            mIbHide.visibility = View.VISIBLE
            mRvSubStickerAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Closing the save ad starts the save, so the save button never saves twice. A failed load
     * retries at once; this ad is not reloaded after it closes.
     */
    private fun loadAdMobInterstitial() {
        // Prepare an Interstitial Ad Listener
        mAdmobInterstitial.adListener = object : AdListener() {
            override fun onAdClosed() {
                mSaveTask = SaveTask().execute()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                println("adzzz dialogad admob full ad error " + errorCode)
                mAdmobInterstitial.loadAd(AdRequest.Builder().build())
            }
        }
    }

    /**
     * Closing the gallery ad reloads it for next time and then opens the picker. A failed load
     * retries, and until one succeeds the gallery button opens the picker directly.
     */
    private fun loadAdMobInterstitialGal() {
        // Prepare an Interstitial Ad Listener
        mAdmobInterstitialGal.adListener = object : AdListener() {
            override fun onAdClosed() {
                mAdmobInterstitialGal.loadAd(AdRequest.Builder().build())
                openGallery()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                mAdmobInterstitialGal.loadAd(AdRequest.Builder().build())
            }
        }
    }

    /**
     * Closing this ad loads backgrounds for mBgRef and then reloads the ad. A failed load retries.
     */
    private fun loadAdMobInterstitialStk() {
        // Prepare an Interstitial Ad Listener
        mAdmobInterstitialStk.adListener = object : AdListener() {
            override fun onAdClosed() {
                loadBackgrounds(mBgRef)
                mAdmobInterstitialStk.loadAd(AdRequest.Builder().build())
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                mAdmobInterstitialStk.loadAd(AdRequest.Builder().build())
            }
        }
    }

    /**
     * Asks JsonFetching for the category's JSON, with jsonReqBackgrounds as the callback, and
     * opens the background grid right away. The grid fills in when the callback adds items.
     */
    fun loadBackgrounds(refcode: Int) {
        JsonFetching(refcode, JsonListener(this::jsonReqBackgrounds))
        openView(mRvBackground)
        mIbHide.visibility = View.VISIBLE
        mIbSave.visibility = View.GONE
    }

    private fun loadOverlays() {
        JsonFetching(OVERLAYREFCODE, JsonListener(this::jsonReqOverlays))
    }

    private fun loadStickers() {
        JsonFetching(STICKERREFCODE, JsonListener(this::jsonReqStickers))
    }

    fun loadSubStickers() {
        JsonFetching(mSRefCode, JsonListener(this::jsonReqSubStickers))
    }

    /**
     * Opens the multi-select picker with the camera shown and at most 4 images. Without storage
     * permission it requests both permissions with code 1; onRequestPermissionsResult then calls
     * it again if storage access was granted.
     */
    private fun openGallery() {
        if (hasPermissions(this, mPermissions[1])) {
            ImagePicker.create(this)
                    .theme(R.style.AppTheme)
                    .folderMode(false)
                    .showCamera(true)
                    .multi()
                    .limit(4)
                    .start()
        } else {
            ActivityCompat.requestPermissions(this, mPermissions, 1)
        }
    }

    /**
     * Shows a view with the slide-up animation only if it is GONE. A view that is INVISIBLE is not
     * opened by this.
     */
    fun openView(view: View) {
        if (View.GONE == view.visibility) {
            view.visibility = View.VISIBLE
            view.startAnimation(mBottomUp)
        }
    }

    /**
     * Highlights one bottom tool in blue after hideAll and after resetting all six to black. The
     * types are 1 background, 2 border, 3 gallery, 4 sticker, 5 overlay and 6 text; any other
     * value leaves all six black.
     */
    private fun setColor(type: Int) {
        hideAll()
        mIvBackground.setColorFilter(mBlackColor)
        mIvBorder.setColorFilter(mBlackColor)
        mIvGallery.setColorFilter(mBlackColor)
        mIvSticker.setColorFilter(mBlackColor)
        mIvOverlay.setColorFilter(mBlackColor)
        mIvText.setColorFilter(mBlackColor)
        mTvBackground.setTextColor(mBlackColor)
        mTvBorder.setTextColor(mBlackColor)
        mTvGallery.setTextColor(mBlackColor)
        mTvSticker.setTextColor(mBlackColor)
        mTvOverlay.setTextColor(mBlackColor)
        mTvText.setTextColor(mBlackColor)
        when (type) {
            1 -> {
                mIvBackground.setColorFilter(mBlueColor)
                mTvBackground.setTextColor(mBlueColor)
            }
            2 -> {
                mIvBorder.setColorFilter(mBlueColor)
                mTvBorder.setTextColor(mBlueColor)
            }
            3 -> {
                mIvGallery.setColorFilter(mBlueColor)
                mTvGallery.setTextColor(mBlueColor)
            }
            4 -> {
                mTvSticker.setTextColor(mBlueColor)
                mIvSticker.setColorFilter(mBlueColor)
            }
            5 -> {
                mTvOverlay.setTextColor(mBlueColor)
                mIvOverlay.setColorFilter(mBlueColor)
            }
            6 -> {
                mTvText.setTextColor(mBlueColor)
                mIvText.setColorFilter(mBlueColor)
            }
        }
    }

    private fun setIds() {
        mRlMain = findViewById(R.id.rl_main_edit)
        mIvMainBackground = findViewById(R.id.iv_main_background_collage)
        mRvSticker = findViewById(R.id.rv_sticker)
        mRvSubSticker = findViewById(R.id.rv_sub_sticker)
        mRvBackground = findViewById(R.id.rv_background)
        mRvBgCategories = findViewById(R.id.rv_background_categories)
        mRvStickerColor = findViewById(R.id.rv_sticker_color)
        mIbSave = findViewById(R.id.ib_save)
        mLlBackground = findViewById(R.id.ll_background)
        mIvBackground = findViewById(R.id.iv_background)
        mTvBackground = findViewById(R.id.tv_background)
        mLlBorder = findViewById(R.id.ll_border)
        mIvBorder = findViewById(R.id.iv_border)
        mTvBorder = findViewById(R.id.tv_border)
        mLlGallery = findViewById(R.id.ll_gallery)
        mIvGallery = findViewById(R.id.iv_gallery)
        mTvGallery = findViewById(R.id.tv_gallery)
        mLlSticker = findViewById(R.id.ll_sticker)
        mIvSticker = findViewById(R.id.iv_sticker)
        mTvSticker = findViewById(R.id.tv_sticker)
        mLlOverlay = findViewById(R.id.ll_overlay)
        mIvOverlay = findViewById(R.id.iv_overlay)
        mTvOverlay = findViewById(R.id.tv_overlay)
        mLlText = findViewById(R.id.ll_text)
        mIvText = findViewById(R.id.iv_text)
        mTvText = findViewById(R.id.tv_text)
        mIbHide = findViewById(R.id.ib_hide)
        mFlSticker = findViewById(R.id.fl_sticker)
        mFlCollage = findViewById(R.id.fl_collage)
        mLlTextTools = findViewById(R.id.ll_text_layout)
        mRvColorText = findViewById(R.id.rv_text_color)
        mRvFontText = findViewById(R.id.rv_text_font)
        mSbSizeText = findViewById(R.id.sb_text_size)
        mSbShadowText = findViewById(R.id.sb_text_shadow)
        mSbOpacityText = findViewById(R.id.sb_text_opacity)
        mIvAddText = findViewById(R.id.iv_add_text)
        mIvBoldText = findViewById(R.id.iv_bold_text)
        mIvItalicText = findViewById(R.id.iv_italic_text)
        mIvUnderlineText = findViewById(R.id.iv_underline_text)
        // The two animations are shared by openView and closeView, so they must be loaded before
        // any panel is opened.
        mBottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        mBottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down)
        mIvCloseText = findViewById(R.id.iv_close_textlayout)
        mLlStickerBar = findViewById(R.id.ll_stickerbar)
        mLlStickerErase = findViewById(R.id.ll_sticker_erase)
        mLlStickerFlip = findViewById(R.id.ll_sticker_flip)
        mLlStickerPaint = findViewById(R.id.ll_sticker_paint)
        mLlStickerDelete = findViewById(R.id.ll_sticker_delete)
        mProgressbar = findViewById(R.id.progress_bar)
    }

    fun showEnableInternetToast() {
        Toast.makeText(this, getString(R.string.enable_internet), Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picked images are filtered through ImageFileFilter and added as collage stickers. On any
        // exception a bad pick adds nothing and asks for the images again.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            try {
                val selectedImages = ArrayList<String>()
                val images: List<Image> = ImagePicker.getImages(data)
                for (image in images) {
                    val imageFileFilter = ImageFileFilter(File(image.path))
                    if (imageFileFilter.accept(File(image.path))) {
                        selectedImages.add(image.path)
                    }
                }
                if (selectedImages.size > 0) {
                    addPathsToStickers(selectedImages)
                }
            } catch (e: Exception) {
                Toast.makeText(this, "Please Select Images Again", Toast.LENGTH_SHORT).show()
            }
        } else {
            // Paint and erase work as a round trip through internal storage. The sticker bitmap
            // was saved under a name before the editor started, and on RESULT_OK the edited file
            // with that name is read back into mStickerView, whichever sticker is current at that
            // moment.
            if (requestCode == PAINTREQCODE && resultCode == Activity.RESULT_OK) {
                mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage)))
            } else if (requestCode == ERASEREQCODE && resultCode == Activity.RESULT_OK) {
                mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage)))
            }
        }
    }

    /**
     * Asks before leaving. The dialog can't be dismissed by back or an outside tap, Yes finishes
     * the activity and No only closes the dialog.
     */
    override fun onBackPressed() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("Exit")
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher)
        alertDialogBuilder
                .setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, id -> finish() })
                .setNegativeButton("No", NoClickListener)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    private object NoClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.cancel()
        }
    }

    /**
     * setIds, init and initTextPart run in this order because each uses fields set by the one
     * before. The "paths" extra becomes collage stickers. Calling intent.extras with !! throws if
     * the intent has no extras at all.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collage)
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        mScreenWidth = displayMetrics.widthPixels
        mScreenHeight = displayMetrics.heightPixels
        setIds()
        init()
        initTextPart()
        if (intent.extras!!.getStringArrayList("paths") != null) {
            addPathsToStickers(intent.extras!!.getStringArrayList("paths"))
        } else {
            Toast.makeText(this, "Please Select Images Again unknonw error", Toast.LENGTH_SHORT).show()
        }
        // The sticker and overlay category lists are requested once at start. Their panels show
        // whatever has arrived by the time they are opened.
        loadStickers()
        loadOverlays()
        mLlBackground.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (myUtils.isNetworkAvailable()) {
                    setColor(1)
                    openView(mRvBgCategories)
                } else {
                    showEnableInternetToast()
                }
            }
        })
        mLlBorder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setColor(2)
                openView(mRvStickerColor)
            }
        })
        mLlGallery.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setColor(3)
                // If the gallery ad is loaded it is shown, and its close callback opens the
                // picker. Otherwise the picker opens directly.
                if (mAdmobInterstitialGal.isLoaded) {
                    mAdmobInterstitialGal.show()
                } else {
                    openGallery()
                }
            }
        })
        // Sticker and overlay share mRvSticker. Only mStickerMode changes between them, and
        // notifyDataSetChanged rebinds the grid from the other list.
        mLlSticker.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (myUtils.isNetworkAvailable()) {
                    mStickerMode = true
                    setColor(4)
                    mIbHide.visibility = View.VISIBLE
                    mIbSave.visibility = View.GONE
                    openView(mRvSticker)
                    mRvStickerAdapter.notifyDataSetChanged()
                } else {
                    showEnableInternetToast()
                }
            }
        })
        mLlOverlay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (myUtils.isNetworkAvailable()) {
                    mStickerMode = false
                    setColor(5)
                    mIbHide.visibility = View.VISIBLE
                    mIbSave.visibility = View.GONE
                    openView(mRvSticker)
                    mRvStickerAdapter.notifyDataSetChanged()
                } else {
                    showEnableInternetToast()
                }
            }
        })
        mLlText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setColor(6)
                addText()
            }
        })
        mIvAddText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                addText()
            }
        })
        mIvBoldText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The bold, italic and underline buttons act only when the selected sticker is a
                // TextSticker. Otherwise they show a toast and change nothing.
                if (mTextStickerView.getCurrentSticker() is TextSticker) {
                    (mTextStickerView.getCurrentSticker() as TextSticker).setBold()
                    mTextStickerView.invalidate()
                } else {
                    Toast.makeText(this@CollageActivity, "please add text sticker", Toast.LENGTH_SHORT).show()
                }
            }
        })
        mIvItalicText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mTextStickerView.getCurrentSticker() is TextSticker) {
                    (mTextStickerView.getCurrentSticker() as TextSticker).setStyle()
                    mTextStickerView.invalidate()
                } else {
                    Toast.makeText(this@CollageActivity, "please add text sticker", Toast.LENGTH_SHORT).show()
                }
            }
        })

        mIvUnderlineText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mTextStickerView.getCurrentSticker() is TextSticker) {
                    (mTextStickerView.getCurrentSticker() as TextSticker).setUnderline()
                    mTextStickerView.invalidate()
                } else {
                    Toast.makeText(this@CollageActivity, "please add text sticker", Toast.LENGTH_SHORT).show()
                }
            }
        })
        mIvCloseText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                closeView(mLlTextTools)
            }
        })
        // The size bar starts at 100, and its progress is passed unchanged as the text size, so
        // progress 100 gives size 100f.
        mSbSizeText.progress = 100
        mSbSizeText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.getCurrentSticker() is TextSticker) {
                    (mTextStickerView.getCurrentSticker() as TextSticker).setTextsize(progress.toFloat())
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        // Shadow is the progress divided by 8 with integer division, so progress 40 gives 5 and
        // anything below 8 gives 0.
        mSbShadowText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.getCurrentSticker() is TextSticker) {
                    (mTextStickerView.getCurrentSticker() as TextSticker).setShadow((progress / 8))
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        // Opacity is the progress divided by 1.2 and truncated, so the starting value 250 gives
        // 208 and progress 0 gives 0.
        mSbOpacityText.progress = 250
        mSbOpacityText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.getCurrentSticker() is TextSticker) {
                    (mTextStickerView.getCurrentSticker() as TextSticker).setAlpha((progress.toDouble() / 1.2).toInt())
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        // Writes the current sticker's bitmap under the crop name and opens EraseCropActivity in
        // sticker-erase mode. onActivityResult reads the result back under the same name.
        mLlStickerErase.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                myUtils.saveImageToInternalStorage(mStickerView.getBitmap(), getString(R.string.text_cropImage))
                val intent = Intent(this@CollageActivity, EraseCropActivity::class.java)
                        .putExtra(getString(R.string.text_erase_sticker_mode), true)
                startActivityForResult(intent, ERASEREQCODE)
            }
        })
        mLlStickerFlip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mStickerView.flipBitmap()
                mStickerView.invalidate()
            }
        })
        // Writes the current sticker's bitmap under the paint name for StickerPaintActivity. A
        // RESULT_OK return reloads it into mStickerView.
        mLlStickerPaint.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                myUtils.saveImageToInternalStorage(mStickerView.getBitmap(), getString(R.string.text_paintImage))
                val intent = Intent(this@CollageActivity, StickerPaintActivity::class.java)
                startActivityForResult(intent, PAINTREQCODE)
            }
        })
        mLlStickerDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // If the active layer has no children, delete returns early and leaves the sticker
                // bar open. The bar is hidden only after a sticker was removed.
                if (mStkCollageMode) {
                    if (mFlCollage.childCount > 0) {
                        // Delete removes the last child of the active layer. Touching a sticker
                        // raises it to the top, so this is mStickerView, the sticker last touched.
                        mFlCollage.removeView(mFlCollage.getChildAt(mFlCollage.childCount - 1))
                    } else {
                        return
                    }
                } else {
                    if (mFlSticker.childCount > 0) {
                        mFlSticker.removeView(mFlSticker.getChildAt(mFlSticker.childCount - 1))
                    } else {
                        return
                    }
                }
                mLlStickerBar.visibility = View.GONE
            }
        })
        mIbHide.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                hideAll()
            }
        })
        // Saving waits for the save ad when one is loaded, and that ad's close callback runs
        // SaveTask. Otherwise SaveTask starts at once.
        mIbSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mAdmobInterstitial.isLoaded) {
                    mAdmobInterstitial.show()
                } else {
                    mSaveTask = SaveTask().execute()
                }
            }
        })
    }

    /**
     * Detaching the text adapters and dismissing a visible progress dialog keeps the destroyed
     * activity from being held by views or drawing a dialog over a finished window.
     */
    override fun onDestroy() {
        mRvColorText.adapter = null
        mRvFontText.adapter = null
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
        // The save started by the save button or the ad listener is cancelled, so it does not call
        // onPostExecute after destroy.
        if (mSaveTask?.isCancelled == false) {
            mSaveTask?.cancel(true)
        }
        super.onDestroy()
    }

    /**
     * The request code and results are not inspected. The storage permission is checked again, and
     * the gallery opens only if it is now granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (hasPermissions(this, mPermissions[1])) {
            openGallery()
        }
    }

    /**
     * Shows the 40 colors from mColorArray as images. pos marks the selected swatch: the item at
     * pos gets selected_border and all others get border. At -1 no item matches, so nothing is
     * highlighted.
     */
    inner class RvTextColorAdapter : RecyclerView.Adapter<RvTextColorAdapter.ViewHolder>() {
        val activity = this@CollageActivity
        var pos: Int = -1

        override fun getItemCount(): Int {
            return mColorArray.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                holder.itemIv.setImageResource(mColorArray[holder.adapterPosition])
                holder.itemIv.setOnClickListener(RvTextColorAdapterClickListener(this, holder))
                // adapterPosition can be -1 while a holder is being rebound, so the border is set
                // only for a real position.
                if (holder.adapterPosition >= 0) {
                    if (pos != holder.adapterPosition) {
                        holder.itemIv.setBackgroundResource(R.drawable.border)
                    } else {
                        holder.itemIv.setBackgroundResource(R.drawable.selected_border)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.item_rv_color, parent, false)
            return ViewHolder(view)
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val itemIv: ImageView = view.findViewById(R.id.item_iv_color)
        }
    }

    /**
     * One item per font name, each showing the same sample text in its own typeface. The item at
     * pos is blue and the rest are white; -1 highlights none.
     */
    inner class RvFontAdapter : RecyclerView.Adapter<RvFontAdapter.ViewHolder>() {
        val activity = this@CollageActivity
        var pos: Int = -1
        override fun getItemCount(): Int {
            return mFontProvider.getFontNames().size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                val fontName = mFontProvider.getFontNames()[holder.adapterPosition]
                val typeFace: Typeface = mFontProvider.getTypeface(fontName)
                holder.itemTv.typeface = typeFace
                holder.itemTv.text = getString(R.string.text_font)
                holder.itemTv.setOnClickListener(RvFontAdapterClickListener(this, holder))
                if (holder.adapterPosition >= 0) {
                    if (pos != holder.adapterPosition) {
                        holder.itemTv.setTextColor(mWhiteColor)
                    } else {
                        holder.itemTv.setTextColor(mBlueColor)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.item_rv_font, parent, false)
            return ViewHolder(view)
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val itemTv: TextView = view.findViewById(R.id.item_tv_font)
        }
    }

    /**
     * Lists sticker or overlay categories according to mStickerMode. Count and binding read the
     * same flag, so flipping it must be followed by notifyDataSetChanged, as the two buttons do.
     */
    inner class RvStickerAdapter : RecyclerView.Adapter<RvStickerAdapter.ViewHolder>() {
        val activity = this@CollageActivity
        override fun getItemCount(): Int {
            if (mStickerMode) {
                return mStickerList.size
            }
            return mOverlayList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                if (holder.adapterPosition >= 0) {
                    if (mStickerMode) {
                        Picasso.get().load(mStickerList[holder.adapterPosition].getImage()).placeholder(R.drawable.image_loading_portrait).into(holder.itemIv)
                        holder.itemTv.text = mStickerList[holder.adapterPosition].getName()
                    } else {
                        Picasso.get().load(mOverlayList[holder.adapterPosition].getImage()).placeholder(R.drawable.image_loading_portrait).into(holder.itemIv)
                        holder.itemTv.text = mOverlayList[holder.adapterPosition].getName()
                    }
                    holder.itemIv.setOnClickListener(RvStickerAdapterClickListener(this, holder))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.item_sticker, parent, false)
            return ViewHolder(view)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemIv = itemView.findViewById<ImageView>(R.id.iv_sticker_item)
            var itemTv = itemView.findViewById<TextView>(R.id.tv_sticker_item)
        }
    }

    /**
     * Shows the items of the chosen category. When offline, each bound item shows a toast and gets
     * neither an image nor a click listener.
     */
    inner class RvSubStickerAdapter : RecyclerView.Adapter<RvSubStickerAdapter.ViewHolder>() {
        val activity = this@CollageActivity

        override fun getItemCount(): Int {
            return mStickerSubList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                if (holder.adapterPosition >= 0) {
                    if (myUtils.isNetworkAvailable()) {
                        Picasso.get().load(mStickerSubList[holder.adapterPosition].getImage())
                                .placeholder(R.drawable.image_loading_portrait).into(holder.itemimg)
                        holder.itemimg.setOnClickListener(RvSubStickerAdapterClickListener(this, holder))
                    } else {
                        showEnableInternetToast()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.item_substicker, parent, false)
            return ViewHolder(view)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemimg = itemView.findViewById<ImageView>(R.id.item_simg)
        }
    }

    /**
     * Background categories built from the two parallel 14-entry arrays. The item at pos is tinted
     * blue and the rest black.
     */
    inner class RvBgCategoryAdapter : RecyclerView.Adapter<RvBgCategoryAdapter.ViewHolder>() {
        val activity = this@CollageActivity

        var pos: Int = -1

        override fun getItemCount(): Int {
            return mBgCategoryIcons.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                holder.itemIv.setImageResource(mBgCategoryIcons[holder.adapterPosition])
                holder.itemTv.text = mBgCategoryNames[holder.adapterPosition]
                holder.itemll.setOnClickListener(RvBgCategoryAdapterClickListener(this, holder))
                if (pos == holder.adapterPosition) {
                    holder.itemIv.setColorFilter(mBlueColor)
                    holder.itemTv.setTextColor(mBlueColor)
                } else {
                    holder.itemIv.setColorFilter(mBlackColor)
                    holder.itemTv.setTextColor(mBlackColor)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.item_bg_category, parent, false)
            return ViewHolder(view)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemIv = itemView.findViewById<ImageView>(R.id.iv_bg)
            val itemTv = itemView.findViewById<TextView>(R.id.tv_bg)
            val itemll = itemView.findViewById<LinearLayout>(R.id.ll_bg)
        }
    }

    /**
     * Loads each background thumbnail resized to 220×300 pixels, with a placeholder shown while it
     * loads.
     */
    inner class RvBackgroundAdapter : RecyclerView.Adapter<RvBackgroundAdapter.ViewHolder>() {
        val activity = this@CollageActivity
        override fun getItemCount(): Int {
            return mBackgroundList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                Picasso.get().load(mBackgroundList[holder.adapterPosition].getImage())
                        .placeholder(R.drawable.image_loading_portrait).resize(220, 300)
                        .into(holder.itemIv)
                holder.itemIv.setOnClickListener(RvBackgroundAdapterClickListener(this, holder))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.item_background, parent, false)
            return ViewHolder(view)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemIv = itemView.findViewById<ImageView>(R.id.iv_bg)
        }
    }

    /**
     * Shows the same 40 colors as circular swatches, drawn as the view background rather than as
     * its image, with one click listener per swatch.
     */
    inner class RvStickerColorAdapter : RecyclerView.Adapter<RvStickerColorAdapter.ViewHolder>() {
        val activity = this@CollageActivity
        override fun getItemCount(): Int {
            return mColorArray.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                holder.itemIv.setBackgroundResource(mColorArray[holder.adapterPosition])
                holder.itemIv.setOnClickListener(RvStickerColorAdapterClickListener(this, holder))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.item_color, parent, false)
            return ViewHolder(view)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemIv = itemView.findViewById<CircleImageView>(R.id.item_cimg)
        }
    }

}
