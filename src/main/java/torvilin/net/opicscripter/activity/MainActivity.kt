/*
 * Hosts a tabbed ViewPager that the user cannot swipe, keeps a stack of visited pages for back
 * navigation, and syncs local Room data with the server when the activity is created. onCreate
 * wires the pager, the page listener and the tabs, then calls dbUpdate. dbUpdate runs on the IO
 * dispatcher: it compares DB versions, stores the server version, inserts new problems, seeds a
 * default script on first start and checks for a notice, switching to the main thread for any UI
 * work. onBackPressed and the page listener share pageStack, prePageIndex and isBack. The
 * lifecycle callbacks resume, pause and destroy the two banner ad views.
 */
package torvilin.net.opicscripter.activity

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.kakao.adfit.ads.ba.BannerAdView
import torvilin.net.opicscripter.R
import torvilin.net.opicscripter.adapter.CustomViewPager
import torvilin.net.opicscripter.adapter.MainViewPagerAdapter
import torvilin.net.opicscripter.db.RoomDB
import torvilin.net.opicscripter.db.entity.FirebaseVersionDto
import torvilin.net.opicscripter.db.entity.ScriptDto
import torvilin.net.opicscripter.firebase.HttpService
import torvilin.net.opicscripter.util.JHSharedPreference
import torvilin.net.opicscripter.util.LOG
import java.util.Stack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {

    private val TAG = MainActivity::class.java.simpleName

    lateinit var viewPager: CustomViewPager

    /**
     * Holds the indices of pages to return to on back. The page listener pushes onto it and
     * onBackPressed pops from it.
     */
    val pageStack = Stack<Int>()
    var prePageIndex = 0
    /**
     * Is true only while onBackPressed changes the page, so the listener does not push the page
     * being left.
     */
    var isBack = false

    lateinit var context: Context
    lateinit var viewPagerAdapter: MainViewPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        context = this
        initAdFit()

        viewPager = findViewById(R.id.viewPager)
        viewPagerAdapter = MainViewPagerAdapter(this, supportFragmentManager)

        viewPager.setAdapter(viewPagerAdapter)
        viewPager.setOffscreenPageLimit(3)
        viewPager.setPagingEnabled(false)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            // Going from 0 to 2 to 1 pushes 0 and then 2, leaving [0, 2]. Selecting page 0 clears
            // the stack, so back from the first page goes to the exit prompt. prePageIndex is
            // updated on every selection, including back moves.
            override fun onPageSelected(position: Int) {
                if (!isBack) {
                    if(position != 0 )
                        pageStack.push(prePageIndex)
                    else
                        pageStack.clear()
                }
                prePageIndex = position
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })

        val tabs = findViewById<TabLayout>(R.id.tabs)
        tabs.setupWithViewPager(viewPager)


        dbUpdate()

    }

    fun dbUpdate() {
        CoroutineScope(Dispatchers.IO).launch {
            // A missing local version counts as 1. So if the server reports 1 or less, nothing is
            // downloaded.
            var localVersion =
                RoomDB.invoke()
                    .FirebaseVersionDao().getFirebaseVersion() ?: 1
            var serverVersion = HttpService.getDbVersionData()
            if (localVersion >= serverVersion) {
                return@launch
            }

            LOG.d("DB UPDATE")
            // The loading dialog needs the main thread. It runs as a child coroutine alongside the
            // IO work that follows.
            launch(Dispatchers.Main) {
                showDialogDownLoading()
            }
            // firebase version update
            var firebaseVersionDto = RoomDB.invoke()
                .FirebaseVersionDao().getVersion()

            // Keeps a single version row: the existing one is updated, otherwise one with _id 1 is
            // inserted.
            if (firebaseVersionDto != null) {
                firebaseVersionDto.version = serverVersion
                RoomDB.invoke().FirebaseVersionDao().updateFirebaseVersion(firebaseVersionDto)
            }
            else {
                    firebaseVersionDto =
                        FirebaseVersionDto(
                            _id = 1,
                            version = serverVersion
                        )
                RoomDB.invoke().FirebaseVersionDao().insertFirebaseVersion(firebaseVersionDto)
            }

            // problem update
            var lastProblemId = RoomDB.invoke().ProblemDao().getLatestProblem()?.problemId ?: 0L
            var problemList = HttpService.getProblemData(lastProblemId, 0)
            for (problemDto in problemList) {
                RoomDB.invoke().ProblemDao().insertProblem(problemDto)
            }

            // The flag is cleared before the insert, so the default script is seeded only on the
            // first run that reaches this point.
            if(JHSharedPreference.isFirstStart) {
                JHSharedPreference.isFirstStart = false

                val scr = "Hi, my name is OOO. I live in Seoul, which is the capital city in Korea, with my family. " +
                        "My family is composed of four members: " +
                        "me, my mom and dad, and my sister. " +
                        "I major in OOO in OOO university, " +
                        "and want to do something in that field. " +
                        "I'm now in my second year, " +
                        "and currently looking for a decent job. " +
                        "That's why I'm taking OPIc test. " +
                        "I hope to get a good score. " +
                        "I think Eva, now it's your turn to introduce yourself. " +
                        "Tell me anything about yourself.\n"
                RoomDB.invoke().ScriptDao().insertScript(ScriptDto(1L, scr, null))
            }

            // This is only reached when the server version is newer, because the early return
            // above also skips the notice check.
            checkNotify()

            launch(Dispatchers.Main) {
                // Runs the first fragment's resume logic again once the new data is stored, then
                // removes the loading dialog.
                viewPagerAdapter.fragments[0].onResume()
                hideDialogDownLoading()
            }

        }
    }


    fun checkNotify(){
        CoroutineScope(Dispatchers.IO).launch {
            var res = HttpService.checkNotice()
            LOG.d("result dialog:",  res)
            var preNotify  = JHSharedPreference.notify
            var nextNotify  = res.date

            launch(Dispatchers.Main) {
                // The stored notice date is compared with the server's. The dialog is shown and
                // the date saved only when they differ, so the same notice is not shown twice.
                if(preNotify != nextNotify) {
                    JHSharedPreference.notify = res.date
                    showDialogNotice(res)
                }
            }
        }
    }

    override fun onBackPressed() {
        var toast: Toast? = null

        // setCurrentItem notifies the page listener, so isBack must be set around it to stop the
        // popped navigation from being pushed again.
        if (!pageStack.empty()) {
            isBack = true
            val pageIndex = pageStack.pop()
            viewPager.setCurrentItem(pageIndex)
            isBack = false
        } else {
            // Exiting takes two presses within 2000 ms. A press at t=10000 shows the toast and
            // records the time. A press at 11500 is within 12000 and ends the process. A press at
            // 12500 instead shows the toast again.
            if (System.currentTimeMillis() > backKeyPressedTime + 2000) {

                backKeyPressedTime = System.currentTimeMillis()
                toast = Toast.makeText(this, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT)
                toast.show()
                return
            }
            if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
                android.os.Process.killProcess(android.os.Process.myPid())
                toast!!.cancel()
            }
        }
    }

    /**
     * Starts at 0, so the first back press with an empty stack always shows the toast.
     */
    private var backKeyPressedTime = 0L

    lateinit var mCustomDialog: CustomDialog

    override fun onResume() {
        super.onResume()
        try {
            Log.d(TAG, "[MainActivity] onResume ");
            // Safe calls skip ad views absent from the layout. Any exception is logged rather than
            // rethrown.
            findViewById<BannerAdView>(R.id.adView_adam)?.resume()
            findViewById<AdView>(R.id.mAdView)?.resume()
        }catch (e : Exception){
            Log.e(TAG, "onResume Error " + e.toString());
        }
    }

    override fun onPause() {
        super.onPause()

        try {
            Log.d(TAG, "[MainActivity] onPause");
            findViewById<BannerAdView>(R.id.adView_adam)?.pause()
            findViewById<AdView>(R.id.mAdView)?.pause()
        } catch (e: Exception) {
            Log.e(TAG, e.toString());
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        Log.d(TAG, "[MainActivity] onDestroy");
        try {
            // Releases both ad views when the activity is destroyed, logging instead of
            // propagating any failure.
            findViewById<BannerAdView>(R.id.adView_adam)?.destroy()
            findViewById<AdView>(R.id.mAdView)?.destroy()
        } catch (e: Exception) {
            Log.e(TAG, e.toString());
        }
    }

}
