/*
 * Lists the payment methods a user can pick when creating an order and records the pick in the
 * shared CreateOrderRepository singleton. The list is built once at construction: cash first, then
 * organization, virtual account and bank card, each only when its argument is non-null. Each
 * ViewHolder reads the repository's stored paymentType once, when it is created, to set its first
 * highlight. A click writes the row's type code back to the repository: 0 cash, 1 card, 2 virtual,
 * 3 organization. Selection stays exclusive because every holder shares listHolder and clears the
 * other holders.
 */
package com.ixvolix.client.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvolix.client.R
import com.ixvolix.client.model.Card
import com.ixvolix.client.repo.CreateOrderRepository

class RecyclerPaymentAdapter(
    val context: Context,
    userOrganizationID: Int?,
    userBankCard: Card?,
    userVirtualAccountValue: Int?
) : RecyclerView.Adapter<RecyclerPaymentAdapter.ViewHolder>(){

    private val data = mutableListOf<PaymentType>()

    /**
     * Every holder created is appended here in creation order, and this same list instance is
     * given to each holder so unsellectOther can reach the other rows; nothing here removes
     * entries.
     */
    private val listHolder = mutableListOf<ViewHolder>()

    /**
     * Example: organization ID 5, no card and virtual value 100 give [Cash, Organization(5),
     * Virtual(100)], so getItemCount returns 3 and position 0 is cash.
     */
    init {
        data.add(PaymentType.Cash())
        userOrganizationID?.let { data.add(PaymentType.Organization(it)) }
        userVirtualAccountValue?.let { data.add(PaymentType.Virtual(it)) }
        userBankCard?.let { data.add(PaymentType.BankCard(it)) }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position], this, position)
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_payment_type, parent, false), listHolder).also {
            listHolder.add(it)
        }

    class ViewHolder(val view: View, val listHolder: List<ViewHolder>) : RecyclerView.ViewHolder(view) {
        val tvTittle: TextView = view.findViewById(R.id.tvTitle)
        val ivImg: ImageView = view.findViewById(R.id.ivImage)
        val tvDescribe: TextView = view.findViewById(R.id.tvDescribe)
        val ivSelected: ImageView = view.findViewById(R.id.ivSelected)

        private val createOrderRepository = CreateOrderRepository.getInstance()
        /**
         * Read once per holder when it is constructed, and 0 (cash) when the repository instance
         * is null; later clicks that update the repository do not change this value.
         */
        private val currentPaymentType = CreateOrderRepository.getInstance()?.paymentType ?: 0

        fun bind(paymentType: PaymentType, adapter: RecyclerPaymentAdapter, currentPosition: Int) {
            ivImg.setImageDrawable(view.context.resources.getDrawable(paymentType.iconDrawable, view.context.theme))
            ivImg.backgroundTintList = view.resources.getColorStateList(paymentType.iconColor, view.context.theme)
            tvTittle.text = paymentType.tittle

            // Each branch sets the first highlight from the stored type code and installs a click
            // listener that writes that code. Card also stores its cardID, while the other types
            // set paymentCardId to null.
            when {
                paymentType is PaymentType.BankCard -> {
                    setSelected(currentPaymentType == 1)
                    tvDescribe.text = paymentType.describe
                    itemView.setOnClickListener {
                        createOrderRepository?.paymentType = 1
                        createOrderRepository?.paymentCardId = paymentType.card.cardID
                        ivSelected.visibility = View.VISIBLE
                        setSelected(true)
                        unsellectOther(currentPosition)
                    }
                }
                paymentType is PaymentType.Virtual -> {
                    setSelected(currentPaymentType == 2)
                    tvDescribe.text = paymentType.describe
                    itemView.setOnClickListener {
                        createOrderRepository?.paymentType = 2
                        createOrderRepository?.paymentCardId = null
                        setSelected(true)
                        unsellectOther(currentPosition)
                    }
                }
                paymentType is PaymentType.Organization -> {
                    setSelected(currentPaymentType == 3)
                    tvDescribe.text = paymentType.describe
                    // This runs on every bind of the organization row, not only on click, so the
                    // organization ID goes into the request as soon as the row is bound.
                    createOrderRepository?.request?.organizationId = paymentType.organizationID
                    itemView.setOnClickListener {
                        createOrderRepository?.paymentType = 3
                        createOrderRepository?.paymentCardId = null
                        setSelected(true)
                        unsellectOther(currentPosition)
                    }
                }
                paymentType is PaymentType.Cash -> {
                    tvDescribe.visibility = View.GONE
                    setSelected(currentPaymentType == 0)
                    itemView.setOnClickListener {
                        createOrderRepository?.paymentType = 0
                        createOrderRepository?.paymentCardId = null
                        ivSelected.visibility = View.VISIBLE
                        setSelected(true)
                        unsellectOther(currentPosition)
                    }
                }
            }
        }

        fun setSelected(selected: Boolean) {
            view.findViewById<ImageView>(R.id.ivSelected).visibility =
                if (selected) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            if (selected) {
                view.setBackgroundColor(Color.parseColor("#A0A5B9"))
            } else {
                view.setBackgroundColor(Color.parseColor("#FFFFFF"))
            }
        }

        /**
         * index is the holder's place in listHolder (creation order), compared with the adapter
         * position passed from bind; every holder that does not match is cleared.
         */
        fun unsellectOther(currentPosition: Int) {
            listHolder.forEachIndexed { index, viewHolder ->
                if (currentPosition != index) {
                    viewHolder.setSelected(false)
                }
            }
        }
    }
}
