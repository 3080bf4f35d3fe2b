/*
 * Carries the settings of a bridge dialog request: icon, title, content, separator, buttons,
 * header spacing, mask and sizing. Every field is public. All are nullable except buttons and
 * maskClosable, so a value the request leaves out stays null for the consumer to default.
 */
package com.zendemex.module.uikit.bean

import androidx.annotation.Keep

import com.zendemex.library.uikit.dialog.DGDialogConfig

@Keep
class BridgeDialogReq {
    //icon
    var icon: String? = null
    var iconWidth: Double? = null
    var iconHeight: Double? = null
    var width: Double? = null

    //title
    var title: String? = null
    var titleColor: String? = null

    //content
    var content: String? = null
    var contentColor: String? = null
    var contentTopOffset: Double? = null

    //separator
    var separatorColor: String? = null

    //buttons
    lateinit var buttons: Array<DGDialogConfig.Button>
    /**
     * Reading buttons before it is assigned throws UninitializedPropertyAccessException, because
     * it is lateinit.
     */
    var buttonHeight: Double? = null


    //header
    var headerPaddingTop: Double? = null
    var headerPaddingBottom: Double? = null
    var headerPaddingLeft: Double? = null
    var headerPaddingRight: Double? = null
    var iconTextSpacing: Double? = null
    var titleContentSpacing: Double? = null
    var cornerRadius: Double? = null
    var backgroundColor: String? = null
    var maskColor: String? = null
    var maxHeight: Double? = null
    var zIndex: Double? = null
    /**
     * Unlike the other fields, this has a non-null default of false, so an absent value is never
     * null.
     */
    var maskClosable: Boolean = false
}
