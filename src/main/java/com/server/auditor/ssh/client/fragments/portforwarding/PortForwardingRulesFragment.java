/*
 * Shows the rules returned by the RuleItemHandler as one line each, keeping a rules list whose
 * order matches the rows. A tap passes the rule's id and model to onRuleClick, and "new rule"
 * calls it with −1 and null. The long-press menu sends connect or delete to the handler.
 * refreshRules rebuilds the rows and needs both the view and a handler, so the handler must be set
 * before the view is created.
 */
package com.server.auditor.ssh.client.fragments.portforwarding;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.interfaces.TitleProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored port-forwarding rules. A tap on a rule, or on "new rule", goes to the RuleItemHandler,
 * and so do connect and delete, offered on a long press.
 */
public class PortForwardingRulesFragment extends Fragment implements TitleProvider {

    /**
     * Row positions index this list, because refreshRules builds the rows from it in order.
     */
    private final List<RuleDBModel> rules = new ArrayList<>();
    private RuleItemHandler ruleItemHandler;
    private ListView rulesList;

    public void setRuleItemHandler(RuleItemHandler ruleItemHandler) {
        this.ruleItemHandler = ruleItemHandler;
    }

    @Override
    public int getTitleResId() {
        return R.string.port_forwarding_rules_title;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.port_forwarding_rules_fragment, container, false);
        rulesList = view.findViewById(R.id.pf_rules_list);
        rulesList.setEmptyView(view.findViewById(R.id.pf_rules_empty));
        rulesList.setOnItemClickListener((parent, itemView, position, id) ->
                ruleItemHandler.onRuleClick(rules.get(position).getIdInDatabase(), rules.get(position)));
        rulesList.setOnItemLongClickListener((parent, itemView, position, id) ->
                showRuleMenu(itemView, rules.get(position)));
        // −1 with a null rule is how the handler is told to create a new rule.
        view.findViewById(R.id.pf_new_rule_button).setOnClickListener(v -> ruleItemHandler.onRuleClick(-1, null));
        // The first fill happens here, once rulesList is set; it is skipped if no handler is
        // installed yet.
        refreshRules();
        return view;
    }

    /**
     * A long press offers connect and delete for the rule.
     */
    private boolean showRuleMenu(View row, RuleDBModel rule) {
        PopupMenu menu = new PopupMenu(requireContext(), row);
        menu.inflate(R.menu.pf_rule_menu);
        menu.setOnMenuItemClickListener(item -> {
            // Any item other than rule_connect is treated as delete.
            if (item.getItemId() == R.id.rule_connect) {
                ruleItemHandler.onConnect(rule);
            } else {
                ruleItemHandler.onDelete(rule);
            }
            return true;
        });
        menu.show();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the list makes later refreshRules calls return early.
        rulesList = null;
    }

    /**
     * Reloads the list; before the view exists there is nothing to show.
     */
    public void refreshRules() {
        if (rulesList == null || ruleItemHandler == null) return;
        rules.clear();
        rules.addAll(ruleItemHandler.getRules());
        List<String> rows = new ArrayList<>();
        for (RuleDBModel rule : rules) {
            // A rule of type T with local port 8080, host db and remote port 5432 shows as "T 8080
            // → db:5432". A "Dynamic Rule" on 1080 shows only "Dynamic Rule 1080", and a label
            // such as "DB" is put in front as "DB: ".
            String row = rule.getType() + " " + rule.getLocalPort();
            if (!"Dynamic Rule".equals(rule.getType())) {
                row += " \u2192 " + rule.getHost() + ":" + rule.getRemotePort();
            }
            rows.add(TextUtils.isEmpty(rule.getLabel()) ? row : rule.getLabel() + ": " + row);
        }
        // A new adapter is made on each refresh, built from the rows just computed.
        rulesList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
    }
}
