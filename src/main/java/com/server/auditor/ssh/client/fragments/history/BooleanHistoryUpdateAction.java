/*
 * Adapts a Kotlin one-argument callback to HistoryFragment: it casts the result to Boolean, passes
 * it to onHistoryUpdateResult and returns null.
 */
package com.server.auditor.ssh.client.fragments.history;

import kotlin.jvm.functions.Function1;

public final class BooleanHistoryUpdateAction implements Function1 {
   public final HistoryFragment fragment;

   public BooleanHistoryUpdateAction(HistoryFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object result) {
      this.fragment.onHistoryUpdateResult((Boolean) result);
      return null;
   }
}
