/*
 * Shows a saved photo and lets the user share it. onCreate reads the full and preview paths from
 * the starting intent and decodes the preview file into the image view; the share button sends the
 * full-size file as image/jpeg through a chooser.
 */
package com.velvario.retrocam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

public class SavedActivity extends AdActivity implements View.OnClickListener {

    String fullPath;

    String previewPath;

    BitmapDrawable previewDrawable;

    Uri getFileUri() {
        return Uri.fromFile(new File(fullPath));
    }

    void shareImage() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // The stream is a file Uri of the full-size image, not the preview.
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri());
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.prompt_share)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                shareImage();
                trackButton("share");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.saved);

        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry extras, since getExtras returns null without them, and
        // the keys must match the sender's.
        fullPath = bundle.getString("fullPath");
        previewPath = bundle.getString("previewPath");

        Button b = (Button) findViewById(R.id.share);
        b.setOnClickListener(this);

        // decodeFile returns null for a missing or unreadable file, leaving the drawable without a
        // bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(previewPath, null);
        previewDrawable = new BitmapDrawable(getResources(), bitmap);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageDrawable(previewDrawable);
    }
}
