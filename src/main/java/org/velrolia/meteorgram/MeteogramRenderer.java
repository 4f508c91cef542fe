/*
 * Draws a meteogram onto a given Canvas: a dark background, midnight lines, temperature bars and
 * labels, precipitation bars, an hour axis, a row of weather icons, the location name and, when
 * there is a left column, the current temperature and icon. The constructor does all the layout
 * work. It finds the forecast hour that matches the current clock hour, picks the first visible
 * hour and how many hours fit, and works out the spacing, icon size and vertical bands. It sets
 * forecast to null when the data is empty or too short, and most drawing steps then return early.
 * draw() runs the steps in a fixed order, so later layers paint over earlier ones.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;

import java.util.Calendar;
import java.util.Map;

import org.velrolia.meteorgram.common.MeteogramParameter;

public class MeteogramRenderer {

	private Context context;
	private Canvas canvas;
	private float scale;
	private ForecastData forecast;
	private Map icons;
	private UserLocation location;
	private AppState settings;

	private int width;
	private int height;
	/**
	 * Index of the forecast hour equal to the current hour, or null when no hour matches.
	 */
	private Integer currentIndex;

	private final int bottomY;
	private final int leftMargin;
	private final int topMargin;
	private int forecastLength;

	private float[] temperatures;
	/**
	 * First forecast index shown; at most 14 hours before now are kept on the left.
	 */
	private int startOffset;
	/**
	 * Number of hourly points drawn, counted from startOffset.
	 */
	private int visibleCount;
	/**
	 * horizontal distance between two consecutive hours
	 */
	private float hourSpacing;
	/**
	 * X of the last visible hour; plotWidth is the span from leftMargin to here.
	 */
	private int plotRight;
	private int plotWidth;

	/**
	 * Number of icon slots, each iconStep pixels wide, that fit right of leftMargin.
	 */
	private int iconCount;
	private int iconStep;

	private int iconHeight;
	/**
	 * Top of the graph area, below the icon row.
	 */
	private int plotTop;
	/**
	 * Baseline of the precipitation bars, one pixel above the axis line.
	 */
	private int precipBottom;

	/**
	 * Half of precipBottom; a bar at the full precipitation scale reaches up to this y.
	 */
	private int precipMid;
	private int gridColor;
	private Paint linePaint;
	private int shortTick;
	private int longTick;
	private Paint markerPaint;

	private float textSize;


	public MeteogramRenderer(Context context, Canvas canvas, float scale, ForecastData forecast, Map icons, UserLocation location, AppState settings) {
		super();
		this.canvas = canvas;
		this.scale = scale;
		this.forecast = forecast;
		this.icons = icons;
		this.location = location;
		this.settings = settings;
		this.context = context;
		this.width = canvas.getWidth();
		this.height = canvas.getHeight();
		// Canvases under 250 px high get smaller text.
		textSize = scale *10;
		if (height < 250){
			textSize = scale * 8;
		}
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(textSize);
		p.setTextAlign(Align.LEFT);

		Rect bounds = new Rect();
		p.getTextBounds("X", 0, 1, bounds);
		// Leaves room under the axis for one line of hour labels plus 10*scale.
		bottomY = (int) (height - bounds.height() - scale * 10);
		// The left column for the current temperature exists only on wide canvases: with scale 2
		// and width 600, 600 > 500, so leftMargin is 100.
		if (width > scale * 250) {
			leftMargin = (int) (scale * 50);
		} else {
			leftMargin = 0;
		}
		topMargin = (int) (scale*2);

		currentIndex = null;

		if (forecast != null) {
			if (forecast.getForecastLength() == 0 || forecast.getWeatherIconNames() == null || forecast.getWeatherIconNames().length == 0) {
				this.forecast = null;
			}
		}
		if (this.forecast != null) {
			forecastLength = forecast.getForecastLength();

			// c is the current time cut to the whole hour. Forecast hours are compared against it,
			// so a match needs the forecast start to fall on a whole hour.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			Calendar baseCal = Calendar.getInstance();

			for (int i = 0; i < forecastLength; i++) {
				baseCal.setTime(forecast.getForecastTime());
				baseCal.add(Calendar.HOUR_OF_DAY, i);
				if (baseCal.equals(c)) {
					currentIndex = i;
					break;
				}
			}

			startOffset = 0;
			if (currentIndex != null) {
				// With currentIndex 20, startOffset is 14, so 14 past hours stay visible. With
				// currentIndex 3, the plot starts at the first forecast hour.
				startOffset = Math.min(currentIndex, 14);
			}
			visibleCount = forecastLength - startOffset;

			// Fewer than 5 hours cannot form a useful chart, so nothing data-driven is drawn.
			if (visibleCount < 5) {
				this.forecast = null;
			} else {
				// Spreads the hours across the plot width: width 480, leftMargin 100 and 39 hours
				// give 381/38 ≈ 10.0 px. Below 4*scale the spacing is clamped and fewer hours are
				// shown: scale 2, width 300, no margin, 100 hours gives 3.04 < 8, so spacing 8 and
				// visibleCount 301/8 = 37.
				hourSpacing = (float) (width  - leftMargin + 1) / (visibleCount - 1);
				if (hourSpacing < 4 * scale) {
					hourSpacing = 4 * scale;
					visibleCount = (int) ((width  - leftMargin + 1) / hourSpacing);
				}
				plotRight = (int) (leftMargin + (visibleCount - 1) * hourSpacing);
				plotWidth = plotRight - leftMargin + 1;

				float needIconWidth = 15 * scale;
				// No icon slot fits on a very narrow canvas, and the chart is dropped.
				iconCount = (int) ((width  - leftMargin + 1) / needIconWidth);
				if (iconCount == 0) {
					this.forecast = null;
				} else {
					iconStep = (int) needIconWidth;
					// Icon height follows the aspect ratio of the first bitmap in the map:
					// iconStep 30 and a 64x48 bitmap give 30*48/64 = 22.
					Bitmap sampleIcon = (Bitmap) icons.values().iterator().next();

					iconHeight = (int) (((float) iconStep * sampleIcon.getHeight()) / sampleIcon.getWidth());
					/** minimum gap between icons and graph */
					plotTop = (int) (topMargin + iconHeight + 4f * scale);
					precipBottom = bottomY - 1;

					precipMid = precipBottom / 2;

					// Copy of the visible slice of temperatures, used for the bars and labels.
					temperatures = new float[visibleCount];
					System.arraycopy(forecast.getParameterValues().get(MeteogramParameter.TEMPERATURE), startOffset, temperatures, 0, visibleCount);

				}
			}
		}

		shortTick = (int) (4 * scale);
		longTick = (int) (12 * scale);

		markerPaint = new Paint();
		markerPaint.setColor(0x8000FF00);
		markerPaint.setStyle(Style.FILL_AND_STROKE);
		markerPaint.setAntiAlias(true);

		gridColor = 0xFFB8D6F5;
		linePaint = new Paint();
		linePaint.setColor(gridColor);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeCap(Cap.ROUND);

		linePaint.setStrokeWidth(0f);

	}

	/**
	 * Draws only when there is a left column. It shows the rounded current temperature, or "--"
	 * when no forecast hour matches now, and above it the matching weather icon.
	 */
	private void drawCurrentTemperature() {
		if (forecast == null || leftMargin == 0) {
			return;
		}
		String tempText;
		if (currentIndex != null) {
			tempText = Math.round(forecast.getParamValue(currentIndex, MeteogramParameter.TEMPERATURE)) + " \u00B0C";
		} else {
			tempText = "-- \u00B0C";
		}
		Paint tempPaint = new Paint();
		tempPaint.setTextSize(scale * 12);
		tempPaint.setTypeface(Typeface.DEFAULT_BOLD);
		tempPaint.setColor(Color.WHITE);
		tempPaint.setTextAlign(Align.CENTER);
		tempPaint.setAntiAlias(true);
		canvas.drawText(tempText, leftMargin / 2, bottomY / 2 + 20 * scale, tempPaint);
		if (currentIndex != null) {
			// The icon list can be coarser than the hourly data, so the hour index is scaled: with
			// 48 hours, 16 icons and currentIndex 20, 16*20/48 = 6.67 gives icon 6.
			int icnIndex = (int) ((forecast.getWeatherIconNames().length * (float) currentIndex) / forecastLength);
			Bitmap icon = (Bitmap) icons.get(forecast.getWeatherIconNames()[icnIndex]);
			Rect iconRectSRC = new Rect(0, 0, icon.getWidth() - 1, icon.getHeight() - 1);
			float iconSize = 16 * scale;
			float iconWidth = icon.getWidth() * iconSize / icon.getHeight();
			float iconCenterX = leftMargin / 2;
			float iconCenterY = (int) (bottomY / 2 - iconSize / 2);
			Rect iconRectDST = new Rect((int) (iconCenterX - iconWidth / 2), (int) (iconCenterY - iconSize / 2), (int) (iconCenterX + iconWidth / 2), (int) (iconCenterY + iconSize / 2));

			// Pushes the icon down so its top stays at least 2*scale from the canvas edge.
			if (iconRectDST.top < 2 * scale) {
				int delta = (int) (2 * scale) - iconRectDST.top;
				iconRectDST.offset(0, delta);
			}
			canvas.drawBitmap(icon, iconRectSRC, iconRectDST, null);

		}
	}

	/**
	 * Draws a vertical line at each visible hour whose HOUR_OF_DAY is 0. The gradient fades from
	 * half-opaque at the axis to transparent at plotTop.
	 */
	private void drawMidnightLines() {
		if (forecast == null) {
			return;
		}
		Paint p = new Paint();
		LinearGradient grad = new LinearGradient(0, bottomY, 0, plotTop, 0x80B8D6F5, 0x00B8D6F5, TileMode.CLAMP);
		p.setShader(grad);
		Calendar c = Calendar.getInstance();
		c.setTime(forecast.getForecastTime());
		c.add(Calendar.HOUR_OF_DAY, startOffset);
		for (int n = 0; n < visibleCount; n++) {
			int h = c.get(Calendar.HOUR_OF_DAY);
			int x = (int) (leftMargin + hourSpacing * n);
			if (h == 0) {
				canvas.drawLine(x, plotTop, x, bottomY, p);
			}
			c.add(Calendar.HOUR_OF_DAY, 1);

		}
	}


	private void drawWeatherIcons() {
		if (forecast == null) {
			return;
		}

		// Maps the visible hour range onto icon indices: forecastLength 48, 16 icons, startOffset
		// 14 and 34 visible hours give startIndex 4 (14/48*16 = 4.67) and endIndex 15 (47/48*16).
		// That is 12 icons. With 20 slots, slot n uses icon 4 + 0.6n, clamped to the last icon.
		int startIndex = (int) ((float) startOffset / forecastLength * forecast.getWeatherIconNames().length);
		int endIndex = (int) ((float) (startOffset + visibleCount - 1) / forecastLength * forecast.getWeatherIconNames().length);
		int iconsLength = endIndex - startIndex + 1;

		for (int n = 0; n < iconCount; n++) {
			int dstLeft = leftMargin + iconStep * n;
			int index = (int) Math.min(startIndex + (float) iconsLength / iconCount * n, forecast.getWeatherIconNames().length - 1);
			Bitmap icon = (Bitmap) icons.get(forecast.getWeatherIconNames()[index]);
			Rect iconRectSRC = new Rect(0, 0, icon.getWidth() - 1, icon.getHeight() - 1);
			Rect iconRectDST = new Rect(dstLeft, topMargin, dstLeft + iconStep - 1, topMargin + iconHeight - 1);
			canvas.drawBitmap(icon, iconRectSRC, iconRectDST, null);
		}
	}

	/**
	 * Passes the points and visible temperatures to ChartRenderer.drawValueLabels with a formatter
	 * that rounds to whole degrees.
	 */
	private void drawTemperatureGraph(Point[] pts, float[] tts) {

		ChartRenderer renderer = new ChartRenderer(canvas, scale);
		renderer.drawValueLabels(canvas, pts, tts, leftMargin, plotRight, null, new FloatFormatter() {
			@Override
			public String format(float value) {
				return String.valueOf(Math.round(value));
			}
		}, textSize);

	}

	/**
	 * Tries the full location text first, then the shorter name, then an empty string, whichever
	 * first fits within width - leftMargin. The dark stroke is drawn before the white fill, so the
	 * outline sits behind the text.
	 */
	private void drawLocationName() {
		if (location == null) {
			return;
		}
		Paint p = new Paint();
		p.setTextSize(textSize);
		p.setAntiAlias(true);
		p.setTextAlign(Align.RIGHT);
		p.setColor(Color.WHITE);
		Paint shadow = new Paint();
		shadow.setStyle(Style.STROKE);
		shadow.setStrokeWidth(2 * scale);
		shadow.setTextSize(textSize);
		shadow.setAntiAlias(true);
		shadow.setTextAlign(Align.RIGHT);
		shadow.setColor(0xA0000000);
		String locName = location.getLocationText();
		Rect viewportW = new Rect();
		shadow.getTextBounds(locName, 0, locName.length(), viewportW);
		if (viewportW.width() > width - leftMargin) {
			locName = location.getName();
			shadow.getTextBounds(locName, 0, locName.length(), viewportW);
			if (viewportW.width() > width - leftMargin) {
				locName = "";
			}
		}
		canvas.drawText(locName, width - 4 * scale, bottomY - 4 * scale, shadow);
		canvas.drawText(locName, width - 4 * scale, bottomY - 4 * scale, p);
	}

	private Point[] computeTemperaturePoints() {
		if (forecast == null) {
			return null;
		}

		// The temperature scale always spans at least 0 to 20 degrees. The lowest value sits at
		// 80% of the band, and 20*scale is kept free at the top for labels.
		int tempRangeB = (int) (plotTop + (bottomY - 1 - plotTop) * 0.80);

		Point[] pts = new Point[visibleCount];

		float tempMax = forecast.max(MeteogramParameter.TEMPERATURE);
		if (tempMax < 20) {
			tempMax = 20;
		}
		float tempMin = forecast.min(MeteogramParameter.TEMPERATURE);
		if (tempMin > 0) {
			tempMin = 0;
		}
		float range = tempMax - tempMin;

		// Example: plotTop 40, bottomY 240, scale 1 gives tempRangeB 199. With min -5 and max 15
		// (raised to 20), the range is 25 and k = 139/25 = 5.56. zeroY is then 199 - 5*5.56 ≈ 171,
		// and a 10 degree hour lands at 199 - 15*5.56 ≈ 115.
		float temperatureK = (tempRangeB - plotTop - 20 * scale) / range;
		int zeroY = (int) (tempRangeB + (tempMin * temperatureK));
		float[] pValues = forecast.getParameterValues().get(MeteogramParameter.TEMPERATURE);
		for (int n = 0; n < visibleCount; n++) {
			int value = n + startOffset;
			int x = (int) (leftMargin + hourSpacing * n);
			int y = (int) (tempRangeB - (pValues[value] - tempMin) * temperatureK);

			pts[n] = new Point(x, y);
		}

		Paint posPaint = new Paint();
		LinearGradient posGrad = new LinearGradient(0, (plotTop + bottomY - 1) / 2, 0, bottomY - 1, 0xFFFF6600, 0x50FF6600, TileMode.CLAMP);
		posPaint.setShader(posGrad);
		posPaint.setStyle(Style.FILL);

		Paint negPaint = new Paint();
		// The cold gradient starts at zeroY, the height of 0 degrees, which is also passed to
		// drawRangeBars with both paints.
		LinearGradient negGrad = new LinearGradient(0, zeroY, 0, bottomY - 1, 0xFF70CBFF, 0x5070CBFF, TileMode.CLAMP);
		negPaint.setShader(negGrad);
		negPaint.setStyle(Style.FILL);

		ChartRenderer chart = new ChartRenderer(canvas, this.scale);
		chart.drawRangeBars(plotTop, bottomY - 1, leftMargin, width - 1, zeroY, pts, temperatures, posPaint, negPaint);
		return pts;

	}

	private void drawTimeAxis() {

		if (forecast == null) {
			return;
		}

		Calendar c = Calendar.getInstance();
		c.setTime(forecast.getForecastTime());
		c.add(Calendar.HOUR_OF_DAY, startOffset);

		Paint px = new Paint();
		px.setColor(gridColor);

		Paint p = new Paint();
		p.setColor(gridColor);
		p.setTextSize(textSize);
		p.setTextAlign(Align.LEFT);
		p.setAntiAlias(true);
		p.setColor(gridColor);

		// A triangle under the axis marks the current hour. It is skipped when the current hour is
		// already the first visible one. Its height m is the space under the axis less 4*scale.
		if (currentIndex != null && currentIndex != startOffset) {
			int xMark = (int) (leftMargin + hourSpacing * (currentIndex - startOffset));
			int yMark = bottomY;

			Path path = new Path();
			int m = (int) (height - bottomY - 4 * scale);

			path.moveTo(xMark, yMark);
			path.lineTo(xMark + m / 2, yMark + m);
			path.lineTo(xMark - m / 2, yMark + m);
			path.close();

			canvas.drawPath(path, markerPaint);
		}

		canvas.drawLine(leftMargin, bottomY, plotRight, bottomY, linePaint);
		// Midnight gets a line down to the canvas bottom, every sixth hour a long tick, and other
		// hours a short tick. Hours 0, 6, 12 and 18 also get a text label.
		for (int n = 0; n < visibleCount; n++) {
			int h = c.get(Calendar.HOUR_OF_DAY);
			int x = (int) (leftMargin + hourSpacing * n);
			if (h == 0) {
				canvas.drawLine(x, bottomY, x, height, linePaint);
			} else {
				if ((h % 6) == 0) {
					canvas.drawLine(x, bottomY, x, bottomY + longTick, linePaint);
				} else {
					canvas.drawLine(x, bottomY, x, bottomY + shortTick, linePaint);
				}

			}
			if ((h % 6) == 0) {
				canvas.drawText(String.valueOf(h), x + 2 * scale, bottomY + shortTick + textSize, p);
			}
			c.add(Calendar.HOUR_OF_DAY, 1);
		}

	}

	/**
	 * Layer order matters: the background goes first, then midnight lines, temperature bars,
	 * precipitation, labels, axis, icons, and finally the name and current temperature on top.
	 */
	public void draw() {
		Paint bgPaint = new Paint();
		bgPaint.setColor(0x80000000);
		bgPaint.setStyle(Style.FILL);
		canvas.drawRect(0, 0, width, height, bgPaint);

		drawMidnightLines();
		Point[] pts = computeTemperaturePoints();
		drawPrecipitation();
		if (pts != null) {
			drawTemperatureGraph(pts, temperatures);

		}
		drawTimeAxis();
		drawWeatherIcons();
		drawLocationName();
		drawCurrentTemperature();

	}

	protected void drawPrecipitation() {
		if (forecast == null) {
			return;
		}

		Paint precPaint = new Paint();
		precPaint.setStyle(Style.FILL);
		precPaint.setColor(context.getResources().getColor(R.color.rain));

		Paint snowPaint = new Paint();
		snowPaint.setStyle(Style.FILL);
		snowPaint.setColor(Color.WHITE);

		Paint envPaint = new Paint();
		envPaint.setStyle(Style.FILL);
		envPaint.setColor(context.getResources().getColor(R.color.rain_surroundings_max));

		// The vertical scale is at least 1.2 so that light rain does not fill the band. It grows
		// to the largest maximum among total precipitation and the surrounding series turned on in
		// settings.
		float maxPrecipLimit = 1.2f;
		if (forecast.max(MeteogramParameter.PRECIPITATION_TOTAL) > maxPrecipLimit) {
			maxPrecipLimit = forecast.max(MeteogramParameter.PRECIPITATION_TOTAL);
		}
		if (settings.surroundingPrecipitationMax) {
			if (forecast.max(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_MAX) > maxPrecipLimit) {
				maxPrecipLimit = forecast.max(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_MAX);
			}
		}
		if (settings.surroundingPrecipitationAvg) {
			if (forecast.max(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_AVG) > maxPrecipLimit) {
				maxPrecipLimit = forecast.max(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_AVG);
			}
		}

		// Example: precipBottom 239 and precipMid 119 with a 1.2 limit give 100 px per unit, so a
		// 0.6 value draws a 60 px bar.
		float verticalStep = (precipBottom - precipMid) / maxPrecipLimit;
		float[] rainValues = forecast.getParameterValues().get(MeteogramParameter.PRECIPITATION_TOTAL);
		float[] snowValues = forecast.getParameterValues().get(MeteogramParameter.PRECIPITATION_SNOW);
		float[] surroundingValues = forecast.getParameterValues().get(MeteogramParameter.PRECIPITATION_TOTAL_SURROUNDINGS_MAX);

		// Each bar spans from hour n to hour n+1 less 2 px, so there is one bar fewer than points.
		// Surroundings are drawn first, then rain, then snow from the same baseline, each covering
		// the bottom part of the one before.
		for (int n = 0; n < visibleCount - 1; n++) {

			float xl = (int) (leftMargin + n * hourSpacing);
			float xr = (int) (xl + hourSpacing - 2);
			int index = n + startOffset;
			float rainSize = verticalStep * rainValues[index];
			float snowSize = verticalStep * snowValues[index];

			if (settings.surroundingPrecipitationMax && surroundingValues != null) {
				float precMaxSize = verticalStep * surroundingValues[index];
				canvas.drawRect(xl, precipBottom - precMaxSize, xr, precipBottom, envPaint);

			}
			canvas.drawRect(xl, precipBottom - rainSize, xr, precipBottom, precPaint);
			canvas.drawRect(xl, precipBottom - snowSize, xr, precipBottom, snowPaint);

		}

	}


}
