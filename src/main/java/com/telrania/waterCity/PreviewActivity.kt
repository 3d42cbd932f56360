/*
 * Lets the user pick images with the camera or a gallery picker and sends them to an editing
 * screen. A boolean intent extra sets the mode. Collage mode allows up to eight gallery images and
 * passes their paths to CollageActivity. Single mode resizes one image to the screen, saves it
 * through MyUtils and opens FreeCropActivity. Each button checks a runtime permission first, and
 * onRequestPermissionsResult uses mCamMode to resume the same action once the request returns. A
 * camera shot is written to a file whose path waits in mCameraPath until onActivityResult reads
 * it.
 */
package com.telrania.waterCity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.telrania.waterCity.Ads.LoadNativeAds
import com.telrania.waterCity.Ads.NativeListener
import com.telrania.waterCity.utils.BitmapResizer
import com.telrania.waterCity.utils.ImageFileFilter
import com.telrania.waterCity.utils.MyUtils
import com.esafirm.imagepicker.features.ImagePicker
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class PreviewActivity : AppCompatActivity() {
    /**
     * Screen size in pixels, read in onCreate and used as the bounds for BitmapResizer in single
     * mode; both stay 0 until onCreate sets them.
     */
    private var mScreenWidth = 0
    private var mScreenHeight = 0
    private var mCollageMode = false
    /**
     * Set by whichever button was tapped last, so onRequestPermissionsResult knows whether to
     * reopen the camera or the gallery.
     */
    private var mCamMode = false
    /**
     * Looked up lazily on first use; the bare references in setIds force both lookups to happen
     * there.
     */
    private val mBtnCamera: ImageView by lazy { findViewById(R.id.btn_camera_preview) }
    private val mBtnGallery: ImageView by lazy { findViewById(R.id.btn_gallery_preview) }
    private lateinit var mAnimScale: Animation
    /**
     * Set by createImageFile just before the camera starts; onActivityResult reads it once the
     * camera returns RESULT_OK.
     */
    private lateinit var mCameraPath: String

    private lateinit var mNativeAds: LoadNativeAds
    private lateinit var mNativeAdContainer: RelativeLayout

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // File.createTempFile adds a unique part after this prefix and before ".jpg", so two shots
        // taken in the same second still get separate files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir /* directory */
        )
        mCameraPath = image.absolutePath
        return image
    }

    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With no camera app to handle the intent, resolveActivity is null and the tap does
        // nothing.
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                // If the file can't be created, the IOException is swallowed, photoFile stays null
                // and the camera is not started.
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }

            // Continue only if the File was successfully created

            if (photoFile != null) {
                // The camera app can't write to a plain file path, so it gets a content URI whose
                // authority is the package name plus ".provider".
                val photoURI = FileProvider.getUriForFile(this, packageName + ".provider", photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // Request code 1 is how onActivityResult tells a camera result apart from a picker
                // result.
                startActivityForResult(takePictureIntent, 1)
            }
        }
    }

    /**
     * Below API 23, or with a null context, this returns true without checking. Otherwise it
     * returns false at the first permission not granted, and true when none are passed.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= 23 && context != null) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    private lateinit var myUtils: MyUtils

    /**
     * In single mode only paths[0] is used. finish() removes this screen, so leaving the editor
     * does not come back here.
     */
    private fun launchActivity(paths: ArrayList<String>) {
        val intent: Intent
        if (mCollageMode) {
            intent = Intent(this@PreviewActivity, CollageActivity::class.java).putStringArrayListExtra("paths", paths)
        } else {
            val bitmap: Bitmap = BitmapResizer().resizeBitmap(paths[0], mScreenWidth, mScreenHeight)
            // FreeCropActivity gets no extras; the image reaches it through storage, under the
            // name in R.string.text_cropImage.
            myUtils.saveImageToInternalStorage(bitmap, getString(R.string.text_cropImage))
            intent = Intent(this@PreviewActivity, FreeCropActivity::class.java)
        }
        startActivity(intent)
        finish()
    }

    private fun previewGallery() {
        // The picker's own camera tile is off because the camera has a separate button here.
        val imagePicker = ImagePicker.create(this)
                .theme(R.style.AppTheme)
                .showCamera(false)
                .folderMode(true)
        if (mCollageMode) {
            imagePicker
                    .multi() // multi mode
                    .limit(8)
        } else {
            imagePicker.single()
        }
        // The picker's result comes back through onActivityResult, where ImagePicker.shouldHandle
        // recognizes it.
        imagePicker.start()
    }

    private fun setIds() {
        mNativeAdContainer = findViewById(R.id.rl_ad_container_preview)
        mBtnCamera
        mBtnGallery

        // Loaded here so onCreate can attach the same animation to both buttons.
        mAnimScale = AnimationUtils.loadAnimation(this, R.anim.scale)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Request code 1 is the camera's; the image picker has its own code. Handling the
            // camera result here does not return early, so after launchActivity the code still
            // goes on to ImagePicker.shouldHandle, which turns it down.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                val paths = ArrayList<String>()
                paths.add(mCameraPath)
                launchActivity(paths)
            }
            if (!ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                return
            }
        } catch (e: Exception) {
            // A failure in the camera branch, such as in resizing or saving, shows a toast and
            // also closes the activity, unlike the picker branch below.
            Toast.makeText(this, "Please Select Image Again", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
            finish()
            return
        }
        try {
            val paths = ArrayList<String>()
            // A missing image list throws, and the catch below asks for the images again, so the
            // activity stays open. Files rejected by ImageFileFilter are dropped. If every file is
            // rejected, launchActivity gets an empty list, and paths[0] then fails in single mode.
            for (image in ImagePicker.getImages(data)!!) {
                val selectedFile = File(image.path)
                if (ImageFileFilter(selectedFile).accept(selectedFile)) {
                    paths.add(image.path)
                }
            }
            launchActivity(paths)
        } catch (e: Exception) {
            Toast.makeText(this, "Please Select Image Again", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBackPressed() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Exit")
        builder.setIcon(R.mipmap.ic_launcher)
        // setCancelable(false) means only the two buttons can close the dialog; "Yes" finishes the
        // activity.
        builder.setMessage("Do you really want to exit?").setCancelable(false)
                .setPositiveButton("Yes") { dialog, which -> finish() }
                .setNegativeButton("No") { dialog, which -> dialog.cancel() }
        builder.create()
        builder.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)

        try {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            mScreenWidth = displayMetrics.widthPixels
            mScreenHeight = displayMetrics.heightPixels

            setIds()
            myUtils = MyUtils(this)
            mBtnCamera.animation = mAnimScale
            mBtnGallery.animation = mAnimScale

            if (!myUtils.isNetworkAvailable) Toast.makeText(this, R.string.enable_internet, Toast.LENGTH_SHORT).show()
            // The extra's key is the value of a string resource, so the sender must use the same
            // resource. A missing extra defaults to single mode.
            mCollageMode = intent.getBooleanExtra(getString(R.string.text_collagemode), false)

            // The ad container stays in its layout state until this callback shows it.
            mNativeAds = LoadNativeAds(this, mNativeAdContainer, getString(R.string.admob_main_native_id), object : NativeListener {
                override fun onNativeAdLoaded() {
                    mNativeAdContainer.visibility = View.VISIBLE
                }
            })

            mBtnCamera.setOnClickListener {
                mCamMode = true
                if (!hasPermissions(this, Manifest.permission.CAMERA)) {
                    // Both permission requests use code 1. onRequestPermissionsResult ignores the
                    // code and relies on mCamMode instead.
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1);
                } else dispatchTakePictureIntent()
            }
            mBtnGallery.setOnClickListener {
                mCamMode = false
                if (!hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1);
                } else previewGallery()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Ads are released before super.onDestroy, while the activity still exists.
        mNativeAds.destroyAds()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Below API 23 the settings toast is shown on every callback. On 23 and above only the
        // first result is checked, since each request asks for one permission.
        if (Build.VERSION.SDK_INT >= 23) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "Please Enable Permissions in App Settings in System Setting to Proceed Further", Toast.LENGTH_SHORT).show()
            }
        } else Toast.makeText(this, "Please Enable Permissions in Settings ", Toast.LENGTH_SHORT).show()

        // The permission is checked again instead of reading grantResults; if it is still denied,
        // nothing is launched.
        if (mCamMode) {
            if (hasPermissions(this, Manifest.permission.CAMERA)) dispatchTakePictureIntent()
        } else if (hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) previewGallery()
    }
}
