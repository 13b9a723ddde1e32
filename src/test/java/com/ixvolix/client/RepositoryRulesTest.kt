/*
 * Checks repository rules without any UI. It covers how CreateOrderRepository builds serviceIds
 * and what clearRequest keeps, the arrival order of NotificationRepository's queue, and lookups in
 * the estimation and tariff repositories. The repositories are constructed directly instead of
 * through getInstance, so each one starts empty and no state is shared with other tests.
 * AppRun.idle runs between steps whose results are read back.
 */
package com.ixvolix.client

import com.ixvolix.client.model.CreateOrderRequest
import com.ixvolix.client.model.Notification
import com.ixvolix.client.model.OrderEstimation
import com.ixvolix.client.model.TariffModel
import com.ixvolix.client.repo.CreateOrderRepository
import com.ixvolix.client.repo.NotificationRepository
import com.ixvolix.client.repo.OrderEstimationRepository
import com.ixvolix.client.repo.TransportationTariffRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryRulesTest {

    @Test
    fun serviceIdsAreACommaListAndClearRequestKeepsPaymentAndTimezone() {
        val repository = CreateOrderRepository()
        repository.setRequest(CreateOrderRequest())
        // Idling lets the stored request settle before it is changed below.
        AppRun.idle()
        repository.addServiceId(3)
        repository.addServiceId(7)
        // Duplicates are kept: adding 3, 7 and 3 gives "3,7,3".
        repository.addServiceId(3)
        assertEquals("3,7,3", repository.getRequest()!!.serviceIds)
        // Removing 3 drops only its first occurrence, leaving "7,3".
        repository.removeServiceId(3)
        assertEquals("7,3", repository.getRequest()!!.serviceIds)

        repository.setPaymentType(2)
        repository.addGeoPoint("55.7, 37.6")
        repository.addAddress("Тверская улица, 1")
        repository.addTransportationTariffId(1)
        repository.setComment("Подъезд 2")
        repository.setOrderEstimationId(15)
        val timezone = repository.getRequest()!!.timezone
        // clearRequest resets the estimation id to -1, the service ids to "" and the comment to
        // null, and empties points, addresses and tariffs. It keeps payment type 2 and the
        // timezone.
        repository.clearRequest()
        val request = repository.getRequest()!!
        assertEquals(listOf(-1, "", null, 2, timezone), listOf(request.orderEstimationId, request.serviceIds, request.comment, request.paymentType, request.timezone))
        assertEquals(0, request.geoPoints.size + request.addresses.size + request.transportationTariffsId.size)
    }

    private fun notification(action: String) = Notification().apply { this.action = action }

    @Test
    fun notificationsQueueInArrivalOrder() {
        val repository = NotificationRepository()
        // An empty queue gives null instead of throwing.
        assertNull(repository.getNotification())
        repository.addNotification(notification("first"))
        AppRun.idle()
        repository.addNotification(notification("second"))
        // setNotifications appends to the queue rather than replacing it, so "third" follows
        // "first" and "second".
        repository.setNotifications(listOf(notification("third")))
        AppRun.idle()
        assertEquals(listOf("first", "second", "third"), repository.getNotifications()!!.map { it.action })
        // removeNotification takes from the head, so getNotification then reads "second".
        repository.removeNotification()
        AppRun.idle()
        assertEquals("second", repository.getNotification()!!.action)
        repository.removeNotification()
        // Three removals of three queued items leave the queue empty.
        repository.removeNotification()
        AppRun.idle()
        assertNull(repository.getNotification())
    }

    @Test
    fun anEstimationIsFoundByItsTariffAndTheFirstTariffStandsForNoneSelected() {
        val estimations = OrderEstimationRepository()
        // A lookup before any list is set gives null.
        assertNull(estimations.getOrderEstimationId(2))
        val noTariff = OrderEstimation()
        val comfort = OrderEstimation().apply { transportationTariffId = 2 }
        estimations.setOrderEstimations(listOf(noTariff, comfort))
        AppRun.idle()
        // The match is made on transportationTariffId, so the estimation without one is skipped,
        // and an unknown id gives null.
        assertSame(comfort, estimations.getOrderEstimationId(2))
        assertNull(estimations.getOrderEstimationId(3))

        val tariffs = TransportationTariffRepository()
        // With no list loaded, there is no selected tariff.
        assertNull(tariffs.getSelectedTariff())
        val economy = TariffModel().apply { id = 1 }
        val business = TariffModel().apply { id = 3 }
        tariffs.setTransportationTariffs(listOf(economy, business))
        AppRun.idle()
        // With no explicit selection, the first tariff in the list counts as selected.
        assertSame(economy, tariffs.getSelectedTariff())
        tariffs.setSelectedTariff(business)
        AppRun.idle()
        assertSame(business, tariffs.getSelectedTariff())
    }
}
