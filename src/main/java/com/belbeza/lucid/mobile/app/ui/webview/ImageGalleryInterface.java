package com.belbeza.lucid.mobile.app.ui.webview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

/**
 * The JavaScript object "gallery" of a WebView: a page calls gallery.showImage(path) to show an
 * image of the assets over the screen; a tap closes it.
 */
public class ImageGalleryInterface {

    private final Context mContext;

    public ImageGalleryInterface(Context context) {
        mContext = context;
    }

    /**
     * @param path The asset path of the image
     */
    @JavascriptInterface
    public void showImage(final String path) {
        // JavaScript calls come on a WebView thread; the dialog opens on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = mContext.getAssets().open(path)) {
                    ImageView imageView = new ImageView(mContext);
                    imageView.setImageBitmap(BitmapFactory.decodeStream(in));

                    final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialog.setContentView(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } catch (IOException e) {
                    Timber.w("no image: %s", path);
                }
            }
        });
    }
}
