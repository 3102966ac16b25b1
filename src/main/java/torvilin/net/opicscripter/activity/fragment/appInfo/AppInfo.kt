/*
 * Holds one app entry from the app list reply, with field names matching its JSON keys.
 */
package torvilin.net.opicscripter.activity.fragment.appInfo

data class AppInfo(val _id : Int,
                       var app_name : String?,
                       var app_name_us : String?,
                       var app_package : String?,
                       var app_img_url : String?,
                       var app_date : String?)
