/*
 * Runs an editor that erases parts of a picture loaded from internal storage with a brush, a lasso
 * crop or a tolerance-based fill, can paint erased parts back, and saves the result at the
 * picture's full resolution. The picture is first scaled to fit the screen, and edits are painted
 * onto bitmapMaster, which EraseImageView shows. Each committed edit is also kept as one entry
 * across four parallel lists (path, mode code, brush size, erased pixels), so UpdateCanvas can
 * rebuild the image from lastEditedBitmap for undo and redo. Touches from the listener installed
 * by seterase are mapped from view to bitmap coordinates using the view's zoom, its translation
 * and a vertical offset, while a second finger hands the gesture to the view for zooming. On Done,
 * makeHighResolutionOutput builds the output bitmap and Savetask stores it in the background
 * before the activity moves on or returns a result.
 */
package com.telrania.waterCity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.telrania.waterCity.multitouch_utils.MultiTouchListener;
import com.telrania.waterCity.utils.MyUtils;
import com.telrania.waterCity.view.BrushView;
import com.telrania.waterCity.view.EraseImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

/**
 * Holds all editor state in fields shared by the touch listener, the button handlers and the
 * posted Runnables. All of these run on the main thread except Savetask.doInBackground.
 */
public class EraseCropActivity extends Activity {

	/* View Variables */
	RelativeLayout mainLayout, imageViewContainer;

	/**
	 * Toolbar buttons. cropbtn starts lasso mode and merasebtn starts fill mode, as wired in
	 * setOnClickActionsMethods.
	 */
	LinearLayout erasebtn, cropbtn, restorebtn, resetbtn, undobtn, redobtn,
			donebtn, movebtn, merasebtn, seeklayout, topBar,thresholdseeklayout;

	/**
	 * Shows bitmapMaster and supplies the zoom and translation that map touches to bitmap pixels.
	 */
	EraseImageView drawingImageView;

	ImageView eraseimg, cropimg, restoreimg, resetimg, undoimg, redoimg,
			doneimg, moveimg, meraseimg;

	TextView erasetext, croptext, restoretext, resettext, undotext, redotext,
			donetext, movetext, merasetext;

	/**
	 * Overlay that draws the brush circle or the lasso line at the finger. Its radius and offset
	 * are in screen pixels, not bitmap pixels.
	 */
	BrushView brush;

	Point mainViewSize;

	/**
	 * Bounds that resizeBitmapByCanvas fits the picture into. setUiSize sets both to the display
	 * size.
	 */
	int imageViewHeight, imageViewWidth;

	SeekBar sizeseekbar,thresholdseekbar, offsetseekbar;

	/* Background Variables */
	/* Initial Brush Size in Pixel Density */
	float BRUSH_SIZE = 70;

	/* Drawing Mode */
	static final int REDRAW = 2, RED = 1, NONE = 0, TARGET = 6, LASSO = 7, ZOOM = 5,TARGET_COLOR = 3,
			TARGET_AREA = 4;

	/* Bitmap Variables */
	Bitmap bitmapMaster, resizedBitmap, finalbitmap, originalBitmap,
			highResolutionOutput, lastEditedBitmap;

	/**
	 * Counts ACTION_MOVE events in the current stroke, capped at INITIAL_DRAWING_COUNT_LIMIT. A
	 * value above zero means a stroke has begun and must be either discarded or committed.
	 */
	int INITIAL_DRAWING_COUNT;

	/* Canvas Variables */
	Canvas canvasMaster;

	/**
	 * Current tool: RED erase brush, REDRAW restore brush, LASSO crop, or TARGET_AREA or
	 * TARGET_COLOR. TARGET is only a history code, and NONE and ZOOM are values of MODE.
	 */
	int DRAWING_MODE = RED;

	/**
	 * After this many moves in one stroke, a second finger no longer switches to zoom. TOLERANCE
	 * is the largest per-channel difference compareColor accepts.
	 */
	int INITIAL_DRAWING_COUNT_LIMIT = 20, TOLERANCE = 50;

	/**
	 * Vertical shift subtracted from the touch y for fills and colour erase, as OFFSET is for
	 * brush and lasso strokes.
	 */
	public float TARGET_OFFSET;

	/* Undo Variables */
	int UNDO_LIMIT = 10;

	/**
	 * Screen pixels that the edit point sits above the finger. Set from offsetseekbar, which
	 * ranges from 0 to 350.
	 */
	int OFFSET = 10;

	/* MODE */
	int MODE = NONE;
	
		/**
		 * True when the intent asks for sticker mode. Savetask then returns RESULT_OK instead of
		 * opening EditActivity.
		 */
		private Boolean mStickerMode;

	/* VARIABLES */
	/* save count */
	int SAVE_COUNT = 0;

	String imagePath;

	/**
	 * Stroke width in bitmap pixels for each history entry, at the same index as in paths.
	 */
	Vector<Integer> brushSizes = new Vector<Integer>();

	float currentx = 0, currenty = 0;

	/**
	 * Mode code of each history entry, at the same index as in paths. The codes are the ones
	 * written in addDrawingPathToArrayList.
	 */
	Vector<Integer> erasing = new Vector<Integer>();

	int activecolor, deactivecolor;

	/**
	 * isTouchOnBitmap records whether the current stroke reached inside the bitmap.
	 * isBitmapUpdated marks that the last fill or colour erase changed the bitmap, which lets a
	 * threshold change redo it. isAsyncExecuteForThresholdChange tells the posted fill to undo
	 * that entry first. isImageResized tells makeHighResolutionOutput to scale the edits up.
	 */
	boolean isPanning = false, IS_MULTIPLE_TOUCH_ERASING, isTouchOnBitmap,
			isBitmapUpdated, isAsyncExecuteForThresholdChange,
			wasImageSaved, isImageResized;

	/**
	 * UPDATED_BRUSH_SIZE is BRUSH_SIZE divided by the zoom at stroke start. lassoStart holds the
	 * lasso's first bitmap point. targetValue holds the seed pixel of the last fill, which is
	 * reused when the threshold changes.
	 */
	int UPDATED_BRUSH_SIZE, lassoStartX, lassoStartY, targetValueX,
			targetValueY;

	/* ProgressBar */
	ProgressBar mProgressBar;

	/**
	 * Shown while Savetask writes the output.
	 */
	private ProgressDialog mProgressDialog;

	/* Density */
	int density;

	/**
	 * Redo history. Undo moves the last entry of each of the four history lists to the end of its
	 * redo list, and redo moves it back, so all eight lists must change together.
	 */
	Vector<Integer> redoBrushSizes = new Vector<Integer>(), redoErasing = new Vector<Integer>();
	/**
	 * True while the move tool's MultiTouchListener is installed. sethighlight sets it back to
	 * false.
	 */
	Boolean movemode = false;
	/**
	 * Committed stroke paths in bitmap coordinates, oldest first. Index i matches index i in
	 * erasing, brushSizes and targetPointsArray.
	 */
	private ArrayList<Path> paths = new ArrayList<Path>();
	private ArrayList<Path> redoPaths = new ArrayList<Path>();
	private ArrayList<Vector<Point>> redoTargetPointsArray = new ArrayList<Vector<Point>>();

	/**
	 * Path of the stroke in progress. It is handed to paths when the stroke is committed and then
	 * replaced.
	 */
	private Path drawingPath;
	/**
	 * Pixels that each fill or colour erase made transparent. A replay sets exactly these pixels
	 * transparent again.
	 */
	private ArrayList<Vector<Point>> targetPointsArray = new ArrayList<Vector<Point>>();
	Vector<Point> targetPoints;
	private MyUtils myUtils;

	/**
	 * Must run before the first touch, because moveTopoint, lineTopoint and FloodFill write into
	 * drawingPath and targetPoints.
	 */
	private void AllocateVariables() {
		// Paths
		drawingPath = new Path();
		targetPoints = new Vector<Point>();
	}

	/**
	 * Scanline flood fill. Each queued point that still matches targetColor is extended to the
	 * left and then to the right, erasing every matching pixel and queuing matching neighbours
	 * above and below. Every pixel is compared against the seed colour, not against its neighbour.
	 * Each erased pixel is appended to targetPoints so that UpdateCanvas can replay the fill.
	 */
	private void FloodFill(Bitmap bmp, Point startPoint, int targetColor) {
		// A transparent seed can match nothing. Clearing isBitmapUpdated stops the caller from
		// recording an empty history entry.
		if (targetColor == Color.TRANSPARENT) {
			isBitmapUpdated = false;
			return;
		}
		Queue<Point> pixels = new LinkedList<Point>();
		pixels.add(startPoint);
		Point n;
		while (pixels.size() > 0) {
			n = pixels.poll();

			// poll returns null only on an empty queue, which the loop condition already excludes.
			if (n == null) {
				continue;
			}

			// Erased pixels are transparent, and compareColor never matches transparent, so a
			// point queued twice is skipped the second time.
			if (compareColor(bmp.getPixel(n.x, n.y), targetColor)) {
				// w starts one pixel right of n, before n.x is decremented, so the left run and
				// the right run meet without overlapping.
				Point w = new Point(n.x + 1, n.y);
				while ((n.x >= 0) && (compareColor(bmp.getPixel(n.x, n.y), targetColor))) { // go left

					bmp.setPixel(n.x, n.y, Color.TRANSPARENT);
					targetPoints.add(new Point(n.x, n.y));

					if ((n.y > 0) && compareColor(bmp.getPixel(n.x, n.y - 1), targetColor)) {
						pixels.add(new Point(n.x, n.y - 1));
					}

					if ((n.y < (bmp.getHeight() - 1)) && compareColor(bmp.getPixel(n.x, n.y + 1), targetColor)) {
						pixels.add(new Point(n.x, n.y + 1));
					}

					n.x--;
				}

				while ((w.x < bmp.getWidth()) && (compareColor(bmp.getPixel(w.x, w.y), targetColor))) {
					bmp.setPixel(w.x, w.y, Color.TRANSPARENT);
					targetPoints.add(new Point(w.x, w.y));

					if ((w.y > 0) && compareColor(bmp.getPixel(w.x, w.y - 1), targetColor)) {
						pixels.add(new Point(w.x, w.y - 1));
					}

					if ((w.y < (bmp.getHeight() - 1) && compareColor(bmp.getPixel(w.x, w.y + 1), targetColor))) {
						pixels.add(new Point(w.x, w.y + 1));
					}

					w.x++;
				}
			}
		}
	}

	/**
	 * Commits the stroke or fill just made as a new history entry. Example: with 10 entries,
	 * adding an 11th bakes entry 0 into lastEditedBitmap and drops it, so the lists stay at 10.
	 */
	private void addDrawingPathToArrayList() {
		// remove the first elements from path array list if no of elements
		// exceeds the undo limit
		if (paths.size() >= UNDO_LIMIT) {
			// The bake must come before the removals, because it reads entry 0 from the lists.
			UpdateLastEditedBitmapForUndoLimit();
			targetPointsArray.remove(0);
			paths.remove(0);
			erasing.remove(0);
			brushSizes.remove(0);
		}

		// The first entry makes undo possible.
		if (paths.size() == 0) {
			undobtn.setEnabled(true);
			redobtn.setEnabled(false);
		}
		// The stored codes are 2 for restore, 1 for erase, 6 for fill or colour erase, and 7 for
		// lasso. UpdateCanvas() and UpdateLastEditedBitmapForUndoLimit() branch on these same
		// numbers.
		if (DRAWING_MODE == REDRAW) {
			erasing.add(REDRAW);
		} else if (DRAWING_MODE == RED) {

			erasing.add(RED);
		} else if (DRAWING_MODE == TARGET_AREA
				|| DRAWING_MODE == TARGET_COLOR) {
			erasing.add(TARGET);
		} else if (DRAWING_MODE == LASSO) {
			erasing.add(LASSO);
		}

		brushSizes.add(UPDATED_BRUSH_SIZE);
		paths.add(drawingPath);

		// New objects are created so that later strokes cannot change the path and point list now
		// stored in the history.
		drawingPath = new Path();

		targetPointsArray.add(targetPoints);
		targetPoints = new Vector<Point>();
	}

	/**
	 * Maps the touch to a bitmap pixel and starts a fill there if it lies inside the bitmap.
	 * Example: zoom 2, translation (100, 50), TARGET_OFFSET 0 and touch (300, 250) give pixel
	 * ((300-100)/2, (250-50)/2) = (100, 100).
	 */
	private void applyFloodFill(float x, float y) {
		isBitmapUpdated = false;
		/* Get The Distance between the top left corner of the image view and
		 * the top left corner of the bitmap */
		float tempScale = getImageViewZoom();
		y = y - TARGET_OFFSET;
		PointF tempTrans = getImageViewTranslation();
		int tempTargetX = (int) ((x - tempTrans.x) / tempScale), tempTargetY = (int) ((y - tempTrans.y) / tempScale);

		if (tempTargetX >= 0 && tempTargetX < bitmapMaster.getWidth() && tempTargetY >= 0
				&& tempTargetY < bitmapMaster.getHeight()) {
			/* Update the target point value */
			isBitmapUpdated = true;
			targetValueX = tempTargetX;
			targetValueY = tempTargetY;

			// A fill started by a touch replaces nothing, unlike a fill started by a threshold
			// change.
			isAsyncExecuteForThresholdChange = false;
			applyFloodFillWithProgressBar();
		}
	}

	/**
	 * Blocks touches and the threshold bar, then runs the fill 100 ms later on the main thread so
	 * that the progress bar can appear first. A second 100 ms post hides the bar and accepts
	 * touches again.
	 */
	private void applyFloodFillWithProgressBar() {
		try {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			mProgressBar.setVisibility(View.VISIBLE);
			thresholdseekbar.setEnabled(false);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					// On a threshold change the previous fill is undone first. This must happen
					// before the seed pixel is read in the next step, because that fill had made
					// the seed transparent and FloodFill would then do nothing.
					if (isAsyncExecuteForThresholdChange) {
						undoForThresholdChange();
					}

					/* Apply FloodFill */
					FloodFill(bitmapMaster, new Point(targetValueX, targetValueY), bitmapMaster.getPixel(targetValueX, targetValueY));

					/* If the bitmap is is Updated, add drawing path in to array
					 * list and reset the redo path array */
					if (isBitmapUpdated) {
						// The entry is recorded only if the seed was opaque. Like any new edit, it
						// drops the redo history.
						addDrawingPathToArrayList();
						resetRedoPathArrays();
						undobtn.setEnabled(true);
						redobtn.setEnabled(false);
					}

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mProgressBar.setVisibility(View.INVISIBLE);
							thresholdseekbar.setEnabled(true);
							getWindow().clearFlags(
									WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
						}
					}, 100);

				}
			}, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps only the pixels inside the lasso. The master is cleared, the path is filled opaque
	 * (Paint's default FILL style closes the outline), and the saved copy is drawn with SRC_IN, so
	 * it survives only where that fill has alpha.
	 */
	private void applyLasso() {
		// The copy is taken before the clear, because the clear wipes the only other source of
		// these pixels.
		Bitmap bitmap = bitmapMaster.copy(bitmapMaster.getConfig(), true);
		Canvas tempCanvas = new Canvas(bitmap);

		tempCanvas.drawBitmap(bitmapMaster, 0, 0, null);

		canvasMaster.drawColor(0, PorterDuff.Mode.CLEAR);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvasMaster.drawPath(drawingPath, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvasMaster.drawBitmap(bitmap, 0, 0, paint);

		drawingImageView.invalidate();
	}

	/**
	 * Erases every pixel in the whole bitmap whose colour matches the touched colour within
	 * TOLERANCE, not only the connected region, and records them as one history entry. A
	 * transparent touched pixel is ignored.
	 */
	private void applyRePlaceColor(float x, float y) {
		isBitmapUpdated = false;
		/* Apply Replace color only if the touch is on bitmap */
		float tempScale = getImageViewZoom();
		y = y - TARGET_OFFSET;
		PointF tempTrans = getImageViewTranslation();
		final int tempTargetX = (int) ((x - tempTrans.x) / tempScale), tempTargetY = (int) ((y - tempTrans.y) / tempScale);
		if (tempTargetX >= 0
				&& tempTargetX < bitmapMaster.getWidth()
				&& tempTargetY >= 0
				&& tempTargetY < bitmapMaster.getHeight()
				&& bitmapMaster.getPixel(tempTargetX, tempTargetY) != Color.TRANSPARENT) {
			targetValueX = tempTargetX;
			targetValueY = tempTargetY;
			rePlaceAcolorOfBitmap(bitmapMaster, bitmapMaster.getPixel(tempTargetX, tempTargetY), Color.TRANSPARENT);

			/* If the bitmap is is Updated, add drawing path in to array list
			 * and reset the redo path array */
			if (targetPoints.size() != 0) {
				isBitmapUpdated = true;
				if (redoPaths.size() > 0) {
					resetRedoPathArrays();
				}
				addDrawingPathToArrayList();
			}
		}
	}

	/**
	 * Draws the whole stroke so far on each move, not just the newest segment. The erase paint
	 * uses SRC with a transparent colour, which replaces pixels with transparency instead of
	 * blending. The restore paint takes colour from resizedBitmap through a shader anchored at the
	 * bitmap origin, so each pixel gets back the picture's pixel at the same position.
	 */
	private void drawOnTouchMove() {

		Paint paint = new Paint();
		if (DRAWING_MODE == RED) {
			paint.setStrokeWidth(UPDATED_BRUSH_SIZE);
			paint.setColor(Color.TRANSPARENT);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		} else if (DRAWING_MODE == REDRAW) {
			paint.setStrokeWidth(UPDATED_BRUSH_SIZE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			BitmapShader shader = new BitmapShader(resizedBitmap,
					Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			paint.setColor(Color.WHITE);
			paint.setShader(shader);
		}
		canvasMaster.drawPath(drawingPath, paint);
		drawingImageView.invalidate();
	}

	/**
	 * Extends the stroke to the touch point, mapped into bitmap coordinates using OFFSET, and
	 * counts the move.
	 */
	private void lineTopoint(Bitmap bitmap, float x, float y) {
		/* Update the drawing count, If the count is less than the limit */
		if (INITIAL_DRAWING_COUNT < INITIAL_DRAWING_COUNT_LIMIT) {
			INITIAL_DRAWING_COUNT += 1;
			// Once a stroke reaches this many moves, IS_MULTIPLE_TOUCH_ERASING keeps a second
			// finger from turning the stroke into a zoom.
			if (INITIAL_DRAWING_COUNT == INITIAL_DRAWING_COUNT_LIMIT) {
				IS_MULTIPLE_TOUCH_ERASING = true;
			}
		}
		/* Get The Distance between the top left corner of the image view and
		 * the top left corner of the bitmap */
		float tempScale = getImageViewZoom();
		y = y - OFFSET;
		PointF tempTrans = getImageViewTranslation();
		int tempTargetX = (int) ((x - tempTrans.x) / tempScale), tempTargetY = (int) ((y - tempTrans.y) / tempScale);

		/* Remember whether the stroke has touched the bitmap */
		if (!isTouchOnBitmap && tempTargetX > 0 && tempTargetX < bitmap.getWidth() && tempTargetY > 0
				&& tempTargetY < bitmap.getHeight()) {
			isTouchOnBitmap = true;
		}

		/* Add path to drawing path */

		drawingPath.lineTo(tempTargetX, tempTargetY);
	}

	/**
	 * Produces highResolutionOutput. If the picture was scaled down, only the alpha of the edited
	 * bitmap is carried onto originalBitmap at full size; otherwise the edited bitmap is copied as
	 * it is.
	 */
	private void makeHighResolutionOutput() {
		if (isImageResized) {
			Bitmap maskBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
			Canvas maskCanvas = new Canvas(maskBitmap);
			/* Mask */
			Paint paint = new Paint();
			paint.setColor(Color.argb(255, 255, 255, 255));
			Rect editedRect = new Rect(0, 0, bitmapMaster.getWidth(), bitmapMaster.getHeight()), originalRect = new Rect(0, 0,
					originalBitmap.getWidth(), originalBitmap.getHeight());

			/* Fill the mask with white color */
			maskCanvas.drawRect(originalRect, paint);

			// DST_OUT leaves the mask where the edit is transparent. An edited pixel with alpha 0
			// leaves the mask at 255, and one with alpha 255 clears it to 0. The edited bitmap is
			// scaled up from editedRect to originalRect on the way.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			/* Draw the edited bitmap onto the mask */
			maskCanvas.drawBitmap(bitmapMaster, editedRect, originalRect, paint);

			highResolutionOutput = null;
			/* Create the final Bitmap */
			highResolutionOutput = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
			Canvas tempCanvas = new Canvas(highResolutionOutput);
			/* Draw original to the empty bitmap */
			tempCanvas.drawBitmap(originalBitmap, 0, 0, null);
			paint = new Paint();
			// Punching the mask out of the original keeps original pixels only where the edit kept
			// them. Colour comes from the original at full resolution; only alpha comes from the
			// edit.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			/* Draw the mask to the original bitmap (Temp canvas) */
			tempCanvas.drawBitmap(maskBitmap, 0, 0, paint);
		} else {
			highResolutionOutput = null;
			// Without scaling, the edited bitmap already has the output size.
			highResolutionOutput = bitmapMaster.copy(bitmapMaster.getConfig(), true);
		}

	}

	/**
	 * Starts a new stroke at the mapped touch point and fixes the stroke width for the whole
	 * stroke. Example: BRUSH_SIZE 70 at zoom 2 gives 35 bitmap pixels, which look 70 screen pixels
	 * wide.
	 */
	private void moveTopoint(float x, float y) {

		/* Get The Distance between the top left corner of the image view and
		 * the top left corner of the bitmap */
		float tempScale = getImageViewZoom();
		y = y - OFFSET;

		PointF tempTrans = getImageViewTranslation();
		int tempTargetX = (int) ((x - tempTrans.x) / tempScale), tempTargetY = (int) ((y - tempTrans.y) / tempScale);

		/* Add path to drawing path */
		drawingPath.moveTo(tempTargetX, tempTargetY);

		if (DRAWING_MODE == LASSO) {
			lassoStartX = tempTargetX;
			lassoStartY = tempTargetY;
		}

		UPDATED_BRUSH_SIZE = (int) (BRUSH_SIZE / tempScale);
	}

	/**
	 * Rebuilds bitmapMaster from lastEditedBitmap by replaying every stored edit in order. Undo,
	 * redo and mode switches all rely on this full replay. With saveData true, the green restore
	 * overlay is left out so the bitmap can be saved without it.
	 */
	public void UpdateCanvas(boolean saveData) {
		// Clearing first removes any green overlay or unfinished stroke painted into the master.
		// Starting from lastEditedBitmap keeps entries already baked by the undo limit applied.
		canvasMaster.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvasMaster.drawBitmap(lastEditedBitmap, 0, 0, null);

		Paint paint;
		for (int i = 0; i < paths.size(); i++) {
			int tempBrushSize = brushSizes.get(i);
			int tempDrawingMode = erasing.get(i);
			paint = new Paint();
			// RED
			if (tempDrawingMode == RED) {
				paint.setColor(Color.TRANSPARENT);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
				paint.setStrokeWidth(tempBrushSize);
			} else if (tempDrawingMode == REDRAW) {
				paint.setStrokeWidth(tempBrushSize);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				BitmapShader shader = new BitmapShader(resizedBitmap,
						Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				paint.setColor(Color.WHITE);
				paint.setShader(shader);
			} else if (tempDrawingMode == LASSO) {
				// Same crop as applyLasso, applied at this point in the replay, so later entries
				// act on the cropped image.
				Bitmap bitmap = bitmapMaster.copy(bitmapMaster.getConfig(),
						true);
				Canvas tempCanvas = new Canvas(bitmap);

				tempCanvas.drawBitmap(bitmapMaster, 0, 0, null);

				Canvas masterCanvas = new Canvas(bitmapMaster);

				masterCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				Paint tempPaint = new Paint();

				masterCanvas.drawPath(paths.get(i), tempPaint);
				tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				masterCanvas.drawBitmap(bitmap, 0, 0, tempPaint);
				continue;
			} else if (tempDrawingMode == TARGET) {
				// Fills are replayed from their recorded pixels rather than filled again, so a
				// later change of TOLERANCE does not alter them.
				Vector<Point> targetPoints = targetPointsArray.get(i);
				for (int j = 0; j < targetPoints.size(); j++) {
					Point tempPoint = targetPoints.get(j);
					bitmapMaster.setPixel(tempPoint.x, tempPoint.y,
							Color.TRANSPARENT);
				}
				continue;
			}
			canvasMaster.drawPath(paths.get(i), paint);
		}

		if (!saveData) {
			// In restore mode the master is rebuilt as the picture, then a translucent green wash,
			// then the edited image on top. Erased areas therefore show the picture tinted green,
			// which is where the restore brush can paint it back. The wash lives in bitmapMaster's
			// pixels, so a rebuild with saveData true is needed before saving.
			if (DRAWING_MODE == REDRAW) {// REDRAW bitmap
				Bitmap bitMapTemp = bitmapMaster.copy(
						bitmapMaster.getConfig(), false);
				// draw REDRAW or green bitmap
				canvasMaster.drawBitmap(resizedBitmap, 0, 0, null);
				canvasMaster.drawColor(Color.argb(150, 0, 255, 20));
				canvasMaster.drawBitmap(bitMapTemp, 0, 0, null);
			}
			drawingImageView.invalidate();
		}
	}

	/**
	 * Bakes only entry 0 into lastEditedBitmap, with the same rules as UpdateCanvas(). Callers
	 * must remove entry 0 from every parallel list afterwards, or it would be applied twice.
	 */
	public void UpdateLastEditedBitmapForUndoLimit() {
		// The edit is drawn into lastEditedBitmap itself, so from then on every UpdateCanvas
		// replay starts with this entry already applied.
		Canvas tempCanvas = new Canvas(lastEditedBitmap);
		Paint paint;
		for (int i = 0; i < 1; i++) {
			int tempBrushSize = brushSizes.get(i);
			int tempDrawingMode = erasing.get(i);
			paint = new Paint();
			// RED
			if (tempDrawingMode == RED) {
				paint.setColor(Color.TRANSPARENT);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
				paint.setStrokeWidth(tempBrushSize);
			} else if (tempDrawingMode == REDRAW) {
				paint.setStrokeWidth(tempBrushSize);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				BitmapShader shader = new BitmapShader(resizedBitmap,
						Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				paint.setColor(Color.WHITE);
				paint.setShader(shader);
			} else if (tempDrawingMode == LASSO) {
				// The lasso crop here acts on lastEditedBitmap, as UpdateCanvas's crop acts on
				// bitmapMaster.
				Bitmap bitMapTemp = lastEditedBitmap.copy(
						lastEditedBitmap.getConfig(), true);

				Canvas copyCanvas = new Canvas(bitMapTemp);

				copyCanvas.drawBitmap(lastEditedBitmap, 0, 0, null);

				Canvas masterCanvas = new Canvas(lastEditedBitmap);
				// clear paths inside canvas
				masterCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				Paint tempPaint = new Paint();
				tempPaint.setAntiAlias(true);

				masterCanvas.drawPath(paths.get(i), tempPaint);

				tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				masterCanvas.drawBitmap(bitMapTemp, 0, 0, tempPaint);
				continue;
			} else if (tempDrawingMode == TARGET) {
				Vector<Point> targetPoints = targetPointsArray.get(i);
				Point tempPoint;
				for (int j = 0; j < targetPoints.size(); j++) {
					tempPoint = targetPoints.get(j);
					lastEditedBitmap.setPixel(tempPoint.x, tempPoint.y, Color.TRANSPARENT);
				}
				continue;
			}
			tempCanvas.drawPath(paths.get(i), paint);
		}
	}

	/**
	 * Alpha is ignored apart from the check for transparent. Example with TOLERANCE 25: (200, 100,
	 * 50) and (220, 90, 70) differ by 20, 10 and 20, so they match. A first blue of 40 instead
	 * (difference 30) makes them differ.
	 */
	public boolean compareColor(int c1, int c2) {
		//if either color is transparent, return false
		if (c1 == Color.TRANSPARENT || c2 == Color.TRANSPARENT) {
			return false;
		}
		if (c1 == c2) {
			return true;
		}

		int diffRed = Math.abs(Color.red(c1) - Color.red(c2));
		int diffGreen = Math.abs(Color.green(c1) - Color.green(c2));
		int diffBlue = Math.abs(Color.blue(c1) - Color.blue(c2));

		/* CHECK DIFFERENCE BETWEEN COLOR AND TOLERANCE */
		if (diffRed <= TOLERANCE && diffGreen <= TOLERANCE
				&& diffBlue <= TOLERANCE) {
			return true;
		}

		return false;
	}

	public void dismissProgressDialog() {
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	/**
	 * Switches to the erase brush. When leaving restore mode, DRAWING_MODE changes before the
	 * replay, so UpdateCanvas leaves out the green overlay.
	 */
	public void eraseBtnClicked() {
		thresholdseeklayout.setVisibility(View.GONE);
		sethighlight(1);
		seeklayout.setVisibility(View.VISIBLE);

		if (DRAWING_MODE == REDRAW) {
			DRAWING_MODE = RED;
			if (paths.size() > 0) {
				UpdateCanvas(false);
			}
		}

		isPanning = false;
		DRAWING_MODE = RED;
		brush.setMode(RED);
		brush.invalidate();
	}

	/**
	 * Resets the zoom only when no touch gesture is in progress.
	 */
	public void fitBtnClicked() {
		if (MODE == NONE) {
			drawingImageView.resetZoom();
		}

	}

	/**
	 * Reads the PNG that onDestroy writes. Returns null if the file is missing or cannot be
	 * decoded.
	 */
	public Bitmap getBmEditedfromInternalStorage() {
		Bitmap thumbnail = null;
		try {
			FileInputStream fis =  openFileInput("BITMAP_EDITED");
			thumbnail = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			thumbnail = null;
		}

		return thumbnail;
	}

	public PointF getImageViewTranslation() {
		return drawingImageView.getTranslation();
	}

	public float getImageViewZoom() {
		return drawingImageView.getCurrentZoom();
	}



	/**
	 * Switches to lasso crop. When leaving restore mode, the master is rebuilt without the green
	 * overlay.
	 */
	public void lassoBtnClicked() {
		thresholdseeklayout.setVisibility(View.GONE);
		sethighlight(2);
		seeklayout.setVisibility(View.VISIBLE);

		if (DRAWING_MODE == REDRAW) {
			DRAWING_MODE = LASSO;
			/* Redraw the canvas without the restore overlay */
			UpdateCanvas(false);
		}

		isPanning = false;
		DRAWING_MODE = LASSO;
		brush.setMode(BrushView.MODE_LASSO);
		brush.invalidate();
	}

	/**
	 * wasImageSaved is cleared before setBitMap, so the editor starts from the loaded picture
	 * rather than the BITMAP_EDITED file, with an empty history.
	 */
	public void loadimage() {
		wasImageSaved = false;
		fitBtnClicked();
		setBitMap();
	}

	/**
	 * Replaces the editing touch listener with MultiTouchListener, so touches move the view
	 * instead of editing it. Any later tool button reinstalls the editing listener through
	 * sethighlight.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void moveBtnClicked() {
		movemode = true;
		seeklayout.setVisibility(View.GONE);
		sethighlight(8);

		drawingImageView.setOnTouchListener(new MultiTouchListener());
	}

	/**
	 * Asks before leaving. When the activity finishes, onDestroy still writes BITMAP_EDITED.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle("Exit");
		builder.setMessage("Do you really want to exit?").setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erasecrop);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		Drawable progressDrawable = mProgressBar
				.getIndeterminateDrawable();
		progressDrawable.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
		// setids must run first, because later steps use the views. setUiSize must run before
		// loadimage, because resizeBitmapByCanvas reads imageViewWidth and imageViewHeight.
		setids();
		setUiSize();
		myUtils = new MyUtils(this);
		mStickerMode = getIntent().getBooleanExtra(getString(R.string.text_erase_sticker_mode), false);
		// The picture to edit is stored under text_cropImage. Savetask later writes the result
		// back under the same name.
		originalBitmap = myUtils.loadBitmapFromInternalStorage(getString(R.string.text_cropImage));
		if(originalBitmap!=null)
		{
			loadimage();
		}else
		{
			Toast.makeText(this, "Unknown Error Please Select Image Again", Toast.LENGTH_SHORT).show();
			finish();
		}

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);

		AllocateVariables();

		sethighlight(0);
		restorebtn.setVisibility(View.GONE);
		eraseBtnClicked();

		setOnClickActionsMethods();

		wasImageSaved = true;


		// Places the brush circle at the screen centre before any touch.
		updateBrush(mainViewSize.x / 2, mainViewSize.y / 2);
		sizeseekbar.setMax(150);
		// Brush size is the progress plus 20, so the bar spans 20 to 170 and starts at 70.
		// onProgressChanged adds the same 20 back.
		sizeseekbar.setProgress((int) (BRUSH_SIZE - 20));
		sizeseekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				BRUSH_SIZE = progress + 20;
				updateBrushWidth();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		offsetseekbar.setMax(350);
		offsetseekbar.setProgress(OFFSET);
		offsetseekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				OFFSET=progress;
				updateBrushOffset();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// The threshold bar spans 0 to 50 and starts at 25, the tolerance each new fill uses.
		thresholdseekbar.setMax(50);
		thresholdseekbar.setProgress(25);
		thresholdseekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (DRAWING_MODE == TARGET_COLOR || DRAWING_MODE == TARGET_AREA) {
					TOLERANCE = seekBar.getProgress();
					/* If the bitmap was updated, re-apply the last fill
					 * with the new tolerance */
					if (!isBitmapUpdated) {
						return;
					}

					if (DRAWING_MODE == TARGET_AREA) {
						// Makes the posted fill undo the previous fill first, so the new tolerance
						// replaces that fill instead of adding to it.
						isAsyncExecuteForThresholdChange = true;
						applyFloodFillWithProgressBar();
					} else if (DRAWING_MODE == TARGET_COLOR) {
						rePlaceAcolorOfBitmap(bitmapMaster,
								bitmapMaster.getPixel(targetValueX, targetValueY),
								Color.TRANSPARENT);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		updateImagePathToSharedPreference();
		if (bitmapMaster != null) {
			// Rebuilds the master without the green overlay, so the overlay is not saved into
			// BITMAP_EDITED.
			UpdateCanvas(true);
			saveBmEditedToInternalStorage(bitmapMaster);
		}

		if (lastEditedBitmap != null) {
			lastEditedBitmap = null;
		}

		if (originalBitmap != null) {
			originalBitmap = null;
		}

		if (resizedBitmap != null) {
			resizedBitmap = null;
		}

		if (bitmapMaster != null) {
			bitmapMaster = null;
		}

		if (highResolutionOutput != null) {
			highResolutionOutput = null;
		}

		if (finalbitmap != null) {
			finalbitmap = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Scans every pixel column by column, so the cost grows with the whole bitmap area, not with
	 * the matched area. Matched pixels are appended to targetPoints for the caller to commit.
	 */
	public void rePlaceAcolorOfBitmap(Bitmap bitmap, int targetColor,
			int replacementColor) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {

				if (compareColor(bitmap.getPixel(x, y), targetColor)) {

					bitmap.setPixel(x, y, replacementColor);
					targetPoints.add(new Point(x, y));
				}
			}
		}
		drawingImageView.invalidate();
	}

	/**
	 * Moves the newest redo entry back onto the history lists and replays the whole history.
	 */
	public void redoBtnClicked() {
		sethighlight(6);
		seeklayout.setVisibility(View.GONE);
		thresholdseeklayout.setVisibility(View.GONE);
		// Both undo and redo are ignored unless MODE is NONE, so the lists are never changed during a
		// touch gesture.
		if (MODE != NONE) {
			/* Skip redo while a touch gesture is in progress */
			return;
		}
		// Clearing the flag stops a later threshold change from undoing this redone entry as if it
		// were a new fill.
		isBitmapUpdated = false;

		int totalPaths = redoPaths.size();

		if (totalPaths != 0) {
			// The last redo entry is about to be used, so the redo button is turned off.
			if (totalPaths == 1) {
				// disable redo button
				redobtn.setEnabled(false);
			}
			totalPaths -= 1;
			targetPointsArray.add(redoTargetPointsArray.remove(totalPaths));
			paths.add(redoPaths.remove(totalPaths));
			erasing.add(redoErasing.remove(totalPaths));
			brushSizes.add(redoBrushSizes.remove(totalPaths));
			if (!undobtn.isEnabled()) {
				undobtn.setEnabled(true);
			}

			UpdateCanvas(false);
		}
	}

	public void resetBtnClicked() {
		sethighlight(4);
		seeklayout.setVisibility(View.GONE);
		thresholdseeklayout.setVisibility(View.GONE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning!");
		builder.setMessage("Progress will be lost. Are you sure?");
		builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Yes drops all history and restarts from resizedBitmap, which also discards edits
				// already baked into lastEditedBitmap.
				resetPathArrays();
				canvasMaster.drawBitmap(resizedBitmap, 0, 0, null);
				if (lastEditedBitmap != null) {
					lastEditedBitmap.recycle();
					lastEditedBitmap = null;
				}
				lastEditedBitmap = resizedBitmap.copy(resizedBitmap.getConfig(), true);
				drawingImageView.invalidate();
				undobtn.setEnabled(false);
				redobtn.setEnabled(false);
				isBitmapUpdated = false;
			}
		});
		builder.show();
	}


	/**
	 * Clears the history and redo lists together, which keeps them parallel.
	 */
	public void resetPathArrays() {
		undobtn.setEnabled(false);
		redobtn.setEnabled(false);
		targetPointsArray.clear();
		redoTargetPointsArray.clear();
		paths.clear();
		brushSizes.clear();
		erasing.clear();
		redoPaths.clear();
		redoBrushSizes.clear();
		redoErasing.clear();
	}

	/* Clears the redo history */
	public void resetRedoPathArrays() {
		redobtn.setEnabled(false);
		redoTargetPointsArray.clear();
		redoPaths.clear();
		redoBrushSizes.clear();
		redoErasing.clear();
	}

	/**
	 * Scales the picture down so that its longer side fits the screen, keeping the aspect ratio.
	 * It never scales up.
	 */
	public Bitmap resizeBitmapByCanvas() {

		float newWidth, newHeight;
		float originalWidth = originalBitmap.getWidth();
		float originalHeight = originalBitmap.getHeight();
		// A landscape picture is fitted to the screen width, and any other picture to the screen
		// height.
		if (originalWidth > originalHeight) {
			newWidth = imageViewWidth;
			newHeight = (newWidth * originalHeight) / originalWidth;
		} else {
			newHeight = imageViewHeight;
			newWidth = (newHeight * originalWidth) / originalHeight;
		}

		/* If image size is < canvas size, then do not minimize */
		if (newWidth > originalWidth || newHeight > originalHeight) {
			return originalBitmap;
		}

		Bitmap bitmapResult = Bitmap.createBitmap((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvasResult = new Canvas(bitmapResult);
		// Example: a 4000x3000 picture gives newWidth 1080, newHeight 810 and ratio 0.27.
		float ratio = newWidth / originalWidth;
		// newHeight equals originalHeight times ratio in both branches, so top comes out as zero
		// up to float rounding.
		float top = (newHeight - (originalHeight * ratio)) / 2;

		Matrix transformation = new Matrix();
		transformation.postTranslate(0, top);
		// preScale after postTranslate means the bitmap is scaled first and shifted second.
		transformation.preScale(ratio, ratio);

		final Paint paint = new Paint();
		paint.setFilterBitmap(true);
		canvasResult.drawBitmap(originalBitmap, transformation, paint);
		isImageResized = true;

		return bitmapResult;
	}

	/**
	 * Switches to the restore brush and paints the green overlay, unless restore mode is already
	 * active. The brush circle uses the RED mode look.
	 */
	public void restoreclick() {
		sethighlight(3);
		seeklayout.setVisibility(View.GONE);
		thresholdseeklayout.setVisibility(View.GONE);
		if (DRAWING_MODE != REDRAW) {
			Bitmap bitMapTemp = bitmapMaster.copy(bitmapMaster.getConfig(), false);
			// draw REDRAW or green bitmap
			canvasMaster.drawBitmap(resizedBitmap, 0, 0, null);
			canvasMaster.drawColor(Color.argb(150, 0, 255, 20));
			canvasMaster.drawBitmap(bitMapTemp, 0, 0, null);
		}
		isPanning = false;
		DRAWING_MODE = REDRAW;
		brush.setMode(RED);
		brush.invalidate();
	}

	//Save Bitmap in to the Internal Storage
	public void saveBmEditedToInternalStorage(Bitmap bm) {
		try {
			// Mode 0 is MODE_PRIVATE. PNG is lossless, so the quality argument has no effect.
			FileOutputStream outStream = openFileOutput("BITMAP_EDITED", 0);
			bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			//Close the stream
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the working bitmaps from originalBitmap. resizedBitmap is the screen-sized picture
	 * that restore paints from, lastEditedBitmap is the replay base, and bitmapMaster is the
	 * displayed edited copy. The history is cleared because old entries refer to the old bitmaps.
	 */
	public void setBitMap() {
		isImageResized = false;
		if (resizedBitmap != null) {
			resizedBitmap.recycle();
			resizedBitmap = null;
		}

		if (bitmapMaster != null) {
			bitmapMaster.recycle();
			bitmapMaster = null;
		}

		canvasMaster = null;

		resizedBitmap = resizeBitmapByCanvas();
		Bitmap thumbnail ;
		// A saved BITMAP_EDITED file becomes the replay base only when wasImageSaved is true.
		if (wasImageSaved==true && (thumbnail = getBmEditedfromInternalStorage()) != null) {
			lastEditedBitmap = thumbnail.copy(Bitmap.Config.ARGB_8888, true);
			thumbnail.recycle();
		} else {
			lastEditedBitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		// A new ARGB_8888 bitmap is mutable, so canvasMaster can draw into it.
		bitmapMaster = Bitmap.createBitmap(lastEditedBitmap.getWidth(),
				lastEditedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		canvasMaster = new Canvas(bitmapMaster);
		canvasMaster.drawBitmap(lastEditedBitmap, 0, 0, null);

		drawingImageView.setImageBitmap(bitmapMaster);
		resetPathArrays();
	}

	public void setOnClickActionsMethods() {
		erasebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eraseBtnClicked();
			}
		});

		cropbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lassoBtnClicked();
			}
		});

		merasebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				targetAreaBtnClicked();
			}
		});
		restorebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreclick();
			}
		});

		movebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveBtnClicked();
			}
		});

		resetbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetBtnClicked();
			}
		});

		undobtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				undoBtnClicked();
			}
		});

		redobtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				redoBtnClicked();
			}
		});

		donebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// shareBtnClicked must run first, because it builds highResolutionOutput, which
				// finalbitmap then hands to Savetask.
				shareBtnClicked();
				finalbitmap = highResolutionOutput;
				new Savetask().execute();
			}
		});

	}

	public void setUiSize() {
		Display display = getWindowManager().getDefaultDisplay();
		mainViewSize = new Point();
		display.getSize(mainViewSize);
		// The density is truncated to an int, so 2.625 becomes 2.
		density = (int) getResources().getDisplayMetrics().density;
		imageViewWidth = mainViewSize.x;
		imageViewHeight = mainViewSize.y;
	}

	/**
	 * Installs the editing touch listener. One finger draws on ACTION_DOWN and ACTION_MOVE and
	 * commits on ACTION_UP. Two fingers, or isPanning, pass the gesture to drawingImageView for
	 * zoom and pan.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void seterase() {

		drawingImageView.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// A second finger counts as zoom only until IS_MULTIPLE_TOUCH_ERASING is set,
				// which happens after 20 move events in the stroke.
				if (isPanning || (event.getPointerCount() != 1 && !(IS_MULTIPLE_TOUCH_ERASING))) {
					// If any temporary drawing was done, clear it
					if (INITIAL_DRAWING_COUNT > 0) {
						if (DRAWING_MODE == RED || DRAWING_MODE == REDRAW) {
							UpdateCanvas(false);
							drawingPath.reset();
						} else if (DRAWING_MODE == LASSO) {
							drawingPath.reset();
							brush.lassoLineDrawingPath.reset();
							brush.invalidate();
						}
						INITIAL_DRAWING_COUNT = 0;
					}
					drawingImageView.onTouchEvent(event);
					// MODE stays ZOOM, so if one finger stays down after a pinch its moves do not
					// draw. Drawing needs a new ACTION_DOWN.
					MODE = ZOOM;
				} else {
					if (action == MotionEvent.ACTION_DOWN) {
						isTouchOnBitmap = false;
						drawingImageView.onTouchEvent(event);
						MODE = RED;
						INITIAL_DRAWING_COUNT = 0;
						IS_MULTIPLE_TOUCH_ERASING = false;

						// Fills and colour erase act only on lift-up, so they start no path.
						if (DRAWING_MODE == RED || DRAWING_MODE == REDRAW
								|| DRAWING_MODE == LASSO) {
							// Start the path
							moveTopoint(event.getX(), event.getY());
						}
						if (DRAWING_MODE == LASSO) {
							brush.resetLassoLineDrawingPath(event.getX(), event.getY());
						}
						updateBrush(event.getX(), event.getY());

					} else if (action == MotionEvent.ACTION_MOVE) {
						if (MODE == RED) {

							currentx = event.getX();
							currenty = event.getY();
							if (DRAWING_MODE == LASSO) {
								brush.addLineToLassoLineDrawingPath(event.getX(), event.getY());
							}

							updateBrush(currentx, currenty);
							if (DRAWING_MODE == RED
									|| DRAWING_MODE == REDRAW
									|| DRAWING_MODE == LASSO) {

								// Get Valid Target Coordinates
								lineTopoint(bitmapMaster, currentx, currenty);

								// If drawing mode is not lasso, draw on the
								// mastercanvas.

								if (DRAWING_MODE != LASSO) {
									// Draw on canvas
									drawOnTouchMove();
								}
							}
						}

					} else if (action == MotionEvent.ACTION_UP
							|| action == MotionEvent.ACTION_POINTER_UP) {
						if (MODE == RED) {
							// Every new fill starts at tolerance 25, whatever the slider showed
							// before.
							if (DRAWING_MODE == TARGET_AREA) {
								// Reset TOLERANCE and the threshold slider
								TOLERANCE = 25;
								thresholdseekbar.setProgress(TOLERANCE);

								applyFloodFill(event.getX(), event.getY());
							} else if (DRAWING_MODE == TARGET_COLOR) {
								// Erase the touched color
								applyRePlaceColor(event.getX(), event.getY());
							} else if (DRAWING_MODE == RED
									|| DRAWING_MODE == REDRAW
									|| DRAWING_MODE == LASSO) {
								// Only commit the path if something was drawn during MOVE
								if (INITIAL_DRAWING_COUNT > 0) {
									if (DRAWING_MODE == LASSO) {
										brush.lassoLineDrawingPath.reset();
										brush.invalidate();
										// A lasso that never reached the bitmap is dropped instead
										// of cropping the image.
										if (isTouchOnBitmap) {
											applyLasso();
										}
									}
									// Erase and restore strokes that never reached the bitmap may
									// have been painted, but they are not recorded.
									if (isTouchOnBitmap) {
										// A committed stroke drops the redo history, as any new edit does.
										if (redoPaths.size() > 0) {
											resetRedoPathArrays();
										}
										addDrawingPathToArrayList();
									}
								}
							}
						}
						// Resetting here means the next stroke starts with zoom enabled again for
						// a second finger.
						IS_MULTIPLE_TOUCH_ERASING = false;
						INITIAL_DRAWING_COUNT = 0;
						MODE = NONE;
					}
					return true;
				}
				// Lifting the finger after a zoom gesture ends it, so undo and redo work again.
				if (action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_POINTER_UP) {
					MODE = NONE;
				}
				return true;
			}
		});
	}

	/**
	 * Every tool button passes through here, which leaves move mode and reinstalls the editing
	 * listener. Indexes: 1 erase, 2 lasso, 3 restore, 4 reset, 5 undo, 6 redo, 7 done, 8 move, 9
	 * fill. Index 0 leaves every button grey.
	 */
	public void sethighlight(int t) {
		movemode = false;
		seterase();
		thresholdseeklayout.setVisibility(View.GONE);
		eraseimg.setColorFilter(deactivecolor);
		cropimg.setColorFilter(deactivecolor);
		restoreimg.setColorFilter(deactivecolor);
		resetimg.setColorFilter(deactivecolor);
		undoimg.setColorFilter(deactivecolor);
		redoimg.setColorFilter(deactivecolor);
		doneimg.setColorFilter(deactivecolor);
		erasetext.setTextColor(deactivecolor);
		croptext.setTextColor(deactivecolor);
		restoretext.setTextColor(deactivecolor);
		resettext.setTextColor(deactivecolor);
		undotext.setTextColor(deactivecolor);
		redotext.setTextColor(deactivecolor);
		donetext.setTextColor(deactivecolor);
		moveimg.setColorFilter(deactivecolor);
		movetext.setTextColor(deactivecolor);
		meraseimg.setColorFilter(deactivecolor);
		merasetext.setTextColor(deactivecolor);

			switch (t) {
			case 1:
				eraseimg.setColorFilter(activecolor);
				erasetext.setTextColor(activecolor);
				break;
			case 2:
				cropimg.setColorFilter(activecolor);
				croptext.setTextColor(activecolor);
				break;
			case 3:
				restoreimg.setColorFilter(activecolor);
				restoretext.setTextColor(activecolor);
				break;
			case 4:
				resetimg.setColorFilter(activecolor);
				resettext.setTextColor(activecolor);
				break;
			case 5:
				undoimg.setColorFilter(activecolor);
				undotext.setTextColor(activecolor);
				break;
			case 6:
				redoimg.setColorFilter(activecolor);
				redotext.setTextColor(activecolor);
				break;
			case 7:
				doneimg.setColorFilter(activecolor);
				donetext.setTextColor(activecolor);
				break;
			case 8:
				moveimg.setColorFilter(activecolor);
				movetext.setTextColor(activecolor);
				break;
			case 9:
				meraseimg.setColorFilter(activecolor);
				merasetext.setTextColor(activecolor);
				break;

			default:
				break;
			}
		
	}

	public void setids() {
		mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
		drawingImageView = (EraseImageView) findViewById(R.id.eraseimageview);
		brush = (BrushView) findViewById(R.id.brushview);
		topBar = (LinearLayout) findViewById(R.id.topbuttonbar);
		imageViewContainer = (RelativeLayout) findViewById(R.id.mainview);
		seeklayout = (LinearLayout) findViewById(R.id.seeklayout);
		thresholdseeklayout = (LinearLayout) findViewById(R.id.thresholdseeklayout);
		activecolor = this.getResources().getColor(R.color.blue);
		deactivecolor= this.getResources().getColor(R.color.color_black);
		sizeseekbar = (SeekBar) findViewById(R.id.sizeseekbar);
		offsetseekbar=(SeekBar)findViewById(R.id.offsetseekbar);
		thresholdseekbar = (SeekBar) findViewById(R.id.thresholdseekbar);
		erasebtn = (LinearLayout) findViewById(R.id.erasebtn);
		cropbtn = (LinearLayout) findViewById(R.id.lassobtn);
		merasebtn = (LinearLayout) findViewById(R.id.merasebtn);
		restorebtn = (LinearLayout) findViewById(R.id.restorebtn);
		movebtn = (LinearLayout) findViewById(R.id.movebtn);
		resetbtn = (LinearLayout) findViewById(R.id.resetbtn);
		undobtn = (LinearLayout) findViewById(R.id.undobtn);
		redobtn = (LinearLayout) findViewById(R.id.redobtn);
		donebtn = (LinearLayout) findViewById(R.id.donebtn);
		eraseimg = (ImageView) findViewById(R.id.eraseimg);
		cropimg = (ImageView) findViewById(R.id.lassoimg);
		meraseimg = (ImageView) findViewById(R.id.meraseimg);
		restoreimg = (ImageView) findViewById(R.id.restoreimg);
		moveimg = (ImageView) findViewById(R.id.moveimg);
		resetimg = (ImageView) findViewById(R.id.resetimg);
		undoimg = (ImageView) findViewById(R.id.undoimg);
		redoimg = (ImageView) findViewById(R.id.redoimg);
		doneimg = (ImageView) findViewById(R.id.doneimg);
		erasetext = (TextView) findViewById(R.id.erasetext);
		croptext = (TextView) findViewById(R.id.lassotext);
		merasetext = (TextView) findViewById(R.id.merasetext);
		restoretext = (TextView) findViewById(R.id.restoretext);
		movetext = (TextView) findViewById(R.id.movetext);
		resettext = (TextView) findViewById(R.id.resettext);
		undotext = (TextView) findViewById(R.id.undotext);
		redotext = (TextView) findViewById(R.id.redotext);
		donetext = (TextView) findViewById(R.id.donetext);
	}

	/**
	 * In restore mode the overlay is removed for the export and then painted back, so the screen
	 * looks unchanged.
	 */
	public void shareBtnClicked() {
		sethighlight(7);
		seeklayout.setVisibility(View.GONE);
		thresholdseeklayout.setVisibility(View.GONE);

		if (DRAWING_MODE == REDRAW) {
			UpdateCanvas(true);
			makeHighResolutionOutput();
			Bitmap bitMapTemp = bitmapMaster.copy(bitmapMaster.getConfig(), false);
			// draw REDRAW or green bitmap
			canvasMaster.drawBitmap(resizedBitmap, 0, 0, null);
			canvasMaster.drawColor(Color.argb(150, 0, 255, 20));
			canvasMaster.drawBitmap(bitMapTemp, 0, 0, null);
		} else {
			makeHighResolutionOutput();
		}
	}

	/**
	 * A null message keeps the previous text.
	 */
	public void showProgressDialog(String message) {
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		if (message != null)
			mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	public void targetAreaBtnClicked() {
		sethighlight(9);
		thresholdseeklayout.setVisibility(View.VISIBLE);
		seeklayout.setVisibility(View.GONE);

		// Entering fill mode from another tool forgets the last fill, so the threshold bar cannot
		// alter it.
		if (DRAWING_MODE != TARGET_AREA) {
			isBitmapUpdated = false;
		}

		if (DRAWING_MODE == REDRAW) {
			DRAWING_MODE = TARGET_AREA;
			UpdateCanvas(false);

		}
		// The brush mode is set twice. Only the second value, MODE_TARGET, stays in effect.
		brush.setMode(2);
		DRAWING_MODE = TARGET_AREA;
		brush.setMode(BrushView.MODE_TARGET);
		isPanning = false;
		brush.invalidate();
	}

	public void undoBtnClicked() {
		sethighlight(5);
		seeklayout.setVisibility(View.GONE);
		thresholdseeklayout.setVisibility(View.GONE);

		if (MODE != NONE) {
			return;
		}

		// Clearing the flag stops a later threshold change from undoing an entry that this undo
		// exposed.
		isBitmapUpdated = false;

		int totalPaths = paths.size();

		if (totalPaths != 0) {
			if ((totalPaths) == 1) {
				// disable undo button
				undobtn.setEnabled(false);
			}
			totalPaths -= 1;

			// Each entry moves from the end of its history list to the end of its redo list, so
			// redo brings back the most recently undone entry first.
			redoTargetPointsArray.add(targetPointsArray.remove(totalPaths));
			redoPaths.add(paths.remove(totalPaths));
			redoErasing.add(erasing.remove(totalPaths));
			redoBrushSizes.add(brushSizes.remove(totalPaths));
			if (!redobtn.isEnabled()) {
				redobtn.setEnabled(true);
			}
			// The image cannot be stepped back in place, so it is rebuilt from lastEditedBitmap
			// with the remaining entries.
			UpdateCanvas(false);
		}
	}

	/**
	 * Reverts the newest entry if it is a fill, by copying its pixels back from resizedBitmap, and
	 * removes it from all four history lists. An empty history would make lastIndex -1.
	 */
	public void undoForThresholdChange() {
		int lastIndex = paths.size() - 1;
		if (erasing.get(lastIndex) == TARGET) {
			Vector<Point> targetPoints = targetPointsArray.get(lastIndex);
			for (int j = 0; j < targetPoints.size(); j++) {
				Point tempPoint = targetPoints.get(j);
				bitmapMaster.setPixel(tempPoint.x, tempPoint.y,
						resizedBitmap.getPixel(tempPoint.x, tempPoint.y));
			}
			targetPointsArray.remove(lastIndex);
			paths.remove(lastIndex);
			erasing.remove(lastIndex);
			brushSizes.remove(lastIndex);
		}
	}

	/**
	 * Moves the brush circle to the finger. The radius is half of BRUSH_SIZE in screen pixels, for
	 * example 35 for the default 70.
	 */
	public void updateBrush(float x, float y) {
		brush.offset = OFFSET;
		brush.centerx = x;
		brush.centery = y;
		brush.radius = BRUSH_SIZE / 2;
	        brush.invalidate();
		
	}

	/**
	 * Adds the change in offset to centery. Raising OFFSET from 10 to 60 adds 50.
	 */
	public void updateBrushOffset() {
		
		float offsetChange=OFFSET-brush.offset;
		brush.centery+=offsetChange;
		brush.offset=OFFSET;
		brush.invalidate();
	}

	public void updateBrushWidth() {
		brush.radius = BRUSH_SIZE / 2;
		brush.invalidate();
	}

	/**
	 * Writes saveCount every time, and imagePath only when it is set.
	 */
	public void updateImagePathToSharedPreference() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		if (imagePath != null)
			editor.putString("imagePath", imagePath);
		editor.putInt("saveCount", SAVE_COUNT);
		editor.apply();
	}

	/**
	 * onPreExecute shows the dialog on the main thread, doInBackground writes finalbitmap off the
	 * main thread, and onPostExecute dismisses the dialog and leaves the screen.
	 */
	@SuppressLint("StaticFieldLeak")
	private class Savetask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			myUtils.saveImageToInternalStorage(finalbitmap, getString(R.string.text_cropImage));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			// Sticker mode returns to the caller with RESULT_OK. Otherwise EditActivity opens
			// next.
			if (mStickerMode) {
				setResult(RESULT_OK);
			} else {
				startActivity(new Intent(EraseCropActivity.this, EditActivity.class));
			}
			finish();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("processingImage");
			super.onPreExecute();
		}
	}
}
