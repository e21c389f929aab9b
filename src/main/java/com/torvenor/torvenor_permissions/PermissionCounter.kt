/*
 * Stores a denial count for each permission name in one private preferences file.
 * hasReachedMaxDenials is true from the third increment on, and resetDenialCount clears the counts
 * of all permissions at once.
 */
package com.torvenor.torvenor_permissions

import android.content.Context

/**
 * Counts how many times each permission was denied, kept across runs in the app's SharedPreferences.
 */
object PermissionCounter {
    private const val PREFS_NAME = "torvenor_permission_denials"
    private const val MAX_DENIALS = 3

    fun incrementDenialCount(ctx: Context, permission: String) {
        val prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A permission not seen before starts from 0, so its first denial stores 1.
        prefs.edit().putInt(permission, prefs.getInt(permission, 0) + 1).apply()
    }

    fun hasReachedMaxDenials(ctx: Context, permission: String): Boolean =
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(permission, 0) >= MAX_DENIALS

    fun resetDenialCount(ctx: Context) {
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
