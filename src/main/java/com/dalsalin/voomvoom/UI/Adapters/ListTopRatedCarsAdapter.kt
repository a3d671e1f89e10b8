/*
 * Shows top-rated cars in a RecyclerView, one row per list entry, with title, model, rating, rater
 * count and image. refreshDataList replaces the whole list and redraws every row. Each holder
 * looks up its views once when it is created. After that, bind only fills those cached views with
 * the item at that position.
 */
package com.dalsalin.voomvoom.UI.Adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.dalsalin.voomvoom.Data.Entity.TopRatedCar
import com.dalsalin.voomvoom.R

import kotlin.math.roundToInt

class ListTopRatedCarsAdapter (private val context: Context, private  var data: List<TopRatedCar>) :
    RecyclerView.Adapter<ListTopRatedCarsAdapter.MyViewHolder>() {

    fun refreshDataList(data: List<TopRatedCar>) {
        this.data = data
        // This signals the whole list changed, so every visible row is rebound with no per-item
        // animation.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_car_top_rated, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // position is always below data.size, because getItemCount reports that size.
        val item = data[position]
        holder.bind(item)

    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class MyViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        var title: AppCompatTextView = view.findViewById(R.id.car_title)
        var model: AppCompatTextView = view.findViewById(R.id.car_model)
        var carImage: ImageView = view.findViewById(R.id.carImage)
        var ratingText: TextView = view.findViewById(R.id.rating)
        var ratingBar: AppCompatRatingBar = view.findViewById(R.id.rate)
        var usersText: TextView = view.findViewById(R.id.likes_users)

        fun bind(item: TopRatedCar) {
           //change fonts
            val custom_font: Typeface =
                Typeface.createFromAsset(context.assets, "fonts/myriad_pro_italic.ttf")
            title.typeface = custom_font
            model.typeface = custom_font

            title.text = item.title
            model.text = item.model
            ratingBar.rating=item.rating
            // The bar shows the exact rating, while the text shows it rounded, e.g. 3.4 gives "3"
            // and 3.5 gives "4".
            ratingText.text = item.rating.roundToInt().toString()
            // For 12 raters, this shows "(12)".
            usersText.text = "(${item.ratingUsers})"

            // The image is scaled to fit inside 400×280 pixels and keeps its aspect ratio.
            val options = RequestOptions().fitCenter().override(400, 280)

            // Glide ties the load to the context and fades the image in. When a holder is
            // recycled, loading into the same ImageView replaces its earlier request.
            Glide.with(context)

                .load(item.image).transition(DrawableTransitionOptions.withCrossFade()).apply(options)
                .into(carImage)
        }

    }

    companion object {
        private val TAG = ListTopRatedCarsAdapter::class.java.simpleName
    }

}
