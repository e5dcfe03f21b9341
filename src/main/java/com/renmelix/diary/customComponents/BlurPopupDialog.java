package com.renmelix.diary.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the app's popups: a full-screen dialog without a title over a blurred copy of the
 * activity's screen. The copy is drawn scaled down by scaleFactor, softened, and stretched back.
 * Subclasses set their content view in onCreate.
 */
public class BlurPopupDialog extends Dialog {

    public interface IBlurDialogAction {
        void onBlurDialogDismissed(BlurPopupDialog dialog);
    }

    private final Activity activity;
    private final float scaleFactor;
    private IBlurDialogAction blurDialogAction;

    public BlurPopupDialog(Activity activity, int layoutId) {
        this(activity, layoutId, 0.3F);
    }

    /**
     * layoutId names the popup's layout; the subclass sets it itself in onCreate.
     */
    public BlurPopupDialog(Activity activity, int layoutId, float scaleFactor) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.scaleFactor = scaleFactor;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (blurDialogAction != null) {
                    blurDialogAction.onBlurDialogDismissed(BlurPopupDialog.this);
                }
            }
        });
    }

    public void setOnBlurDialogDismissedEvent(IBlurDialogAction action) {
        blurDialogAction = action;
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Bitmap blurred = blurScreen();
        if (blurred != null) {
            window.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), blurred));
        } else {
            window.setBackgroundDrawable(new ColorDrawable(0x99000000));
        }
        super.show();
    }

    /**
     * Draws the activity's screen at scaleFactor of its size and box-blurs it; null when the
     * screen has no size yet.
     */
    private Bitmap blurScreen() {
        View screen = activity.getWindow().getDecorView();
        int width = (int) (screen.getWidth() * scaleFactor);
        int height = (int) (screen.getHeight() * scaleFactor);
        if (width < 1 || height < 1) return null;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.scale(scaleFactor, scaleFactor);
        screen.draw(canvas);

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int radius = 4;
        int[] out = new int[pixels.length];
        // Two passes of a box blur, along rows and then along columns.
        boxBlur(pixels, out, width, height, radius, 1, width);
        boxBlur(out, pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // Dims the copy a little so the popup stands out.
        canvas.setMatrix(null);
        canvas.drawColor(0x55000000);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours along one direction: lines are count lines of
     * length, step is the distance between neighbours and lineStep the distance between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int count, int radius, int step, int lineStep) {
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
