package de.solsavia.meinesbk.ui.office

import android.annotation.SuppressLint
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnSuccessListener
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.office.OfficeHelper
import de.solsavia.meinesbk.shared.datamodel.office.SCAPIOffice
import de.solsavia.meinesbk.shared.logic.common.SCLog
import java.io.IOException

/**
 * The presenter for the office map.
 */
class OfficeMapPresenter(private val context: FragmentActivity, private val mapView: MapView, private val callback: OfficeMapCallback) : OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Informs the UI about events of the office map.
     */
    interface OfficeMapCallback {
        /**
         * Called if the current location is unavailable.
         */
        fun onLocationUnavailable()

        /**
         * Called if the user moved the camera by a gesture.
         */
        fun onCameraMovedByUser()

        /**
         * Called if there are no offices to display.
         */
        fun onNoOffices()

        /**
         * Called when the map is ready and the default offices are shown.
         */
        fun onMapLoaded()

        /**
         * Called if the user clicked on the map.
         */
        fun onMapClicked()

        /**
         * Called when the Google API client is connected.
         */
        fun onReady()

        /**
         * Called when the camera stopped moving.
         *
         * @param isZoomedToLocation Whether the map is zoomed to the current location.
         */
        fun onZoomStateChanged(isZoomedToLocation: Boolean)

        /**
         * Called when an office is selected.
         *
         * @param office The selected office or null.
         */
        fun onOfficeSelected(office: SCAPIOffice?)

        /**
         * Called to indicate a search error to the user.
         */
        fun onSearchError()
    }

    /**
     * Entries are added as markers are placed and are removed when the map is cleared. The map
     * holds every marker this presenter currently shows.
     */
    private val markerOffices = HashMap<Marker, SCAPIOffice>()

    private lateinit var googleApiClient: GoogleApiClient
    private var googleMap: GoogleMap? = null
    private var latestLocation: Location? = null
    private var offices: List<SCAPIOffice>? = null
    private var selectedMarker: Marker? = null
    private var zoomedToLocation = false

    /**
     * googleMap stays null until onMapReady runs, so every googleMap?. call before then is a
     * no-op.
     */
    init {
        // handle map events
        mapView.getMapAsync(this)
    }

    /**
     * Add markers for all offices that are not yet on the map.
     *
     * @param adjustMapBounds True, if the camera has to be moved to the average position of the offices.
     */
    private fun updateMarkers(adjustMapBounds: Boolean) {
        // Any padding set by recenterOnSelectedMarker is dropped whenever markers are updated.
        resetMapPadding()
        var latitudeSum = 0.0
        var longitudeSum = 0.0
        offices?.forEach { currentOffice ->
            if (!OfficeHelper.isInvalidLocation(OfficeHelper.createLocation(currentOffice.longitude, currentOffice.latitude))) {
                latitudeSum += currentOffice.latitude
                longitudeSum += currentOffice.longitude

                // Offices that already have a marker are skipped, matched by SCAPIOffice equality.
                // Repeated calls therefore only add markers for new offices.
                if (!markerOffices.containsValue(currentOffice)) {
                    googleMap?.let { map ->
                        val marker = map.addMarker(MarkerOptions().position(LatLng(currentOffice.latitude, currentOffice.longitude)))
                        marker?.setTitle(String.format(context.getString(R.string.accessibility_office_search_map_pin_title),
                                currentOffice.shortDescription, currentOffice.city))
                        markerOffices[marker] = currentOffice
                    }
                } else {
                    SCLog.d("GoogleMap", "Office is in map")
                }
            }
        }

        if (adjustMapBounds) {
            // The sums include only offices with a valid location, but the divisor is every office
            // in the list. For two valid offices at latitudes 50 and 52 the camera centres on
            // latitude 51.
            val averageLatitude = latitudeSum / (offices?.size ?: 0)
            val averageLongitude = longitudeSum / (offices?.size ?: 0)
            SCLog.d("GoogleMap", "offices - " + (offices?.size ?: 0) + "; avgLat=" + averageLatitude + "; avgLon=" + averageLongitude)

            val officesCameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    LatLng(averageLatitude, averageLongitude),
                    MAP_CAMERA_INITIAL_ZOOM.toFloat())

            googleMap?.animateCamera(officesCameraUpdate)
        }
    }

    /**
     * Clear the map and show the offices around the center of Germany.
     */
    private fun showDefaultOffices() {
        googleMap?.clear()
        markerOffices.clear()
        val location = Location("")
        location.latitude = GERMANY_CENTER.latitude
        location.longitude = GERMANY_CENTER.longitude

        // This replaces offices with the filtered list. Offices outside OFFICES_RADIUS_BOUND stay
        // dropped until setOffices is called again.
        filterOffices(location, OFFICES_RADIUS_BOUND)

        if (!offices.isNullOrEmpty()) {
            updateMarkers(false)
        }
    }

    /**
     * Build and connect the client that returns its results in the callbacks.
     */
    @Synchronized
    private fun buildApiClient() {
        // This must run in onCreate. onDestroy reads googleApiClient, and the lateinit property
        // throws if it was never built.
        googleApiClient = GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()
        googleApiClient.connect()
    }

    /**
     * Get the logical location (latitude and longitude) from an address string.
     *
     * @return Returns the location if and only if the address could be mapped to a location else null.
     */
    private fun geocodeAddress(address: String): Location? {
        try {
            // Geocoder runs synchronously on the calling thread, and only the first match is used.
            // An IOException or an empty result yields null.
            val addressList = Geocoder(context).getFromLocationName(address, 1)
            if (addressList.size > 0) {
                val firstLocation = addressList[0]
                val searchLocation = Location("")
                searchLocation.latitude = firstLocation.latitude
                searchLocation.longitude = firstLocation.longitude
                return searchLocation
            } else {
                SCLog.d("GoogleMap", "No location found for address $address failed.")
            }
        } catch (e: IOException) {
            SCLog.e("GoogleMap", "Getting location from address $address failed.", e)
        }
        return null
    }

    /**
     * Filter the offices by distance.
     *
     * @param radius Radius of office distance.
     */
    private fun filterOffices(location: Location, radius: Int) {
        offices?.let {
            offices = OfficeHelper.filterByDistance(it, location, radius.toFloat())
        }
    }

    /**
     * Move the camera to the bounds of Germany.
     */
    private fun moveToDefaultLocation() {
        SCLog.d("GoogleMap", "map - set default location")
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(GERMANY_BOUNDS, 0))
    }

    /**
     * Sets the top and bottom padding of the map.
     */
    private fun setMapPadding(top: Int, bottom: Int) {
        googleMap?.setPadding(0, top, 0, bottom)
    }

    /**
     * Show the offices around the latest known location and zoom to it.
     */
    fun showCurrentLocation() {
        SCLog.d("GoogleMap", "showCurrentLocation: ")
        // Use the last known position.
        if (latestLocation != null) {
            // With no markers yet, the default offices are placed first so that there is something
            // to filter.
            if (markerOffices.size == 0) {
                showDefaultOffices()
            }
            SCLog.d("GoogleMap", "showCurrentLocation: latestLocation is not null")
            // Later searches pick only from offices that already have a marker, not from the full
            // list given to setOffices. So the candidates are the offices that passed the default
            // radius filter.
            offices = markerOffices.values.toList()
            filterOffices(latestLocation!!, OFFICES_FILTER_RADIUS)

            if (offices != null) {
                SCLog.d("GoogleMap", "showCurrentLocation: offices is not null")
                if (offices!!.isEmpty()) {
                    SCLog.e("GoogleMap", "showCurrentLocation: offices is empty")
                    callback.onNoOffices()
                    return
                } else {
                    updateMarkers(false)
                }
            } else {
                SCLog.e("GoogleMap", "showCurrentLocation: offices is null")
            }

            SCLog.d("GoogleMap", "showCurrentLocation: Camera zoom")
            // This is set before the camera moves, so the idle listener reports true once the zoom
            // ends. A map click or a user gesture clears it again.
            zoomedToLocation = true
            googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    LatLng(latestLocation!!.latitude, latestLocation!!.longitude),
                    USER_LOCATION_ZOOM.toFloat())) ?: run {
                callback.onLocationUnavailable()
                SCLog.e("GoogleMap", "showCurrentLocation: latestLocation is null")
            }
        } else {
            callback.onLocationUnavailable()
            SCLog.e("GoogleMap", "showCurrentLocation: latestLocation is null")
        }
        SCLog.d("GoogleMap", "showCurrentLocation: finished")
    }

    /**
     * Part of the Google Maps API.
     */
    override fun onMapReady(googleMap: GoogleMap?) {

        this.googleMap = googleMap
        // A fresh map has no selected marker, so any earlier selection is dropped.
        selectedMarker = null

        // adjust the map's UI settings
        googleMap?.uiSettings?.setMapToolbarEnabled(false)

        // add listener to handle marker selection/de-selection
        this.googleMap?.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                if (selectedMarker != marker) {
                    selectedMarker = marker
                    callback.onOfficeSelected(markerOffices[marker])
                }
                // Returning true consumes the click, so the map's default marker handling does not
                // run. Tapping the already selected marker does not notify the callback again.
                return true
            }
        })

        // deselect any selected marker if user taps on simple map area
        this.googleMap?.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                SCLog.d("GoogleMap", "onMapClick")
                selectedMarker = null

                if (zoomedToLocation) {
                    zoomedToLocation = false
                }
                callback.onMapClicked()
            }
        })

        // listener for calling onZoomStateChanged
        this.googleMap?.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
            override fun onCameraIdle() {
                callback.onZoomStateChanged(zoomedToLocation)
            }
        })

        // listener for calling onCameraMovedByUser
        this.googleMap?.setOnCameraMoveStartedListener(object : GoogleMap.OnCameraMoveStartedListener {
            override fun onCameraMoveStarted(reason: Int) {
                // Only gesture moves clear the selection and the zoom state. Camera updates made
                // by this class keep both.
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    selectedMarker = null
                    if (zoomedToLocation) {
                        zoomedToLocation = false
                    }

                    callback.onCameraMovedByUser()
                }
            }
        })

        // add default marker to map
        showDefaultOffices()

        // show the whole of Germany
        moveToDefaultLocation()

        // call onMapLoaded from callback
        callback.onMapLoaded()
    }

    /**
     * Part of the Google API client.
     */
    override fun onConnected(bundle: Bundle?) {
        // call onReady from callback
        callback.onReady()
    }

    /**
     * Request the last known location of the device.
     */
    @SuppressLint("MissingPermission")
    fun requestLastLocation() {
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        // The permission lint check is suppressed, so callers must hold the location permission
        // before calling this.
        fusedLocationProviderClient.lastLocation.addOnSuccessListener(object : OnSuccessListener<Location> {
            override fun onSuccess(location: Location?) {
                // The result arrives asynchronously and can be null. showCurrentLocation called
                // before it arrives, or after a null result, reports the location as unavailable.
                latestLocation = location
            }
        })
    }

    /**
     * Part of the Google API client.
     */
    override fun onConnectionSuspended(i: Int) {
    }

    /**
     * Part of the Google API client.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        SCLog.e("GoogleMap", "Connection failed = " + connectionResult.errorMessage)
    }

    /**
     * Declare all available offices and set show default offices.
     *
     * @param offices the offices which should be set
     */
    fun setOffices(offices: List<SCAPIOffice>) {
        this.offices = offices
        showDefaultOffices()
    }

    fun onCreate(bundle: Bundle?) {
        // initialize the Google Maps view
        mapView.onCreate(bundle)

        // Builds and connects the client.
        buildApiClient()
    }

    fun onResume() {
        mapView.onResume()
    }

    fun onPause() {
        mapView.onPause()
    }

    fun onDestroy() {
        mapView.onDestroy()
        googleApiClient.disconnect()
    }

    /**
     * Search for offices and locate them on the map.
     *
     * @param search the name e.g. city of the location
     */
    fun searchOffices(search: String) {
        selectedMarker = null
        // An empty query does nothing and leaves the selection cleared.
        if (search.isNotEmpty()) {
            SCLog.d("GoogleMap", "Submit query = $search")
            val locationFromSearchString = geocodeAddress(search)
            // A null geocoding result reports no offices. A result with an invalid location
            // reports a search error instead.
            locationFromSearchString?.let {
                if (!OfficeHelper.isInvalidLocation(it)) {
                    if (markerOffices.size == 0) {
                        showDefaultOffices()
                    }
                    offices = markerOffices.values.toList()

                    SCLog.d("GoogleMap", "LocateOffice = $it")
                    filterOffices(it, OFFICES_FILTER_RADIUS)
                    if (!offices.isNullOrEmpty()) {
                        SCLog.d("GoogleMap", "Offices = " + offices?.size)

                        updateMarkers(true)
                        offices?.firstOrNull()?.let { firstOffice ->
                            val mapMarkerToOffice = markerOffices.filter { it.value == firstOffice }
                            // selectedMarker is set at once, but onOfficeSelected fires 2000 ms
                            // later on the main looper. A tap in between is reported before this
                            // delayed selection.
                            selectedMarker = mapMarkerToOffice.keys.first()
                            // select the office delayed
                            Handler(Looper.getMainLooper())
                                    .postDelayed({ callback.onOfficeSelected(firstOffice) }, OFFICE_SELECTION_DELAY.toLong())
                        }
                    } else {
                        // A filtered list that is empty means no office lies within
                        // OFFICES_FILTER_RADIUS of the searched place. A null list is reported as
                        // a search error.
                        if (offices != null && offices!!.isEmpty()) {
                            callback.onNoOffices()
                        } else {
                            callback.onSearchError()
                        }
                    }
                } else {
                    callback.onSearchError()
                }
            } ?: callback.onNoOffices()
        }
    }

    /**
     * Recenter the map on the selected marker with the given top and bottom padding.
     */
    fun recenterOnSelectedMarker(top: Int, bottom: Int) {
        selectedMarker?.let { marker ->

            SCLog.d("GoogleMap", "Recenter for marker=" + marker.title)
            val currentMarkerPosition = marker.position

            // Padding is set before the camera update, so the marker is centred within the area
            // left between the top and bottom padding.
            setMapPadding(top, bottom)
            googleMap?.apply {
                projection?.let { projection ->
                    val mapPosOfMarker = projection.toScreenLocation(currentMarkerPosition)
                    val posOnScreenOfMarker = projection.fromScreenLocation(mapPosOfMarker)
                    val cameraUpdateToCenter = CameraUpdateFactory.newLatLng(posOnScreenOfMarker)
                    animateCamera(cameraUpdateToCenter)
                }
            }
        }
    }

    /**
     * reset the map padding to default
     */
    fun resetMapPadding() {
        setMapPadding(0, 0)
    }

    companion object {
        private const val MAP_CAMERA_INITIAL_ZOOM = 11
        /**
         * At 7 the map is zoomed out further than at the initial zoom of 11, so the view around
         * the user's location is wider than around search results.
         */
        private const val USER_LOCATION_ZOOM = 7
        private const val OFFICES_RADIUS_BOUND = 600000
        private const val OFFICES_FILTER_RADIUS = 20000
        private const val OFFICE_SELECTION_DELAY = 2000

        /**
         * Bounding box of Germany.
         */
        private val GERMANY_BOUNDS = LatLngBounds(LatLng(47.270064, 4.866714), LatLng(55.05795, 16.041615))

        /**
         * Center of Germany.
         */
        private val GERMANY_CENTER = LatLng(51.16266, 10.45065)
    }
}
