/*
 * Loads the stored finished image once in onCreate, shows it and keeps the Uri that MyUtils
 * returns for it. The share button only reads that saved Uri, so every tap shares the same one
 * without loading the image again. Back asks for confirmation before leaving.
 */
package com.telrania.waterCity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.telrania.waterCity.utils.MyUtils

/**
 * Shows the finished image stored under the myImage name, puts it in the gallery and offers the
 * gallery copy to other apps through a share intent.
 */
class FinalActivity : AppCompatActivity() {
    private var mImageUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_final)
        val myUtils = MyUtils(this)
        val bitmap = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_myImage))
        findViewById<ImageView>(R.id.iv_final).setImageBitmap(bitmap)
        mImageUri = myUtils.getImageUri(bitmap)

        findViewById<Button>(R.id.btn_share_final).setOnClickListener {
            // The read-grant flag lets the app picked in the chooser open the content Uri passed
            // as the stream extra.
            val share = Intent(Intent.ACTION_SEND)
                    .setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, mImageUri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(share, getString(R.string.text_share)))
        }
    }

    /**
     * The dialog is not cancelable, so neither a tap outside nor back closes it. Only Yes finishes
     * the activity; No just closes the dialog.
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
