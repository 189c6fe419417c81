package com.prinotra.android.PicSketch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.prinotra.android.libapi.BitmapHelper;

import java.io.File;

/**
 * Shows the photo given as "PhotoFile" and saves it into the save folder.
 */
public class SketchEditor extends Activity {
    /** Edit width and height. */
    public static int editWidth = 720;
    public static int editHeight = 1280;
    /** Largest image side the editor takes; AppMain caps it at the screen's longer side. */
    public static int maxImageSize = 2048;
    /** Image side the editor works at; AppMain sets it from maxImageSize. */
    public static int editImageSize = 1536;

    private Bitmap photo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sketch_editor);

        String photoFile = getIntent().getStringExtra("PhotoFile");
        photo = BitmapHelper.decodeBitmapFromFile(photoFile, editImageSize, editImageSize);
        if (photo == null) {
            Toast.makeText(this, "Error occurred!", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.ivPhoto)).setImageBitmap(photo);

        findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhoto();
            }
        });
    }

    /**
     * Writes the picture into SaveMgr's pathOne, made if missing, under a new name.
     */
    public final void savePhoto() {
        File folder = new File(SaveMgr.Instance().pathOne);
        folder.mkdirs();
        File file = new File(folder, "PicSketch_" + System.currentTimeMillis() + ".png");
        try {
            BitmapHelper.saveBitmapPNG(photo, file.getPath());
            Toast.makeText(this, "Saved to " + file.getPath(), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Error occurred!", Toast.LENGTH_LONG).show();
        }
    }
}
