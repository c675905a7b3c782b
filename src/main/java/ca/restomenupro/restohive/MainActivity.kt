package ca.restomenupro.restohive

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout

class MainActivity : Activity() {
  lateinit var contentHost: FrameLayout

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    contentHost = FrameLayout(this)
    setContentView(contentHost)
  }
}
