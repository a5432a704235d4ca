/*
 * Adapts a Kotlin one-argument callback to HistoryFragment: it passes the id array captured at
 * construction and the result cast to Boolean to onDeleteItemsResult, then returns null.
 */
package com.server.auditor.ssh.client.fragments.history;

import kotlin.jvm.functions.Function1;

public final class LongArrayBooleanAction implements Function1 {
   public final HistoryFragment fragment;
   public final long[] ids;

   public LongArrayBooleanAction(HistoryFragment fragment, long[] ids) {
      this.fragment = fragment;
      this.ids = ids;
   }

   @Override
   public final Object invoke(Object result) {
      this.fragment.onDeleteItemsResult(this.ids, (Boolean) result);
      return null;
   }
}
