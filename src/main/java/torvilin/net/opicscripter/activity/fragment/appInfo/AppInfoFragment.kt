/*
 * Builds a screen that shows other apps in a horizontal list, along with fixed version and date
 * labels. onCreateView inflates the layout, applies the global font and wires a RecyclerView to a
 * new adapter. It then gets the view model and observes its response LiveData. Each posted
 * ViewResponse replaces the adapter's contents, so the list starts empty and fills once the
 * request finishes.
 */
package torvilin.net.opicscripter.activity.fragment.appInfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import torvilin.net.opicscripter.R
import torvilin.net.opicscripter.activity.fragment.BaseFragment
import torvilin.net.opicscripter.adapter.AppInfoListAdapter

class AppInfoFragment : BaseFragment() {

    private lateinit var appInfoViewModel: AppInfoViewModel
    lateinit var mAppInfoListAdapter : AppInfoListAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.fragment_info, container, false)
        setGlobalFont(root)

        mAppInfoListAdapter = AppInfoListAdapter(root.context)

        val linearLayoutManager = LinearLayoutManager(context)
        // Items scroll sideways instead of in the default vertical direction.
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        root.findViewById<RecyclerView>(R.id.appInfo_ListView).adapter = mAppInfoListAdapter
        root.findViewById<RecyclerView>(R.id.appInfo_ListView).layoutManager = linearLayoutManager
        // Tells RecyclerView that adapter changes never resize the list view itself, so updates
        // can skip a full relayout.
        root.findViewById<RecyclerView>(R.id.appInfo_ListView).setHasFixedSize(true)

        // Both labels come from literals in this code, not from build settings.
        root.findViewById<TextView>(R.id.tvCreateVersion).text = "1.2.1"
        root.findViewById<TextView>(R.id.tvCreateDate).text = "2021.01.19"

        // Scoped to this fragment, so the same view model and its loaded list outlive view
        // recreation and configuration changes.
        appInfoViewModel = ViewModelProvider(this).get(AppInfoViewModel::class.java)

        activity?.let {
            // The observer is tied to this view's lifecycle, so a recreated view replaces it. The
            // first call to getResponseLiveData starts the request.
            appInfoViewModel.getResponseLiveData().observe(viewLifecycleOwner, Observer<ViewResponse> { response ->
                mAppInfoListAdapter.update(response.app_info)
            })
        }

        return root
    }
}
