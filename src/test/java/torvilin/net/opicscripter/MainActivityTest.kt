package torvilin.net.opicscripter

import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    @Test
    fun startsWithItsTabs() {
        val activity = startApp().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("카드", "스크립트", "앱 정보", "테스트", "로그인"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }
}
