package app.lifecycle

import androidx.appcompat.app.AppCompatActivity

/**
 * 目的：所有展示用的Activity都继承
 */
open class BaseActivity : AppCompatActivity()
