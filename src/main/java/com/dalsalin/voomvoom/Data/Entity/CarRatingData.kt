/*
 * Holds one car's rating details as nullable, read-only values that can only be created through
 * the nested Builder. Callers chain setter calls, each returning the same Builder, then call
 * build(). Any field never set stays null in the result.
 */
package com.dalsalin.voomvoom.Data.Entity

class CarRatingData private constructor(
    val carId: String?,
    val carTitle: String?,
    val carImage: Int?,
    val distance: Double?,
    val golds: Int?,
    val level: String?,
    val metrics: Boolean?
) {

    data class Builder(
        var carId: String? = null,
        var carTitle: String? = null,
        var carImage: Int? = null,
        var distance: Double? = null,
        var golds: Int? = null,
        var level: String? = null,
        var metrics: Boolean? = null
    ) {
        fun carId(carId: String) = apply { this.carId = carId }
        fun carTitle(carTitle: String) = apply { this.carTitle = carTitle }
        fun carImage(carImage: Int) = apply { this.carImage = carImage }
        fun distance(distance: Double) = apply { this.distance = distance }
        fun golds(golds: Int) = apply { this.golds = golds }
        fun level(level: String) = apply { this.level = level }
        /**
         * Only this setter takes a nullable argument, so a metrics value already set can be
         * cleared back to null.
         */
        fun metrics(metrics: Boolean?) = apply { this.metrics = metrics }
        /**
         * Each call makes a new instance from the Builder's current values, so one Builder can
         * produce several results.
         */
        fun build() = CarRatingData(
            carId,
            carTitle,
            carImage,
            distance,
            golds,
            level,
            metrics
        )
    }
}
