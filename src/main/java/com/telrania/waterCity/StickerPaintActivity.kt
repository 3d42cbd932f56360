/*
 * Loads the stored paint image as an editable ARGB_8888 bitmap with a Canvas over it. Each move
 * draws a round-capped stroke segment, 10 bitmap pixels wide, between successive touch points. The
 * paint colour is shared state: it starts as the first colour of the list, and each tap in the
 * colour strip replaces it. Later strokes use the new colour while earlier ones keep theirs. Only
 * Done saves the result; confirming back discards the strokes.
 */
package com.telrania.waterCity

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.waterCity.utils.MyUtils
import com.telrania.waterCity.view.CircleImageView

/**
 * Finger painting on the sticker image stored under the paint name, in a colour picked from the
 * colour list. Done stores the painted image back under the same name and returns RESULT_OK.
 */
class StickerPaintActivity : AppCompatActivity() {
    private lateinit var myUtils: MyUtils
    private lateinit var mIvPaint: ImageView
    private lateinit var mRvColor: RecyclerView
    private lateinit var mBitmap: Bitmap
    private lateinit var mCanvas: Canvas
    /**
     * One paint serves every stroke; after onCreate only its colour changes.
     */
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The last touch point in bitmap coordinates, x then y. Each move draws from here to the new
     * point.
     */
    private val mLastPoint = FloatArray(2)
    /**
     * These are colour resource ids, not colour values. Each is resolved through
     * ContextCompat.getColor when it is used, and the strip shows one swatch per entry, 40 in all.
     */
    private val mColorArray = intArrayOf(R.color.color_01_Black, R.color.color_02_White, R.color.color_03_Yellow, R.color.color_04_Bisque, R.color.color_05_Pink,
            R.color.color_06_Coral, R.color.color_07_HotPink, R.color.color_08_Tomato, R.color.color_09_OrangeRed, R.color.color_10_Red,
            R.color.color_11_Salmon, R.color.color_12_SandyBrown, R.color.color_13_Khaki, R.color.color_14_LightCoral, R.color.color_15_BurlyWood,
            R.color.color_16_PaleVioletRed, R.color.color_17_Goldenrod, R.color.color_18_Orchid, R.color.color_19_LightGrey, R.color.color_20_Chocolate,
            R.color.color_21_MediumVioletRed, R.color.color_22_DarkKhaki, R.color.color_23_DarkGoldenrod, R.color.color_24_FireBrick, R.color.color_25_GreenYellow,
            R.color.color_26_DarkMagenta, R.color.color_27_LightSkyBlue, R.color.color_28_Olive, R.color.color_29_Aquamarine, R.color.color_30_MediumAquamarine,
            R.color.color_31_CornflowerBlue, R.color.color_32_RoyalBlue, R.color.color_33_Turquoise, R.color.color_34_LimeGreen, R.color.color_35_LightSeaGreen,
            R.color.color_36_DodgerBlue, R.color.color_37_DeepSkyBlue, R.color.color_38_DarkCyan, R.color.color_39_Blue, R.color.color_40_white)

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_paint)
        myUtils = MyUtils(this)
        mIvPaint = findViewById(R.id.iv_paint)
        mRvColor = findViewById(R.id.rv_paint_color)

        // A mutable copy, so the strokes can be drawn into the image itself.
        mBitmap = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_paintImage)).copy(Bitmap.Config.ARGB_8888, true)
        // The canvas draws straight into mBitmap, the same object the ImageView shows, so
        // invalidate is enough to make new strokes appear.
        mCanvas = Canvas(mBitmap)
        mIvPaint.setImageBitmap(mBitmap)

        // Starts on the first entry, so the pen has a colour before any swatch is tapped.
        mPaint.color = ContextCompat.getColor(this, mColorArray[0])
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeWidth = 10f

        mRvColor.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRvColor.adapter = RvPaintColorAdapter()

        mIvPaint.setOnTouchListener { _, event ->
            // Touch points are mapped from the view into the bitmap through the inverse of the
            // ImageView's fit matrix, so strokes land where the finger is.
            val point = floatArrayOf(event.x, event.y)
            val inverse = Matrix()
            // Worked example: if the view shows the bitmap at half size, shifted 20 to the right,
            // a touch at (120, 50) maps to (200, 100) in the bitmap. If the matrix can't be
            // inverted, inverse stays the identity and points pass through unchanged.
            mIvPaint.imageMatrix.invert(inverse)
            inverse.mapPoints(point)
            // Only a move draws. A down just records where the finger landed, so each new touch
            // starts a fresh stroke instead of joining the previous one.
            if (event.action == MotionEvent.ACTION_MOVE) {
                mCanvas.drawLine(mLastPoint[0], mLastPoint[1], point[0], point[1], mPaint)
                mIvPaint.invalidate()
            }
            // The point is stored on every event, down included, so the next move starts from
            // where the finger actually is.
            mLastPoint[0] = point[0]
            mLastPoint[1] = point[1]
            true
        }

        findViewById<Button>(R.id.btn_done_paint).setOnClickListener {
            // Overwrites the name the image was loaded from, so after RESULT_OK the caller reads
            // the painted image under that name.
            myUtils.saveImageToInternalStorage(mBitmap, getString(R.string.text_paintImage))
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        AlertDialog.Builder(this)
                .setTitle("Exit")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("Do you really want to exit?").setCancelable(false)
                .setPositiveButton("Yes") { dialog, which -> finish() }
                .setNegativeButton("No") { dialog, which -> dialog.cancel() }
                .show()
    }

    /**
     * Shows each colour id as a round swatch background; tapping a swatch sets the shared paint
     * colour.
     */
    inner class RvPaintColorAdapter : RecyclerView.Adapter<RvPaintColorAdapter.ViewHolder>() {
        override fun getItemCount(): Int {
            return mColorArray.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.itemIv.setBackgroundResource(mColorArray[position])
            holder.itemIv.setOnClickListener {
                // Reads the holder's current adapter position when tapped rather than the position
                // it was bound at, so the colour matches the entry the swatch shows now.
                mPaint.color = ContextCompat.getColor(this@StickerPaintActivity, mColorArray[holder.adapterPosition])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.item_color, parent, false))
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val itemIv = itemView.findViewById<CircleImageView>(R.id.item_cimg)
        }
    }
}
