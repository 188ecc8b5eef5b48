/*
 * Follows a licence-picture update from start to finish with native graphics, so that pixel
 * colours can be read. The server is seeded with a blue picture, and the centre and its preview
 * must show blue. The update screen then gets a red JPEG through a faked camera result and submits
 * it. After that the centre reloads, and both it and the preview must show red. assertLookShows
 * judges colour by the centre pixel alone.
 */
package com.welremex.shdr_sdk

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.example.framework.testing.AppRunner
import com.welremex.shdr_sdk.personalcenter.PersonalCenterActivity
import com.welremex.shdr_sdk.personalcenter.UpdateIDPhotoActivity
import com.welremex.shdr_sdk.photograph.IDPhotographyActivity
import com.welremex.shdr_sdk.ui.PicturePreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateIDPhotoTest {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the picture is decoded for real, to see the one uploaded in 查看
    fun theLicencePictureUpdatedFromThePersonalCentreShowsInThePreview() {
        sdkLogin()
        val app = RuntimeEnvironment.getApplication()
        val policies = AppRunner.server.policies()
        try {
            // an earlier upload (blue) is what 查看 shows first
            policies.updateCertificate("8611000001", "909", null, "true", listOf(jpeg(Color.rgb(40, 40, 200))))
            val center = AppRunner.launch<PersonalCenterActivity>(
                Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity::class.java)
            )
            AppRunner.idle { center.findViewById<View>(R.id.view_personal_center).visibility == View.VISIBLE }
            // Blue passes when blue > 170 and red < 80; rgb(40, 40, 200) stays within those bounds
            // after JPEG encoding at quality 95.
            assertLookShows(center) { Color.blue(it) > 170 && Color.red(it) < 80 }
            center.findViewById<View>(R.id.tv_certi_zy_update).performClick()
            val update = AppRunner.launchNext<UpdateIDPhotoActivity>()!!
            val texts = AppRunner.visibleTexts(update)
            // The update screen shows the agent's name and licence number.
            assertTrue(texts.toString(), texts.containsAll(listOf("张敏", "ZY8611000001")))

            // the agent photographs the licence (the camera screen answers with the file it saved), keeps it valid for good, submits
            update.findViewById<View>(R.id.iv_zy_certi_default).performClick()
            // The dialog's tv_top_tpsl option starts the camera screen for a result.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_top_tpsl).performClick()
            // Captures the start together with its request, so the answer can be routed back.
            val camera = shadowOf(update).nextStartedActivityForResult
            assertEquals(IDPhotographyActivity::class.java.name, camera.intent.component!!.className)
            shadowOf(app).nextStartedActivity                        // the same start, as the application saw it
            // The camera intent names where the picture goes; the test creates that folder and
            // writes the red JPEG there.
            val file = File(camera.intent.getStringExtra("file_path")!!).apply { parentFile!!.mkdirs() }
            file.writeBytes(jpeg(Color.rgb(200, 40, 40)))
            // Answers as the camera would: RESULT_OK with the file's Uri under id_picture_path.
            shadowOf(update).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("id_picture_path", Uri.fromFile(file)))
            update.findViewById<View>(R.id.et_validity_period).performClick()
            // The same tv_top_tpsl option in the validity dialog picks valid for good.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_top_tpsl).performClick()
            update.findViewById<View>(R.id.tv_update).performClick()
            // Submitting finishes the update screen once the server has accepted it.
            AppRunner.idle { update.isFinishing }
            assertTrue(update.isFinishing)

            // the centre reloads; 查看 shows the new picture the server keeps, loaded from the address it now lists
            assertLookShows(center) { Color.red(it) > 170 && Color.blue(it) < 80 }
        } finally {
            policies.certs.clear()
            policies.licenceEnd.clear()
        }
    }

    /**
     * A 320 × 200 bitmap filled with one colour and compressed as a quality-95 JPEG.
     */
    private fun jpeg(color: Int): ByteArray = java.io.ByteArrayOutputStream().also {
        Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 95, it)
    }.toByteArray()

    /** The centre shows a licence picture of the colour asked (once it has reloaded), and 查看 opens a preview of that colour. */
    private fun assertLookShows(center: PersonalCenterActivity, colour: (Int) -> Boolean) {
        val pic = center.findViewById<ImageView>(R.id.tv_certi_zy_pic)
        // Idles while the centre may still show the old picture; the wait ends when the sampled
        // pixel matches.
        AppRunner.idle { pic.isShown && centre(pic)?.let(colour) == true }
        // On failure, the message gives the sampled pixel in hex.
        assertTrue("the centre shows ${centre(pic)?.let(Integer::toHexString)}", pic.isShown && centre(pic)?.let(colour) == true)
        center.findViewById<View>(R.id.tv_certi_zy_look).performClick()
        val preview = AppRunner.launchNext<PicturePreviewActivity>()!!
        val shown = preview.findViewById<ImageView>(R.id.iv_pic)
        // Waits until the preview has a bitmap to sample.
        AppRunner.idle { centre(shown) != null }
        assertTrue("查看 shows ${centre(shown)?.let(Integer::toHexString)}", centre(shown)?.let(colour) == true)
        // Closes the preview, so a later launchNext finds the next one.
        preview.finish()
    }

    /**
     * Null until the view holds a BitmapDrawable; otherwise the pixel at (width/2, height/2),
     * which is (160, 100) for an unscaled 320 × 200 picture.
     */
    private fun centre(view: ImageView): Int? = (view.drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) }
}
