/*
 * Loads a photo, lets the user flip it and choose a crop region in a SketchView, then saves the
 * result to a file and opens SketchEditor on it. onCreate takes a path from the "PhotoFile" extra,
 * starts the camera for Mode "Camera", or else opens a picker; onActivityResult passes the picked
 * Uri or the camera file to addNewPhoto. addNewPhoto decodes the image on an AsyncTask, and only
 * then calls setupViews, so the buttons are wired after a load finishes. cropBitmap saves in the
 * background, starts the editor and finishes this activity, and the progress dialog is shared by
 * loading and cropping.
 */
package com.prinotra.android.PicSketch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinotra.android.libapi.AdsMgr;
import com.prinotra.android.libapi.BitmapHelper;
import com.prinotra.android.libapi.Log;
import com.prinotra.android.libapi.SysHelper;

import java.io.File;

//
// How to use ?
// Send a Photo File Path ("PhotoFile") or the Camera Mode ("Mode") to this Activity.
//

public class SketchCrop extends Activity {
    /**
     * Set in onCreate. The background tasks and the editor thread use it as the Context for
     * toasts, the Uri loader and the editor Intent.
     */
    public static SketchCrop instance = null;
    private static String TAG = "SketchCrop";
    private final static int REQUEST_CHOOSE_PHOTO = 1001;
    private final static int REQUEST_CAMERA_PHOTO = 1002;
    /**
     * Reset to 0 in onCreate and incremented on each onResume.
     */
    public int resumeCount = 0;
    /**
     * onCreate replaces this default with a path under SysHelper.saveFolderPath. cropBitmap writes
     * the PNG here, and startEditor passes the same path to SketchEditor.
     */
    public String cropFilePath = "TempCrop.jpg";
    /**
     * The file the camera is told to write to; onActivityResult decodes it after RESULT_OK.
     */
    public String cameraFilePath = null;

    // Variables

    /**
     * A progress dialog.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Set only when a load succeeds; the flip buttons do nothing while it is null.
     */
    private Bitmap photoBitmap = null;
    private SketchView sketchView = null;


    @Override
    public void onCreate(Bundle iSavedInstanceState) {
        super.onCreate(iSavedInstanceState);
        setContentView(R.layout.sketch_crop);

        instance = this;
        resumeCount = 0;

        cropFilePath = SysHelper.saveFolderPath + "files/SkCrop";
        cameraFilePath = SysHelper.saveFolderPath + "files/SkCam";

        try {
            // Load Photo or Start Camara

            Bundle bundle = getIntent().getExtras();
            // If the Intent carries no extras, getExtras returns null and this line throws
            // NullPointerException, which sends control to the outer catch and its document
            // picker.
            String photoFile = (String) bundle.get("PhotoFile");
            String mode = (String) bundle.get("Mode");

            if (photoFile != null) {
                addNewPhoto(null, photoFile);
            }
            else if (mode != null && mode.equals("Camera")) {
                try {
                    File file = new File(cameraFilePath);

                    // Removes any earlier capture so that the file decoded after the camera
                    // returns comes from this capture.
                    if (file.exists())
                        file.delete();

                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    intentCamera.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intentCamera, REQUEST_CAMERA_PHOTO);

                } catch (Exception ex) {
                    Toast toast = Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
            }

        } catch (Exception ex) {
            ex.printStackTrace();

            // Fallback chain: first ACTION_OPEN_DOCUMENT with any MIME type, then ACTION_PICK if
            // that throws. Both use REQUEST_CHOOSE_PHOTO, so onActivityResult treats the result as
            // a picked Uri.
            try {

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");

                startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);

            } catch (Exception ex2) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
            }
        }
    }

    /**
     * Called from addNewPhoto's onPostExecute. Each call adds a new SketchView to vPhotoLayout and
     * attaches the footer font and all button listeners.
     */
    public final void setupViews() {
        // Font
        TextView textView = (TextView) findViewById(R.id.tvFooter);
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/Wedding.ttf");
        textView.setTypeface(typeface);
        textView.setVisibility(View.VISIBLE);

        // SketchView
        sketchView = new SketchView(this);
        ViewGroup layout = (ViewGroup) findViewById(R.id.vPhotoLayout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(sketchView, layoutParams);

        // Back
        ViewGroup layoutBack = (ViewGroup) findViewById(R.id.vBack);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SketchCrop.this.finish();
            }
        });

        // Flip
        ImageButton buttonFlipV = (ImageButton) findViewById(R.id.btFlipV);
        // The vertical-flip button passes false and the horizontal one passes true; both change
        // photoBitmap itself.
        buttonFlipV.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (photoBitmap != null)
                    flipPhoto(photoBitmap, false);
            }
        });

        ImageButton buttonFlipH = (ImageButton) findViewById(R.id.btFlipH);
        buttonFlipH.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (photoBitmap != null)
                    flipPhoto(photoBitmap, true);
            }
        });

        // Skip
        ImageButton buttonSkip = (ImageButton) findViewById(R.id.btSkip);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Skip passes a null rectangle, so cropBitmap saves the whole photo, scaled only
                // if it is too large.
                Bitmap bitmap = sketchView.getPhoto();
                cropBitmap(bitmap, null);
            }
        });

        // Crop
        Button buttonCrop = (Button) findViewById(R.id.btCrop);
        buttonCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Bitmap bitmap = sketchView.getPhoto();
                // getCropArea uses this rectangle as Canvas.drawBitmap's source rectangle, so it
                // is read in the photo bitmap's own pixel coordinates.
                Rect rect = sketchView.getCropRect();
                cropBitmap(bitmap, rect);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "### onResume().....");

        // Show Ads
        AdsMgr.showAdsBanner(this, (ViewGroup) findViewById(R.id.adsLayout));
        AdsMgr.showAdsInsters(this);
        resumeCount++;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or capture finishes the activity, since there is no photo to show.
        if (requestCode == REQUEST_CHOOSE_PHOTO) {
            if (resultCode == RESULT_OK) {
                addNewPhoto(data.getData(), null);
            } else
                finish();
        } else if (requestCode == REQUEST_CAMERA_PHOTO) {
            if (resultCode == RESULT_OK) {
                addNewPhoto(null, cameraFilePath);
            } else
                finish();
        }
    }

    // Action Methods

    private void addNewPhoto(final Uri iImageURI, final String iImagePath) {
        Log.d(TAG, "# addNewPhoto...");

        new AsyncTask<Void, Integer, Bitmap>() {
            private Bitmap loadBitmap() {
                Bitmap bitmap = null;

                try {
                    // The requested size is twice SketchEditor.editWidth and editHeight. For
                    // example, 720 and 1280 request 1440 x 2560.
                    int w = SketchEditor.editWidth * 2;
                    int h = SketchEditor.editHeight * 2;

                    if (iImageURI != null)
                        bitmap = UriHelper.createFromUri(instance, iImageURI.toString(),w, h, 0L, null);
                    else
                        bitmap = BitmapHelper.decodeBitmapFromFile(iImagePath,w, h);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected Bitmap doInBackground(Void... iUnused) {
                return loadBitmap();
            }

            @Override
            protected void onPostExecute(Bitmap iResult) {
                super.onPostExecute(iResult);

                // setupViews runs even when loading failed, just before the failure branch below
                // finishes the activity.
                hideProgress();
                setupViews();

                if (iResult != null) {
                    photoBitmap = iResult;
                    sketchView.setPhoto(photoBitmap);
                    // Passes 3 to SketchView.setGridDivisions.
                    sketchView.setGridDivisions(3);

                } else {
                    Toast toast = Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG);
                    toast.show();
                    // Without a bitmap there is nothing to crop, so the activity closes after the
                    // toast.
                    finish();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress("Loading...  ");
            }
        }.execute();
    }

    /**
     * Rewrites iBitmap's pixels in place on a background thread, one row or one pair of rows at a
     * time. setPixels needs a mutable bitmap; any exception is only printed. doInBackground
     * returns null because the result lives in iBitmap itself.
     */
    public final void flipPhoto(final Bitmap iBitmap, final boolean iFlipHorizontal) {
        Log.d(TAG, "# doFlipPhoto...");

        new AsyncTask<Void, Integer, Bitmap>() {
            private Bitmap flip() {
                try {
                    int w = iBitmap.getWidth();
                    int h = iBitmap.getHeight();
                    int[] pix = null;

                    if (iFlipHorizontal) {
                        // Horizontal mode reverses each row inside a single row buffer of width w.
                        pix = new int[w];

                        for (int y = 0; y < h; y++) {
                            iBitmap.getPixels(pix, 0, w, 0, y, w, 1);

                            // Flip ( Swap )

                            for (int i = 0; i < (w / 2); i++) {
                                int index = w - i - 1;
                                int p1 = pix[i];

                                pix[i] = pix[index];
                                pix[index] = p1;
                            }

                            iBitmap.setPixels(pix, 0, w, 0, y, w, 1);
                        }

                    } else {
                        pix = new int[w];
                        int[] pixB = new int[w];

                        // Vertical mode swaps row y with row h - y - 1 through two row buffers.
                        // With h = 5 it swaps rows 0 and 4, then 1 and 3, and leaves row 2 in
                        // place.
                        for (int y = 0; y < h / 2; y++) {
                            int index = h - y - 1;

                            iBitmap.getPixels(pix, 0, w, 0, y, w, 1);
                            iBitmap.getPixels(pixB, 0, w, 0, index, w, 1);

                            // Flip ( Swap )

                            iBitmap.setPixels(pixB, 0, w, 0, y, w, 1);
                            iBitmap.setPixels(pix, 0, w, 0, index, w, 1);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return null;
            }

            @Override
            protected Bitmap doInBackground(Void... iUnused) {
                return flip();
            }

            @Override
            protected void onPostExecute(Bitmap iResult) {
                super.onPostExecute(iResult);

                // Redraw Photo

                sketchView.invalidate();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Builds and starts the SketchEditor Intent on a new thread, with Mode "Start" and
     * cropFilePath as PhotoFile. cropBitmap calls it from its background work, after the PNG has
     * been written.
     */
    public final void startEditor() {
        new Thread() {
            public final void run() {
                Intent intent = new Intent(instance, SketchEditor.class);
                intent.putExtra("Mode", "Start");
                intent.putExtra("PhotoFile", cropFilePath);

                startActivity(intent);
            }
        }.start();
    }

    /**
     * Crop the bitmap with the crop rect. Then Start Editor .
     */
    public final void cropBitmap(final Bitmap iBitmap, final Rect iCropRect) {
        Log.d(TAG, "# doCropBitmap...");

        new AsyncTask<Void, Integer, Boolean>() {
            private Boolean doCrop() {
                boolean result = false;

                try {
                    Bitmap bitmapCrop = iBitmap;

                    // Crop Photo
                    if (iCropRect != null)
                        bitmapCrop = getCropArea(iBitmap, iCropRect);

                    // Resize ( Max Size )
                    int w = bitmapCrop.getWidth();
                    int h = bitmapCrop.getHeight();

                    // Scaling happens only when width exceeds SketchEditor.editWidth by more than
                    // editWidth / 6, or height exceeds SketchEditor.editHeight by more than
                    // editHeight / 6. With editWidth = 720, sv is 120: w = 800 gives 680, which is
                    // saved unscaled, and w = 900 gives 780, which is scaled.
                    int sv = SketchEditor.editWidth / 6;
                    int sh = SketchEditor.editHeight / 6;

                    if ((w - sv > SketchEditor.editWidth || h - sh > SketchEditor.editHeight)) {
                        float ratio;

                        // The ratio comes from the side with the larger overshoot. With editWidth =
                        // 720, editHeight = 1280, w = 900 and h = 1000, the overshoots are 180 and
                        // -280, so ratio = 720 / 900 = 0.8.
                        if (w - SketchEditor.editWidth > h - SketchEditor.editHeight)
                            ratio = (float) SketchEditor.editWidth / w;
                        else
                            ratio = (float) SketchEditor.editHeight / h;

                        // Scales both sides by the same ratio, which keeps the aspect ratio; with
                        // ratio 0.8, a 900 x 1000 crop becomes about 720 x 800.
                        Bitmap bitmapScale = BitmapHelper.getScaleBitmap(bitmapCrop, ratio);

                        // Save Scaled Snapshot
                        BitmapHelper.saveBitmapPNG(bitmapScale, cropFilePath);

                        // Clear
                        bitmapScale.recycle();

                    } else {
                        // Save Original Snapshot
                        BitmapHelper.saveBitmapPNG(bitmapCrop, cropFilePath);
                    }

                    // Clear
                    if (iCropRect != null) {
                        bitmapCrop.recycle();
                    }

                    // Start Editor
                    startEditor();

                    result = true;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return result;
            }

            @Override
            protected Boolean doInBackground(Void... iUnused) {
                return doCrop();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress("Loading...  ");
            }

            @Override
            protected void onPostExecute(Boolean iResult) {
                super.onPostExecute(iResult);

                // On failure a toast is shown, but the bitmap is still recycled and the activity
                // still finishes.
                if (iResult == false) {
                    Toast toast = Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG);
                    toast.show();
                }

                // Clear
                iBitmap.recycle();

                // Hide Progress
                hideProgress();

                // Close
                finish();
            }
        }.execute();
    }

    /**
     * Copies the rectangle iClipRect of iBitmap into a new bitmap of the same size and config by
     * drawing it with a source and destination rectangle. Because the destination is (0, 0, w, h),
     * nothing is scaled: a rectangle (100, 50, 400, 350) gives a 300 x 300 bitmap. Returns null if
     * creating the bitmap or drawing throws.
     */
    public static Bitmap getCropArea(Bitmap iBitmap, Rect iClipRect) {
        Bitmap bitmapDst = null;

        try {
            int w = iClipRect.width();
            int h = iClipRect.height();

            bitmapDst = Bitmap.createBitmap(w, h, iBitmap.getConfig());
            Canvas canvas = new Canvas(bitmapDst);

            Rect rDst = new Rect(0, 0, w, h);

            canvas.drawBitmap(iBitmap, iClipRect, rDst, null);

        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bitmapDst;
    }

    /**
     * Reuses the existing dialog and only changes its message. It is not cancelable, so the user
     * cannot dismiss it while loading or cropping runs.
     */
    public final void showProgress(String iMessage) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessage(iMessage);
        progressDialog.show();
    }

    public final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Clearing the field makes the next showProgress create a new dialog.
        progressDialog = null;
    }
}
