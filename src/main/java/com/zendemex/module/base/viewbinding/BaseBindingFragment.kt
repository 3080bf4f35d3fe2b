/*
 * Base fragment that inflates its view binding from the generic type argument in onCreateView. It
 * runs initData before or after initView depending on isInitDataFirst, and drops the binding in
 * onDestroyView.
 */
package com.zendemex.module.base.viewbinding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.lifecycle.BaseFragment

/**
 *Short description:BaseFragment
 */
abstract class BaseBindingFragment<VB : ViewBinding> : BaseFragment() {
    private var _binding: VB? = null


    // This property is only valid between onCreateView and
    // onDestroyView.
    val binding get() = _binding!!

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
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // When initData runs here, _binding is still null, so reading binding inside initData
        // throws through the !! operator.
        if (isInitDataFirst()) {
            initData()
        }

        // attachToParent is false because the returned root is attached to the container by the
        // fragment manager.
        _binding = ViewBindingUtil.inflateWithGeneric(this, layoutInflater, container, false)
        initView()
        if (!isInitDataFirst()) {
            initData()
        }
        return binding.root

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree reference. Until the next onCreateView, any read of binding
        // throws.
        _binding = null
    }

    open fun pullFragment() {
        mActivity.onBackPressed()
    }
}
