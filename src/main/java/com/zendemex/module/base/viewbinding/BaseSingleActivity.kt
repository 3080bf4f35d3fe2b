/*
 * Hosts pages as fragments in android.R.id.content and mirrors the fragment back stack with its
 * own deque, so that a back press goes to the top fragment first. replaceFragment and addFragment
 * push onto both stacks. doBack and onBackPressed pop from both, and the activity finishes once
 * the deque is empty.
 */
package com.zendemex.module.base.viewbinding

import android.os.Bundle
import app.lifecycle.BaseActivity
import app.lifecycle.BaseFragment
import java.util.ArrayDeque

/**
 *Short description:支持单Activity跳转的Activity
 */
open class BaseSingleActivity : BaseActivity() {
    /**
     * The head of the deque is the most recently shown fragment, since push adds at the front and
     * first reads from there.
     */
    private val mFragments = ArrayDeque<BaseFragment>()

    @JvmOverloads
    fun replaceFragment(target: BaseFragment, bundle: Bundle? = null) {
        // This overwrites any existing arguments, and sets them to null when no bundle is passed.
        target.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        // replace removes the fragments currently in the container, where addFragment stacks over
        // them. Both add a back stack entry, so popping brings back the previous state.
        transaction.replace(android.R.id.content, target)
        mFragments.push(target)
        transaction.addToBackStack(null)
        // If the synchronous commit throws, the same transaction is committed asynchronously
        // instead.
        try {
            transaction.commitNowAllowingStateLoss()
        } catch (_: Exception) {
            transaction.commitAllowingStateLoss()
        }
    }

    @JvmOverloads
    fun addFragment(target: BaseFragment, bundle: Bundle? = null) {
        target.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(android.R.id.content, target)
        mFragments.push(target)
        transaction.addToBackStack(null)
        try {
            transaction.commitNowAllowingStateLoss()
        } catch (_: Exception) {
            transaction.commitAllowingStateLoss()
        }
    }


    fun doBack(fragment: BaseFragment?) {
        // Fragments not in the deque, including null, are ignored.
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
            // A true result means the top fragment handled back itself, and both stacks stay as
            // they are.
            val consumption = mFragments.first.onBackPressed()
            if (!consumption) {
                // Otherwise the fragment leaves the deque and the default handler pops the back
                // stack. With one fragment shown, a single back press empties the deque and
                // finishes the activity.
                mFragments.removeFirst()
                super.onBackPressed()
                if (mFragments.isEmpty()) {
                    finish()
                }
            }
        } else {
            // With no tracked fragment, the default back handling applies.
            super.onBackPressed()
        }
    }
}
