/*
 * Carries a reply's own errcode and errmsg as a BizException with no cause.
 */
package com.zendemex.module.network

import com.zendemex.module.network.biz.BizResult

class ServerCodeNoSuccessException(bean: BizResult<*>) : BizException(bean.errcode, bean.errmsg, null)
