package com.midador.ui.dialog;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.soundcloud.android.crop.Crop;
import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.helper.DialogHelper;
import com.midador.helper.StorageHelper;
import com.midador.helper.permissions.PermissionUtils;
import com.midador.ui.component.CaseNumberEditTextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Shared photo, barcode and reveal handling for the add and update case dialogs. Subclasses must
 * assign photoButton and mCaseLayout before the methods that use them run.
 */
public class DialogBaseAddUpdateFragment extends DialogFragment {



    /*Defining container for picture*/
    protected Uri mCurrentPhotoPath;

    /*Holds the case number view. To be used for using barcode to fill in values*/
    protected CaseNumberEditTextView mCaseNumberView;
    /*Holder for the photo button*/
    protected ImageView photoButton = null;
    /*Holder for the add case dialog layout to be used for animation*/
    protected LinearLayout mCaseLayout;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The photo Uri is set before the camera starts and is read when the result returns, so it
        // is saved here under "file_uri".
        outState.putParcelable("file_uri", mCurrentPhotoPath);
    }

    /**
     * Common method to show error messages.
     */
    protected void showErrorMessageDialog(String msgTitle, String msg) {

        DialogHelper.showErrorMessageDialog(msgTitle, msg, getFragmentManager());
    }

    /**
     * Asks for the picture source, or launches the gallery directly
     * on older devices. Requests the needed permissions first.
     */
    protected void captureImage() {


        // Without all three permissions nothing is launched. The request result calls back into
        // this method.
        if (!PermissionUtils.hasCameraAndReadWriteAccessGranted(getContext())) {
            // If storage permission or camera permission is not given then request for External Storage Permission
            requestCameraAndStoragePermission();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            // The click handler matches on index: 0 opens the camera, 1 opens the gallery.
            final CharSequence[] items = {"Take photo", "Choose from Gallery"};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Choose Picture Source");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (which == 0) {
                        launchCamera();
                    }
                    if (which == 1) {
                        launchGallery();
                    }
                }
            });

            AlertDialog imageSourceDialog = builder.create();
            imageSourceDialog.show();
        } else
            launchGallery();
    }

    /**
     * Launches camera to take the a photo.
     */
    protected void launchCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (captureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

            // Create the File where the photo should go
            File photoFile = null;
            try {
                // Also sets mCurrentPhotoPath, which the camera result handler reads.
                photoFile = createImageFile();

            } catch (Throwable e) {
                DialogHelper.showToastMessage(getActivity(), "USCISApp Can't find storage on device!", Toast.LENGTH_LONG);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                // Request code 100 marks a camera result in onActivityResult. It is also the
                // permission request code, but the two come back through different callbacks.
                startActivityForResult(captureIntent, 100);
            }
        } else {
            DialogHelper.showToastMessage(getActivity(), "Sorry No camera found to launch!", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Asks for camera, read and write storage together. If the system flags any of them for an
     * explanation, the request waits until the user taps OK on the snackbar.
     */
    private void requestCameraAndStoragePermission() {


        // We have requested multiple permissions for camera and storage, so all of them need to be
        // checked.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Snackbar.make(photoButton, R.string.permission_camera_for_casedata_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                    100);
                        }
                    })
                    .show();

        } else {

            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Retries captureImage only if every permission in the group was granted.
        if (requestCode == 100) {
            // Received permission result for camera and storage permissions.
            // Check if all required permissions have been granted
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // Permissions have been granted, the image can be captured
                captureImage();
            } else {
                Snackbar.make(photoButton, R.string.permissions_not_granted_for_case_camera,
                        Snackbar.LENGTH_SHORT).show();

            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Launch gallery for getting images.
     */
    protected void launchGallery() {
        Intent pickGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (pickGalleryIntent.resolveActivity(getActivity().getPackageManager()) != null) {

            pickGalleryIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(pickGalleryIntent, "Complete action using"), 300);

        }
    }

    /**
     * Entry point for handling activity return.
     * Will be used for getting back scanned barcodes, images from camera or gallery
     * and cropped images.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // These request-code checks are separate ifs, not else-ifs, so each one is tested for
        // every result.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {

            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null) {
                String scanContent = null;
                String scanFormat = null;

                if (scanResult.getContents() != null) {
                    scanContent = scanResult.getContents();
                    scanFormat = scanResult.getFormatName();
                }

                // Only PDF_417 is accepted. When nothing was scanned the format stays null and
                // this shows "Wrong Barcode".
                if (mCaseNumberView != null && "PDF_417".equals(scanFormat)) {
                    Document doc = Jsoup.parse(scanContent);
                    Element barcodeElement = doc.getElementsByTag("barcode").first();
                    if (barcodeElement != null) {
                        // The case number comes from the "origsyskey" attribute of the first
                        // barcode element. It is empty if that attribute is absent.
                        String caseNumber = barcodeElement.attr("origsyskey");
                        mCaseNumberView.setTextString(caseNumber);
                    } else {
                        Toast.makeText(getContext(), "Wrong Barcode", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getContext(), "Wrong Barcode", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getContext(), "Nothing scanned", Toast.LENGTH_SHORT).show();
            }

        }

        /*If the request code matches the camera request code, then process the file saved earlier.*/
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Bitmap thumbnail = getThumbnail(mCurrentPhotoPath);

                    // saveImage recycles the bitmap and points mCurrentPhotoPath at a newly
                    // created file. The crop then reads from that new Uri and writes back into it.
                    saveImage(thumbnail);
                    beginCrop(mCurrentPhotoPath);
                } catch (Exception e) {
                    DialogHelper.showToastMessage(getActivity().getApplicationContext(), "Sorry! Failed to load image", Toast.LENGTH_SHORT);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getActivity().getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();
            } else {
                // failed to capture image
                Toast.makeText(getActivity().getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }

        }
        // Code 300 is the gallery result. A cancelled pick is ignored.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {

            Uri selectedImageUri = data.getData();
            try {
                Bitmap thumbnail = getThumbnail(selectedImageUri);
                saveImage(thumbnail);
                beginCrop(mCurrentPhotoPath);
            } catch (Exception e) {
                DialogHelper.showToastMessage(getActivity().getApplicationContext(), "Sorry! Failed to load image", Toast.LENGTH_SHORT);
            }
        }
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    /**
     * Square crop. The output goes to whatever mCurrentPhotoPath holds at this moment.
     */
    private void beginCrop(Uri source) {
        Uri dest = mCurrentPhotoPath;

        Crop.of(source, dest).asSquare().start(getActivity(), this);
    }

    /**
     * A cancelled crop leaves the button unchanged, with no message.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            setDrawableOnButton(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(getActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the take photo button to reflect the image picked.
     */
    protected void setDrawableOnButton(Uri photoPath) {
        // Stretches the button to fill its parent so the cropped photo covers it.
        photoButton.getLayoutParams().height=ViewGroup.LayoutParams.MATCH_PARENT;
        photoButton.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;

        // setBackground exists only from API 16. Older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            photoButton.setBackground(Drawable.createFromPath(photoPath.getPath()));
        } else {
            photoButton.setBackgroundDrawable(Drawable.createFromPath(photoPath.getPath()));
        }
    }








    /**
     * Decodes the image at a power-of-two reduction so its longest side comes near the size_600px
     * dimension. Returns null when the stream cannot be decoded.
     */
    public Bitmap getThumbnail(Uri uri) throws IOException {
        InputStream input = getActivity().getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;
        // Reads only the image size, without allocating pixels. The stream is used up afterwards,
        // so it is opened again below.
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

        // The ratio is the longest side divided by the dimension, and never below 1.0. A side 4
        // times the dimension gives a sample size of 4, and 3 times gives 2.
        double ratio = (originalSize > getResources().getDimension(R.dimen.size_600px)) ? (originalSize / getResources().getDimension(R.dimen.size_600px)) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;
        input = getActivity().getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    /**
     * The sub-classification string array for a form code such as "I-129F"; a code with no
     * array of its own gets the I_129 list.
     */
    protected static int getSubClassificationArrayId(String formCode) {
        switch (formCode) {
            case "I-129F":
                return R.array.I_129F;
            case "I-130":
                return R.array.I_130;
            case "I-131":
                return R.array.I_131;
            case "I-140":
                return R.array.I_140;
            case "I-360":
                return R.array.I_360;
            case "I-539":
                return R.array.I_539;
            case "I-765":
                return R.array.I_765;
            case "I-821":
                return R.array.I_821;
            case "I-821D":
                return R.array.I_821D;
            case "I-485":
                return R.array.I_485;
            default:
                return R.array.I_129;
        }
    }

    /**
     * Rounds the ratio down, then down to a power of two: 2.5 becomes 2, 5.9 becomes 4. A ratio
     * below 1 gives 0 and so returns 1.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        return k == 0 ? 1 : k;
    }

    /**
     * Writes the bitmap as a JPEG into a newly created file and replaces mCurrentPhotoPath. The
     * bitmap is always recycled, so callers must not use it afterwards.
     */
    private void saveImage(Bitmap finalBitmap) {


        try {

            createImageFile();
            // To create a new file on SD Card
            FileOutputStream out = new FileOutputStream(mCurrentPhotoPath.getPath());
            BufferedOutputStream bos = new BufferedOutputStream(out);
            /*Compressing image quality to 15% to reduce image size*/
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 15, bos);
            bos.flush();
            bos.close();


        } catch (Exception e) {
            DialogHelper.showToastMessage(getActivity(), "Can't find public storage space on device", Toast.LENGTH_LONG);
        } finally {
            finalBitmap.recycle();
        }


    }

    /**
     * Creates the file to store the image path.
     */
    private File createImageFile() {
        // Every call makes a new file and moves mCurrentPhotoPath to it.
        File imageFile = StorageHelper.createImageFile();
        mCurrentPhotoPath = Uri.fromFile(imageFile);

        return imageFile;
    }

    /**
     * Reveals the case layout with a circular animation once it is laid out.
     */
    protected void setupCircularReveal(View view) {
        // The reveal animation exists only from API 21. Below that the layout simply appears.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Runs once, at the first layout, when the sizes are known, and then removes
                    // itself.
                    v.removeOnLayoutChangeListener(this);
                    int cx = (mCaseLayout.getMeasuredWidth() / 2);
                    int cy = (mCaseLayout.getMeasuredHeight() / 2);
                    // The reveal grows from the centre out to half the longer side. An 800 by 400
                    // layout centres at (400, 200) with radius 400.
                    int finalRadius =
                            Math.max(mCaseLayout.getWidth(), mCaseLayout.getHeight()) / 2;

                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(mCaseLayout, cx, cy, 0, finalRadius);
                    anim.start();
                }
            });
        }
    }

}
