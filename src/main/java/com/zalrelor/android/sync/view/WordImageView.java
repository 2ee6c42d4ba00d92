package com.zalrelor.android.sync.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image-only button of the title bars and the home's top row that also shows its content
 * description as a word over its image, broken into lines to fit the button's width.
 */
public class WordImageView extends ImageView {
    private final TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setShadowLayer(2, 0, 0, Color.BLACK);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() == null || getWidth() == 0) {
            return;
        }
        StaticLayout word = new StaticLayout(getContentDescription(), mPaint, getWidth(),
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        canvas.translate(0, (getHeight() - word.getHeight()) / 2f);
        word.draw(canvas);
        canvas.restore();
    }
}
