/*
 * Base activity that inflates its view binding from the generic type argument, then runs setup
 * hooks in a fixed order. That order is initData if isInitDataFirst is true, setContentView,
 * initView, initListener, initObserve, and last initData if it did not run first.
 */
package com.zendemex.module.base.viewbinding

import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import app.lifecycle.BaseActivity

/**
 *Short description:BaseActivity
 */
abstract class BaseBindingActivity<VB : ViewBinding> : BaseActivity() {

    /**
     * Holds the Bundle from onCreate so the hooks can read it. It is null on a fresh launch.
     */
    var mSavedInstanceState: Bundle? = null
    lateinit var mBinding: VB

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mSavedInstanceState = savedInstanceState
        // mBinding is lateinit, so it is set before any hook runs. initData may run before
        // setContentView but can still read it.
        mBinding = ViewBindingUtil.inflateWithGeneric(this, layoutInflater)

        // isInitDataFirst is called twice. It must return the same value both times, or initData
        // runs zero or two times.
        if (isInitDataFirst()) {
            initData()
        }
        setContentView(mBinding.root)
        initView()
        initListener()
        initObserve()
        if (!isInitDataFirst()) {
            initData()
        }
    }

    /**
     * 如果需要在页面初始化之前初始化一些数据
     * return <[
     * true 是，默认
     * false 否
     * ]>
     */
    open fun isInitDataFirst(): Boolean {
        return true
    }

    /**
     * 初始化数据数据
     */
    open fun initData() {}

    open fun initView() {}

    open fun initListener() {}

    open fun initObserve() {}

}
