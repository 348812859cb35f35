/*
 * Holds one floating text item for a BarrageRelativeLayout. The full constructor draws a random
 * size, colour, duration and row from the owner's ranges, then builds and measures its TextView;
 * the owner-only constructor leaves every other field unset.
 */
package cn.at.ma.atclass;

import android.graphics.Color;
import android.widget.TextView;

public final class BarrageItem {
    final BarrageRelativeLayout owner;
    public int textSize;
    public String text;
    public TextView textView;
    public int color;
    public int topMargin;
    public int duration;
    public int textWidth;
    public BarrageItem(BarrageRelativeLayout layout, String text){
        this.owner = layout;
        // Math.random is below 1, so with the owner's 16 and 24 the cast yields sizes 16 to 23;
        // duration likewise falls between 5000 and 9999 ms.
        this.textSize = (int) (owner.minTextSize + (owner.maxTextSize - owner.minTextSize) * Math.random());
        this.text = text;
        this.color = Color.rgb(owner.random.nextInt(256), owner.random.nextInt(256),
                owner.random.nextInt(256));
        this.textView = new TextView(owner.context);
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setTextColor(color);
        textView.setShadowLayer(textSize / 3, textSize / 6, textSize / 6, Color.rgb(60, 60, 60));
        // Measured after setTextSize because the width comes from this TextView's paint.
        this.textWidth = (int) BarrageRelativeLayout.measureTextWidth(this, text);
        this.duration = (int) (owner.minDuration + (owner.maxDuration - owner.minDuration) * Math.random());
        // Rows are computed here if onWindowFocusChanged has not yet run; a row count of zero
        // would make nextInt below throw.
        if (owner.rows == 0) {
            owner.height = owner.getMeasuredHeight();
            owner.itemHeight = owner.measureTextHeight();
            owner.rows = owner.height / owner.itemHeight;
        }
        topMargin = owner.random.nextInt(owner.rows) * owner.itemHeight;
    }
    public BarrageItem(BarrageRelativeLayout layout){
        this.owner = layout;
    }
}
