/*
 * onDraw clips the canvas to a circle inset by the ring width, lets ImageView draw the
 * centre-cropped image inside it, then restores the canvas and strokes the ring on top. The ring
 * keeps Paint's default colour until setBorderColor is called.
 */
package cn.at.ma.atclass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle inside a coloured ring. setBorderColor sets the ring's colour.
 */
public class CircleImageView extends ImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final float borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ring is 2dp wide; on a density 3 screen that is 6 pixels.
        borderWidth = 2 * context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public final void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Uses the smaller half-side so the circle fits a view that is not square: 100 by 60 gives
        // radius 30.
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        // A stroke is centred on its path, so radius minus half the width puts the ring exactly
        // between the clipped image edge and the view edge.
        canvas.drawCircle(cx, cy, radius - borderWidth / 2, borderPaint);
    }
}
