/*
 * Each overload starts task.run() in a new coroutine of the given scope and returns its Job, so
 * the caller can cancel or join it. @JvmStatic lets Java call launch as a plain static method.
 */
package app.coroutines

import app.background.ForcedReconnect
import app.background.StartupCheck
import app.background.UpdateCheckTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Starts a background task's run() in a coroutine of [scope], for the Java callers. */
object CoroutineLauncher {
  @JvmStatic
  fun launch(scope: CoroutineScope, task: StartupCheck): Job = scope.launch { task.run() }

  @JvmStatic
  fun launch(scope: CoroutineScope, task: ForcedReconnect): Job = scope.launch { task.run() }

  @JvmStatic
  fun launch(scope: CoroutineScope, task: UpdateCheckTask): Job = scope.launch { task.run() }
}
