/*
 * Supplies a pager with five fixed tabs and their titles. The fragments are built once in init and
 * kept in a list, so getItem hands back the same instance for a position instead of creating a new
 * one, and getCount follows the list size. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT moves only the
 * visible tab's fragment to the resumed state.
 */
package torvilin.net.opicscripter.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import torvilin.net.opicscripter.activity.fragment.FavoriteListFragment
import torvilin.net.opicscripter.activity.fragment.LoginFragment
import torvilin.net.opicscripter.activity.fragment.ScriptListFragment
import torvilin.net.opicscripter.activity.fragment.TestPageFragment
import torvilin.net.opicscripter.activity.fragment.appInfo.AppInfoFragment

class MainViewPagerAdapter(var context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Holds the instances that getItem returns, and its size is the page count. A fragment added
     * here without a matching title case makes getPageTitle throw for that position.
     */
    internal var fragments: MutableList<Fragment> = ArrayList<Fragment>()

    init {
        fragments.clear()
        // The order of these fixes the tab positions and must match the titles at positions 0 to 4
        // in getPageTitle.
        fragments.add(FavoriteListFragment())
        fragments.add(ScriptListFragment())
        fragments.add(AppInfoFragment())
        fragments.add(TestPageFragment())
        fragments.add(LoginFragment())
    }

    /**
     * Returns the stored instance itself, so any position past 4 throws IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Unassigned for positions outside the five tabs, so reading it throws
        lateinit var ret: CharSequence
        when (position) {
            0 -> ret = "카드"
            1 -> ret = "스크립트"
            2 -> ret = "앱 정보"
            3 -> ret = "테스트"
            4 -> ret = "로그인"
        }
        return ret
    }
}
