/*
 * EditText that draws a horizontal rule under each line of text. The rule colour and stroke width
 * can be set by constructor or setter.
 */
package net.melvelia.acbfhb10460.mobilesougou.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;

public class LinedEditText extends EditText {

    private int lineColor = Color.BLUE;

    private float lineWidth = 2.5f;

    public LinedEditText(Context context) {
        super(context);
    }

    public LinedEditText(Context context, int lineColor, float lineWidth) {
        super(context);
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lineColor);
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int paddingTop = this.getPaddingTop();
        int lineCount = this.getLineCount();
        float textSize = this.getTextSize();
        // Rules start one sixth of the text size below the top padding. For example, with 36 px
        // text, a gap of 6 px, top padding of 10 px and a line height of 48 px, baseLine is 16, so
        // the first rule is at y = 64 and the second at y = 112.
        float heightGap = textSize / 6.0f;
        float baseLine = paddingTop + heightGap;
        float lineHeight = getLineHeight();
        // One rule per text line, drawn from the left padding to the width minus the right
        // padding.
        for (int i = 1; i <= lineCount; i++) {
            canvas.drawLine(paddingLeft, baseLine + i * lineHeight, getWidth()
                            - paddingRight, baseLine + i * lineHeight, paint);
        }
    }

    public int getLineColor() {
        return lineColor;
    }

    /**
     * The setters don't call invalidate, so a change appears at the next redraw.
     */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

}
