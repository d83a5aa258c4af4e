/*
 * Draws one fish icon with its depth label for each sample in the list last given to drawFishs.
 * The newest sample is at the right edge and older ones step left by DeeperView's column width.
 * The y position is the fish depth times the given pixels-per-metre scale, and the slide step
 * shifts every icon left together with the sonar frame.
 */
package cn.ixvatec.boat.deeper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.ixvatec.boat.R;

import java.util.ArrayList;
import java.util.List;

import org.britevel.core.drone.variables.FishInfo;

/**
 * 绘制提供的鱼,单独的鱼类绘制控件
 *
 */
@SuppressLint("DrawAllocation")
public class FishView extends View {
    Paint fontPaint = null;
    List<FishInfo> fishInfos = new ArrayList<FishInfo>();

    /**
     * Decoded in field initializers, which run after the View constructor so getResources works;
     * indexes 0 to 3 match fishSize.
     */
    public Bitmap[] bitmaps = {
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_small_fish),
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_mid_fish),
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_big_fish),
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_lot_fish),
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_grass) };

    public FishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontPaint = new Paint();
        fontPaint.setColor(Color.WHITE);
        fontPaint.setStrokeWidth(3);
        fontPaint.setTextSize(24);

    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.argb(0, 0, 0, 0));
        for (int j = 0; j < fishInfos.size(); j++) {
            // Sample j counts back from the newest, one column per j, and step i shifts every icon
            // i fifths of a column. For example, widthScale 90, step 2 and j = 1 give x = width −
            // 126.
            int x = (int) (getWidth() - j * DeeperView.widthScale - i / 5f
                    * DeeperView.widthScale);
            drawFish(fishInfos.get(fishInfos.size() - 1 - j), canvas, x);
        }

    }

    /**
     * 鱼控件属性设置
     * 
     * @param fishInfos
     *            绘制的鱼列表
     * @param heightScale
     *            高度比例
     * @param i
     *            移动的步数
     */
    public void drawFishs(List<FishInfo> fishInfos, float heightScale, int i) {
        // Keeps the caller's list itself, not a copy, so clean() empties that same list.
        this.fishInfos = fishInfos;
        this.heightScale = heightScale;
        this.i = i;
        this.invalidate();
    }

    float heightScale;
    /**
     * Slide step from 0 to 5; it stays null until drawFishs runs, and onDraw does not read it
     * before then because fishInfos starts empty.
     */
    Integer i;

    private void drawFish(FishInfo fishInfo, Canvas c, float x) {

        if (bitmaps != null) {
            Paint paint = new Paint();
            // Sizes outside 0 to 3 draw nothing; each label sits at the icon's top-left corner,
            // nudged right by an amount that depends on the size.
            if (fishInfo.fishSize >= 0 && fishInfo.fishSize <= 3) {
                float y = fishInfo.fishDepth * heightScale;
                c.drawBitmap(bitmaps[fishInfo.fishSize], x, y, paint);
                switch (fishInfo.fishSize) {
                case 0:
                    c.drawText(String.format("%3.1f", fishInfo.fishDepth), x,
                            y, fontPaint);
                    break;
                case 1:
                    c.drawText(String.format("%3.1f", fishInfo.fishDepth),
                            x + 3, y, fontPaint);
                    break;
                case 2:
                    c.drawText(String.format("%3.1f", fishInfo.fishDepth),
                            x + 10, y, fontPaint);
                    break;
                case 3:
                    c.drawText(String.format("%3.1f", fishInfo.fishDepth),
                            x + 2, y, fontPaint);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * The bitmaps are recycled here, so the view must not draw fish afterwards.
     */
    public void destory() {
        for (Bitmap bitmap : bitmaps) {
            bitmap.recycle();
        }

    }

    public void clean() {
        fishInfos.clear();
        this.invalidate();

    }

}
