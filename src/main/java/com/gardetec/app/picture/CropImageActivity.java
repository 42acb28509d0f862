package com.gardetec.app.picture;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;

import beauty.fenxingqiu.util.ScreenUtils;

import com.gardetec.app.R;
import com.gardetec.app.client.app.BaseActivity;
import com.gardetec.app.client.widget.CropImageView;
import com.gardetec.app.util.BitmapUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Crop screen opened through the intent that FaceChoose builds. It reads the aspect ratio, output
 * size and destination from the extras. It returns the crop either as a "data" bitmap extra or as
 * a JPEG written to the EXTRA_OUTPUT uri.
 */
public class CropImageActivity extends BaseActivity {

    private Uri imageUri;
    private int aspectX;
    private int aspectY;
    private boolean returnData;
    private String outputFormat;
    private int outputX;
    private int outputY;
    /**
     * Used for outputX and outputY when the intent does not carry them.
     */
    private int DEFAULT_OUTPUT_SIZE = 160;


    private CropImageView mCropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_image);
        initBar();
        // Must run before initView, which reads aspectX, aspectY, outputX and outputY.
        bundleIntent();
        initView();
    }

    private void initView() {
        mCropImageView = (CropImageView) findViewById(R.id.crop_image);

        // Used to get a resized image of the source image for displaying on screen. This resized image can be much
        // smaller than the source image so that it doesn't use too much memory while editing.
        try {
            Bitmap originalBitmap = BitmapUtils.resizeImageMaxSize(getIntent().getData().getPath(), 1080);
            if (originalBitmap != null) {
                Drawable originalDrawable = new BitmapDrawable(getResources(), originalBitmap);
                Pair<Integer, Integer> pair = getCropSizePair();
                mCropImageView.setDrawable(originalDrawable, pair.first, pair.second, outputX, outputY);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void initBar() {
        findViewById(R.id.back_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    // Helpers

    /**
     * Gets the cropping size: the screen width minus padding, with the
     * height following the requested aspect ratio.
     *
     * @return Pair (width, height)
     */
    public Pair<Integer, Integer> getCropSizePair() {
        int swidth = ScreenUtils.getDisplayWidth(this);

        // Get the dimensions of the view.
        int dwidth = swidth - getResources().getDimensionPixelOffset(R.dimen.crop_image_padding);

        // Example: display width 1080 and padding 40 give width 1040. With aspect 4:3 the height
        // is 1040 * 3 / 4 = 780.
        int width = dwidth;
        int height;
        // Equal values give a square, including both extras missing, where each reads as 0.
        if (aspectX == aspectY) {
            height = dwidth;
        } else {
            // The multiply happens before the divide so the ratio is not truncated first. In
            // integer division 3 / 4 alone would be 0.
            height = dwidth * aspectY / aspectX;
        }

        return new Pair<Integer, Integer>(width, height);
    }

    private void bundleIntent() {
        if (getIntent() != null) {
            imageUri = getIntent().getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
            aspectX = getIntent().getExtras().getInt("aspectX");
            aspectY = getIntent().getExtras().getInt("aspectY");
            returnData = getIntent().getExtras().getBoolean("return-data");
            outputFormat = getIntent().getExtras().getString("outputFormat");
            // Missing outputX or outputY default to 160.
            outputX = getIntent().getExtras().getInt("outputX", DEFAULT_OUTPUT_SIZE);
            outputY = getIntent().getExtras().getInt("outputY", DEFAULT_OUTPUT_SIZE);

        }
    }

    private void confirm() {
        Bitmap croppedImage = mCropImageView.getCropImage();
        // No crop is available, so the caller gets RESULT_CANCELED and no data.
        if (croppedImage == null) {
            setResult(RESULT_CANCELED);
            finish();
        }


        // If "return-data" is specified, we are going to receive Bitmap through
        // "data" extra.
        else if (returnData) {

            Bundle extras = new Bundle();
            extras.putParcelable("data", croppedImage);
            setResult(RESULT_OK,
                    new Intent().setAction(null).putExtras(extras));
            finish();
        }
        // If the output is required to a specific Uri, we need to write
        // to the stream ourselves.
        else if (imageUri != null) {

            OutputStream outputStream = null;
            try {

                ContentResolver cr = getContentResolver();
                outputStream = cr.openOutputStream(imageUri);
                if (outputStream != null) {
                    // Always written as JPEG at quality 100.
                    croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                }

            } catch (IOException ex) {
                // The crop could not be written, so the caller gets RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
                return;
            } finally {
                // Flushed and closed in finally, whether or not opening or writing succeeded.
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The result carries only the destination uri string as its action. The caller reads
            // the image from the uri it supplied.
            Bundle extras = new Bundle();
            setResult(RESULT_OK,
                    new Intent(imageUri.toString())
                            .putExtras(extras));
            finish();
        }
    }

}
