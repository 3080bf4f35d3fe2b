/*
 * Feedback contract: matching tests content against a Context, and handleFeedbackFunction acts on
 * that content.
 */
package com.zendemex.module.base.service

import android.content.Context

interface IDGFeedbackService {

    /**
     * 匹配处理事件
     */
    fun matching(context: Context, content: String): Boolean

    fun handleFeedbackFunction(context: Context, content: String)
}
