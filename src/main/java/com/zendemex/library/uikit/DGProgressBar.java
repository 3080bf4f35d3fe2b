package com.zendemex.library.uikit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin loading bar of a web page: its filled width follows the page progress (0..100) and it
 * hides once the page has loaded.
 */
public class DGProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public DGProgressBar(Context context) {
        this(context, null);
    }

    public DGProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLUE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setWebProgress(int newProgress) {
        // Clamped so onDraw never gets a negative width or one past the view; 150 draws as 100.
        progress = Math.max(0, Math.min(100, newProgress));
        // The bar hides at 100, and any later value below 100 shows it again.
        setVisibility(progress >= 100 ? GONE : VISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The filled width is the progress share of the view: 40 on a 300 px wide bar fills 0 to
        // 120 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
