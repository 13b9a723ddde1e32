/*
 * Shows a finished order's route, deadline, cost, tariff class and car, and lets the user rate the
 * trip in a dialog. Labels are filled from the constructor's OrderModel, and the cancel button
 * opens the rating dialog. In the dialog, star taps write the shared rate field and repaint
 * through showRate. The positive button sends rate and the comment through taxiService and closes
 * the fragment only on success.
 */
package com.ixvolix.client.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixvolix.client.R
import com.ixvolix.client.model.OrderModel
import com.ixvolix.client.repo.TransportationTariffRepository
import com.ixvolix.client.util.DateFormatter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FragmentTripRateDetail(private val order: OrderModel) : BaseFragment() {
    /**
     * Rating sent to rateOrder. It starts at 5 so all stars show filled at first, and it keeps its
     * last value if the dialog is reopened.
     */
    private var rate = 5
    private var rateDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_rate_trip, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both helpers use requireView(), so they run only after onCreateView has returned the
        // layout.
        fillInfo()
        setListeners()
    }

    private fun setListeners() {
        requireView().findViewById<ImageView>(R.id.b_close).setOnClickListener {
            undoFragment()
        }
        requireView().findViewById<Button>(R.id.b_cancel).setOnClickListener {
            showDialogRateTrip(it.context)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun fillInfo(){
        // firstOrNull leaves the start label empty when the address list is empty or null.
        requireView().findViewById<TextView>(R.id.tv_start).text = order.addresses?.firstOrNull()

        // With 2 addresses the end label shows the last one. With more, it shows size minus one
        // plus a stops suffix, so 4 addresses give 3. Otherwise it shows fixed text.
        if (order.addresses?.size == 2){
            requireView().findViewById<TextView>(R.id.tv_end).text = order.addresses?.last()
        }else if (order.addresses!!.size > 2){
            requireView().findViewById<TextView>(R.id.tv_end).text = (order.addresses?.size!! - 1).toString() + " остановки"
        }else{
            requireView().findViewById<TextView>(R.id.tv_end).text = "По указанию"
        }

        // The deadline string is parsed as UTC, then shown as day, month name and time.
        val dtDeadline = DateFormatter.getDateFromStringUTC(order.deadline)
        requireView().findViewById<TextView>(R.id.tv_deadline).text = DateFormatter.getStringDdMmmmHHmmFromDate(dtDeadline)

        requireView().findViewById<TextView>(R.id.tv_payment_way).text = "${order.tripCost} рублей"

        // If the repository, its list or a matching id is missing, the class label gets null.
        val tariff = TransportationTariffRepository.getInstance()?.transportationTariffs?.firstOrNull { x -> x.id == order.transportationTariffId }
        requireView().findViewById<TextView>(R.id.tv_class).text = tariff?.name

        requireView().findViewById<TextView>(R.id.tv_car_model).text = "${order.carMark} ${order.carModel}, ${order.carStateNumber}"
    }

    private fun showDialogRateTrip(context: Context){
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_rate_trip, null)
        val builder = AlertDialog.Builder(context)
                .setView(view)
        val dialog = builder.create()

        view.findViewById<TextView>(R.id.b_positive).setOnClickListener {
            dialog.dismiss()
            showProgress(true)
            // The request runs on a new thread and its callbacks run on the main thread, because
            // they touch views. On error the progress indicator hides and the fragment stays open.
            rateDisposable = taxiService.value.rateOrder(
                    loginService.value.accessToken,
                    order.id!!, rate,
                    view.findViewById<EditText>(R.id.et_comment).text.toString())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        showProgress(false)
                        undoFragment()
                    }, {
                        it.printStackTrace()
                        showProgress(false)
                    })
        }

        view.findViewById<TextView>(R.id.b_close).setOnClickListener{
            dialog.dismiss()
        }

        // Tapping the n-th star sets the rating to n
        for (x in 0 until view.findViewById<LinearLayout>(R.id.container_star).childCount) {
            view.findViewById<LinearLayout>(R.id.container_star).getChildAt(x).setOnClickListener {
                // Child index x is zero-based, so tapping child x gives rating x+1.
                rate = x+1
                showRate(view)
            }
        }

        // A transparent window background lets the dialog layout's own shape show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        showRate(view)
    }

    private fun showRate(view: View){
        // With rate 3, children 0 to 2 get ic_star and any later children get ic_star_empty.
        for (x in 0 until view.findViewById<LinearLayout>(R.id.container_star).childCount){
            if (x < rate){
                view.findViewById<LinearLayout>(R.id.container_star).getChildAt(x).setBackgroundResource(R.drawable.ic_star)
            }else{
                view.findViewById<LinearLayout>(R.id.container_star).getChildAt(x).setBackgroundResource(R.drawable.ic_star_empty)
            }
        }
    }
}
