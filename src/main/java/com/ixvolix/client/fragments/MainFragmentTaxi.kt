/*
 * Runs the taxi screen: a map plus a bottom sheet whose child fragment follows the order state
 * (trip settings, driver search or active order). Profile, request, estimations, route, tariffs
 * and notifications arrive through repository LiveData observers, and most profile or request
 * changes end in fillInfo, which picks the screen state. Server calls run on a new thread with
 * results on the main thread; their disposables are kept in fields and disposed in onStop. While a
 * pickup is being chosen, device location updates and camera stops feed getAddressByPoint, which
 * rewrites the first point of the request. lockedMovementCamera and lastCameraMoveTime keep camera
 * moves and lookups from running over each other.
 */
package com.ixvolix.client.fragments

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ixvolix.client.R
import com.ixvolix.client.interfaces.OnClick
import com.ixvolix.client.model.CreateOrderRequest
import com.ixvolix.client.model.CreateOrderResponse
import com.ixvolix.client.model.Geo
import com.ixvolix.client.model.OrderEstimation
import com.ixvolix.client.model.OrderModel
import com.ixvolix.client.model.Route
import com.ixvolix.client.model.UserModel
import com.ixvolix.client.repo.CreateOrderRepository
import com.ixvolix.client.repo.NotificationRepository
import com.ixvolix.client.repo.OrderEstimationRepository
import com.ixvolix.client.repo.ProfileRepository
import com.ixvolix.client.repo.TransportationTariffRepository
import com.ixvolix.setVisible
import com.ixvolix.toast
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.abs

/**
 * Codes that fragmentTripSettingClick matches on; each must stay distinct, because the when takes
 * the first branch whose value equals the received Int.
 */
const val codePaymentWaySelecting = 2
const val codeDateSelecting = 3
const val codeCommentsAndOptions = 4
const val codeCreateOrder = 5
const val hideBottomSheetBehavior = 6

class MainFragmentTaxi : BaseFragment(), GoogleMap.OnMarkerClickListener {
    /**
     * Built in onViewCreated, started in onResume once location permission is granted and stopped
     * in onPause; the !! in those two methods relies on onViewCreated having run first.
     */
    private var locationCallback: LocationCallback? = null
    /**
     * Public because SubscribeToNotificationObserver also assigns it; getAddressByPoint and that
     * observer both overwrite it, so onStop disposes only the latest of their calls.
     */
    var infoDisposable: Disposable? = null
    private var createOrderDisposable: Disposable? = null
    private var cancelReasonDisposable: Disposable? = null
    private var tripCostDisposable: Disposable? = null
    private var orderInfoDisposable: Disposable? = null
    
    private var behaviorBottomSheet: BottomSheetBehavior<View>? = null
    /**
     * Set when an address lookup subscribes and cleared only by a non-empty answer or by onPause;
     * while set, neither the location callback nor getUserLocation moves the camera.
     */
    var lockedMovementCamera: Boolean = false
    /**
     * Copy of profile.order taken by the profile observer; the info button and the call dialog
     * read it.
     */
    private var order: OrderModel? = null
    private var route: Route? = null
    var searchPulseAnimator: ValueAnimator? = null
    var searchPulseCircle: Circle? = null

    /**
     * Time of the last camera move or lookup started by the app; the location callback and
     * OnViewCreatedCameraIdleListener compare it against timeMaxMapMovementIntervalInMillis.
     */
    var lastCameraMoveTime: Long = System.currentTimeMillis()
    val timeMaxMapMovementIntervalInMillis = 1000

    var profile: UserModel = UserModel()
    /**
     * geoPoints holds "lat, lon" strings with the pickup point first; drawRoute splits them on ",
     * ", and addresses is kept index-aligned with geoPoints by getAddressByPoint.
     */
    var request = CreateOrderRequest()
    private var orderEstimations: List<OrderEstimation>? = emptyList<OrderEstimation>()
    var googleMap: GoogleMap? = null
    var driverMarker: Marker? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_taxi_ordering, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeToProfileAndOrders()
        subscribeToTransportationTariff()
        subscribeToTariffSelecting()
        subscribeToRequest()
        subscribeToEstimations()
        subscribeToRoute()
        subscribeToNotification()

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                locationResult ?: return

                // The camera follows the device only while there is no active order and no pickup
                // point has been chosen yet.
                if (googleMap != null && profile.order?.id == null && request.geoPoints.isEmpty()) {
                    if (lockedMovementCamera) return

                    val now = System.currentTimeMillis()
                    // With the last move at 10 000 ms, an update at 10 600 is skipped; one at 11
                    // 000 gives 1000 ≥ 1000 and moves the camera.
                    if (now - lastCameraMoveTime >= timeMaxMapMovementIntervalInMillis) {
                        val latitude = locationResult.lastLocation.latitude
                        val longitude = locationResult.lastLocation.longitude

                        if (googleMap == null) return

                        googleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 17f))
                        lastCameraMoveTime = now

                        // The lookup sets lockedMovementCamera on subscribe, so further updates
                        // stop panning until its address arrives.
                        getAddressByPoint("$latitude, $longitude")
                    }
                }
            }
        }

        behaviorBottomSheet = BottomSheetBehavior.from<View>(view.findViewById<RelativeLayout>(R.id.container_bottom_sheet))?.apply {
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                // Expanded hides the pin and the pre-order button; any other state, hidden
                // included, resets the map's bottom padding to 0 and shows them again.
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            requireView().findViewById<ConstraintLayout>(R.id.container_address_pin).visibility = View.GONE
                            requireView().findViewById<ConstraintLayout>(R.id.b_pre_order).visibility = View.GONE
                        }
                        else -> {
                            setMapPaddingBottom(0)
                            requireView().findViewById<ConstraintLayout?>(R.id.container_address_pin)?.visibility = View.VISIBLE
                            requireView().findViewById<ConstraintLayout?>(R.id.b_pre_order)?.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }

        // MapView needs onCreate before getMapAsync; the lifecycle methods below forward onResume,
        // onPause, onDestroy and onLowMemory to it as well.
        requireView().findViewById<MapView>(R.id.mapView)?.onCreate(savedInstanceState)
        // In the map callback that follows, OnViewCreatedMapReadyCallback runs first, storing the
        // map and installing listeners; the local onMapReady runs second and replaces its marker
        // click listener.
        MapsInitializer.initialize(requireActivity().applicationContext)

        //request map init
        requireView().findViewById<MapView>(R.id.mapView)?.getMapAsync { OnViewCreatedMapReadyCallback(this).onMapReady(it); onMapReady(it) }

        // Opens trip settings in the sheet and expands it; expanding then hides this button
        // through the sheet callback.
        requireView().findViewById<ConstraintLayout>(R.id.b_pre_order).setOnClickListener {
            setToolbar(R.layout.toolbar_taxi_ordering)
            loadFragmentToBottomSheet(FragmentTripSetting(fragmentTripSettingClick))
            showBottomSheet()
        }

        requireView().findViewById<ConstraintLayout>(R.id.container_address_pin).setOnClickListener {
            setToolbar(R.layout.toolbar_taxi_ordering)
            loadFragment(FragmentSelectingLocation())
        }
    }

    /**
     * Only writes the state when it differs, so an already expanded sheet is left alone.
     */
    private fun showBottomSheet() {
        if (behaviorBottomSheet?.state != BottomSheetBehavior.STATE_EXPANDED)
            behaviorBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun hideBottomSheet() {
        if (behaviorBottomSheet?.state != BottomSheetBehavior.STATE_COLLAPSED)
            behaviorBottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Initializes the fused client, then asks for one location. It acts only without an active
     * order: with no pickup it centers on the device; otherwise it centers on the first request
     * point, split on ", " or ",", so "55.75,37.61" gives 55.75 and 37.61. A null location shows a
     * toast.
     */
    private fun getUserLocation() {
        locationProvider.value.initFusedLoactionClient(requireContext())
        locationProvider.value.getUserLocation { location, _ ->
            if (profile.order?.id == null) {
                if (location != null) {
                    if (request.geoPoints.isEmpty()) {
                        if (!lockedMovementCamera)
                            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 17f))
                    } else {
                        val coordinates = request.geoPoints[0].split(", ", ",")

                        if (!lockedMovementCamera)
                            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(coordinates[0].toDouble(), coordinates[1].toDouble()), 17f))
                    }
                } else {
                    toast(getString(R.string.s85))
                }
            }
        }
    }

    /**
     * Shows the toolbar whose layout id matches and hides the other; any other id hides both. It
     * then rebinds the toolbar buttons.
     */
    private fun setToolbar(layoutId: Int) {
        requireView().findViewById<View>(R.id.toolbar_taxi_ordering).setVisible(layoutId == R.layout.toolbar_taxi_ordering)
        requireView().findViewById<View>(R.id.toolbar_active_order).setVisible(layoutId == R.layout.toolbar_active_order)
        settingsToolbar()
    }

    private fun settingsToolbar() {
        // Three cases. With a route and no order it fits the whole route polyline. With a route
        // and an assigned performer it fits the driver and the first order point (performerStatus
        // 2 or 3) or the last point. Otherwise it recenters via getUserLocation. Each fit needs at
        // least one included point, because LatLngBounds.Builder.build() throws when it is empty.
        requireView().findViewById<ImageView>(R.id.my_position).setOnClickListener {
            if (route != null && profile.order == null) {
                val builder = LatLngBounds.Builder()
                route!!.routePolyline!!.forEach { builder.include(LatLng(it[0], it[1])) }
                val bounds = builder.build()
                googleMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150))
            } else if (route != null && profile.order?.performerId != null) {
                val builder = LatLngBounds.Builder()
                if (profile.order?.performerStatus == 2 || profile.order?.performerStatus == 3) {
                    builder.include(LatLng(profile.order!!.geoPoints!!.first().lat, profile.order!!.geoPoints!!.first().lon))
                    builder.include(LatLng(profile.order!!.performerLocation!!.latitude!!.toDouble(), profile.order!!.performerLocation!!.longitude!!.toDouble()))
                } else {
                    builder.include(LatLng(profile.order!!.geoPoints!!.last().lat, profile.order!!.geoPoints!!.last().lon))
                    builder.include(LatLng(profile.order!!.performerLocation!!.latitude!!.toDouble(), profile.order!!.performerLocation!!.longitude!!.toDouble()))
                }
                val bounds = builder.build()
                googleMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150))
            } else {
                getUserLocation()
            }
        }

        requireView().findViewById<ImageView>(R.id.toolbar_menu).setOnClickListener {
            loadFragment(FragmentMenu())
        }

        requireView().findViewById<ImageView?>(R.id.b_info)?.setOnClickListener {
            loadFragment(FragmentTripEndDetail(order!!))
        }

        requireView().findViewById<ImageView?>(R.id.b_call)?.setOnClickListener {
            showCallDialog(it.context)
        }
    }

    /**
     * The call icon turns yellow while the dialog is open and back to black on Close. Both call
     * buttons use ACTION_DIAL, which opens the dialer with the number filled in but does not place
     * the call.
     */
    private fun showCallDialog(context: Context?) {
        requireView().findViewById<ImageView>(R.id.b_call).setBackgroundResource(R.drawable.ic_phone_yellow)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_call_driver, null)
        val dialog = AlertDialog.Builder(context)
                .setView(view)
                .create()

        view.findViewById<TextView>(R.id.b_close).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.b_call).setBackgroundResource(R.drawable.ic_phone_black)
            dialog.dismiss()
        }

        view.findViewById<TextView>(R.id.b_call_driver).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", order?.performerPhoneNumber, null))
            startActivity(intent)
        }

        view.findViewById<TextView>(R.id.b_call_dispatcher).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "5550100", null))
            startActivity(intent)
        }

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * Also rebinds the toolbar listeners, as setToolbar does.
     */
    fun setToolbarTitle(title: String) {
        requireView().findViewById<TextView>(R.id.tvTitle).text = title
        settingsToolbar()
    }

    private fun subscribeToProfileAndOrders() = ProfileRepository.getInstance()!!.profileLiveData
            .observe(this, Observer {
                // order is assigned before profile, and fillInfo runs after both, so it sees one
                // consistent state.
                order = it.order
                profile = it
                fillInfo()
            })

    /**
     * Asks the server for the current order; called from onResume and after a successful
     * createOrder. A returned order is stored in ProfileRepository and the screen is refilled,
     * then the pulse is started at its first point. Progress is hidden on both success and error.
     */
    private fun getActiveOrders() {
        orderInfoDisposable = taxiService.value
            .getOrderInfo(loginService.value.accessToken)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                if (it.orderInfo != null) {
                    ProfileRepository.getInstance()?.setActiveOrder(it.orderInfo)
                    fillInfo()

                    // Requires the stored order to carry at least one geo point, which becomes the
                    // center of the pulse circle.
                    val firstGeoPoint = profile.order?.geoPoints?.get(0)!!
                    val firstLatLng = LatLng(firstGeoPoint.lat, firstGeoPoint.lon)
                    requireView().findViewById<MapView?>(R.id.mapView)?.getMapAsync(AddPulsatingEffectMapReadyCallback(this, firstLatLng))
                }

                showProgress(false)
            }, { error ->
                error.printStackTrace()
                toast(error.localizedMessage)
                showProgress(false)
            })
    }

    private fun subscribeToRequest() =
            CreateOrderRepository.getInstance()!!.requestLiveData.observe(this, Observer { request ->
                this.request = request
                fillInfo()
            })

    /**
     * Stores the estimations and, while trip settings is the sheet's fragment, writes the matching
     * tariff's estimate divided by 60 with integer division, so 540 gives "9 минут".
     */
    private fun subscribeToEstimations() =
            OrderEstimationRepository.getInstance()!!.orderEstimationsLiveData.observe(this, Observer {
                orderEstimations = it

                if (childFragmentManager.findFragmentById(R.id.full_fragment_container) is FragmentTripSetting) {
                    val tarrifType = (childFragmentManager.findFragmentById(R.id.full_fragment_container) as FragmentTripSetting).getTarrifType()

                    it.forEach {
                        if (tarrifType == it.transportationTariffId) {
                            requireView().findViewById<TextView>(R.id.tv_estimation_time).text = "${it.estimate?.div(60)} минут"
                        }
                    }
                }
            })

    /**
     * Each new route is drawn at once; drawRoute ignores it unless the request holds at least two
     * points.
     */
    private fun subscribeToRoute() =
            OrderEstimationRepository.getInstance()!!.routeLiveData.observe(this, Observer {
                route = it
                drawRoute()
            })

    /**
     * Any change to the tariff list re-reads selectedTariff from the repository; with none
     * selected the label is emptied.
     */
    private fun subscribeToTransportationTariff() = TransportationTariffRepository.getInstance()!!.transportationTariffLiveData.observe(this, Observer {
        requireView().findViewById<TextView>(R.id.tv_selected_tariff_name).text = TransportationTariffRepository.getInstance()?.selectedTariff?.name ?: ""
    })

    private fun subscribeToTariffSelecting() = TransportationTariffRepository.getInstance()!!.selectedTariffLiveData.observe(this, Observer {
        requireView().findViewById<TextView>(R.id.tv_selected_tariff_name).text = it?.name ?: ""
    })

    private fun subscribeToNotification() = NotificationRepository.getInstance()!!.notificationLiveData.observe(this, SubscribeToNotificationObserver(this))

    /**
     * Needs at least one geo point and one tariff id, and is skipped during an active order. With
     * deadlineType 0 the deadline becomes the current time, formatted in the default locale and
     * time zone. Progress is shown only while the pin is hidden, that is, while the sheet is
     * expanded. Success stores the estimations and the route in OrderEstimationRepository and
     * draws the route directly.
     */
    private fun getOrderEstimation() {
        if (request.geoPoints.isNullOrEmpty() || request.transportationTariffsId.isNullOrEmpty()) return

        if (profile.order?.id == null) {
            request.apply {
                if (CreateOrderRepository.getInstance()?.deadlineType == 0) {
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val calendar = Calendar.getInstance()

                    request.deadline = simpleDateFormat.format(calendar.time)
                }
            }

            if (requireView().findViewById<ConstraintLayout>(R.id.container_address_pin).visibility == View.GONE)
                showProgress(true)
            tripCostDisposable = taxiService.value
                .getOrderEstimation(loginService.value.accessToken, request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    if (it.status == "success") {
                        OrderEstimationRepository.getInstance()?.setOrderEstimations(it.estimations!!)
                        OrderEstimationRepository.getInstance()?.setRoute(it.route!!)

                        route = it.route
                        drawRoute()

                    }

                    showProgress(false)
                }, { error ->
                    error.printStackTrace()
                    toast(error.localizedMessage)
                    showProgress(false)
                })
        }
    }

    /**
     * Validates the request, shows progress, fills the remaining request fields and posts the
     * order. Inside run, return is a non-local return from createOrder, because run is inline: a
     * null tariff stops before any request is sent.
     */
    private fun createOrder() {
        if (request.transportationTariffsId.isNullOrEmpty() || request.geoPoints.isNullOrEmpty()) {
            showErrorDialog("Заполните информацию для заказа")
            return
        }

        showProgress(true)

        request.run {

            if (CreateOrderRepository.getInstance()?.deadlineType == 0) {
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val calendar = Calendar.getInstance()

                request.deadline = simpleDateFormat.format(calendar.time)
            }

            val activeFragment = childFragmentManager.findFragmentById(R.id.full_fragment_container)

            if (activeFragment is FragmentTripSetting) {
                val tarrifType = activeFragment.getTarrifType()
                if (tarrifType == null) return

                // Uses the estimation id for the selected tariff, or -1 when the repository has
                // none for it.
                orderEstimationId = OrderEstimationRepository.getInstance()?.getOrderEstimationId(tarrifType)?.id ?: -1
            }

            // Payment type comes from the repository's request and defaults to 0; type 3 also
            // copies the profile's organizationId.
            paymentType = CreateOrderRepository.getInstance()?.request?.paymentType ?: 0

            if (paymentType == 3) {
                organizationId = profile.organizationId
            }

            val paymentCardId = CreateOrderRepository.getInstance()?.request?.paymentCardId ?: "0"
            // A card id is copied only when it differs from "0", which is the default when the
            // repository has none.
            if (paymentCardId != "0") {
                request.paymentCardId = paymentCardId
            }

        }

        createOrderDisposable = taxiService.value
            .createOrder(loginService.value.accessToken, request)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                // Success reloads the order through getActiveOrders instead of reading it from
                // this response; failure shows the first server error.
                if (it.status == "success") {
                    getActiveOrders()
                } else {
                    showErrorDialog(it.errors!!.first().message.toString())
                }

                showProgress(false)
            }, { error ->
                error.printStackTrace()
                // Reads the HTTP error body as a CreateOrderResponse and shows its first error
                // message.
                val errorBody = (error as HttpException).response()?.errorBody()!!.string()
                println(errorBody)
                val errorResponse = Gson().fromJson(errorBody, CreateOrderResponse::class.java)
                showErrorDialog(errorResponse.errors!!.first().message.toString())

                showProgress(false)
            })
    }

    /**
     * Chooses the screen from the order state, cancelling the pulse animator first. An order with
     * a performer gets the active-order sheet. An order without one gets the driver search sheet,
     * whose callback runs fillInfo again. No order with two or more points only refreshes the
     * estimation. Otherwise the screen shows pickup mode: the pin and pre-order button are
     * visible, the sheet is hidden, trip settings is loaded and the map is cleared once a location
     * arrives.
     */
    fun fillInfo() {
        searchPulseAnimator?.cancel()

        if (profile.order?.id != null && profile.order?.performerId != null) {
            setToolbar(R.layout.toolbar_active_order)
            order?.let { activeOrder -> loadFragmentToBottomSheet(FragmentActiveOrder(activeOrder)) }
            showBottomSheet()

            requireView().findViewById<ConstraintLayout>(R.id.container_address_pin).visibility = View.GONE
            requireView().findViewById<ConstraintLayout?>(R.id.b_pre_order)?.visibility = View.GONE
        } else if (profile.order?.id != null) {

            setToolbar(R.layout.toolbar_taxi_ordering)
            loadFragmentToBottomSheet(FragmentSearchDriver({
                fillInfo()
            }))
            showBottomSheet()

            requireView().findViewById<ConstraintLayout>(R.id.container_address_pin).visibility = View.GONE
            requireView().findViewById<ConstraintLayout?>(R.id.b_pre_order)?.visibility = View.GONE
        } else if (request.geoPoints.size > 1) {
            getOrderEstimation()
        } else {
            setToolbar(R.layout.toolbar_taxi_ordering)

            // RemovePulsattingEffectLocationHandler clears the map and the pulse circle when the
            // location arrives.
            locationProvider.value.getUserLocation(RemovePulsattingEffectLocationHandler(this))

            requireView().findViewById<ConstraintLayout>(R.id.container_address_pin).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout?>(R.id.b_pre_order)?.visibility = View.VISIBLE

            if (profile.order == null)
                loadFragmentToBottomSheet(FragmentTripSetting(fragmentTripSettingClick))

            // Hidden is not expanded, so the sheet callback resets the padding to 0 and keeps the
            // pin and pre-order button visible.
            behaviorBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN

            // With one point and a tariff chosen, this still asks for an estimation; with no
            // points it returns at once.
            getOrderEstimation()

            // The transaction from loadFragmentToBottomSheet above is committed asynchronously, so
            // this can still return the fragment that was there before it.
            val activeFragment = childFragmentManager.findFragmentById(R.id.full_fragment_container)

            if (activeFragment is FragmentTripSetting) {
                val tarrifType = activeFragment.getTarrifType()

                tarrifType?.let {
                    if (orderEstimations?.size != 0) {
                        val orderEstimation = orderEstimations?.firstOrNull { it.transportationTariffId == tarrifType }
                        // Example: an estimate of 600 gives "10 минут"; with no estimation for the
                        // tariff the text reads "null минут".
                        requireView().findViewById<TextView>(R.id.tv_estimation_time).text = "${orderEstimation?.estimate?.div(60)} минут"
                    }
                }

                val tariff = TransportationTariffRepository.getInstance()
                        ?.transportationTariffs
                        ?.firstOrNull { it.id == tarrifType }

                println("Selected Tarriff = ${tariff?.name}")

                requireView().findViewById<TextView>(R.id.tv_selected_tariff_name).text = tariff?.name
            }
        }
    }

    /**
     * Runs after OnViewCreatedMapReadyCallback has stored the same map. Returning false from the
     * marker listener keeps the map's default marker behavior. The driver marker is added only
     * when the order has a performer.
     */
    private fun onMapReady(map: GoogleMap?) {
        map ?: return

        googleMap = map

        getUserLocation()

        googleMap?.setOnMarkerClickListener {

            false
        }

        fillInfo()

        if (profile.order?.id != null && profile.order?.performerId != null) {
            setDriverMarker()
        }
    }

    /**
     * Adds the pin at the first geo point without clearing the map, so callers clear it first when
     * needed. With a polyline and two or more points it draws it and fits the camera to it plus
     * the driver, when one is assigned, with 150 px padding. Otherwise it zooms to level 17 on the
     * first point. geoPoints must not be empty.
     */
    fun drawRoutePolyline(polyline: ArrayList<Array<Double>>?, geoPoints: ArrayList<Geo>) {
        val builder = LatLngBounds.Builder()
        // The camera moves below are the app's own, not the rider's pan: no address lookup follows them.
        lastCameraMoveTime = System.currentTimeMillis()

        val polylineOptions = PolylineOptions()
        val color = resources.getColor(R.color.black)
        polylineOptions.color(color)
        polylineOptions.width(7f)
        googleMap!!.addMarker(MarkerOptions()
                .position(LatLng(geoPoints[0].lat, geoPoints[0].lon))
                .icon(bitmapDescriptorFromVector(context!!, R.drawable.ic_pin)))

        if (polyline != null && geoPoints.size > 1) {
            polyline.forEach {
                polylineOptions.add(LatLng(it[0], it[1]))

                builder.include(LatLng(it[0], it[1]))
            }

            googleMap!!.addPolyline(polylineOptions)

            if (profile.order?.id != null && profile.order?.performerId != null && profile.order?.performerLocation != null) {
                builder.include(LatLng(profile.order!!.performerLocation!!.latitude!!.toDouble(), profile.order!!.performerLocation!!.longitude!!.toDouble()))
            }

            val bounds = builder.build()
            googleMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150))
        } else {
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(geoPoints[0].lat, geoPoints[0].lon), 17f))
        }

    }

    // Actions reported by FragmentTripSetting
    private val fragmentTripSettingClick: OnClick = object : OnClick {
        // Codes come from FragmentTripSetting; the time picker is kept on the back stack. Other
        // Ints are ignored; a non-Int throws ClassCastException.
        override fun onClick(obj: Any?) {
            when (obj as Int) {
                codePaymentWaySelecting -> loadFragment(FragmentSelectingPaymentWay())
                codeDateSelecting -> loadFragmentToBottomSheet(FragmentSelectingTime(), true)
                codeCommentsAndOptions -> loadFragment(FragmentSelectingMore())
                codeCreateOrder -> createOrder()
                hideBottomSheetBehavior -> hideBottomSheet()
            }
        }
    }

    /**
     * Rasterizes a vector drawable at its intrinsic size into an ARGB_8888 bitmap for a marker
     * icon; the drawable must have a positive intrinsic width and height, since createBitmap
     * rejects zero.
     */
    fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)
        vectorDrawable!!.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Adds the car marker once; while driverMarker is set, later calls do nothing. A bearing that
     * does not parse as a float gives rotation 0.
     */
    fun setDriverMarker() {
        if (profile.order?.performerId != null && profile.order?.performerLocation != null && driverMarker == null) {
            val bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_car_marker)
            driverMarker = googleMap!!.addMarker(MarkerOptions()
                    .position(LatLng(profile.order!!.performerLocation!!.latitude!!.toDouble(), profile.order!!.performerLocation!!.longitude!!.toDouble()))
                    .rotation(profile.order?.performerLocation?.bearing?.toFloatOrNull() ?: 0f)
                    .icon(bitmapDescriptor))
        }
    }

    /**
     * Slides the marker from its current position to the target over 3 s on a linear timeline.
     * Each frame also rotates it toward a non-NaN bearing and recenters the camera at zoom 16. A
     * target equal to the current position returns at once, and each call starts its own animator.
     */
    fun animateMarker(marker: Marker?, toPosition: LatLng?, toRotation: Float?) {
        val startRotation = marker?.rotation
        val startPosition = marker?.position
        val endPosition = LatLng(toPosition!!.latitude, toPosition.longitude)

        if (startPosition?.latitude == endPosition.latitude && startPosition?.longitude == endPosition.longitude) return

        val latLngInterpolator = LatLngInterpolator.LinearFixed()
        val bearingInterpolator = BearingInterpolator.LinearFixed()
        ValueAnimator.ofFloat(0f, 1f)?.apply {
            duration = 3000
            interpolator = LinearInterpolator()

            addUpdateListener { animator ->
                try {
                    val fraction = animator.animatedFraction
                    val newPosition = latLngInterpolator.interpolate(fraction, startPosition!!, endPosition)

                    marker?.position = newPosition

                    if (toRotation != null && !toRotation.isNaN())
                        marker?.rotation = bearingInterpolator.interpolate(fraction, startRotation!!, toRotation)

                    googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(newPosition, 16f))
                } catch (ex: Exception) {
                    // Errors during a single animation frame are ignored
                }
            }
        }?.start()
    }

    private interface BearingInterpolator {
        fun interpolate(fraction: Float, a: Float, b: Float): Float

        class LinearFixed : BearingInterpolator {
            override fun interpolate(fraction: Float, a: Float, b: Float): Float {
                // Linear blend: a = 10, b = 90 and fraction 0.25 give 30; a blended value below
                // -180 is halved.
                val angle = b * fraction + (1 - fraction) * a
                return if (-angle > 180) angle / 2 else angle
            }
        }
    }

    private interface LatLngInterpolator {
        fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng

        class LinearFixed : LatLngInterpolator {
            override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
                // Example: a = 170, b = -170 gives a delta of -340, which becomes 20, so fraction
                // 0.5 lands on 180 instead of 0.
                val lat = (b.latitude - a.latitude) * fraction + a.latitude
                var lngDelta = b.longitude - a.longitude
                // Take the shortest path across the 180th meridian.
                if (abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360
                }
                val lng = lngDelta * fraction + a.longitude
                return LatLng(lat, lng)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Location updates start only once permission is granted; getActiveOrders runs on every
        // resume and reloads the order from the server.
        locationProvider.value.getLocationPermission(requireActivity(), {
            locationProvider.value.startLocationUpdates(locationCallback!!, requireContext())
            getUserLocation()
        })

        requireView().findViewById<MapView?>(R.id.mapView)?.onResume()

        getActiveOrders()
    }

    override fun onPause() {
        super.onPause()

        // Reset so that camera following works after returning even if a lookup never got its
        // answer.
        lockedMovementCamera = false
        locationProvider.value.stopLocationUpdates(locationCallback!!)
        requireView().findViewById<MapView?>(R.id.mapView)?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

        view?.findViewById<MapView?>(R.id.mapView)?.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()

        view?.findViewById<MapView?>(R.id.mapView)?.onLowMemory()
    }

    override fun onStop() {
        super.onStop()

        // Any answer still pending is dropped, including an order creation; onResume fetches the
        // active order again.
        createOrderDisposable?.dispose()
        tripCostDisposable?.dispose()
        cancelReasonDisposable?.dispose()
        orderInfoDisposable?.dispose()
        infoDisposable?.dispose()
    }

    /**
     * Clears the whole map and redraws pin and route from the request points. Each point must
     * contain ", ", as in "55.7, 37.6", because the split here accepts nothing else.
     */
    private fun drawRoute() {
        if (route?.routePolyline != null && request.geoPoints.size > 1) {
            googleMap?.clear()

            val geoList = ArrayList<Geo>()

            request.geoPoints.forEach {
                val loc = it.split(", ")
                geoList.add(Geo().apply {
                    lat = loc[0].toDouble()
                    lon = loc[1].toDouble()
                })
            }

            drawRoutePolyline(route?.routePolyline, geoList)
        }
    }

    /**
     * Replaces whatever is in the sheet container; only the back stack flag keeps the previous
     * fragment reachable. Padding is 400 for trip settings and 0 for search and active order.
     * Other fragments keep the current padding. The container lies in this fragment's view, so the
     * sheet's fragments are its children: they never wait in a batch behind this screen's own
     * replacement, and they come back with its view.
     */
    private fun loadFragmentToBottomSheet(fragment: Fragment, isAddToBackStack: Boolean = false) {
        when(fragment) {
            is FragmentTripSetting -> setMapPaddingBottom(400)
            is FragmentSearchDriver -> setMapPaddingBottom(0)
            is FragmentActiveOrder -> setMapPaddingBottom(0)
        }

        childFragmentManager.let { fragmentManager ->
            val transaction = fragmentManager.beginTransaction().apply {
                replace(R.id.full_fragment_container, fragment)

                if(isAddToBackStack)
                    addToBackStack(fragment.toString())

                setCustomAnimations(android.R.animator.fade_in,
                        android.R.animator.fade_out,
                        android.R.animator.fade_in,
                        android.R.animator.fade_out)
            }
            // commit() is asynchronous, so the new fragment is not yet found by findFragmentById
            // when this method returns.
            transaction.commit()
        }
    }

    /**
     * Waits for the map, then applies the padding to the stored googleMap; bottom padding lifts
     * the camera center and map controls above the sheet.
     */
    private fun setMapPaddingBottom(paddingBottom: Int) {
        requireView().findViewById<MapView?>(R.id.mapView)?.getMapAsync {
            googleMap?.setPadding(0, 0, 0, paddingBottom)
        }
    }

    /**
     * The circle is removed only after a location result arrives.
     */
    private fun removePulsattingEffect() {
        locationProvider.value.getUserLocation { _, _ ->
            searchPulseAnimator?.cancel()
            searchPulseCircle?.remove()
            searchPulseCircle = null
        }
    }

    /**
     * Replaces any earlier pulse with a circle of radius 150 m at center and drives its radius
     * with a new animator.
     */
    fun addPulsatingEffect(center: LatLng) {
        requireView().findViewById<MapView?>(R.id.mapView)?.getMapAsync { map ->
            searchPulseAnimator?.cancel()
            searchPulseCircle?.remove()
            searchPulseCircle = map.addCircle(CircleOptions().center(center).radius(150.0))
            searchPulseAnimator = valueAnimate(ValueAnimator.AnimatorUpdateListener { animation ->
                searchPulseCircle?.radius = (animation.animatedValue as Float).toDouble()
            })
        }
    }

    /**
     * Animates 150 to 200 over 2 s and back, repeating forever; callers must cancel it, as
     * fillInfo does on every call.
     */
    fun valueAnimate(updateListener: ValueAnimator.AnimatorUpdateListener) = ValueAnimator.ofFloat(150f, 200f).apply {
        duration = 2000

        addUpdateListener(updateListener)

        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.REVERSE
        start()
    }

    /**
     * Locks camera following when the request subscribes. A non-empty answer replaces the first
     * address and point, or inserts them when either list is empty, then pushes both to
     * CreateOrderRepository and unlocks. Example: addresses [A, B] and answer C give [C, B]. An
     * empty answer or an error leaves the request unchanged.
     */
    fun getAddressByPoint(geoPoint: String) {
        infoDisposable = addressService.value
            .getAddressByPoint(loginService.value.accessToken, geoPoint)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { lockedMovementCamera = true }
            .subscribe({
                if (it.isNotEmpty()) {
                    val addresses = request.addresses
                    val geoPoints = request.geoPoints

                    if (addresses.size != 0 && geoPoints.size != 0) {
                        addresses.removeAt(0)
                        geoPoints.removeAt(0)
                    }

                    addresses.add(0, it[0])
                    geoPoints.add(0, geoPoint)
                    CreateOrderRepository.getInstance()?.setRoute(geoPoints, addresses)

                    requireView().findViewById<TextView>(R.id.tv_address).text = it[0]
                    lockedMovementCamera = false
                }

            }, { error -> error.printStackTrace() })
    }

    /**
     * Empties the request, restores every known tariff id into it, clears the estimations and
     * returns the sheet to the collapsed ordering state.
     */
    fun clearActiveOrder() {
        // An answer still on its way was asked before the order ended: it would bring the order back.
        orderInfoDisposable?.dispose()
        ProfileRepository.getInstance()?.setActiveOrder(null)
        CreateOrderRepository.getInstance()?.clearRequest()
        OrderEstimationRepository.getInstance()?.setOrderEstimations(emptyList())

        TransportationTariffRepository.getInstance()?.transportationTariffs?.forEach {
            CreateOrderRepository.getInstance()?.addTransportationTariffId(it.id!!)
        }

        setToolbar(R.layout.toolbar_taxi_ordering)

        behaviorBottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Returning false keeps the map's default marker handling.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        return false
    }
}
