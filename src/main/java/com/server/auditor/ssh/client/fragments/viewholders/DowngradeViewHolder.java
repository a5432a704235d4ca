/*
 * Shows the downgrade row of the plan list and forwards each press of its button to a callback
 * that the caller supplies. The callback is stored at construction and invoked with no arguments
 * from the static click handler. The plan item passed to bind is never read, so the row looks the
 * same for every plan.
 */
package com.server.auditor.ssh.client.fragments.viewholders;

import android.view.View;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.databinding.DowngradeBinding;
import com.server.auditor.ssh.client.plans.PlanItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DowngradeViewHolder extends BaseViewHolder<PlanItem>  {
    private final DowngradeBinding binding;
    private final Function0<Unit> onDowngradeButtonClick;

    public DowngradeViewHolder(DowngradeBinding binding, Function0<Unit> onDowngradeButtonClick) {
        super(binding.getRoot());
        this.binding = binding;
        this.onDowngradeButtonClick = onDowngradeButtonClick;
        final DowngradeViewHolder holder = this;
        binding.downgradeButton.setOnClickListener(view -> onDowngradeClick(holder, view));
    }

    private static void onDowngradeClick(@NonNull DowngradeViewHolder holder,
                                         @SuppressWarnings("unused") View view) {
        holder.onDowngradeButtonClick.invoke();
    }

    @Override
    public void bind(@NonNull PlanItem planItem, boolean selected) {
        return;
    }
}
