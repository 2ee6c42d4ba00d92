/*
 * Text view that shows a string as a row of single characters, each in a cell a quarter of the
 * view's width, and reports which one is tapped. setLetters splits the string into the letters
 * list. onDraw paints the letters and rebuilds letterBounds, the cell rectangles that onTouchEvent
 * uses through indexAt to map a lift-off point to a letter for the OnLetterListener. Because the
 * bounds come from drawing, a tap only finds letters drawn since the last change.
 */
package com.zenlalio.android.contacts.ui.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.coolwind.R;
import com.zenlalio.android.contacts.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ScrollTextView extends TextView {

    private static final int defaultLetterCount = 11;

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTextView(Context context) {
        super(context);
        initView();
    }

    private int wordGap = 0;// unit px
    private Vector<RectF> letterBounds = new Vector<RectF>();
    private List<String> letters = new ArrayList<String>();

    /**
     * Subtracted from both edges of each cell in letterBounds; setLetters and clearLetters reset
     * it to 0.
     */
    private int scrollX = 0;

    OnLetterListener listener = null;

    private void initView() {

    }

    /**
     * A gap of 0 or less is replaced by the word_gap dimension, truncated to whole pixels.
     */
    public void setWordGap(int wordGap) {
        this.wordGap = wordGap;

        if (this.wordGap <= 0) {
            this.wordGap = (int) getContext().getResources().getDimension(R.dimen.word_gap);
        }
    }

    /**
     * set letter to be paint
     * 
     * @param letter
     *            is string
     */
    public void setLetters(String letter) {
        // The list is cleared, then a string that passes StringUtil.isNotEmpty is split into
        // one-character entries added to the list.
        scrollX = 0;// reset the scroll
        letters.clear();
        if (StringUtil.isNotEmpty(letter)) {
            // substring(i, i + 1) splits per UTF-16 char, so a character outside the Basic
            // Multilingual Plane becomes two entries.
            for (int i = 0; letter.length() > i; i++) {
                letters.add(letter.substring(i, i + 1));
            }
        } else {
            letters.clear();
        }

        invalidate();
    }

    /**
     * Returns the joined letters list, not the TextView's own text; an empty list gives an empty
     * string.
     */
    @Override
    public CharSequence getText() {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < letters.size(); i++) {
            buffer.append(letters.get(i));
        }

        return buffer.toString();
    }

    public void clearLetters() {
        letters.clear();
        scrollX = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letterBounds == null) {
            return; // onDraw may be called before the fields are initialized
        }

        letterBounds.removeAllElements();
        // Cells have a fixed width of a quarter of the view, so with width 400 each cell is 100px
        // and a fifth letter starts at the right edge.
        final int wordWidth = getWidth() / 4;
        final int yOffset = (int) getContext().getResources().getDimension(R.dimen.scroll_value_offset_y);

        getPaint().setFakeBoldText(false);
        getPaint().setTextSize(getResources().getDimension(R.dimen.localizepanel_scrolltextview_textsize));
        getPaint().setColor(getResources().getColor(R.color.loc_button_letter_normal));

        // The translation moves only the drawing; letterBounds are set in untranslated coordinates
        // from 0 to the full height.
        canvas.translate(0, yOffset);
        for (int index = 0; index < letters.size(); index++) {
            final int letterWidth = (int) getPaint().measureText(letters.get(index));

            // Example: index 2, cell width 100 and a letter 20px wide give x = 200 + 10 = 210.
            int offset = (index * wordWidth) + (letterWidth / 2);
            // Using -ascent as the baseline puts the top of the glyphs at the translated origin.
            canvas.drawText(letters.get(index), offset, -getPaint().ascent(), getPaint());
            // After removeAllElements the vector has exactly index entries at this point, so a
            // RectF is added each pass and elementAt(index) always exists.
            if (letterBounds.size() <= letters.size()) {
                letterBounds.add(new RectF());
            }
            letterBounds.elementAt(index).set(index * wordWidth - scrollX, 0, (index + 1) * wordWidth - scrollX,
                    getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP acts; returning true for every event keeps the whole gesture here so the
        // UP is delivered.
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            final int index = indexAt((int) event.getX(), (int) event.getY());
            // A hit notifies the listener and stops. A miss with no letters becomes a click, and a
            // miss while letters exist does nothing.
            if (index != -1) {
                if (listener != null) {
                    listener.onLetterSelected(letters.get(index));
                }
                break;
            }

            if (letters == null || letters.size() == 0) {
                this.performClick();
            }
        }
        return true;
    }

    /**
     * Only as many rectangles as both lists hold are scanned, so letters added after the last draw
     * cannot be hit; the first rectangle containing the point wins.
     */
    private int indexAt(int x, int y) {
        int result = -1;

        if (letters == null || letters.size() == 0) {
            return result;
        }

        int size = letters.size();
        int size2 = letterBounds.size();
        if (size > size2) {
            size = size2;
        }
        for (int i = 0; i < size; i++) {
            if (letterBounds.elementAt(i).contains(x, y)) {
                result = i;
                break;
            }
        }

        return result;
    }

    public void setOnLetterListener(OnLetterListener l) {
        this.listener = l;
    }

    public interface OnLetterListener {
        void onLetterSelected(String letter);
    }
}
