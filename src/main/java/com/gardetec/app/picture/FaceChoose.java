/*
 * Starts the activities that supply a profile picture: the system gallery picker, the camera
 * writing into a given file, and CropImageActivity for a square crop. Each launch uses its own
 * request code (1, 2 or 356), so the caller's onActivityResult can tell the results apart. The
 * crop intent carries the settings CropImageActivity reads from its extras. When no output URI is
 * given, a fresh JPEG file under the app's thumb directory is used instead.
 */
package com.gardetec.app.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.gardetec.app.util.DigestUtils;
import com.gardetec.app.util.FileUtil;

import java.io.File;

public class FaceChoose {
    public static final int FROM_GALLERY = 1;
    public static final int FROM_CAMERA = 2;
    public static final int FROM_CROP = 356;

    /**
     * Used for both outputX and outputY, so crops come out 640 by 640; CropImageActivity falls
     * back to 160 when these extras are absent.
     */
    public static final int UPLOAD_ICON_WIDTH = 640;

    public static void startGallery(Activity act) {

        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        act.startActivityForResult(intent, FROM_GALLERY);

    }

    public static void startCamera(Activity act, File photoFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));//掠过onActivityResult把图片保存到指定路径，否则只获得缩略图
        act.startActivityForResult(intent, FROM_CAMERA);
    }

    /**
     * Fragment
     */


    public static void startCropImage(Fragment fragment, String path, Uri outputUri) {
        Intent cropintent = getCropIntent(fragment.getActivity(), path, outputUri);
        fragment.startActivityForResult(cropintent, FROM_CROP);
    }

    /**
     * activity
     */
    public static void startCropImage(Activity activity, String path, Uri outputUri) {
        Intent cropintent = getCropIntent(activity, path, outputUri);
        activity.startActivityForResult(cropintent, FROM_CROP);
    }


    private static Intent getCropIntent(Context context, String path, Uri outputUri) {
        Intent cropintent = new Intent();
        cropintent.setAction("com.android.camera.action.CROP");
        // Setting the class makes the intent explicit, so CropImageActivity is started whatever
        // the action string says.
        cropintent.setClass(context, CropImageActivity.class);
        Uri inputUri = Uri.parse("file://" + path);
        if (outputUri == null) {// 没有设定输出uri，则自动生成
            outputUri = getTempFaceOutputUri();
        }
        cropintent.setDataAndType(inputUri, "image/*");
        cropintent.putExtra("crop", "true");
        cropintent.putExtra("aspectX", 1);
        cropintent.putExtra("aspectY", 1);
        cropintent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        cropintent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        cropintent.putExtra("outputX", UPLOAD_ICON_WIDTH);
        cropintent.putExtra("outputY", UPLOAD_ICON_WIDTH);
        // With return-data false and an output URI set, CropImageActivity writes the crop as a
        // JPEG to that URI instead of putting a Bitmap in the result.
        cropintent.putExtra("return-data", false);
        return cropintent;
    }


    public static Uri getTempFaceOutputUri() {
        //face
        String path = new FileUtil().getAppThumbDirPath();
        // The name is the MD5 of the current millisecond, so two calls within the same millisecond
        // get the same file.
        String fileName = DigestUtils.md5("" + System.currentTimeMillis()) + ".jpg";
        File faceDir = new File(path, "temp");
        if (!faceDir.exists())
            faceDir.mkdirs();
        File faceFile = new File(faceDir, fileName);
        return Uri.parse("file://" + faceFile.getAbsolutePath());
    }


}
