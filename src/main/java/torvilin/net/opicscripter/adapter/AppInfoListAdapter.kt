package torvilin.net.opicscripter.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import torvilin.net.opicscripter.R
import torvilin.net.opicscripter.activity.fragment.appInfo.AppInfo

class AppInfoListAdapter(
    val mContext: Context
) : RecyclerView.Adapter<AppInfoListAdapter.ViewHolder>() {

    private var myDataset = arrayListOf<AppInfo>()

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder.
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val appImg = view.findViewById<ImageView>(R.id.app_img)
        val appName = view.findViewById<TextView>(R.id.app_name)
        val appView = view
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // create a new view
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.items_app_info, parent, false)

        return ViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Glide loads the image asynchronously into the recycled ImageView.
        Glide.with(mContext).load(myDataset[position].app_img_url).into(holder.appImg)

        // Configuration.locales exists only from API 24 (N); older releases expose a single locale
        // field. Either way the first, primary locale is used.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mContext.resources?.configuration?.locales?.get(0)
        } else {
            mContext.resources?.configuration?.locale
        }
        val lang = locale?.language
        // lang is null when the locale chain is null, and a null lang equals neither string, so
        // every non-Korean or unknown language gets app_name_us.
        if (lang.equals("ko") || lang.equals("KO")) {
            holder.appName.text = myDataset[position].app_name
        } else {
            holder.appName.text = myDataset[position].app_name_us
        }

        holder.appView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    // Tries the market: scheme first, which the Play Store app handles; with no
                    // handler, ActivityNotFoundException is thrown and the same package opens as a
                    // web page instead.
                    mContext.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + myDataset[position].app_package)
                        )
                    )
                } catch (activityNotFoundException: ActivityNotFoundException) {
                    mContext.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + myDataset[position].app_package)
                        )
                    )
                }
            }
        })
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = myDataset.size

    // update recyclerview
    fun update(arraylist: ArrayList<AppInfo>) {
        // Keeps a reference to the caller's list rather than a copy, so later edits to it appear
        // after the next notify.
        myDataset = arraylist
        notifyDataSetChanged()
    }
}
