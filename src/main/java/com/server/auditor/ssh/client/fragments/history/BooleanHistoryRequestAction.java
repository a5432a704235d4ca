/*
 * Adapts a Kotlin one-argument callback to HistoryFragment: it casts the result to Boolean, passes
 * it to onHistoryRequestResult and returns null.
 */
package com.server.auditor.ssh.client.fragments.history;

import kotlin.jvm.functions.Function1;

public final class BooleanHistoryRequestAction implements Function1 {
   public final HistoryFragment fragment;

   public BooleanHistoryRequestAction(HistoryFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object result) {
      this.fragment.onHistoryRequestResult((Boolean) result);
      return null;
   }
}
