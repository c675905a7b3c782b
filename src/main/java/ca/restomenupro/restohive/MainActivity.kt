package ca.restomenupro.restohive

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

class MainActivity : Activity() {
  val activityScope = MainScope()
  lateinit var contentHost: FrameLayout

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    contentHost = FrameLayout(this)
    setContentView(contentHost)
  }

  override fun onDestroy() {
    activityScope.cancel()
    super.onDestroy()
  }
}
