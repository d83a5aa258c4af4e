/*
 * Draws a scrolling sonar picture of the bottom, one column per sample. newDraw queues samples in
 * fishInfos. A background DrawThread takes the oldest and newest of them and renders the previous
 * frame shifted left, plus one new column, into an offscreen bitmap that is wider than the view.
 * It then triggers five UI redraws that slide that bitmap one column left and, when the depth
 * scale changes, stretch it vertically toward the new scale. The thread, clean and cleanUpMemory
 * all lock fishInfos, and the view's own monitor parks the thread while the link is down.
 */
package cn.ixvatec.boat.deeper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.ixvatec.boat.helper.SoundPoolHelper;
import cn.ixvatec.boat.util.ConvertUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.variables.FishInfo;

/**
 * 主绘图控件
 * 
 */
@SuppressLint("DrawAllocation")
public class DeeperView extends View {
    /**
     * The frame onDraw shows; after a pass it is the same object as oldbitmap, and during the
     * slide it is replaced by vertically scaled copies of oldbitmap.
     */
    private Bitmap bitmap;
    /**
     * The unscaled frame from the latest pass, getWidth() + widthScale pixels wide and getHeight()
     * high; every scaled copy is made from it rather than from bitmap.
     */
    private Bitmap oldbitmap;

    /**
     * 用来通知外部控件刷新坐标和鱼的接口
     */
    OnUpdateCoordinateFish updateCF;
    /**
     * One sample column in pixels, 30dp, set in init; static so FishView spaces its icons by the
     * same amount.
     */
    protected static float widthScale;// 线条之间的间距
    /**
     * Pixels per metre at oldCoordinate, recomputed on each pass from the view height.
     */
    float heightScale;
    /**
     * oldCoordinate / coordinate for the current pass: below 1 when the depth range grows, so the
     * history is squashed, and above 1 when it shrinks; 5 to 8 gives 0.625.
     */
    public float coordRate;

    /**
     * updateCoordinate gets the depth in metres at the bottom edge; updateFish gets the samples on
     * screen, pixels per metre and the slide step from 0 to 5.
     */
    public interface OnUpdateCoordinateFish {
        public void updateCoordinate(float coord);

        public void updateFish(List<FishInfo> fishInfos, float heightScale, int index);
    }

    /**
     * 绘制线程，负责坐标修改和内容绘制
     */
    DrawThread drawThread;

    /**
     * 文字画笔
     */
    Paint fontPaint = null;
    /**
     * 用来画草丛颗粒的画笔
     */
    Paint stylePaint;

    /**
     * 用来画底部区域和其下方填充区域的画笔
     */
    Paint groundPaint, groundPaintL;

    /**
     * 绘制图形所需要的数据信息
     */
    public List<FishInfo> fishInfos = new ArrayList<FishInfo>();
    /**
     * 方便提取最大值,绘制坐标所需要的数据集合
     */
    public List<Float> fishBottomMax = new ArrayList<Float>();
    /**
     * 保持像素点的集合
     */
    public List<FishInfo> storeFishInfos = new ArrayList<FishInfo>();
    /**
     * 绘制图形所需要的数据的类
     */

    public FishInfoDef fishDef = null;
    /**
     * 绘图的路径
     */
    private Path pathGround = new Path();
    /**
     * Filled with the lower ground colour over the strip left empty below the history when a
     * shorter, scaled frame is drawn.
     */
    Path scalePath = new Path();

    Path pathGroundL = new Path();

    /**
     * 声音使能,如果为true,则报警
     */
    private Boolean soundEnable = true;

    /**
     * 图形绘制时是否移动
     */
    private Boolean drawMove = false;
    /**
     * 绘图线程的使能,为false时线程退出
     */
    private volatile Boolean drawflag = true;
    /**
     * 记录是第几次绘制
     */
    private Integer i = 5;
    /**
     * 更新鱼图标
     */
    Handler handle = new Handler();

    /**
     * 设置是否需要报警

     * @see cn.ixvatec.boat.helper.SoundPoolHelper
     */
    public void setSoundEnable(boolean soundEnable) {
        // Read on each static pass, so turning it off silences the alarm from the next column on.
        this.soundEnable = soundEnable;
    }

    /**
     * Only stores the attributes; the paints, widthScale and the draw thread all come from init.
     */
    public DeeperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Depth in metres at the bottom edge for the newest pass, chosen by initCoordinate;
     * oldCoordinate keeps the previous pass's value so the slide can interpolate between the two.
     */
    float coordinate = 5f;
    float oldCoordinate = 5f;

    /**
     * Picks the full-scale depth from the deepest stored bottom: below 4 gives 5, then 8, 10, 20
     * and 30, and 40 from 24 up. For example, a maximum of 7.2 falls in [6, 8) and gives 10.
     * Collections.max throws on an empty list, so this runs only right after a depth is added.
     */
    private void initCoordinate() {
        float maxBottom = Collections.max(fishBottomMax);
        if (maxBottom < 4) {
            coordinate = 5f;
        } else if (maxBottom >= 4 && maxBottom < 6) {
            coordinate = 8f;
        } else if (maxBottom >= 6 && maxBottom < 8) {
            coordinate = 10f;
        } else if (maxBottom >= 8 && maxBottom < 16) {
            coordinate = 20f;
        } else if (maxBottom >= 16 && maxBottom < 24) {
            coordinate = 30f;
        } else {
            coordinate = 40f;
        }
    }

    /**
     * Its MavClient connection state decides whether the draw thread waits.
     */
    Drone drone;

    /**
     * 内存清理,主要清理线程、释放bitmap
     */
    public void cleanUpMemory() {

        // The flag is cleared first so the woken thread sees it in both its wait check and its
        // loop test, and stops.
        drawflag = false;
        synchronized (this) {
            // Wakes the draw thread if it is parked waiting for a connection, so it can finish
            // without one.
            this.notify();
        }
        // Under the lock the draw thread holds while it draws, so no bitmap is recycled mid-pass.
        synchronized (fishInfos) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (oldbitmap != null) {
                oldbitmap.recycle();
                oldbitmap = null;
            }
        }
    }

    /**
     * 初始化控件,主要包括初始数据的设置
     * 
     * @param sph
     *            声音池
     * @param drone
     *            数据信息
     * @param updateCF
     *            内部事件,用于通知外部控件进行界面刷新
     */
    public void init(SoundPoolHelper sph, Drone drone,
            OnUpdateCoordinateFish updateCF) {
        // Stored before the thread starts, because the thread reads drone and the drawing code
        // reads sph and updateCF.
        this.updateCF = updateCF;
        this.sph = sph;
        this.drone = drone;
        fontPaint = new Paint();
        fontPaint.setColor(Color.WHITE);
        fontPaint.setStrokeWidth(3);
        fontPaint.setTextSize(24);

        groundPaint = new Paint();
        groundPaint.setStyle(Paint.Style.FILL);
        groundPaint.setColor(Color.argb(255, 238, 118, 0));
        groundPaint.setAntiAlias(true);

        groundPaintL = new Paint();
        groundPaintL.setStyle(Paint.Style.FILL);
        groundPaintL.setColor(Color.argb(255, 205, 0, 0));
        groundPaintL.setAntiAlias(true);

        stylePaint = new Paint();
        stylePaint.setStyle(Paint.Style.FILL);
        stylePaint.setAntiAlias(true);

        // Must be set before the first pass, which divides by it and passes it to FishInfoDef.
        widthScale = ConvertUtil.dip2px(getContext(), 30);

        // Started on each call, so a second init would start a second thread working on the same
        // lists.
        drawThread = new DrawThread();
        drawThread.start();

        // Shows the starting 5 m scale before any sample arrives.
        updateCF.updateCoordinate(oldCoordinate);

    }

    /**
     * Each pass turns one new sample into one column: a static render into oldbitmap, then five
     * 150 ms slide steps on the UI thread, about 800 ms per column including the first 50 ms
     * pause.
     */
    public class DrawThread extends Thread {
        @Override
        public void run() {

            while (drawflag) {
                /**
                 * 如果没有连接上,线程处于等待状态
                 */
                // Checked under the lock the CONNECTED and cleanUpMemory notifies take, so neither
                // wake-up is lost, and each pass then reads the view size and link state afresh while
                // it waits for them.
                synchronized (DeeperView.this) {
                    // After a wake-up the pass goes on without rechecking the link; the next loop
                    // turn checks it again.
                    if (drawflag && !drone.MavClient.isConnected()) {
                        try {
                            DeeperView.this.wait();
                        } catch (InterruptedException e) {

                            e.printStackTrace();
                        }
                    }

                }

                // Until the view is laid out there is no size for the bitmap or the scale, so the
                // pass is skipped.
                if (getHeight() > 0 && getWidth() > 0) {
                    /**
                     * 只保留最新的像素点用于下次绘制，以前的去除
                     */
                    synchronized (fishInfos) {
                        // A column needs a left and a right depth, so at least two samples must be
                        // queued; continue goes back to the drawflag test without sleeping.
                        if (fishInfos.size() < 2) {
                            continue;
                        }
                        // The first and last queued samples become the column's two ends, and any
                        // samples between them are dropped. The newest stays queued as the next
                        // column's left end.
                        newFishInfo = fishInfos.get(fishInfos.size() - 1);
                        oldFishInfo = fishInfos.get(0);
                        fishInfos.clear();
                        fishInfos.add(newFishInfo);
                        // Taken before initCoordinate so that this pass renders at the scale the
                        // previous frame was drawn with.
                        oldCoordinate = coordinate;
                        /**
                         * 用来寻找最大值用于坐标轴进行度量
                         */
                        fishBottomMax.add(newFishInfo.bottomDepth);
                        /**
                         * 用来记录像素点集合
                         */
                        storeFishInfos.add(newFishInfo);
                        // Keeps as many samples as fit on screen plus three. For example, width
                        // 1080 with widthScale 90 allows 12 + 3 = 15, so the 16th add drops the
                        // oldest sample. Both lists are trimmed together and stay the same length.
                        if (fishBottomMax.size() > getWidth() / widthScale + 3) {
                            fishBottomMax.remove(0);
                            storeFishInfos.remove(0);
                        }

                        initCoordinate();

                        // The new column's geometry uses the old range, because the slide below
                        // then stretches the finished frame toward the new range.
                        heightScale = getHeight() / oldCoordinate;
                        coordRate = oldCoordinate / coordinate;
                        // Must be false while draw() runs, so that onDraw takes the static branch
                        // into the offscreen canvas.
                        drawMove = false;

                        fishDef = new FishInfoDef(widthScale, heightScale,
                                newFishInfo, oldFishInfo, getWidth(), oldCoordinate);

                        // One column wider than the view: the new segment is drawn from x =
                        // getWidth() to getWidth() + widthScale, just past the visible part.
                        oldbitmap = Bitmap.createBitmap(
                                getWidth() + (int) widthScale, getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(oldbitmap);
                        // Runs onDraw on this thread against the offscreen canvas, reading the
                        // previous bitmap; on the first pass bitmap is still null, so that frame
                        // stays blank.
                        DeeperView.this.draw(canvas);

                        bitmap = oldbitmap;
                    }
                    // The step is reset before the slide flag is raised, so no UI draw pairs
                    // drawMove with a leftover step of 5.
                    i = 0;
                    drawMove = true;

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Five steps of one fifth of a column each; at step 5 the source window equals
                    // the one the next static pass copies, so the scroll does not jump.
                    while (i < 5) {
                        i++;
                        // Once cleanUpMemory clears the flag, the remaining steps neither
                        // invalidate nor sleep, so the thread ends quickly.
                        if (drawflag) {
                            DeeperView.this.postInvalidate();
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The two ends of the current column; newFishInfo's fish size also decides the alarm.
     */
    private FishInfo newFishInfo;
    private FishInfo oldFishInfo;
    private SoundPoolHelper sph;

    /**
     * 实际的view 绘制
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.argb(0, 0, 0, 0));

        if (bitmap != null) {
            /**
             * 绘制非动态的图形,每个线程包含的数据绘制一次,再进行移动处理
             */
            if (fishDef != null && drawMove == false) {
                Rect src;
                RectF dst;

                // A frame scaled taller than the view, after the range shrank, is cropped to the
                // view height; a shorter one keeps its own height and the gap below it is filled.
                if (bitmap.getHeight() >= getHeight()) {
                    // Skipping the first widthScale pixels shifts the previous frame one column
                    // left, copied 1:1 while the view width is unchanged.
                    src = new Rect((int) widthScale, 0, bitmap.getWidth(),
                            getHeight());
                    dst = new RectF(0, 0, getWidth(), getHeight());
                } else {
                    src = new Rect((int) widthScale, 0, bitmap.getWidth(),
                            bitmap.getHeight());
                    dst = new RectF(0, 0, getWidth(), bitmap.getHeight());

                    scalePath.rewind();
                    scalePath.moveTo(getWidth(), bitmap.getHeight());
                    scalePath.lineTo(getWidth(), getHeight());
                    // The fill covers only the columns that hold stored samples; for example, 6
                    // stored samples give 4 columns back from the right edge.
                    scalePath.lineTo(getWidth() - (storeFishInfos.size() - 2)
                            * widthScale, getHeight());
                    scalePath.lineTo(getWidth() - (storeFishInfos.size() - 2)
                            * widthScale, bitmap.getHeight());
                    canvas.drawPath(scalePath, groundPaintL);

                }

                canvas.drawBitmap(bitmap, src, dst, null);

                pathGround.rewind();

                Particle[] pStyles = fishDef.particleStyles;
                Particle[] oStyles = fishDef.otherGrass;

                // This local hides the step field i for the loop; the slide branch below reads the
                // field.
                int i = 0;

                // Traces the 11 bottom points from left to right and, when the column has grass,
                // puts an oval at each one.
                while (i < fishDef.bottomXs.length) {
                    if (i == 0)
                        pathGround.moveTo(fishDef.bottomXs[i],
                                fishDef.bottomYs[i]);
                    else
                        pathGround.lineTo(fishDef.bottomXs[i],
                                fishDef.bottomYs[i]);

                    if (pStyles != null) {
                        stylePaint.setColor(pStyles[i].color);
                        // The oval's box runs 2·rh right from startX and 2·rv up from startY, so
                        // the particle sits on the bottom line.
                        canvas.drawOval(
                                new RectF(pStyles[i].startX, pStyles[i].startY
                                        - pStyles[i].rv * 2, pStyles[i].startX
                                        + pStyles[i].rh * 2, pStyles[i].startY),
                                stylePaint);
                    }

                    i++;
                }

                if (oStyles != null) {
                    for (int j = 0; j < oStyles.length; j++) {
                        stylePaint.setColor(oStyles[j].color);
                        canvas.drawOval(new RectF(oStyles[j].startX,
                                oStyles[j].startY - oStyles[j].rv * 2,
                                oStyles[j].startX + oStyles[j].rh * 2,
                                oStyles[j].startY), stylePaint);
                    }
                }
                // With a usable lower boundary, an orange band is closed between the bottom line
                // and that boundary, and red fills from the boundary down to the view's bottom;
                // otherwise red fills straight down from the bottom line.
                if (fishDef.oldBottonL > 0.0f && fishDef.newBottomL >= 0f) {
                   
                    pathGroundL.rewind();

                    pathGround.lineTo(
                            fishDef.bottomXs[fishDef.bottomXs.length - 1],
                            fishDef.newBottomL);
                    pathGround.lineTo(fishDef.bottomXs[0], fishDef.oldBottonL);
                    pathGround.close();
                    canvas.drawPath(pathGround, groundPaint);

                    pathGroundL.moveTo(fishDef.bottomXs[0], fishDef.oldBottonL);
                    pathGroundL.lineTo(fishDef.bottomXs[0], getHeight());
                    pathGroundL.lineTo(
                            fishDef.bottomXs[fishDef.bottomXs.length - 1],
                            getHeight());
                    pathGroundL.lineTo(
                            fishDef.bottomXs[fishDef.bottomXs.length - 1],
                            fishDef.newBottomL);
                    pathGroundL.close();
                    canvas.drawPath(pathGroundL, groundPaintL);
                } else {
                    pathGround.lineTo(
                            fishDef.bottomXs[fishDef.bottomXs.length - 1],
                            getHeight());
                    pathGround.lineTo(fishDef.bottomXs[0], getHeight());
                    pathGround.close();
                    canvas.drawPath(pathGround, groundPaintL);
                }

                // Posted through the Handler, which runs it on the thread that created the view,
                // since this branch runs on the draw thread; step 0 tells the fish view the column
                // is unshifted.
                handle.post(new Runnable() {

                    @Override
                    public void run() {
                        updateCF.updateFish(storeFishInfos, getHeight()
                                / oldCoordinate, 0);
                    }
                });

                /**
                 * 根据提供的鱼的大小,提供报警
                 */
                if (soundEnable && newFishInfo.fishSize >= 0
                        && newFishInfo.fishSize <= 3) {
                    // Fish sizes 0 to 3 are the ones FishView draws, and the alarm sounds at most
                    // once per column.
                    sph.soundFish();
                }
            }

            /**
             * 绘制动态移动效果的图形
             */
            if (drawMove) {
                /**
                 * 绘制坐标轴变形
                 */
                if (oldCoordinate != 0 && coordRate != 1) {
                    // Only a change of scale is animated: the frame is stretched from the old
                    // height toward the new one over five steps. For example, coordRate 0.625 at
                    // step 2 gives 1 − 0.375 × 2/5 = 0.85.
                    Matrix matrix = new Matrix();

                    // Scaled from the pass's unscaled bitmap to step i's height, so a redraw at the
                    // same step scales to the same height.
                    matrix.postScale(1.0f, 1 - (1 - coordRate) * this.i / 5);
                    Log.i("textLog", "放大前bitmap.getHeight()" + bitmap.getHeight());
                    bitmap = Bitmap.createBitmap(oldbitmap, 0, 0, oldbitmap
                            .getWidth(), oldbitmap.getHeight(), matrix, true);

                    // The axis label moves in the same steps; 5 to 8 m at step 2 shows 6.2 m.
                    updateCF.updateCoordinate(oldCoordinate
                            + (coordinate - oldCoordinate) * this.i / 5f);
                }
                // Fish icons use the interpolated pixels per metre and shift by the same step.
                updateCF.updateFish(storeFishInfos, getHeight()
                        / (oldCoordinate + (coordinate - oldCoordinate)
                                * this.i / 5f),
                        this.i);

                Rect src;
                RectF dst;

                if (bitmap.getHeight() >= getHeight()) {
                    // The source window starts i fifths of a column in and always spans the bitmap
                    // width minus one column. For example, widthScale 90 at step 2 starts at 36.
                    src = new Rect((int) (widthScale / 5 * i), 0, bitmap
                            .getWidth()
                            + (int) (widthScale / 5 * i) - (int) widthScale,
                            getHeight());
                    dst = new RectF(0, 0, getWidth(), getHeight());
                    canvas.drawBitmap(bitmap, src, dst, null);
                } else {
                    src = new Rect((int) (widthScale / 5 * i), 0, bitmap
                            .getWidth()
                            + (int) (widthScale / 5 * i) - (int) widthScale,
                            bitmap.getHeight());
                    dst = new RectF(0, 0, getWidth(), bitmap.getHeight());

                    scalePath.rewind();
                    scalePath.moveTo(getWidth(), bitmap.getHeight());
                    scalePath.lineTo(getWidth(), getHeight());
                    // The fill moves left by the same fraction as the frame, so it stays under the
                    // moving columns.
                    scalePath.lineTo(getWidth() - (storeFishInfos.size() - 2)
                            * widthScale - widthScale * i / 5f, getHeight());
                    scalePath.lineTo(getWidth() - (storeFishInfos.size() - 2)
                            * widthScale - widthScale * i / 5f, bitmap
                            .getHeight());
                    canvas.drawPath(scalePath, groundPaintL);

                }
                canvas.drawBitmap(bitmap, src, dst, null);
            }
        }
    }

    /**
     * Queues a copy of the drone's current sample under the list's lock; the draw thread consumes
     * it on its next pass.
     */
    public void newDraw(Drone drone) {
        synchronized (fishInfos) {
            fishInfos.add(drone.fishInfo.clone());
        }
    }

    /**
     * 移除绘图区域的所有信息
     */
    public void clean() {
        // Under the lock the draw thread holds while it updates the lists and draws.
        synchronized (fishInfos) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (oldbitmap != null) {
                oldbitmap.recycle();
                oldbitmap = null;
            }
            // Both lists are emptied together, so the history and the depth scale restart from the
            // next samples.
            storeFishInfos.clear();
            fishBottomMax.clear();
        }
        // With bitmap null, the redraw shows nothing until the next pass renders a new frame.
        this.invalidate();
    }
}
