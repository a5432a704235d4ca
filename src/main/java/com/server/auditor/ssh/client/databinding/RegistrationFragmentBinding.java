/*
 * Holds typed references to the views of the registration_fragment layout, including nested
 * bindings for three included layouts: the action bar, the passphrase strength section and the SSO
 * buttons. inflate builds the tree and passes the root to bind. bind walks the ids in a fixed
 * order, turns each include root into its own binding, and hands everything to the private
 * constructor. Five references, the four guides and the content card, may be null, so code using
 * them must check. Every other reference is set once and is non-null.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;

public final class RegistrationFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding made by ActionBarBinding.bind from the include root found under action_bar.
   */
  @NonNull
  public final ActionBarBinding actionBar;

  @NonNull
  public final AppCompatTextView actionBarLoginButton;

  @NonNull
  public final Button alreadyHaveAnAccount;

  @NonNull
  public final LinearLayout alreadyHaveAnAccountLayout;

  /**
   * Null when the layout has no bottom_guide; the same holds for endGuide, startGuide and
   * topGuide.
   */
  @Nullable
  public final Guideline bottomGuide;

  @Nullable
  public final CardView contentCard;

  @NonNull
  public final MaterialButton continueWithoutAccountButton;

  @NonNull
  public final MaterialButton createButton;

  @NonNull
  public final MaterialEditText editTextLogin;

  @NonNull
  public final MaterialEditText editTextPassword;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @Nullable
  public final Guideline endGuide;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final TextView orHint;

  /**
   * A nested binding for the included passphrase strength layout, built from the view found at
   * passphrase_strength_section.
   */
  @NonNull
  public final PassphraseStrengthBinding passphraseStrengthSection;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final TextView passwordRequirementNote;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final NestedScrollView registrationScrollView;

  /**
   * A nested binding for the SSO buttons include; ssoButtonsSection is a separate LinearLayout
   * found by its own id.
   */
  @NonNull
  public final SsoButtonsBinding ssoButtonsInclude;

  @NonNull
  public final LinearLayout ssoButtonsSection;

  @Nullable
  public final Guideline startGuide;

  @NonNull
  public final TextView subtitle;

  @Nullable
  public final Guideline topGuide;

  @NonNull
  public final LinearLayoutCompat welcomeFlowExperimentBLayout;

  /**
   * Private; bind passes null only for the four guides and the content card, so every other
   * argument arrives non-null.
   */
  private RegistrationFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ActionBarBinding actionBar, @NonNull AppCompatTextView actionBarLoginButton,
      @NonNull Button alreadyHaveAnAccount, @NonNull LinearLayout alreadyHaveAnAccountLayout,
      @Nullable Guideline bottomGuide, @Nullable CardView contentCard,
      @NonNull MaterialButton continueWithoutAccountButton, @NonNull MaterialButton createButton,
      @NonNull MaterialEditText editTextLogin, @NonNull MaterialEditText editTextPassword,
      @NonNull TextInputLayout emailInputLayout, @Nullable Guideline endGuide,
      @NonNull MaterialButton loginButton, @NonNull TextView orHint,
      @NonNull PassphraseStrengthBinding passphraseStrengthSection,
      @NonNull TextInputLayout passwordInputLayout, @NonNull TextView passwordRequirementNote,
      @NonNull ConstraintLayout contentLayout,
      @NonNull NestedScrollView registrationScrollView,
      @NonNull SsoButtonsBinding ssoButtonsInclude, @NonNull LinearLayout ssoButtonsSection,
      @Nullable Guideline startGuide, @NonNull TextView subtitle, @Nullable Guideline topGuide,
      @NonNull LinearLayoutCompat welcomeFlowExperimentBLayout) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.actionBarLoginButton = actionBarLoginButton;
    this.alreadyHaveAnAccount = alreadyHaveAnAccount;
    this.alreadyHaveAnAccountLayout = alreadyHaveAnAccountLayout;
    this.bottomGuide = bottomGuide;
    this.contentCard = contentCard;
    this.continueWithoutAccountButton = continueWithoutAccountButton;
    this.createButton = createButton;
    this.editTextLogin = editTextLogin;
    this.editTextPassword = editTextPassword;
    this.emailInputLayout = emailInputLayout;
    this.endGuide = endGuide;
    this.loginButton = loginButton;
    this.orHint = orHint;
    this.passphraseStrengthSection = passphraseStrengthSection;
    this.passwordInputLayout = passwordInputLayout;
    this.passwordRequirementNote = passwordRequirementNote;
    this.contentLayout = contentLayout;
    this.registrationScrollView = registrationScrollView;
    this.ssoButtonsInclude = ssoButtonsInclude;
    this.ssoButtonsSection = ssoButtonsSection;
    this.startGuide = startGuide;
    this.subtitle = subtitle;
    this.topGuide = topGuide;
    this.welcomeFlowExperimentBLayout = welcomeFlowExperimentBLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind receives the layout root rather than the parent. When
    // attachToParent is true, the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.registration_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationFragmentBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception naming its id;
    // the guides and the content card are optional.
    int id;
    // Lookups follow field order. id is refreshed before each required lookup, so a break leaves
    // it naming the failing id. Optional lookups pass their id inline and leave id untouched.
    missingId: {
      id = R.id.action_bar;
      View actionBar = rootView.findViewById(id);
      if (actionBar == null) {
        break missingId;
      }
      // ActionBarBinding.bind is called only after the include root was found, so from here it
      // never receives null.
      ActionBarBinding binding_actionBar = ActionBarBinding.bind(actionBar);

      id = R.id.action_bar_login_button;
      AppCompatTextView actionBarLoginButton = rootView.findViewById(id);
      if (actionBarLoginButton == null) {
        break missingId;
      }

      id = R.id.alreadyHaveAnAccount;
      Button alreadyHaveAnAccount = rootView.findViewById(id);
      if (alreadyHaveAnAccount == null) {
        break missingId;
      }

      id = R.id.alreadyHaveAnAccountLayout;
      LinearLayout alreadyHaveAnAccountLayout = rootView.findViewById(id);
      if (alreadyHaveAnAccountLayout == null) {
        break missingId;
      }

      // Optional lookups like this one store null instead of breaking; the content card on the
      // next line is handled the same way.
      Guideline bottomGuide = rootView.findViewById(R.id.bottom_guide);

      CardView contentCard = rootView.findViewById(R.id.content_card);

      id = R.id.continue_without_account_button;
      MaterialButton continueWithoutAccountButton = rootView.findViewById(id);
      if (continueWithoutAccountButton == null) {
        break missingId;
      }

      id = R.id.create_button;
      MaterialButton createButton = rootView.findViewById(id);
      if (createButton == null) {
        break missingId;
      }

      id = R.id.editTextLogin;
      MaterialEditText editTextLogin = rootView.findViewById(id);
      if (editTextLogin == null) {
        break missingId;
      }

      id = R.id.editTextPassword;
      MaterialEditText editTextPassword = rootView.findViewById(id);
      if (editTextPassword == null) {
        break missingId;
      }

      id = R.id.emailInputLayout;
      TextInputLayout emailInputLayout = rootView.findViewById(id);
      if (emailInputLayout == null) {
        break missingId;
      }

      Guideline endGuide = rootView.findViewById(R.id.end_guide);

      id = R.id.login_button;
      MaterialButton loginButton = rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.or_hint;
      TextView orHint = rootView.findViewById(id);
      if (orHint == null) {
        break missingId;
      }

      id = R.id.passphrase_strength_section;
      View passphraseStrengthSection = rootView.findViewById(id);
      if (passphraseStrengthSection == null) {
        break missingId;
      }
      // The include root is first checked for null under the required-id rule, then converted into
      // a PassphraseStrengthBinding; the raw View is not kept.
      PassphraseStrengthBinding binding_passphraseStrengthSection = PassphraseStrengthBinding.bind(passphraseStrengthSection);

      id = R.id.password_input_layout;
      TextInputLayout passwordInputLayout = rootView.findViewById(id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.password_requirement_note;
      TextView passwordRequirementNote = rootView.findViewById(id);
      if (passwordRequirementNote == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.registration_scroll_view;
      NestedScrollView registrationScrollView = rootView.findViewById(id);
      if (registrationScrollView == null) {
        break missingId;
      }

      id = R.id.sso_buttons_include;
      View ssoButtonsInclude = rootView.findViewById(id);
      if (ssoButtonsInclude == null) {
        break missingId;
      }
      // The same two steps as the passphrase section: a null check on the include root, then
      // SsoButtonsBinding.bind.
      SsoButtonsBinding binding_ssoButtonsInclude = SsoButtonsBinding.bind(ssoButtonsInclude);

      id = R.id.sso_buttons_section;
      LinearLayout ssoButtonsSection = rootView.findViewById(id);
      if (ssoButtonsSection == null) {
        break missingId;
      }

      Guideline startGuide = rootView.findViewById(R.id.start_guide);

      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      Guideline topGuide = rootView.findViewById(R.id.top_guide);

      id = R.id.welcome_flow_experiment_b_layout;
      LinearLayoutCompat welcomeFlowExperimentBLayout = rootView.findViewById(id);
      if (welcomeFlowExperimentBLayout == null) {
        break missingId;
      }

      // Every required check has passed by this point. The cast throws ClassCastException for any
      // root type other than ConstraintLayout, and the nested bindings are passed in place of the
      // include views.
      return new RegistrationFragmentBinding((ConstraintLayout) rootView, binding_actionBar,
          actionBarLoginButton, alreadyHaveAnAccount, alreadyHaveAnAccountLayout, bottomGuide,
          contentCard, continueWithoutAccountButton, createButton, editTextLogin, editTextPassword,
          emailInputLayout, endGuide, loginButton, orHint, binding_passphraseStrengthSection,
          passwordInputLayout, passwordRequirementNote, contentLayout,
          registrationScrollView, binding_ssoButtonsInclude, ssoButtonsSection, startGuide,
          subtitle, topGuide, welcomeFlowExperimentBLayout);
    }
    // For example, a layout that lacks or_hint but holds every earlier required view leaves id at
    // R.id.or_hint, and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
