/*
 * Draws a scrolling depth chart. Each newDraw call appends a copy of the drone's FishInfo, and
 * onDraw plots the samples right to left from the newest. It fills a textured ground shape down to
 * each bottom depth and places fish and grass bitmaps. init must run before measuring and drawing:
 * it builds the paints, supplies the sound helper, and sets the column width widthScale that
 * onMeasure turns into the sample limit sizeNum.
 */
package cn.ixvatec.boat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.ixvatec.boat.R;
import cn.ixvatec.boat.helper.SoundPoolHelper;
import cn.ixvatec.boat.util.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.variables.FishInfo;

public class ImageFishView extends ImageView {
	int width = -1 ,height = -1;
	Paint fontPaint = null , groundPaint = null;
	
	public List<FishInfo> fishInfos = new ArrayList<FishInfo>();
	
	private Path pathGround = new Path();
	
	SoundPoolHelper sph;
	
	public ImageFishView(Context context, AttributeSet atts) {
		super(context ,atts);
	}

	CornerPathEffect cornerPathEffect;
	
	/**
	 * Recycles all six bitmaps; after this they can no longer be drawn.
	 */
	public void cleanUpMemory(){
		for(Bitmap b: bitmaps){
			b.recycle();
		}
	}
	
	
	public void init(SoundPoolHelper sph) {
		this.sph = sph;
		fontPaint = new Paint();
		fontPaint.setColor(Color.WHITE);
		fontPaint.setStrokeWidth(3);
		fontPaint.setTextSize(24);


		cornerPathEffect = new CornerPathEffect(ConvertUtil.dip2px(getContext(), 10));
		
		groundPaint = new Paint();
		groundPaint.setStyle(Paint.Style.FILL);
		
		int startColor = Color.argb(200, 231, 165, 0);
		
		int endColor = Color.argb(200, 39, 77, 23);
		
		Log.i("myLog height", "height=="+height);
		// The gradient spans y 0 to 500, and CLAMP keeps the end color below that; DARKEN takes
		// the darker of gradient and ground texture at each pixel.
		LinearGradient linearGradient = new LinearGradient(0, 0, 0, 500, startColor, endColor, Shader.TileMode.CLAMP);
		
		BitmapShader bitmapShader = new BitmapShader(bitmaps[5], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		
		
		groundPaint.setShader(new ComposeShader(linearGradient, bitmapShader, PorterDuff.Mode.DARKEN));
		
		groundPaint.setPathEffect(cornerPathEffect);
		groundPaint.setAntiAlias(false); 
		
		widthScale = ConvertUtil.dip2px(getContext(), 30);
	}
	
	private boolean soundEnable = true;
	
	
	/**
	 * Indices 0–3 match FishInfo.fishSize, 4 is grass and 5 is the ground texture; they are
	 * decoded as the view is constructed.
	 */
	public Bitmap[] bitmaps={BitmapFactory.decodeResource(getResources(), R.drawable.ic_small_fish),
			BitmapFactory.decodeResource(getResources(), R.drawable.ic_mid_fish),
			BitmapFactory.decodeResource(getResources(), R.drawable.ic_big_fish),
			BitmapFactory.decodeResource(getResources(), R.drawable.ic_lot_fish),
			BitmapFactory.decodeResource(getResources(), R.drawable.ic_grass),
			BitmapFactory.decodeResource(getResources(), R.drawable.ic_ground_texture)};
	
	public void setSoundEnable(boolean isEnable){
		soundEnable = isEnable;
	}
	float widthScale;
	boolean isNew;
	int sizeNum;
	float heightScale;
	
	public void onDraw(Canvas c){
		c.drawColor(Color.argb(150, 0, 0, 0));
		
		int size = fishInfos.size();
		if(size < 2) {
			return;
		}else{
			pathGround.rewind();

			FishInfo finshInfo = fishInfos.get(size-1);
			
			// The newest sample sits in column sizeNum-1 and each older one a column to its left;
			// bottom depths below the view are clamped to its bottom edge.
			float x = (sizeNum-1)*widthScale; 
			float y = (finshInfo.bottomDepth*heightScale);
			
			if(y > height){
				y = height;
			}
			pathGround.moveTo(x, y);
			
			setFishPicture(finshInfo, c, x ,true);
			setGrass(finshInfo, c, x, y);
			
			
			int beginIndex = 2;
			for(int i = fishInfos.size()-2 ; i>=0 ; i--){
				FishInfo finshInfo1 = fishInfos.get(i);
				
				x = (sizeNum-beginIndex)*widthScale; 
				y = (finshInfo1.bottomDepth*heightScale);
				
				if(y > height){
					y = height;
				}
				pathGround.lineTo(x,y);
				
				setFishPicture(finshInfo1,c, x,false);
				setGrass(finshInfo1, c, x, y);
				
				beginIndex++;
			}
			
			// Closes the ground along the bottom edge. With 3 samples, sizeNum 14 and widthScale
			// 90, the points run 1170, 1080, 990, then (990, height) and (1260, height) back to
			// the start.
			pathGround.lineTo((sizeNum-(beginIndex-1))*widthScale,height);
			pathGround.lineTo(sizeNum*widthScale,height);
			pathGround.close();
			
			c.drawPath(pathGround, groundPaint);
		}
	}
	
	
	
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		
		// Adds two columns beyond what fits; width 1080 and widthScale 90 give 14.
		sizeNum = (int) (width/widthScale)+2;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void newDraw(Drone drone,int coordinate, boolean isdevolp){
		synchronized (this) {
			// Height 400 with coordinate 30 gives 13.33 pixels per unit.
			heightScale = (float) height/coordinate;
			FishInfo fi = drone.fishInfo.clone(); 
			fishInfos.add(fi);
			isNew = true;
			// Keeps at most sizeNum samples by dropping the oldest; isdevolp suppresses the
			// redraw.
			if(fishInfos.size() > sizeNum){
				fishInfos.remove(0);
			}
			if(!isdevolp && fishInfos.size() >= 2){
				invalidate();
			}
				
		}
	}
	
	public void setFishPicture(FishInfo fishInfo ,Canvas c, float x, boolean isLast){
		Paint paint =new Paint();
		// Sizes outside 0–3 have no bitmap, so nothing is drawn for them.
		if(fishInfo.fishSize < 0 || fishInfo.fishSize > 3){
			return;
		}
		if(isLast && isNew){
			// Only the newest sample plays a sound, and only on the first draw after it arrived,
			// so each sample sounds once.
			isNew = false;
			if(soundEnable){
				sph.soundFish();
			}
		}
		// The label's baseline is the bitmap's top edge and shows one decimal, e.g. 12.34 gives
		// "12.3".
		float y = fishInfo.fishDepth*heightScale; 
		c.drawBitmap(bitmaps[fishInfo.fishSize], x,y, paint);
		
		// depth label, shifted per fish bitmap
		switch (fishInfo.fishSize) {
		case 0:
			c.drawText(String.format("%3.1f",fishInfo.fishDepth), x, y, fontPaint);
			break;
		case 1:
			c.drawText(String.format("%3.1f",fishInfo.fishDepth), x+3, y, fontPaint);
			break;
		case 2:
			c.drawText(String.format("%3.1f",fishInfo.fishDepth),x+10, y,fontPaint);
			break;
		case 3:
			c.drawText(String.format("%3.1f",fishInfo.fishDepth), x+2, y, fontPaint);
			break;
		default:
			break;
		}
		
	}
	
	public void setGrass(FishInfo fishInfo ,Canvas c, float x, float y){
		// Only bottomStyle 0 gets grass, centred on x with its lower edge on the ground line.
		if(fishInfo.bottomStyle == 0){
			c.drawBitmap(bitmaps[4], x-(bitmaps[4].getWidth()/2), y-bitmaps[4].getHeight(), new Paint());
		}
	}
	
}
