// A stand-in for Android-Charts (cn.limc.androidcharts), written from the app's calls.
// It draws a radar chart: longitudeNum spokes of length longitudeLength from the centre, latitudeNum
// web rings, the outer one in circleBorderColor, each spoke's title at its end, and one filled
// polygon for each line of data. Values run from 0 at the centre to 10 at a spoke's end (the app
// scales every score to 0-10).
package cn.limc.androidcharts.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import cn.limc.androidcharts.series.TitleValueEntity;

public class SpiderWebChart extends View {

	private static final float MAX_VALUE = 10f;
	private static final int LINE_COLOR = Color.rgb(0x33, 0x99, 0xFF);

	private List<List<TitleValueEntity>> data;
	private int longitudeNum;
	private int latitudeNum;
	private int circleBorderColor = Color.BLACK;
	private float longitudeLength;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SpiderWebChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(List<List<TitleValueEntity>> data) {
		this.data = data;
		invalidate();
	}

	public void setLongitudeNum(int longitudeNum) {
		this.longitudeNum = longitudeNum;
		invalidate();
	}

	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
		invalidate();
	}

	public void setCircleBorderColor(int circleBorderColor) {
		this.circleBorderColor = circleBorderColor;
		invalidate();
	}

	public void setLongitudeLength(float longitudeLength) {
		this.longitudeLength = longitudeLength;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
		// the titles need room beyond the spoke ends
		float radius = Math.min(longitudeLength,
				Math.min(cx, cy) - paint.getTextSize() * 1.5f);

		// web rings, the outer one as the border
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		for (int ring = 1; ring <= latitudeNum; ring++) {
			paint.setColor(ring == latitudeNum ? circleBorderColor : Color.LTGRAY);
			canvas.drawPath(polygon(cx, cy, radius * ring / latitudeNum, null), paint);
		}
		// spokes and titles
		List<TitleValueEntity> titles = data.get(0);
		for (int i = 0; i < longitudeNum; i++) {
			double angle = angle(i);
			float x = cx + (float) (radius * Math.cos(angle));
			float y = cy + (float) (radius * Math.sin(angle));
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(cx, cy, x, y, paint);
			if (titles.get(i).getTitle() != null) {
				String title = titles.get(i).getTitle();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.DKGRAY);
				float tx = cx + (float) ((radius + paint.getTextSize() * 0.7f) * Math.cos(angle));
				float ty = cy + (float) ((radius + paint.getTextSize() * 0.7f) * Math.sin(angle));
				canvas.drawText(title, tx - paint.measureText(title) / 2, ty + paint.getTextSize() / 2, paint);
			}
		}
		// one polygon per line of values
		for (int l = 0; l < data.size(); l++) {
			Path path = polygon(cx, cy, radius, data.get(l));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(LINE_COLOR);
			paint.setAlpha(0x66);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(LINE_COLOR);
			paint.setStrokeWidth(2);
			canvas.drawPath(path, paint);
		}
	}

	/** Spoke i points at this angle, the first one straight up. */
	private double angle(int i) {
		return -Math.PI / 2 + 2 * Math.PI * i / longitudeNum;
	}

	/** The polygon through each spoke at radius, or at each value's share of radius. */
	private Path polygon(float cx, float cy, float radius, List<TitleValueEntity> values) {
		Path path = new Path();
		for (int i = 0; i < longitudeNum; i++) {
			float r = radius;
			if (values != null) {
				r = radius * values.get(i).getValue() / MAX_VALUE;
			}
			float x = cx + (float) (r * Math.cos(angle(i)));
			float y = cy + (float) (r * Math.sin(angle(i)));
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		path.close();
		return path;
	}
}
