/*
 * Lets the user pick a location either for the app or for a home-screen widget being configured,
 * depending on whether the launching intent carries a positive widget id. The list shows two fixed
 * entries, current location and manual entry, followed by saved places, or shows search results
 * once the search box holds text; searches run through a delayed handler. Tapping an entry goes
 * through selectLocation, which may first detour through a permission request or the manual-entry
 * screen, and finishWithSelection then stores the choice and closes with a result. The two fixed
 * entries are recognised only by object identity, and the saved-state code keeps that identity for
 * the current-location entry.
 */
package org.velrolia.meteorgram.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.velrolia.lib.ConsentManager2;
import org.velrolia.lib.PermissionsActivity;
import org.velrolia.meteorgram.AppState;
import org.velrolia.meteorgram.BasePermissionActivity;
import org.velrolia.meteorgram.LocationPermissions;
import org.velrolia.meteorgram.ManualLocationActivity;
import org.velrolia.meteorgram.PlacesSearchService;
import org.velrolia.meteorgram.R;
import org.velrolia.meteorgram.UserLocation;
import org.velrolia.meteorgram.common.PlaceTO;

public class SelectLocationActivity extends BasePermissionActivity {

    private AppState locationStore;
    private PlacesSearchService placeRepository;

    private ImageView clearButton;
    private ImageView searchIcon;
    private Handler searchHandler;
    private EditText searchInput;

    /**
     * Fixed list entries created once in onCreate; every check against them uses ==, so any copy
     * of either is treated as an ordinary place.
     */
    private UserLocation currentLocation;
    private UserLocation manualLocation;

    private LocationAdapter resultsAdapter;
    /**
     * The entry last tapped, kept through the permission or manual-entry detour so that
     * finishWithSelection can read it afterwards.
     */
    private UserLocation selectedLocation;

    /**
     * True only when launched with a positive widget id; it switches both the permission flow and
     * where the choice is stored.
     */
    boolean hasWidget;
    int widgetId;
    private ActivityResultLauncher manualLauncher;
    private AladinWidgetConfigStore settings;

    private ActivityResultLauncher permissionLauncher2;

    /**
     * A null result or null place, for instance when the manual screen is left without a choice,
     * leaves the activity open and unchanged.
     */
    private void onManualPlaceResult(ManualLocationActivity.ManualLocationResult result){
        if(result != null && result.place != null){
            selectLocation(placeRepository.toUserLocation(result.place));
        }
    }

    /**
     * Stores the pick first, because the permission path later finishes with selectedLocation
     * rather than with this argument.
     */
    private void selectLocation(UserLocation selected){

        selectedLocation = selected;

        // Current location needs permission before it can be used: the widget case uses its own
        // permission screen in normal consent mode, and otherwise the base class request runs.
        if(selected == currentLocation){
            if(hasWidget){
                permissionLauncher2.launch(new PermissionsActivity.ConsentArguments(ConsentManager2.ConsentMode.NORMAL));
            }else{
                requestNormalPermissions();
            }
        }else if(selected == manualLocation){
            // Opens the manual-entry screen; its result comes back through onManualPlaceResult,
            // which calls here again with a real place.
            manualLauncher.launch(null);
        }else{
            finishWithSelection();
        }
    }

    /**
     * Returns without doing anything when no place is selected, for example when a permission
     * callback arrives with no earlier pick.
     */
    private void finishWithSelection(){

        if(selectedLocation == null){
            return;
        }

        // Every picked place except the current-location entry is added to the saved presets, so
        // it appears in the default list next time.
        if(selectedLocation != currentLocation){
            locationStore.getDataStore().addPresetLocation(selectedLocation);
            locationStore.save(this);
        }

        // Widget mode binds the place to this widget id as a W4x1 widget, queues an immediate
        // refresh and returns RESULT_OK with the id, replacing the cancelled result set in
        // onCreate.
        if(hasWidget){
            AladinWidgetUpdater.getInstance(this).setWidgetLocation(widgetId, selectedLocation, WidgetType.W4x1);

            Intent intent = new Intent();
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            AladinRefreshWidgetsWorker.scheduleRefreshNow(this, widgetId, false, false);
            setResult(RESULT_OK, intent);
        }else{
            // App mode makes the place the app's user location instead.
            locationStore.getDataStore().setUserLocation(selectedLocation);
            locationStore.save(getApplicationContext());
            setResult(RESULT_OK);
        }

        finish();
    }

    /**
     * Rebuilds the whole list from the trimmed search text: blank text gives the two fixed entries
     * followed by saved presets, and any other text gives search results converted to user
     * locations. It runs once from onCreate and afterwards from the search handler after a delay.
     */
    void refreshResults(){

        String query = searchInput.getText().toString().trim();

        List<UserLocation> items = new ArrayList<>();

        if(query.length() == 0){
            items.add(currentLocation);
            items.add(manualLocation);
            items.addAll(locationStore.getDataStore().presetLocations);
        }else{
            List<PlaceTO> foundPlaces = placeRepository.searchPlaces(query);

            for(PlaceTO item : foundPlaces){
                items.add(placeRepository.toUserLocation(item));
            }
        }

        // Replaces the list wholesale and redraws every row, since the new list has no positional
        // relation to the old one.
        resultsAdapter.items = items;
        resultsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both launchers are registered here, before the activity starts, as the activity result
        // API requires.
        manualLauncher = registerForActivityResult(new ManualLocationActivity.ManualLocationContract(),
                result -> onManualPlaceResult(result));

        // The callback ignores what the permission screen returns; onPermissionsGranted checks
        // access itself.
        permissionLauncher2 = registerForActivityResult(new AladinWidgetPermissionsActivity.PermissionsContract(), arguments -> {
            onPermissionsGranted();
        });

        // A missing extra gives 0, which means plain app mode.
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

        // The cancelled result is set up front so that leaving without a choice reports
        // cancellation; in widget mode that result must carry the widget id.
        if (widgetId > 0) {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_CANCELED, resultValue);
            hasWidget = true;
        }else{
            setResult(RESULT_CANCELED);
        }

        searchHandler = new SearchHandler(this);
        locationStore = AppState.getInstance(this);

        placeRepository = PlacesSearchService.getInstance();
        settings = AladinWidgetConfigStore.getInstance(this);
        // The two fixed entries have no coordinates and use the CITY type; only identity tells
        // them apart from real places.
        currentLocation = new UserLocation(null, null, getString(R.string.currentLocation), null, PlaceTO.PlaceType.CITY, true);
        manualLocation = new UserLocation(null, null, getString(R.string.manualLocation), null, PlaceTO.PlaceType.CITY, true);

        setContentView(R.layout.widget_new_location);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(R.string.title_new_location);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        searchInput = (EditText)findViewById(R.id.placeInput);
        SearchTextWatcher searchTextWatcher = new SearchTextWatcher();
        searchInput.addTextChangedListener(searchTextWatcher);

        clearButton = (ImageView)findViewById(R.id.search_clear);
        // Clearing the text fires the text watcher, so the default list returns after the search
        // delay.
        clearButton.setOnClickListener((view) -> searchInput.setText(""));
        searchIcon = (ImageView)findViewById(R.id.search_icon);

        resultsAdapter = new LocationAdapter();
        RecyclerView recycler = (RecyclerView) findViewById(R.id.results);

        recycler.setHasFixedSize(true);

        // Asks for 1 pixel of extra layout space beyond the visible area.
        LinearLayoutManager layoutManager = new LinearLayoutManager(SelectLocationActivity.this) {
            @Override protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 1;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(resultsAdapter);

        // Swipe-to-delete for saved presets; rows cannot be dragged.
        new androidx.recyclerview.widget.ItemTouchHelper(new androidx.recyclerview.widget.ItemTouchHelper.Callback() {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // Removes the swiped preset, saves, then rebuilds the default list so positions
                // still match: with [current, manual, A, B], swiping B at index 3 deletes it, and
                // the new list [current, manual, A] loses exactly position 3.
                int index = viewHolder.getAdapterPosition();
                locationStore.getDataStore().removePresetLocation(resultsAdapter.items.get(index));
                locationStore.save(SelectLocationActivity.this);
                resultsAdapter.items = new ArrayList<>();
                resultsAdapter.items.add(currentLocation);
                resultsAdapter.items.add(manualLocation);
                resultsAdapter.items.addAll(locationStore.getDataStore().presetLocations);
                resultsAdapter.notifyItemRemoved(index);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // Only place rows can be swiped.
                if(!(viewHolder instanceof PlaceViewHolder)){
                    return 0;
                }

                PlaceViewHolder place = (PlaceViewHolder)viewHolder;

                // only saved places in the default list can be swiped away
                if(!resultsAdapter.items.contains(currentLocation)){
                    return 0;
                }

                // Positions 0 and 1 hold the current-location and manual entries, which cannot be
                // deleted.
                if(place.getAdapterPosition() <= 1){
                    return 0;
                }

                // 12 is the left (4) plus right (8) swipe direction flags, with no drag flags.
                return androidx.recyclerview.widget.ItemTouchHelper.Callback.makeMovementFlags(0, 12);
            }
        }).attachToRecyclerView((recycler));

        refreshResults();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onCreate has already rebuilt currentLocation, so a saved current-location pick is
        // restored by flag to keep its identity; any other pick comes back from JSON as a new
        // object and is treated as an ordinary place.
        String json = savedInstanceState.getString("selectedPlace");
        if(savedInstanceState.getBoolean("selectedCurrent")){
            selectedLocation = currentLocation;
        }else if(json != null){
            selectedLocation = new Gson().fromJson(json, UserLocation.class);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved when there is no pick, so a later restore leaves selectedLocation null.
        if(selectedLocation != null){
            outState.putString("selectedPlace", new Gson().toJson(selectedLocation));
            outState.putBoolean("selectedCurrent", selectedLocation == currentLocation);
        }
    }

    /**
     * Uses a single row type; refreshResults and the swipe handler each replace items with a new
     * list.
     */
    private class LocationAdapter extends RecyclerView.Adapter {

        private List<UserLocation> items = new ArrayList<>();

        public void bindItem(PlaceViewHolder holder, int position){
            holder.bind(items.get(position));
        }

        @NonNull
        @Override
        public PlaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.place_list_item, parent, false);

            return new PlaceViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((PlaceViewHolder) holder, position);
        }
    }

    /**
     * Holds the activity weakly so that a delayed search message still queued after the activity
     * is gone does not keep it alive; any message it receives triggers a refresh.
     */
    static class SearchHandler extends Handler {

        WeakReference activityRef;

        public SearchHandler(SelectLocationActivity activity){
            super();
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(activityRef.get() == null){
                return;
            }

            ((SelectLocationActivity)activityRef.get()).refreshResults();
        }
    }

    private class SearchTextWatcher implements TextWatcher {

        public SearchTextWatcher(){
        }

        // the search runs only after typing has paused for a moment
        @Override
        public void afterTextChanged(Editable s) {
            // Example: typing three characters 200 ms apart cancels the first two pending
            // messages, and one search runs 600 ms after the last keystroke.
            Message searchMessage = Message.obtain(searchHandler, 1);
            searchHandler.sendMessageDelayed(searchMessage, 600);
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Drops any search queued by earlier edits, so only the message from the latest edit
            // survives.
            searchHandler.removeMessages(1);
        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Shows the clear button whenever there is text, and the search icon only when the box
            // is empty.
            if(s.length() < 1){
                clearButton.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            }else{
                clearButton.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
            }
        }
    }

    public class PlaceViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected TextView subtitleView;
        protected ImageView iconView;


        public PlaceViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.text1);
            subtitleView = itemView.findViewById(R.id.text2);
            iconView = itemView.findViewById(R.id.new_place_icon);
        }

        /**
         * Rows are recycled, so every branch sets subtitle visibility and icon state explicitly
         * rather than relying on defaults.
         */
        public void bind(UserLocation place) {

            titleView.setText(place.getName());

            // Manually entered places show latitude then longitude to five decimals, formatted in
            // the device locale, instead of an area name.
            if(place.getPlaceType() == PlaceTO.PlaceType.MANUAL){
                subtitleView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                subtitleView.setText(String.format(Locale.getDefault(), "(%.5f; %.5f)",
                        place.getLonLatPoint().getLat(), place.getLonLatPoint().getLon()));
            }else{
                if(place.getAreaName() != null && !place.getAreaName().isEmpty()){
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(place.getAreaName());
                }else{
                    subtitleView.setVisibility(View.GONE);
                    subtitleView.setText(null);
                }

                // The fixed entries replace the subtitle with their own description. Only the
                // manual entry gets a tinted icon, so the current-location branch clears any tint
                // left on a recycled row.
                if(place == currentLocation){
                    subtitleView.setText(R.string.currentLocationDescription);
                    subtitleView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.ic_action_mylocation);
                    iconView.clearColorFilter();
                }else if(place == manualLocation){
                    subtitleView.setText(R.string.manualLocationDescription);
                    subtitleView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.ic_outline_pan_tool_24);
                    iconView.setColorFilter(androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.icons_tint, null));
                }else{
                    iconView.setVisibility(View.GONE);
                }
            }

            // The listener is replaced on every bind so a recycled row selects the place it now
            // shows.
            itemView.setOnClickListener((view) -> {
                selectLocation(place);
            });
        }
    }

    /**
     * Reached from the base permission flow and from the widget permission launcher. It finishes
     * only if location access is now present for the current mode; otherwise the activity stays
     * open.
     */
    @Override
    public void onPermissionsGranted() {
        super.onPermissionsGranted();

        if(!LocationPermissions.hasLocationAccess(this, hasWidget)){
            return;
        }

        finishWithSelection();
    }
}
