/*
 * Declares the pay module's provider, adding nothing to the base provider's behaviour.
 */
package com.zendemex.module.pay

import com.zendemex.library.router.annotation.ModuleAppAnno
import com.zendemex.module.base.BaseModuleProvider

@ModuleAppAnno
class DGPayModuleProvider : BaseModuleProvider()
