/*
 * Shows stored battery history as a bar chart and a line chart over a time range the user can
 * edit. onCreate sets the range to the last 24 hours, builds eight label views, the four range
 * texts and both charts, draws the data, and then subscribes to store changes. startCalendar and
 * endCalendar are shared by the pickers, the chart data builders and the axis label formatter.
 * Store changes reset the range to the last 24 hours and redraw, but only until the user picks a
 * range, which sets rangeChanged. The bar chart's axis formatter returns blank labels and writes
 * the text into the label views instead, cycling labelIndex through them.
 */
package com.belvidor.android.widgets.battery.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;

import com.dravodex.vo.BatteryHistoryVO;
import com.dravodex.vo.BluetoothVO;
import com.dravodex.vo.GpsVO;
import com.dravodex.vo.NetworkTypeVO;
import com.dravodex.vo.ScreenOnOffVO;
import com.dravodex.vo.SignalTypeVO;
import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import base.BaseActivity;
import chart.ChartHelper;
import listeners.BatteryChangeListener;
import listener.ChartSyncGestureListener;
import io.objectbox.reactive.DataObserver;
import io.objectbox.reactive.DataSubscriptionList;
import io.objectbox.reactive.RunWithParam;
import io.objectbox.reactive.Scheduler;
import permissionres.PermissionAnims;
import resources.AnimIds;
import resources.AttrRes;
import resources.ColorRes;
import resources.IdRes;
import resources.LayoutIds;
import resources.MenuRes;
import resources.StringRes;
import resources.ThemeResIds;
import helpers.EdgeToEdgeHelper;

public class BatteryHistoryActivity extends BaseActivity implements BatteryChangeListener {

	int gridColor;
	
	/**
	 * Built with no looper argument, so it posts to the looper of the thread that creates the
	 * activity. Both the store scheduler and the chart updates go through it.
	 */
	private Handler handler = new Handler();
	
	/**
	 * dateFormat and timeFormat fill the four range texts. The other formats build the bar chart's
	 * axis labels. All of them use the default locale.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
	SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
	SimpleDateFormat hourFormat = new SimpleDateFormat("h");
	SimpleDateFormat dayFormat = new SimpleDateFormat("MMMdd");
	SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("H:mm");
	SimpleDateFormat amPmFormat = new SimpleDateFormat("a");
	SimpleDateFormat yearFormat = new SimpleDateFormat("yy");
	
	/**
	 * The displayed range. The pickers keep start strictly before end: start is clamped to one
	 * minute before end, and end to one minute after start.
	 */
	Calendar startCalendar;
	Calendar endCalendar;
	
	/**
	 * Set by every picker callback. Once it is true, the store observers stop resetting the range
	 * and subscribeToData returns at once. Nothing in this class sets it back to false, so a
	 * chosen range stays until the activity is recreated.
	 */
	boolean rangeChanged = false;
	/**
	 * One flag per observed entity. Each flag absorbs the delivery its observer gets right after
	 * subscribing, so only later store changes trigger a reset.
	 */
	boolean batteryReady = false;
	boolean bluetoothReady = false;
	boolean gpsReady = false;
	boolean networkReady = false;
	boolean screenReady = false;
	boolean signalReady = false;
	
	/**
	 * Null until subscribeToData runs. It is cancelled in onDestroy.
	 */
	DataSubscriptionList subscriptions = null;

	// Store changes are delivered on the main thread, which the range texts and charts need
	private final Scheduler mainThread = new Scheduler() {
		@Override public <T> void run(RunWithParam<T> runnable, T param) {
			// Each delivery becomes its own message on the handler's queue, so it runs after the
			// work already queued there.
			handler.post(() -> runnable.run(param));
		}
	};
	
	TextView startDateView;
	TextView startTimeView;
	TextView endDateView;
	TextView endTimeView;

    ChartHelper chartHelper;
	BarChart barChart;
	LineChart lineChart;
    
    /**
     * 96 evenly spaced times built by loadBarData. The bar axis value is floored and used as an
     * index into this list. Each refresh replaces it with a new list.
     */
    ArrayList<Long> timestamps = new ArrayList<>();
    /**
     * The eight text views that show the bar chart's time labels.
     */
    ArrayList<TextView> labelViews = new ArrayList<>();
    /**
     * Index of the next label view the formatter writes. It runs from 0 to 8 and is reset to 0
     * when it reaches 8.
     */
    int labelIndex = 0;
    
    /**
     * Cached time of the first battery record. It is filled lazily by firstTimeStampOf and cleared
     * when the settings screen is opened.
     */
    Long firstTimeStamp = null;
    
    /**
     * Time of the previous label in the current pass. The formatter compares against it so that
     * the year, the am/pm letter or the day is added only when it changes.
     */
    GregorianCalendar previousLabelCalendar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Must be called before content view
        setTheme(BatteryWidgetApplication.instance.getThemeResId());
        setContentView(LayoutIds.activity_battery_history);
        this.setTitle(getResources().getString(StringRes.battery_history));

		EdgeToEdgeHelper.applyInsets(this, findViewById(IdRes.root_layout));

		// Colored action bar
		TypedValue actionBarColor = new TypedValue();
		// Resolving with resolveRefs true leaves the theme's colour resource id in resourceId.
		// That id colours both the action bar and the status bar.
		getTheme().resolveAttribute(AttrRes.action_bar_color, actionBarColor, true);
		int colorRes = actionBarColor.resourceId;

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(getResources().getDrawable(colorRes));
			actionBar.setElevation(0);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		EdgeToEdgeHelper.applyInsets(this, findViewById(IdRes.content_layout));
		getWindow().setStatusBarColor(getResources().getColor(colorRes));
		getWindow().setNavigationBarColor(getResources().getColor(ColorRes.navigation_bar));
        
        BatteryWidgetApplication.instance.addThemeListener(this);

        chartHelper = new ChartHelper(this);
        gridColor = getResources().getColor(ColorRes.chart_grid);

        // Default range is the last 24 hours. For example, if it is now 15:00 on Tuesday, end is
        // Tuesday 15:00 and start is Monday 15:00.
        Calendar now = Calendar.getInstance();
        endCalendar = (Calendar)now.clone();
        now.add(Calendar.DAY_OF_YEAR, -1);
        startCalendar = (Calendar)now.clone();

        // The order matters. The formatter writes into labelViews, resetRange writes the range
        // texts, and setupLineChart links to barChart, so all of these must exist before
        // refreshCharts and before the observers can fire.
        createLabelViews();
        setupRangePickers();
        setupBarChart();
        setupLineChart();
        refreshCharts();
		subscribeToData();
    }

	@Override
	public void onThemeChanged() {
		// Recreating reruns onCreate, so setTheme picks up the new theme.
		recreate();
	}

	private void subscribeToData(){
		// No subscription is made once the user has chosen a range, and none is made twice.
		if(rangeChanged) return;
		if(subscriptions != null) return;
		subscriptions = new DataSubscriptionList();
		// Each observer fires once on subscribe; only later changes reset the range
		subscriptions.add(BatteryWidgetApplication.instance.getBoxStore().subscribe(BatteryHistoryVO.class).on(mainThread).observer(new DataObserver<Class<BatteryHistoryVO>>() {
			@Override public void onData(Class<BatteryHistoryVO> entityClass) {
				if(!batteryReady) {
					batteryReady = true;
				}else{
					// Checked on every delivery because the user may pick a range after the
					// subscription is made.
					if(rangeChanged) return;

					resetRange();
					refreshCharts();
				}
			}
		}));
		subscriptions.add(BatteryWidgetApplication.instance.getBoxStore().subscribe(BluetoothVO.class).on(mainThread).observer(new DataObserver<Class<BluetoothVO>>() {
			@Override public void onData(Class<BluetoothVO> entityClass) {
				if(!bluetoothReady) {
					bluetoothReady = true;
				}else{
					if(rangeChanged) return;

					resetRange();
					refreshCharts();
				}
			}
		}));
		subscriptions.add(BatteryWidgetApplication.instance.getBoxStore().subscribe(GpsVO.class).on(mainThread).observer(new DataObserver<Class<GpsVO>>() {
			@Override public void onData(Class<GpsVO> entityClass) {
				if(!gpsReady) {
					gpsReady = true;
				}else{
					if(rangeChanged) return;
					resetRange();
					refreshCharts();
				}
			}
		}));
		subscriptions.add(BatteryWidgetApplication.instance.getBoxStore().subscribe(NetworkTypeVO.class).on(mainThread).observer(new DataObserver<Class<NetworkTypeVO>>() {
			@Override public void onData(Class<NetworkTypeVO> entityClass) {
				if(!networkReady) {
					networkReady = true;
				}else{
					if(rangeChanged) return;
					resetRange();
					refreshCharts();
				}
			}
		}));
		subscriptions.add(BatteryWidgetApplication.instance.getBoxStore().subscribe(ScreenOnOffVO.class).on(mainThread).observer(new DataObserver<Class<ScreenOnOffVO>>() {
			@Override public void onData(Class<ScreenOnOffVO> entityClass) {
				if(!screenReady) {
					screenReady = true;
				}else{
					if(rangeChanged) return;
					resetRange();
					refreshCharts();
				}
			}
		}));
		subscriptions.add(BatteryWidgetApplication.instance.getBoxStore().subscribe(SignalTypeVO.class).on(mainThread).observer(new DataObserver<Class<SignalTypeVO>>() {
			@Override public void onData(Class<SignalTypeVO> entityClass) {
				if(!signalReady) {
					signalReady = true;
				}else{
					if(rangeChanged) return;
					resetRange();
					refreshCharts();
				}
			}
		}));
	}

	/**
	 * Queries the first battery record only on the first call, or after firstTimeStamp is cleared.
	 * If the store has no record or the query throws, the current time is used, so the pickers'
	 * minimum date becomes now.
	 */
	private Long firstTimeStampOf() {
		if(firstTimeStamp == null) {
			BatteryHistoryVO bHistory = null;
			try{
				bHistory = BatteryWidgetApplication.instance.getBoxStore().boxFor(BatteryHistoryVO.class).query().build().findFirst();
			}catch(Exception e){
				e.printStackTrace();
			}
			firstTimeStamp = bHistory == null ? System.currentTimeMillis() : bHistory.timeStamp;
		}
		return firstTimeStamp;
	}

	/**
	 * Inflates eight label views into labels_layout. The last one uses its own layout. Every view
	 * except the first gets the same dashed border drawable: 10 px dashes with 10 px gaps, phase
	 * 10.
	 */
	public void createLabelViews(){
		LinearLayout llLabels = findViewById(IdRes.labels_layout);
		
		ShapeDrawable dashDrawable = new ShapeDrawable(new RectShape());
		Paint paint = dashDrawable.getPaint();
		paint.setColor(getResources().getColor(ColorRes.chart_grid));
		paint.setStrokeWidth(5);
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 10));
		paint.setStrokeWidth(5);
		
		for(int i=0; i<8; i++){
			int layout = i == 7 ? LayoutIds.item_chart_label_last : LayoutIds.item_chart_label;
			View v = LayoutInflater.from(this).inflate(layout, llLabels, false);
			// Each label view also gets the insets helper, as the root and content layouts do.
			EdgeToEdgeHelper.applyInsets(this, v);
			llLabels.addView(v);
			View border = v.findViewById(IdRes.label_border);
			// Only the first label view keeps the border from its layout.
			if(i != 0) border.setBackground(dashDrawable);
            labelViews.add(v.findViewById(IdRes.label_text));
		}
	}

    public void setupBarChart(){
        barChart = findViewById(IdRes.bar_chart);
        chartHelper.initBarChart(barChart);

        //The axis itself draws no labels; the timestamps are written to the label views instead
        XAxis xAxis = barChart.getXAxis();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis value is floored to an index into timestamps, so it must fall within 0
                // to 95 or get throws.
                int idx = (int) Math.floor(value);
                // After eight labels are written, the next call writes nothing and starts a new
                // cycle. It also clears previousLabelCalendar, so the next first label shows its
                // full year or day part.
                if(labelIndex == 8){
                    labelIndex = 0; //reset
                    previousLabelCalendar = null;
                    return "";
                }
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTimeInMillis(timestamps.get(idx));
				StringBuilder valueBuilder = new StringBuilder();
				//If each label spans more than a day
				if((endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) / (barChart.getScaleX() * 8) > (24*60*60*1000f)) {
					valueBuilder.append(dayFormat.format(cal.getTimeInMillis()));
					// The two-digit year goes on a second line on the first label and whenever the
					// year changes.
					if (previousLabelCalendar == null || previousLabelCalendar.get(Calendar.YEAR) != cal.get(Calendar.YEAR)) {
						valueBuilder.append("\n").append(yearFormat.format(cal.getTimeInMillis()));
					}
				}else if((endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) / (barChart.getScaleX() * 8) > (60*60*1000f)){
					valueBuilder.append(hourFormat.format(cal.getTimeInMillis()));
					// The "h" pattern gives hours 1 to 12. The first letter of the am/pm marker is
					// added on the first label and whenever the label crosses noon in either
					// direction.
					if (previousLabelCalendar == null
							|| previousLabelCalendar.get(Calendar.HOUR_OF_DAY) < 12 && cal.get(Calendar.HOUR_OF_DAY) >= 12
							|| previousLabelCalendar.get(Calendar.HOUR_OF_DAY) >= 12 && cal.get(Calendar.HOUR_OF_DAY) < 12) {
						valueBuilder.append(amPmFormat.format(cal.getTimeInMillis()).charAt(0));
					}
					// The day goes on a second line on the first label and whenever the day of the
					// year changes.
					if (previousLabelCalendar == null || previousLabelCalendar.get(Calendar.DAY_OF_YEAR) != cal.get(Calendar.DAY_OF_YEAR)) {
						valueBuilder.append("\n").append(dayFormat.format(cal.getTimeInMillis()));
					}
				}else{
					valueBuilder.append(hourMinuteFormat.format(cal.getTimeInMillis()));
					if (previousLabelCalendar == null || previousLabelCalendar.get(Calendar.DAY_OF_YEAR) != cal.get(Calendar.DAY_OF_YEAR)) {
						valueBuilder.append("\n").append(dayFormat.format(cal.getTimeInMillis()));
					}
				}
				previousLabelCalendar = cal;
				// The text goes to the label view at labelIndex, and the blank return keeps the
				// chart from drawing its own label.
				labelViews.get(labelIndex).setText(valueBuilder.toString());
                labelIndex++;
                return "";
            }
        });
    }

    public void setupLineChart(){
        lineChart = findViewById(IdRes.line_chart);
        chartHelper.initLineChart(lineChart);

        // Both charts exist from here on
        barChart.setOnChartGestureListener(new ChartSyncGestureListener(barChart,
				new Chart[]{lineChart})); //Sync both charts

        lineChart.setOnChartGestureListener(new ChartSyncGestureListener(lineChart,
				new Chart[]{barChart})); //Sync with bar chart
    }

    /**
     * Sets the range back to the last 24 hours and rewrites all four range texts. It must run
     * after setupRangePickers has assigned those views.
     */
    public void resetRange(){
        Calendar now = Calendar.getInstance();
        endCalendar = (Calendar)now.clone();
        now.add(Calendar.DAY_OF_YEAR, -1);
        startCalendar = (Calendar)now.clone();
		startDateView.setText(dateFormat.format(startCalendar.getTimeInMillis()));
		startTimeView.setText(timeFormat.format(startCalendar.getTimeInMillis()));
		endDateView.setText(dateFormat.format(endCalendar.getTimeInMillis()));
		endTimeView.setText(timeFormat.format(endCalendar.getTimeInMillis()));
    }

    /**
     * Binds the four range texts and shows the current range. Each text opens a date or time
     * picker that edits only its own calendar and then redraws.
     */
    public void setupRangePickers(){
		startDateView = findViewById(IdRes.start_date);
		startDateView.setText(dateFormat.format(startCalendar.getTimeInMillis()));
		startTimeView = findViewById(IdRes.start_time);
		startTimeView.setText(timeFormat.format(startCalendar.getTimeInMillis()));
		endTimeView = findViewById(IdRes.end_time);
		endTimeView.setText(timeFormat.format(endCalendar.getTimeInMillis()));
		endDateView = findViewById(IdRes.end_date);
		endDateView.setText(dateFormat.format(endCalendar.getTimeInMillis()));
		
		startDateView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener l = new DatePickerDialog.OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						startCalendar.set(Calendar.YEAR, year);
						startCalendar.set(Calendar.MONTH, monthOfYear);
						startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// Start may not fall before the first record, so it is set one second
						// after it. Then, if start is at or after end, it moves to one minute
						// before end. For example, with end at 10:00, a start of 10:30 becomes
						// 9:59.
						if(startCalendar.getTimeInMillis() < firstTimeStampOf()) startCalendar.setTimeInMillis(firstTimeStampOf() + 1000);
						if(startCalendar.getTimeInMillis() >= endCalendar.getTimeInMillis()){
							startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
							startCalendar.add(Calendar.MINUTE, -1);
						}
						// Set before refreshing, so the store observers no longer overwrite the
						// chosen range.
						rangeChanged = true;
						refreshCharts();
						startDateView.setText(dateFormat.format(startCalendar.getTimeInMillis()));
						// The time text is rewritten too, because the clamps above can change the
						// time of day.
						startTimeView.setText(timeFormat.format(startCalendar.getTimeInMillis()));
					}
				};
				DatePickerDialog d = new DatePickerDialog(BatteryHistoryActivity.this, ThemeResIds.picker_dialog, l, 
						startCalendar.get(Calendar.YEAR), 
						startCalendar.get(Calendar.MONTH), 
						startCalendar.get(Calendar.DAY_OF_MONTH));
				// The date picker is limited to the span from the first record to now.
				d.getDatePicker().setMinDate(firstTimeStampOf());
				d.getDatePicker().setMaxDate(System.currentTimeMillis());
				d.show();
			}
		});
		startTimeView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				TimePickerDialog.OnTimeSetListener l = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						startCalendar.set(Calendar.MINUTE, minute);
						if(startCalendar.getTimeInMillis() < firstTimeStampOf()) startCalendar.setTimeInMillis(firstTimeStampOf() + 1000);
						if(startCalendar.getTimeInMillis() >= endCalendar.getTimeInMillis()){
							startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
							startCalendar.add(Calendar.MINUTE, -1);
						}
						rangeChanged = true;
						refreshCharts();
						startTimeView.setText(timeFormat.format(startCalendar.getTimeInMillis()));
					}
				};
				TimePickerDialog d = new TimePickerDialog(BatteryHistoryActivity.this, ThemeResIds.picker_dialog, l, 
						startCalendar.get(Calendar.HOUR_OF_DAY), 
						startCalendar.get(Calendar.MINUTE),
                        true);
				d.show();
			}
		});
		endDateView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener l = new DatePickerDialog.OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						endCalendar.set(Calendar.YEAR, year);
						endCalendar.set(Calendar.MONTH, monthOfYear);
						endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// An end at or before start is moved to one minute after start.
						if(endCalendar.getTimeInMillis() <= startCalendar.getTimeInMillis()){
							endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
							endCalendar.add(Calendar.MINUTE, 1);
						}
						rangeChanged = true;
						refreshCharts();
						endDateView.setText(dateFormat.format(endCalendar.getTimeInMillis()));
						endTimeView.setText(timeFormat.format(endCalendar.getTimeInMillis()));
					}
				};
				DatePickerDialog d = new DatePickerDialog(BatteryHistoryActivity.this, ThemeResIds.picker_dialog, l, 
						endCalendar.get(Calendar.YEAR), 
						endCalendar.get(Calendar.MONTH), 
						endCalendar.get(Calendar.DAY_OF_MONTH));
				d.getDatePicker().setMinDate(firstTimeStampOf());
				d.getDatePicker().setMaxDate(System.currentTimeMillis());
				d.show();
			}
		});
		endTimeView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				TimePickerDialog.OnTimeSetListener l = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						endCalendar.set(Calendar.MINUTE, minute);
						if(endCalendar.getTimeInMillis() <= startCalendar.getTimeInMillis()){
							endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
							endCalendar.add(Calendar.MINUTE, 1);
						}
						rangeChanged = true;
						refreshCharts();
						endTimeView.setText(timeFormat.format(endCalendar.getTimeInMillis()));
					}
				};
				TimePickerDialog d = new TimePickerDialog(BatteryHistoryActivity.this, ThemeResIds.picker_dialog, l, 
						endCalendar.get(Calendar.HOUR_OF_DAY), 
						endCalendar.get(Calendar.MINUTE),
                        true);
				d.show();
			}
		});
    }

    /**
     * Builds the bar data for the range and splits the range into 96 equal steps for the label
     * timestamps. For a 24-hour range, each step is 86,400,000 / 96 = 900,000 ms (15 min), so the
     * timestamps run from start to start + 23:45. The int cast drops fractional milliseconds on
     * every step.
     */
    public void loadBarData(){
        final BarData barData = chartHelper.buildBarData(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
        double range = (endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis());//ms to show
        double interval = range / 96.0;
        
        GregorianCalendar c = (GregorianCalendar)startCalendar.clone();
        timestamps = new ArrayList<>();
        for(int i=0; i<96; i++){
			timestamps.add(c.getTimeInMillis());
            c.add(Calendar.MILLISECOND, (int)interval);
        }
        
        //Run on UI thread to update graph.
        handler.post(new Runnable() {			
			@Override
			public void run() {
				// The data is applied in a later message. The timestamps list is already rebuilt
				// by then, so the formatter indexes the new list.
				barChart.setData(barData);
				barChart.invalidate();				
			}
		});
    }

    /**
     * Rebuilds both charts from the current startCalendar and endCalendar.
     */
    public void refreshCharts(){
        loadBarData();
        loadLineData();
    }

    public void loadLineData(){
        final LineData lineData = chartHelper.buildLineData(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());

        //The x axis runs from 0 to the length of the range in ms
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setAxisMinimum(0);
        // The cast to float loses precision on long ranges, because float has fewer significant
        // digits than the millisecond count.
        xAxis.setAxisMaximum((float)(endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()));

        //Run on UI thread to update graph.
        handler.post(new Runnable() {
            @Override
            public void run() {
                lineChart.setData(lineData);
                lineChart.invalidate();
            }
        });
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(MenuRes.battery_history, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the store observers from posting resets into a destroyed activity. The
		// theme listener is removed for the same reason.
		if(subscriptions != null) subscriptions.cancel();
		BatteryWidgetApplication.instance.removeThemeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// This ID represents the Home or Up button.
			if (isTaskRoot()) {
				Intent newIntent = new Intent(this, HomeActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(newIntent);
				finish();
			}else{
				onBackPressed();
			}
			return true;
		}
		
		else if(itemId == IdRes.action_settings){
			// Clearing the cache makes firstTimeStampOf query the store again the next time a
			// picker needs it.
			firstTimeStamp = null;
			Intent i = new Intent(this, BatteryHistorySettingsActivity.class);
			startActivity(i);
			overridePendingTransition(AnimIds.enter, PermissionAnims.exit);
		}
		// The settings item does not return true itself, so the result comes from the superclass.
		return super.onOptionsItemSelected(item);
	}
}
