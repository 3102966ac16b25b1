package torvilin.net.opicscripter.util

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.util.DisplayMetrics
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import torvilin.net.opicscripter.application.JHApplication

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.math.roundToInt

/**
 * 원하는 뷰를 스크롤시킨다. View, ScrollView order
 */
fun scrollToView(view: View?, scrollView: ScrollView?, finalCount: Int) {
    // Each call adds this view's top offset within its parent and climbs one level, so the total
    // is the view's y position inside the scroll view's content. For example, top 30 inside a
    // layout whose top is 100 gives 130.
    if (view != null && view != scrollView) {
        val finalCount = finalCount + view.top
        // The view must be a descendant of scrollView; otherwise the climb reaches a parent that
        // is not a View and the cast fails.
        scrollToView(view.parent as View, scrollView, finalCount)
    } else if (scrollView != null) {
        // The scroll is posted to run 200 ms later rather than now. Handler() binds to the calling
        // thread's looper, so this must be called from a looper thread.
        Handler().postDelayed({ scrollView.smoothScrollTo(0, finalCount) }, 200)
    }
}
/**
 * 원하는 뷰를 스크롤시킨다. View, NestedScrollView order
 */
fun nestedScrollToView(view: View?, scrollView: NestedScrollView, finalCount: Int) {
    if (view != null && view != scrollView) {
        val finalCount = finalCount + view.top
        nestedScrollToView(view.parent as View, scrollView, finalCount)
    } else {
        // scrollView is non-null here, so the scroll is always posted once the climb ends.
        Handler().postDelayed({ scrollView.smoothScrollTo(0, finalCount) }, 200)
    }
}
/**
 * 전체 뷰에 폰트를 지정한다.
 */
fun setGlobalFont(root: ViewGroup) {
    var i = 0
    val rootChildCount = root.childCount
    while (i < rootChildCount) {
        val child = root.getChildAt(i)
        // Subclasses such as Button and EditText are TextViews too, so they also get the font.
        // Nested groups are handled depth-first.
        if (child is TextView) {
            child.typeface = JHApplication.mTypeface
        } else if (child is ViewGroup) {
            setGlobalFont(child)
        }
        i++
    }
}
/**
 * 드로어블 투명도 적용
 *
 * @param isDim 어둡게 할지 여부
 */
fun Drawable.setAlphaBlending(isDim: Boolean) {
    if (isDim) { //어둡게
        // 50 out of 255 is about 20% opacity.
        alpha = 50
    } else { //불투명하게
        alpha = 255
    }
}
/**
 * Gets status bar height.
 *
 * @return the status bar height
 */
fun getStatusBarHeight(context: Context) : Double {
    var result = 0.0
    // getIdentifier returns 0 when the name is not found, so the result stays 0.0.
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = context.resources.getDimensionPixelSize(resourceId).toDouble()
    }
    return result
}
/**
 * 네비게이션 바 height 반환 [getNavigationBarHeight]
 *
 * @return Int
 */
val navigationBarHeight: Int
    get() {
        if (!hasNavigationBar()) {
            return 0
        }
        val resources = JHApplication.context.resources
        // This is reached only when hasNavigationBar() is true.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }
/**
 * 네비게이션 바 표시 여부 [hasNavigationBar]
 *
 * @return Boolean
 */
fun hasNavigationBar(): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        val display = getWindowManager().defaultDisplay

        val realDisplayMetrics = Point()
        val displayMetrics = Point()

        display.getSize(displayMetrics)
        display.getRealSize(realDisplayMetrics)

        // The real size includes system decorations and getSize does not. A difference on either
        // axis counts as an on-screen bar, for example 1080x2340 real against 1080x2214.
        realDisplayMetrics.x != displayMetrics.x || realDisplayMetrics.y != displayMetrics.y

    } else {
        val hasMenuKey = ViewConfiguration.get(JHApplication.context)
                .hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        // On older versions, having no hardware menu key and no back key is taken to mean the bar
        // is on screen.
        !(hasMenuKey || hasBackKey)
    }
}
/**
 * 윈도우 매니저 반환 [getWindowManager]
 *
 * @return [WindowManager]
 */
fun getWindowManager(): WindowManager =
        JHApplication.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

/**
 * 스크린 가로 길이 반환
 *
 * @param context Context
 * @param isIncludeNav 네비게이션 바 포함 여부
 * @return Int 스크린 가로 길이
 */
fun getScreenWidth(context: Context, isIncludeNav: Boolean): Int {
    val res = context.resources
    // The navigation bar runs along the width only in landscape.
    return if (isIncludeNav && res.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        res.displayMetrics.widthPixels + navigationBarHeight
    } else {
        res.displayMetrics.widthPixels
    }
}

/**
 * 스크린 세로 길이 반환
 *
 * @param context Context
 * @param isIncludeNav 네비게이션 바 포함 여부
 * @return Int 스크린 세로 길이
 */
fun getScreenHeight(context: Context, isIncludeNav: Boolean): Int {
    val res = context.resources
    return if (isIncludeNav) {
        res.displayMetrics.heightPixels + navigationBarHeight
    } else {
        res.displayMetrics.heightPixels
    }
}

/**
 * 중첩 클릭 방지 이벤트 추가
 *
 * @param onSingleClick SingleClick 리스너
 */
fun View.setSingleClickListener(onSingleClick : (view : View) -> Unit){
    this.setOnClickListener(OnSingleClickListener {
        onSingleClick.invoke(it)
    })
}
/**
 * 앞뒤 공백을 제외한 문자열이 빈 문자열인지 여부를 반환합니다.
 *
 * @return Boolean
 */
fun String.isEmptyTrim(): Boolean {
    // Trimming every char <= ' ' removes spaces, tabs, newlines and other control characters, as
    // String.trim does.
    return this.trim { it <= ' ' }.isEmpty()
}

/**
 * 날짜 문자열에서 시각(HH:mm:ss)만 반환한다. 파싱에 실패하면 원래 문자열을 반환한다.
 */
fun String.getDate_hhmmss(): String {
    // In the first pattern, 'Z' is a literal, not a zone. Parsing and formatting both use the
    // default zone, so the clock time comes back exactly as written.
    val from_format: SimpleDateFormat = if (this.contains("T") && this.contains("Z")) {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
    } else {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    }
    return try {
        val timeDate: Date = from_format.parse(this)
        val to_format = SimpleDateFormat("HH:mm:ss")
        to_format.format(timeDate)

    } catch (e: ParseException) {
        e.printStackTrace()
        // On a parse failure the receiver is returned unchanged.
        this
    }
}

fun CharSequence.isEmptyTrim(): Boolean {
    return this.trim { it <= ' ' }.isEmpty()
}
/**
 * 10진수 치수 변환후 반환 [getDimen]
 *
 * @return Int
 */
fun Int.getDimen(): Int = JHApplication.context.resources.let {
    // getDimension gives pixels, which are converted to dp and rounded. For example, 48 px at 480
    // dpi (factor 3) gives 16.
    it?.let { res ->
        res.getDimension(this).pxToDp().roundToInt()
    }
} ?: 0

/**
 * 10진수 색 코드 반환 [getColor]
 *
 * @return Int
 */
fun Int.getColor(): Int = JHApplication.context.resources.let {
    it?.let { res ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ContextCompat.getColor(JHApplication.context, this)
        else
            res.getColor(this)
    }
} ?: 0

/**
 * String 반환
 *
 * @param context Context
 * @return String
 */
fun Int.getString(context: Context?): String = context?.resources.let {
    it?.let { res ->
        context?.let {
            res.getString(this)
        }
    }
} ?: ""

/**
 * 10진수 Resource Drawable 반환 [getDrawable]
 *
 * @param context Context
 * @return Drawable?
 */
fun Int.getDrawable(context: Context): Drawable? = context.resources.let {
    it?.let { res ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ContextCompat.getDrawable(context, this)
        else
            res.getDrawable(this)
    }
}

/**
 * 10진수 ColorState 반환 [getColorStateList]
 *
 * @return ColorStateList
 */
fun Int.getColorStateList(): ColorStateList = JHApplication.context.resources.let { res ->
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        res.getColorStateList(this, null)
    else
        res.getColorStateList(this)
}
/**
 * Converts dip to px int.
 *
 * @return the int
 */
fun Float.dpToPx() : Int = this.times(JHApplication.context.resources.displayMetrics.densityDpi
        .div(DisplayMetrics.DENSITY_DEFAULT.toFloat())).roundToInt()
/**
 * Converts dip to px int.
 *
 * @return the int
 */
fun Int.dpToPx() : Int = this.times(JHApplication.context.resources.displayMetrics.densityDpi
        .div(DisplayMetrics.DENSITY_DEFAULT.toFloat())).roundToInt()
/**
 * Converts px to dp float.
 *
 * @return the float
 */
fun Int.pxToDp() : Float = this.div(JHApplication.context.resources.displayMetrics.densityDpi
        .div(DisplayMetrics.DENSITY_DEFAULT.toFloat()))
/**
 * Converts px to dp float.
 *
 * @return the float
 */
fun Float.pxToDp() : Float = this.div(JHApplication.context.resources.displayMetrics.densityDpi
        .div(DisplayMetrics.DENSITY_DEFAULT.toFloat()))
/**
 * URL을 통해 인풋스트림을 얻는다
 *
 * @param url URL
 * @return InputStream
 */
fun getInputStreamFromUrl(url: String): InputStream {
    lateinit var contentStream: InputStream
    try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        // Output stays off, so the request goes out as a GET.
        connection.doOutput = false
        connection.doInput = true
        connection.useCaches = false
        connection.defaultUseCaches = false
        contentStream = connection.inputStream
    } catch (e: Exception) {
        e.printStackTrace()
        throw e
    }
    return contentStream
}

/**
 * URL을 통해 String을 얻는다
 *
 * @receiver URL String
 * @return String
 */
@Throws(UnsupportedEncodingException::class)
fun String.getStringFromUrl(): String {
    var sb: StringBuffer? = null
    try {
        val reader = BufferedReader(InputStreamReader(getInputStreamFromUrl(this), "UTF-8"))
        sb = StringBuffer()
        var line: String?
        do {
            line = reader.readLine()
            if (line != null)
                // readLine drops line terminators, so a multi-line response is joined into one
                // line with no separators.
                sb.append(line)
        } while (line != null)
        // Closing the reader releases the HTTP stream under it.
        reader.close()

    } catch (e: Exception) {
        e.printStackTrace()
        // The caller gets the real error, not the text "null".
        throw e
    }

    return sb.toString()
}
/**
 * String의 null 혹은 empty 체크
 *
 * @return Boolean
 */
fun isEmpty(text : CharSequence?) : Boolean {
    // Null, empty and whitespace-only text all count as empty.
    if (text == null)
        return true
    return text.toString().trim { it <= ' ' }.isEmpty()
}
