/*
 * Robolectric tests drive MainActivity through its real views, menu and dialogs against local
 * stubs of the TV and the router. Each test instance starts a TV stub on port 3000, sets up a
 * router stub on the default TR-064 port with one host entry, and points the TV, wake target and
 * router at the loopback host in prefs. Tests that need a bare setup clear prefs first. Results
 * are awaited by idling the main looper and polling, because client callbacks finish on other
 * threads and post back to the main thread.
 */
package com.galtelio.smarthome.app

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galtelio.smarthome.core.FritzCredentials
import com.galtelio.smarthome.core.FritzCredentialsQrCodec
import com.galtelio.smarthome.stubs.FritzBoxStub
import com.galtelio.smarthome.stubs.TvStub
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.client.android.Intents
import com.google.zxing.common.HybridBinarizer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val mac = "AA:BB:CC:DD:EE:01"
    /**
     * Started as the field is built, so every test has a running TV; stopStubs stops it
     * afterwards.
     */
    private val tv = TvStub(3000, mac, WAKE_PORT).apply { start() }
    private val fritz = FritzBoxStub(49000, "tv-admin", "s3cret").apply {
        // The entry is keyed by the TV's host, since MainActivity sends the TV host as the device
        // IP; it starts at 30 of 60 minutes with 2 tickets.
        hosts["127.0.0.1"] = FritzBoxStub.Host("LGwebOSTV", timeUsed = 30, timeMax = 60, tickets = 2)
    }
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("smarthome", Context.MODE_PRIVATE)
    private val store = PreferencesStore(prefs)

    /**
     * commit writes synchronously, so the activity reads these values when it starts; WAKE_PORT
     * sends wake packets to the TV stub.
     */
    init {
        prefs.edit().putString("tv_host", "127.0.0.1").putString("tv_mac", mac)
            .putString("wake_address", "127.0.0.1").putInt("wake_port", WAKE_PORT).putString("fritz_host", "127.0.0.1")
            .commit()
    }

    @After
    fun stopStubs() {
        tv.stop()
        fritz.stop()
    }

    /**
     * setup moves the activity through create, start and resume, so onCreate's start-up refresh
     * runs here.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * Idles the main looper before each check so posted UI updates run first; fails after 10
     * seconds, polling every 20 milliseconds.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * Cast to the AppCompat AlertDialog that MaterialAlertDialogBuilder returns.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Idling after the click lets handlers that post to the main thread run before the test goes
     * on.
     */
    private fun clickDialogButton(which: Int) {
        dialog().getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : View> MainActivity.view(id: Int) = findViewById<T>(id)!!

    private fun MainActivity.textOf(id: Int) = view<TextView>(id).text.toString()

    private fun MainActivity.status() = textOf(R.id.statusText)

    private fun MainActivity.click(id: Int) = view<Button>(id).performClick()

    private fun input(id: Int) = dialog().findViewById<TextInputEditText>(id)!!

    /**
     * Searches the dialog's whole window for a view showing the text, whatever its id.
     */
    private fun AlertDialog.shows(text: String) =
        ArrayList<View>().also { window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    @Test
    fun startWithoutTvHostSaysNotConfigured() {
        // Clearing prefs leaves the TV host empty, so play must not reach the stub.
        prefs.edit().clear().commit()
        val activity = start()
        assertEquals(text(R.string.tv_not_configured), activity.status())
        assertEquals(text(R.string.state_unknown), activity.textOf(R.id.statePill))
        assertEquals(text(R.string.channels_empty_hint), activity.textOf(R.id.channelsEmptyHintText))
        activity.click(R.id.playButton)
        assertEquals(text(R.string.tv_not_configured), activity.status())
        // null means the stub received no play or pause at all.
        assertNull(tv.playing)
    }

    @Test
    fun settingsAreSavedAndShownAgain() {
        prefs.edit().clear().commit()
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        input(R.id.tvHostInput).setText("127.0.0.1")
        input(R.id.tvMacInput).setText(mac)
        input(R.id.fritzHostInput).setText("fritz.box")
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(text(R.string.settings_saved), activity.status())

        shadowOf(start()).clickMenuItem(R.id.action_settings)
        assertEquals("127.0.0.1", input(R.id.tvHostInput).text.toString())
        assertEquals(mac, input(R.id.tvMacInput).text.toString())
        assertEquals("fritz.box", input(R.id.fritzHostInput).text.toString())
    }

    @Test
    fun savingSettingsPairsAndTheKeyIsSentOnTheNextStart() {
        shadowOf(start()).clickMenuItem(R.id.action_settings)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        await { store.loadKey("127.0.0.1") != null }
        assertEquals(tv.issuedKeys, listOf(store.loadKey("127.0.0.1")))

        start().click(R.id.playButton)
        await { tv.playing == true }
        assertEquals(listOf(null, tv.issuedKeys[0]), tv.receivedKeys)
    }

    @Test
    fun turnOnWakesTheTv() {
        tv.poweredOn = false
        val activity = start()
        // The progress text is checked synchronously, before the wake reaches the stub.
        activity.click(R.id.turnOnButton)
        assertEquals(text(R.string.turning_on), activity.status())
        await { activity.textOf(R.id.statePill) == text(R.string.state_on) }
        // Waits separately, since the pill is set when the future completes and the stub's power
        // state can change later.
        await { tv.poweredOn }
    }

    @Test
    fun turnOnWithABadMacFails() {
        // A malformed MAC makes the turn-on future fail, which shows the failure text.
        prefs.edit().putString("tv_mac", "not-a-mac").commit()
        val activity = start()
        activity.click(R.id.turnOnButton)
        await { activity.status() == text(R.string.turn_on_failed) }
    }

    @Test
    fun turnOffPowersTheTvOff() {
        val activity = start()
        activity.click(R.id.turnOffButton)
        await { activity.textOf(R.id.statePill) == text(R.string.state_off) }
        assertEquals(false, tv.poweredOn)
    }

    @Test
    fun playAndPause() {
        val activity = start()
        activity.click(R.id.playButton)
        assertEquals(text(R.string.sending_command), activity.status())
        await { tv.playing == true }
        activity.click(R.id.pauseButton)
        await { tv.playing == false }
    }

    @Test
    fun aTvThatDoesNotAnswerFailsTheCommand() {
        // With the stub stopped the connection fails, and the default failure text appears.
        tv.stop()
        val activity = start()
        activity.click(R.id.pauseButton)
        await { activity.status() == text(R.string.command_failed) }
    }

    @Test
    fun launchesArd() {
        val activity = start()
        val button = activity.view<ViewGroup>(R.id.launcherControlsRow).getChildAt(0) as Button
        assertEquals(text(R.string.launch_ard), button.text)
        button.performClick()
        await { tv.currentApp == "ard.mediathek" }
    }

    @Test
    fun pinnedAppsGetALaunchButton() {
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.action_manage_apps)
        assertEquals(text(R.string.loading_apps), activity.status())
        await { ShadowDialog.getLatestDialog() is AlertDialog }
        val list = dialog().listView
        // Ticks the third launch point, which the stub lists as YouTube.
        list.performItemClick(list.adapter.getView(2, null, list), 2, 2)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)

        // A fresh activity rebuilds the buttons from prefs; the first pinned button sits at index
        // 2, after the title and the hint.
        val channels = start().view<TextView>(R.id.channelsEmptyHintText)
        val card = channels.parent as ViewGroup
        assertEquals(View.GONE, channels.visibility)
        val button = card.getChildAt(2) as Button
        assertEquals("YouTube", button.text)
        button.performClick()
        await { tv.currentApp == "youtube.leanback.v4" }
    }

    @Test
    fun aboutShowsTheVersionAndLicenses() {
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.action_about)
        assertEquals("Version 0.1.0", dialog().findViewById<TextView>(R.id.aboutVersion)!!.text)
        dialog().findViewById<Button>(R.id.aboutLicensesButton)!!.performClick()
        assertTrue(dialog().shows(text(R.string.license_third_party_text)))
    }

    private val credentials = FritzCredentials("127.0.0.1", 49000, "tv-admin", "s3cret")

    /** Saves the credentials, and with a right password waits for the refresh that the start runs. */
    private fun startWithCredentials(password: String = "s3cret"): MainActivity {
        store.saveCredentials(credentials.copy(password = password))
        // Waits only with the right password, since a refused login never fills the budget text.
        return start().apply { if (password == "s3cret") await { textOf(R.id.fritzBudgetStatusText).isNotEmpty() } }
    }

    @Test
    fun fritzCredentialsAreAskedForAndSaved() {
        val activity = start()
        activity.click(R.id.refreshBudgetButton)
        assertTrue(dialog().shows(text(R.string.fritz_credentials_message)))
        // Saving with both fields empty keeps the dialog open and sets the username error.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(text(R.string.fritz_username_hint), dialog().findViewById<TextInputLayout>(R.id.fritzUsernameLayout)!!.error)
        input(R.id.fritzUsernameInput).setText("tv-admin")
        input(R.id.fritzPasswordInput).setText("s3cret")
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(credentials, store.loadCredentials())
        await { activity.textOf(R.id.fritzBudgetStatusText).isNotEmpty() }
    }

    @Test
    fun refreshShowsTheBudget() {
        val activity = startWithCredentials()
        assertEquals("30 / 60 min · ${text(R.string.internet_unblocked)}", activity.textOf(R.id.fritzBudgetStatusText))
        // Changing the stub after start checks that the refresh reads live data.
        fritz.hosts["127.0.0.1"]!!.timeUsed = 42
        activity.click(R.id.refreshBudgetButton)
        assertEquals(text(R.string.refreshing_budget), activity.textOf(R.id.fritzActionStatusText))
        await { activity.textOf(R.id.fritzBudgetStatusText).startsWith("42 / 60") }
    }

    @Test
    fun blockAndUnblockInternet() {
        val activity = startWithCredentials()
        activity.click(R.id.blockInternetButton)
        assertEquals(text(R.string.blocking_internet), activity.textOf(R.id.fritzActionStatusText))
        await { activity.textOf(R.id.fritzBudgetStatusText).endsWith(text(R.string.internet_blocked)) }
        // The stub records the filter state as "denied" or "granted".
        assertEquals("denied", fritz.hosts["127.0.0.1"]!!.wanAccess)
        assertEquals(text(R.string.internet_blocked), activity.textOf(R.id.fritzActionStatusText))
        activity.click(R.id.unblockInternetButton)
        await { activity.textOf(R.id.fritzBudgetStatusText).endsWith(text(R.string.internet_unblocked)) }
        assertEquals("granted", fritz.hosts["127.0.0.1"]!!.wanAccess)
    }

    @Test
    fun addsBonusTime() {
        val activity = startWithCredentials()
        activity.click(R.id.addBonusTimeButton)
        // The stub answers a ticket with 30 used and a new maximum of 105, using one of its 2
        // tickets.
        await { activity.textOf(R.id.fritzActionStatusText) == activity.getString(R.string.bonus_time_added, 30, 105) }
        assertEquals(1, fritz.hosts["127.0.0.1"]!!.tickets)
    }

    @Test
    fun aRefusedLoginAsksForTheCredentialsAgain() {
        // The wrong password gets a 401 on the start-up refresh, which reopens the dialog with the
        // reopen message.
        startWithCredentials("wrong")
        await { ShadowDialog.getLatestDialog() != null }
        assertTrue(dialog().shows(text(R.string.fritz_credentials_reopen_message)))
    }

    @Test
    fun aSoapFaultIsShown() {
        fritz.hosts.clear()
        // Starting with a wrong password skips the start-up wait. Then the right credentials are
        // saved, and the empty host list makes the refresh fail with a SOAP fault whose
        // description ends the status text.
        val activity = startWithCredentials("wrong").apply { store.saveCredentials(credentials) }
        activity.click(R.id.refreshBudgetButton)
        await { activity.textOf(R.id.fritzActionStatusText).endsWith("NoSuchEntryInArray") }
    }

    @Test
    fun sharesTheAccountAsAQrCode() {
        val activity = startWithCredentials()
        shadowOf(activity).clickMenuItem(R.id.action_share_fritz_account)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        val code = dialog().findViewById<TextView>(R.id.fritzPairingCode)!!.text.toString()
        // Reads the QR bitmap back from the ImageView and decodes it with ZXing as a pure barcode.
        val bitmap = (dialog().findViewById<ImageView>(R.id.fritzQrImage)!!.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val payload = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
        // The decoded payload must decrypt to the saved credentials with the shown code.
        assertEquals(credentials, FritzCredentialsQrCodec.decrypt(payload, code, MainActivity.APP_SECRET))
    }

    /** Opens the scanner from the menu and hands back what the camera read. */
    private fun scan(activity: MainActivity, pairingCode: String) {
        shadowOf(activity).clickMenuItem(R.id.action_scan_fritz_account)
        // The payload is encrypted with code 123456, so only that code imports it.
        val payload = FritzCredentialsQrCodec.encrypt(credentials, "123456", MainActivity.APP_SECRET)
        val result = Intent().putExtra(Intents.Scan.RESULT, payload)
        // Hands the scanner's own intent back as a successful result, standing in for the camera.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(text(R.string.fritz_qr_scanned), activity.textOf(R.id.fritzActionStatusText))
        input(R.id.fritzPairingCodeInput).setText(pairingCode)
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun importsAScannedAccount() {
        val activity = start()
        // The right code stores the credentials and runs the budget refresh.
        scan(activity, "123456")
        assertEquals(credentials, store.loadCredentials())
        await { activity.textOf(R.id.fritzBudgetStatusText).isNotEmpty() }
        // The success text stays after the refresh, since it was passed as the final text.
        assertEquals(text(R.string.fritz_import_success), activity.textOf(R.id.fritzActionStatusText))
    }

    @Test
    fun aMalformedOrWrongPairingCodeImportsNothing() {
        val activity = start()
        // 12345 has five digits and fails the pattern, so the dialog stays open. 654321 has the
        // right form but the wrong value, so the dialog closes and the status reports an invalid
        // import.
        scan(activity, "12345")
        val layout = dialog().findViewById<TextInputLayout>(R.id.fritzPairingCodeLayout)!!
        assertEquals(text(R.string.fritz_pairing_code_invalid), layout.error)
        input(R.id.fritzPairingCodeInput).setText("654321")
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(text(R.string.fritz_import_invalid), activity.textOf(R.id.fritzActionStatusText))
        assertNull(store.loadCredentials())
    }

    companion object {
        /**
         * Used both by the TV stub and as the wake port in prefs, so wake packets reach the stub.
         */
        const val WAKE_PORT = 40009
    }
}
