package org.velrolia.meteorgram;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import org.velrolia.lib.ads.AdManager;
import org.velrolia.meteorgram.common.MeteogramParameter;
import org.velrolia.meteorgram.widget.AladinWidgetConfigStore;
import org.velrolia.meteorgram.widget.SelectLocationActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The main screen: the forecast of the app's place as five charts that share one selected hour.
 */
public class MeteorgramActivity extends BasePermissionActivity {

    private ForecastViewModel viewModel;
    private final ValueHolder selection = new ValueHolder(0);
    private final List<MeteogramFrameLayout> charts = new ArrayList<>();
    private ForecastData forecast;
    private TextView hourValues;
    private ActivityResultLauncher<Intent> placeLauncher;
    private boolean permissionsAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meteorgram);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.title_menu_normal);
        toolbar.setNavigationOnClickListener(v -> ((DrawerLayout) findViewById(R.id.drawer)).openDrawer(GravityCompat.START));
        ListView drawerList = findViewById(R.id.drawerList);
        drawerList.setAdapter(new DrawerListAdapter(this, new DrawerListAdapter.Item[]{
                new DrawerListAdapter.Item(DrawerListAdapter.ItemType.SECTION, R.string.choose_app),
                new DrawerListAdapter.Item(DrawerListAdapter.ItemType.MODULE, R.drawable.wi_day_cloud, R.string.app_name, MeteorGlobalConstants.MENU_MODULE_METEORADAR),
                new DrawerListAdapter.Item(DrawerListAdapter.ItemType.MODULE, R.drawable.wi_cloud_rain_medium, R.string.drawer_radar, MeteorGlobalConstants.MENU_MODULE_ALADIN),
                new DrawerListAdapter.Item(DrawerListAdapter.ItemType.MODULE, R.drawable.wi_cloud_rain_heavy, R.string.drawer_lightning, MeteorGlobalConstants.MENU_MODULE_SNIH),
                new DrawerListAdapter.Item(DrawerListAdapter.ItemType.MODULE, R.drawable.wi_cloud, R.string.drawer_warnings, MeteorGlobalConstants.MENU_MODULE_KLARA),
                new DrawerListAdapter.Item(DrawerListAdapter.ItemType.ACTIVITY, 0, R.string.drawer_about, MeteorGlobalConstants.MENU_ITEM_ABOUT)}));
        drawerList.setOnItemClickListener(new MeteorListClickListener(this, null));
        hourValues = findViewById(R.id.hourValues);

        Map icons = WeatherIcons.loadWeatherIcons(getResources());
        LinearLayout chartList = findViewById(R.id.charts);
        addChart(chartList, new MeteogramView(this, null, icons), R.string.charttitle_temperature, ChartHintFragment.DIALOG_CHART_INFO_TEMPERATURE);
        addChart(chartList, new MeteogramView2(this, null, icons), R.string.charttitle_clouds, ChartHintFragment.DIALOG_CHART_INFO_CLOUDS);
        addChart(chartList, new MeteogramWindLayer(this, null, icons), R.string.charttitle_wind, ChartHintFragment.DIALOG_CHART_INFO_WIND);
        addChart(chartList, new PressureChart(this, null, icons), R.string.charttitle_pressure, ChartHintFragment.DIALOG_CHART_INFO_PRESSURE);
        addChart(chartList, new HumidityChart(this, null, icons), R.string.charttitle_humidity, ChartHintFragment.DIALOG_CHART_INFO_HUMIDITY);

        placeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> viewModel.reloadForecast());

        viewModel = new ViewModelProvider(this).get(ForecastViewModel.class);
        viewModel.getForecast().observe(this, state -> showState((ForecastViewModel.ScreenState) state));
        viewModel.getLoading().observe(this, loading -> findViewById(R.id.progress).setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE));
        viewModel.getErrors().observe(this, error -> findViewById(R.id.error).setVisibility(Boolean.TRUE.equals(error) ? View.VISIBLE : View.GONE));
        viewModel.getEvents().observe(this, event -> {
            // the flow opens by itself once while this screen is open, so declining it returns to the forecast
            if (event instanceof ForecastViewModel.NoPlaceEvent && !permissionsAsked) {
                permissionsAsked = true;
                requestNormalPermissions();
            } else if (event instanceof ForecastViewModel.LoadedEvent) {
                AdManager.getInstance().showNextAd();
            }
        });

        int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            viewModel.applyWidgetConfig(AladinWidgetConfigStore.getInstance(this).loadConfig(widgetId));
        }
    }

    private void addChart(LinearLayout chartList, MeteogramView chart, int titleId, int hintId) {
        TextView title = (TextView) getLayoutInflater().inflate(R.layout.meteorgram_chart_title, chartList, false);
        title.setText(titleId);
        title.setOnClickListener(v -> {
            AppState.getInstance(this).chartHintsShown.add(hintId);
            ChartHintFragment.create(hintId).show(getSupportFragmentManager(), "hint" + hintId);
        });
        chartList.addView(title);
        MeteogramFrameLayout frame = new MeteogramFrameLayout(this, chart, selection, this::showHour);
        chartList.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.meteorgram_chart_height)));
        charts.add(frame);
    }

    private void showState(ForecastViewModel.ScreenState state) {
        forecast = state.forecast;
        if (state.location != null) {
            getSupportActionBar().setTitle(state.location.getName());
        }
        if (forecast != null) {
            getSupportActionBar().setSubtitle(DateFormatter.formatDay(this, forecast.getFetchTime(), forecast.getForecastTime())
                    + " " + DateFormatter.formatTime(forecast.getForecastTime()));
            selection.setValue(Math.min((Integer) selection.getValue(), forecast.getForecastLength() - 1));
            for (MeteogramFrameLayout chart : charts) {
                chart.setForecastData(forecast);
                chart.refresh();
            }
            showHour((Integer) selection.getValue());
        }
    }

    /** Writes the values of the selected hour for the parameters that the settings list for details. */
    private void showHour(int hour) {
        for (MeteogramFrameLayout chart : charts) {
            chart.redrawOverlay();
        }
        if (forecast == null) {
            return;
        }
        Calendar time = Calendar.getInstance();
        time.setTime(forecast.getForecastTime());
        time.add(Calendar.HOUR_OF_DAY, hour);
        StringBuilder text = new StringBuilder(DateFormatter.formatDay(this, forecast.getFetchTime(), time.getTime()))
                .append(' ').append(DateFormatter.formatTime(time.getTime()));
        // a parameter of two groups (PRECIPITATION_TOTAL) is listed once
        Set<MeteogramParameter> parameters = EnumSet.noneOf(MeteogramParameter.class);
        for (ParameterGroup group : AppState.getInstance(this).getDataStore().detailParameters) {
            parameters.addAll(group.getParameters());
        }
        for (MeteogramParameter parameter : parameters) {
            float[] values = forecast.getParameterValues().get(parameter);
            if (values != null && hour < values.length) {
                // HUMIDITY and CLOUDS_* come as fractions 0..1 and are shown in their unit, %
                float value = "%".equals(parameter.getUnit()) ? values[hour] * 100 : values[hour];
                text.append('\n').append(parameter.name().toLowerCase().replace('_', ' ')).append(": ")
                        .append(NumberFormatter.formatFloat(value)).append(' ').append(parameter.getUnit());
            }
        }
        hourValues.setText(text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.meteorgram, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            permissionsAsked = false; // the user's refresh may ask again
            viewModel.loadForecast(true);
            return true;
        } else if (item.getItemId() == R.id.action_place) {
            placeLauncher.launch(new Intent(this, SelectLocationActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.getInstance().onMainActivityStart();
    }

    @Override
    public void onPermissionsGranted() {
        viewModel.reloadForecast();
    }
}
