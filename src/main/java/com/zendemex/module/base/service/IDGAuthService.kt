/*
 * Service contract holding a mutable, nullable uid and inheriting AutoInitializer.
 */
package com.zendemex.module.base.service

import com.zendemex.library.router.support.AutoInitializer

interface IDGAuthService : AutoInitializer {

    var uid: String?

}
