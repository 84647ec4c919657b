/*
 * Drives a map-based place picker on the Tencent map SDK: it locates the device, keeps a pin at
 * the camera centre, and reports the chosen place, its address and nearby points of interest to a
 * LocationPresenter. Fragment lifecycle calls are forwarded to the MapView, and onViewCreated
 * inflates the map and starts periodic location updates whose fixes move the camera to the device.
 * Each finished camera move may update selectedPlace, may reverse-geocode the target, and starts a
 * NearbyHttpTask. That task posts to the handler, which sends one keyword search per poiKeywords
 * entry and wakes the task once every reply is in, handing the sorted places to the presenter. The
 * isDrag, isCurrentLocationRequest and mItemClickCount flags tell user camera moves apart from
 * moves started in code.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.location.AbsPlaceAutocompleteAdapter;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.http.Header;

public class LocationServiceProviderImpl implements View.OnClickListener, LocationServiceProvider,
        TencentLocationListener, TencentMap.OnMapCameraChangeListener {

    private static final String logTag = LocationServiceProviderImpl.class.getSimpleName();
    private Fragment fragment;
    private LocationPresenter presenter;
    private Context context;

    private TencentMap tencentMap = null;
    private MapView mapView;
    private TencentLocationManager locationManager;
    private TencentLocation currentLocation;
    /**
     * Drawn at the device location (currentLatLng), while locationPinBitmap is drawn at the camera
     * target; both are decoded in initMap and recycled in onDestroy.
     */
    private Bitmap markLocationBitmap = null;
    private Bitmap locationPinBitmap = null;
    private LatLng currentLatLng = null;
    /**
     * When true, the next onCameraChangeFinish treats the move as a user drag and copies the
     * target into selectedPlace; code that moves the camera itself sets it false first, and
     * onCameraChangeFinish sets it back to true.
     */
    public boolean isDrag = true;
    /**
     * Set when the camera is sent to the device location, so the following onCameraChangeFinish
     * reverse-geocodes even though the move is not a drag; cleared when that geocode answers, and
     * also handed to the presenter by updatePresenterPlace.
     */
    private boolean isCurrentLocationRequest = false;

    public AbsPlaceAutocompleteAdapter mAutoCompleteAdapter;
    /**
     * One shared place object: location fixes, drags, suggestion picks and geocode replies all
     * mutate it in place and resend it through updatePresenterPlace.
     */
    MXPlace selectedPlace = new MXPlace();
    /**
     * Filled from the ad_info.city of reverse-geocode replies; used as the region of keyword
     * searches and of the autocomplete adapter.
     */
    private String city = "";

    /**
     * Counts camera moves caused by list item clicks; each onCameraChangeFinish consumes one and
     * returns early, so those moves trigger no geocode and no nearby search.
     */
    public int mItemClickCount = 0;

    /**
     * One nearby search is sent per entry, and the length of this array is also the number of
     * replies searchNearby waits for before waking the task.
     */
    private String[] poiKeywords = {"\u5199\u5b57\u697c", "\u9152\u5e97", "\u5b66\u6821", "\u5c0f\u533a", "\u5546\u5e97",
            "\u94f6\u884c"};

    /**
     * Only the entry at index 1 is used, as the level handed to
     * TencentLocationRequest.setRequestLevel in startLocation.
     */
    private static final int requestLevels[] = {0, 1, 3, 4};

    private int requestLevel = requestLevels[1];

    /**
     * Until this runs the presenter is null; every presenter call in this class checks for that.
     */
    @Override
    public void initialize(LocationPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The activity stored here is the context used for decoding resources, searches and cache
     * paths.
     */
    @Override
    public void onCreate(LocationFragment fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }

    /**
     * Must run after onCreate, because initMap decodes bitmaps and starts location updates through
     * the stored context.
     */
    @Override
    public void onViewCreated(LocationFragment fragment, View view, Bundle savedInstanceState) {
        final ViewStub viewStub = (ViewStub) view.findViewById(R.id.mx_map_view_stub);
        viewStub.setLayoutResource(R.layout.layout_map_view);
        final View mapView = viewStub.inflate();
        initMap(mapView);
    }
    /**
     * Reads the clicked view's id but takes no action on it.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
    }
    /**
     * One-shot location lookup that needs no map: the first reply becomes an MXPlace, a static map
     * image of it is downloaded in the background, and the callback receives the place with the
     * image file path. It replaces the shared context and locationManager fields.
     */
    @Override
    public void getCurrentLocation(Context context, final Interactor.Callback<MXPlace> callback) {
        this.context = context;
        this.locationManager = TencentLocationManager.getInstance(context);
        this.locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
        startLocation(new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation location, int error, String reason) {
                if (error == TencentLocation.ERROR_OK) {
                    if (null != callback) {
                        final MXPlace currentPlace = new MXPlace();
                        currentPlace.setLatitude(location.getLatitude());
                        currentPlace.setLongitude(location.getLongitude());
                        currentPlace.setAddress(location.getAddress());
                        // The URL carries the place twice, as centre and as marker, plus the key
                        // read from the TencentMapSDK meta-data entry; it stays empty if the
                        // package lookup throws.
                        String codeserverUrl = "";
                        try {
                            ApplicationInfo info = LocationServiceProviderImpl.this.context.getPackageManager().
                                    getApplicationInfo(LocationServiceProviderImpl.this.context.getPackageName(),
                                            PackageManager.GET_META_DATA);
                            String key = info.metaData.getString("TencentMapSDK");
                            codeserverUrl = String.format(
                                    "https://apis.map.qq.com/ws/staticmap/v2/?center=%s,%s&zoom=12&size=600*400&maptype=roadmap&markers=size:large|color:red|%s,%s&key=%s",
                                    currentPlace.getLatitude(),
                                    currentPlace.getLongitude(),
                                    currentPlace.getLatitude(),
                                    currentPlace.getLongitude(),
                                    key);

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Future.get blocks, so the download runs in doInBackground, and
                        // onPostExecute hands the path to the callback on the UI thread.
                        AsyncTask task = new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                return loadCoverPath((String[]) params);
                            }


                            @Override
                            protected void onPostExecute(Object result) {
                                onPathReady((String) result);
                            }

                            protected void onPathReady(String path) {
                                currentPlace.setOriginalPath(path);
                                callback.onCompleted(currentPlace);
                            }

                            protected String loadCoverPath(String... fileUrls) {

                                // The requested 600 by 400 size matches the size asked of the
                                // static map.
                                Future future =
                                        Glide.with(LocationServiceProviderImpl.this.context).download(fileUrls[0]).submit(600, 400);
                                String path = null;
                                try {
                                    path = ((File) future.get()).getPath();

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } finally {
                                    // fall back to a bundled pin image when the static map could not be loaded
                                    if (TextUtils.isEmpty(path)) {
                                        String basePath = LocationServiceProviderImpl.this.context.getCacheDir().getPath();
                                        File imageFile = new File(basePath, "Location_Cover"
                                                + ".png");
                                        // The fallback PNG is written once into the cache
                                        // directory and reused by later calls.
                                        if (!imageFile.exists()) {
                                            Bitmap placeBitmap = BitmapFactory.decodeResource(
                                                    LocationServiceProviderImpl.this.context.getResources(),
                                                    R.drawable.location_pin_2);
                                            ImageUtil.saveAsPNG(placeBitmap, imageFile,
                                                    100);
                                        }
                                        path = imageFile.getPath();
                                    }
                                }
                                return path;
                            }

                        };

                        // The single URL arrives in loadCoverPath as fileUrls[0].
                        task.execute(new String[]{codeserverUrl});

                    }
                } else {
                    if (null != callback) {
                        callback.onError(error, reason);
                    }
                }

                // Here this is the anonymous listener, so only this one-shot listener is removed,
                // whether the fix succeeded or not; the provider's own map listener keeps running.
                stopLocation(this);
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {

            }
        });
    }

    @Override
    public void onActivityResult(LocationFragment fragment, int requestCode, int resultCode,
                                 Intent data) {
    }

    @Override
    public void onResume(LocationFragment fragment) {
        mapView.onResume();
        // Resetting the counter keeps clicks counted before the pause from swallowing later camera
        // finishes.
        mItemClickCount = 0;

        if (null != presenter && null != mAutoCompleteAdapter) {
            presenter.setAutoCompleteAdapter(mAutoCompleteAdapter);
        }
    }

    @Override
    public void onPause(LocationFragment fragment) {
        mapView.onPause();
        // Removes the provider's own periodic listener so location updates stop while paused.
        stopLocation(this);
    }

    @Override
    public void onStop(LocationFragment fragment) {
        mapView.onStop();
    }

    @Override
    public void onDestroy(LocationFragment fragment) {
        mapView.onDestroy();
        this.fragment = null;

        if (markLocationBitmap != null && !markLocationBitmap.isRecycled()) {
            markLocationBitmap.recycle();
        }

        if (locationPinBitmap != null && !locationPinBitmap.isRecycled()) {
            locationPinBitmap.recycle();
        }

        // cancel(true) interrupts the nearby task's wait, which marks its request as cancelled so
        // late search replies add nothing.
        if (this.nearbyTask != null && this.nearbyTask.getStatus() != AsyncTask.Status.FINISHED) {
            nearbyTask.cancel(true);
        }

    }

    /**
     * Moves the camera without touching isDrag or the counters; callers set those flags first.
     */
    @Override
    public void animateTo(MXPlace markerPlace) {
        if (null != markerPlace) {
            tencentMap.animateTo(
                    new LatLng(markerPlace.getLatitude(),
                            markerPlace.getLongitude()));
        }
    }

    @Override
    public void animateToCurrentLocation() {
        if (null != tencentMap && null != currentLatLng) {
            // Both flags together make the resulting onCameraChangeFinish reverse-geocode the
            // device location without overwriting selectedPlace as a drag.
            isDrag = false;
            isCurrentLocationRequest = true;
            tencentMap.animateTo(currentLatLng);
        }
    }

    /**
     * Saves the map screenshot under a timestamped name in the cache directory, makes a thumbnail
     * from the same bitmap, hands both paths to the presenter and closes the screen.
     */
    @Override
    public void getSnapshot() {
        tencentMap.getScreenShot(new TencentMap.OnScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                Log.d(logTag, "Tencent Map onMapScreenShot");
                String basePath = context.getCacheDir().getPath();
                String fileName = "Location_" + String.valueOf(System.currentTimeMillis());
                File imageFile = new File(basePath, fileName
                        + ".png");
                ImageUtil.saveAsPNG(bitmap, imageFile, 100);

                String thumPath = ImageUtil.createThumbnailImage(basePath, bitmap);
                if (null != presenter) {
                    presenter.setFilePath(imageFile.getPath(),
                            thumPath);
                    presenter.closeForResult();
                }
            }
        });
    }

    /**
     * A null list is ignored; searchNearby calls this once all keyword replies for the current
     * request are in.
     */
    public void addAll(ArrayList<MXPlace> items) {
        if (null == items) {
            return;
        }

        if (null != presenter) {
            presenter.setListItems(items);
        }
    }

    /**
     * Counts the click so the camera finish it causes is skipped by onCameraChangeFinish.
     */
    @Override
    public void notifyItemClick() {
        mItemClickCount++;
        isDrag = false;
    }

    /**
     * Fills selectedPlace from the suggestion, with the description as both title and address,
     * moves the camera and pushes the place, then reverse-geocodes to replace the address. The
     * counter is not raised here, so a following camera finish keeps these coordinates, since
     * isDrag is false, but still starts a nearby search.
     */
    @Override
    public void OnItemClickAutoTextView(int position) {
        isDrag = false;
        final AbsPlaceAutocompleteAdapter.PlaceAutocomplete item = mAutoCompleteAdapter.getItem(position);
        final String placeId = String.valueOf(item.placeId);
        Log.i(logTag, "Autocomplete item selected: " + item.description);

        selectedPlace.setTitle(item.description.toString());
        selectedPlace.setLatitude(item.latitude);
        selectedPlace.setLongitude(item.longitude);
        selectedPlace.setAddress(item.description.toString());
        animateTo(selectedPlace);
        updatePresenterPlace(false);

        // Location takes floats, so the double coordinates are narrowed.
        Geo2AddressParam param = new Geo2AddressParam()
                .location(new com.tencent.lbssearch.object.Location().
                        lat(Double.valueOf(item.latitude).floatValue()).
                        lng(Double.valueOf(item.longitude).floatValue()));
        TencentSearch tencentSearch = new TencentSearch(context);
        tencentSearch.geo2address(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, BaseObject arg2) {
                if (arg2 == null) {
                    return;
                }
                Geo2AddressResultObject oj = (Geo2AddressResultObject) arg2;
                if (oj == null || oj.result == null) {
                    return;
                } else {
                    selectedPlace.setAddress(oj.result.address);
                    updatePresenterPlace(false);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                Log.e(logTag, arg2);
            }
        });
    }

    /**
     * Searches the keyword inside the last geocoded city, with autoExtend allowing the area to
     * widen, and takes the first page of up to 20 results.
     */
    @Override
    public void searchPlaceByKeyWord(String keyword) {
        showProgress();
        com.tencent.lbssearch.object.Location loc = new com.tencent.lbssearch.object.Location().
                lat((float) selectedPlace.getLatitude()).lng((float) selectedPlace.getLongitude());
        SearchParam.Region region = new SearchParam.Region().
                poi(city).
                autoExtend(true);

        SearchParam param =
                new SearchParam().keyword(keyword)
                        .boundary(region)
                        .page_index(1)
                        .page_size(20);
        TencentSearch tencentSearch = new TencentSearch(context);
        tencentSearch.search(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, BaseObject arg2) {
                if (arg2 == null) {
                    return;
                }
                SearchResultObject oj = (SearchResultObject) arg2;
                if (oj == null || oj.data == null) {
                    return;
                } else {
                    // Each result becomes an MXPlace; unlike nearby results, no distance is set.
                    ArrayList<MXPlace> places = new ArrayList<MXPlace>();
                    for (int i = 0; i < oj.data.size(); i++) {
                        SearchResultObject.SearchResultData searchPlace = oj.data.get(i);
                        MXPlace place = new MXPlace();
                        place.setTitle(searchPlace.title);
                        place.setAddress(searchPlace.address);
                        place.setLatitude(searchPlace.location.lat);
                        place.setLongitude(searchPlace.location.lng);

                        LatLng latLng = new LatLng(searchPlace.location.lat, searchPlace.location.lng);
                        places.add(place);

                    }

                    if (null != presenter) {
                        presenter.setSearchResultListItems(places);
                    }
                    hideProgress();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                if (arg2 == null) {
                    return;
                }
                Log.e(logTag, arg2);
            }
        });
    }

    /**
     * The provider's own listener, repeating at the startLocation interval. Each good fix stores
     * currentLatLng, moves the camera there with the flags set for a geocode, puts the fix into
     * selectedPlace with hasGeoCode true, then reverse-geocodes to learn the city for
     * autocomplete.
     */
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        Log.d(logTag, "onLocationChanged");
        if (error == TencentLocation.ERROR_OK) {
            this.currentLocation = location;
            this.mapView.invalidate();

            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            if (this.currentLocation != null) {
                isDrag = false;
                isCurrentLocationRequest = true;
                tencentMap.animateTo(currentLatLng);
            }

            selectedPlace.setLatitude(location.getLatitude());
            selectedPlace.setLongitude(location.getLongitude());
            selectedPlace.setAddress(location.getAddress());
            updatePresenterPlace(true);
            reverseGeocode(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        Log.d(logTag, "onStatusUpdate");
    }

    /**
     * Runs on each camera step: all overlays are cleared and redrawn, the device marker at
     * currentLatLng and the pin at the new target, so the pin follows the camera.
     */
    @Override
    public void onCameraChange(CameraPosition camera) {
        Log.d(logTag, "onCameraChange");
        this.tencentMap.clearAllOverlays();
        if (currentLatLng != null && markLocationBitmap != null) {
            this.tencentMap.addMarker(new MarkerOptions().position(currentLatLng)
                    .icon(new BitmapDescriptor(markLocationBitmap)));
        }
        LatLng latlng = new LatLng(camera.getTarget().getLatitude(), camera.getTarget().getLongitude());
        if (locationPinBitmap != null) {
            this.tencentMap.addMarker(new MarkerOptions().position(latlng)
                    .icon(new BitmapDescriptor(locationPinBitmap)));
        }
    }

    /**
     * After redrawing the markers as in onCameraChange, decides what a finished move means. With
     * mItemClickCount at 1 it drops to 0, isDrag is set true and nothing else runs. After
     * animateToCurrentLocation, isDrag is false and isCurrentLocationRequest is true, so
     * selectedPlace keeps its coordinates, a geocode runs and a nearby search starts. A drag
     * updates selectedPlace, geocodes and searches.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition camera) {
        Log.d(logTag, "onCameraChangeFinish");
        this.tencentMap.clearAllOverlays();
        if (currentLatLng != null && markLocationBitmap != null) {
            this.tencentMap.addMarker(new MarkerOptions().position(currentLatLng)
                    .icon(new BitmapDescriptor(markLocationBitmap)));
        }
        LatLng latlng = new LatLng(camera.getTarget().getLatitude(), camera.getTarget().getLongitude());
        if (locationPinBitmap != null) {
            this.tencentMap.addMarker(new MarkerOptions().position(latlng)
                    .icon(new BitmapDescriptor(locationPinBitmap)));
        }

        if (mItemClickCount > 0) {
            mItemClickCount--;
            isDrag = true;
            return;
        }

        double latitude = camera.getTarget().getLatitude();
        double longitude = camera.getTarget().getLongitude();
        if (isDrag) {
            selectedPlace.setLatitude(latitude);
            selectedPlace.setLongitude(longitude);
            updatePresenterPlace(true);
        }

        if (isCurrentLocationRequest || isDrag) {
            Geo2AddressParam param = new Geo2AddressParam().location(new Location().
                    lat(Double.valueOf(latitude).floatValue()).
                    lng(Double.valueOf(longitude).floatValue()));
            TencentSearch tencentSearch = new TencentSearch(context);
            tencentSearch.geo2address(param, new HttpResponseListener() {

                @Override
                public void onSuccess(int arg0, Header[] arg1, BaseObject arg2) {
                    if (arg2 == null) {
                        return;
                    }
                    Geo2AddressResultObject oj = (Geo2AddressResultObject) arg2;
                    if (oj == null || oj.result == null) {
                        return;
                    } else {
                        selectedPlace.setAddress(oj.result.address);
                        // The title is emptied so a title from an earlier pick does not stay
                        // attached to the new address.
                        selectedPlace.setTitle("");
                        updatePresenterPlace(false);
                        // Becomes the region of later keyword searches; unlike reverseGeocode,
                        // this reply does not update the autocomplete adapter.
                        city = oj.result.ad_info.city;
                        isCurrentLocationRequest = false;
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2,
                                      Throwable arg3) {
                    Log.e(logTag, arg2 == null ? "" : arg2);
                    isCurrentLocationRequest = false;
                }
            });
        }

        // Reset here so the next move the user makes counts as a drag.
        isDrag = true;
        startNearbySearch(camera.getTarget().getLatitude(), camera.getTarget().getLongitude());
    }

    /**
     * The latest task; startNearbySearch cancels it and replaces it, and searchNearby compares
     * reply ids with its requestId.
     */
    private NearbyHttpTask nearbyTask = null;

    /**
     * Maps each request id to whether its task was interrupted; searchNearby reads it to drop
     * replies of cancelled requests.
     */
    private ConcurrentHashMap<Long, Boolean> threadCancelFlags = new ConcurrentHashMap<>();

    /**
     * Raised only when a NearbyHttpTask is built, so ids run 1, 2, 3 and so on.
     */
    private long nearbyRequestCount = 0;

    /**
     * The background side only waits: the searches are sent through the handler, and this task
     * blocks until searchNearby notifies it or it is interrupted.
     */
    class NearbyHttpTask extends AsyncTask<Double, Integer, ArrayList<MXPlace>> {
        /**
         * Fixed at construction, so the third task built gets id 3; only replies whose id matches
         * the current nearbyTask's id wake a task and reach the presenter.
         */
        private final long requestId = ++nearbyRequestCount;
        @SuppressWarnings("unused")
        NearbyHttpTask(Context context) {
        }

        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<MXPlace> doInBackground(Double... params) {
            Log.d(logTag, "NearbyHttpTask doInBackground");

            // params[0] is the latitude and params[1] the longitude, as passed by
            // startNearbySearch, narrowed to floats for Location.
            final com.tencent.lbssearch.object.Location location = new com.tencent.lbssearch.object.Location().
                    lat(params[0].floatValue()).
                    lng(params[1].floatValue());

            // The false flag is keyed by this task's request id so the search callbacks can tell
            // whether this request was cancelled. The request id travels to searchNearby in the
            // message bundle.
            threadCancelFlags.put(requestId, false);

            // what 1 routes the message to searchNearby, with the location in obj and the request
            // id in the bundle under "threadId".
            Message msg = new Message();
            msg.obj = location;
            msg.what = 1;
            Bundle data = new Bundle();
            data.putLong("threadId", requestId);
            msg.setData(data);
            handler.sendMessage(msg);

            // block until all nearby searches for this request have answered
            synchronized (this) {
                try {
                    // Waits until searchNearby has heard back from every keyword search. A
                    // cancel(true) from startNearbySearch or onDestroy interrupts this wait. The
                    // interrupt marks the request's flag true, so late search replies for this
                    // request add no places.
                    this.wait();
                } catch (InterruptedException e) {
                    Log.w(logTag, "InterruptedException NearbyHttpTask cancel");
                    threadCancelFlags.put(requestId, true);
                }
            }

            // Always null: onPostExecute passes it to onNearbyResult, which ignores it and only
            // hides the progress indicator.
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            onNearbyProgress(progress);
        }

        /**
         * A cancelled task gets this instead of onPostExecute, so its onNearbyResult and
         * hideProgress never run; the replacing task hides the progress when it finishes.
         */
        protected void onCancelled() {
            super.onCancelled();
            Log.d(logTag, "NearbyHttpTask onCancelled");
        }

        @Override
        protected void onPostExecute(ArrayList<MXPlace> result) {
            onNearbyResult(result);
        }

        protected void onNearbyProgress(Integer... progress) {

        }

        protected void onNearbyResult(ArrayList<MXPlace> result) {
            hideProgress();
        }
    }

    /**
     * Only messages with what 1 are handled, each by searchNearby.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                searchNearby(msg);
            }
        }

    };

    public void hideProgress() {
        if (null != presenter) {
            presenter.hideProgress();
        }
    }

    public void showProgress() {
        if (null != presenter) {
            presenter.showProgress();
        }
    }

    /**
     * Removes only the given listener from the shared locationManager.
     */
    private void stopLocation(TencentLocationListener listener) {
        this.locationManager.removeUpdates(listener);
    }

    /**
     * Clears the list and shows progress, cancels a running task (interrupting its wait so its
     * flag turns true), then starts a new task with the latitude and longitude as its two params.
     */
    private void startNearbySearch(double latitude, double longitude) {
        Log.d(logTag, "nearbySearch");

        if (null != presenter) {
            presenter.clearListItems();
        }

        showProgress();

        if (nearbyTask != null && nearbyTask.getStatus() != AsyncTask.Status.FINISHED) {
            nearbyTask.cancel(true);
        }

        nearbyTask = new NearbyHttpTask(context);
        nearbyTask.execute(latitude, longitude);
    }

    /**
     * locationManager must be set before startLocation, which calls requestLocationUpdates on it;
     * the camera listener is attached before updates start so the first fix's camera move is seen.
     */
    private void initMap(View view) {
        Log.d(logTag, "initMap");
        mapView = ((MapView) view.findViewById(R.id.mx_qq_map));
        markLocationBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.mark_location);
        locationPinBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.location_pin);
        tencentMap = mapView.getMap();
        tencentMap.setOnMapCameraChangeListener(this);
        tencentMap.setZoom(15);
        this.locationManager = TencentLocationManager.getInstance(context);
        this.locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);

        tencentMap.setOnMapLoadedListener(new TencentMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Log.d(logTag, "onMapLoaded");

                if (null != presenter) {
                    presenter.showList(true);
                }
            }
        });

        startLocation(this);

        mAutoCompleteAdapter =
                new PlaceAutocompleteAdapter(this.context,
                        android.R.layout.simple_list_item_1);
    }

    /**
     * Shows progress and requests repeating updates at 5 minutes, 5 times 60000 or 300000 ms, at
     * the chosen level; the result code is only logged, and a null listener requests nothing.
     */
    private void startLocation(TencentLocationListener listener) {
        showProgress();
        Log.d(logTag, "startLocation");
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setInterval(5 * DateUtils.MINUTE_IN_MILLIS);

        request.setRequestLevel(requestLevel);

        int resultCode = -1;
        if (listener != null) {
            resultCode = this.locationManager.requestLocationUpdates(request, listener);
            Log.d(logTag, "startLocation resultCode:" + resultCode);
        }
    }

    /**
     * Only the city is taken from the reply; it becomes the region for both keyword searches and
     * the autocomplete adapter.
     */
    private void reverseGeocode(double latitude, double longitude) {
        Geo2AddressParam param = new Geo2AddressParam().location(new Location().
                lat(Double.valueOf(latitude).floatValue()).
                lng(Double.valueOf(longitude).floatValue()));
        TencentSearch tencentSearch = new TencentSearch(context);
        tencentSearch.geo2address(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, BaseObject arg2) {
                if (arg2 == null) {
                    return;
                }
                Geo2AddressResultObject oj = (Geo2AddressResultObject) arg2;
                if (oj == null || oj.result == null) {
                    return;
                } else {
                    city = oj.result.ad_info.city;
                    if (mAutoCompleteAdapter != null) {
                        mAutoCompleteAdapter.setRegion(city);
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                Log.e(logTag, arg2);
            }
        });
    }

    /**
     * Sends one search per keyword within 1000 m of the location, 10 results each. The places and
     * responses lists are shared by all callbacks of this call; every reply, success or failure,
     * adds one entry to responses. With six keywords, the sixth reply sorts the places by
     * MXPlace's ordering, wakes the task and hands the list to the presenter, if the request is
     * still the current one.
     */
    private void searchNearby(Message msg) {
        final long threadId = msg.getData().getLong("threadId");
        final ArrayList<MXPlace> places = new ArrayList<MXPlace>();
        final ArrayList<String> responses = new ArrayList<String>();
        places.clear();
        responses.clear();
        com.tencent.lbssearch.object.Location location = (com.tencent.lbssearch.object.Location) msg.obj;
        for (int i = 0; i < poiKeywords.length; i++) {
            SearchParam.Nearby nearyBy = new SearchParam.Nearby().point(location).r(1000);
            SearchParam param =
                    new SearchParam().keyword(poiKeywords[i])
                            .boundary(nearyBy)
                            .page_index(1)
                            .page_size(10);
            TencentSearch tencentSearch = new TencentSearch(context);
            tencentSearch.search(param, new HttpResponseListener() {

                @Override
                public void onSuccess(int arg0, Header[] arg1, BaseObject arg2) {
                    Log.d(logTag, "nearbySearch onSuccess {} ", responses.size());
                    // True once the task for this id was interrupted, in which case the reply's
                    // places are not added.
                    Boolean cancel = threadCancelFlags.get(threadId);

                    if ((arg2 != null) && (cancel == false)) {
                        SearchResultObject oj = (SearchResultObject) arg2;
                        List<SearchResultObject.SearchResultData> distRes = oj.data;
                        if (distRes != null) {
                            for (int i = 0; i < distRes.size(); i++) {
                                SearchResultObject.SearchResultData poi = distRes.get(i);

                                MXPlace place = new MXPlace();
                                place.setTitle(poi.title);
                                place.setAddress(poi.address);
                                place.setLatitude(poi.location.lat);
                                place.setLongitude(poi.location.lng);

                                LatLng latLng = new LatLng(poi.location.lat, poi.location.lng);
                                // Distance is measured from the device location, not the camera
                                // target, and is left unset until a fix is known.
                                if (currentLatLng != null) {
                                    place.setDistance(mapView.getProjection()
                                            .distanceBetween(currentLatLng, latLng));
                                }

                                places.add(place);
                            }
                        }
                    }

                    responses.add("onSuccess");
                    if (responses.size() >= poiKeywords.length && threadId == nearbyTask.requestId) {
                        Collections.sort(places);
                        // notify must hold the monitor of the same task object that doInBackground
                        // waits on.
                        synchronized (nearbyTask) {
                            nearbyTask.notify();
                            addAll(places);
                        }
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2,
                                      Throwable arg3) {
                    // A failed reply still counts toward the total, so one failing keyword does
                    // not leave the task waiting.
                    responses.add("onFailure");
                    Log.e(logTag, "nearbySearch onFailure");
                    if (responses.size() >= poiKeywords.length && threadId == nearbyTask.requestId) {
                        Collections.sort(places);
                        synchronized (nearbyTask) {
                            nearbyTask.notify();
                            addAll(places);
                        }
                    }

                    if (arg2 == null) {
                        return;
                    }

                    Log.e(logTag, arg2);
                }
            });
        }

    }

    /**
     * Sends the shared selectedPlace with the current isCurrentLocationRequest; callers pass true
     * after a location fix or drag sets the coordinates, and false after a suggestion pick or
     * geocode sets the address.
     */
    private void updatePresenterPlace(boolean hasGeoCode) {
        if (null != presenter) {
            presenter.setPlace(selectedPlace, hasGeoCode, isCurrentLocationRequest);
        }
    }

}
