/*
 * Full-screen word detail page built on BaseWordDetailActivity: it binds the layout's buttons to
 * the inherited speak, favourite, previous and next actions and starts the inherited loader flow
 * for a word id. The word id, the history list and its position come from saved state or from the
 * launching intent, and onSaveInstanceState writes them back under the same keys. The share button
 * renders the whole WebView into a PNG and passes it to a share chooser. If storage permission is
 * missing, the request result arrives in onRequestPermissionsResult, which retries the share.
 */
package com.elberio.englishmyanmardictionary;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;

import com.elberio.englishmyanmardictionary.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WordDetailActivity extends BaseWordDetailActivity implements View.OnClickListener {

    private AppCompatImageButton shareButton;

    /**
     * Request storage permission if it is not granted yet
     *
     * @return true if already has permission
     */
    private boolean checkStoragePermission() {
        // Returns false whenever the permission is missing, because the request is asynchronous; a
        // later grant arrives in onRequestPermissionsResult under request code 1010.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // When a rationale is due, the request is made only after the user taps OK in the
            // dialog; dismissing the dialog makes no request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously*
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.title_permission_rational);
                dialogBuilder.setMessage(R.string.required_storage_permission_image);
                dialogBuilder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(WordDetailActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1010);
                            }
                        }
                );
                dialogBuilder.show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(WordDetailActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1010);
            }
            return false;
        }
        return true;
    }

    /**
     * capturePicture is deprecated, and this annotation silences that warning for the method.
     */
    @SuppressWarnings("deprecation")
    private void shareScreenshot() {

        // Stops here while the permission is not yet granted; the share is retried from the
        // permission callback.
        if (!checkStoragePermission()) {
            return;
        }

        String state = Environment.getExternalStorageState();
        // Nothing is written unless external storage is mounted read-write.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            AppUtils.showToast(R.string.message_storage_not_mounted);
            return;
        }

        // Get web content as bitmap
        Picture picture = webView.capturePicture();
        // The captured picture covers the whole page, not just the visible area, because onCreate
        // enabled whole-document drawing before the WebView was created.
        int width = picture.getWidth();
        int height = picture.getHeight();

        // A page that has not been laid out yet has zero size, and Bitmap.createBitmap rejects
        // zero or negative dimensions.
        if (width <= 0 || height <= 0) {
            return;
        }

        // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 5000 page needs 1080 × 5000 × 4 =
        // 21,600,000 bytes of memory.
        Bitmap  bitmap = Bitmap.createBitmap(picture.getWidth(),
                picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        picture.draw(canvas);

        // save to external files directory and show share app chooser
        File file = new File(getExternalFilesDir(null), getString(R.string.app_name) + "_share.png");
        // The file name is fixed as the app name plus "_share.png", so each share overwrites the
        // previous image in the app's external files directory.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect; the inner finally
                // closes the stream even when compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);

            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(this,
                        getString(R.string.application_file_provider_id),
                        file);
                sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                fileUri = Uri.fromFile(file);
            }

            sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            sharingIntent.setType("image/*");
            // The chooser opens only when some activity can handle the send, which avoids
            // ActivityNotFoundException.
            if (sharingIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(sharingIntent,
                        getResources().getString(R.string.title_share_with)));
            }
        } catch (IOException e) {
            // A failure to open, write or close the file ends in this toast instead of a crash.
            AppUtils.showToast(R.string.error_share_word_detail);
        }
    }

    /**
     * Left empty, so this screen adds no not-found view of its own, unlike the popup screen.
     */
    @Override
    protected void showNotFound() {
    }

    @Override
    public void onClick(View v) {
        // Back and share are handled in this class; the other buttons call inherited actions.
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.btnSpeak:
                speakWord();
                break;
            case R.id.btnFavourite:
                toggleFavourite();
                break;
            case R.id.bnPrevious:
                showPreviousWord();
                break;
            case R.id.bnNext:
                showNextWord();
                break;
            case R.id.bnShare:
                shareScreenshot();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Whole-document drawing must be enabled before any WebView exists, so before
        // setContentView inflates wvDetail; without it, capturePicture on Lollipop and later
        // covers only the visible part.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        setContentView(R.layout.activity_detail);
        onScreenName("Word Detail");

        LinearLayout adContainer = (LinearLayout) this.findViewById(R.id.adViewContainer);
        adView = AppUtils.addAdaptiveBanner(this, adContainer);
        // After recreation, the word id, history list and history position come from the bundle; a
        // fresh start takes only the word id from the "rowid" extra, defaulting to 0.
        if (savedInstanceState != null) {
            wordId = savedInstanceState.getLong("rowid", 0);
            history = savedInstanceState.getStringArrayList("EXTRA.HHHH_WWWW_LLLL");
            historyIndex = savedInstanceState.getInt("EXTRA.HHHH_CCCC_PPPP");
        } else {
            wordId = getIntent().getLongExtra("rowid", 0);
        }

        loadingView = (AppCompatTextView) findViewById(R.id.tvLoading);
        prevButton = (AppCompatImageButton) findViewById(R.id.bnPrevious);
        nextButton = (AppCompatImageButton) findViewById(R.id.bnNext);
        favouriteButton = (AppCompatImageButton) findViewById(R.id.btnFavourite);
        speakButton = (AppCompatImageButton) findViewById(R.id.btnSpeak);
        shareButton = (AppCompatImageButton) findViewById(R.id.bnShare);
        webView = (WebView)findViewById(R.id.wvDetail);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        findViewById(R.id.backLayout).setOnClickListener(this);

        setupWebView();
        setLoadingVisible(true);

        LoaderManager lm = getSupportLoaderManager();
        // The activity passes itself as the loader callback, which its base class implements;
        // loader id 100 keeps this query apart from others in the same manager.
        lm.initLoader(100,null,this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing is done.
        if (grantResults.length < 1) {
            return;
        }
        switch (requestCode) {
            // Only the storage request is handled: a grant retries the share, and a denial does
            // nothing.
            case 1010: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareScreenshot();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate, or the word and its history are lost on
        // recreation.
        outState.putLong("rowid", wordId);
        outState.putStringArrayList("EXTRA.HHHH_WWWW_LLLL", history);
        outState.putInt("EXTRA.HHHH_CCCC_PPPP", historyIndex);
        super.onSaveInstanceState(outState);
    }
}
