/*
 * Runs an image editing screen. It shows a saved image and lets the user place bitmap stickers and
 * overlays listed by JSON responses, add and style text stickers, then capture the composed layout
 * and move on. onCreate binds views through setIds, prepares the text sticker view, sets up four
 * RecyclerView adapters, loads two interstitial ads, starts the category fetches and wires every
 * button. Category JSON fills mStickerList or mOverlayList, and a chosen category fills
 * mStickerSubList; the shared flag mStickerMode decides which list the adapters and parsers read.
 * Image stickers are NewStickerView children of mFlSticker, and mStickerView holds the one the
 * sticker bar acts on. Saving runs through SaveTask, either at once or after the first
 * interstitial closes.
 */
package com.telrania.waterCity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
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
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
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
import com.telrania.waterCity.pojos.StickerPOJO
import com.telrania.waterCity.pojos.StickerSubPOJO
import com.telrania.waterCity.utils.CustomProgressDialog
import com.telrania.waterCity.utils.MyUtils
import com.telrania.waterCity.view.NewStickerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.squareup.picasso.Picasso
import java.util.Arrays
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Edit2Activity : AppCompatActivity() {

    companion object {
        /**
         * PAINTREQCODE and ERASEREQCODE are the request codes that onActivityResult matches.
         * STICKERREFCODE and OVERLAYREFCODE are handed to JsonFetching to request the two category
         * lists.
         */
        private const val PAINTREQCODE = 1
        private const val ERASEREQCODE = 2
        private const val STICKERREFCODE = 201
        private const val OVERLAYREFCODE = 270
    }

    private lateinit var mBottomUp: Animation
    private lateinit var mBottomDown: Animation
    lateinit var myUtils: MyUtils

    private lateinit var mProgressDialog: CustomProgressDialog
    /**
     * Holds the most recent SaveTask so onDestroy can cancel it. It stays null until the first
     * save starts.
     */
    private var mSaveTask: AsyncTask<Void?, Void?, Void?>? = null
    private lateinit var mRlMain: RelativeLayout
    lateinit var mIbHide: ImageButton
    lateinit var mRvSticker: RecyclerView
    private lateinit var mRvStickerAdapter: RvStickerAdapter
    lateinit var mRvSubSticker: RecyclerView
    private lateinit var mIvMain: ImageView
    private lateinit var mRvSubStickerAdapter: RvSubStickerAdapter
    private lateinit var mLlSticker: LinearLayout
    private lateinit var mIvSticker: ImageView
    private lateinit var mTvSticker: TextView
    private lateinit var mLlOverlay: LinearLayout
    private lateinit var mIvOverlay: ImageView
    private lateinit var mTvOverlay: TextView
    private lateinit var mLlText: LinearLayout
    private lateinit var mIvText: ImageView
    private lateinit var mTvText: TextView
    private lateinit var mLlNext: LinearLayout
    private lateinit var mIvNext: ImageView
    private lateinit var mTvNext: TextView
    private lateinit var mFlSticker: FrameLayout
    lateinit var mLlTextTools: LinearLayout
    private lateinit var mRvColorText: RecyclerView
    lateinit var mSbSizeText: SeekBar
    lateinit var mSbShadowText: SeekBar
    private lateinit var mSbOpacityText: SeekBar
    private lateinit var mIvAddText: ImageView
    private lateinit var mIvBoldText: ImageView
    private lateinit var mIvItalicText: ImageView
    private lateinit var mIvUnderlineText: ImageView
    private lateinit var mIvCloseText: ImageView
    private lateinit var mRvFontText: RecyclerView
    /**
     * This is the sticker that the erase, flip and paint actions work on, and the one that
     * onActivityResult updates. onCreate gives it a detached placeholder so that it is initialized
     * before any real sticker is touched.
     */
    private lateinit var mStickerView: NewStickerView

    /**
     * mStickerList and mOverlayList only grow as their JSON is parsed; nothing in this class
     * clears them. mStickerSubList is cleared and refilled on every sub-sticker response.
     */
    lateinit var mStickerList: ArrayList<StickerPOJO>
    lateinit var mOverlayList: ArrayList<StickerPOJO>
    lateinit var mStickerSubList: ArrayList<StickerSubPOJO>
    private lateinit var mAdmobInterstitial: InterstitialAd
    private lateinit var mAdmobInterstitialStk: InterstitialAd

    private lateinit var mLlStickerBar: LinearLayout
    private lateinit var mLlStickerErase: LinearLayout
    private lateinit var mLlStickerFlip: LinearLayout
    private lateinit var mLlStickerPaint: LinearLayout
    private lateinit var mLlStickerDelete: LinearLayout
    private var mScreenWidth: Int = 0
    private var mScreenHeight: Int = 0

    /**
     * This is the category code that loadSubStickers requests. It must be set before that call,
     * and nothing in this class assigns it.
     */
    var mSRefCode = 0
    /**
     * When true, the category grid and the sub-item parser use stickers; when false, they use
     * overlays. The two tab click handlers set it before the grid is refreshed.
     */
    var mStickerMode = true


    /**
     * Holds resource ids, not color values. RvTextColorAdapter shows one item per entry, and the
     * entry's position is the item's index.
     */
    val mColorArray = intArrayOf(
        R.color.color_01_Black, R.color.color_02_White, R.color.color_03_Yellow, R.color.color_04_Bisque, R.color.color_05_Pink,
        R.color.color_06_Coral, R.color.color_07_HotPink, R.color.color_08_Tomato, R.color.color_09_OrangeRed, R.color.color_10_Red,
        R.color.color_11_Salmon, R.color.color_12_SandyBrown, R.color.color_13_Khaki, R.color.color_14_LightCoral, R.color.color_15_BurlyWood,
        R.color.color_16_PaleVioletRed, R.color.color_17_Goldenrod, R.color.color_18_Orchid, R.color.color_19_LightGrey, R.color.color_20_Chocolate,
        R.color.color_21_MediumVioletRed, R.color.color_22_DarkKhaki, R.color.color_23_DarkGoldenrod, R.color.color_24_FireBrick, R.color.color_25_GreenYellow,
        R.color.color_26_DarkMagenta, R.color.color_27_LightSkyBlue, R.color.color_28_Olive, R.color.color_29_Aquamarine, R.color.color_30_MediumAquamarine,
        R.color.color_31_CornflowerBlue, R.color.color_32_RoyalBlue, R.color.color_33_Turquoise, R.color.color_34_LimeGreen, R.color.color_35_LightSeaGreen,
        R.color.color_36_DodgerBlue, R.color.color_37_DeepSkyBlue, R.color.color_38_DarkCyan, R.color.color_39_Blue, R.color.color_40_white)

    /**
     * ContextCompat.getColor returns an Int, which is boxed into these Number fields in setIds.
     * Callers unbox it again with toInt().
     */
    private lateinit var mBlueColor: Number
    private lateinit var mBlackColor: Number
    private lateinit var mWhiteColor: Number


    lateinit var mFontProvider: FontProvider
    lateinit var mTextSticker: TextSticker
    lateinit var mTextStickerView: TextStickerView


    /**
     * Wraps the bitmap in a new NewStickerView, appends it on top of mFlSticker and makes it the
     * current sticker. Nothing else changes on screen until the user touches the sticker.
     */
    fun addSticker(bitmap: Bitmap?) {
        var stickerView = NewStickerView(this)
        stickerView.setBitmap(bitmap)
        stickerView.setListener(object : NewStickerView.StickerActionListener {
            override fun onTouch(currentStickerView: NewStickerView) {
                mLlStickerBar.visibility = View.VISIBLE
                mStickerView = currentStickerView
                // Clears the border on every child before showing it on the touched one, so only
                // one sticker has a border at a time. The cast assumes that every child of
                // mFlSticker is a NewStickerView.
                for (i in 0 until mFlSticker.childCount) {
                    val child = mFlSticker.getChildAt(i) as NewStickerView
                    child.setBorderVisibility(false)
                }
                stickerView.setBorderVisibility(true)
                mLlStickerBar.visibility = View.VISIBLE
            }
        })
        mFlSticker.addView(stickerView)
        mStickerView = stickerView
    }


    /**
     * Opens a dialog for new text. On OK with non-empty input, it adds a centered, black
     * TextSticker to mTextStickerView and cancels the dialog. With empty input, OK does nothing
     * and the dialog stays open.
     */
    private fun addText() {
        val dialog = Dialog(this@Edit2Activity)
        dialog.setContentView(R.layout.dialog_textsticker)
        val mDialogEditText = dialog.findViewById<EditText>(R.id.dialogEditText)
        val mDialogOk = dialog.findViewById<TextView>(R.id.dialog_ok)
        val mDialogCancel = dialog.findViewById<TextView>(R.id.dialog_cancel)
        mDialogEditText.hint = "Enter Text"
        mDialogEditText.requestFocus()
        mDialogOk.setOnClickListener {
            if (mDialogEditText.text.isNotEmpty()) {
                val text: String = mDialogEditText.text.toString()
                val sticker = TextSticker(this@Edit2Activity)
                sticker.setText(text)
                sticker.setDrawable(ContextCompat.getDrawable(this@Edit2Activity, R.drawable.sticker_transparent_background)!!)
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                sticker.resizeText()
                sticker.setTextColor(ContextCompat.getColor(this@Edit2Activity, R.color.color_black))
                mTextStickerView.addSticker(sticker)
                showToast("Double tap text to edit text")
                dialog.cancel()
            }
        }
        mDialogCancel.setOnClickListener(AddTextCancelClickListener(dialog))
        dialog.show()
    }

    /**
     * Hides the view and plays the slide-down animation, but only if it is currently VISIBLE. A
     * view that is already GONE or INVISIBLE is left as it is, with no animation.
     */
    fun closeView(view: View) {
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            view.startAnimation(mBottomDown)
        }
    }

    /**
     * Closes both sticker grids and the text tools with animation. The hide button and the sticker
     * bar are switched to GONE directly, without animation.
     */
    fun hideAll() {
        closeView(mRvSticker)
        closeView(mRvSubSticker)
        mIbHide.visibility = View.GONE
        closeView(mLlTextTools)
        mLlStickerBar.visibility = View.GONE
    }

    /**
     * Sets up mTextStickerView: it attaches delete, zoom and two flip icons, each with its own
     * event handler. Stickers are left unlocked and constrained, and the operation listener is
     * registered. mTextSticker is prepared with default text and black centered text; it is not
     * added to the view here.
     */
    private fun initTextPart() {

        mTextStickerView = findViewById(R.id.tsv_edit)
        mFontProvider = FontProvider(resources)

        val deleteIcon = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_delete), 1)
        deleteIcon.setIconEvent(DeleteIconEvent())
        val zoomIcon = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_resize), 3)
        zoomIcon.setIconEvent(ZoomIconEvent())
        val flipHorizontallyIcon = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip), 0)
        flipHorizontallyIcon.setIconEvent(FlipHorizontallyEvent())
        val flipIcon = BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical), 2)
        flipIcon.setIconEvent(FlipVerticallyEvent())

        mTextStickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipHorizontallyIcon, flipIcon))
        mTextStickerView.setLocked(false)
        mTextStickerView.setConstrained(true)

        mTextSticker = TextSticker(this)
        mTextSticker.setDrawable(ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background)!!)
        mTextSticker.setText("Hello, world!")
        mTextSticker.setTextColor(Color.BLACK)
        mTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        mTextSticker.resizeText()

        mTextStickerView.setOnStickerOperationListener(InitTextPartListener(this))
    }

    /**
     * Builds one StickerPOJO per entry in "categories" and appends it to mOverlayList. Each image
     * path is prefixed with the response's "imageUrl", after one host name in that URL is swapped
     * for another. The grid adapter is not notified here; the tab click handlers do that when the
     * grid opens.
     */
    private fun jsonReqOverlays(response: JSONObject?) {
        try {
            // A null response makes the !! throw a NullPointerException, which the JSONException
            // handler below does not catch.
            val imageUrl: String = response?.getString("imageUrl")!!
            val baseUrl = imageUrl.replace("old-host.example", "new-host.example")

            val categories = response.getJSONArray("categories")

            for (i in 0 until categories.length()) {
                val pojo = StickerPOJO()
                val eachobj = categories.getJSONObject(i)
                // Any of the three keys may be missing, and the POJO then keeps its default value
                // for that field. A malformed entry throws a JSONException, and entries added
                // before it stay in the list.
                if (eachobj.has("image")) {
                    val url = eachobj.getString("image")
                    pojo.setImage(baseUrl + url)
                }
                if (eachobj.has("name")) {
                    pojo.setName(eachobj.getString("name"))
                }
                if (eachobj.has("id")) {
                    pojo.setRefcode(eachobj.getString("id"))
                }
                mOverlayList.add(pojo)

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Parses the response the same way as jsonReqOverlays, but appends to mStickerList. If a
     * response arrives twice, its categories are listed twice, because the list is never cleared.
     */
    private fun jsonReqStickers(response: JSONObject?) {
        try {
            val imageUrl: String = response?.getString("imageUrl")!!
            val baseUrl = imageUrl.replace("old-host.example", "new-host.example")

            val categories = response.getJSONArray("categories")

            for (i in 0 until categories.length()) {
                val pojo = StickerPOJO()
                val eachobj = categories.getJSONObject(i)
                if (eachobj.has("image")) {
                    val url = eachobj.getString("image")
                    pojo.setImage(baseUrl + url)
                }
                if (eachobj.has("name")) {
                    pojo.setName(eachobj.getString("name"))
                }
                if (eachobj.has("id")) {
                    pojo.setRefcode(eachobj.getString("id"))
                }
                mStickerList.add(pojo)

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Refills mStickerSubList from the "stickers" or "overlays" array, depending on mStickerMode.
     * It then swaps the category grid for the sub-item grid and refreshes it.
     */
    private fun jsonReqSubStickers(response: JSONObject?) {
        // The list is cleared before parsing, so a failed parse leaves it empty or partly filled.
        // The swap of grids below is also skipped, because it sits inside the try block after the
        // loop.
        mStickerSubList.clear()
        try {
            val imageUrl: String = response?.getString("imageUrl")!!
            val baseUrl = imageUrl.replace("old-host.example", "new-host.example")

            var items: JSONArray
            if (mStickerMode)
                items = response.getJSONArray("stickers")
            else
                items = response.getJSONArray("overlays")

            for (i in 0 until items.length()) {
                val pojo = StickerSubPOJO()
                val eachobj = items.getJSONObject(i)
                if (eachobj.has("image")) {
                    val url = eachobj.getString("image")
                    pojo.setImage(baseUrl + url)
                }
                mStickerSubList.add(pojo)

            }
            // The views change only after every item parsed without error. If the JSON is
            // malformed, the category grid stays on screen.
            closeView(mRvSticker)
            openView(mRvSubSticker)
            mIbHide.visibility = View.VISIBLE

            mRvSubStickerAdapter.notifyDataSetChanged()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Gives the save interstitial its listener. When the ad closes, the save starts, so pressing
     * Next leads to SaveTask whether or not the ad was ready. A failed load logs the error code
     * and requests another ad.
     */
    private fun loadAdMobInterstitial() {
        mAdmobInterstitial.adListener = object : AdListener() {
            override fun onAdClosed() {
                mSaveTask = SaveTask().execute()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                println("adzzz dialogad admob full ad error $errorCode")
                mAdmobInterstitial.loadAd(AdRequest.Builder().build())
            }
        }
    }

    /**
     * The sticker interstitial has no follow-up action. After the ad closes or fails to load,
     * another ad is requested so that showStkAd has one ready for the next tab tap.
     */
    private fun loadAdMobInterstitialStk() {
        mAdmobInterstitialStk.adListener = object : AdListener() {
            override fun onAdClosed() {
                mAdmobInterstitialStk.loadAd(AdRequest.Builder().build())
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                mAdmobInterstitialStk.loadAd(AdRequest.Builder().build())
            }
        }
    }


    /**
     * Builds a JsonFetching for the overlay categories, whose listener passes each response to
     * jsonReqOverlays.
     */
    private fun loadOverlays() {
        JsonFetching(OVERLAYREFCODE, JsonListener { response: JSONObject -> jsonReqOverlays(response) })
    }

    private fun loadStickers() {
        JsonFetching(STICKERREFCODE, JsonListener { response: JSONObject -> jsonReqStickers(response) })
    }

    /**
     * Requests the items of category mSRefCode. The response goes to jsonReqSubStickers, which
     * reads mStickerMode when it arrives, so the flag must not change in between.
     */
    fun loadSubStickers() {
        JsonFetching(mSRefCode, JsonListener { response: JSONObject -> jsonReqSubStickers(response) })
    }

    /**
     * The mirror of closeView. It shows the view and plays the slide-up animation, but only when
     * the view is GONE; an INVISIBLE view is not opened.
     */
    fun openView(view: View) {
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.startAnimation(mBottomUp)
        }
    }

    /**
     * Marks one bottom tab as active: all four icons and labels go black, then the chosen one
     * turns blue. Positions 1 to 4 are sticker, overlay, text and next, so setColor(2) highlights
     * overlay only. Any other value leaves all four tabs black. It calls hideAll first, so open
     * panels close on every tab switch.
     */
    private fun setColor(position: Int) {
        hideAll()
        mIvSticker.setColorFilter(mBlackColor.toInt())
        mIvOverlay.setColorFilter(mBlackColor.toInt())
        mIvText.setColorFilter(mBlackColor.toInt())
        mIvNext.setColorFilter(mBlackColor.toInt())

        mTvSticker.setTextColor(mBlackColor.toInt())
        mTvOverlay.setTextColor(mBlackColor.toInt())
        mTvText.setTextColor(mBlackColor.toInt())
        mTvNext.setTextColor(mBlackColor.toInt())
        when (position) {
            1 -> {
                mTvSticker.setTextColor(mBlueColor.toInt())
                mIvSticker.setColorFilter(mBlueColor.toInt())
            }
            2 -> {
                mTvOverlay.setTextColor(mBlueColor.toInt())
                mIvOverlay.setColorFilter(mBlueColor.toInt())
            }
            3 -> {
                mTvText.setTextColor(mBlueColor.toInt())
                mIvText.setColorFilter(mBlueColor.toInt())
            }
            4 -> {
                mTvNext.setTextColor(mBlueColor.toInt())
                mIvNext.setColorFilter(mBlueColor.toInt())
            }
        }

    }

    private fun setIds() {
        mRlMain = findViewById(R.id.rl_main_edit)
        mRvSticker = findViewById(R.id.rv_sticker)
        mIvMain = findViewById(R.id.iv_main_edit2)
        mRvSubSticker = findViewById(R.id.rv_sub_sticker)

        mLlSticker = findViewById(R.id.ll_sticker)
        mIvSticker = findViewById(R.id.iv_sticker)
        mTvSticker = findViewById(R.id.tv_sticker)

        mLlOverlay = findViewById(R.id.ll_overlay)
        mIvOverlay = findViewById(R.id.iv_overlay)
        mTvOverlay = findViewById(R.id.tv_overlay)

        mLlText = findViewById(R.id.ll_text)
        mIvText = findViewById(R.id.iv_text)
        mTvText = findViewById(R.id.tv_text)

        mLlNext = findViewById(R.id.ll_next)
        mIvNext = findViewById(R.id.iv_next)
        mTvNext = findViewById(R.id.tv_next)

        mIbHide = findViewById(R.id.ib_hide)
        mFlSticker = findViewById(R.id.fl_sticker)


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
        // The animations are loaded here, before any openView or closeView call, because both use
        // the lateinit fields and would throw if they were still unset.
        mBottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        mBottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down)
        mIvCloseText = findViewById(R.id.iv_close_textlayout)

        mLlStickerBar = findViewById(R.id.ll_stickerbar)
        mLlStickerErase = findViewById(R.id.ll_sticker_erase)
        mLlStickerFlip = findViewById(R.id.ll_sticker_flip)
        mLlStickerPaint = findViewById(R.id.ll_sticker_paint)
        mLlStickerDelete = findViewById(R.id.ll_sticker_delete)
        mBlueColor = ContextCompat.getColor(this, R.color.blue)
        mBlackColor = ContextCompat.getColor(this, R.color.color_black)
        mWhiteColor = ContextCompat.getColor(this, R.color.white)


        // The lists are created here, so setIds must run before the adapters bind or any JSON
        // response arrives.
        mStickerList = ArrayList()
        mOverlayList = ArrayList()
        mStickerSubList = ArrayList()
    }

    /**
     * Shows the sticker interstitial only if it has finished loading; otherwise the tap goes on
     * without an ad.
     */
    private fun showStkAd() {
        if (mAdmobInterstitialStk.isLoaded) mAdmobInterstitialStk.show()
    }

    fun showToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reloads the sticker bitmap that the paint or erase screen saved, using the same storage name
     * that was used before that screen was launched. The bitmap goes to whichever sticker
     * mStickerView points to now. Results other than RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == PAINTREQCODE && resultCode == Activity.RESULT_OK -> mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage)))
            requestCode == ERASEREQCODE && resultCode == Activity.RESULT_OK -> mStickerView.setBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage)))
        }

    }

    /**
     * Replaces the default back action with a confirmation dialog that cannot be dismissed by
     * tapping outside. Only "Yes" finishes the activity.
     */
    override fun onBackPressed() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Exit")
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setMessage("Do you really want to exit?").setCancelable(false)
            .setPositiveButton("Yes", DialogInterface.OnClickListener { dialogInterface, i ->
                finish()
            }).setNegativeButton("No", BackPressedCancelListener).create()
        builder.show()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit2)
        // The screen width is read before layout so the main editing area can be sized from it.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        mScreenWidth = displayMetrics.widthPixels
        mScreenHeight = displayMetrics.heightPixels
        // setIds must come first, because every later step uses the fields it binds. Creating
        // MyUtils after initTextPart is allowed only because initTextPart does not use myUtils.
        setIds()
        mStickerView = NewStickerView(this)
        initTextPart()
        myUtils = MyUtils(this)
        mProgressDialog = CustomProgressDialog(this)

        // Makes the editing area a square as wide as the screen, centered in its parent; for
        // example, a 1080 by 2340 pixel display gives a 1080 by 1080 area. SaveTask later captures
        // this same view.
        val layoutParams = RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        mRlMain.layoutParams = layoutParams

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

        // Each interstitial starts loading at once, and its listener is attached right after. A
        // load that finishes before the listener is attached completes without any callback.
        mAdmobInterstitial = InterstitialAd(applicationContext)
        mAdmobInterstitial.adUnitId = getString(R.string.admob_full_id)
        mAdmobInterstitial.loadAd(AdRequest.Builder().build())
        loadAdMobInterstitial()

        mAdmobInterstitialStk = InterstitialAd(applicationContext)
        mAdmobInterstitialStk.adUnitId = getString(R.string.admob_sticker_full_id)
        mAdmobInterstitialStk.loadAd(AdRequest.Builder().build())
        loadAdMobInterstitialStk()

        // Shows the image that an earlier screen stored under this name. SaveTask later overwrites
        // the same name with the composed result.
        mIvMain.setImageBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_myImage)))

        // Both category fetches start at creation. Their lists may still be empty when a tab is
        // first tapped, and the grid is refreshed only when a tab is tapped again.
        loadStickers()
        loadOverlays()

        // The sticker and overlay tabs share one grid. Setting mStickerMode before
        // notifyDataSetChanged makes the adapter rebind from the matching list. Both tabs need a
        // network connection, checked when the tab is tapped.
        mLlSticker.setOnClickListener {
            if (myUtils.isNetworkAvailable) {
                mStickerMode = true
                setColor(1)
                showStkAd()
                mIbHide.visibility = View.VISIBLE
                openView(mRvSticker)
                mRvStickerAdapter.notifyDataSetChanged()
            } else {
                showToast(getString(R.string.enable_internet))
            }
        }

        mLlOverlay.setOnClickListener {
            if (myUtils.isNetworkAvailable) {
                mStickerMode = false
                setColor(2)
                showStkAd()
                mIbHide.visibility = View.VISIBLE
                openView(mRvSticker)
                mRvStickerAdapter.notifyDataSetChanged()
            } else {
                showToast(getString(R.string.enable_internet))
            }

        }
        mLlText.setOnClickListener {
            setColor(3)
            addText()
        }
        // If the save interstitial is ready, it is shown and its onAdClosed starts SaveTask;
        // otherwise SaveTask starts at once.
        mLlNext.setOnClickListener {
            setColor(4)
            if (mAdmobInterstitial.isLoaded) mAdmobInterstitial.show() else mSaveTask = SaveTask().execute()
        }

        mIvAddText.setOnClickListener { addText() }
        // Bold, italic and underline act only when the selected sticker is a TextSticker.
        // Otherwise a toast asks the user to add text first.
        mIvBoldText.setOnClickListener {
            if (mTextStickerView.currentSticker is TextSticker) {
                val sticker = mTextStickerView.currentSticker as TextSticker
                sticker.setBold()
                mTextStickerView.invalidate()
            } else {
                showToast("please add text sticker")
            }
        }
        mIvItalicText.setOnClickListener {
            if (mTextStickerView.currentSticker is TextSticker) {
                val sticker = mTextStickerView.currentSticker as TextSticker
                sticker.setStyle()
                mTextStickerView.invalidate()
            } else {
                showToast("please add text sticker")
            }
        }
        mIvUnderlineText.setOnClickListener {
            if (mTextStickerView.currentSticker is TextSticker) {
                val sticker = mTextStickerView.currentSticker as TextSticker
                sticker.setUnderline()
                mTextStickerView.invalidate()
            } else {
                showToast("please add text sticker")
            }
        }

        mIvCloseText.setOnClickListener { closeView(mLlTextTools) }

        // Starts the size slider at 100. Each change sets the selected text sticker's size to the
        // slider value as a float, so 100 gives 100f.
        mSbSizeText.progress = 100
        mSbSizeText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    val sticker = mTextStickerView.currentSticker as TextSticker
                    sticker.setTextsize(progress.toFloat())
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })



        mSbShadowText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    val sticker = mTextStickerView.currentSticker as TextSticker
                    // Integer division turns the slider into a shadow level: progress 20 gives 2,
                    // and anything from 0 to 7 gives 0.
                    sticker.setShadow(progress / 8)
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })


        // Starts the opacity slider at 250. Each change divides the value by 1.2 and truncates it
        // before setAlpha, so 250 gives 208.
        mSbOpacityText.progress = 250
        mSbOpacityText.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    val sticker = mTextStickerView.currentSticker as TextSticker
                    sticker.setAlpha((progress / 1.2).toInt())
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        // Tapping empty space in the editing area hides only the sticker bar. Sticker borders stay
        // as they are.
        mRlMain.setOnClickListener {
            mLlStickerBar.visibility = View.GONE
        }
        // Stores the current sticker's bitmap under the crop name and opens EraseCropActivity with
        // the erase flag set. onActivityResult reads the result back under ERASEREQCODE.
        mLlStickerErase.setOnClickListener {
            myUtils.saveImageToInternalStorage(mStickerView.getBitmap(), getString(R.string.text_cropImage))
            startActivityForResult(Intent(this, EraseCropActivity::class.java).putExtra(getString(R.string.text_erase_sticker_mode), true), ERASEREQCODE)

        }

        mLlStickerFlip.setOnClickListener {
            mStickerView.flipBitmap()
            mStickerView.invalidate()
        }

        // Stores the current sticker's bitmap under the paint name for StickerPaintActivity.
        // onActivityResult reads it back under PAINTREQCODE.
        mLlStickerPaint.setOnClickListener {
            myUtils.saveImageToInternalStorage(mStickerView.getBitmap(), getString(R.string.text_paintImage))
            startActivityForResult(Intent(this, StickerPaintActivity::class.java), PAINTREQCODE)
        }

        mLlStickerDelete.setOnClickListener {
            if (mFlSticker.childCount > 0) {
                // Delete removes the last child. Touching a sticker raises it to the top, so this
                // is the sticker that was last touched. mStickerView can keep pointing at the
                // removed view.
                val stickerView = mFlSticker.getChildAt(mFlSticker.childCount-1) as NewStickerView
                mFlSticker.removeView(stickerView)
                mLlStickerBar.visibility=View.GONE
            }

        }

        // Closes both sticker grids and hides this button itself; the text tools and the sticker
        // bar are left as they are.
        mIbHide.setOnClickListener {
            closeView(mRvSticker)
            closeView(mRvSubSticker)
            mIbHide.visibility = View.GONE
        }
    }


    /**
     * Lists one swatch per mColorArray entry. The swatch at pos gets the selected border and all
     * the others get the plain one; pos starts at -1, which means no swatch is selected.
     */
    inner class RvTextColorAdapter : RecyclerView.Adapter<RvTextColorAdapter.ViewHolder>() {
        val activity = this@Edit2Activity
        var pos = -1
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_rv_color, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                // Reads holder.adapterPosition rather than the position argument. If the holder is
                // detached, that value is -1, the array access throws, and the catch below only
                // logs the error.
                holder.itemIv.setImageResource(mColorArray[holder.adapterPosition])
                holder.itemIv.setOnClickListener(TextColorItemClickListener(this@RvTextColorAdapter, holder))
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

        override fun getItemCount(): Int {
            return mColorArray.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemIv: ImageView = itemView.findViewById(R.id.item_iv_color)
        }
    }

    /**
     * Shows one item per name from FontProvider. Every item has the same label, drawn in its own
     * typeface. The item at pos is tinted blue and the rest white.
     */
    inner class RvFontAdapter : RecyclerView.Adapter<RvFontAdapter.ViewHolder>() {
        val activity = this@Edit2Activity
        var pos = -1
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_rv_font, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                var name = mFontProvider.getFontNames()[holder.adapterPosition]
                holder.itemTv.typeface = mFontProvider.getTypeface(name)
                holder.itemTv.text = getString(R.string.text_font)
                holder.itemTv.setOnClickListener(FontItemClickListener(this@RvFontAdapter, holder))
                if (holder.adapterPosition >= 0) {
                    holder.itemTv.setTextColor(if (pos != holder.adapterPosition) mWhiteColor.toInt() else mBlueColor.toInt())

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mFontProvider.getFontNames().size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemTv: TextView = itemView.findViewById(R.id.item_tv_font)
        }
    }

    /**
     * Serves the shared category grid from mStickerList or mOverlayList, depending on
     * mStickerMode. Both getItemCount and onBindViewHolder read the flag, so any change to it must
     * be followed by notifyDataSetChanged.
     */
    inner class RvStickerAdapter : RecyclerView.Adapter<RvStickerAdapter.ViewHolder>() {
        val activity = this@Edit2Activity
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_sticker, parent, false)
            return ViewHolder(view)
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
                    // The click listener is attached only when the position is valid, and it takes
                    // this adapter and the holder.
                    holder.itemIv.setOnClickListener(StickerItemClickListener(this, holder))


                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            if (mStickerMode) {
                return mStickerList.size
            } else return mOverlayList.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemIv: ImageView = itemView.findViewById(R.id.iv_sticker_item)
            var itemTv: TextView = itemView.findViewById(R.id.tv_sticker_item)
        }
    }


    /**
     * Shows the items of the chosen category from mStickerSubList. The network is checked at each
     * bind; when it is off, a toast is shown and neither the image nor the click listener is set
     * for that item.
     */
    inner class RvSubStickerAdapter : RecyclerView.Adapter<RvSubStickerAdapter.ViewHolder>() {
        val activity = this@Edit2Activity
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_substicker, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                if (holder.adapterPosition >= 0) {
                    if (myUtils.isNetworkAvailable) {
                        Picasso.get().load(mStickerSubList[holder.adapterPosition].getImage()).placeholder(R.drawable.image_loading_portrait).into(holder.itemimg)
                        holder.itemimg.setOnClickListener(SubStickerItemClickListener(this, holder))

                    } else {
                        showToast(getString(R.string.enable_internet))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return mStickerSubList.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemimg = itemView.findViewById(R.id.item_simg) as ImageView
        }
    }


    /**
     * Captures the edited square and stores it, then opens BorderEffectActivity and finishes this
     * activity. onPreExecute and onPostExecute run on the main thread, and doInBackground only
     * writes the file.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SaveTask : AsyncTask<Void?, Void?, Void?>() {
        private var image: Bitmap? = null
        override fun doInBackground(vararg p0: Void?): Void? {
            // If the capture returned null, nothing is written, and onPostExecute still moves on
            // to the next screen.
            if (image != null) myUtils.saveImageToInternalStorage(image, getString(R.string.text_myImage))
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            mProgressDialog.dismiss()
            startActivity(Intent(this@Edit2Activity, BorderEffectActivity::class.java))
            finish()

        }

        /**
         * The order matters: panels are hidden, text stickers are locked and every sticker border
         * is cleared before the capture, so that none of these controls appear in the saved image.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            mProgressDialog.setMessage("Loading..")
            mProgressDialog.show()
            hideAll()
            mTextStickerView.setLocked(true)
            for (i in 0 until mFlSticker.childCount) {
                val child = mFlSticker.getChildAt(i) as NewStickerView
                child.setBorderVisibility(false)
            }
            image = myUtils.loadBitmapFromView(mRlMain)
        }

    }

    /**
     * Detaches the two text adapters and dismisses a progress dialog that is still showing. A save
     * that has started and was not cancelled is cancelled. When mSaveTask is null, the comparison
     * with false fails and nothing is cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        mRvColorText.adapter= null
        mRvFontText.adapter = null
        if (mProgressDialog.isShowing) mProgressDialog.dismiss()
        if (mSaveTask?.isCancelled == false) mSaveTask?.cancel(true)

    }

}
