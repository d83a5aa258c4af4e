/*
 * Shows one channel value from 800 to 2200 as a filled green bar on black: horizontal when the
 * view is at least as wide as it is tall, vertical otherwise. updateChannel stores the value,
 * widens the tracked lowest and highest values seen and asks for a redraw. onDraw then fills the
 * bar and, once any value has been tracked, draws red marker lines at those extremes. init resets
 * tracking, and getMin and getMax fall back to the fixed bounds while nothing has been tracked.
 */
package cn.ixvatec.boat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.ixvatec.boat.util.ConvertUtil;

public class ChannelView extends LinearLayout {
	int min = 800;
	int max = 2200;
	/**
	 * Lowest and highest values seen, started inverted (minV at the top bound, maxV at the bottom
	 * bound) so the first update sets both.
	 */
	int minV = 2200, maxV = 800;

	/**
	 * -1 means no value yet, and onDraw then paints only the black background.
	 */
	int updateValue = -1;

	/**
	 * Span of max minus min, used to turn a channel value into pixels.
	 */
	float range = 1400;
	HV hv = HV.h;
	int width, height;
	Path path = new Path();
	Paint paintBg = new Paint();
	Paint paintLine;
	float scale;

	public enum HV {
		h, v
	}

	public ChannelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paintBg.setARGB(0xff, 0x84, 0xc1, 0x1a);

		paintLine = new Paint();
		paintLine.setColor(Color.RED);
		paintLine.setStrokeWidth(2);
		textSize = ConvertUtil.dip2px(context, 10);
		paintLine.setTextSize(textSize);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = View.MeasureSpec.getSize(widthMeasureSpec);
		height = View.MeasureSpec.getSize(heightMeasureSpec);
		if (width < height) {
			hv = HV.v;
			// Pixels per unit along the long side; e.g. height 700 gives scale 0.5, so a value of
			// 1500 sits (1500 - 800) * 0.5 = 350 px from the bottom.
			scale = height / range;
		} else {
			hv = HV.h;
			scale = width / range;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onDraw(Canvas canvas) {
		path.reset();

		canvas.drawColor(Color.BLACK);

		if (updateValue != -1)
			if (hv.equals(HV.h)) {
				drawH(canvas);
			} else {
				drawV(canvas);
			}

	}

	private void drawH(Canvas canvas) {
		// Just after reset the path starts at (0,0), so these lines outline a rectangle from the
		// left edge to the value's x position.
		path.lineTo(0, height);
		path.lineTo((updateValue - min) * scale, height);
		path.lineTo((updateValue - min) * scale, 0);
		path.close();
		canvas.drawPath(path, paintBg);

		// The extremes differ from their inverted start values only after an update, and equal
		// extremes would put both lines in one place.
		if ((minV != 2200 || maxV != 800) && minV != maxV) {
			canvas.drawLine((minV - min) * scale, 0, (minV - min) * scale, height, paintLine);
			canvas.drawLine((maxV - min) * scale, 0, (maxV - min) * scale, height, paintLine);
		}
	}

	private void drawV(Canvas canvas) {
		path.moveTo(0, height);
		path.lineTo(width, height);
		path.lineTo(width, height - (updateValue - min) * scale);
		path.lineTo(0, height - (updateValue - min) * scale);
		path.close();
		Log.i("myLog", "进入了path" + scale);
		canvas.drawPath(path, paintBg);
		// The value label sits 2 px above the bar's top edge.
		canvas.drawText(String.valueOf(updateValue), 3, height - (updateValue - min) * scale - 2, paintLine);
		if ((minV != 2200 || maxV != 800) && minV != maxV) {
			// Labels within 3 units of the current value are skipped so they do not overlap its
			// label; the min label goes below its line and the max label above.
			if (Math.abs(updateValue - minV) > 3) {
				canvas.drawLine(0, height - (minV - min) * scale, width, height - (minV - min) * scale, paintLine);
				canvas.drawText(String.valueOf(minV), 3, height - (minV - min) * scale + textSize + 2, paintLine);
			}
			if (Math.abs(updateValue - maxV) > 3) {
				canvas.drawLine(0, height - (maxV - min) * scale, width, height - (maxV - min) * scale, paintLine);
				canvas.drawText(String.valueOf(maxV), 3, height - (maxV - min) * scale - 2, paintLine);
			}
		}
	}

	float textSize;

	public void updateChannel(int updateValue) {
		// Extremes are widened for every value, but a redraw is requested only for positive ones.
		this.minV = Math.min(minV, updateValue);
		this.maxV = Math.max(maxV, updateValue);
		this.updateValue = updateValue;
		if (this.updateValue > 0) {
			invalidate();
		}
	}

	public int getMin() {
		// While minV still holds its reset value, the lower bound is returned instead.
		return minV == max ? min : minV;
	}

	public void init() {
		minV = max;
		maxV = min;
	}

	public int getMax() {
		return maxV == min ? max : maxV;
	}
}
