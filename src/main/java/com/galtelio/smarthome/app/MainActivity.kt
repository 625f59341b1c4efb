/*
 * Drives the single screen: each button turns into a job on a WebOsTvClient or a FritzBoxClient.
 * The job returns a CompletableFuture, and onMain hands its outcome back to the UI thread to
 * update statusText, statePill or the router texts. Settings, keys, credentials and pinned apps
 * all come from one PreferencesStore made in onCreate. Clients are rebuilt from it for every
 * command, so a saved change applies to the next click. Router jobs go through fritzCommand, which
 * opens the credentials dialog when none are saved or the login is refused, and saving or
 * importing credentials then runs refreshBudget. Sharing encrypts the saved credentials into a QR
 * code under a random six-digit code, and scanning reverses that once the code is typed.
 */
package com.galtelio.smarthome.app

import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galtelio.smarthome.app.databinding.ActivityMainBinding
import com.galtelio.smarthome.app.databinding.DialogAboutBinding
import com.galtelio.smarthome.app.databinding.DialogFritzCredentialsBinding
import com.galtelio.smarthome.core.FritzBoxClient
import com.galtelio.smarthome.core.FritzBoxException
import com.galtelio.smarthome.core.FritzCredentials
import com.galtelio.smarthome.core.FritzCredentialsQrCodec
import com.galtelio.smarthome.core.FritzHostEntry
import com.galtelio.smarthome.core.FritzTicketResult
import com.galtelio.smarthome.core.LaunchPoint
import com.galtelio.smarthome.core.OkHttpTvSocketFactory
import com.galtelio.smarthome.core.TvSettings
import com.galtelio.smarthome.core.WebOsTvClient
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import java.security.SecureRandom
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException

/**
 * The one screen: the TV card, the pinned apps and the FRITZ!Box card, with the toolbar menu.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any view is touched; every handler assumes it is already initialised.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Created in onCreate over the private "smarthome" preferences file, which the tests also open
     * by name to prepare state.
     */
    private lateinit var store: PreferencesStore
    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started; the scanned text goes on to askPairingCode.
     */
    private val scanner = registerForActivityResult(ScanContract()) { result ->
        // A cancelled scan has no contents and changes nothing.
        result.contents?.let(::askPairingCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        store = PreferencesStore(getSharedPreferences("smarthome", MODE_PRIVATE))
        // An empty host means no TV is set up, so the status says so at once; with a host the
        // status keeps the layout's text.
        if (store.loadSettings().host.isEmpty()) binding.statusText.setText(R.string.tv_not_configured)
        binding.turnOnButton.setOnClickListener {
            // The MAC is read when the button is clicked, so a MAC changed in settings is used
            // without a restart.
            tvCommand(R.string.turning_on, R.string.turn_on_failed, done = { showState(R.string.state_on) }) {
                it.turnOn(store.loadSettings().mac)
            }
        }
        binding.turnOffButton.setOnClickListener {
            tvCommand(R.string.turning_off, R.string.turn_off_failed, done = { showState(R.string.state_off) }) {
                it.turnOff()
            }
        }
        binding.playButton.setOnClickListener { tvCommand(R.string.sending_command) { it.play() } }
        binding.pauseButton.setOnClickListener { tvCommand(R.string.sending_command) { it.pause() } }
        // The ARD button is built in code and becomes the first child of launcherControlsRow.
        binding.launcherControlsRow.addView(button(getString(R.string.launch_ard)) {
            tvCommand(R.string.launching_app) { it.launchArd() }
        })
        binding.refreshBudgetButton.setOnClickListener { refreshBudget() }
        binding.blockInternetButton.setOnClickListener { setInternetBlocked(true) }
        binding.unblockInternetButton.setOnClickListener { setInternetBlocked(false) }
        binding.addBonusTimeButton.setOnClickListener { addBonusTime() }
        showPinnedApps()
        // Only with saved credentials is the budget fetched at start; without them, calling
        // fritzCommand here would open the credentials dialog as soon as the screen appears.
        if (store.loadCredentials() != null) refreshBudget()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> showSettings()
            R.id.action_manage_apps -> manageApps()
            R.id.action_share_fritz_account -> shareAccount()
            R.id.action_scan_fritz_account -> scanAccount()
            R.id.action_about -> showAbout()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Builds a fresh client from the current settings on every call, and ifEmpty maps an empty
     * host to null, which callers treat as not configured. The store is passed as the client key
     * store, so a key the TV issues on pairing is saved under its tvId.
     */
    private fun tvClient(): WebOsTvClient? = store.loadSettings().host.ifEmpty { null }?.let {
        WebOsTvClient(it, store, OkHttpTvSocketFactory, wakeAddress = store.wakeAddress, wakePort = store.wakePort)
    }

    /** Runs a TV job with progress and failure text in statusText; a TV without host is not called. */
    private fun <T> tvCommand(
        progress: Int,
        failed: Int = R.string.command_failed,
        done: (T) -> Unit = {},
        call: (WebOsTvClient) -> CompletableFuture<T>,
    ) {
        // The elvis sets the text and returns, so call never runs and no progress text is shown.
        val client = tvClient() ?: return binding.statusText.setText(R.string.tv_not_configured)
        binding.statusText.setText(progress)
        // On success statusText is cleared before done runs; on failure only the failed text is
        // set and done is skipped.
        call(client).onMain({ binding.statusText.setText(failed) }) {
            binding.statusText.text = ""
            done(it)
        }
    }

    private fun showState(state: Int) = binding.statePill.setText(state)

    /** Hands the future's outcome to the main thread. */
    private fun <T> CompletableFuture<T>.onMain(failed: (Throwable) -> Unit, done: (T) -> Unit) {
        // whenComplete runs on the thread that completed the future, so the views are only touched
        // inside runOnUiThread. A CompletionException from a chained stage is unwrapped to its
        // cause, so failed sees, for example, the FritzBoxException with loginRefused instead of
        // its wrapper.
        whenComplete { value, error ->
            runOnUiThread { if (error != null) failed((error as? CompletionException)?.cause ?: error) else done(value) }
        }
    }

    private fun showSettings() {
        val view = layoutInflater.inflate(R.layout.dialog_settings, null)
        // The views come from a plain inflate and are looked up by id; the !! fails at once if the
        // layout lacks one.
        val host = view.findViewById<TextInputEditText>(R.id.tvHostInput)!!
        val mac = view.findViewById<TextInputEditText>(R.id.tvMacInput)!!
        val fritzHost = view.findViewById<TextInputEditText>(R.id.fritzHostInput)!!
        val settings = store.loadSettings()
        host.setText(settings.host)
        mac.setText(settings.mac)
        fritzHost.setText(store.fritzHost)
        MaterialAlertDialogBuilder(this).setTitle(R.string.settings_title).setView(view)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                store.saveSettings(TvSettings(host.text.toString().trim(), mac.text.toString().trim()))
                store.fritzHost = fritzHost.text.toString().trim()
                // FritzBoxClient connects to credentials.host, not to fritzHost, so saved
                // credentials are rewritten with the new host. Without saved credentials only
                // fritzHost is stored, and it is used when credentials are next entered.
                store.loadCredentials()?.let { store.saveCredentials(it.copy(host = store.fritzHost)) }
                binding.statusText.setText(R.string.settings_saved)
                // Pairing makes the TV ask for consent; WebOsTvClient saves the key it gives.
                tvClient()?.pair()?.onMain({ binding.statusText.setText(R.string.command_failed) }) {}
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Loads the TV's launch points first, then done builds a multi-choice dialog from them with
     * already pinned apps ticked by id. checked is changed in place as boxes toggle. Save stores
     * the ticked points in the TV's order, replacing the whole list, so a previously pinned app
     * the TV no longer lists is dropped; cancel keeps the old list.
     */
    private fun manageApps() = tvCommand(R.string.loading_apps, R.string.apps_load_failed, done = { points: List<LaunchPoint> ->
        val pinned = store.pinnedApps.map { it.id }
        val checked = BooleanArray(points.size) { points[it].id in pinned }
        binding.statusText.setText(R.string.pinned_apps_message)
        MaterialAlertDialogBuilder(this).setTitle(R.string.pinned_apps_title)
            .setMultiChoiceItems(points.map { it.title }.toTypedArray(), checked) { _, index, isChecked ->
                checked[index] = isChecked
            }
            .setPositiveButton(R.string.pinned_apps_save) { _, _ ->
                store.pinnedApps = points.filterIndexed { index, _ -> checked[index] }
                // Rebuilds the buttons at once so the card matches the new list.
                showPinnedApps()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }) { it.listLaunchPoints() }

    /** Puts one launch button a pinned app below the channels card's title and hint. */
    private fun showPinnedApps() {
        // The first two children are treated as the title and the hint, so every view from index 2
        // on is a launch button from an earlier call. Removing those first keeps repeated calls
        // from stacking buttons. Example: title, hint and three buttons make childCount 5, and
        // removeViews(2, 3) leaves the first two.
        val card = binding.channelsEmptyHintText.parent as ViewGroup
        card.removeViews(2, card.childCount - 2)
        val apps = store.pinnedApps
        // The hint shows only while no app is pinned.
        binding.channelsEmptyHintText.visibility = if (apps.isEmpty()) View.VISIBLE else View.GONE
        apps.forEach { app ->
            card.addView(button(app.title) { tvCommand(R.string.launching_app) { it.launchApp(app.id) } })
        }
    }

    private fun button(title: String, onClick: () -> Unit) = MaterialButton(this).apply {
        text = title
        setOnClickListener { onClick() }
    }

    private fun showDialog(title: Int, view: View) {
        MaterialAlertDialogBuilder(this).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, null).show()
    }

    private fun showAbout() {
        val about = DialogAboutBinding.inflate(layoutInflater)
        // The version text comes from the installed package's versionName.
        about.aboutVersion.text =
            getString(R.string.about_version, packageManager.getPackageInfo(packageName, 0).versionName)
        about.aboutLicensesButton.setOnClickListener {
            showDialog(R.string.licenses_title, layoutInflater.inflate(R.layout.dialog_licenses, null))
        }
        showDialog(R.string.about_title, about.root)
    }

    /**
     * Runs a FRITZ!Box job for the TV's address with the saved credentials, asking for them when
     * there are none or the box refused them.
     */
    private fun <T> fritzCommand(
        progress: Int,
        failed: Int = R.string.command_failed,
        done: (T) -> Unit,
        call: (FritzBoxClient, String) -> CompletableFuture<T>,
    ) {
        val status = binding.fritzActionStatusText
        // Without credentials the dialog opens and this job is dropped; it is not retried, but
        // saving in the dialog runs refreshBudget.
        val credentials = store.loadCredentials() ?: return askFritzCredentials(R.string.fritz_credentials_message)
        val tvHost = store.loadSettings().host
        // The TV's host setting is passed as the device IP for every router call, so the host
        // filter acts on the TV's entry.
        if (tvHost.isEmpty()) return status.setText(R.string.tv_not_configured)
        status.setText(progress)
        // A new client per job picks up whatever credentials are saved at that moment.
        call(FritzBoxClient(credentials), tvHost).onMain({ error ->
            status.text = getString(failed) + ": " + error.message
            // Only a 401 sets loginRefused; any other failure just shows its message after the
            // failed text.
            if ((error as? FritzBoxException)?.loginRefused == true) {
                askFritzCredentials(R.string.fritz_credentials_reopen_message)
            }
        }, done)
    }

    /**
     * progress and result let another job reuse the refresh as its last step: result replaces the
     * progress text on success and by default clears it. Example: an entry with timeUsed 30,
     * timeMax 60 and wanAccess other than "denied" shows "30 / 60 min · " followed by the
     * unblocked text.
     */
    private fun refreshBudget(progress: Int = R.string.refreshing_budget, result: String = "") =
        fritzCommand(progress, done = { entry: FritzHostEntry ->
            val access = if (entry.wanAccess == "denied") R.string.internet_blocked else R.string.internet_unblocked
            binding.fritzBudgetStatusText.text = "${entry.timeUsed} / ${entry.timeMax} min · ${getString(access)}"
            binding.fritzActionStatusText.text = result
        }) { fritz, ip -> fritz.getHostEntry(ip) }

    /**
     * Once the router accepts the change, a refresh runs with the result text as both its progress
     * and its final text, so the budget line shows the access state read back from the router.
     */
    private fun setInternetBlocked(blocked: Boolean) =
        fritzCommand(if (blocked) R.string.blocking_internet else R.string.unblocking_internet, done = { _: Unit ->
            val result = if (blocked) R.string.internet_blocked else R.string.internet_unblocked
            refreshBudget(result, getString(result))
        }) { fritz, ip -> fritz.disallowWanAccess(ip, blocked) }

    /**
     * The ticket result carries the new used and maximum minutes, which fill the two placeholders
     * of the success text.
     */
    private fun addBonusTime() =
        fritzCommand(R.string.adding_bonus_time, R.string.bonus_time_failed, done = { ticket: FritzTicketResult ->
            binding.fritzActionStatusText.text = getString(R.string.bonus_time_added, ticket.timeUsed, ticket.timeMax)
        }) { fritz, ip -> fritz.addTicketTime(ip) }

    private fun askFritzCredentials(message: Int) {
        val view = DialogFritzCredentialsBinding.inflate(layoutInflater)
        val dialog = MaterialAlertDialogBuilder(this).setTitle(R.string.fritz_credentials_title).setMessage(message)
            .setView(view.root)
            .setPositiveButton(R.string.fritz_credentials_save, null)
            .setNeutralButton(R.string.fritz_credentials_scan) { _, _ -> scanAccount() }
            .show()
        // Set after show, so that a field left empty keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            // The username is trimmed, but the password is kept exactly as typed.
            val username = view.fritzUsernameInput.text.toString().trim()
            val password = view.fritzPasswordInput.text.toString()
            // Both errors are set on every click, so a field that has since been filled loses its
            // old error.
            view.fritzUsernameLayout.error = if (username.isEmpty()) getString(R.string.fritz_username_hint) else null
            view.fritzPasswordLayout.error = if (password.isEmpty()) getString(R.string.fritz_password_hint) else null
            if (username.isEmpty() || password.isEmpty()) return@setOnClickListener
            // The router host is taken from settings at save time, and the port keeps its default.
            store.saveCredentials(FritzCredentials(host = store.fritzHost, username = username, password = password))
            dialog.dismiss()
            // Saving credentials starts a refresh, which also checks them against the router.
            refreshBudget()
        }
    }

    /**
     * Sharing always goes through this warning dialog before any QR code is made.
     */
    private fun shareAccount() {
        MaterialAlertDialogBuilder(this).setTitle(R.string.fritz_share_warning_title)
            .setMessage(R.string.fritz_share_warning_message)
            .setPositiveButton(R.string.fritz_share_continue) { _, _ -> showAccountQr() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun showAccountQr() {
        // With no saved credentials there is nothing to share, so the dialog offers manual entry
        // instead.
        val credentials = store.loadCredentials() ?: return run {
            MaterialAlertDialogBuilder(this).setMessage(R.string.fritz_share_missing_credentials)
                .setPositiveButton(R.string.fritz_enter_manually) { _, _ ->
                    askFritzCredentials(R.string.fritz_credentials_message)
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
        // nextInt(1_000_000) gives 0 to 999999, and the padding makes it six digits; for example
        // 42 becomes 000042.
        val code = "%06d".format(SecureRandom().nextInt(1_000_000))
        // The payload can only be decrypted with the same code and APP_SECRET. The code is shown
        // next to the QR image, not inside it, so the receiving side must type it in.
        val payload = FritzCredentialsQrCodec.encrypt(credentials, code, APP_SECRET)
        val view = layoutInflater.inflate(R.layout.dialog_fritz_qr, null)
        // Renders the payload as a 600 by 600 pixel QR bitmap.
        view.findViewById<ImageView>(R.id.fritzQrImage)!!
            .setImageBitmap(BarcodeEncoder().encodeBitmap(payload, BarcodeFormat.QR_CODE, 600, 600))
        view.findViewById<TextView>(R.id.fritzPairingCode)!!.text = code
        showDialog(R.string.fritz_qr_title, view)
    }

    private fun scanAccount() {
        // The scanner is limited to QR codes, the only format showAccountQr produces.
        scanner.launch(ScanOptions().setPrompt(getString(R.string.fritz_scan_prompt)).setDesiredBarcodeFormats(ScanOptions.QR_CODE))
    }

    private fun askPairingCode(payload: String) {
        binding.fritzActionStatusText.setText(R.string.fritz_qr_scanned)
        val view = layoutInflater.inflate(R.layout.dialog_pairing_code, null)
        val layout = view.findViewById<TextInputLayout>(R.id.fritzPairingCodeLayout)!!
        val input = view.findViewById<TextInputEditText>(R.id.fritzPairingCodeInput)!!
        val dialog = MaterialAlertDialogBuilder(this).setTitle(R.string.fritz_pairing_code_title)
            .setMessage(R.string.fritz_pairing_code_message)
            .setView(view)
            .setPositiveButton(R.string.fritz_import_account, null)
            .setNegativeButton(android.R.string.cancel, null)
            .show()
        // Set after show so that a malformed code leaves the dialog open with an error under the
        // field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val code = input.text.toString()
            // Checks only the form of the code; whether it is the right code shows only when
            // decrypting.
            if (!code.matches(FritzCredentialsQrCodec.pairingCodePattern)) {
                layout.error = getString(R.string.fritz_pairing_code_invalid)
                return@setOnClickListener
            }
            // Dismissed before decrypting, so a well-formed but wrong code closes the dialog and
            // is reported on the status line.
            dialog.dismiss()
            val credentials = try {
                FritzCredentialsQrCodec.decrypt(payload, code, APP_SECRET)
            } catch (error: Exception) {
                // The codec reports a wrong code, another day's or a foreign QR code as invalid.
                val message = if (error is IllegalArgumentException) R.string.fritz_import_invalid else R.string.fritz_import_failed
                // An IllegalArgumentException means the code or payload does not match; any other
                // exception counts as a general import failure.
                return@setOnClickListener binding.fritzActionStatusText.setText(message)
            }
            // The decrypted credentials replace any saved ones, including their host and port.
            store.saveCredentials(credentials)
            // The success text is both the progress and the final text, so it stays shown after
            // the refresh finishes.
            refreshBudget(R.string.fritz_import_success, getString(R.string.fritz_import_success))
        }
    }

    /**
     * APP_SECRET is internal so the tests can build and read the same payloads.
     */
    companion object {
        /** The app secret that, with the pairing code, keys shared account QR codes. */
        internal const val APP_SECRET = "com.galtelio.smarthome/fritz-account-share"
    }
}
