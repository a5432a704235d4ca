/*
 * Adapts a Kotlin one-argument callback to HistoryFragment: it casts the result to Boolean, passes
 * it to onClearHistoryResult and returns null.
 */
package com.server.auditor.ssh.client.fragments.history;

import kotlin.jvm.functions.Function1;

public final class BooleanClearHistoryAction implements Function1 {
   public final HistoryFragment fragment;

   public BooleanClearHistoryAction(HistoryFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object result) {
      this.fragment.onClearHistoryResult((Boolean) result);
      return null;
   }
}
