/*
 * Shrinks and straightens a photo file in place. It reads the EXIF orientation and the file size;
 * when the image needs rotation or is 600 KB or larger, it decodes the image, applies any
 * rotation, re-encodes it as JPEG at a size-based quality and overwrites the same file.
 * processImage wraps this in a lazy RxJava Single that emits the same File object.
 */
package com.torvalin.mobilechat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;

import io.reactivex.rxjava3.core.Single;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

import timber.log.Timber;

public class PhotoProcessor {
    
    /**
     * Both read from and overwritten by the processing; the Single emits this same reference.
     */
    private File imageFile;
    
    public PhotoProcessor(File imageFile) {
        this.imageFile = imageFile;
    }
    
    /**
     * Nothing runs until the Single is subscribed. compressAndRotateIfNecessary catches every
     * Exception itself, so such failures are only logged and the Single still emits the file
     * unchanged.
     */
    public Single<File> processImage() {
        return Single.fromCallable(() -> {
            compressAndRotateIfNecessary();
            return imageFile;
        }).doOnError(throwable -> Timber.e(throwable, "error compressing image"));
    }
    
    private void compressAndRotateIfNecessary() {
        try {
            ExifInterface ei = new ExifInterface(imageFile.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                                 ExifInterface.ORIENTATION_NORMAL);
            
            
            // A missing orientation tag defaults to NORMAL, so only a tag naming some other
            // defined orientation counts as needing rotation.
            boolean needRotation = (ExifInterface.ORIENTATION_NORMAL != orientation &&
                    orientation != ExifInterface.ORIENTATION_UNDEFINED);
            
            int compressQuality = getCompressQualityBasedOnImageFileSize(FileUtils.sizeOf(
                    imageFile));
            Timber.d("pic rotation %s", orientation);
            Timber.d("compressQuality %s", compressQuality);
            
            // do not bother processing if pic is already compressed and proper orientation
            if (needRotation || (compressQuality != 100)) {
                
                int rotationDegrees = 0;
                Matrix matrix = new Matrix();
                if (needRotation) {
                    rotationDegrees = exifToDegrees(orientation);
                    matrix.preRotate(rotationDegrees);
                }
                
                Bitmap bmp;
                try (InputStream imageStream = FileUtils.openInputStream(imageFile)) {
                    bmp = BitmapFactory.decodeStream(imageStream);
                }
                // Orientations that exifToDegrees maps to 0, such as mirrored ones, still enter
                // this block but keep the decoded bitmap unrotated and are only re-encoded.
                if (rotationDegrees != 0) {
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix,
                                              true);
                }
                
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The output is always JPEG, whatever the input format was.
                bmp.compress(Bitmap.CompressFormat.JPEG, compressQuality, bos);
                
                // The encoded bytes overwrite the original path, so the source image is replaced
                // rather than copied.
                FileUtils.copyInputStreamToFile(
                        new ByteArrayInputStream(bos.toByteArray()),
                        new File(imageFile.getPath())
                );
            }
            
        } catch (Exception e) {
            Timber.e(e);
        }
    }
    
    private String getGeoCoordinates(double decimalCoordinate) {
        
        String c = Location.convert(decimalCoordinate, Location.FORMAT_SECONDS);
        String[] splitC = c.split(":");
        String degrees = splitC[0]; //Splits the coordinates where the ":" are (2 times) and adds the values to an Array.
        String minutes = splitC[1];
        String seconds = splitC[2];
        
        return degrees + "/1," + minutes + "/1," + (seconds + "/1000");
    }
    
    
    /**
     * Only the three pure rotation tags map to angles; every other value, including flips and
     * transposes, gives 0.
     */
    private int exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
    
    
    /**
     * Size tiers in bytes: under 600 KB gives 100, which means no recompression unless rotation is
     * needed; up to 1 MB gives 80, up to 2 MB gives 70 and anything larger gives 50. Example: a
     * 1,572,864-byte file is over 1,048,576 and not over 2,097,152, so it gets 70.
     */
    private int getCompressQualityBasedOnImageFileSize(long fileSize) {
        if (fileSize >= 614400 && fileSize <= 1024 * 1024) { // 614400 - 600 KB
            return 80;
        } else if (fileSize > 1024 * 1024 && fileSize <= 2048 * 1024) {
            return 70;
        } else if (fileSize > 2048 * 1024) { // 2048 KB
            return 50;
        } else {
            return 100; // we don't want to compress files less than 600 KB
        }
    }
}
