package com.server.auditor.ssh.client.utils

import java.util.Locale

/** Seconds as mm:ss; minutes past 59 stay minutes (75 minutes is "75:00"). */
fun Int.formatAsMmSs(): String = String.format(Locale.US, "%02d:%02d", this / 60, this % 60)
