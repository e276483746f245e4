/*
 * Binds list_row rows for the genre list. RowHolder finds a row's views and loads its thumbnail
 * through NetworkHelper. NameAdapter fills each holder from a list of string maps read by the keys
 * "name" and "turl". The thumbnail's tag holds the url last asked for, which lets a late download
 * be matched against the row's current url. updateGenere stores the marked name and redraws every
 * row.
 */
package com.solreto.com.anrmovies

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.VolleyError

/** A row of list_row: thumbnail, title and an optional subtitle. */
class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.title)
    val subtitle: TextView = view.findViewById(R.id.subtitle)
    private val thumbnail: ImageView = view.findViewById(R.id.thumbnail)

    constructor(parent: ViewGroup) : this(LayoutInflater.from(parent.context).inflate(R.layout.list_row, parent, false))

    /** Downloads turl through NetworkHelper; a row rebound meanwhile to another url ignores the answer. */
    fun showThumbnail(turl: String?, context: Context) {
        // Clearing first keeps a recycled row from showing the previous row's picture while the
        // new one downloads, and leaves it blank for good when turl is null.
        thumbnail.setImageDrawable(null)
        thumbnail.tag = turl
        if (turl == null) return
        NetworkHelper.getImage(turl, context, object : ImageRequestInterface {
            override fun didFinishedImageDownload(bitmap: Bitmap) {
                if (thumbnail.tag == turl) thumbnail.setImageBitmap(bitmap)
            }

            // A failed download leaves the thumbnail blank; nothing is retried.
            override fun didFaileForImageDownload(error: VolleyError) {}
        })
    }
}

/** The genre list: each genre's name and thumbnail, the genre named in updateGenere marked. */
class NameAdapter(private var list: ArrayList<HashMap<String, String>>, private val context: Context) :
    RecyclerView.Adapter<RowHolder>() {
    private var selectedGenere: String? = null

    /**
     * This only replaces the reference, so the caller has to notify the adapter before any row
     * changes.
     */
    fun updateList(list: ArrayList<HashMap<String, String>>) {
        this.list = list
    }

    fun updateGenere(name: String) {
        selectedGenere = name
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent)

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = list[position]
        holder.title.text = item["name"]
        holder.subtitle.visibility = View.GONE
        // Colour 0 is transparent, so a recycled row that was marked loses the mark. While
        // selectedGenere is null, only a row lacking "name" matches.
        holder.itemView.setBackgroundColor(
            if (item["name"] == selectedGenere) ContextCompat.getColor(context, R.color.selectedRow) else 0)
        holder.showThumbnail(item["turl"], context)
    }
}
