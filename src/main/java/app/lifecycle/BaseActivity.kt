package app.lifecycle

/**
 * 目的：所有展示用的Activity都继承
 */
open class BaseActivity : d.b.k.d()
