/*
 * Shows a word in two rows with a strip of colored dots between them, marking character positions
 * in three categories. applyDotColors measures the width of the top text before each index and
 * places a dot of the category's color at that offset inside DotContainer. showText wraps single
 * indices or inclusive ranges of the bottom text in colored font spans built by buildHtml and
 * rendered through Html.fromHtml. Dot positions depend on the top TextView's Paint, so they follow
 * its current size and typeface. The constructor reads the styled attributes before initViews,
 * which sizes the text and creates the views in a fixed order.
 */
package com.study.english.pronunciation.common.lib_textDotColor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.study.english.pronunciation.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import androidx.core.content.ContextCompat;

public class TextDot extends LinearLayout {

    /**
     * Text size in pixels, read from the styled attributes and applied only when initViews builds
     * the two TextViews.
     */
    public int textSize = 0;
    /**
     * Side length in pixels of each dot view, read each time a dot is added.
     */
    public int sizeDot = 0;


    // Child views
    public TextView topText;
    public TextView bottomText;
    public LinearLayout textRow;
    public DotContainer dotContainer;

    /**
     * Characters that one span adds to the string: a five-character opening marker plus the
     * six-character closing marker, used to shift later insertion points.
     */
    public final int spanMarkupLength = 11;

    public RelativeLayout.LayoutParams dotContainerParams;
    /**
     * Placeholder markers of equal length that buildHtml inserts and later swaps for the font
     * tags, so each opening insertion adds exactly five characters whatever its color.
     */
    public final String ktaTag = "<KTA>";
    public final String taaTag = "<TAA>";
    public final String tapTag = "<TAP>";
    public final String entTag = "</ENT>";
    public final String greenOpenTag = "<font color='#26a85c'>";
    public final String redOpenTag = "<font color='#bc0544'>";
    public final String orangeOpenTag = "<font color='#f7a731'>";
    public final String fontCloseTag = "</font>";

    public TextDot(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.TextDot, 0, 0);

        try {
            // Attributes are read by position: 0 as a pixel dimension defaulting to 10, and 1 as
            // an integer defaulting to 15; the finally block recycles the array even if reading
            // throws.
            textSize = a.getDimensionPixelSize(0, 10);
            sizeDot = a.getInteger(1, 15);
        } finally {
            a.recycle();
        }
        // Layout
        initViews(getContext());
    }


    public int getSizeDot() {
        return sizeDot;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Affects only dots added by later addDot calls; existing dots keep their size.
     */
    public void setSizeDot(int sizeDot) {
        this.sizeDot = sizeDot;
    }

    /**
     * Uses TextView's one-argument setter, which takes scaled-pixel units rather than the pixel
     * units used in initViews, and leaves the textSize field returned by getTextSize unchanged.
     */
    public void setTextSize(float textSize) {
        bottomText.setTextSize(textSize);
        topText.setTextSize(textSize);
    }

    /**
     * Removes the old dots, then adds one dot per index in KTA, TAP, TAA order, each placed after
     * the measured width of the text before that index; null lists are skipped, and an index
     * outside textVisible makes charAt throw StringIndexOutOfBoundsException.
     */
    public void applyDotColors(String textVisible, ArrayList<Integer> indicesTAA, ArrayList<Integer> indicesTAP, ArrayList<Integer> indicesKTA) {
        clearDots();
        StringBuilder textDotsBuilder = new StringBuilder(textVisible);
        if (indicesKTA != null) {
            char[] charsKTA = new char[indicesKTA.size()];
            for (int i = 0; i < indicesKTA.size(); i += 1) {
                int index = indicesKTA.get(i);
                charsKTA[i] = textVisible.charAt(index);
                addColoredDot(textVisible, index, R.color.colorKTA);
                textDotsBuilder.setCharAt(index, '!');
            }
        }
        if (indicesTAP != null) {
            char[] charsTAP = new char[indicesTAP.size()];
            for (int i = 0; i < indicesTAP.size(); i += 1) {
                int index = indicesTAP.get(i);
                charsTAP[i] = textVisible.charAt(index);
                addColoredDot(textVisible, index, R.color.colorTAP);
                textDotsBuilder.setCharAt(indicesTAP.get(i), '_');
            }
        }
        if (indicesTAA != null) {
            char[] charsTAA = new char[indicesTAA.size()];
            for (int i = 0; i < indicesTAA.size(); i += 1) {
                int index = indicesTAA.get(i);
                charsTAA[i] = textVisible.charAt(index);
                addColoredDot(textVisible, index, R.color.colorTA);
                textDotsBuilder.setCharAt(index, '%');
            }
        }
        topText.setText(textVisible);
    }

    public final void initViews(Context context) {
        // Main View
        this.setOrientation(LinearLayout.VERTICAL);

        // All three rows share one params object with weight 1, so they split the vertical space.
        LinearLayout.LayoutParams commonLPs = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);

        topText = new TextView(context);
        textRow = new LinearLayout(context);
        bottomText = new TextView(context);

        topText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        bottomText.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
        textRow.setLayoutParams(commonLPs);
        topText.setLayoutParams(commonLPs);
        bottomText.setLayoutParams(commonLPs);

        topText.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
        topText.setTypeface(null, Typeface.BOLD);

        // The order of addView sets the row order: top text, dot strip, bottom text.
        this.addView(topText);
        this.addView(textRow);
        this.addView(bottomText);


        dotContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dotContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Must come after topText is created, because DotContainer takes its Paint from topText.
        dotContainer = new DotContainer(context);
        dotContainer.setLayoutParams(dotContainerParams);
        textRow.addView(dotContainer);
    }

    /**
     * Returns the one-character category mark that buildHtml puts in front of each index string.
     */
    public final String tagType(String ind) {
        return ind.substring(0, 1);
    }


    /**
     * Parses the start index after the mark: "%3" gives 3, while "%3-5" fails the whole-string
     * parse and falls back to the digits before the last dash, giving 3.
     */
    public final int parseIndex(String ind) {
        try {
            return Integer.parseInt(ind.substring(1, ind.length()));
        } catch (Exception exp) {
            exp.printStackTrace();
            return Integer.parseInt(ind.substring(1, ind.lastIndexOf("-")));
        }
    }

    /**
     * Returns one value for a single index or two for an inclusive range: "_7" gives {7}, and
     * "_2-4" gives {2, 4} after the first parse throws.
     */
    public final int[] parseRange(String ind) {
        try {
            Integer.parseInt(ind.substring(1, ind.length()));
            return new int[]{Integer.parseInt(ind.substring(1, ind.length()))};
        } catch (Exception exp) {
            exp.printStackTrace();
            return new int[]{Integer.parseInt(ind.substring(1, ind.lastIndexOf("-"))), Integer.parseInt(ind.substring(ind.lastIndexOf("-") + 1, ind.length()))};
        }
    }

    public final void addColoredDot(String text, int index, int color) {
        dotContainer.addDot(text, index, color);
    }

    /**
     * Allows a call before initViews has created the container.
     */
    public final void clearDots() {
        if (dotContainer != null) {
            dotContainer.removeAllViews();
        }
    }

    /**
     * Colors only the bottom row; the top row and the dots are left as they are.
     */
    public void showText(String textVisible, ArrayList<String> indicesTAA, ArrayList<String> indicesTAP, ArrayList<String> indicesKTA) {
        String textResult = buildHtml(textVisible, indicesTAA, indicesTAP, indicesKTA);
        bottomText.setText(Html.fromHtml(textResult), TextView.BufferType.NORMAL);
    }

    /**
     * Merges the three index lists, prefixes each entry with its category mark, sorts them by
     * start index, then inserts marker pairs from left to right.
     */
    public String buildHtml(String textVisible, ArrayList<String> indicesTAA, ArrayList<String> indicesTAP, ArrayList<String> indicesKTA) {
        ArrayList<String> indices = new ArrayList<>();
        ArrayList<String> indicesTAAMarked = new ArrayList<>();
        if (indicesTAA != null) {
            indicesTAAMarked.addAll(indicesTAA);
            for (int i = 0; i < indicesTAAMarked.size(); i += 1) {
                indicesTAAMarked.set(i, "%" + indicesTAAMarked.get(i));
            }
            indices.addAll(indicesTAAMarked);
        }
        ArrayList<String> indicesTAPMarked = new ArrayList<>();
        if (indicesTAP != null) {
            indicesTAPMarked.addAll(indicesTAP);
            for (int i = 0; i < indicesTAPMarked.size(); i += 1) {
                indicesTAPMarked.set(i, "_" + indicesTAPMarked.get(i));
            }
            indices.addAll(indicesTAPMarked);
        }
        ArrayList<String> indicesKTAMarked = new ArrayList<>();
        if (indicesKTA != null) {
            indicesKTAMarked.addAll(indicesKTA);
            for (int i = 0; i < indicesKTAMarked.size(); i += 1) {
                indicesKTAMarked.set(i, "!" + indicesKTAMarked.get(i));
            }
            indices.addAll(indicesKTAMarked);
        }
        // Sorting by start keeps the running offset valid, since each new insertion falls after
        // all earlier spans.
        Collections.sort(indices, new Comparator<String>() {
            @Override
            public int compare(String o, String t1) {
                return parseIndex(o) < parseIndex(t1) ? -1 : 1;
            }
        });
        StringBuilder stringBuilder = new StringBuilder(textVisible);
        int addedCh = 0;
        // Trace for "cat" with TAA ["1"]: the opening marker at 1 gives "c<TAA>at", the closing
        // marker at 1+1+0+5=7 gives "c<TAA>a</ENT>t", and addedCh becomes 11 for the next span.
        for (int i = 0; i < indices.size(); i += 1) {
            int range[] = parseRange(indices.get(i));
            if (range.length == 1) {
                if (tagType(indices.get(i)).equals("!")) {
                    stringBuilder.insert(range[0] + addedCh, ktaTag);
                    stringBuilder.insert(range[0] + 1 + addedCh + ktaTag.length(), entTag);
                } else if (tagType(indices.get(i)).equals("_")) {
                    stringBuilder.insert(range[0] + addedCh, tapTag);
                    stringBuilder.insert(range[0] + 1 + addedCh + ktaTag.length(), entTag);
                } else {
                    stringBuilder.insert(range[0] + addedCh, taaTag);
                    stringBuilder.insert(range[0] + 1 + addedCh + ktaTag.length(), entTag);
                }
            } else {
                // For a range, the closing marker goes after range[1], so "%0-1" on "cat" wraps
                // "ca".
                if (tagType(indices.get(i)).equals("!")) {
                    stringBuilder.insert(range[0] + addedCh, ktaTag);
                    stringBuilder.insert(range[1] + 1 + addedCh + ktaTag.length(), entTag);
                } else if (tagType(indices.get(i)).equals("_")) {
                    stringBuilder.insert(range[0] + addedCh, tapTag);
                    stringBuilder.insert(range[1] + 1 + addedCh + ktaTag.length(), entTag);
                } else {
                    stringBuilder.insert(range[0] + addedCh, taaTag);
                    stringBuilder.insert(range[1] + 1 + addedCh + ktaTag.length(), entTag);
                }
            }
            // Every span adds 11 characters whatever its category, because all opening markers are
            // five characters long.
            addedCh += spanMarkupLength;
        }
        // The markers are replaced last, so the font tags, which differ in length, never affect
        // the insertion offsets.
        return stringBuilder.toString().
                replace(ktaTag, greenOpenTag).
                replace(taaTag, redOpenTag).
                replace(tapTag, orangeOpenTag).
                replace(entTag, fontCloseTag);
    }


    /**
     * Holds the dot views and uses the top text's Paint, so measured offsets match how the top row
     * draws the word.
     */
    public class DotContainer extends RelativeLayout {

        public Paint paint;

        public DotContainer(Context context) {
            super(context);
            initPaint();
        }

        public void initPaint() {
            paint = topText.getPaint();
        }

        public void addDot(String text, int index, int colorRes) {
            DotView newDotView = new DotView(getContext(), colorRes);
            Rect bounds = new Rect();

            // Measures the characters before the dotted one; the 5-pixel pad then moves the dot
            // just to the right of that prefix width.
            paint.getTextBounds(text, 0, index, bounds);
            bounds.height();
            int xStart = bounds.width() + 5;


            // Place the dot at the horizontal offset of the character, centered vertically
            RelativeLayout.LayoutParams newDotParams = new RelativeLayout.LayoutParams(sizeDot, sizeDot);
            // Centers the dot vertically in the strip; the left margin alone sets its horizontal
            // position.
            newDotParams.addRule(RelativeLayout.CENTER_VERTICAL);
            newDotParams.setMargins(xStart, 0, 0, 0);
            newDotView.setLayoutParams(newDotParams);

            addView(newDotView);
        }
    }

    /**
     * A single dot, filled with its color resource each time it draws.
     */
    public class DotView extends View {

        public int colorRes;

        public DotView(Context context, int colorRes) {
            super(context);
            this.colorRes = colorRes;
        }

        @Override
        public void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(getContext(), colorRes));
            // The circle is centered at one third of the width and height, with a radius of one
            // third of the height; for a 15x15 dot this gives center (5, 5) and radius 5.
            canvas.drawCircle(getWidth() / 3, getHeight() / 3, getHeight() / 3, paint);
        }
    }
}
