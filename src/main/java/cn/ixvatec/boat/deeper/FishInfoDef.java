/*
 * Builds the geometry of one sonar column from an old and a new sample: 11 bottom points spanning
 * x from width to width + widthScale, a lower boundary depth at each end, and grass particles when
 * bottomStyle is below 100. Every y value is metres times heightScale, so the caller fixes the
 * scale.
 */
package cn.ixvatec.boat.deeper;

import android.graphics.Color;

import org.britevel.core.drone.variables.FishInfo;

public class FishInfoDef {
    public FishInfo fishInfo;
    /**
     * 控件需要绘制的数据,由系统经过比例参数修正过
     */
    public float[] bottomYs, bottomXs;
    public Particle[] particleStyles;
    public float fishDepthY;
    /**
     * Lower ground boundary at each end, (256 − bottomStyle) / coord × 3 pixels below the bottom;
     * style 56 at coord 5 lies 120 px lower.
     */
    public float oldBottonL, newBottomL;
    public Particle[] otherGrass;
    public float coord;

    public FishInfoDef(float widthScale, float heightScale,
            FishInfo newfishInfo, FishInfo oldFishInfo, float width, float coord) 
    {
        fishInfo = newfishInfo;
        this.coord = coord;

        fishDepthY = newfishInfo.fishDepth * heightScale;

        bottomYs = new float[11];
        bottomXs = new float[11];
        if (newfishInfo.bottomStyle < 100) {
            particleStyles = new Particle[11];
        }
        bottomYs[0] = oldFishInfo.bottomDepth * heightScale;
        bottomYs[10] = newfishInfo.bottomDepth * heightScale;
        oldBottonL = bottomYs[0] + (256 - oldFishInfo.bottomStyle) / coord * 3f;
        newBottomL = bottomYs[10] + (256 - newfishInfo.bottomStyle) / coord
                * 3f;
        for (int i = 0; i < bottomYs.length; i++) {
            // Steps of widthScale / 10, so point 0 sits at width and point 10 at width +
            // widthScale.
            bottomXs[i] = i * 3 * widthScale / 30f+width;
            // A straight line from the old depth at point 0 to the new depth at point 10. Jitter
            // of up to ±3 px is added next, including at both ends.
            float original = (bottomYs[10] - bottomYs[0]) / widthScale
                    * (bottomXs[i]-width - widthScale)
                    + bottomYs[10];
            bottomYs[i] = (float) (original + Math.random() * 3.0 - Math
                    .random() * 3.0);
            if (newfishInfo.bottomStyle < 100) {
                particleStyles[i] = new Particle(Color.argb(85, 0, 255, 0),
                        (int) (6 + Math.random() * 6), (int) (3 + Math
                                .random() * 3), bottomXs[i], bottomYs[i] + 3f);
            }

        }
        if (newfishInfo.bottomStyle < 100) {
            // Adds one to nine extra particles across the column, with y between 10 px and the
            // jittered left bottom plus 10 px.
            otherGrass = new Particle[(int) (Math.random() * 9) + 1];
            for (int i = 0; i < otherGrass.length; i++) {
                otherGrass[i] = new Particle(Color.argb(85, 0, 255, 0),
                        (int) (3 + Math.random() * 3), (int) (3 + Math
                                .random() * 3), (float) (bottomXs[0] + widthScale
                                * Math.random()),
                        (float) (bottomYs[0] * Math.random() + 10));
            }

        }
    }
}
