/*
 * Writes Bitmaps as JPEG files under external storage, each method first checking that storage is
 * mounted and otherwise showing an insert-card Toast. The first and third write on the calling
 * thread into fixed folders, naming the file after the current user or a date; the second runs on
 * the shared thread pool, refreshes the memory and file caches for the image, writes the file and
 * raises the Constants.updatepic flag.
 */
package com.pritevo.anycam.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.image.BitMapLruCacheHelper;
import com.pritevo.anycam.image.FileCacheUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class savePicture {
    private static final String TAG = "savePicture";

    /**
     * Runs on the caller's thread and shows a Toast directly, so call it from the UI thread; it
     * overwrites one avatar file per Constants.userName at JPEG quality 100.
     */
    public static void saveBitmaptoJpgLocal(Bitmap mBitmap, Context context) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, R.string.insert_Sdcard, Toast.LENGTH_SHORT)
                    .show();
        } else {
            FileOutputStream fOut = null;
            File file = new File(Environment.getExternalStorageDirectory()
                    .toString() + "/jaldezo/head/");
            // The folder must exist before the stream is opened, otherwise FileOutputStream throws
            // FileNotFoundException, which is only logged.
            file.mkdirs();// 建立一个多层路径文件夹
            String fileName = Environment.getExternalStorageDirectory()
                    .toString()
                    + "/jaldezo/head/"
                    + Constants.userName
                    + ".jpg";

            try {
                fOut = new FileOutputStream(fileName);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut); // 保存Bitmap
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fOut != null) {
                        // Closing in finally releases the file even if compress throws; a failed
                        // open leaves fOut null and nothing to close.
                        fOut.flush();
                        fOut.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        }
    }


    /**
     * context must be an Activity because the work runs off the UI thread and the Toast has to be
     * posted back with runOnUiThread.
     */
    public static void saveBitmaptoJpgLocal2(final Bitmap mBitmap, final String gid, final Activity context) {
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.insert_Sdcard, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                } else {
                    FileOutputStream fOut = null;
                    File file = new File(Environment.getExternalStorageDirectory()
                            .toString() + Constants.JALDEZO_LASTPICTURE);
                    file.mkdirs();// 建立一个多层路径文件夹
                    String fileName = Environment.getExternalStorageDirectory()
                            .toString()
                            + Constants.JALDEZO_LASTPICTURE
                            + gid
                            + ".jpg";
                    if (null != fileName) {
                        try {
                            // The cache key is the full path with every non-word character
                            // stripped, e.g. "/sdcard/pics/g7.jpg" becomes "sdcardpicsg7jpg";
                            // removing before adding makes the new Bitmap replace any cached one
                            // for that gid.
                            BitMapLruCacheHelper.getInstance().removeBitmapFromMenCache(fileName.replaceAll("[^\\w]", ""));
                            BitMapLruCacheHelper.getInstance().addBitmapToMemCache(fileName.replaceAll("[^\\w]", ""), mBitmap);
                            FileCacheUtils fileCacheUtils = new FileCacheUtils(context);
                            fileCacheUtils.addBitmapToFile(fileName.replaceAll("[^\\w]", ""), mBitmap);
                            fOut = new FileOutputStream(fileName);
                            // Written at quality 25, smaller than the avatar; updatepic is set
                            // only once the file has been opened and written without an exception.
                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 25, fOut); // 保存Bitmap
                            Constants.updatepic = true;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            Log.e(TAG, e.toString());
                        } finally {
                            try {
                                // If opening the stream failed, fOut is null and flush throws a
                                // NullPointerException, which this catch absorbs.
                                fOut.flush();
                                fOut.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                }
            }
        });

    }

    /**
     * Names the file after the date string, so equal dates overwrite each other; a null Bitmap
     * still leaves an empty file.
     */
    public static void saveBitmaptoJpgLocal3(Bitmap mBitmap, String date, Context context) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, R.string.insert_Sdcard, Toast.LENGTH_SHORT)
                    .show();
        } else {
            FileOutputStream fOut = null;
            File file = new File(Environment.getExternalStorageDirectory()
                    .toString() + "/jaldezo/testalarm/");
            file.mkdirs();// 建立一个多层路径文件夹
            String fileName = Environment.getExternalStorageDirectory()
                    .toString() + "/jaldezo/testalarm/"
                    + date
                    + ".jpg";
            try {
                fOut = new FileOutputStream(fileName);
                if (mBitmap != null) {
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 30, fOut); // 保存Bitmap
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fOut != null) {
                        fOut.flush();
                        fOut.close();
                    }
                    if (mBitmap != null) {
                        // The Bitmap is recycled after writing, so the caller must not draw or
                        // reuse it after this call.
                        mBitmap.recycle();
                    }

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

}
