package app.lifecycle

import androidx.lifecycle.ViewModel

/**
 * 目的：ViewModel (MVVM 中的 VM) 基类
 */
open class AppViewModel : ViewModel()
