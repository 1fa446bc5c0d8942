/*
 * Shows the live categories of the stored user's portal as a vertical list. onCreateView builds
 * the RecyclerView in code and backs its adapter with the fragment's categories list. It then
 * starts a categories request on an IO thread; the result is appended on the main thread and the
 * adapter is told to redraw. Binding each row is left to a CategoryBinder made for this fragment.
 */
package app.category.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brabetor.api.XApi
import com.brabetor.core.common.Storage
import com.brabetor.core.data.Category
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import t7.CategoryHolder

class CategoryFragment : Fragment() {
    /**
     * Only the request callback fills this list. The adapter reads its size and items directly, so
     * the list must change only on the main thread.
     */
    private val categories = ArrayList<Category>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): RecyclerView {
        val binder = CategoryBinder(this)
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<CategoryHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CategoryHolder.inflate(parent)
            override fun getItemCount() = categories.size
            override fun onBindViewHolder(holder: CategoryHolder, position: Int) =
                binder(holder, position, categories[position])
        }
        val info = Storage.loadUserInfo()
        XApi(info.portalUrl, info.username, info.password).categoriesRequest()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                categories.addAll(it)
                list.adapter!!.notifyDataSetChanged()
            }, { it.printStackTrace() })
        return list
    }
}
