/*
 * Lets the user decorate a bitmap loaded from internal storage and then save it. One route
 * previews GPU filters on a GLSurfaceView; tapping Done copies the filtered result into the base
 * image. The other route fetches border, bokeh or lighting images as JSON and lists them in a
 * grid; tapping one loads it with Picasso into the frame layer or the overlay layer of a square
 * canvas. At most one of mBorderMode, mBokehMode and mSpaceMode is true; the fetch handler, the
 * adapter count and the tap handler all branch on it. An interstitial ad, when loaded, is shown
 * before a fetch and before a save, and its close callback carries on with that action.
 */
package com.telrania.waterCity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.waterCity.adapters.RvEffectsAdapter;
import com.telrania.waterCity.interfaces.EffectClickListener;
import com.telrania.waterCity.interfaces.JsonFetching;
import com.telrania.waterCity.interfaces.JsonListener;
import com.telrania.waterCity.pojos.AfterEffectPOJO;
import com.telrania.waterCity.utils.CustomProgressDialog;
import com.telrania.waterCity.utils.MyUtils;
import com.telrania.waterCity.view.TouchImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BorderEffectActivity extends AppCompatActivity implements EffectClickListener {
    ProgressBar mProgressBar;
    RecyclerView mRvFrame;
    /**
     * Shared by every child added to the canvas and its layers, so each layer fills the whole
     * square canvas.
     */
    RelativeLayout.LayoutParams mMatchParentParams;
    ImageButton mDeleteFrameIb;
    ImageButton mHideIb;
    ImageButton mBlendIb;
    ImageButton mSaveIb;
    private ImageButton mBtnDone;
    RelativeLayout mOverlayLayer;
    ImageView mFrameImageView;
    TouchImageView mOverlayImageView;
    /**
     * Alias for one of mAlBorder, mAlBokeh or mAlSpace, not a list of its own; the adapter binds
     * items from it while getItemCount reads the mode list directly.
     */
    ArrayList<AfterEffectPOJO> mActiveList;
    boolean mBorderMode;
    private Animation mBottomDown,mBottomUp;
    private RelativeLayout mRootView;
    /**
     * Passed to JsonFetching with each fetch; each tab click sets its own value.
     */
    private int mRefCode;
    private GLSurfaceView mGlSurfaceView;
    /**
     * Used in pairs by setButtonHighlight: tint and text colour for the selected tab, then for all
     * the others.
     */
    private Integer mActiveColor, mDeActiveColor;
    private LinearLayout mLlEffect, mLlBorder, mLlBokeh, mLlSpace;
    private TextView mEffectText, mBorderText, mBokehText, mSpaceText;
    private RecyclerView mRvEffect;
    private RvEffectsAdapter mRvEffectsAdapter;
    private int mScreenWidth, mScreenHeight;
    private LinearLayout mLlEffectLayout, mLlBlendSeekLayout;
    private RelativeLayout mCanvas, mFrameLayer, mRlContainer;
    private TouchImageView mMainImageView;
    private GPUImage mGPUImage;
    /**
     * One item list per overlay mode. hideAll empties all three, so every tab tap starts with an
     * empty grid until the new response is parsed.
     */
    private ArrayList<AfterEffectPOJO> mAlBorder, mAlBokeh, mAlSpace;
    private Bitmap mMainBitmap;
    private MyUtils myUtils;
    private AdView mGmsAdView;
    private boolean mSpaceMode, mBokehMode;
    /**
     * Key of the array read from the JSON response; set together with the mode flag by each tab
     * click.
     */
    private String mContentStr;
    private FramesAdapter mFramesAdapter;
    /**
     * Square params for the canvas, sized to the screen width on both sides.
     */
    private RelativeLayout.LayoutParams mCanvasParams;
    private CustomProgressDialog mProgressDialog;
    // The save that is running, cancelled at destroy.
    private AsyncTask<Void, Void, Void> mSaveTask;
    private LinearLayout mLlBannerAdContainer;
    private SeekBar mSbBlend;
    private Button mCloseBlend;
    /**
     * Shown before a save; its close callback starts SaveTask.
     */
    private InterstitialAd mAdmobInterstitial;
    /**
     * Shown before a fetch; its close callback starts the fetch.
     */
    private InterstitialAd mAdmobInterstitialSub;
    private ImageView mEffectImage, mBorderImage, mBokehImage, mSpaceImage;

    /**
     * Only a visible view is hidden and animated, so calling this on a view that is already gone
     * replays no animation.
     */
    final void closeView(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            view.startAnimation(mBottomDown);
        }
    }

    /**
     * Returns the screen to its neutral state: no tab highlighted, the three panels closed, only
     * the save button shown, every mode flag off and every item list empty. Tab clicks, Hide,
     * Delete, Done and SaveTask all begin from this state.
     */
    private void hideAll() {
        // Mode 0 falls to the default branch, so all four tabs stay in the inactive colour.
        setButtonHighlight(0);
        closeView(mRvFrame);
        closeView(mLlEffectLayout);
        closeView(mLlBlendSeekLayout);
        mHideIb.setVisibility(View.GONE);
        mDeleteFrameIb.setVisibility(View.GONE);
        mSaveIb.setVisibility(View.VISIBLE);
        mBlendIb.setVisibility(View.GONE);
        mAlBorder.clear();
        mAlBokeh.clear();
        mAlSpace.clear();
        mSpaceMode = mBokehMode = mBorderMode = false;
    }

    /**
     * Must run after setContentView, because the lookups search the inflated layout. The canvas
     * layers and image views are created here in code; onCreate adds them to the layout.
     */
    private void initViews() {

        mEffectImage = findViewById(R.id.image_effects);
        mBorderImage = findViewById(R.id.image_border);
        mBokehImage = findViewById(R.id.image_bokeh);
        mSpaceImage = findViewById(R.id.image_space);
        mLlEffect = findViewById(R.id.ll_effects);
        mLlBorder = findViewById(R.id.ll_border);
        mLlBokeh = findViewById(R.id.ll_bokeh);
        mLlSpace = findViewById(R.id.ll_space);
        mEffectText = findViewById(R.id.text_effects);
        mBorderText = findViewById(R.id.text_border);
        mBokehText = findViewById(R.id.text_bokeh);
        mSpaceText = findViewById(R.id.text_space);
        mRvFrame = findViewById(R.id.rv_frame);
        mProgressBar = findViewById(R.id.progress_bar);
        mRlContainer = findViewById(R.id.rl_container);
        mRootView = findViewById(R.id.rootView_frames_effect);
        mLlBlendSeekLayout = findViewById(R.id.ll_seek_bar);
        mSbBlend = findViewById(R.id.sb_blend);
        mLlBannerAdContainer = findViewById(R.id.banner_ad_container_frame);
        mLlEffectLayout = findViewById(R.id.ll_effect_layout);
        mDeleteFrameIb = findViewById(R.id.ib_delete);
        mHideIb = findViewById(R.id.ib_hide);
        mCloseBlend = findViewById(R.id.btn_close_blend);
        mBlendIb = findViewById(R.id.ib_blend);
        mSaveIb = findViewById(R.id.ib_save_frames);
        mBtnDone = findViewById(R.id.ib_done);
        mRvEffect = findViewById(R.id.effectsrecycler);
        mGlSurfaceView = findViewById(R.id.surfaceView);
        mBottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        mBottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        myUtils = new MyUtils(this);
        mCanvas = new RelativeLayout(this);
        mFrameLayer = new RelativeLayout(this);
        mOverlayLayer = new RelativeLayout(this);
        mActiveColor = ContextCompat.getColor(this, R.color.blue);
        mDeActiveColor = ContextCompat.getColor(this, R.color.color_black);
        mMainImageView = new TouchImageView(this);
        mOverlayImageView = new TouchImageView(this);
        mFrameImageView = new ImageView(this);
        mAlBorder = new ArrayList<>();
        mAlBokeh = new ArrayList<>();
        mAlSpace = new ArrayList<>();
        mActiveList = new ArrayList<>();
    }

    /**
     * On failure the ad is requested again at once. Closing the ad starts the save, so the save
     * waits until the user dismisses it.
     */
    private void loadAdMobInterstitial() {
        mAdmobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                System.out.println("adzzz dialogad admob full ad error " + errorCode);
                mAdmobInterstitial.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdClosed() {
                mSaveTask = new SaveTask().execute();
            }
        });
    }

    /**
     * Closing the ad fetches the tab's content, or asks for a connection. A new ad is then
     * requested so the next tab tap can show one again.
     */
    private void loadAdMobInterstitialSub() {
        mAdmobInterstitialSub.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                System.out.println("adzzz dialogad admob full ad error " + errorCode);
                mAdmobInterstitialSub.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdClosed() {
                if (myUtils.isNetworkAvailable()) {
                    loadServerContent();
                } else {
                    Toast.makeText(BorderEffectActivity.this, "please enable internet", Toast.LENGTH_SHORT).show();
                }
                mAdmobInterstitialSub.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * The banner is added to its container first and then asked to load.
     */
    private void loadGmsBannerAd() {
        mLlBannerAdContainer.addView(mGmsAdView);
        mGmsAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Opens the grid with a progress bar while the response is awaited. Cached item views are
     * cleared so rows from the previous mode are not reused. The result arrives in onJsonFetched
     * and is handed to makeJsonObjectRequest.
     */
    private void loadServerContent() {
        mProgressBar.setVisibility(View.VISIBLE);
        mRvFrame.getRecycledViewPool().clear();
        openView(mRvFrame);
        new JsonFetching(mRefCode, new JsonListener() {
            @Override
            public void onJsonFetched(JSONObject response) {
                makeJsonObjectRequest(response);
            }
        });
        // While the grid is open the toolbar offers delete and hide in place of save.
        mSaveIb.setVisibility(View.GONE);
        mDeleteFrameIb.setVisibility(View.VISIBLE);
        mHideIb.setVisibility(View.VISIBLE);
    }

    /**
     * Points mActiveList at the list for the current mode, then parses the fetched JSON into it.
     * The response array is read under the key in mContentStr, which the tab click sets before
     * fetching.
     */
    private void makeJsonObjectRequest(JSONObject jobj) {
        try {
            // The base URL is prefixed to each item's image name. A base of "B/" and an item
            // "x.png" give "B/x.png". One host string in the base is swapped for another first.
            String imageUrl = jobj.getString("imageUrl");
            imageUrl = imageUrl.replace("legacy-assets.example", "assets.example");
            // A missing key throws here. The catch only prints, so the list stays as it was and
            // the progress bar stays shown.
            JSONArray array = jobj.getJSONArray(mContentStr);
            if (mBorderMode) {
                mActiveList = mAlBorder;
            } else if (mBokehMode) {
                mActiveList = mAlBokeh;
            } else if (mSpaceMode) {
                mActiveList = mAlSpace;
            }
            // An answer replaces the mode's list, so a second tap on the same tab adds no copies.
            mActiveList.clear();
            for (int i = 0; i < array.length(); i++) {
                AfterEffectPOJO afterEffectPOJO = new AfterEffectPOJO();
                JSONObject object = array.getJSONObject(i);
                // An item without an "image" key is still added, with no image set, and still
                // counts toward getItemCount.
                if (object.has("image")) {
                    afterEffectPOJO.setImage(imageUrl + object.getString("image"));
                }
                // These adds reach the same list that mActiveList now points to, so the adapter
                // sees them through both paths.
                if (mBorderMode) {
                    mAlBorder.add(afterEffectPOJO);
                } else if (mBokehMode) {
                    mAlBokeh.add(afterEffectPOJO);
                } else if (mSpaceMode) {
                    mAlSpace.add(afterEffectPOJO);
                }
            }
            // The progress bar is hidden and the grid redrawn only after the whole array has been
            // parsed.
            mProgressBar.setVisibility(View.GONE);
            mRvFrame.getRecycledViewPool().clear();
            mFramesAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a GONE view is opened. An INVISIBLE or already visible view is left as it is, with no
     * animation.
     */
    private void openView(View view) {
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(mBottomUp);
        }
    }

    /**
     * All four tabs are first reset to the inactive colour; 1 to 4 then highlight effects, border,
     * bokeh or space. Mode 3, for example, tints only the bokeh icon and label. Any other value
     * leaves every tab inactive.
     */
    private void setButtonHighlight(int mode) {
        mEffectImage.setColorFilter(mDeActiveColor);
        mBorderImage.setColorFilter(mDeActiveColor);
        mBokehImage.setColorFilter(mDeActiveColor);
        mSpaceImage.setColorFilter(mDeActiveColor);
        mEffectText.setTextColor(mDeActiveColor);
        mBorderText.setTextColor(mDeActiveColor);
        mBokehText.setTextColor(mDeActiveColor);
        mSpaceText.setTextColor(mDeActiveColor);
        switch (mode) {
            case 1:
                mEffectImage.setColorFilter(mActiveColor);
                mEffectText.setTextColor(mActiveColor);
                break;
            case 2:
                mBorderImage.setColorFilter(mActiveColor);
                mBorderText.setTextColor(mActiveColor);
                break;
            case 3:
                mBokehImage.setColorFilter(mActiveColor);
                mBokehText.setTextColor(mActiveColor);
                break;
            case 4:
                mSpaceImage.setColorFilter(mActiveColor);
                mSpaceText.setTextColor(mActiveColor);
                break;
            default:
                break;
        }
    }

    private void setModeFalse() {
        mBorderMode = false;
        mBokehMode = false;
        mSpaceMode = false;
    }

    /**
     * With an ad ready, the fetch is put off until the ad's close callback. Without one, the fetch
     * runs now if a network is available; otherwise a toast is shown and the grid stays closed.
     */
    private void showSubAd() {
        if (mAdmobInterstitialSub.isLoaded()) {
            mAdmobInterstitialSub.show();
        } else {
            if (myUtils.isNetworkAvailable()) {
                loadServerContent();
            } else {
                Toast.makeText(BorderEffectActivity.this, "please enable internet", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * super is not called, so back never closes the screen directly; only "Yes" finishes it.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> {
                    finish();
                })
                .setNegativeButton("No", (dialog, id) -> dialog.cancel())
                .create();
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_border_effect);
        // The screen width sets the square canvas below; for example, a 1080 by 1920 display gives
        // a 1080 by 1080 canvas.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        //getting the default display
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        //getting width and height of the screen
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
        initViews();
        mProgressDialog = new CustomProgressDialog(this);
        mRvEffectsAdapter = new RvEffectsAdapter(this, this);
        mRvEffect.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mRvEffect.setAdapter(mRvEffectsAdapter);
        mRvEffectsAdapter.notifyDataSetChanged();
        mFramesAdapter = new FramesAdapter();
        // A null bitmap finishes the activity, but onCreate still runs to its end with mGPUImage
        // left null.
        mMainBitmap = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_myImage));
        mCanvasParams = new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth);
        if (mMainBitmap != null) {
            mCanvasParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mGPUImage = new GPUImage(this);
            // The preview draws on the GLSurfaceView, not on mCanvas. A filter therefore reaches
            // the saved image only after Done copies the filtered bitmap into mMainImageView.
            mGPUImage.setGLSurfaceView(mGlSurfaceView);
            mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            mGPUImage.setImage(mMainBitmap);
        } else {
            finish();
        }
        mMatchParentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        //GmsBanner
        mGmsAdView = new AdView(this);
        mGmsAdView.setAdSize(AdSize.BANNER);
        mGmsAdView.setAdUnitId(getString(R.string.admob_banner_id));
        loadGmsBannerAd();
        // The layers stack inside mCanvas from bottom to top: base image, border frame, then the
        // bokeh or lighting overlay in mOverlayLayer. The save step captures mCanvas, so all three
        // layers end up in the saved image.
        mRlContainer.addView(mCanvas, mCanvasParams);
        mCanvas.addView(mMainImageView, mMatchParentParams);
        mCanvas.addView(mFrameLayer, mMatchParentParams);
        mFrameLayer.addView(mFrameImageView, mMatchParentParams);
        mCanvas.addView(mOverlayLayer, mMatchParentParams);
        // FIT_XY stretches the bitmap to the square canvas whatever its aspect ratio.
        mMainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mMainImageView.setImageBitmap(mMainBitmap);
        mRvFrame.setAdapter(mFramesAdapter);
        mRvFrame.setLayoutManager(new GridLayoutManager(BorderEffectActivity.this, 3));
        // Each interstitial is requested before its listener is set; loading is asynchronous, so
        // the callbacks still reach the listener.
        mAdmobInterstitial = new InterstitialAd(getApplicationContext());
        mAdmobInterstitial.setAdUnitId(getString(R.string.admob_full_id));
        mAdmobInterstitial.loadAd(new AdRequest.Builder().build());
        loadAdMobInterstitial();
        mAdmobInterstitialSub = new InterstitialAd(getApplicationContext());
        mAdmobInterstitialSub.setAdUnitId(getString(R.string.admob_sticker_full_id));
        mAdmobInterstitialSub.loadAd(new AdRequest.Builder().build());
        loadAdMobInterstitialSub();
        // The screen opens on the Effects tab, with its panel shown and no overlay mode active.
        setButtonHighlight(0);
        setModeFalse();
        setButtonHighlight(1);
        openView(mLlEffectLayout);
        // mGPUImage is created only when the bitmap exists. Without it the activity is already
        // finishing, and no filter is set.
        if (mGPUImage != null) {
            mGPUImage.setImage(mMainBitmap);
            mGPUImage.setFilter(new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                    GPUImageFilter.NO_FILTER_FRAGMENT_SHADER));
        }
        // Resets the preview to the untouched mMainBitmap with an identity filter, so a filter
        // chosen earlier but not applied with Done is dropped.
        mLlEffect.setOnClickListener(v -> {
            hideAll();
            setButtonHighlight(1);
            openView(mLlEffectLayout);
            mGPUImage.setImage(mMainBitmap);
            mGPUImage.setFilter(new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                    GPUImageFilter.NO_FILTER_FRAGMENT_SHADER));
        });
        mLlBorder.setOnClickListener(v -> {
            hideAll();
            setButtonHighlight(2);
            // The request code and the JSON key are set before showSubAd, because the fetch reads
            // both.
            mRefCode = 294;
            mContentStr = "borders";
            mBorderMode = true;
            showSubAd();
        });
        // Same steps as the border tab, with the bokeh key and mode.
        mLlBokeh.setOnClickListener(v -> {
            hideAll();
            setButtonHighlight(3);
            mRefCode = 295;
            mContentStr = "bokeh";
            mBokehMode = true;
            showSubAd();
        });
        // Same steps again, with the lighting key; mSpaceMode marks this tab.
        mLlSpace.setOnClickListener(v -> {
            hideAll();
            setButtonHighlight(4);
            mRefCode = 296;
            mContentStr = "lighting";
            mSpaceMode = true;
            showSubAd();
        });
        mHideIb.setOnClickListener(v -> hideAll());
        mCloseBlend.setOnClickListener(v -> mLlBlendSeekLayout.setVisibility(View.GONE));
        // Opening the alpha slider closes the grid, so the two panels never cover each other.
        mBlendIb.setOnClickListener(v -> {
            openView(mLlBlendSeekLayout);
            closeView(mRvFrame);
        });
        // With an ad ready, the save starts only when the ad closes, through the listener set in
        // loadAdMobInterstitial.
        mSaveIb.setOnClickListener(v -> {
            //saving to internal storage
            if (mAdmobInterstitial.isLoaded()) {
                mAdmobInterstitial.show();
            } else {
                mSaveTask = new SaveTask().execute();
            }
        });
        // Clears only the layer that belongs to the current mode. Overlay modes also remove the
        // overlay view, so the next pick adds it back cleanly.
        mDeleteFrameIb.setOnClickListener(v -> {
            if (mBorderMode) {
                mFrameImageView.setImageBitmap(null);
            } else if (mBokehMode || mSpaceMode) {
                mOverlayImageView.setImageBitmap(null);
                mOverlayLayer.removeAllViews();
            }
            hideAll();
        });
        // Copies the current GPU result into the base image so the canvas capture includes the
        // filter. mMainBitmap itself is unchanged, so the Effects tab still starts from the
        // original.
        mBtnDone.setOnClickListener(v -> {
            hideAll();
            mSaveIb.setVisibility(View.VISIBLE);
            Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();
            mMainImageView.setImageBitmap(bitmap);
        });
        // The progress is used directly as the overlay alpha, which ImageView takes in 0 to 255.
        // 255 is fully opaque, and 128 shows the overlay at about half strength.
        mSbBlend.setProgress(255);
        mSbBlend.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mOverlayImageView.setImageAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Adapters are detached and the banner destroyed. A showing dialog is dismissed and a running
     * save cancelled, so neither outlives the activity.
     */
    @Override
    public void onDestroy() {
        mRvFrame.setAdapter(null);
        mRvEffect.setAdapter(null);
        mGmsAdView.destroy();
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mSaveTask != null && !mSaveTask.isCancelled()) {
            mSaveTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * A null filter is ignored. The filter changes only the GL preview until Done applies it to
     * the base image.
     */
    @Override
    public void onEffectClicked(GPUImageFilter filter) {
        if (filter != null) {
            mGPUImage.setFilter(filter);
        }
    }

    /**
     * The canvas is captured on the UI thread in onPreExecute, written in doInBackground, and
     * FinalActivity is opened afterwards. hideAll runs before the capture, so the panels are
     * closed while the layers stay in place.
     */
    @SuppressLint("StaticFieldLeak")
    public final class SaveTask extends AsyncTask<Void, Void, Void> {

        private Bitmap image;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("Loading..");
            mProgressDialog.show();
            setButtonHighlight(0);
            hideAll();
            image = myUtils.loadBitmapFromView(mCanvas);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null capture skips the write, but onPostExecute still opens FinalActivity.
            if (image != null) {
                myUtils.saveImageToInternalStorage(image, "myImage");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            startActivity(new Intent(BorderEffectActivity.this, FinalActivity.class));
            finish();
        }
    }

    /**
     * Fills the 3-column grid with the current mode's images. A tap loads the full image into the
     * frame layer or the overlay layer.
     */
    final class FramesAdapter extends RecyclerView.Adapter<FramesAdapter.ViewHolder> {

        // Held here: Picasso keeps only a weak reference to its Target.
        private Target mTarget;

        @Override
        public int getItemCount() {
            // With no mode set, such as on the Effects tab, the count is 0 and the grid is empty.
            if (mBorderMode) {
                return mAlBorder.size();
            } else if (mBokehMode) {
                return mAlBokeh.size();
            } else if (mSpaceMode) {
                return mAlSpace.size();
            }
            return 0;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The parent is passed with attachToRoot false, so the item keeps its layout params
            // but the RecyclerView attaches it.
            View view = getLayoutInflater().inflate(R.layout.item_server, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            try {
                // Each thumbnail shows the placeholder until Picasso finishes loading it.
                Picasso.get().load(mActiveList.get(holder.getAdapterPosition()).getImage())
                        .placeholder(R.drawable.image_loading_portrait)
                        .into(holder.mItemServerImg);
                holder.mItemServerImg.setOnClickListener(v -> {
                    // getAdapterPosition returns -1 (NO_POSITION) for a holder no longer bound to
                    // an item; that tap is ignored.
                    if (holder.getAdapterPosition() >= 0) {
                        // Each tap stores a new Target in mTarget, replacing the previous one, so
                        // only the latest load stays strongly held.
                        Picasso.get().load(mActiveList.get(holder.getAdapterPosition()).getImage()).into(mTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                mProgressBar.setVisibility(View.GONE);
                                // Borders replace the frame layer. Other modes rebuild mOverlayLayer
                                // with one overlay view, so at most one overlay is shown at a time.
                                if (mBorderMode) {
                                    mFrameImageView.setImageBitmap(bitmap);
                                } else {
                                    mOverlayLayer.removeAllViews();
                                    mOverlayImageView.setImageBitmap(bitmap);
                                    mOverlayLayer.addView(mOverlayImageView, mMatchParentParams);
                                    mBlendIb.setVisibility(View.VISIBLE);
                                }
                            }

                            // On a failed load the progress bar is hidden and no layer changes.
                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                mProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                mProgressBar.setVisibility(View.VISIBLE);
                            }
                        });
                        // The grid closes and the save button returns at once; the chosen layer
                        // changes later, when the bitmap arrives in onBitmapLoaded.
                        closeView(mRvFrame);
                        mHideIb.setVisibility(View.GONE);
                        mDeleteFrameIb.setVisibility(View.GONE);
                        mSaveIb.setVisibility(View.VISIBLE);
                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Holds the thumbnail view, looked up once per inflated item.
         */
        public final class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageView mItemServerImg;

            public ViewHolder(View itemView) {
                super(itemView);
                mItemServerImg = itemView.findViewById(R.id.itemserver);
            }
        }
    }
}
