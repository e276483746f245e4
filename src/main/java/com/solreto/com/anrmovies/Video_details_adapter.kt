/*
 * Fills the shared RowHolder rows from maps read by "title", "publishedAt" and "turl". Unlike the
 * genre list, it keeps the subtitle visible and marks no row.
 */
package com.solreto.com.anrmovies

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A genre's videos: each one's thumbnail, title and publishing date. */
class Video_details_adapter(private var list: ArrayList<HashMap<String, String>>, private val context: Context) :
    RecyclerView.Adapter<RowHolder>() {

    /**
     * This only replaces the reference, so the caller must notify the adapter for rows to change.
     */
    fun updateList(list: ArrayList<HashMap<String, String>>) {
        this.list = list
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent)

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = list[position]
        holder.title.text = item["title"]
        holder.subtitle.text = item["publishedAt"]
        holder.showThumbnail(item["turl"], context)
    }
}
