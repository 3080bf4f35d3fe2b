/*
 * Lets one activity host a stack of BaseFragment pages added over android.R.id.content. mFragments
 * mirrors the fragment back stack, so back navigation asks the top page first and the activity
 * finishes once the stack is empty.
 */
package com.zendemex.module.base

import android.os.Bundle

import androidx.viewbinding.ViewBinding

import app.lifecycle.BaseFragment
import com.zendemex.module.base.viewbinding.BaseBindingActivity

import java.util.ArrayDeque

/**
 * Desc: base single Activity
 *
 */
abstract class BaseSingleActivity<VB: ViewBinding> : BaseBindingActivity<VB>() {

    private val mFragments = ArrayDeque<BaseFragment>()

    fun doBack(fragment: BaseFragment) {
        if (mFragments.contains(fragment)) {
            mFragments.remove(fragment)
            supportFragmentManager.popBackStack()
            if (mFragments.isEmpty()) {
                finish()
            }
        }
    }

    override fun onBackPressed() {
        if (!mFragments.isEmpty()) {
            // push adds at the head, so first is the newest page. After showing A then B, back
            // asks B; if B returns false it is removed and the back stack pops, leaving A.
            if (!mFragments.first.onBackPressed()) {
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

    @JvmOverloads
    fun showFragment(target: BaseFragment, args: Bundle? = null) {
        target.arguments = args
        supportFragmentManager.beginTransaction().also {
            it.add(android.R.id.content, target)
            mFragments.push(target)
            it.addToBackStack("")
        }.commit()
    }
}
