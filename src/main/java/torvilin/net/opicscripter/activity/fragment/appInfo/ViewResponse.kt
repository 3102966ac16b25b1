/*
 * One result delivered to the fragment: the list of apps to show.
 */
package torvilin.net.opicscripter.activity.fragment.appInfo

data class ViewResponse(val app_info : ArrayList<AppInfo>)
