package com.prinotra.android.PicSketch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Shows the save folder, lets it be changed, and stores it through SaveMgr.
 */
public class SketchOptions extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sketch_options);

        final EditText folder = (EditText) findViewById(R.id.etFolder);
        folder.setText(SaveMgr.Instance().pathOne);

        findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveMgr.Instance().pathOne = folder.getText().toString();
                SaveMgr.Instance().saveData();
                finish();
            }
        });
    }
}
