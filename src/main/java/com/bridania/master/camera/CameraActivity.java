/*
 * Drives the first stage of the photo flow. It gets an image from the camera, the gallery or an
 * incoming image intent, keeps it as a JPEG file under public Pictures, rewrites it upright from
 * its EXIF orientation, and sends it to CropImage. Results come back through onActivityResult,
 * keyed by request code: 100 for the camera, 3 for the gallery and 2 for the crop. After a crop it
 * either returns the file to its caller or starts FilterActivity. imageFile is the state shared by
 * these steps, and it is kept in the saved instance state so it survives recreation.
 */
package com.bridania.master.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.PermissionUtils;
import com.android.camera.CropImage;
import com.android.camera.b_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraActivity extends BaseActivity {
    private static final String TAG = CameraActivity.class.getSimpleName();

    private static final String CAMERA_IMAGE = "image_name";
    private static final String OPENED_FROM_OUTSIDE = "opened_from_outside";

    /**
     * Screen size in pixels, set in onCreate. It is the requested size for downsampling and is
     * passed to the cropper options. Being static, it is shared by all instances.
     */
    private static int width;
    private static int height;

    /**
     * The image being worked on. It is set by onClickCamera, by copying a gallery or incoming
     * image, or from saved state. A cancelled crop deletes it.
     */
    private File imageFile;
    /**
     * True when started by an incoming image intent. A cancelled crop then ends the activity, and
     * the flag is passed on to FilterActivity.
     */
    private boolean openedFromOutside = false;
    /**
     * Read from the "start_for_result" extra. When true, a finished crop hands the file back to
     * the caller instead of opening FilterActivity.
     */
    private boolean startForResult;

    public static Intent newIntent(Context context) {
        return new Intent(context, CameraActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_activity);

        setTitle(R.string.camera_title);

        Intent intent = getIntent();

        startForResult = BundleUtils.getOrDefault(
                "start_for_result", false, intent.getExtras());


        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().widthPixels;

        // On a fresh start with an image MIME type such as "image/jpeg", the incoming data is
        // copied to a local file and cropping starts at once. The savedInstanceState check keeps
        // this from running again after rotation.
        if (savedInstanceState == null && intent.getType() != null && intent.getType().indexOf("image/")!= -1) {

            Uri uri = intent.getData();
            // This can be null if decoding or file creation failed. openCropper is only called
            // when a file comes back.
            imageFile = saveBitmapFromUri(uri);
            openedFromOutside = true;
            if (imageFile != null) {
                openCropper(imageFile);
            }
        } else if (savedInstanceState != null && savedInstanceState.getString(CAMERA_IMAGE) != null) {
            // After recreation the path stored by onSaveInstanceState is restored, so a pending
            // camera or crop result still finds its file.
            imageFile = new File(savedInstanceState.getString(CAMERA_IMAGE));
        }
        if (savedInstanceState != null) {
            openedFromOutside = savedInstanceState.getBoolean(OPENED_FROM_OUTSIDE, false);
        }

        // checkPermission appends each missing permission to reqPermission; the second list only
        // records which ones are missing. Request code 124 is matched in
        // onRequestPermissionsResult.
        final List<String> reqPermission = new ArrayList<String>();
        List<String> reqPermissionWithDescription = new ArrayList<String>();

        if (!checkPermission(reqPermission, Manifest.permission.CAMERA))
            reqPermissionWithDescription.add("Camera");

        if (!checkPermission(reqPermission, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            reqPermissionWithDescription.add("Write Storage");

        if (reqPermission.size() > 0 && reqPermissionWithDescription.size() > 0) {
            ActivityCompat.requestPermissions(this, reqPermission.toArray(new String[reqPermission.size()]), 124);
        }

    }

    /*
                Click listener for camera button
         */
    @Override
    public void onClickCamera(View view) {

        // This file becomes imageFile, which onActivityResult uses when request 100 returns.
        imageFile = createImageFile();

        Uri output;

        if (Build.VERSION.SDK_INT < 24) {
            output = Uri.fromFile(createImageFile());
        } else {
            final String packageName = getApplicationContext().getPackageName();
            final String filePrivider = ".provider.camera";
            output = FileProvider.getUriForFile(this, packageName + filePrivider, createImageFile());
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        startActivityForResult(intent, 100);


    }

    /*
        Click listener for photos button
     */
    public void onClickPhotos(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 3);
    }


    /*
        Permission request helper method
     */
    private boolean checkPermission(List<String> permissionList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permission);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Save the selected image from gallery
     */
    private File saveBitmapFromUri(Uri data) {
        File output = null;
        try {
            Bitmap bitmap = decodeSampledBitmap(data);
            output = createImageFile();

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(output.getPath());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            output = null;
        }

        return output;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For the crop result, the returned Intent's action string is taken as the cropped image
        // path and later parsed as a URI for FilterActivity.
        String imagePath = null;

        if (data != null) {
            final String scheme = data.getAction();
            if (scheme != null) {
                imagePath = scheme;
            }

            data.getData();
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Nothing is read from the camera result; the imageFile set in onClickCamera goes
                // on to the rotation step.
                case 100: {

                }
                break;

                case 2: // Cropped image ("filter")
                    if (startForResult) {
                        Intent returnData = new Intent();
                        returnData.putExtra(Intent.EXTRA_STREAM, imageFile);
                        returnData.setData(Uri.fromFile(imageFile));

                        setResult(Activity.RESULT_OK, returnData);
                        finish();
                        return;
                    } else {

                        // Otherwise FilterActivity gets the image URI, the caller's AutoSave flag
                        // and openedFromOutside. Nothing happens when the result carried no
                        // action.
                        if (imagePath != null) {
                            final Intent intent = FilterActivity
                                    .newIntent(this, Uri.parse(imagePath),
                                            getIntent().getBooleanExtra(
                                                    "AutoSave",
                                                    false),
                                            openedFromOutside);
                            startActivity(intent);

                            finish();
                        }
                    }
                    return;
                case 3: // Gallery return
                    if (data != null && data.getData() != null) {
                        imageFile = saveBitmapFromUri(data.getData());
                    }
                    break;

                // Unknown request codes stop here, so only 100 and 3 reach the rotation and
                // cropping below.
                default:
                    return;
            }

            // When the gallery copy failed or no file exists, the flow ends without cropping.
            if (imageFile == null) {
                return;
            }

            // Rewrite the image upright according to its EXIF orientation before cropping
            File unrotatedImage = imageFile;
            int rotate = 0;
            try {
                ExifInterface exif = new ExifInterface(unrotatedImage.getPath());
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                // For example, ORIENTATION_ROTATE_90 gives rotate = 90. Any other value, including
                // a missing tag, leaves 0, and the file is not rewritten.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90: {
                        rotate = 90;
                    }
                    break;

                    case ExifInterface.ORIENTATION_ROTATE_180: {
                        rotate = 180;
                    }
                    break;

                    case ExifInterface.ORIENTATION_ROTATE_270: {
                        rotate = 270;
                    }
                    break;

                    default:
                        // No rotation needed
                }

                if (rotate != 0) {
                    Uri imgUri = Uri.fromFile(unrotatedImage);
                    // The image is decoded downsampled, rotated by the angle and written back over
                    // the same file at quality 100, so the cropper gets an upright image.
                    Bitmap rotatedBitmap = decodeSampledBitmap(imgUri);
                    int w = rotatedBitmap.getWidth();
                    int h = rotatedBitmap.getHeight();
                    Matrix rotateMatrix = new Matrix();
                    rotateMatrix.preRotate(rotate);
                    Bitmap rotatedImage =
                            Bitmap.createBitmap(rotatedBitmap, 0, 0, w, h, rotateMatrix,
                                    false);

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(unrotatedImage.getPath());
                        rotatedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {

                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // This runs even when reading EXIF failed; the image is then cropped as stored.
            openCropper(imageFile);

        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                // A cancelled crop deletes the working file. When opened from outside there is
                // nothing else to show, so the activity ends.
                case 2: // Cropped image ("filter")
                {
                    File file = new File(imageFile.getPath());
                    file.delete();
                    if (openedFromOutside) {
                        finish();
                    }
                }

                default:
            }
        }
    }

    /*
        Helper method to decode a downsampled bitmap from the given uri
     */
    private Bitmap decodeSampledBitmap(Uri imageUri) {

        Bitmap scaledBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, options);
            options.inSampleSize = CameraActivity.calculateInSampleSize(options, width, height);
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;

            scaledBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri),null,options);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    /*
        Helper method to calculate a power-of-two sample size for the requested dimensions
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

        }
        return inSampleSize;
    }

    /*
        Helper method to create an image file and store it correctly
     */
    private static File createImageFile() {
        File outputDir = null;
        File outputFile = null;

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FestApp");

            if (outputDir.exists() || outputDir.mkdirs()) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String currentDateAndTime = sdf.format(new Date());
                outputFile =
                        new File(outputDir.getPath() + File.separator + "IMG_" + currentDateAndTime + ".jpg");
            }
        }

        return outputFile;
    }

    /*
        To Open the Crop Image
     */
    private void openCropper(File file) {
        Uri uri = Uri.fromFile(file);
        b_2 options = new b_2(width, height, uri);
        options.i = getResources().getColor(R.color.main_fest_color);
        options.g = uri;

        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("aspectX", options.k);
        intent.putExtra("aspectY", options.l);
        intent.putExtra("outputX", options.m);
        intent.putExtra("outputY", options.n);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, options.o);
        intent.putExtra("scale", options.a);
        intent.putExtra("scaleUpIfNeeded", options.b);
        intent.putExtra("noFaceDetection", !options.c);
        intent.putExtra("circleCrop", options.d);
        intent.putExtra("outputFormat", options.e);
        intent.putExtra("outputQuality", options.f);
        intent.putExtra("outlineColor", options.i);
        intent.putExtra("outlineCircleColor",
                options.j);
        if (options.h != null) {
            intent.putExtra("data", options.h);
        }
        if (options.g != null) {
            intent.setData(options.g);
        }
        startActivityForResult(intent, 2);
    }

    /*
    Save the current image
 */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The path is stored as a string and turned back into a File in onCreate.
        if (imageFile != null) {
            outState.putString(CAMERA_IMAGE, imageFile.toString());
        }
        // This is saved and read back in onCreate after recreation.
        outState.putBoolean(OPENED_FROM_OUTSIDE, openedFromOutside);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {
            case 124: {
                boolean permissionDenied = false;

                // Storage is checked through PermissionUtils and the camera directly. An empty
                // grantResults also counts as a denial. Any denial shows a toast and closes the
                // activity.
                if (grantResults.length <= 0 || !PermissionUtils.hasStoragePermission(this)) {
                    permissionDenied = true;
                } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = true;
                }

                if (permissionDenied) {
                    Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
