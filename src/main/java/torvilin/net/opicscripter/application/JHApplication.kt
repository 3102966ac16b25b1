package torvilin.net.opicscripter.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle

/**
 * Holds the application context and the bundled font for code that has no context of its own, and
 * feeds every activity's resume and destroy to JHActivityTaskManager.
 */
class JHApplication : Application() {

    companion object {
        lateinit var context: Context
        var mTypeface: Typeface? = null
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        mTypeface = Typeface.createFromAsset(assets, "font.ttf.mp3")
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) = JHActivityTaskManager.instance.handleResume(activity)
            override fun onActivityDestroyed(activity: Activity) = JHActivityTaskManager.instance.handleDestroy(activity)
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
