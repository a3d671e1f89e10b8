/*
 * Read-only record pairing a car's identity and image with its rating and rating-user count.
 */
package com.dalsalin.voomvoom.Data.Entity

data class TopRatedCar (
    val productId: String,
    val title: String,
    val model: String,
    val image: Int,
    val rating: Float,
    val ratingUsers: Int
)
