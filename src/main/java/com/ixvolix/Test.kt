/*
 * Hard-coded sample friends and cards for screens that need data without a backend. Each getter
 * builds and returns a fresh mutable list, so a caller may change its copy without affecting later
 * calls.
 */
package com.ixvolix

import com.ixvolix.client.model.Card
import com.ixvolix.client.model.Friend

object Test {

    /**
     * Several entries repeat the same name, so code that reads this list must not treat names as
     * unique keys.
     */
    fun getFriends(): ArrayList<Friend> = arrayListOf(
            Friend("Гоша"),
            Friend("Олег"),
            Friend("Миша"),
            Friend("Стёпа"),
            Friend("Тимоха"),
            Friend("Гараж (Воронеж)"),
            Friend("Гоша"),
            Friend("Гоша"),
            Friend("Гоша"),
            Friend("Гоша")
    )

    fun getCards(): ArrayList<Card> = arrayListOf(
            Card("4352  1448  3984  4783", "04 / 11", "STYOPA TESTOV"),
            Card("4352  1448  3984  3423", "04 / 12", "GOSHA GOSHA"),
            Card("4352  1448  3984  4522", "04 / 10", "TIMOKHA TIMOKHA"),
            Card("4352  1448  3984  6543", "04 / 09", "ARKADY PRIMEROV"),
            Card("4352  1448  3984  7866", "04 / 08", "LADA DEMOVA"),
            Card("4352  1448  3984  8678", "04 / 07", "BORIS EXAMPLOV")
    )

}
