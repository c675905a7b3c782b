/*
 * Renders the sample manifest and hand-made layouts with Robolectric's native graphics on a 960 by
 * 540 dp, mdpi screen, and checks the views the renderer builds. The first test pairs and waits
 * for the full sample. The rest use screen, which copies the sample's asset files into the app's
 * cache and leaves the activity unpaired, then draw, which parses a manifest and starts the
 * renderer on its first layout. element builds single elements whose JSON-string settings cover
 * delays, timed visibility, chroma keying and video players. LayoutRenderer's static parsers are
 * tested directly.
 */
package ca.restomenupro.restohive

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.os.Looper.getMainLooper
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import app.animation.LayoutRenderer
import app.animation.MenuGridView
import app.animation.ParticleOverlayView
import app.animation.ShapeView
import app.animation.VideoTextureView
import app.model.ContentManifest
import app.model.TvSession
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-mdpi")
class RenderTest {
  /**
   * Only views that are shown count, so hidden grid cells and invisible elements drop out.
   */
  private fun texts(v: View) = views(v).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }
  private fun idle(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))
  /**
   * Joins the text under every strikethrough span, for example $12.99 for a crossed-out old price.
   */
  private fun struck(v: View): String = ((v as TextView).text as Spanned).let { s -> s.getSpans(0, s.length, StrikethroughSpan::class.java).joinToString { s.subSequence(s.getSpanStart(it), s.getSpanEnd(it)) } }

  @Test
  fun pairedScreenDrawsTheSampleLayoutFullScreen() {
    val d = startDashboard()
    d.setPaid(true)
    val activity = launchPaired(d)
    val host = activity.contentHost
    // 12 children means the background layer at index 0 followed by eleven elements.
    waitUntil(60000) { host.childCount == 12 && !activity.loadingOverlay.isShown }
    // The background layer, then the elements in z order.
    val (title, clock, logo, price, item) = (1..5).map { host.getChildAt(it) }
    val (video, grid, gridImages, shape, button) = (6..10).map { host.getChildAt(it) }
    val effect = host.getChildAt(11)
    // The background layer is a group wrapping an ImageView, which must hold a decoded drawable.
    assertNotNull(((host.getChildAt(0) as ViewGroup).getChildAt(0) as ImageView).drawable)
    assertEquals("Today's Menu", (title as TextView).text.toString())
    assertEquals(Color.parseColor("#FACC15"), title.currentTextColor)
    // The clock's text depends on the current time, so only its h:mm shape is checked.
    assertTrue((clock as TextView).text.matches(Regex("\\d{1,2}:\\d{2}\\D*")))
    assertNotNull((logo as ImageView).drawable)
    // The old and new prices are separated by two spaces, and only the old one is struck through.
    assertEquals("$12.99  $9.99", (price as TextView).text.toString())
    assertEquals("$12.99", struck(price))
    assertEquals(Color.parseColor("#22C55E"), price.currentTextColor)
    assertEquals("Soup of the Day · Sold Out", (item as TextView).text.toString())
    assertNotNull(views(video).filterIsInstance<PlayerView>().single().player)
    // The grid's texts are listed in view order. The empty string is a shown text view with no
    // text, so it still counts.
    assertEquals(listOf("Soup of the Day  ·  Sold Out", "$6.50", "Classic Burger", "SALE", "$12.99  $9.99", "Fries", "",
      "Small", "$3.99", "Large", "$5.49", "Coffee", "$2.50"), texts(grid as MenuGridView))
    assertEquals("$12.99", struck(views(grid).single { it is TextView && it.text.startsWith("$12.99") }))
    assertEquals(listOf("Classic Burger", "SALE", "$12.99  $9.99", "Fries", "", "Small", "$3.99", "Large", "$5.49"), texts(gridImages))
    // Exactly two images in the image grid are visible and have drawables.
    assertEquals(2, views(gridImages).count { it is ImageView && it.drawable != null && it.visibility == View.VISIBLE })
    assertTrue(shape is ShapeView)
    assertEquals("Order at the counter", (button as TextView).text.toString())
    assertTrue(effect is ParticleOverlayView)
    // The title has run its motion path from x 60 to 140 (at half scale).
    assertEquals(40f, title.translationX)

    val root = activity.window.decorView
    // The whole decor view is drawn into a bitmap and written to target/render.png for a visual
    // check; nothing compares the image.
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    File("target/render.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
  }

  /** A screen left on its pairing page, its asset cache holding the sample's files. */
  private fun screen(): MainActivity {
    val activity = launch(startDashboard()).get()
    // mkdirs creates files/content/assets when it is missing.
    val dir = File(activity.filesDir, "content/assets").apply { mkdirs() }
    for ((id, name) in listOf("asset-background" to "background.png", "asset-logo" to "logo.png", "asset-burger" to "burger.png", "asset-video" to "promo.mp4"))
      // Each asset is stored under its id plus the original extension, so background.png becomes
      // asset-background.png. Passing true lets copyTo overwrite an existing file.
      File("stubs/content/$name").copyTo(File(dir, "$id.${name.substringAfter('.')}"), true)
    return activity
  }

  /** The sample manifest, its layout's elements replaced by [elements] unless null. */
  private fun sample(elements: JSONArray? = null) = JSONObject(File("stubs/content/manifest-1.json").readText()).apply {
    // Replaces only the first layout's element list; everything else stays as it is in
    // manifest-1.json.
    if (elements != null) getJSONArray("layouts").getJSONObject(0).put("elements", elements)
  }

  private fun draw(activity: MainActivity, manifest: JSONObject): List<View> {
    val m = ContentManifest.fromJson(manifest)
    // Starts the renderer on the first layout, with null as the third argument, then waits until
    // the host has children.
    activity.renderer.start(m, m.layouts[0], null)
    waitUntil { activity.contentHost.childCount > 0 }
    return (0 until activity.contentHost.childCount).map { activity.contentHost.getChildAt(it) }
  }

  /** A [type] element filling the canvas's top-left quarter; [json] are its JSON-string fields (playbackJson ...). */
  private fun element(type: String, text: String?, vararg json: Pair<String, Map<String, Any>>) = JSONObject().put("id", "e-$type-$text")
    .put("elementType", type).put("width", 960).put("height", 540).put("textContent", text).put("mediaAssetId", "asset-video")
    .apply { for ((key, value) in json) put(key, JSONObject(value).toString()) }

  @Test
  fun wallScreenShowsOnlyItsSliceOfTheCanvas() {
    val activity = screen()
    // The session's screen-b id is what selects the matching member entry of the wall below.
    activity.session = TvSession.fromJson(JSONObject().put("screenId", "screen-b"))
    val members = JSONArray().put(JSONObject("{\"screenId\":\"screen-a\",\"viewportX\":0,\"viewportY\":0,\"viewportWidth\":960,\"viewportHeight\":1080}"))
      .put(JSONObject("{\"screenId\":\"screen-b\",\"viewportX\":960,\"viewportY\":0,\"viewportWidth\":960,\"viewportHeight\":1080}"))
    // Worked numbers: screen-b's 960 by 1080 viewport at x 960 is drawn on a 960 by 540 screen, so
    // x scales by 1 and y by 0.5. The 1920 by 1080 background therefore becomes 1920 by 540, with
    // its left margin at −960.
    val shown = draw(activity, sample().put("wall", JSONObject().put("canvasWidth", 1920).put("canvasHeight", 1080).put("members", members)))
    // The right half: the background layer shifted left by a screen, and the elements that reach past x 960.
    val background = shown[0].layoutParams as FrameLayout.LayoutParams
    assertEquals(listOf(-960, 1920, 540), listOf(background.leftMargin, background.width, background.height))
    val texts = shown.flatMap { texts(it) }
    assertTrue("Today's Menu" in texts && "Order at the counter" in texts)
    // Elements lying wholly in the left half are not created.
    assertFalse(texts.any { it.startsWith("Soup of the Day") || it == "Coffee" })
    assertEquals(1, shown.count { it is MenuGridView })
    val clock = shown.single { it is TextView && it.text.contains(":") }
    assertEquals(listOf(540, 20, 360, 50), (clock.layoutParams as FrameLayout.LayoutParams).let { listOf(it.leftMargin, it.topMargin, it.width, it.height) })
    // shown[1], the first element after the background, sits at left −900, which is its canvas x
    // of 60 minus 960.
    assertEquals(-900, (shown[1].layoutParams as FrameLayout.LayoutParams).leftMargin)
  }

  @Test
  fun coloursPricesAndChromaKeySettingsAreRead() {
    // Surrounding spaces are trimmed and components above 255 are clamped, so 300 reads as 255.
    assertEquals(Color.rgb(10, 20, 255), LayoutRenderer.parseColor(" rgb(10, 20, 300) "))
    // The name Green gives rgb(0, 255, 0).
    assertEquals(Color.rgb(0, 255, 0), LayoutRenderer.parseColor("Green"))
    assertEquals(Color.parseColor("#80FF0000"), LayoutRenderer.parseColor("#80FF0000"))
    // Unparseable text falls back to black, while parseColorOr returns the fallback it is given,
    // here for the too-short #12.
    assertEquals(Color.BLACK, LayoutRenderer.parseColor("not a colour"))
    assertEquals(Color.RED, LayoutRenderer.parseColorOr(Color.RED, "#12"))

    val renderer = screen().renderer
    // With priceDecimalPlaces 0, 12.5 is rounded up to $13.
    val m = ContentManifest.fromJson(sample().put("priceDecimalPlaces", 0))
    renderer.start(m, m.layouts[0], null)
    assertEquals("$13", renderer.formatPriceText(12.5, "CAD", "$"))
    renderer.decimalPlaces = 1
    // decimalPlaces can be set directly. With one place and a space as the symbol, the currency
    // code follows the number.
    assertEquals("4.5 EUR", renderer.formatPriceText(4.5, "EUR", " "))
    renderer.decimalPlaces = 5
    // Asking for 5 places still prints two.
    assertEquals("$4.50", renderer.formatPriceText(4.5, "CAD", "$"))

    // The chroma settings arrive as JSON strings, one nested a level deeper inside configJson, and
    // use loose values such as yes, maybe and 0.
    val keyed = ContentManifest.fromJson(sample(JSONArray()
      .put(element("Image", null, "playbackJson" to mapOf("removeImageBackground" to "yes"),
        "dataBindingJson" to mapOf("configJson" to JSONObject(mapOf("keyColor" to "#00FF00", "keyThreshold" to 20)).toString())))
      .put(element("Video", null, "styleJson" to mapOf("removeVideoBackground" to "maybe", "keyingEnabled" to 0, "softness" to 0.3)))))
      .layouts[0].elements
    val image = LayoutRenderer.readChromaKey(keyed[0], true)
    // yes turns image keying on. keyThreshold 20 becomes 0.2, and softness, which is not given,
    // defaults to 0.12.
    assertEquals(listOf(true, "#00FF00", 0.2f, 0.12f), listOf(image.enabled, image.keyColor, image.threshold, image.softness))
    val video = LayoutRenderer.readChromaKey(keyed[1], false)
    // maybe together with keyingEnabled 0 leaves video keying off. The key colour and threshold
    // take their defaults of #000000 and 0.08, while softness 0.3 is read as given.
    assertEquals(listOf(false, "#000000", 0.08f, 0.3f), listOf(video.enabled, video.keyColor, video.threshold, video.softness))
  }

  @Test
  fun startDelayAndTimedVisibilityShowAndHideTheElement() {
    val activity = screen()
    val shown = draw(activity, sample(JSONArray()
      .put(element("Text", "Late", "playbackJson" to mapOf("startDelayMs" to 2000)))
      .put(element("Text", "Blink", "playbackJson" to mapOf("timedVisibilityEnabled" to true, "visibilityShowMinutes" to 0.05,
        "visibilityHideMinutes" to 0.05, "visibilityFadeMs" to 0)))))
    // Finds each element's text view by its text across all the drawn views.
    val (late, blink) = listOf("Late", "Blink").map { text -> shown.flatMap { views(it) }.single { it is TextView && it.text == text } }
    // Late starts invisible because of its 2000 ms start delay.
    assertEquals(View.INVISIBLE, late.visibility)
    assertEquals(1f, blink.alpha)
    // After 2100 ms the delay has passed.
    idle(2100)
    assertEquals(View.VISIBLE, late.visibility)
    // Blink shows for 0.05 minutes (3000 ms) and hides for as long, with no fade. At 3600 ms it is
    // hidden, and at 6600 ms it is shown again.
    idle(1500)
    assertEquals(0f, blink.alpha)
    idle(3000)
    assertEquals(1f, blink.alpha)
  }

  @Test
  fun videoGetsAMutedLoopingPlayerAndAKeyedOneATextureView() {
    val activity = screen()
    val shown = draw(activity, sample(JSONArray()
      .put(element("Video", "plain", "playbackJson" to mapOf("loop" to true)))
      .put(element("Video", "keyed", "playbackJson" to mapOf("removeVideoBackground" to true, "videoKeyColor" to "#00FF00")))))
    // A short idle lets the renderer create both players.
    idle(100)
    // players holds the players in element order: plain first, keyed second.
    val (plain, keyed) = activity.renderer.players
    // shown[0] is the background layer, so the two elements are shown[1] and shown[2].
    assertEquals(plain, views(shown[1]).filterIsInstance<PlayerView>().single().player)
    assertEquals(0f, plain.volume)
    assertEquals(Player.REPEAT_MODE_ONE, plain.repeatMode)
    // Besides the zero volume, the audio track type is disabled in track selection.
    assertTrue(C.TRACK_TYPE_AUDIO in plain.trackSelectionParameters.disabledTrackTypes)
    // The plain player has been prepared and is set to play when ready.
    assertNotEquals(Player.STATE_IDLE, plain.playbackState)
    assertTrue(plain.playWhenReady)
    // The keyed clip draws through the GL texture view: it waits, unprepared, for the GL thread's decoder surface.
    val texture = views(shown[2]).filterIsInstance<VideoTextureView>().single()
    // #00FF00 becomes Color.GREEN, and the threshold is the default 0.08.
    assertEquals(listOf(Color.GREEN, 0.08f), listOf(texture.colorRgb, texture.threshold))
    assertTrue(views(shown[2]).none { it is PlayerView })
    assertEquals(listOf(0f, Player.STATE_IDLE), listOf(keyed.volume, keyed.playbackState))
    // Supplying a surface here does what the GL thread would do; the keyed player then leaves the
    // IDLE state.
    texture.onVideoSurfaceReady!!.invoke(Surface(SurfaceTexture(0)))
    assertNotEquals(Player.STATE_IDLE, keyed.playbackState)
  }
}
