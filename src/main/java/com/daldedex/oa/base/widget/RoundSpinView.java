/*
 * Draws bitmaps spaced evenly on a circle of radius r around (px, py), each joined to the centre
 * by a red two-pixel line. The constructor fixes every position: setupStones gives each icon an
 * angle, then computeCoordinates turns the angles into points. onDraw only paints stones whose
 * isVisible flag is set.
 */
package com.daldedex.oa.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.List;
import java.util.Random;

/**
 * 圆形分布控件
 * 
 */
public class RoundSpinView extends View {
	/**
	 * One icon on the circle: angle in degrees from the positive x axis, and x, y the icon centre
	 * in view coordinates.
	 */
	class BigStone {
		int angle;
		float x;
		float y;
		Bitmap bitmap;
		boolean isVisible = true;
	}

	private Paint mPaint = new Paint();
	private int STONE_COUNT = 0;
	private BigStone[] mStones;
	private int mPointX = 0;
	private int mPointY = 0;
	private int maxRadius = 0;
	private int minRadius = 0;
	private int mDegreeDelta;
	private Bitmap cIcons;

	public RoundSpinView(Context context, int px, int py, int r, int minRadius,
			Bitmap cbp, List<Bitmap> icons) {
		super(context);
		mPaint.setColor(Color.RED); // dot Color
		mPaint.setStrokeWidth(2); // thickness of dot
		mPointX = px;
		mPointY = py;
		this.maxRadius = r;
		this.minRadius = minRadius;

		STONE_COUNT = icons.size();
		setupStones(icons);
		computeCoordinates();
	}

	private void setupStones(List<Bitmap> icons) {
		mStones = new BigStone[STONE_COUNT];
		int degree = 0;
		// icons must not be empty, since 360 / 0 throws; integer division can leave a gap, e.g. 7
		// icons get steps of 51 degrees, the last at 306.
		mDegreeDelta = 360 / STONE_COUNT;
		for (int i = 0; i < STONE_COUNT; i++) {
			BigStone stone = new BigStone();
			stone.angle = degree;
			stone.bitmap = icons.get(i);
			degree = degree + mDegreeDelta;
			mStones[i] = stone;
		}
	}

	private void computeCoordinates() {
		Random rand = new Random();
		for (int i = 0; i < STONE_COUNT; i++) {
			BigStone stone = mStones[i];
			float size = maxRadius;
			// View y grows downward, so with centre (200, 200) and radius 100 an angle of 90 lands
			// at (200, 300), below the centre.
			stone.x = mPointX + (float) (size * Math.cos(stone.angle
					* Math.PI / 180));
			stone.y = mPointY + (float) (size * Math.sin(stone.angle
					* Math.PI / 180));
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawPoint(mPointX, mPointY, mPaint);
		for (int num = 0; num < STONE_COUNT; num++) {
			if (mStones[num].isVisible) {
				canvas.drawLine(mPointX, mPointY, mStones[num].x,
						mStones[num].y, mPaint);
				drawInCenter(canvas, mStones[num].bitmap, mStones[num].x,
						mStones[num].y);
			}
		}
	}

	// Method which draws 'bitmap' above such that center of the bitmap is at
	// ('centerX', 'centerY')
	void drawInCenter(Canvas canvas, Bitmap bitmap, float centerX, float centerY) {

		// A 40x30 bitmap centred at (100, 100) is drawn from (80, 85); for odd sizes the half-size
		// offset is rounded down.
		canvas.drawPoint(centerX, centerY,
				mPaint); // 这里绘制了一个点

		// This is a correct way to draw Bitmap centered around given coordinates
		canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, centerY
				- bitmap.getHeight() / 2, null);
	}
}
