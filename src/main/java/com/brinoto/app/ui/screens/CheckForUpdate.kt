package com.brinoto.app.ui.screens

import android.content.Context

import com.brinoto.app.data.update.UpdateChecker

/** Background update check run from the Nav screen. */
internal suspend fun checkForUpdate(context: Context) {
    // Runs in the caller's coroutine; no dispatcher switch happens here.
    UpdateChecker.checkAndMaybeInstall(context)
}
