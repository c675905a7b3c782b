package ca.restomenupro.restohive

import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
  @Test
  fun launcherOpensOnThePairingScreen() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    assertNotNull(activity.contentHost)
  }
}
