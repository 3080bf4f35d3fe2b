/*
 * Binding-based variant of the single-activity host. showFragment adds each fragment on top in
 * android.R.id.content and records it in a deque. Back handling pops both that deque and the
 * fragment back stack, and finishes the activity once the deque is empty.
 */
package com.zendemex.module.base.viewbinding

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import app.lifecycle.BaseFragment
import java.util.ArrayDeque

/**
 *Short description:支持单Activity跳转的Activity
 */
abstract class BaseSingleBindingActivity<VB : ViewBinding> : BaseBindingActivity<VB>() {
    /**
     * The head is the latest shown fragment, because push adds at the front.
     */
    private val mFragments = ArrayDeque<BaseFragment>()

    @JvmOverloads
    fun showFragment(target: BaseFragment, bundle: Bundle? = null) {
        target.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(android.R.id.content, target)
        mFragments.push(target)
        // The back stack entry is named with an empty string. commit is asynchronous, so the
        // fragment is not yet attached when showFragment returns.
        transaction.addToBackStack("")
        transaction.commit()
    }

    /**
     * This acts only on fragments recorded by showFragment. Each match pops one back stack entry
     * and finishes the activity when none remain.
     */
    fun doBack(fragment: BaseFragment?) {
        if (mFragments.contains(fragment)) {
            mFragments.remove(fragment)
            supportFragmentManager.popBackStack()
            if (mFragments.isEmpty()) {
                finish()
            }
        }
    }

    /**
     * 处理回退逻辑
     */
    public override fun onBackPressed() {
        if (mFragments.isNotEmpty()) {
            // If the top fragment returns true, it handled back itself and nothing is popped.
            val consumption = mFragments.first.onBackPressed()
            if (!consumption) {
                mFragments.removeFirst()
                super.onBackPressed()
                if (mFragments.isEmpty()) {
                    finish()
                }
            }
        } else {
            super.onBackPressed()
        }
    }
}
