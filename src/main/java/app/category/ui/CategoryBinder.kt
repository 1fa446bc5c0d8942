/*
 * Binds one Category into a CategoryHolder row: the name goes into the name view, and the lock
 * icon is shown with the lock drawable when the item is locked and hidden otherwise. It also
 * installs a long-press listener that redraws the lock icon from the same Category through the
 * owning fragment's lifecycle scope.
 */
package app.category.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dbqltq2.ltq.R
import com.brabetor.core.data.Category
import h8.ViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import t7.CategoryHolder

class CategoryBinder(val fragment: CategoryFragment) :
    ((CategoryHolder, Int, Category) -> Unit) {
    override fun invoke(holder: CategoryHolder, position: Int, item: Category) {
        holder.nameView.text =  item.categoryName
        val lockIcon = holder.lockIcon
        if (item.locked) {
            ViewUtils.showView(lockIcon)
            lockIcon.setImageResource(R.drawable.ic_lock_black_24dp)
        } else {
            ViewUtils.hideView(lockIcon)
        }
        // Each bind sets a new listener that replaces the old one, so a recycled row long-presses
        // the item it currently shows.
        holder.itemView.setOnLongClickListener {
            onLongPress(fragment, item, holder, it)
        }
    }

    private fun onLongPress(
        fragment: CategoryFragment,
        category: Category,
        holder: CategoryHolder,
        view: View
    ): Boolean {
        // The coroutine is cancelled with the fragment's lifecycle, and the view work runs on Main
        // inside it.
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            // Refresh the lock icon on the main thread
            withContext(Dispatchers.Main) {
                val lock = holder.lockIcon
                if (category.locked) {
                    ViewUtils.showView(lock)
                    lock.setImageResource(R.drawable.ic_lock_black_24dp)
                } else {
                    ViewUtils.hideView(lock)
                }
            }
        }
        // Returning true marks the long press as handled.
        return true
    }

}
