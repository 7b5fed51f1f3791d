/*
 * Draws the drawable as a circle. On each draw the drawable is rendered into a bitmap the size of
 * the view, and that bitmap is used as a shader to fill a circle.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture as a circle filling the view.
 */
public class RoundImageView extends ImageView {
    /**
     * Anti-aliased, so the circle's edge is smooth. Its shader is replaced on every draw.
     */
    private final Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is 0, and createBitmap would throw, so nothing is drawn.
        if (drawable == null || width == 0 || height == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The drawable is stretched to the whole view, so its aspect ratio is not kept.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        myPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius is half the shorter side. For a 200x100 view, the circle has radius 50 and
        // its centre at (100,50).
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, myPaint);
    }
}
