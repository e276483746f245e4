package com.solreto.com.anrmovies

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing around the rows of a one-column list: margin on the sides and below every row, and above
 * the first. The lists are one column whatever columns says, so every row gets the same spacing.
 */
class NameRecyclerViewMargin(private val margin: Int, columns: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val top = if (parent.getChildAdapterPosition(view) == 0) margin else 0
        outRect.set(margin, top, margin, margin)
    }
}

typealias VideoItemRecyclerViewMargin = NameRecyclerViewMargin
