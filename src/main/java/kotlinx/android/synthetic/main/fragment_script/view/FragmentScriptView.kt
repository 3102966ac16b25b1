/*
 * Exposes the script list screen's refresh layout, list and floating action button as View
 * extension properties; each access runs findViewById on the receiver again, with no caching.
 */
package kotlinx.android.synthetic.main.fragment_script.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import torvilin.net.opicscripter.R

// Views of fragment_script, read as properties of the inflated view.
val View.scriptListRefresh: SwipeRefreshLayout get() = findViewById(R.id.scriptListRefresh)
val View.scriptList: RecyclerView get() = findViewById(R.id.scriptList)
val View.fab: FloatingActionButton get() = findViewById(R.id.fab)
