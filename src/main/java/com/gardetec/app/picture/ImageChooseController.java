/*
 * Lets the user pick an image by camera or gallery and turns the result into a corrected file
 * path. The show and choose methods start an intent from an activity or fragment, using request
 * code 101 for the gallery and 102 for the camera. Camera launches return their target path. The
 * caller must keep that path and hand it back to the static onActivityResult, because that method
 * takes the camera file from its path argument. onActivityResult then resolves the file, passes it
 * through PhotoUtils.getCorrectPhoto and gives the final path to the listener, or shows a failure
 * toast.
 */
package com.gardetec.app.picture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import beauty.fenxingqiu.util.UIUtils;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.gardetec.app.util.PhotoUtils;

import java.io.File;

public class ImageChooseController {

    /**
     * The dialog order drives the switch in showImageChooser: index 0 is the camera entry and
     * index 1 the gallery entry.
     */
    private static String[] items = {"拍照", "图库"};


    public static void chooseImageFromGallery(Activity activity) {
        Intent intentGallery = FileUtils.createGetImageIntent();
        activity.startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);
    }

    public static void chooseImageFromGallery(Fragment fragment) {
        Intent intentGallery = FileUtils.createGetImageIntent();
        fragment.startActivityForResult(intentGallery, REQUEST_CODE_GALLERY);

    }


    /**
     * from activity
     *
     * @param activity
     * @return
     */
    public static String chooseImageFromCamera(Activity activity) {
        String path = getPath();
        return chooseImageFromCamera(activity, path);
    }

    public static String chooseImageFromCamera(Activity activity, String path) {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this file. The path is returned because the later
        // handler learns the file from its caller, not from the result intent.
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        activity.startActivityForResult(intentCamera, REQUEST_CODE_CAMERA);

        return path;
    }

    /**
     * from fragment
     *
     * @param fragment
     * @return
     */
    public static String chooseImageFromCamera(Fragment fragment) {
        String path = getPath();
        return chooseImageFromCamera(fragment, path);
    }

    public static String chooseImageFromCamera(Fragment fragment, String path) {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        fragment.startActivityForResult(intentCamera, REQUEST_CODE_CAMERA);
        return path;
    }

    /**
     * Builds a file name from the current time in milliseconds inside the public DCIM directory,
     * so two calls in the same millisecond yield the same path.
     */
    public static String getPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + "/"
                + System.currentTimeMillis()
                + ".jpg";
    }

    public static String showImageChooser(final Activity activity) {
        // The path is fixed before the user picks and is returned at once, even if the gallery is
        // chosen or the dialog is dismissed; only the camera branch writes to it.
        final String path = getPath();
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                chooseImageFromCamera(activity, path);
                                break;
                            }
                            case 1:
                                chooseImageFromGallery(activity);
                                break;
                        }
                    }
                }).show();
        return path;
    }


    public static String showImageChooser(final Fragment fragment) {
        final String path = getPath();
        // Same flow as the activity version, but the dialog is shown on the fragment's activity
        // and results go to the fragment's onActivityResult.
        new AlertDialog.Builder(fragment.getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                chooseImageFromCamera(fragment, path);
                                break;
                            }
                            case 1:
                                chooseImageFromGallery(fragment);
                                break;
                        }
                    }
                }).show();
        return path;
    }


    public static final int REQUEST_CODE_GALLERY = 101;
    public static final int REQUEST_CODE_CAMERA = 102;

    public static void onActivityResult(int requestCode, int resultCode, Intent data, String path, Activity activity, OnImageHandleListener listener) {
        String filePath = null;
        // A cancelled or failed result, or any other request code, is ignored without a toast or a
        // listener call.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_GALLERY)) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                filePath = path;
            }
            // 图库
            if (requestCode == REQUEST_CODE_GALLERY) {
                // Gallery results carry a URI in data, which FileUtils.getPath turns into a file
                // path; an empty result falls through to the failure toast.
                filePath = FileUtils.getPath(activity, data.getData());
            }

            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                // A null from getCorrectPhoto stops here with a toast, so the listener only gets a
                // path that came through this step.
                file = PhotoUtils.getCorrectPhoto(file);
                if (file == null) {
                    UIUtils.toast(activity, "获取图片失败");
                    return;
                }
                filePath = file.getAbsolutePath();
                if (listener != null && filePath != null)
                    listener.onHandled(filePath);
            } else {
                UIUtils.toast(activity, "获取图片失败");
            }
        }

    }


    public interface OnImageHandleListener {
        public void onHandled(String path);
    }

}
