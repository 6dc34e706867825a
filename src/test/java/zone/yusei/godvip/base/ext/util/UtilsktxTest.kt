/*
 * Robolectric tests for the view, size, Flow, ViewModel, countdown and layout-params extensions,
 * driving the main Looper by hand. Time-based checks advance the shadow Looper instead of waiting,
 * except the countdown, which runs against the wall clock.
 */
package zone.yusei.godvip.base.ext.util

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.IOException
import java.util.concurrent.TimeUnit.MILLISECONDS

class MyVM(app: Application) : AndroidViewModel(app)

@RunWith(RobolectricTestRunner::class)
class UtilsktxTest {
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java)
        .apply { get().setTheme(androidx.appcompat.R.style.Theme_AppCompat) }.setup().get()
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * A collector gets 1 first and then the IOException.
     */
    private val failing = flow { emit(1); throw IOException() }

    @Test fun throttledClick() {
        val view = activity().run { View(this).also { setContentView(it) } }
        var clicks = 0
        view.setThrottleListener(500) { clicks++ }
        view.performClick()
        // At 499 ms the view is still disabled, and the remaining 1 ms reaches the 500 ms window,
        // which makes it clickable again after exactly one call.
        looper.idleFor(499, MILLISECONDS)
        assertFalse(view.isClickable)
        looper.idleFor(1, MILLISECONDS)
        assertTrue(view.isClickable && clicks == 1)
    }

    /**
     * xxhdpi is density 3, and font scale 2 makes sp 6 px, so 10 gives 30 and 60, and 1.5 gives
     * 4.5 and 9.
     */
    @Config(qualifiers = "xxhdpi", fontScale = 2f)
    @Test fun sizeUnits() {
        assertEquals(listOf(30, 60), listOf(10.getDp(), 10.getSp()))
        assertEquals(listOf(4.5f, 9f), listOf(1.5f.getDp(), 1.5f.getSp()))
    }

    @Test fun catchError() = runBlocking {
        var caught: Throwable? = null
        // Only 1 is collected because the error goes to the callback and is not rethrown.
        assertEquals(listOf(1), failing.catchError { caught = it }.toList())
        assertTrue(caught is IOException)
    }

    @Test fun nextSwallowsError() = runBlocking {
        val seen = mutableListOf<Int>()
        failing.next { seen += it }
        assertEquals(listOf(1), seen)
    }

    @Test fun activityViewModel() {
        val activity = activity()
        assertSame(activity.createAndroidVM(MyVM::class.java), activity.createAndroidVM(MyVM::class.java))
    }

    @Test fun fragmentViewModel() {
        val fragment = Fragment()
        // A fragment with no host activity throws, and once it is attached, repeated calls return
        // the same instance.
        assertThrows(Exception::class.java) { fragment.createAndroidVM(MyVM::class.java) }
        activity().supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        assertSame(fragment.createAndroidVM(MyVM::class.java), fragment.createAndroidVM(MyVM::class.java))
    }

    private fun countDown(cancelAfter: Int): List<Int> {
        val ticks = mutableListOf<Int>()
        var finished = false
        val start = System.currentTimeMillis()
        // Each tick must arrive on the main Looper, counting down from 2.
        val job = countDownCoroutines(2, { assertSame(Looper.getMainLooper(), Looper.myLooper()); ticks += it }, { finished = true })
        // Ticks run only when the main Looper is idled, so the loop pumps it every 10 ms, with a
        // 6-second cap.
        while (!finished && System.currentTimeMillis() - start < 6000) {
            // -1 never matches, so the countdown runs to the end; 1 cancels after the first tick.
            if (ticks.size == cancelAfter) job.cancel()
            looper.idle()
            Thread.sleep(10)
        }
        // The finish callback must run even after a cancel, and n ticks take at least (n-1)
        // seconds, so three ticks need at least 2000 ms.
        assertTrue(finished && System.currentTimeMillis() - start >= 1000 * (ticks.size - 1))
        return ticks
    }

    @Test fun countDownAndCancel() {
        assertEquals(listOf(2, 1, 0), countDown(-1))
        assertEquals(listOf(2), countDown(1))
    }

    @Test fun layoutParamsForParent() {
        val context = activity()
        val grow = { w: Int, h: Int -> ViewGroup.LayoutParams(w, h + 1) }
        fun inside(parent: ViewGroup) = View(context).also { parent.addView(it) }.generateLayoutParams(1, 2, grow)!!
        assertEquals(LinearLayout.LayoutParams::class.java, inside(LinearLayout(context)).javaClass)
        assertEquals(ConstraintLayout.LayoutParams::class.java, inside(ConstraintLayout(context)).javaClass)
        // GridLayout gets height 3, from the fallback lambda's 2 + 1.
        assertEquals(3, inside(android.widget.GridLayout(context)).height)
        val view = View(context)
        // A view with no parent gives null unless a fallback is passed.
        assertNull(view.generateLayoutParams(1, 2))
        assertEquals(3, view.generateLayoutParams(1, 2, grow)!!.height)
    }
}
