/*
 * Drives SketchCrop from its photo sources to the saved crop and on into SketchEditor. photo()
 * writes a small lossless PNG with marked corners, so flips and crop offsets can be checked pixel
 * by pixel. crop() builds the activity and drains the main looper so the photo load finishes;
 * view() finds the SketchView; drag() sends one down, move and up touch. SketchCrop saves and
 * starts the editor from another thread, so editorIntent polls for the started intent rather than
 * reading it once. The tests cover flips, moving the frame, Crop and Skip saves with the 1280 size
 * cap, camera and gallery input, and a file that cannot be decoded.
 */
package com.prinotra.android.PicSketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinotra.android.libapi.SysHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class SketchCropTest extends AppTestBase {

    /** A width x height photo, blue with a red top-left pixel and a green bottom-right pixel. */
    private String photo(int width, int height) throws Exception {
        // ARGB_8888 saved as PNG is lossless, so the exact marker colors survive the file round
        // trip.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(width - 1, height - 1, Color.GREEN);
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static SketchCrop crop(Intent intent) {
        SketchCrop crop = Robolectric.buildActivity(SketchCrop.class, intent).setup().get();
        // Runs the photo load posted back to the UI thread, so getPhoto() and getCropRect() hold
        // the loaded photo.
        idle();
        return crop;
    }

    private static SketchView view(Activity crop) {
        // The SketchView is the first child of vPhotoLayout.
        return (SketchView) ((ViewGroup) crop.findViewById(R.id.vPhotoLayout)).getChildAt(0);
    }

    private static Intent withPhoto(String path) {
        return new Intent().putExtra("PhotoFile", path);
    }

    /** The editor SketchCrop starts from its own thread. */
    private static Intent editorIntent(SketchCrop crop) throws InterruptedException {
        // Up to 200 polls 10 ms apart, about two seconds, then null if the editor was never
        // started.
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(crop).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(10);
        }
        return null;
    }

    private static void drag(SketchView view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp; only positions matter. They are in view pixels, so
        // callers turn photo coordinates into view ones with the fit scale.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void photoFileLoadsAndFlips() throws Exception {
        startApp();
        SketchCrop crop = crop(withPhoto(photo(40, 30)));
        Bitmap bitmap = view(crop).getPhoto();
        assertEquals(40, bitmap.getWidth());
        // The crop frame starts as the whole photo.
        assertEquals(new Rect(0, 0, 40, 30), view(crop).getCropRect());
        assertEquals(Color.RED, bitmap.getPixel(0, 0));

        // The asserts read the same Bitmap object after each flip, so the flips must change it in
        // place. H moves red to (39, 0) and green to (0, 29); V then leaves red at (39, 29) and
        // green at (0, 0).
        crop.findViewById(R.id.btFlipH).performClick();
        idle();
        assertEquals(Color.RED, bitmap.getPixel(39, 0));
        assertEquals(Color.GREEN, bitmap.getPixel(0, 29));
        crop.findViewById(R.id.btFlipV).performClick();
        idle();
        assertEquals(Color.RED, bitmap.getPixel(39, 29));
        assertEquals(Color.GREEN, bitmap.getPixel(0, 0));
    }

    @Test
    public void cropSavesTheFrameAndTheEditorSavesIt() throws Exception {
        startApp();
        SketchCrop crop = crop(withPhoto(photo(200, 100)));
        SketchView view = view(crop);
        Bitmap photo = view.getPhoto();
        photo.setPixel(100, 50, Color.YELLOW);
        // The view fits the photo: drag the top-left corner in, then the frame left.
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
        float top = (view.getHeight() - 100 * scale) / 2;
        // The first drag pulls the top-left corner from photo (0, 0) to (60, 30), so the frame
        // becomes (60, 30, 200, 100). The second grabs inside the frame at (100, 60) and moves 20
        // left, giving (40, 30, 180, 100).
        drag(view, 0, top, 60 * scale, top + 30 * scale);
        drag(view, 100 * scale, top + 60 * scale, 80 * scale, top + 60 * scale);
        Rect frame = view.getCropRect();
        assertEquals(new Rect(40, 30, 180, 100), frame);

        crop.findViewById(R.id.btCrop).performClick();
        Intent intent = editorIntent(crop);
        idle();
        // Starting the editor also finishes the crop screen.
        assertTrue(crop.isFinishing());
        assertEquals(SysHelper.saveFolderPath + "files/SkCrop", intent.getStringExtra("PhotoFile"));
        Bitmap saved = BitmapFactory.decodeFile(SysHelper.saveFolderPath + "files/SkCrop");
        // The saved frame is 140 x 70. The yellow pixel at photo (100, 50) lands at (100 - 40, 50
        // - 30) = (60, 20). The corner (139, 69) is photo (179, 99), which is blue, since green
        // sits at (199, 99) outside the frame.
        assertEquals(140, saved.getWidth());
        assertEquals(70, saved.getHeight());
        assertEquals(Color.YELLOW, saved.getPixel(60, 20));
        assertEquals(Color.BLUE, saved.getPixel(139, 69));

        SketchEditor editor = Robolectric.buildActivity(SketchEditor.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap();
        assertEquals(140, shown.getWidth());
        // Points the save folder at the temp root, so the listing below sees only this one save.
        SaveMgr.Instance().pathOne = tmp.getRoot() + "/Sketches/";
        editor.findViewById(R.id.btSave).performClick();
        File[] files = new File(SaveMgr.Instance().pathOne).listFiles();
        assertEquals(1, files.length);
        assertEquals(140, BitmapFactory.decodeFile(files[0].getPath()).getWidth());
        // The toast must name the saved file's path.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(files[0].getPath()));
    }

    @Test
    public void skipSavesTheWholePhotoScaledDownWhenOversize() throws Exception {
        startApp();
        SketchCrop crop = crop(withPhoto(photo(300, 200)));
        crop.findViewById(R.id.btSkip).performClick();
        assertNotNull(editorIntent(crop));
        // 300 x 200 is within the cap, so it is saved at full size.
        assertEquals(300, BitmapFactory.decodeFile(SysHelper.saveFolderPath + "files/SkCrop").getWidth());

        // 1000 x 1600 overshoots 1280 by more: scaled by 1280 / 1600.
        crop = crop(withPhoto(photo(1000, 1600)));
        crop.findViewById(R.id.btSkip).performClick();
        assertNotNull(editorIntent(crop));
        Bitmap saved = BitmapFactory.decodeFile(SysHelper.saveFolderPath + "files/SkCrop");
        // 1000 x 1280 / 1600 = 800 and 1600 x 1280 / 1600 = 1280, so the aspect ratio is kept.
        assertEquals(800, saved.getWidth());
        assertEquals(1280, saved.getHeight());
    }

    @Test
    public void cameraTileCapturesAndLoadsThePhoto() throws Exception {
        AppMain app = startApp();
        app.findViewById(R.id.vCamera).performClick();
        // The camera tile opens SketchCrop, which then asks for a capture for a result.
        SketchCrop crop = crop(shadowOf(app).getNextStartedActivity());
        Intent capture = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture must write to files/SkCam in the save folder, which is where the result is
        // read from.
        assertEquals(SysHelper.saveFolderPath + "files/SkCam", output.getPath());

        // Acts as the camera by moving a photo to the output path before RESULT_OK is delivered.
        new File(photo(50, 20)).renameTo(new File(output.getPath()));
        shadowOf(crop).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        assertEquals(50, view(crop).getPhoto().getWidth());

        app.findViewById(R.id.vCamera).performClick();
        crop = crop(shadowOf(app).getNextStartedActivity());
        // A cancelled capture finishes the crop screen with no photo loaded.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void galleryTilePicksAndLoadsThroughTheUri() throws Exception {
        AppMain app = startApp();
        app.findViewById(R.id.vGallery).performClick();
        SketchCrop crop = crop(shadowOf(app).getNextStartedActivity());
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery result carries the chosen photo as a file Uri in the returned intent's data.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo(60, 20)))));
        idle();
        assertEquals(60, view(crop).getPhoto().getWidth());

        // An intent with no extras makes SketchCrop ask with ACTION_OPEN_DOCUMENT instead of the
        // gallery's ACTION_PICK.
        crop = crop(new Intent());
        Intent open = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(crop).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void photoThatCannotLoadShowsErrorAndCloses() throws Exception {
        startApp();
        // An empty file, which cannot be decoded as an image.
        File bad = tmp.newFile();
        SketchCrop crop = crop(withPhoto(bad.getPath()));
        assertEquals("Error occurred!", ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
        // The failed load writes nothing into the file it was given.
        assertFalse(bad.length() > 0);
    }
}
