/*
 * Panel button that draws one letter, looked up from its view id in PanelLetters and centred in
 * the view. The letter's colour follows the button's press and enable state. Text size and
 * typeface are static, so they are loaded once for all instances. One system font file is tried
 * first, then a second, and drawing falls back to the default bold typeface if neither loads. The
 * Paint and font metrics are built lazily on the first draw and reused afterwards.
 */
package com.zenlalio.android.contacts.ui.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import com.android.coolwind.R;
import com.zenlalio.android.contacts.ui.PanelLetters;
import com.zenlalio.android.contacts.util.LogUtil;

public class PanelLetterButton extends PanelButton{

    public PanelLetterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public PanelLetterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public PanelLetterButton(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private Context context;
    private Paint paint = null;
    private String letter = null;

    /**
     * Shared by every instance; 0 means the dimension has not been read from resources yet.
     */
    private static int textSize = 0;
    private static Typeface typeface;

    private Paint.FontMetrics fontMetrics = null;

    private void initView() {
        if (textSize == 0) {
            textSize = (int) getContext().getResources().getDimension(R.dimen.localize_text_size);
        }

        // Relies on the id set from the inflation attributes; an id missing from
        // PanelLetters.BUTTON_IDS makes lookupLetter throw during construction.
        letter = lookupLetter(getId());
        this.setGravity(Gravity.CENTER_VERTICAL);

        if (typeface == null) {
            final long start = System.currentTimeMillis();
            // Exceptions are swallowed, so typeface stays null when a font cannot be loaded and
            // the next candidate, or later the bold default, is used.
            try {
                typeface = Typeface.createFromFile("/system/fonts/lthjt.ttf");
            } catch (Exception e) {
            }
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromFile("/system/fonts/Clockopia.ttf");
                } catch (Exception e) {
                }
            }
            LogUtil.debug("read typeface time: " + (System.currentTimeMillis() - start));
        }
    }

    public String getLetter() {
        return letter;
    }

    private String lookupLetter(int id) {
        final int index = indexOf(PanelLetters.BUTTON_IDS, id);
        if (index == -1) {
            throw new RuntimeException("id should");
        }
        // The index found in BUTTON_IDS is used directly in LETTERS, so the two arrays must stay
        // parallel and of equal length.
        return PanelLetters.LETTERS[index];
    }

    private int indexOf(int[] sources, int value) {
        // Linear scan that returns the first matching position, or -1 when the value is absent.
        int result = -1;
        for (int i = 0; i < sources.length; i++) {
            if (sources[i] == value) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Created on the first draw, after the static textSize and typeface are set, and kept for
        // every later draw.
        if (paint == null) {
            paint = new Paint();
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            if (typeface != null) {
                paint.setTypeface(typeface);
            } else {
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            }
            paint.setTextAlign(Paint.Align.CENTER);
            fontMetrics = paint.getFontMetrics();
        }
        // The colour is chosen from the superclass state field and re-read from resources on each
        // draw.
        switch (this.state) {
        case EnablePressed:
            paint.setColor(getContext().getResources().getColor(R.color.loc_button_letter_pressed));
            break;
        case EnableUnpress:
            paint.setColor(getContext().getResources().getColor(R.color.loc_button_letter_normal));
            break;
        case Disable:
            paint.setColor(getContext().getResources().getColor(R.color.loc_button_letter_disable));
            break;
        }
        // Baseline for vertical centring: half the text height minus the descent, plus half the
        // view height. Example with top -30, bottom 8 and height 60: 19 - 8 + 30 = 41.
        final float y = (fontMetrics.bottom - fontMetrics.top) / 2F - fontMetrics.bottom + getHeight() / 2;
        if (letter != null) {
            canvas.drawText(letter, getWidth() / 2, y, paint);
        }
    }

}
