package com.zenlemex.jellaandroid.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Started services only: none is bound.
 */
abstract class BaseService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
