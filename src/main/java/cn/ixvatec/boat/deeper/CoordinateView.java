/*
 * Draws a depth scale: a vertical line down the right edge with six ticks at fifths of the height,
 * each labelled with its depth in metres from 0 up to the value given to setCoodrdinate.
 */
package cn.ixvatec.boat.deeper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 坐标轴
 */
public class CoordinateView extends TextView {
    public Path pathCoordinate = new Path();
    float coordinate = 0f;
    Paint fontPaint = null;

    public CoordinateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontPaint = new Paint();
        fontPaint.setColor(Color.WHITE);
        fontPaint.setStrokeWidth(2);
        fontPaint.setTextSize(25);
        fontPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    }

    @Override
    public void onDraw(Canvas canvas) {
        // The path is a reused field, so it is emptied first, or every redraw would add more lines
        // to it.
        pathCoordinate.rewind();

        int w = this.getMeasuredWidth();
        int h = this.getMeasuredHeight();
        pathCoordinate.moveTo(w, 0);
        pathCoordinate.lineTo(w, h);

        for (int j = 0; j < 6; j++) {
            pathCoordinate.moveTo(w, (this.getMeasuredHeight() / 5f) * j);
            pathCoordinate.lineTo(w - 120, (this.getMeasuredHeight() / 5f) * j);
            // Tick j shows j/5 of the full depth, e.g. 10 gives 0.0, 2.0 … 10.0m; the top label is
            // moved down to y 30 so its text is not cut off above the view.
            canvas.drawText(
                    String.format("%3.1f", (j * coordinate / 5f)) + "m", 5,
                    (this.getMeasuredHeight() / 5 * j) == 0 ? 30 : this
                            .getMeasuredHeight() / 5 * j - 5, fontPaint);
        }
        pathCoordinate.close();
        canvas.drawPath(pathCoordinate, fontPaint);
    }

    public void setCoodrdinate(float coordinate) {
        this.coordinate = coordinate;
        this.invalidate();
    }

}
