/*
 * A rounded bar view. setProgress clamps its value to 0 to 100, setState decides whether the
 * percentage text is drawn, and both trigger a redraw. onDraw paints a light gray full-width
 * track, then a filled part of the same height whose width is the progress share of the view
 * width.
 */
package com.seltanor.happysignature.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.seltanor.happysignature.R;

/**
 * Horizontal progress bar (0 to 100). While the state is STATE_DOWNLOADING it also shows the
 * percentage in its middle. Without a fixed height in the layout it is 20dp high.
 */
public class CustomProgressBar extends View {

    /**
     * State set when a download starts.
     */
    public static final int STATE_DOWNLOADING = 102;

    /**
     * Any value other than STATE_DOWNLOADING hides the percentage text.
     */
    private int state;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped so the fill never passes the track: 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        // Width follows the parent's spec; height is 20dp unless the spec fixes it or sets a
        // smaller limit.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // A corner radius of half the height gives round ends.
        float radius = height / 2;
        paint.setColor(Color.LTGRAY);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(getResources().getColor(R.color.main_color_selected));
        // For a width of 300 and progress 40, the fill is 300 * 40 / 100 = 120 pixels wide.
        rect.set(0, 0, width * progress / 100, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (state == STATE_DOWNLOADING) {
            paint.setColor(Color.DKGRAY);
            // Centres the text vertically: ascent is negative, so subtracting half of descent plus
            // ascent moves the baseline below the middle by about half the text height.
            float baseline = height / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(progress + "%", width / 2, baseline, paint);
        }
    }
}
