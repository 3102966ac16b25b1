/*
 * Tracks the app's activities as a stack that mirrors the back stack: callers report resume and
 * destroy events, and the stack answers how many activities are live and which is on top. One
 * shared instance is exposed through the companion object.
 */
package torvilin.net.opicscripter.application

import android.app.Activity
import android.util.Log
import java.util.Stack

class JHActivityTaskManager {
    private val mList = Stack<Activity>()
    private val TAG = JHActivityTaskManager::class.java.simpleName

    val activityCount: Int
        get() = mList.size

    val lastClassName: String?
        get() = if (mList.isEmpty()) null else mList.peek().javaClass.simpleName

    val lastActivity: Activity?
        get() = if (mList.isEmpty()) null else mList.peek()

    /**
     * A resumed activity already in the stack has everything above it popped so it becomes the
     * top; for example, [A, B, C] becomes [A] when A resumes. A new activity is pushed.
     */
    fun handleResume(activity: Activity) {
        if (mList.isEmpty()) {
            mList.push(activity)
        } else {
            if (mList.contains(activity)) {
                // 재개된 Activity가 맨 위에 올 때까지 그 위의 Activity를 꺼낸다
                while (!mList.isEmpty()) {
                    if (mList.peek() == activity) break
                    mList.pop()
                }
            } else {
                mList.push(activity)
            }
        }
        Log.d(TAG, "[handleResume] Activity stack = " + mList.toString())
    }

    fun handleDestroy(activity: Activity) {
        mList.remove(activity)
        Log.d(TAG, "[handleDestroy] Activity stack = " + mList.toString())
    }

    fun handleExit() {
        mList.clear()
    }

    companion object {
        val instance: JHActivityTaskManager = JHActivityTaskManager()
    }
}
