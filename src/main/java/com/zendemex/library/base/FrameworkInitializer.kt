/*
 * Sets up FrameworkFacade from a ContentProvider, whose onCreate Android runs before
 * Application.onCreate. This registers the activity lifecycle callbacks with the default
 * AppComponents.Builder() settings, without the host app calling initialize itself.
 */
package com.zendemex.library.base

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import app.lifecycle.AppComponents

class FrameworkInitializer : ContentProvider() {

    override fun onCreate(): Boolean {
        // With a null context nothing is set up and onCreate returns false.
        context?.run {
            // Skipped when FrameworkFacade already has its components, so an earlier initialize
            // call keeps its own config instead of the defaults.
            if (!FrameworkFacade.isSetUp) {
                FrameworkFacade.initialize(
                    this,
                    AppComponents.Builder().build()
                )
            }
        }

        // provider 没有context则表示创建失败
        return context != null
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        TODO("Not yet implemented")
    }

    override fun getType(uri: Uri): String? {
        TODO("Not yet implemented")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        TODO("Not yet implemented")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        TODO("Not yet implemented")
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        TODO("Not yet implemented")
    }
}
