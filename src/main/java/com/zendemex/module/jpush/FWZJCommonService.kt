package com.zendemex.module.jpush

import cn.jpush.android.service.JCommonService

/**
 * 通用服务
 */
class FWZJCommonService : JCommonService()
