/*
 * HelpView is an overlay that highlights registered target views with captions. addView records
 * each target in list. On every draw, onDraw does the following for each entry: it snapshots the
 * target into a cached bitmap, paints it at the target's window position, and works out which side
 * the caption sits on from its offset. It then writes the caption lines and joins caption and
 * target with a cubic curve, with end markers from drawEndPoint and an optional guide polygon. The
 * view shares paint, paintLine and rect across all targets, and show fades the overlay in or out.
 */
package torvilin.net.opicscripter.activity.widget

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

class HelpView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Side of the target where the caption lies, as chosen by checkDirection from the caption
     * offset.
     */
    enum class DIRECTION {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }

    /**
     * Which connector ends get a marker: TEXT marks the caption end, VIEW marks the target end,
     * BOTH marks both ends and NONE marks neither.
     */
    enum class ARROW {
        TEXT,
        VIEW,
        BOTH,
        NONE
    }

    enum class COLOR(val rgb: String){
        GUIDELINE("#A2FFFFFF"),
        LINE("#A2FF8000");

        /**
         * Parses the ARGB hex string again on every call, and onDraw calls this once per target.
         */
        fun color(): Int {
            return Color.parseColor(rgb)
        }
    }

    /**
     * One highlighted target. v may be null. left and top offset the caption from the target's
     * edge. bitmap stays null until onDraw first snapshots the target and caches it here.
     */
    data class Info(val v: View?,
                    val txt: String = "",
                    val left: Float,
                    val top: Float,
                    var bitmap: Bitmap?
    )

    /**
     * Fade length in milliseconds read by show; setAniDuration writes the same field.
     */
    var ANI_DURATION = 300

    /**
     * Only when true does drawGuideLine draw the curve's control polygon.
     */
    var isDrawGuide = false
        private set

    var isArrow = true // 화살표(true) 또는 원(false) 표시
    var arrowType : ARROW = ARROW.BOTH // 화살표를 표시할 끝점

    /**
     * Width of the connector curve and arrow lines; the guide polygon uses half of it.
     */
    var stroke = 6f
    /**
     * size goes straight to Paint.textSize in pixels, and lineSpace is extra pixels added between
     * caption lines.
     */
    data class Font (var size: Float = 44f,
                    var lineSpace: Float = 5f)
    var font = Font()

    var list = mutableListOf<Info>()

    var paint = Paint()
    var paintLine = Paint()

    init {
        /**
         * The high elevation draws this overlay above sibling views that have a lower elevation.
         */
        elevation = 999f
    }

    fun setAniDuration(duration: Int) { ANI_DURATION = duration }

    // left, top : 텍스트가 시작될 위치 offset
    fun addView(v: View?, txt: String, left: Float, top: Float) {
        // A target already in the list is ignored even if txt or the offsets differ, so the first
        // registration wins. A null v can be added only once.
        var isExist = false
        for (item in list) {
            if (v == item.v) {
                isExist = true
                break
            }
        }

        if (!isExist) {
            list.add(Info(v = v, txt = txt, left = left, top = top, bitmap = null))
        }
    }

    /**
     * Draws the target at its measured size into a new ARGB_8888 bitmap. A null v fails at the !!
     * and a zero measured size makes createBitmap throw, and onDraw's catch absorbs both.
     */
    fun getBitmapView(v: View?) : Bitmap {
        val bitmap = Bitmap.createBitmap(v!!.measuredWidth, v.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        v.draw(canvas)

        return bitmap
    }

    /**
     * Scratch rect that getGlobalVisibleRect refills for each target in onDraw; it is shared
     * across iterations.
     */
    var rect = Rect()
    /**
     * The larger absolute offset picks the axis and its sign picks the side. For example,
     * left=-200, top=50 gives LEFT. A tie goes to the vertical axis, so left=30, top=30, or 0 and
     * 0, gives BOTTOM.
     */
    fun checkDirection (info : Info) : DIRECTION {
        return if (kotlin.math.abs(info.left) > kotlin.math.abs(info.top)) {
            if (info.left < 0) {
                DIRECTION.LEFT
            }
            else {
                DIRECTION.RIGHT
            }
        }
        else {
            if (info.top < 0) {
                DIRECTION.TOP
            }
            else {
                DIRECTION.BOTTOM
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        val m = Matrix()
        super.onDraw(canvas)

        try {
            // Moves all drawing up by the status bar height so the window-relative rects line up
            // with this canvas; in fullscreen windows statusbarHeight returns 0 and nothing moves.
            m.postTranslate(0F, -statusbarHeight().toFloat())
            canvas?.concat(m)

            for (i in list) {
                i.v?.getGlobalVisibleRect(rect)
                var v_left = rect.left.toFloat()
                var v_top = rect.top.toFloat()
                var v_bottom = rect.bottom.toFloat()
                var v_right = rect.right.toFloat()

                // The first frame snapshots the target and stores it in Info, and later frames
                // reuse it, so changes to the target after that frame are not shown.
                i.bitmap?.let { canvas?.drawBitmap(it, v_left, v_top, paint) } ?: apply {
                    i.bitmap = getBitmapView(i.v) // get bitmap once
                    canvas?.drawBitmap(i.bitmap!!, v_left, v_top, paint)
                }

                paint.color = Color.WHITE
                paint.textSize = font.size
                paint.typeface = Typeface.SANS_SERIF

                val txt_rect = Rect()
                var txt = ""
                // Picks the line with the most characters; its bounds and width place the curve
                // end and serve as the centring reference for every line.
                for (txt_line in i.txt.split(System.lineSeparator())) {
                    if (txt_line.length > txt.length)
                        txt = txt_line
                }
                paint.getTextBounds(txt, 0, txt.length, txt_rect)
                val txt_len = paint.measureText(txt)

                paintLine.color = COLOR.LINE.color()
                paintLine.style = Paint.Style.STROKE
                paintLine.strokeWidth = stroke

                var path = Path()
                path.reset()

                var a_x = 0f
                var a_y = 0f
                var b_x = 0f
                var b_y = 0f
                var c_x = 0f
                var c_y = 0f
                var d_x = 0f
                var d_y = 0f

                // 텍스트 시작 위치
                var t_x = 0f
                var t_y = 0f

                // b and a are the curve's end points and c and d its control points. In every case
                // b or a ends 15px clear of the target. Example LEFT with target left=500,
                // top=400, height 80, offset (-300,0), text width 120 and height 30: b=(335,415)
                // beside the caption, c=(485,415), d=(335,440), a=(485,440) left of the target
                // centre.
                when (checkDirection(i)) {
                    DIRECTION.LEFT -> {
                        b_x = i.left + v_left + txt_len + 15f
                        b_y = i.top + v_top + txt_rect.height() / 2
                        d_y = v_top + rect.height() / 2
                        t_x = v_left + i.left
                        t_y = v_top + i.top + txt_rect.height()
                        c_x = v_left - 15f
                        c_y = b_y
                        d_x = b_x
                        a_x = c_x
                        a_y = d_y
                    }
                    // Mirror of LEFT: the curve runs from 15px before the caption start (b) to
                    // 15px right of the target at its vertical centre (a).
                    DIRECTION.RIGHT -> {
                        t_x = v_right + i.left
                        t_y = v_top + i.top + txt_rect.height()
                        c_x = v_right + 15f
                        a_x = c_x
                        b_x = i.left + v_right - 15f
                        d_x = b_x
                        b_y = i.top + v_top + txt_rect.height() / 2
                        c_y = b_y
                        d_y = v_top + rect.height() / 2
                        a_y = d_y
                    }
                    // The curve runs from 15px above the target's horizontal centre (b) to the
                    // caption's horizontal centre, 15px below its first line (a). The baseline is
                    // also raised 15px.
                    DIRECTION.TOP -> {
                        t_x = v_left + i.left
                        t_y = v_top + i.top + txt_rect.height() - 15f
                        c_x = v_left + rect.width() / 2
                        c_y = v_top + i.top + txt_rect.height() + 15f
                        d_x = v_left + i.left + txt_len / 2
                        d_y = v_top - 15f
                        b_x = c_x
                        b_y = d_y
                        a_x = d_x
                        a_y = c_y
                    }
                    // The curve runs from 15px below the target's centre (b) to 15px above the
                    // caption's top offset (a). Here the caption centre uses txt_rect.width()
                    // rather than measureText.
                    DIRECTION.BOTTOM -> {
                        t_x = v_left + i.left
                        t_y = v_top + i.top + txt_rect.height()
                        b_x = v_left + rect.width() / 2
                        b_y = v_bottom + 15f
                        c_x = b_x
                        c_y = v_top + i.top - 15f
                        d_x = v_left + i.left + txt_rect.width() / 2
                        d_y = b_y
                        a_x = d_x
                        a_y = c_y
                    }
                }

                // The first baseline is t_y, and each later line steps down by the longest line's
                // bound height plus lineSpace. Shorter lines shift right by half the width
                // difference, so a 120px line under a 200px longest line moves 40px.
                var ay = t_y
                for (txt_line in i.txt.split(System.lineSeparator())) {
                    val rect = Rect()
                    paint.getTextBounds(txt_line, 0, txt_line.length, rect)
                    var a_w = t_x - (rect.width() - txt_rect.width()) / 2
                    canvas?.drawText(txt_line, a_w, ay, paint)

                    ay += (txt_rect.height() + font.lineSpace)
                }

                // One cubic from b through controls c and d to a.
                path.moveTo(b_x, b_y)
                path.cubicTo(c_x, c_y, d_x, d_y, a_x, a_y)
                canvas?.drawPath(path, paintLine)

                // The first point passed is always the target-side end and the second the
                // caption-side end: a then b for LEFT and RIGHT, b then a for TOP and BOTTOM.
                when (checkDirection(i)) {
                    DIRECTION.LEFT -> {
                        drawEndPoint(canvas, a_x, a_y, b_x, b_y, paintLine, checkDirection(i)) }
                    DIRECTION.RIGHT -> {
                        drawEndPoint(canvas, a_x, a_y, b_x, b_y, paintLine, checkDirection(i)) }
                    DIRECTION.TOP -> {
                        drawEndPoint(canvas, b_x, b_y, a_x, a_y, paintLine, checkDirection(i)) }
                    DIRECTION.BOTTOM -> {
                        drawEndPoint(canvas, b_x, b_y, a_x, a_y, paintLine, checkDirection(i)) }
                }

                drawGuideLine(canvas, b_x, b_y, c_x, c_y, d_x, d_y, a_x, a_y, paintLine, path)
            }
        } catch (e: Exception) {
            // Any exception, for example a null target or a context that is not an Activity, stops
            // the remaining targets for this frame; targets already drawn stay on the canvas.
            e.printStackTrace()
        }
    }

    fun drawGuideLine(canvas: Canvas?,
                                b_x: Float,
                                b_y: Float,
                                c_x: Float,
                                c_y: Float,
                                d_x: Float,
                                d_y: Float,
                                a_x: Float,
                                a_y: Float,
                                pp: Paint,
                                path: Path) {

        // Draws straight segments b→c→d→a in the guide colour at half the stroke width.
        if (isDrawGuide) {
            path.reset()
            pp.color = COLOR.GUIDELINE.color()
            pp.style = Paint.Style.STROKE
            pp.strokeWidth = stroke / 2
            path.moveTo(b_x, b_y)
            path.lineTo(c_x, c_y)
            path.lineTo(d_x, d_y)
            path.lineTo(a_x, a_y)
            canvas?.drawPath(path, pp)
        }
    }

    //
    //  s: start, e: end
    //
    fun drawEndPoint(
        canvas: Canvas?,
        s_x: Float,
        s_y: Float,
        e_x: Float,
        e_y: Float,
        pp: Paint,
        dir: DIRECTION) {

        var len_arrow = 10f

        var is_arrow_s = false // start 방향 표시 여부
        var is_arrow_e = false // end 방향 표시 여부

        // s is the target-side end and e the caption-side end, so TEXT sets only e and VIEW sets
        // only s.
        when (arrowType) {
            ARROW.BOTH -> {
                is_arrow_s = true
                is_arrow_e = true
            }
            ARROW.TEXT -> {
                is_arrow_s = false
                is_arrow_e = true
            }
            ARROW.VIEW -> {
                is_arrow_s = true
                is_arrow_e = false
            }
            ARROW.NONE -> {
                is_arrow_s = false
                is_arrow_e = false
            }
        }

        var sk_x = 0f
        var sk_y = 0f

        // FILL makes the circles solid; drawLine strokes regardless of style.
        pp.style = Paint.Style.FILL

        // Each arrowhead is two 10px-offset lines meeting at the tip. For LEFT, the wings at s sit
        // 15px further left, so the head points right at the target; the wings at e sit 15px
        // right, so it points left at the caption.
        if (isArrow) { // 화살표
            when(dir) {
                DIRECTION.LEFT -> {
                    sk_x = s_x - len_arrow - 5f
                    sk_y = len_arrow

                    if (is_arrow_s) {
                        canvas?.drawLine(sk_x, s_y - sk_y, s_x, s_y, pp)
                        canvas?.drawLine(sk_x, s_y + sk_y, s_x, s_y, pp)
                    }
                    if (is_arrow_e) {
                        canvas?.drawLine(e_x, e_y, e_x + len_arrow + 5f, e_y - sk_y, pp)
                        canvas?.drawLine(e_x, e_y, e_x + len_arrow + 5f, e_y + sk_y, pp)
                    }
                }
                DIRECTION.TOP -> {
                    sk_x = len_arrow
                    sk_y = 15f

                    if (is_arrow_s) {
                        canvas?.drawLine(s_x - sk_x, s_y - sk_y, s_x, s_y, pp)
                        canvas?.drawLine(s_x + sk_x, s_y - sk_y, s_x, s_y, pp)
                    }
                    if (is_arrow_e) {
                        canvas?.drawLine(e_x - sk_x, e_y + sk_y, e_x, e_y, pp)
                        canvas?.drawLine(e_x + sk_x, e_y + sk_y, e_x, e_y, pp)
                    }
                }
                DIRECTION.RIGHT -> {
                    sk_x = len_arrow + 5f
                    sk_y = len_arrow

                    if (is_arrow_s) {
                        canvas?.drawLine(s_x, s_y, s_x + sk_x, s_y - sk_y, pp)
                        canvas?.drawLine(s_x, s_y, s_x + sk_x, s_y + sk_y, pp)
                    }
                    if (is_arrow_e) {
                        canvas?.drawLine(e_x - sk_x, e_y - sk_y, e_x, e_y, pp)
                        canvas?.drawLine(e_x - sk_x, e_y + sk_y, e_x, e_y, pp)
                    }
                }
                DIRECTION.BOTTOM -> {
                    sk_x = len_arrow
                    sk_y = 15f

                    if (is_arrow_s) {
                        canvas?.drawLine(s_x, s_y, s_x - sk_x, s_y + sk_y, pp)
                        canvas?.drawLine(s_x, s_y, s_x + sk_x, s_y + sk_y, pp)
                    }
                    if (is_arrow_e) {
                        canvas?.drawLine(e_x, e_y, e_x - sk_x, e_y - sk_y, pp)
                        canvas?.drawLine(e_x, e_y, e_x + sk_x, e_y - sk_y, pp)
                    }
                }
            }
        }
        else { // 원
            // Circle mode draws a solid dot of radius 10 at each enabled end instead of
            // arrowheads.
            var radius = 10f
            if (is_arrow_s)
                canvas?.drawCircle(s_x, s_y, radius, pp)
            if (is_arrow_e)
                canvas?.drawCircle(e_x, e_y, radius, pp)
        }
    }

    fun statusbarHeight(): Int {
        // Throws ClassCastException if the view's context is not an Activity, and onDraw's catch
        // then ends the frame.
        val activity = context as Activity
        val win = activity.window
        val winParams = win.attributes
        val isFullScreen = winParams.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN
        var result = 0
        // Returns 0 for windows with FLAG_FULLSCREEN or when the platform has no status_bar_height
        // dimen; otherwise it returns that dimen in pixels.
        if (isFullScreen != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
        }
        return result
    }

    fun show(isShow: Boolean) {
        // Clicks stay off until the fade ends.
        isClickable = false
        val a = animation
        if (a != null) {
            // Returns without fading while the view still holds an animation that reports started
            // or not yet ended.
            if (a.hasStarted() || !a.hasEnded()) {
                return
            }
        }

        var to = 1f
        var from = 0f

        if (isShow) {
            // Showing must set VISIBLE before the fade-in can be seen. Hiding keeps the view
            // visible until onAnimationEnd sets GONE.
            visibility = View.VISIBLE
        } else {
            to = 0f
            from = 1f
        }

        val aniAlpha = AlphaAnimation(from, to)
        aniAlpha.interpolator = AccelerateDecelerateInterpolator()
        aniAlpha.duration = ANI_DURATION.toLong()
        aniAlpha.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

            // Re-enables clicks, and after a fade-out removes the view from layout with GONE.
            override fun onAnimationEnd(animation: Animation?) {
                isClickable = true
                if (!isShow) {
                    visibility = View.GONE
                }
            }
        })
        startAnimation(aniAlpha)
    }
}
