/*
 * Drives a backup-and-sync settings screen that signs the user in with Google, makes sure Drive
 * access is granted, runs a sync behind a progress dialog and shows the outcome and last sync
 * time. `account` (null means signed out) and `syncDialog` (a showing dialog means a sync is
 * running) are shared state that every flow reads. `onCreate` restores a saved account, or local
 * mode, and wires the clicks. Taps and the auto-backup switch go through `checkPermissionAndSync`,
 * which may detour through `signIn` or a scope request; `onActivityResult` resumes the flow when
 * those return. `syncCallback` reports progress and the result, and the companion helpers fill the
 * last-sync label from preferences or from the Drive file's modified time fetched on a background
 * pool.
 */
package app.todolist.backup

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.adapter.ItemHolder
import app.analytics.EventTracker
import app.analytics.SyncAnalytics
import app.dialog.DialogHelper.DialogBuilder.DialogListener
import app.drivesync.DriveService
import app.drivesync.GoogleSignInHelper
import app.drivesync.SignInCallback
import app.threads.ThreadPools
import app.todolist.MainApplication
import app.todolist.activity.BaseActivity
import app.todolist.sync.HomeListener
import app.todolist.sync.SyncHelper
import app.todolist.sync.SyncResult
import app.todolist.util.PreferenceStore
import app.todolist.util.DialogHelper
import utils.LocaleUtils
import app.todolist.util.NetworkUtils
import app.todolist.util.ViewUtils

import com.lorberio.libbase.activity.PermissionsActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException

import popup.PopupBuilder

import java.text.SimpleDateFormat
import java.util.Locale

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R

/**
 * Screen state lives in plain fields, so it is lost whenever the activity is recreated; `onCreate`
 * rebuilds it from the last signed-in account.
 */
class BackupMainSettingActivity : BaseActivity() {
    /**
     * Null means signed out; `checkPermissionAndSync`, `signIn` triggers, the switch listener and
     * the sign-out menu item all branch on it.
     */
    var account: GoogleSignInAccount? = null
    /**
     * Kept after dismissal, so busy checks must also test `isShowing`, not just non-null.
     */
    var syncDialog: AlertDialog? = null
    /**
     * Records whether the current sign-in came from the retry dialog, so the result handler can
     * log the extra retry events.
     */
    var forceSignIn = false
    val popupMenu = PopupBuilder()
    /**
     * True only when opened from the "page_mine" page; the first window focus then starts sign-in
     * automatically.
     */
    var firstFocus = true

    /**
     * Built with the default locale at construction and shared by all last-sync labels.
     */
    val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())

    // Request codes: 20011 sign-in, 20014 Drive scope after sign-in, 20015 Drive scope before sync
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored here, so the sign-in helper only sees its own results.
        if (requestCode == 20011 || requestCode == 20014 || requestCode == 20015) {
            GoogleSignInHelper.handleSignInResult(requestCode, data, object : SignInCallback {
                override fun onSuccess(account: GoogleSignInAccount) {
                    // The UI is updated only once the account also has Drive scope; an account
                    // without it still reaches the analytics branch below, which asks for the
                    // scope.
                    if (GoogleSignInHelper.hasDriveScope(account)) {
                        DriveService.switchAccount(account)
                        this@BackupMainSettingActivity.account = account
                        setLoginViewsEnabled(true)
                        pageLayer.bindTextById(R.id.tv_backup_title_sub, this@BackupMainSettingActivity.account!!.email)
                        // The switch reflects the stored preference only now that `account` is
                        // set; before sign-in it is forced off.
                        pageLayer.setCheckedById(R.id.auto_backup_switch, this@BackupMainSettingActivity.account != null && PreferenceStore.isAutoBackupEnable())

                        // The success toast appears only for a fresh sign-in (20011), not after a
                        // scope grant.
                        if (requestCode == 20011) {
                            runOnUiThread { ViewUtils.showToast(this@BackupMainSettingActivity, R.string.log_in_success_sync) }
                        }
                    }

                    when (requestCode) {
                        20011 -> {
                            SyncAnalytics.onSigninReqOk()
                            if (forceSignIn) {
                                SyncAnalytics.onSigninReqFailRetryOk()
                            }

                            // Sign-in succeeded but Drive was not granted, so the Drive scope is
                            // requested under 20014 and this callback runs again with the new
                            // result.
                            if (!GoogleSignInHelper.hasDriveScope(account)) {
                                SyncAnalytics.onSigninReqOkNoDrive()
                                GoogleSignInHelper.requestScopes(this@BackupMainSettingActivity, account, 20014)
                            } else {
                                SyncAnalytics.onLoginOk()
                                SyncAnalytics.onSigninReqOkWithDrive()
                            }
                        }

                        20014 -> {
                            if (GoogleSignInHelper.hasDriveScope(account)) {
                                SyncAnalytics.onLoginOk()
                                SyncAnalytics.onSigninReqOkNoDriveReqOk()
                            } else {
                                SyncAnalytics.onSigninReqOkNoDriveReqFail(-2)
                            }
                        }

                        // A scope grant that started from a sync attempt resumes that sync
                        // automatically once Drive scope is present.
                        20015 -> {
                            if (GoogleSignInHelper.hasDriveScope(account)) {
                                SyncAnalytics.onSyncLoginNoDriveReqOk()
                                checkPermissionAndSync()
                            } else {
                                SyncAnalytics.onSyncLoginNoDriveReqFail(-2)
                            }
                        }
                    }
                }

                // Every failure path ends by clearing `account` and resetting the views on the UI
                // thread, so the screen never shows a stale login.
                override fun onFailure(e: Exception) {
                    if (e is ApiException) {
                        val statusCode = e.statusCode
                        SyncAnalytics.onSigninReqFail(statusCode)
                        if (forceSignIn) {
                            SyncAnalytics.onSigninReqFailRetryFail(statusCode)
                        }

                        // Only these two status codes offer the retry dialog; any other code falls
                        // through to the plain failure toast below.
                        if (statusCode == 7 || statusCode == 8) {
                            SyncAnalytics.onSigninReqFailRetryShow()
                            DialogHelper.createConfirmDialogBuilder(this@BackupMainSettingActivity)
                                    .setTitleRes(R.string.login_retry_title)
                                    .setCancelTextRes(R.string.general_cancel)
                                    .setConfirmTextRes(R.string.general_retry)
                                    .setListener(object : DialogListener() {
                                        override fun onButtonClicked(dialog: AlertDialog, holder: ItemHolder, which: Int) {
                                            // Index 0 is treated as the confirm ("retry") button,
                                            // which restarts sign-in with `forceSignIn` set to
                                            // true.
                                            if (which == 0) {
                                                SyncAnalytics.onSigninReqFailRetryClick()
                                                signIn(true)
                                            }
                                        }
                                    })
                                    .show()
                        }
                    } else {
                        if (forceSignIn) {
                            SyncAnalytics.onSigninReqFailRetryFail(null)
                        }

                        SyncAnalytics.onSigninReqFail(null)
                    }
                    // The reset is posted to the UI thread because the callback is not guaranteed
                    // to run on it.
                    runOnUiThread {
                        this@BackupMainSettingActivity.account = null
                        setLoginViewsEnabled(false)
                        pageLayer.setTextResById(R.id.tv_backup_title_sub, R.string.tap_to_login)
                        pageLayer.setCheckedById(R.id.auto_backup_switch, false)
                        ViewUtils.showToast(this@BackupMainSettingActivity, R.string.log_in_fail)
                    }
                }
            })
        }
    }

    /**
     * Receives progress and completion from `SyncHelper`; the dialog it updates is the one
     * `checkPermissionAndSync` or `startSync` stored in `syncDialog`.
     */
    val syncCallback: HomeListener = object : HomeListener {
        override fun onSyncProgress(percent: Int) {
            if (syncDialog != null) {
                // The percent label is looked up on every update, and a null view is tolerated;
                // for example, 42 becomes "42%".
                val textView: TextView? = syncDialog!!.findViewById(R.id.progressPercent)
                textView?.text = String.format("%d%%", percent)
            }
        }

        // Picks a title, an optional description and a pair of button labels from the result, then
        // shows one confirm dialog; a zero resource id means that part is left out.
        override fun onSyncFinish(result: SyncResult?) {
            DialogHelper.dismissDialogSafely(this@BackupMainSettingActivity, syncDialog)
            var desc = 0
            // A null result counts as a failure and ends in the generic failed branch, with an
            // empty error string.
            val success = result != null && result.isSuccess()
            var failRetry = false
            var failReport = false
            val error = result?.message ?: ""
            var confirmText: Int
            var title = 0
            var cancelText = R.string.general_cancel
            confirmText = R.string.general_retry
            if (success) {
                title = R.string.synced_success
                cancelText = 0
                confirmText = R.string.general_got_it

                this@BackupMainSettingActivity.postLastSyncUpdate()
            } else if (result != null && (result.isTimeout() || result.isCancelled())) {
                failRetry = true
                title = R.string.synced_failed_timeout
                desc = R.string.synced_failed_timeout_desc
                SyncAnalytics.onSyncManualFailDlFetchFail()
            } else {
                title = R.string.synced_failed
                if (!error.isBlank()) {
                    // A quota-full error is recognised only when the message contains both
                    // "storageQuotaExceeded" and "403"; it gets a single "got it" button and no
                    // retry.
                    val full = error.contains("storageQuotaExceeded") && error.contains("403")
                    if (!full) {
                        // Any other non-blank error allows a report option, but only if the device
                        // can send email.
                        failReport = canSendEmail(this@BackupMainSettingActivity)
                    } else {
                        SyncAnalytics.onSyncManualFailDlFull()
                        title = R.string.google_drive_full
                        cancelText = 0
                        confirmText = R.string.general_got_it
                    }
                }

                // Still true for generic failures, including blank errors, because only the quota
                // branch replaces the title; those cases get retry and possibly "report" as the
                // second button.
                if ( title == R.string.synced_failed ) {
                    failRetry = true
                    SyncAnalytics.onSyncManualFailDlTotal()
                    if (failReport) {
                        cancelText = R.string.general_report
                    }
                }
            }
            // Showing a dialog on a finishing or destroyed activity would fail, so the result
            // dialog is skipped then, although the progress dialog was already dismissed.
            if (!this@BackupMainSettingActivity.isFinishing && !this@BackupMainSettingActivity.isDestroyed) {
                val finalError = error
                val finalCancelText = cancelText
                val finalConfirmText = confirmText
                val finalFailRetry = failRetry
                val finalFailReport = failReport
                val builder = DialogHelper.createConfirmDialogBuilder(this@BackupMainSettingActivity)
                // With no description, the title resource is shown as the message body instead of
                // as a heading.
                if (desc != 0) {
                    builder.setTitleRes(title).setMessageRes(desc)
                } else {
                    builder.setMessageRes(title)
                }

                builder.setCancelTextRes(finalCancelText).setConfirmTextRes(finalConfirmText)
                        .setListener(object : DialogListener() {
                            override fun onButtonClicked(dialog: AlertDialog, holder: ItemHolder, which: Int) {
                                // Index 0 pairs with the confirm label (retry when allowed); index
                                // 1 pairs with the cancel label, which reads "report" when
                                // reporting is possible.
                                if (which == 0) {
                                    if (finalFailRetry) {
                                        this@BackupMainSettingActivity.checkPermissionAndSync()
                                    }
                                } else if (1 == which) {
                                    if (finalFailReport) {
                                        sendFeedbackEmail(this@BackupMainSettingActivity, "SyncFail", finalError + "\n" + this@BackupMainSettingActivity.getString(R.string.sync_user_tip))
                                    }
                                }
                            }
                        })
                        .show()
            }
        }

        override fun onSyncStart() {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup_main_setting)
        setToolbarTitleRes(R.string.account_sync)
        // Must run before any focus change, because `onWindowFocusChanged` reads this flag on the
        // first focus.
        firstFocus = isFromPage(this, "page_mine")
        this.pageLayer.setOnClickListenerForIds(View.OnClickListener { view: View -> this.onMenuClick(view) }, R.id.v_backup_data, R.id.v_backup_reminder, R.id.v_backup_login, R.id.v_auto_backup, R.id.account_more)

        // Local mode skips Google entirely and enables the views with a fixed label, leaving
        // `account` null.
        if (SyncHelper.isLocalMode()) {
            setLoginViewsEnabled(true)
            pageLayer.bindTextById(R.id.tv_backup_title_sub, "debug account")
        } else {
            val account = GoogleSignInHelper.getLastSignedInAccount(this)
            if (GoogleSignInHelper.isValidAccount(account)) {
                this.account = account
                DriveService.switchAccount(this.account!!)
                setLoginViewsEnabled(true)
                this.pageLayer.bindTextById(R.id.tv_backup_title_sub, account!!.email)
            } else {
                setLoginViewsEnabled(false)
                this.pageLayer.setTextResById(R.id.tv_backup_title_sub, R.string.tap_to_login)
            }
        }

        postLastSyncUpdate()

        // The switch shows on only when signed in and the stored preference is set.
        val autoBackupOn = this.account != null && PreferenceStore.isAutoBackupEnable()
        this.pageLayer.setCheckedById(R.id.auto_backup_switch, autoBackupOn)
        this.pageLayer.setOnCheckedChangeListenerById(R.id.auto_backup_switch, object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Turning the switch with no account flips it back off and starts sign-in, so the
                // preference is not saved in that case.
                if (account == null) {
                    pageLayer.setCheckedById(R.id.auto_backup_switch, false)
                    signIn()
                    return
                }
                // Turning the switch on also starts a sync unless one is already showing its
                // dialog; turning it off just stores the preference.
                val syncing = syncDialog != null && syncDialog!!.isShowing
                if (!syncing && isChecked) {
                    checkPermissionAndSync()
                }
                PreferenceStore.setAutoBackupEnable(isChecked)
                EventTracker.getInstance().logEvent(if (isChecked) "setting_sync_auto_switchon" else "setting_sync_auto_switchoff")
            }
        })
        SyncAnalytics.onPageShow()
    }

    /**
     * The reminder and auto-backup rows are registered for clicks but have no case here, so
     * tapping them does nothing; the switch has its own listener.
     */
    fun onMenuClick(view: View) {
        when (view.id) {
            R.id.v_backup_data -> {
                checkPermissionAndSync()
            }

            R.id.v_backup_login -> if (account == null) {
                signIn()
                EventTracker.getInstance().logEvent("setting_sync_login_click")
            }

            // The popup's sign-out item is enabled only when `account` is non-null.
            R.id.account_more -> {
                popupMenu.inflate(this, R.layout.account_more_layout)
                        .anchorTo(this.pageLayer.findView(R.id.account_more_indicate))
                        .setItems(intArrayOf(R.id.sign_out), booleanArrayOf(account != null))
                        .setClickListener({ v: View -> this.onAccountMoreClick(v) }, R.id.sign_out)
                        .setYOffset(-100000)
                        .show()
            }
        }
    }

    private fun onAccountMoreClick(v: View) {
        if (v.id == R.id.sign_out) {
            popupMenu.dismiss()
            GoogleSignInHelper.showSignOutDialog(this, object : DialogListener() {
                override fun onButtonClicked(dialog: AlertDialog, holder: ItemHolder, which: Int) {
                    // On confirm, the local state and labels are cleared; the sign-out itself is
                    // left to `GoogleSignInHelper`.
                    if (which == 0) {
                        setLoginViewsEnabled(false)
                        this@BackupMainSettingActivity.account = null
                        this@BackupMainSettingActivity.pageLayer.setTextResById(R.id.tv_backup_title_sub, R.string.click_to_login)
                    }
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        if (account == null) {
            EventTracker.getInstance().logEvent("setting_sync_show_withoutaccount")
        } else {
            EventTracker.getInstance().logEvent("setting_sync_show_withaccount")
        }
        EventTracker.getInstance().logEvent("setting_sync_show_total")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs at most once per activity instance, because the flag is cleared before any sign-in
        // starts.
        if (hasFocus && firstFocus) {
            firstFocus = false
            if (account == null) {
                signIn()
            }
        }
    }

    /**
     * Local mode needs file access (all-files access on API 30+); online sync needs a
     * signed-in account with Drive scope and a usable network.
     */
    fun checkPermissionAndSync() {
        if (SyncHelper.isLocalMode()) {
            // On API 30+ the app needs all-files access; without it, the user is sent to the
            // system settings page and no sync starts, so they must tap again after granting.
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    startSync()
                } else {
                    startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
                }
            } else {
                // Below API 30 the runtime read/write permission is requested, and the lambda runs
                // the sync after it is granted.
                requestPermission(this, PermissionsActivity.AndroidPermissionType.OTHER_READ_WRITE) {
                    startSync()
                }
            }
            return
        }

        // Checks run in this order: account, busy dialog, Drive scope, then network; each failing
        // step returns before the progress dialog is created.
        if (account == null) {
            signIn()
            return
        }

        if (syncDialog != null && syncDialog!!.isShowing) {
            return
        }

        // The missing scope is requested under 20015, and `onActivityResult` calls this method
        // again once it is granted.
        if (!GoogleSignInHelper.hasDriveScope(account)) {
            SyncAnalytics.onSyncLoginNoDrive()
            GoogleSignInHelper.requestScopes(this, account, 20015)
            return
        }

        SyncAnalytics.onSyncLoginWithDrive()
        SyncAnalytics.onSyncOk()
        EventTracker.getInstance().logEvent("setting_sync_syncrecord_click")
        if (!NetworkUtils.canUseNetwork(this)) {
            ViewUtils.showToast(this, R.string.network_error_and_check)
            SyncAnalytics.onSyncOkNoNetwork()
            return
        }

        SyncAnalytics.onSyncOkNetwork()
        // The dialog is made non-cancelable so the user cannot leave it while the sync callback is
        // still expected to update and dismiss it.
        syncDialog = DialogHelper.showPercentProgressDialog(this, getString(R.string.syncing_data))
        syncDialog!!.setCancelable(false)
        SyncHelper.getInstance().startSync(this, false, syncCallback)
    }

    /**
     * Local-mode entry point: no account, scope or network checks, only the busy guard before the
     * same progress dialog and sync call.
     */
    fun startSync() {
        if (syncDialog != null && syncDialog!!.isShowing) {
            return
        }

        EventTracker.getInstance().logEvent("setting_sync_syncrecord_click")
        syncDialog = DialogHelper.showPercentProgressDialog(this, getString(R.string.syncing_data))
        syncDialog!!.setCancelable(false)
        SyncHelper.getInstance().startSync(this, false, syncCallback)
    }

    /**
     * Before the Google flow starts, a package/signature check can block sign-in and offer a store
     * download instead.
     */
    fun signIn(forceSignIn: Boolean = false) {
        if (MainApplication.getInstance().isTodolistPackage
                && LocaleUtils.isSignatureMismatch()) {
            SyncAnalytics.onSigninMismatchShow()
            DialogHelper.createConfirmDialogBuilder(this)
                    .setTitleRes(R.string.log_in_fail)
                    .setMessageRes(R.string.login_missmatch_text)
                    .setCancelTextRes(R.string.general_cancel)
                    .setConfirmTextRes(R.string.general_download)
                    .setOnKeyListener(DialogInterface.OnKeyListener { `object`: DialogInterface?, i: Int, keyEvent: KeyEvent? ->
                        if (i == KeyEvent.KEYCODE_BACK) {
                            SyncAnalytics.onSigninMismatchClose()
                            return@OnKeyListener true
                        }
                        false
                    })
                    .setListener(object : DialogListener() {
                        override fun onButtonClicked(dialog: AlertDialog, holder: ItemHolder, which: Int) {
                            if (which == 0) {
                                SyncAnalytics.onSigninMismatchDownload()
                                val id = "id=$packageName&referrer=utm_source%3Dmismatch%26utm_campaign%u-offid"
                                try {
                                    // The store app is tried first; if launching it throws, the
                                    // same query is opened as a web link, and a second failure is
                                    // silently ignored.
                                    var uri = Uri.parse("market://details?$id")
                                    val intent = Intent(Intent.ACTION_VIEW, uri)
                                    intent.setPackage("com.android.vending")
                                    startActivity(intent)
                                } catch (ignored: Exception) {
                                    try {
                                        val uri = Uri.parse("https://play.google.com/store/apps/details?$id")
                                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                                    } catch (ignored2: Exception) {
                                    }
                                }
                            } else {
                                SyncAnalytics.onSigninMismatchClose()
                            }
                        }
                    })
                    .show()

            return
        }

        // Stored for the result handler, which logs the retry-specific events when it is true.
        this.forceSignIn = forceSignIn
        GoogleSignInHelper.startSignIn(this, 20011)
        SyncAnalytics.onSigninStart()
    }
    
    /**
     * Posted to the UI thread because it is also reached from `syncCallback`.
     */
    fun postLastSyncUpdate() {
        runOnUiThread { refreshLastSyncTime(this@BackupMainSettingActivity) }
    }

    /**
     * Does nothing when offline or without a valid account; otherwise the Drive query runs on the
     * sync pool, never on the UI thread.
     */
    fun fetchModifiedTimeAsync() {
        if (NetworkUtils.canUseNetwork(this) && GoogleSignInHelper.isValidAccount(this.account)) {
            ThreadPools.getSyncDrivePool().execute { fetchModifiedTimeSync(this) }
        }
    }
    
    /**
     * Only the labels and the "more" button change; the click listeners stay active, and
     * `checkPermissionAndSync` handles a missing login.
     */
    fun setLoginViewsEnabled(enabled: Boolean) {
        this.pageLayer.setEnabledById(R.id.tv_backup_data_title, enabled)
        this.pageLayer.setEnabledById(R.id.tv_backup_data_title_sub, enabled)
        this.pageLayer.setEnabledById(R.id.tv_backup_reminder_title, enabled)
        this.pageLayer.setEnabledById(R.id.tv_auto_backup_title, enabled)
        this.pageLayer.setEnabledById(R.id.tv_auto_backup_sub, enabled)
        pageLayer.setVisibleById(R.id.account_more, enabled)
    }

    /**
     * Static helpers that take the activity explicitly, so the background Drive fetch only needs
     * an activity reference.
     */
    companion object {

        private fun refreshLastSyncTime(activity: BackupMainSettingActivity) {
            val lastBackupTime = PreferenceStore.getLastBackupTime()
            if (SyncHelper.isLocalMode()) {
                // A stored time of 0 means no backup has been recorded, and the label is left
                // unchanged.
                if (0L != lastBackupTime) {
                    activity.pageLayer.bindTextById(R.id.tv_backup_data_title_sub, activity.getString(R.string.last_sync_time, activity.dateFormat.format(lastBackupTime)))
                }
            } else {
                // Online, a missing local time triggers a one-time Drive lookup, skipped once
                // `isLastBackupChecked` is set after a successful fetch.
                if (0L != lastBackupTime) {
                    activity.pageLayer.bindTextById(R.id.tv_backup_data_title_sub, activity.getString(R.string.last_sync_time, activity.dateFormat.format(lastBackupTime)))
                } else if (activity.account != null && !PreferenceStore.isLastBackupChecked()) {
                    activity.fetchModifiedTimeAsync()
                }
            }
        }

        /**
         * Runs on the sync pool; any exception is only printed, so the label simply stays as it
         * was.
         */
        private fun fetchModifiedTimeSync(activity: BackupMainSettingActivity) {
            try {
                // A null config file means nothing has been backed up yet, so no time is stored
                // and the check flag stays unset.
                val driveFile = SyncHelper.queryConfigDriveFile() ?: return

                // The time-zone shift is multiplied by 60 × 1000, treating it as minutes; for
                // example, value 1,000,000 with shift 60 gives 1,000,000 + 3,600,000 = 4,600,000
                // ms.
                val timestamp = driveFile.modifiedTime.value + driveFile.modifiedTime.timeZoneShift * 60 * 1000L
                // Only a positive result is saved, marked as checked and shown; a zero or negative
                // sum leaves the preferences untouched, so a later visit retries.
                if (timestamp > 0) {
                    PreferenceStore.setLastBackupTime(timestamp)
                    PreferenceStore.setLastBackupChecked(true)
                    activity.runOnUiThread { showLastSyncTime(activity, timestamp) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Uses the same format string as `refreshLastSyncTime`, so fetched and stored times look
         * identical.
         */
        private fun showLastSyncTime(activity: BackupMainSettingActivity, timestamp: Long) {
            activity.pageLayer.bindTextById(R.id.tv_backup_data_title_sub, activity.getString(R.string.last_sync_time, activity.dateFormat.format(timestamp)))
        }
    }
}
