/*
 * Draws one augmented-reality label for a location as a rounded gradient box with the title and
 * distance text, scaled by the live distance to the user. Each draw rebuilds the box in
 * makeShapeDrawable, which also stores the text position and box size; onDown reuses those for hit
 * testing, so it reflects the latest draw.
 */
package com.syvito.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import com.syvito.ar.ARLayout;
import com.syvito.ar.ARSphericalView;
import com.syvito.helper.StringHelper;

public class ARLocationView extends ARSphericalView {

	public int textColor = Color.WHITE;
	public com.syvito.common.Location dam_location;
	private Paint _textPaint = null;
	private String title;
	private String distanceText;
	private static final int WIDTH = 160;
	private static final int HEIGHT = 80;
	private static final int MARGIN_H = 20;
	private static final int MARGIN_V = 20;
	private int tleft;
	private int ttop;
	private float cx;
	private float cy;
	private int cwidth;
	private int cheight;
	
	private ARLocationView(com.syvito.common.Location _location, android.location.Location _android_location) {
		super(_android_location);
		dam_location = _location;
		// Both strings are copied once, so later changes to the location's text are not shown;
		// only the scale in draw reads the distance live.
		title = StringHelper.unnulled(dam_location.getTitle()); 
		distanceText = StringHelper.unnulled(dam_location.getDistanceToUserAsString());
	}

	public static ARLocationView create(com.syvito.common.Location _dam_location) {
		// Convert to android location
		android.location.Location android_location = new android.location.Location(_dam_location.getTitle());
		android_location.setLatitude(_dam_location.getLL().latitude);
		android_location.setLongitude(_dam_location.getLL().longitude);
		return new ARLocationView(_dam_location, android_location);
	}
	

	@Override
	public void draw(Canvas canvas) {
		ShapeDrawable square = makeShapeDrawable();
		try {
			canvas.save();
			canvas.translate(getLeft(), getTop());
			// Scale by distance to the user
			float distance = (float) dam_location.getDistanceToUser();
			if (distance > 0f) {
				final float maxDistance = 10000f;
				if (distance > maxDistance) {
					distance = maxDistance;
				}
				// Falls linearly from 1.3 near zero to 0.7 at maxDistance; e.g. 5000 gives 1.3 -
				// 0.5*0.6 = 1.0, while distances of zero or below skip scaling.
				float scale = (1.3f-((distance/maxDistance)*0.6f));
				canvas.scale(scale, scale);
			}
			// Background
			Paint p = square.getPaint();
			p.setShader(makeLinearGradient());
			square.draw(canvas);
			// Outline
			p.setStyle(Style.STROKE);
			p.setShader(null);
			p.setColor(textColor);
			p.setStrokeWidth(0.6f);
			square.draw(canvas);
			// Draw title
			Paint textPaint = getTextPaint();
			int LINE2_Y = 0;
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			textPaint.setColor(Color.DKGRAY);
			// The dark gray copy one pixel lower, with the white copy drawn over it, gives the
			// title a drop shadow.
			canvas.drawText(title, tleft, ttop + (textPaint.getFontMetrics().top/2) + 1 + LINE2_Y, textPaint);
			textPaint.setColor(Color.WHITE);
			canvas.drawText(title, tleft, ttop + (textPaint.getFontMetrics().top/2) + LINE2_Y, textPaint);
			// Draw distance
			String dtext = distanceText;
			if (ARLayout.IS_DEBUG) {
				dtext = " a:"+(getTop()+ttop)+" b:"+(textPaint.getFontMetrics().top/2+LINE2_Y);
			}
			textPaint.setTypeface(Typeface.DEFAULT);
			canvas.drawText(dtext, tleft, ttop + (textPaint.getFontMetrics().descent*2) + LINE2_Y, textPaint);
		} finally {
			canvas.restore();
		}
	}

	/**
	 * One lazily created Paint is shared by measuring and drawing, and callers change its typeface
	 * and color, so each use sets what it needs first.
	 */
	private Paint getTextPaint() {
		if (_textPaint == null) {
			_textPaint = new Paint();
			_textPaint.setColor(textColor);
			_textPaint.setAntiAlias(true);
			_textPaint.setSubpixelText(true);	
			_textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		return _textPaint;
	}

	private ShapeDrawable makeShapeDrawable() {
		ShapeDrawable square = new ShapeDrawable(
			new RoundRectShape(
					new float[] { 6,6,6,6,6,6,6,6},
					null,
					null));
		Rect textr = new Rect();
		Paint textPaint = getTextPaint();
		// Bold is set before measuring so the box width matches the bold title drawn later.
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.getTextBounds(title, 0, title.length(), textr);
		cx = 0;
		cy = 0;
		// The box is at least 50 by 25; e.g. a title 100 wide gives cwidth 100 + 2*20 = 140,
		// centred on the origin from -70 to 70.
		cwidth = Math.max(50, textr.right+MARGIN_H*2);
		cheight = Math.max(25, textr.bottom+MARGIN_V*2);
		square.setBounds(
				(int) (cx-cwidth/2),
				(int) (cy-cheight/2),
				(int) (cx+cwidth/2),
				(int) (cy+cheight/3));
		tleft = (int) (cx-textr.right/2);
		ttop = (int) (cy+textr.bottom);
		return square;
	}
	
	private Shader makeLinearGradient() {
		return new LinearGradient(
				0, 0, 0,
				Math.min(25, 40), 
				0xcc42a0bc, 0xcc207d91, 
				TileMode.CLAMP);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		int FUDGE = 5;
		int tx = (int) e.getX();
		int ty = (int) e.getY();
		// the box drawn by the label starts half its size left of and above its centre
		int ax = (int) (getLeft() + cx - cwidth/2 - FUDGE);
		int ay = (int) (getTop() + cy - cheight/2 - FUDGE);
		int aw = cwidth + 10;
		int ah = cheight + 10;
		// Feedback is requested on every down event, before the hit test decides whether it is
		// consumed.
		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, 3);
		// The hit area is the box grown by 5 on each side; e.g. cwidth 140 at getLeft 0 spans x
		// from -75 to 75.
		return (ax <= tx && ax+aw >= tx && ay <= ty && ay+ah >= ty);
	}

}
