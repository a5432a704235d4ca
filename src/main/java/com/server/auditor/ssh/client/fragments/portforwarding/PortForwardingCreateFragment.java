/*
 * Lets the user create or edit a port-forwarding rule (local, remote or dynamic) and save it
 * through the app's rule API adapter. newInstance stores an existing rule in the arguments.
 * onCreate loads it into a fragment-scoped view model, and onCreateView wires the views and fills
 * them from that model. Text watchers copy each edit back into the view model. isInputValid checks
 * the fields silently, while saveRule checks them with visible errors and then posts or updates
 * the rule, starts a full sync and pops the back stack. A non-null ruleModel marks edit mode.
 */
package com.server.auditor.ssh.client.fragments.portforwarding;

import android.content.res.Configuration;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProvider;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.fragments.base.editor.BaseFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.picker.HostPicker;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.databinding.PortForwardingRuleViewModel;
import com.server.auditor.ssh.client.interfaces.TitleProvider;
import com.server.auditor.ssh.client.utils.analytics.AvoAnalyticsEvents;
import com.server.auditor.ssh.client.utils.ColorUtils;
import com.server.auditor.ssh.client.utils.PopupMenuHelper;
import com.server.auditor.ssh.client.utils.UriUtils;
import com.server.auditor.ssh.client.utils.animation.SlideHelper;
import com.server.auditor.ssh.client.widget.UnsyncedBottomSheetDialog;
import com.server.auditor.ssh.client.widget.validation.InputValidationManager;
import com.server.auditor.ssh.client.widget.validation.ValidationRule;

import java.net.URI;

public class PortForwardingCreateFragment extends BaseFragment implements TitleProvider {

    /**
     * Substituted by positivePortOrDefault when a port from the view model is null or not
     * positive.
     */
    private final static Integer defaultPort = 0;

    private LinearLayout boundAddressLayout;
    private LinearLayout parentLayout;

    /**
     * Rule handed in through the arguments, or null while creating. saveRule replaces it with the
     * built model and resets it to null when posting fails, so the fragment stays in create mode.
     */
    private RuleDBModel ruleModel;

    private MaterialEditText hostInput;
    private MaterialEditText boundAddressInput;
    private MaterialEditText localPortInput;
    private MaterialEditText remotePortInput;
    private MaterialEditText labelInput;

    private LinearLayout destinationPortLayout;

    /**
     * Each validator is bound to one edit text in initInputFields. validate marks the field with
     * an error message, while isValid only reports the result.
     */
    private InputValidationManager remotePortValidator;
    private InputValidationManager localPortValidator;
    private InputValidationManager hostValidator;
    private InputValidationManager boundAddressValidator;
    private InputValidationManager labelValidator;

    private LinearLayout helpUnderLayout;
    private SimpleDraweeView boundAddressHelpImage;
    private SimpleDraweeView ruleTypeHelpImage;
    private View ruleTypeAboutView;

    private View ruleTypeLayout;
    private TextView hostTitle;
    private View ruleTypeTitle;
    private View ruleLabelLayout;
    private View ruleLabelTitle;

    private PopupMenuHelper menuHelper;
    private HostPicker hostPicker;
    private TextView ruleTypeValue;
    /**
     * Holds the form's current values and rule type. Text watchers and the menu write to it, and
     * updateViewsFromRule reads from it.
     */
    private PortForwardingRuleViewModel viewModel;
    private TextInputLayout hostnameInputLayout;
    private ImageView advancedIconView;

    private String hostOrDefault(String fromUser) {
        return !TextUtils.isEmpty(fromUser) ? fromUser : "127.0.0.1";
    }

    /**
     * Without a chosen host it shows a toast and returns false before any field is checked. Each
     * chain uses &&, so a field shows only the message of its first failing rule.
     */
    private boolean validateAndShowErrors() {
        Long hostId = viewModel.getHostId();

        boolean hostInputIsValid = true;

        if (hostId == null) {
            showToast(R.string.toast_incorrect_chosen_host);
            return false;
        }

        final ValidationRule<String> isNotEmpty = input -> !TextUtils.isEmpty(input);

        // Empty text passes here because emptiness is checked separately. With the five-digit
        // length filter, "65535" passes and "70000" fails.
        final ValidationRule<String> isPortValid = input -> TextUtils.isEmpty(input) || Integer.parseInt(input) < 65536;

        // Only local and remote rules use the host field. The text is parsed as a URI with user
        // "root" and port 22 only to test its syntax. For dynamic rules hostInputIsValid stays
        // true.
        if (!viewModel.getRuleType().equals("Dynamic Rule")) {
            hostInputIsValid = hostValidator.validate(R.string.required_field, isNotEmpty) && hostValidator.validate(R.string.error_incorrect_format, s -> UriUtils.parseUri("root", s, 22) != null);
        }

        // Host validity is folded into the local-port result, so a bad host alone makes the whole
        // method return false.
        boolean localPortInputIsValid = localPortValidator.validate(R.string.required_field, isNotEmpty) &&
                localPortValidator.validate(R.string.error_incorrect_port, isPortValid) &&
                hostInputIsValid;

        boolean inputIsValid = localPortInputIsValid;
        if (!viewModel.getRuleType().equals("Dynamic Rule")) {
            boolean remotePortInputIsValid = remotePortValidator.validate(R.string.required_field, isNotEmpty) &&
                    remotePortValidator.validate(R.string.error_incorrect_port, isPortValid);
            inputIsValid = remotePortInputIsValid && localPortInputIsValid;
        }
        // Applies to local and dynamic rules. The named check ignores the field text and reads the
        // bound address from the view model instead.
        if (!viewModel.getRuleType().equals("Remote Rule")) {
            boolean boundAddressIsValid = boundAddressValidator.validate(R.string.error_incorrect_format, this::isValidBoundAddressForRemoteRule);
            inputIsValid = boundAddressIsValid && inputIsValid;
        }

        return inputIsValid;
    }


    /**
     * Silent twin of validateAndShowErrors, used through isInputInvalid. It returns false for a
     * missing host id without a toast. hostInputIsValid starts false here, so dynamic rules are
     * let through explicitly in the local-port check below.
     */
    private boolean isInputValid() {
        Long hostId = viewModel.getHostId();

        boolean hostInputIsValid = false;
        if (hostId == null) {
            return hostInputIsValid;
        }

        final ValidationRule<String> isNotEmpty = input -> !TextUtils.isEmpty(input);

        final ValidationRule<String> isPortValid = input -> TextUtils.isEmpty(input) || Integer.parseInt(input) < 65536;

        if (!viewModel.getRuleType().equals("Dynamic Rule")) {
            hostInputIsValid = hostValidator.isValid(isNotEmpty) && hostValidator.isValid(s -> UriUtils.parseUri("root", s, 22) != null);
        }

        // For a dynamic rule the host check is skipped, so only the local port and bound address
        // decide the result.
        boolean localPortInputIsValid = localPortValidator.isValid(isNotEmpty) &&
                localPortValidator.isValid(isPortValid) && (hostInputIsValid || viewModel.getRuleType().equals("Dynamic Rule"));

        boolean inputIsValid = localPortInputIsValid;
        if (!viewModel.getRuleType().equals("Dynamic Rule")) {
            boolean remotePortInputIsValid = remotePortValidator.isValid(isNotEmpty) &&
                    remotePortValidator.isValid(isPortValid);
            inputIsValid = remotePortInputIsValid && localPortInputIsValid;
        }
        if (!viewModel.getRuleType().equals("Remote Rule")) {
            boolean boundAddressIsValid = boundAddressValidator.isValid(this::isValidBoundAddressForDynamicRule);
            inputIsValid = boundAddressIsValid && inputIsValid;

        }
        return inputIsValid;
    }

    /**
     * For example, null gives 0, -3 gives 0 and 8080 gives 8080.
     */
    private int positivePortOrDefault(Integer input) {
        return (input != null && input > 0) ? input : defaultPort;
    }

    private PopupMenu.OnMenuItemClickListener createMenuItemClickListener() {
        return this::onRuleTypeMenuItemClick;
    }

    /**
     * In edit mode it changes and returns the same ruleModel. Host and remote port are written
     * only for non-dynamic types, so editing a rule into a dynamic one keeps the old values. In
     * create mode it writes the defaulted host and bound address back into the view model and
     * converts that with toDBModel. The computed port values are used only in the edit branch.
     */
    private RuleDBModel buildRuleModel() {
        int localPortValue = positivePortOrDefault(viewModel.getLocalPort());
        int remotePortValue = positivePortOrDefault(viewModel.getRemotePort());

        String host = hostOrDefault(viewModel.getHost());
        String boundAddress = hostOrDefault(viewModel.getBoundAddress());
        String label = viewModel.getLabel();
        if (ruleModel != null) {
            ruleModel.setType(viewModel.getRuleType());
            // Needs a non-null host id. saveRule calls this only after validateAndShowErrors has
            // rejected a null id.
            ruleModel.setHostId(viewModel.getHostId().intValue());
            ruleModel.setLocalPort(localPortValue);
            if (!viewModel.getRuleType().equals("Dynamic Rule")) {
                ruleModel.setHost(host);
                ruleModel.setRemotePort(remotePortValue);
            }
            ruleModel.setBoundAddress(boundAddress);
            ruleModel.setLabel(label);
            return ruleModel;
        } else {
            viewModel.setHost(host);
            viewModel.setBoundAddress(boundAddress);
            return viewModel.toDBModel();
        }
    }

    private View.OnClickListener createRuleTypeClickListener() {
        return this::showRuleTypeMenu;
    }

    private void setupAboutClickListener() {
        ruleTypeAboutView.setOnClickListener(this::onRuleTypeHelpClicked);
    }

    /**
     * The picker opens its host list in content_frame through the parent fragment manager, in
     * PortForwarding mode, and reports the choice to onHostPicked.
     */
    private void initHostPicker() {
        hostPicker = new HostPicker(getActivity(), getParentFragmentManager(),
                R.id.content_frame, HostListFragment.Mode.PortForwarding, this::onHostPicked);
    }

    /**
     * Must run before updateViewsFromRule, which writes into ruleTypeValue, hostTitle and the
     * layouts found here.
     */
    private void initViews(View contentView) {
        menuHelper = new PopupMenuHelper(getContext());

        ruleLabelLayout = contentView.findViewById(R.id.rule_label_layout);
        ruleLabelTitle = contentView.findViewById(R.id.rule_label_title);

        ruleTypeLayout = contentView.findViewById(R.id.rule_type_layout);
        ruleTypeTitle = contentView.findViewById(R.id.rule_type_title);

        boundAddressLayout = contentView.findViewById(R.id.bound_address_layout);

        helpUnderLayout = contentView.findViewById(R.id.pf_under_help);
        parentLayout = contentView.findViewById(R.id.pf_parent_layout);
        boundAddressHelpImage = contentView.findViewById(R.id.pf_help_bound_address_image_view);
        ruleTypeHelpImage = contentView.findViewById(R.id.pf_help_image_view);
        ruleTypeAboutView = contentView.findViewById(R.id.pf_rule_type_about);

        destinationPortLayout = contentView.findViewById(R.id.layoutDestinationPort);
        hostnameInputLayout = contentView.findViewById(R.id.hostname_input_layout);
        hostTitle = contentView.findViewById(R.id.tvLocalHost);

        ruleTypeValue = contentView.findViewById(R.id.rule_type_value);

        advancedIconView = contentView.findViewById(R.id.advanced_text_view);
        advancedIconView.setOnClickListener(this::onAdvancedIconClicked);
        ruleTypeLayout.setOnClickListener(createRuleTypeClickListener());
    }

    /**
     * Creates the validators alongside their fields. onCreateView calls this before
     * updateViewsFromRule sets the fields' text.
     */
    private void initInputFields(View contentView) {
        localPortInput = contentView.findViewById(R.id.editForLPort);
        remotePortInput = contentView.findViewById(R.id.editForRPort);
        hostInput = contentView.findViewById(R.id.editForHost);
        boundAddressInput = contentView.findViewById(R.id.editForBoundAddress);
        labelInput = contentView.findViewById(R.id.editForLabel);

        localPortValidator = new InputValidationManager(localPortInput);
        remotePortValidator = new InputValidationManager(remotePortInput);
        hostValidator = new InputValidationManager(hostInput);
        boundAddressValidator = new InputValidationManager(boundAddressInput);
        labelValidator = new InputValidationManager(labelInput);
    }

    private boolean isValidBoundAddressForRemoteRule(String validateBoundAddress) {
        String boundAddress = hostOrDefault(viewModel.getBoundAddress());
        URI boundAddressUri = UriUtils.parseUri("root", boundAddress, 22);
        return "*".equals(boundAddress) ? true : boundAddressUri != null;
    }


    /**
     * Same logic as the remote-rule variant; isInputValid uses this one and validateAndShowErrors
     * the other.
     */
    private boolean isValidBoundAddressForDynamicRule(String validateBoundAddress) {
        String boundAddress = hostOrDefault(viewModel.getBoundAddress());
        URI boundAddressUri = UriUtils.parseUri("root", boundAddress, 22);
        return "*".equals(boundAddress) ? true : boundAddressUri != null;
    }

    /**
     * One instance is attached per input. onTextChanged compares the watched view by identity to
     * pick the view model setter to call.
     */
    private class PortForwardingTextWatcher implements TextWatcher {
        private final View watchedView;

        private PortForwardingTextWatcher(View watchedView) {
            this.watchedView = watchedView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Rebuilds the options menu on every change so it reflects the current field contents.
            requireActivity().invalidateOptionsMenu();
            if (watchedView == localPortInput) {
                // An emptied port field leaves the last parsed value in the view model. Validation
                // still reads the field itself, so an empty field fails there.
                if (!TextUtils.isEmpty(localPortInput.getText())) {
                    viewModel.setLocalPort(Integer.parseInt(getLocalPortText()));
                }
            } else if (watchedView == remotePortInput) {
                if (!TextUtils.isEmpty(remotePortInput.getText())) {
                    viewModel.setRemotePort(Integer.parseInt(getRemotePortText()));
                }
            } else if (watchedView == hostInput) {
                viewModel.setHost(getHostText());
            } else if (watchedView == boundAddressInput) {
                viewModel.setBoundAddress(getBoundAddressText());
            } else if (watchedView == labelInput) {
                viewModel.setLabel(getLabelText());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Do nothing
        }
    }

    /**
     * Stores the chosen type string and swaps the help image at once. Returning true marks the
     * click as handled. An unknown item id changes nothing but still returns true.
     */
    private boolean onRuleTypeMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.local_rule_type:
                viewModel.setRuleType("Local Rule");
                updateRuleTypeImage(ruleTypeHelpImage, "Local Rule");
                break;
            case R.id.remote_rule_type:
                viewModel.setRuleType("Remote Rule");
                updateRuleTypeImage(ruleTypeHelpImage, "Remote Rule");
                break;
            case R.id.dynamic_rule_type:
                viewModel.setRuleType("Dynamic Rule");
                updateRuleTypeImage(ruleTypeHelpImage, "Dynamic Rule");
                break;
        }
        return true;
    }

    private void showRuleTypeMenu(View v) {
        // The popup is anchored to the rule type title, and its choices go to
        // onRuleTypeMenuItemClick.
        menuHelper.showPopupMenu(R.menu.pf_rule_type_popup_menu, ruleTypeTitle, createMenuItemClickListener());
    }

    private void onRuleTypeHelpClicked(View v) {
        toggleRuleTypeHelp();
    }

    /**
     * Clearing the host sets the id to null, which makes both validators fail until a host is
     * chosen again.
     */
    private void onHostPicked(Host host) {
        if (host != null) {
            viewModel.setHostId(host.getId());
        } else {
            viewModel.setHostId(null);
        }

        requireActivity().invalidateOptionsMenu();
    }

    private void onAdvancedIconClicked(View v) {
        toggleBoundAddressHelp();
    }

    private void onRuleLiveDataChanged(String rule) {
        updateViewsFromRule();
    }

    /**
     * A null model leaves the arguments unset, which puts the fragment in create mode. The key
     * must match the one read in onCreate.
     */
    public static PortForwardingCreateFragment newInstance(RuleDBModel model) {
        PortForwardingCreateFragment fragment = new PortForwardingCreateFragment();

        if (model != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("bundle_pf_key", model);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    /**
     * The host, bound address and label getters trim their text. The port getters do not, since
     * the digit filter already drops anything but digits. All of them give "" when the field holds
     * no Editable.
     */
    private String getBoundAddressText() {
        Editable e = boundAddressInput.getText();
        String s = "";
        if (e != null) {
            s = e.toString().trim();
        }
        return s;
    }

    private String getHostText() {
        Editable e = hostInput.getText();
        String s = "";
        if (e != null) {
            s = e.toString().trim();
        }
        return s;
    }

    private String getLabelText() {
        Editable e = labelInput.getText();
        String s = "";
        if (e != null) {
            s = e.toString().trim();
        }
        return s;
    }

    /**
     * The result is parsed with Integer.parseInt by the watcher, which relies on the digit filter
     * to keep it numeric.
     */
    private String getLocalPortText() {
        Editable e = localPortInput.getText();
        String s = "";
        if (e != null) {
            s = e.toString();
        }
        return s;
    }

    private String getRemotePortText() {
        Editable e = remotePortInput.getText();
        String s = "";
        if (e != null) {
            s = e.toString();
        }
        return s;
    }

    /**
     * Any type other than "Dynamic Rule" or "Remote Rule", including "Local Rule", gets the local
     * image. Each image comes from a theme attribute, so it follows the current theme.
     */
    public static void updateRuleTypeImage(SimpleDraweeView view, String type) {
        switch (type) {
            case "Dynamic Rule":
                view.setActualImageResource(ColorUtils.resolveThemeAttr(view.getContext(), R.attr.pf_help_dynamic_image));
                break;
            case "Remote Rule":
                view.setActualImageResource(ColorUtils.resolveThemeAttr(view.getContext(), R.attr.pf_help_remote_image));
                break;
            default:
                view.setActualImageResource(ColorUtils.resolveThemeAttr(view.getContext(), R.attr.pf_help_local_image));
                break;
        }
    }

    private void showToast(int toastMessageResId) {
        Toast.makeText(getActivity(), toastMessageResId, Toast.LENGTH_SHORT).show();
    }

    private void loadSelectedHost() {
        // A new rule has no host id yet, so nothing is preselected. A host missing from the hosts
        // database also leaves the picker empty.
        if (viewModel.getHostId() == null) return;
        Host host = AppServices.getInstance().getHostsDBAdapter().getItemByLocalId(viewModel.getHostId());
        if (host != null) hostPicker.selectHost(host);
    }

    /**
     * Sets the help view's height: height = referenceHeight * visibleWidth /
     * 1200. On a phone whose visible frame ends at 1080 px, 430 gives 430 * 1080 / 1200 = 387 px.
     * On a tablet the width is fixed at 550 dp; at density 2 that is 1100 px, so 800 gives 733 px.
     */
    private int calculateHelpHeight(View view, float referenceHeight) {
        Rect visibleFrame = new Rect();
        requireActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

        // Tablets use a fixed 550 dp width; phones use the right edge of the visible window frame.
        int visibleWidth = getResources().getBoolean(R.bool.isTablet) ?
                (int) (550.0f * getResources().getDisplayMetrics().density) : visibleFrame.right;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The image is stretched to its parent's width, and only the height is scaled.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (referenceHeight * ((float) visibleWidth /
                1200.0f));
        view.setLayoutParams(layoutParams);
        return layoutParams.height;
    }

    /**
     * Copies every view model value into the views and adapts the labels to the rule type. Dynamic
     * rules hide the hostname and destination-port rows and relabel the local port as a plain
     * port.
     */
    private void updateViewsFromRule() {
        String ruleType = viewModel.getRuleType();

        updateRuleTypeImage(ruleTypeHelpImage, ruleType);
        ruleTypeValue.setText(viewModel.getRuleType());

        // The hint and floating label read differently for dynamic rules, where the local port is
        // the only port entered.
        localPortInput.setHint(ruleType.equals("Dynamic Rule") ? getString(R.string.hint_pf_dynamic_local) :
                getString(R.string.hint_local_port));
        localPortInput.setFloatingLabelText(ruleType.equals("Dynamic Rule") ? getString(R.string.port) :
                getString(R.string.port_from));
        localPortInput.setText(viewModel.getLocalPortAsString());
        hostnameInputLayout.setVisibility(ruleType.equals("Dynamic Rule") ? View.GONE : View.VISIBLE);
        hostnameInputLayout.getEditText().setText(viewModel.getHost());
        hostTitle.setText(ruleType.equals("Dynamic Rule") ? getString(R.string.dynamic_host) :
                getString(R.string.host_from));
        destinationPortLayout.setVisibility(ruleType.equals("Dynamic Rule") ? View.GONE :
                View.VISIBLE);
        remotePortInput.setHint(getString(R.string.hint_dest_port));
        remotePortInput.setFloatingLabelText(getString(R.string.port_to));
        remotePortInput.setText(viewModel.getRemotePortAsString());
        boundAddressInput.setText(viewModel.getBoundAddress());
        labelInput.setText(viewModel.getLabel());
    }

    @Override
    public int getTitleResId() {
        // The title depends only on whether a rule was passed in.
        return ruleModel == null ? R.string.create_new_rule : R.string.edit_pf_rule;
    }

    @Override
    public boolean isInputInvalid() {
        return !isInputValid();
    }

    @Override
    public void setupTextWatchers() {
        // Digits are filtered first, then the length is capped at five. Pasting "80 80a" leaves
        // "8080".
        localPortInput.setFilters(new InputFilter[]{digitFilter, lengthFilter});
        remotePortInput.setFilters(new InputFilter[]{digitFilter, lengthFilter});
        localPortInput.addTextChangedListener(new PortForwardingTextWatcher(localPortInput));

        remotePortInput.addTextChangedListener(new PortForwardingTextWatcher(remotePortInput));

        hostInput.addTextChangedListener(new PortForwardingTextWatcher(hostInput));

        boundAddressInput.addTextChangedListener(new PortForwardingTextWatcher(boundAddressInput));

        labelInput.addTextChangedListener(new PortForwardingTextWatcher(labelInput));
    }

    /**
     * Always returns a string, so the inserted range is replaced by only its digit characters, and
     * an input with no digits inserts nothing.
     */
    private final InputFilter digitFilter = (source, start, end, dest, dstart, dend) -> {
        StringBuilder stringBuilder = new StringBuilder();

        for (int position = start; position < end; position++) {
            char character = source.charAt(position);
            if (Character.isDigit(character) && !Character.isWhitespace(character)) {
                stringBuilder.append(character);
            }
        }

        return stringBuilder.toString();
    };

    /**
     * Five characters cover 65535 but also allow up to 99999, which isPortValid then rejects.
     */
    private final InputFilter lengthFilter = new InputFilter.LengthFilter(5);

    /**
     * The height is computed now for the slide animation. The one-shot pre-draw listener removes
     * itself and recomputes the height on the next draw, once layout has settled. isShown decides
     * between hiding and showing, each over 500 ms.
     */
    public void toggleBoundAddressHelp() {
        boundAddressHelpImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                boundAddressHelpImage.getViewTreeObserver().removeOnPreDrawListener(this);
                calculateHelpHeight(boundAddressHelpImage, 430.0f);
                return true;
            }
        });

        int height = calculateHelpHeight(boundAddressHelpImage, 430.0f);

        if (boundAddressHelpImage.isShown()) {
            SlideHelper.hide(boundAddressHelpImage, boundAddressLayout, parentLayout, height, 500L);
        } else {
            SlideHelper.show(boundAddressHelpImage, boundAddressLayout, parentLayout, height, 500L);
        }
    }

    @Override
    protected void saveRule() {
        // Both constraint failures from the adapters and the ones thrown below for bad result
        // codes end up at the same toast. A failed validation just returns, leaving the field
        // errors on screen.
        try {
            if (validateAndShowErrors()) {
                if (ruleModel == null) {
                    ruleModel = buildRuleModel();
                    long newRuleId = AppServices.getInstance().getRuleApiAdapter().postItem(ruleModel);

                    // An id below 1 counts as a failed insert. ruleModel goes back to null so the
                    // next save posts again instead of updating.
                    if (newRuleId >= 1) {
                        ruleModel.setIdInDatabase(newRuleId);

                        // Only after a successful insert does it sync, leave the screen and log
                        // the analytics event.
                        AppServices.getInstance().getSyncServiceHelper().startFullSync();
                        getParentFragmentManager().popBackStack();
                        AvoAnalyticsEvents.logPortForwardingRuleCreated();
                    } else {
                        ruleModel = null;
                        throw new SQLiteConstraintException();
                    }
                } else {
                    // update port rule with disconnect if it's already connected
                    ruleModel = buildRuleModel();
                    // Each active port-forwarding session id is unboxed and compared with this
                    // rule's database id.
                    long currentId = ruleModel.getIdInDatabase();
                    for (Integer sessionId : SessionManager.getInstance().getPFSessionsIds()) {
                        if (sessionId == currentId) {
                            SessionManager.getInstance().disconnectPFSession(currentId);
                        }
                    }

                    // A result code below 1 is turned into the same constraint failure, so the
                    // user sees the duplicate-rule toast.
                    int resultCode = AppServices.getInstance().getRuleApiAdapter().putItem(ruleModel);

                    if (resultCode >= 1) {
                        AppServices.getInstance().getSyncServiceHelper().startFullSync();
                        getParentFragmentManager().popBackStack();
                    } else {
                        throw new SQLiteConstraintException();
                    }
                }
            }
        } catch (SQLiteConstraintException e) {
            showToast(R.string.toast_this_rule_has_already_existed);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides any open help image, whose height calculateHelpHeight computed from the old window
        // width.
        if (boundAddressHelpImage.isShown()) {
            boundAddressHelpImage.setVisibility(View.GONE);
        }
        if (ruleTypeHelpImage.isShown()) {
            ruleTypeHelpImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to this fragment. It is filled from the argument rule only when
        // the arguments carry the rule key.
        viewModel = new ViewModelProvider(this).get(PortForwardingRuleViewModel.class);

        if (getArguments() != null && getArguments().containsKey("bundle_pf_key")) {
            ruleModel = getArguments().getParcelable("bundle_pf_key");
            viewModel.initFromModel(ruleModel);
        }

        // Built here because onCreateView attaches the picker to the inflated layout.
        initHostPicker();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The unsynced-data icon is added only while app settings report unsynced data. Icons are
        // tinted either way.
        if (AppSettings.getInstance().hasUnsyncedData()) {
            inflater.inflate(R.menu.unsynced_menu, menu);
        }
        ColorUtils.tintMenuIcons(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.port_forwarding_create_fragment, container, false);
        // The picker must be attached before loadSelectedHost can select a host in it.
        hostPicker.attachTo((ViewGroup) contentView.findViewById(R.id.host_picker_root));
        loadSelectedHost();
        // initViews and initInputFields must run before the observer and updateViewsFromRule,
        // which touch the views they look up.
        initViews(contentView);
        setupAboutClickListener();
        initInputFields(contentView);

        // Bound to the view lifecycle, so updates stop once the view is destroyed. The observer
        // ignores the emitted string and refreshes every view.
        viewModel.getRuleLiveData().observe(getViewLifecycleOwner(), this::onRuleLiveDataChanged);

        updateViewsFromRule();
        // The form is returned wrapped in a scrolling layout with a background and no top margin.
        return wrapInLayout(contentView, R.layout.base_scroll_fragment_with_bg, R.dimen.layout_util_no_top_margin);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the unsynced-data item is handled here; every other item goes to the base class.
        if (item.getItemId() != R.id.unsynced_data) {
            return super.onOptionsItemSelected(item);
        }

        // The dialog title is formatted with the word "rule". The tapped icon switches to the
        // attention drawable at the alpha given by an integer resource.
        String msg = String.format(getString(R.string.unsynced_title), "rule");
        UnsyncedBottomSheetDialog bottomSheetDialog = new UnsyncedBottomSheetDialog(msg, item);
        bottomSheetDialog.show(requireActivity().getSupportFragmentManager(), "UnsyncedBottomSheetDialogTag");
        item.setIcon(R.drawable.ic_unsynced_attention);
        item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
        return true;
    }


    /**
     * Works like toggleBoundAddressHelp with a reference height of 800. Here the one-shot pre-draw
     * recalculation is registered only when showing, after the slide has started.
     */
    public void toggleRuleTypeHelp() {
        int height = calculateHelpHeight(ruleTypeHelpImage, 800.0f);

        if (ruleTypeHelpImage.isShown()) {
            SlideHelper.hide(ruleTypeHelpImage, helpUnderLayout, parentLayout, height, 500L);
        } else {
            SlideHelper.show(ruleTypeHelpImage, helpUnderLayout, parentLayout, height, 500L);
            ruleTypeHelpImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ruleTypeHelpImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    calculateHelpHeight(ruleTypeHelpImage, 800.0f);
                    return true;
                }
            });
        }
    }
}
