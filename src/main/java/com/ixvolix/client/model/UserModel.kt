/*
 * The user's profile as Gson reads it: contact details, birthday, organization, a registration
 * flag and the active order, each null when the key is absent.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class UserModel {
    /**
     * The JSON key is full_name, so renaming this property keeps the mapping intact.
     */
    @SerializedName("full_name") var name: String? = null
    @SerializedName("email") var email: String? = null
    @SerializedName("phone_number") var phoneNumber: String? = null
    @SerializedName("birth_day") var birthday: String? = null
    @SerializedName("organization_id") var organizationId: Int? = null
    @SerializedName("need_registration") var needRegistration: Boolean? = null
    /**
     * The active order, or null when there is none.
     */
    @SerializedName("order") var order: OrderModel? = null
}
