package com.cydania.zpimyplaces;

import android.app.Activity;

/**
 * Tells whether the watch screen is round or rectangular, from the device configuration.
 */
public class ShapeWear {

    // MOTO_ROUND (round with a flat bottom) cannot be told apart from ROUND here.
    public enum ScreenShape {ROUND, MOTO_ROUND, RECTANGLE, NOT_DETECTED}

    public interface OnShapeChangeListener {
        void shapeDetected(ScreenShape shape);
    }

    private static ScreenShape shape = ScreenShape.NOT_DETECTED;
    private static OnShapeChangeListener listener;

    public static void setOnShapeChangeListener(OnShapeChangeListener onShapeChangeListener) {
        listener = onShapeChangeListener;
    }

    public static void initShapeWear(Activity activity) {
        shape = activity.getResources().getConfiguration().isScreenRound()
                ? ScreenShape.ROUND : ScreenShape.RECTANGLE;
        if (listener != null)
            listener.shapeDetected(shape);
    }

    public static ScreenShape getShape() {
        return shape;
    }
}
