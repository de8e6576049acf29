// Stand-in for the Play-services map renderer, Play services' presence, connection and fused location, and the geocoder (Robolectric shadows).
package de.solsavia.meinesbk

import android.content.Context
import android.graphics.Point
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowViewGroup
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import java.util.Locale

/**
 * Plays the map renderer that Play services brings to a phone: a MapView hands the app a GoogleMap whose
 * delegate keeps the markers the app places and the marker-click listener it sets; of a camera move it keeps
 * the place moved to, and draws nothing.
 */
@Implements(MapView::class)
class MapEngine : ShadowViewGroup() {

    /** A marker the app placed: where and under which title. */
    class Pin(var position: LatLng?, var title: String?)

    @Implementation fun onCreate(state: Bundle?) {}
    @Implementation fun onResume() {}
    @Implementation fun onPause() {}
    @Implementation fun onDestroy() {}

    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        pins.clear()
        markers.clear()
        camera = null
        CameraUpdateFactory.zza(delegate(ICameraUpdateFactoryDelegate::class.java) { _, args -> (args.firstOrNull() as? LatLng)?.let { ObjectWrapper.wrap(it) } })
        val map = delegate(IGoogleMapDelegate::class.java) { name, args ->
            when (name) {
                "addMarker" -> (args[0] as MarkerOptions).let { Pin(it.position, it.title) }.also { pins.add(it) }.let { marker(it) }
                "clear" -> pins.clear().let { null }
                "setOnMarkerClickListener" -> args[0].also { markerClickListener = it }
                "moveCamera", "animateCamera" -> ObjectWrapper.unwrap<Any>(args[0] as IObjectWrapper).also { camera = it as? LatLng }
                else -> null
            }
        }
        Handler(Looper.getMainLooper()).post { callback.onMapReady(GoogleMap(map)) }
    }

    /** Google Play services installed and up to date, as on a phone that shows maps. */
    @Implements(GoogleApiAvailability::class)
    class PlayServices {
        @Implementation fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    /** Play services' side of a built GoogleApiClient: connecting tells the client's connection callbacks that it is connected. */
    @Implements(className = "com.google.android.gms.common.api.internal.zaar")
    class PlayConnection {
        @RealObject lateinit var client: GoogleApiClient

        @Implementation
        fun connect() {
            val callbacks = ReflectionHelpers.getField<List<GoogleApiClient.ConnectionCallbacks>>(ReflectionHelpers.getField(client, "zag"), "zab")
            Handler(Looper.getMainLooper()).post { callbacks.forEach { it.onConnected(null) } }
        }
    }

    /** The fused location provider: its last location is the one the phone's GPS last gave. */
    @Implements(FusedLocationProviderClient::class)
    class FusedLocation {
        @RealObject lateinit var client: FusedLocationProviderClient

        @Implementation
        fun getLastLocation(): Task<Location?> = Tasks.forResult(client.applicationContext
            .getSystemService(LocationManager::class.java).getLastKnownLocation(LocationManager.GPS_PROVIDER))
    }

    /** The phone's geocoder: looks place names up in [places]. */
    @Implements(Geocoder::class)
    class PlaceLookup {
        @Implementation
        fun getFromLocationName(name: String, max: Int): List<Address> = places.filterKeys { it.equals(name, true) }.values
            .take(max).map { Address(Locale.GERMANY).apply { latitude = it.latitude; longitude = it.longitude } }
    }

    companion object {
        val pins = mutableListOf<Pin>()
        val places = mutableMapOf<String, LatLng>()
        /** Where the app last moved the camera to, if it named a place. */
        var camera: LatLng? = null
        private var markerClickListener: Any? = null

        private val markerType = Class.forName("com.google.android.gms.internal.maps.zzt")
        private val markers = mutableMapOf<Pin, Any>()

        /** Taps the marker with the title, as a finger on the map does. */
        fun tap(title: String) {
            Class.forName("com.google.android.gms.maps.internal.zzar").getMethod("zza", markerType)
                .invoke(markerClickListener, marker(pins.first { it.title == title }))
        }

        private fun marker(pin: Pin): Any = markers.getOrPut(pin) { delegate(markerType) { name, args ->
            when (name) {
                "getPosition" -> pin.position
                "setPosition" -> args[0].also { pin.position = it as LatLng }
                "getTitle" -> pin.title
                "setTitle" -> args[0].also { pin.title = it as String? }
                else -> null
            }
        } }

        /**
         * A delegate of one of the renderer's interfaces: [answer] gives what it knows, the rest is answered by kind;
         * a marker is equal to itself only.
         */
        private fun <T> delegate(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T {
            lateinit var self: Any
            self = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
                val arguments = args ?: arrayOf()
                val known = answer(method.name, arguments)
                val returns = method.returnType
                when {
                    method.name == "equals" -> self === arguments[0]
                    method.name == "hashCode" || (returns == Int::class.javaPrimitiveType && method.name == "zzj") -> System.identityHashCode(self)
                    returns == Boolean::class.javaPrimitiveType -> method.name == "zzj" && self === arguments[0]
                    returns == Void.TYPE -> null
                    known != null -> known
                    returns == IObjectWrapper::class.java -> ObjectWrapper.wrap(Point())
                    returns == LatLng::class.java -> LatLng(0.0, 0.0)
                    returns.isInterface -> delegate(returns) { _, _ -> null }
                    returns.isPrimitive -> java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(returns, 1), 0)
                    else -> null
                }
            }
            @Suppress("UNCHECKED_CAST")
            return self as T
        }
    }
}
