/*
 * Subclasses the push SDK's JCommonService and overrides nothing, so it keeps the base behaviour.
 */
package com.solnevik.palm.jpush

import cn.jpush.android.service.JCommonService

class JPushService : JCommonService() {
}
