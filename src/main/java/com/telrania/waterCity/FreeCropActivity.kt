/*
 * Connects FreeCropView to storage. The stored crop image is handed to the view, and the four
 * buttons forward to the view's crop, reset, flip and rotate actions. The view's listener reports
 * back either a finished bitmap to store and act on, or a message to show as a toast.
 */
package com.telrania.waterCity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.telrania.waterCity.utils.MyUtils
import com.telrania.waterCity.view.FreeCropView

/**
 * Free-hand crop of the image stored under the crop name. The user traces a closed path and
 * taps Crop; the part inside the path replaces the stored image. Started with the edit-mode
 * extra (from EditActivity) it returns RESULT_OK, else it opens EraseCropActivity.
 */
class FreeCropActivity : AppCompatActivity() {
    private lateinit var mFreeCropView: FreeCropView
    private lateinit var myUtils: MyUtils
    private var mEditMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_crop)
        myUtils = MyUtils(this)
        // Read once here and used in onCompleted to choose between returning a result and going on
        // to EraseCropActivity. A missing extra means false, which is the forward path.
        mEditMode = intent.getBooleanExtra(getString(R.string.text_editmode), false)
        mFreeCropView = findViewById(R.id.free_crop_view)
        mFreeCropView.setListener(object : FreeCropView.ImageTouchListener {
            override fun onCompleted(bitmap: Bitmap) {
                // The crop overwrites the name it was loaded from, so the next screen or the
                // caller reads the cropped image under that same name.
                myUtils.saveImageToInternalStorage(bitmap, getString(R.string.text_cropImage))
                if (mEditMode) {
                    setResult(Activity.RESULT_OK)
                } else {
                    startActivity(Intent(this@FreeCropActivity, EraseCropActivity::class.java))
                }
                // The activity finishes on both paths, so leaving EraseCropActivity does not come
                // back to this screen.
                finish()
            }

            override fun showPopUp(message: String) {
                Toast.makeText(this@FreeCropActivity, message, Toast.LENGTH_SHORT).show()
            }
        })
        mFreeCropView.setOriginalBitmap(myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage)))

        findViewById<Button>(R.id.btn_crop_freecrop).setOnClickListener { mFreeCropView.onCropClick() }
        findViewById<Button>(R.id.btn_reset_freecrop).setOnClickListener { mFreeCropView.onResetClick() }
        findViewById<Button>(R.id.btn_flip_freecrop).setOnClickListener { mFreeCropView.onFlipClick() }
        findViewById<Button>(R.id.btn_rotate_freecrop).setOnClickListener { mFreeCropView.onRotateClick() }
    }

    /**
     * Yes finishes without setting a result, so a caller in edit mode gets RESULT_CANCELED and the
     * stored image is left unchanged.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
                .setTitle("Exit")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("Do you really want to exit?").setCancelable(false)
                .setPositiveButton("Yes") { dialog, which -> finish() }
                .setNegativeButton("No") { dialog, which -> dialog.cancel() }
                .show()
    }
}
