/*
 * Records one OBD test outcome and turns it into a string-keyed map for Firestore, adding a server
 * timestamp under the key "Date".
 */
package com.dalsalin.voomvoom.Data.Entity

import com.google.firebase.firestore.FieldValue

data class OBDTestData(
    val address: String,
    val name: String,
    val rpm: Float = 0.0f,
    val time: Long = 0,
    val testPass: Boolean,
    val message: String = ""
) {
    fun toMap(): MutableMap<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        map["address"] = address
        map["name"] = name
        map["rpm"] = rpm
        map["time"] = time
        map["testPass"] = testPass
        // Firestore replaces this placeholder with the server's time when the map is written, so
        // no client clock is used.
        map["Date"] = FieldValue.serverTimestamp()
        map["message"] = message
        return map
    }
}
