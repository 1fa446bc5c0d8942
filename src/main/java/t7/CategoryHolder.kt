/*
 * View holder for one category row that keeps its name text and lock icon.
 */
package t7

import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.dbqltq2.ltq.R

class CategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameView = view.findViewById<TextView>(R.id.categoryName)!!
    val lockIcon = view.findViewById<ImageView>(R.id.lockIcon)!!

    companion object {
        /**
         * Inflated against the parent without attaching, because RecyclerView attaches rows
         * itself.
         */
        fun inflate(parent: ViewGroup) =
            CategoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false))
    }
}
