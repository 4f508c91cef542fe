/*
 * Draws a dashed vertical marker at the selected forecast index and lets a drag in the bottom
 * strip move that index. Geometry and paints are built lazily in init on the first draw that has
 * both a size and forecast data. While a drag is active, a rounded box in the middle of the view
 * shows the selected day and hour. The selection lives in a shared Model, and listeners hear of
 * each change through ChartEventListener.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

/**
 * View that lets user select different forecast time to display.
 */
public class TimeLineView extends View {
	private static MLogger logger = MLog.getInstance(TimeLineView.class);
	private static final String TAG = "aladin";

	/**
	 * Shared with other views; read when drawing and written when a drag moves to a new index.
	 */
	private final Model<Integer> selectedIndexModel;

	// data
	private ForecastData forecast;

	// geometry
	int w;
	int h;
	int forecastLength;
	int chartLeft;
	float dx;

	private Date currentTime;

	private boolean initialized;
	private float density;

	/**
	 * True from a down press in the bottom strip until up or cancel; it switches the marker to the
	 * labelled-box form.
	 */
	boolean selectingTime;
	private float downX;
	/**
	 * The press start decides whether the later move events of that gesture change the selection.
	 */
	private float downY;

	private int numbersTop;
	private Paint paintSelector;
	private Paint paintSelectorText;
	/**
	 * Height of the bottom strip (80dp) where a press starts time selection.
	 */
	private int timeSelectionAreaHeight;
	private int timeSelectorTextFontHeight;
	
	private ChartEventListener chartEventListener;

	public TimeLineView(Context context, Model<Integer> selectedIndexModel, ChartEventListener chartEventListener) {
		super(context);
		this.selectedIndexModel = selectedIndexModel;
		this.chartEventListener = chartEventListener;
	}

	public void setForecastData(ForecastData forecast) {
		this.forecast = forecast;
		// Clearing the flag makes the next onDraw rerun init, so dx and forecastLength match the
		// new data.
		initialized = false;
		invalidate();
	}

	/**
	 * Sets up geometry and paints once the view has a size and forecast data.
	 */
	public void init() {
		w = getWidth();
		h = getHeight();
		density = this.getResources().getDisplayMetrics().density;

		// Leaves initialized false, so init is retried on each draw until layout gives a size and
		// data is set.
		if (forecast == null || w == 0 || h == 0) {
			return;
		}
		forecastLength = forecast.getForecastLength();
		chartLeft = 1;
		// One step per forecast index across the full width, e.g. w=480 and 25 indices give dx=20.
		dx = (w - 0f) / (forecastLength - 1);
		
		currentTime = new Date();

		paintSelector = new Paint();
		paintSelector.setColor(Color.WHITE);
		paintSelector.setStyle(Paint.Style.STROKE);
		paintSelector.setPathEffect(new DashPathEffect(new float[] { 5 * density, 5 * density }, 0));

		paintSelectorText = new Paint();
		paintSelectorText.setColor(0xa0ffffff);
		paintSelectorText.setTextSize(16 * density);
		paintSelectorText.setAntiAlias(true);
		paintSelectorText.setTextAlign(Paint.Align.CENTER);
		
		Rect bounds = new Rect();
		// The height of "X" serves as the row height for both text lines in the box.
		paintSelectorText.getTextBounds("X", 0, 1, bounds);
		
		timeSelectorTextFontHeight = bounds.height();
		timeSelectionAreaHeight = (int) (80 * density);
		// 55dp above the bottom; the box is centred in the area above this line.
		numbersTop = h - (int) (55 * density);

		initialized = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// init is deferred to drawing because getWidth and getHeight are 0 before layout.
		if(!initialized) {
			init();
		}

		if (!initialized) {
			return;
		}
		
		// Refreshed every frame so the day label stays relative to the present moment.
		currentTime = new Date();
		
		drawTimeLines(canvas);
	}

	protected void drawTimeLines(Canvas canvas) {
		// For example, with chartLeft 1, dx 20 and index 3, the marker sits at x=61.
		int selectedIndexX = (int) (chartLeft + (dx * selectedIndexModel.getValue()));

		if (selectingTime) {
			Calendar currentCal = Calendar.getInstance();
			currentCal.setTime(forecast.getForecastTime());
			// Each index is one hour after the forecast start time.
			currentCal.add(Calendar.HOUR_OF_DAY, selectedIndexModel.getValue());

			String dayText = DateFormatter.formatDay(getContext(),currentTime, currentCal.getTime());
			String timeText = DateFormatter.formatTime(currentCal.getTime());

			int padding = (int) (density * 10);
			// Two text rows plus padding above, between and below them.
			int boxHeight = timeSelectorTextFontHeight*2 + padding * 3;
			int boxTop = numbersTop / 2 - (boxHeight) / 2;
			int boxBottom = boxTop + boxHeight;

			Rect textBounds = new Rect();
			paintSelectorText.getTextBounds(timeText, 0, timeText.length(), textBounds);
			int timeWidth = textBounds.width();
			
			paintSelectorText.getTextBounds(dayText, 0, dayText.length(), textBounds);
			int dayWidth = textBounds.width();
			
			int boxHalfWidth = Math.max(timeWidth, dayWidth)/2;

			// The dashed line is split so it does not cross the box.
			canvas.drawLine(selectedIndexX, 0, selectedIndexX, boxTop, paintSelector);
			canvas.drawLine(selectedIndexX, boxBottom, selectedIndexX, h, paintSelector);

			Paint paintRoundedRect = new Paint();
			
			paintRoundedRect.setColor(0x80000000);
			paintRoundedRect.setStyle(Paint.Style.FILL);
			paintRoundedRect.setAntiAlias(true);
			RectF rectF = new RectF(selectedIndexX  - boxHalfWidth - padding, boxTop+1, selectedIndexX + boxHalfWidth + padding, boxBottom-1);
			// Filled first with translucent black, then outlined in the text colour.
			canvas.drawRoundRect(rectF, density*10, density*10, paintRoundedRect);
			paintRoundedRect.setStyle(Paint.Style.STROKE);
			paintRoundedRect.setColor(paintSelectorText.getColor());
			canvas.drawRoundRect(rectF, density*10, density*10, paintRoundedRect);

			canvas.drawText(dayText, selectedIndexX, boxTop + padding + timeSelectorTextFontHeight, paintSelectorText);
			// Baselines: the day sits one row below the top padding, and the time one padding and
			// one row further down.
			canvas.drawText(timeText, selectedIndexX, boxTop + padding*2 + 2*timeSelectorTextFontHeight, paintSelectorText);
		} else {
			canvas.drawLine(selectedIndexX, 0, selectedIndexX, h, paintSelector);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float moveY = event.getY();
		float moveX = event.getX();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = moveX;
			downY = moveY;

			// Stops the parent (e.g. a scroll container) from taking over the drag once selection
			// begins.
			if (moveY >= h - timeSelectionAreaHeight) {
				getParent().requestDisallowInterceptTouchEvent(true);
				selectingTime = true;
				invalidate();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			getParent().requestDisallowInterceptTouchEvent(false);

			if (selectingTime) {
				selectingTime = false;
				invalidate();
			}

			// Up and cancel are always consumed, and the selection stays at its last index.
			return true;
		}

		// For a down press above the strip, returning false means this view receives no further
		// events of that gesture.
		if (downY < h - timeSelectionAreaHeight) {
			return false;
		}

		// find closest index
		int closest = 0;
		// A press in the strip falls through to here, so it selects at once. This is a linear scan
		// for the nearest x; the strict < keeps the lower index on ties. With dx 20, chartLeft 1
		// and x=50, index 2 (x 41, distance 9) beats index 3 (x 61, distance 11).
		for (int i = 1; i < forecastLength; i++) {
			if (Math.abs((chartLeft + dx * i) - moveX) < Math.abs((chartLeft + dx * closest) - moveX)) {
				closest = i;
			}
		}

		// Only a real change updates the model and notifies, so moving within one step fires
		// nothing.
		if (closest != selectedIndexModel.getValue()) {
			logger.debug("index=" + closest);
			selectedIndexModel.setValue(closest);
			dispatchWeatherMomentChangedEvent(closest);
			invalidate();
		}

		return true;
	}
	
	private void dispatchWeatherMomentChangedEvent(int index) {
		if(chartEventListener != null) {
			chartEventListener.onWeatherMomentChanged(index);
		}
	}

	public void setChartEventListener(ChartEventListener chartEventListener) {
		this.chartEventListener = chartEventListener;
	}
}
