/*
 * Lets the user pick an order's route as a start address, up to five waypoints and an end address,
 * either by typing with server autocomplete or by moving a map whose centre is reverse geocoded.
 * Each address field keeps its text plus a tag holding its point as a "lat, lng" string, and a
 * null tag means no point has been chosen for it. Point and address lookups write their results
 * into activeAddressView, which focus changes, the plus button and fillInfo keep pointing at the
 * current field. The route arrives from CreateOrderRepository's live data and is written back to
 * the repository, in start, waypoint, end order, when the finish button is pressed.
 */
package com.ixvolix.client.fragments

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvolix.client.R
import com.ixvolix.toast
import com.ixvolix.client.adapters.RecyclerAddressesAdapter
import com.ixvolix.client.interfaces.OnClick
import com.ixvolix.client.model.CreateOrderRequest
import com.ixvolix.client.repo.CreateOrderRepository
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Android calls onCreateView, onViewCreated and then onActivityCreated, so the adapter that
 * autocomplete uses is already built when subscribeToRequest starts delivering routes.
 */
class FragmentSelectingLocation : BaseFragment() {
    /**
     * Latest route delivered by the repository's live data; fillInfo reads its addresses and
     * geoPoints as parallel lists.
     */
    private var request: CreateOrderRequest? = null
    /**
     * Set in onStart and null before it, in which case the keyboard calls are skipped by the safe
     * calls.
     */
    private var imm: InputMethodManager? = null
    /**
     * Built in onViewCreated only when a context is available; autocomplete and loadFromHistory
     * read it without a check.
     */
    private lateinit var adapter: RecyclerAddressesAdapter
    /**
     * Waypoint rows in display order; index i here matches child i of both addresses_container and
     * divider_container, since rows and dividers are added and removed together.
     */
    private val listViewsWaypoints = arrayListOf<View>()
    /**
     * Shared by autocomplete, the point-by-address lookup and getAddressByPoint, so starting any
     * of them disposes whichever one is still pending and only the newest result is applied.
     */
    private var infoDisposable: Disposable? = null
    /**
     * Field that receives lookup results and whose point the map shows; null until a field's focus
     * changes, a waypoint is added or fillInfo runs.
     */
    var activeAddressView: EditText? = null
    /**
     * Null until the map is ready, so camera moves requested earlier are skipped.
     */
    var googleMap: GoogleMap? = null

    /**
     * Live data delivers only to a started observer, so fillInfo runs with the input method
     * manager already fetched here.
     */
    override fun onStart() {
        super.onStart()
        imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_selecting_location, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setListeners()
        subscribeToRequest()
        setTitle(R.string.adress_selecting)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // MapView needs the host's lifecycle calls forwarded; it is created and resumed here and
        // paused and destroyed in onDestroyView.
        this.view?.findViewById<MapView>(R.id.mapView)?.onCreate(savedInstanceState)
        this.view?.findViewById<MapView>(R.id.mapView)?.onResume()

        try {
            // A failure to initialise the maps library is only logged, and the map setup below
            // still runs.
            MapsInitializer.initialize(activity!!.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Map gestures are limited and the my-location layer is turned off; a SecurityException
        // from that setting is only logged.
        this.view?.findViewById<MapView>(R.id.mapView)?.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                googleMap = map
                googleMap?.uiSettings?.setRotateGesturesEnabled(false)
                googleMap?.uiSettings?.setCompassEnabled(false)
                googleMap?.uiSettings?.setMapToolbarEnabled(false)
                googleMap?.uiSettings?.setIndoorLevelPickerEnabled(true)
                googleMap?.uiSettings?.setMyLocationButtonEnabled(false)
                try {
                    googleMap?.isMyLocationEnabled = false
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
                // Each time the camera stops, including after this fragment's own moveCamera
                // calls, the centre is sent as "lat, lng", for example "55.75, 37.61", and the
                // returned address overwrites the active field.
                googleMap?.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
                    override fun onCameraIdle() {
                        getAddressByPoint("${googleMap?.cameraPosition?.target?.latitude}, ${googleMap?.cameraPosition?.target?.longitude}")
                    }
                })
            }
        })

        // Clicking a suggestion either opens the map, when its text equals the string resource
        // s93, or resolves the address to a point for the active field.
        context?.let { context ->
            adapter = RecyclerAddressesAdapter(context, object : OnClick {
                override fun onClick(obj: Any?) {
                    val address = obj as String
                    if (address == getString(R.string.s93))
                        showMapContainer()
                    else {
                        // Starting this lookup cancels any pending autocomplete or reverse
                        // geocoding, so only this reply is applied.
                        infoDisposable?.dispose()
                        infoDisposable =
                            addressService.value.getPointByAddress(
                                loginService.value.accessToken,
                                address
                            )
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Consumer<ArrayList<Double>> {
                                    override fun accept(result: ArrayList<Double>) {
                                        // The point comes back as [lat, lng] and is stored in the
                                        // tag in the same "lat, lng" form the parsers expect, after
                                        // the text, whose change clears the tag.
                                        if (result.isNotEmpty()) {
                                            // While the list is visible this setText also fires
                                            // the field's watcher, which starts a new autocomplete
                                            // for the chosen text and replaces infoDisposable.
                                            activeAddressView?.setText(address)
                                            activeAddressView?.tag =
                                                "${result[0]}, ${result[1]}"
                                        }
                                    }
                                }, object : Consumer<Throwable> {
                                    override fun accept(t: Throwable) {
                                        t.printStackTrace()
                                    }
                                })
                    }
                }
            })
            // The list starts empty and is filled by autocomplete or the history fallback as field
            // text changes.
            requireView().findViewById<RecyclerView>(R.id.rv_addresses).layoutManager =
                LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rv_addresses).adapter = adapter
            adapter.setList(arrayListOf())
        }
    }

    /**
     * Switches from the suggestion list to the map. The camera goes to the active field's point at
     * zoom 17 if it has one, otherwise to the device location; either move then fires
     * onCameraIdle, which reverse geocodes the centre into the active field.
     */
    fun showMapContainer() {
        requireView().findViewById<RecyclerView>(R.id.rv_addresses).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.container_map).visibility = View.VISIBLE
        if (activeAddressView?.tag != null) {
            val point = activeAddressView?.tag.toString().split(", ")
            googleMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        point[0].toDouble(),
                        point[1].toDouble()
                    ), 17F
                )
            )
        } else {
            getUserLocation()
        }

        // Tapping a field while the map is shown then moves focus without raising the keyboard,
        // and any open keyboard is closed.
        requireView().findViewById<EditText>(R.id.et_start_address).showSoftInputOnFocus = false
        requireView().findViewById<EditText>(R.id.et_end_address).showSoftInputOnFocus = false
        listViewsWaypoints.forEach {
            it.findViewById<EditText>(R.id.et_address).showSoftInputOnFocus = false
        }
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Initialises the fused location client, then asks for one location; a null location, with or
     * without an error, leaves the camera where it is.
     */
    private fun getUserLocation() {
        locationProvider.value.initFusedLoactionClient(requireContext())
        locationProvider.value.getUserLocation(object :
            (Location?, Throwable?) -> Unit {
            override fun invoke(location: Location?, error: Throwable?) {
                if (location != null) {
                    googleMap?.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                location.latitude,
                                location.longitude
                            ), 17F
                        )
                    )
                }
            }
        })
    }

    /**
     * Observed with the fragment as lifecycle owner, so each delivered route refills the fields
     * and rebinds the waypoint listeners.
     */
    private fun subscribeToRequest() {
        CreateOrderRepository.getInstance()!!.requestLiveData.observe(this,
            object : Observer<CreateOrderRequest?> {
                override fun onChanged(request: CreateOrderRequest?) {
                    this@FragmentSelectingLocation.request = request
                    fillInfo()
                    setListenersViewsAddresses()
                }

            })
    }

    /**
     * Wires the fixed controls: the start and end fields, the map button, plus, back and finish;
     * waypoint rows get their listeners from setListenersViewsAddresses.
     */
    private fun setListeners() {
        requireView().findViewById<EditText>(R.id.et_start_address).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Autocomplete runs only while the list is shown. Text set by reverse geocoding
                // while the map is up therefore does not start a new search. Text typed there no
                // longer matches the stored point, so the tag is cleared until a point is chosen.
                if (requireView().findViewById<RecyclerView>(R.id.rv_addresses).visibility == View.VISIBLE) {
                    requireView().findViewById<EditText>(R.id.et_start_address).tag = null
                    autocomplete(s.toString())
                }
            }

        })
        // Whenever the start field's focus changes it becomes the active field; in map mode, if it
        // already has a point the map recenters on it, and that move reverse geocodes the spot
        // back into the field.
        requireView().findViewById<EditText>(R.id.et_start_address)
            .setOnFocusChangeListener(object :
                View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    activeAddressView = requireView().findViewById<EditText>(R.id.et_start_address)
                    if (requireView().findViewById<RecyclerView>(R.id.rv_addresses).visibility == View.GONE) {
                        if (requireView().findViewById<EditText>(R.id.et_start_address).tag != null) {
                            val point =
                                requireView().findViewById<EditText>(R.id.et_start_address).tag.toString()
                                    .split(", ")
                            googleMap?.moveCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                    LatLng(
                                        point[0].toDouble(),
                                        point[1].toDouble()
                                    ), 17F
                                )
                            )
                        }
                    }
                }
            })

        requireView().findViewById<EditText>(R.id.et_end_address).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Same rule as the start field: typing while the list is shown drops the end field's
            // point and searches again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (requireView().findViewById<RecyclerView>(R.id.rv_addresses).visibility == View.VISIBLE) {
                    requireView().findViewById<EditText>(R.id.et_end_address).tag = null
                    autocomplete(s.toString())
                }
            }

        })
        requireView().findViewById<EditText>(R.id.et_end_address)
            .setOnFocusChangeListener(object :
                View.OnFocusChangeListener {
                // Mirrors the start field's focus handling for the end field.
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    activeAddressView = requireView().findViewById<EditText>(R.id.et_end_address)
                    if (requireView().findViewById<RecyclerView>(R.id.rv_addresses).visibility == View.GONE) {
                        if (requireView().findViewById<EditText>(R.id.et_end_address).tag != null) {
                            val point =
                                requireView().findViewById<EditText>(R.id.et_end_address).tag.toString()
                                    .split(", ")
                            googleMap?.moveCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                    LatLng(
                                        point[0].toDouble(),
                                        point[1].toDouble()
                                    ), 17F
                                )
                            )
                        }
                    }
                }
            })


        // Opens the map for the active field.
        requireView().findViewById<ImageButton>(R.id.iv_navigation)
            ?.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    showMapContainer()
                }
            })


        // Adds a waypoint row plus its divider, keeping at most five waypoints; at five a toast is
        // shown and nothing is added.
        requireView().findViewById<ImageView>(R.id.b_plus).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (listViewsWaypoints.size == 5)
                    toast("Достигнуто максимальное количество адресов для заказа")
                else {
                    var view = LayoutInflater.from(context).inflate(
                        R.layout.address,
                        requireView().findViewById<LinearLayout>(R.id.addresses_container),
                        false
                    )
                    requireView().findViewById<LinearLayout>(R.id.addresses_container)
                        .addView(view)
                    listViewsWaypoints.add(view)
                    val editText = view.findViewById<EditText>(R.id.et_address)
                    // The new field takes focus and becomes active; the keyboard is requested only
                    // in list mode, where typing drives autocomplete.
                    editText.requestFocus()
                    activeAddressView = editText
                    if (requireView().findViewById<RecyclerView>(R.id.rv_addresses).visibility == View.VISIBLE)
                        imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                    // One divider is added per row so that a row and its divider share an index
                    // and can be removed together.
                    view = LayoutInflater.from(context).inflate(
                        R.layout.address_divider,
                        requireView().findViewById<LinearLayout>(R.id.divider_container),
                        false
                    )
                    requireView().findViewById<LinearLayout>(R.id.divider_container).addView(view)
                    // Rebinds listeners for every row, including the new one.
                    setListenersViewsAddresses()
                }
            }
        })

        requireView().findViewById<ImageButton>(R.id.b_back)
            .setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    undoFragment()
                }

            })

        // Rebuilds the repository's route from scratch. Addresses and geo points are cleared, then
        // each field with a point adds its text and its "lat, lng" tag in start, waypoint, end
        // order, so both lists stay paired by index. Fields without a point are left out: with a
        // resolved start, an unresolved waypoint and a resolved end, two pairs are stored.
        requireView().findViewById<Button>(R.id.b_finish).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                CreateOrderRepository.getInstance()?.clearAddresses()
                CreateOrderRepository.getInstance()?.clearGeoPoints()
                if (requireView().findViewById<EditText>(R.id.et_start_address).tag != null) {
                    CreateOrderRepository.getInstance()
                        ?.addAddress(requireView().findViewById<EditText>(R.id.et_start_address).text.toString())
                    CreateOrderRepository.getInstance()
                        ?.addGeoPoint(requireView().findViewById<EditText>(R.id.et_start_address).tag.toString())
                }

                for (i in 0 until listViewsWaypoints.size) {
                    val view = listViewsWaypoints[i]
                    val editText = view.findViewById<EditText>(R.id.et_address)
                    if (editText.tag != null) {
                        CreateOrderRepository.getInstance()?.addAddress(editText.text.toString())
                        CreateOrderRepository.getInstance()?.addGeoPoint(editText.tag.toString())
                    }

                }

                if (requireView().findViewById<EditText>(R.id.et_end_address).tag != null) {
                    CreateOrderRepository.getInstance()
                        ?.addAddress(requireView().findViewById<EditText>(R.id.et_end_address).text.toString())
                    CreateOrderRepository.getInstance()
                        ?.addGeoPoint(requireView().findViewById<EditText>(R.id.et_end_address).tag.toString())
                }

                undoFragment()
            }

        })
    }

    /**
     * Binds text, focus and remove listeners for each waypoint row. Each remove listener captures
     * its row's index i, so after a removal the rows are bound again to refresh the indices. For
     * example, with rows 0, 1 and 2, removing row 0 moves the old row 1 to index 0, and rebinding
     * makes its button remove index 0.
     */
    private fun setListenersViewsAddresses() {
        for (i in 0 until listViewsWaypoints.size) {
            val view = listViewsWaypoints[i]
            val editText = view.findViewById<EditText>(R.id.et_address)
            editText.addTextChangedListener(object :
                TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // Typing in a waypoint while the list is shown drops its point and starts
                // autocomplete.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (requireView().findViewById<RecyclerView>(R.id.rv_addresses).visibility == View.VISIBLE) {
                        editText.tag = null
                        autocomplete(s.toString())
                    }
                }

            })

            // Focusing a waypoint makes it active and, in map mode, recenters the map on its point
            // if it has one.
            editText.setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    activeAddressView = editText
                    if (requireView().findViewById<RecyclerView>(R.id.rv_addresses).visibility == View.GONE) {
                        if (editText.tag != null) {
                            val point = editText.tag.toString().split(", ")
                            googleMap?.moveCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                    LatLng(
                                        point[0].toDouble(),
                                        point[1].toDouble()
                                    ), 17F
                                )
                            )
                        }
                    }
                }
            })

            // The row, its divider and its list entry are removed at the same index i.
            view.findViewById<LinearLayout>(R.id.b_minus).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    requireView().findViewById<LinearLayout>(R.id.addresses_container)
                        .removeViewAt(i)
                    requireView().findViewById<LinearLayout>(R.id.divider_container)
                        .removeViewAt(i)
                    listViewsWaypoints.removeAt(i)
                    setListenersViewsAddresses()
                }

            })

        }
    }

    /**
     * Splits the route by position: geo point 0 goes to the start field, the last one to the end
     * field, and those in between to new waypoint rows with dividers; addresses are read at the
     * same index. With four points, indices 1 and 2 become waypoints; with a single point only the
     * start is filled.
     */
    private fun fillInfo() {
        request?.geoPoints?.forEachIndexed { index, it ->
            if (index == 0) {
                requireView().findViewById<EditText>(R.id.et_start_address)
                    .setText(request?.addresses?.get(index))
                requireView().findViewById<EditText>(R.id.et_start_address).tag = it
            } else if (request?.geoPoints != null && index == request?.geoPoints!!.lastIndex) {
                requireView().findViewById<EditText>(R.id.et_end_address)
                    .setText(request?.addresses?.get(index))
                requireView().findViewById<EditText>(R.id.et_end_address).tag = it

            } else {
                // Waypoint rows built from the route get no listeners here; subscribeToRequest
                // binds them right after via setListenersViewsAddresses.
                val view = LayoutInflater.from(context).inflate(
                    R.layout.address,
                    requireView().findViewById<LinearLayout>(R.id.addresses_container),
                    false
                )
                val editText = view.findViewById<EditText>(R.id.et_address)
                editText?.setText(request?.addresses?.get(index))
                editText?.tag = it
                requireView().findViewById<LinearLayout>(R.id.addresses_container)
                    .addView(view)
                listViewsWaypoints.add(view)
                val divider = LayoutInflater.from(context).inflate(
                    R.layout.address_divider,
                    requireView().findViewById<LinearLayout>(R.id.divider_container),
                    false
                )
                requireView().findViewById<LinearLayout>(R.id.divider_container)
                    .addView(divider)
            }
        }
        // Ends with the end field active and focused and the keyboard requested, whatever the
        // route contained.
        activeAddressView = requireView().findViewById<EditText>(R.id.et_end_address)
        requireView().findViewById<EditText>(R.id.et_end_address).requestFocus()
        imm?.showSoftInput(
            requireView().findViewById<EditText>(R.id.et_end_address),
            InputMethodManager.SHOW_IMPLICIT
        )
    }

    /**
     * Disposes any pending lookup, then queries autocomplete for the text. If the server returns
     * no suggestions or fails, the list is filled instead from the address history queried with
     * the same text. fromHistoryAdresses tells the adapter which source the list came from.
     */
    private fun autocomplete(str: String) {
        adapter.fromHistoryAdresses = false
        infoDisposable?.dispose()
        infoDisposable = addressService.value
            .getAutocompleteAddress(loginService.value.accessToken, str)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Consumer<ArrayList<String>> {
                // doOnNext runs before the subscriber, so an empty reply first sets an empty list,
                // and the history results replace it when they arrive.
                override fun accept(response: ArrayList<String>) {
                    if (response.isEmpty()) {
                        loadFromHistory(str).subscribe({ adapter.setList(it) }, { it.printStackTrace() })
                    }
                }

            })
            .doOnError(object : Consumer<Throwable> {
                // On an error the history fallback is requested here, and the subscriber then only
                // logs the error.
                override fun accept(t: Throwable) {
                    loadFromHistory(str).subscribe({ adapter.setList(it) }, { it.printStackTrace() })
                }

            })
            .subscribe(object : Consumer<ArrayList<String>> {
                override fun accept(result: ArrayList<String>) {
                    adapter.setList(result)
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    t.printStackTrace()
                }
            })
    }

    /**
     * Marks the adapter's list as history as soon as the request is built, before any results
     * arrive; the caller subscribes and fills the adapter.
     */
    private fun loadFromHistory(str: String): Observable<ArrayList<String>> {
        adapter.fromHistoryAdresses = true
        return addressService.value
            .getLastAdresses(loginService.value.accessToken, str)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sets the toolbar title inside this fragment's own layout; the result is null if that view is
     * missing.
     */
    override fun setTitle(id: Int): Unit? {
        return requireView().findViewById<TextView>(R.id.toolbar_title)?.setText(id)
    }

    /**
     * The point is a "lat, lng" string. On a non-empty reply the first address becomes the active
     * field's text and the same point becomes its tag, so the text and the tag describe the same
     * spot.
     */
    fun getAddressByPoint(point: String) {
        // A later camera stop cancels this lookup, so only the last centre is written.
        infoDisposable?.dispose()
        infoDisposable =
            addressService.value.getAddressByPoint(loginService.value.accessToken, point)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ArrayList<String>> {
                    override fun accept(result: ArrayList<String>) {
                        if (result.isNotEmpty()) {
                            activeAddressView?.setText(result.firstOrNull())
                            activeAddressView?.tag = point
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        t.printStackTrace()
                    }
                })
    }

    override fun onStop() {
        super.onStop()
        // Closes any keyboard left open when the fragment stops.
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * The map view, resumed with the view, is paused and destroyed with it; a pending request is
     * dropped.
     */
    override fun onDestroyView() {
        view?.findViewById<MapView>(R.id.mapView)?.onPause()
        view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
        infoDisposable?.dispose()
        super.onDestroyView()
    }
}
