/*
 * Holds typed references to the views of the create_team_trial_choose_group layout, so callers
 * reach each view without their own lookups. A caller gets an instance from inflate, which builds
 * the view tree and hands it to bind, or calls bind directly on a tree that is already inflated.
 * The private constructor leaves bind as the only place instances are made. bind looks up each id
 * under the root in a fixed order and stores each result in a final field, so the instance is
 * fixed once returned. getRoot gives back the same root the instance was built from.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;

public final class CreateTeamTrialChooseGroupBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ActionBarBinding actionBar;

  @NonNull
  public final AppCompatTextView additionalClickableInfo;

  @NonNull
  public final View bottomDivider;

  /**
   * Guideline is an invisible ConstraintLayout anchor, but it is still a required view here, so
   * removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline bottomGuide;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final RelativeLayout checkLayoutFlipAnimation;

  @NonNull
  public final ImageView checkerImage;

  @NonNull
  public final LinearLayout clickableLayout;

  /**
   * bind stores whatever findViewById returns for content_card, null included, so callers must
   * null-check this field before use.
   */
  @Nullable
  public final CardView contentCard;

  @NonNull
  public final MaterialButton continueButton;

  @NonNull
  public final Guideline endGuide;

  @NonNull
  public final AppCompatTextView existGroupSubtitleText;

  @NonNull
  public final LinearLayout existGroupsItem;

  /**
   * Null when the inflated layout has no first_card_layout, for the same reason as contentCard;
   * check it before use.
   */
  @Nullable
  public final ConstraintLayout firstCardLayout;

  @NonNull
  public final AppCompatTextView footerText;

  @NonNull
  public final TextInputLayout ggroupNameInputLayout;

  @NonNull
  public final RelativeLayout gridProgressView;

  @NonNull
  public final MaterialEditText groupNameEditField;

  @NonNull
  public final AppCompatTextView groupNoteText;

  @NonNull
  public final AppCompatTextView headerText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Guideline startGuide;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView teamSubtitleText;

  @NonNull
  public final Guideline topGuide;

  /**
   * Private, so every instance comes from bind with its required references already checked for
   * null; it only stores the arguments.
   */
  private CreateTeamTrialChooseGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull ActionBarBinding actionBar, @NonNull AppCompatTextView additionalClickableInfo,
      @NonNull View bottomDivider, @NonNull Guideline bottomGuide,
      @NonNull ConstraintLayout bottomLayout, @NonNull RelativeLayout checkLayoutFlipAnimation,
      @NonNull ImageView checkerImage, @NonNull LinearLayout clickableLayout,
      @Nullable CardView contentCard, @NonNull MaterialButton continueButton,
      @NonNull Guideline endGuide, @NonNull AppCompatTextView existGroupSubtitleText,
      @NonNull LinearLayout existGroupsItem, @Nullable ConstraintLayout firstCardLayout,
      @NonNull AppCompatTextView footerText, @NonNull TextInputLayout ggroupNameInputLayout,
      @NonNull RelativeLayout gridProgressView, @NonNull MaterialEditText groupNameEditField,
      @NonNull AppCompatTextView groupNoteText, @NonNull AppCompatTextView headerText,
      @NonNull ImageView iconImage, @NonNull NestedScrollView scrollView,
      @NonNull Guideline startGuide, @NonNull AppCompatTextView subtitleText,
      @NonNull AppCompatTextView teamSubtitleText, @NonNull Guideline topGuide) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.additionalClickableInfo = additionalClickableInfo;
    this.bottomDivider = bottomDivider;
    this.bottomGuide = bottomGuide;
    this.bottomLayout = bottomLayout;
    this.checkLayoutFlipAnimation = checkLayoutFlipAnimation;
    this.checkerImage = checkerImage;
    this.clickableLayout = clickableLayout;
    this.contentCard = contentCard;
    this.continueButton = continueButton;
    this.endGuide = endGuide;
    this.existGroupSubtitleText = existGroupSubtitleText;
    this.existGroupsItem = existGroupsItem;
    this.firstCardLayout = firstCardLayout;
    this.footerText = footerText;
    this.ggroupNameInputLayout = ggroupNameInputLayout;
    this.gridProgressView = gridProgressView;
    this.groupNameEditField = groupNameEditField;
    this.groupNoteText = groupNoteText;
    this.headerText = headerText;
    this.iconImage = iconImage;
    this.scrollView = scrollView;
    this.startGuide = startGuide;
    this.subtitleText = subtitleText;
    this.teamSubtitleText = teamSubtitleText;
    this.topGuide = topGuide;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateTeamTrialChooseGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given. The parent still supplies the
    // root's layout params, and attaching is done by hand below. This way bind always receives the
    // layout root; if inflate attached the root itself, it would return the parent instead.
    View root = inflater.inflate(R.layout.create_team_trial_choose_group, parent, false);
    // When attachToParent is true, the parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateTeamTrialChooseGroupBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception naming its id;
    // the content card and first card layout are optional.
    int id;
    // The labeled block lets a failed lookup jump past the constructor call to the throw at the
    // end. id is assigned before each required lookup, so on a break it still holds the id that
    // was not found. Lookups run in a fixed order, so if two views are missing, only the one
    // checked first is reported.
    missingId: {
      id = R.id.action_bar;
      View actionBar = rootView.findViewById(id);
      if (actionBar == null) {
        break missingId;
      }
      ActionBarBinding binding_actionBar = ActionBarBinding.bind(actionBar);

      id = R.id.additional_clickable_info;
      AppCompatTextView additionalClickableInfo = rootView.findViewById(id);
      if (additionalClickableInfo == null) {
        break missingId;
      }

      id = R.id.bottom_divider;
      View bottomDivider = rootView.findViewById(id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.bottom_guide;
      Guideline bottomGuide = rootView.findViewById(id);
      if (bottomGuide == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      ConstraintLayout bottomLayout = rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.checkLayoutFlipAnimation;
      RelativeLayout checkLayoutFlipAnimation = rootView.findViewById(id);
      if (checkLayoutFlipAnimation == null) {
        break missingId;
      }

      id = R.id.checker_image;
      ImageView checkerImage = rootView.findViewById(id);
      if (checkerImage == null) {
        break missingId;
      }

      id = R.id.clickable_layout;
      LinearLayout clickableLayout = rootView.findViewById(id);
      if (clickableLayout == null) {
        break missingId;
      }

      // Looked up with the literal id and without assigning id, so a null result neither breaks
      // out nor changes the id reported by a later failure.
      CardView contentCard = rootView.findViewById(R.id.content_card);

      id = R.id.continue_button;
      MaterialButton continueButton = rootView.findViewById(id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.end_guide;
      Guideline endGuide = rootView.findViewById(id);
      if (endGuide == null) {
        break missingId;
      }

      id = R.id.exist_group_subtitle_text;
      AppCompatTextView existGroupSubtitleText = rootView.findViewById(id);
      if (existGroupSubtitleText == null) {
        break missingId;
      }

      id = R.id.exist_groups_item;
      LinearLayout existGroupsItem = rootView.findViewById(id);
      if (existGroupsItem == null) {
        break missingId;
      }

      // Same pattern as contentCard: a null result is kept as the field value.
      ConstraintLayout firstCardLayout = rootView.findViewById(R.id.first_card_layout);

      id = R.id.footer_text;
      AppCompatTextView footerText = rootView.findViewById(id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.ggroup_name_input_layout;
      TextInputLayout ggroupNameInputLayout = rootView.findViewById(id);
      if (ggroupNameInputLayout == null) {
        break missingId;
      }

      id = R.id.gridProgressView;
      RelativeLayout gridProgressView = rootView.findViewById(id);
      if (gridProgressView == null) {
        break missingId;
      }

      id = R.id.group_name_edit_field;
      MaterialEditText groupNameEditField = rootView.findViewById(id);
      if (groupNameEditField == null) {
        break missingId;
      }

      id = R.id.group_note_text;
      AppCompatTextView groupNoteText = rootView.findViewById(id);
      if (groupNoteText == null) {
        break missingId;
      }

      id = R.id.header_text;
      AppCompatTextView headerText = rootView.findViewById(id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.start_guide;
      Guideline startGuide = rootView.findViewById(id);
      if (startGuide == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      AppCompatTextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.team_subtitle_text;
      AppCompatTextView teamSubtitleText = rootView.findViewById(id);
      if (teamSubtitleText == null) {
        break missingId;
      }

      id = R.id.top_guide;
      Guideline topGuide = rootView.findViewById(id);
      if (topGuide == null) {
        break missingId;
      }

      // Reached only after every required lookup returned non-null. The cast throws
      // ClassCastException if the root is some other view type.
      return new CreateTeamTrialChooseGroupBinding((ConstraintLayout) rootView, binding_actionBar,
          additionalClickableInfo, bottomDivider, bottomGuide, bottomLayout,
          checkLayoutFlipAnimation, checkerImage, clickableLayout, contentCard, continueButton,
          endGuide, existGroupSubtitleText, existGroupsItem, firstCardLayout, footerText,
          ggroupNameInputLayout, gridProgressView, groupNameEditField, groupNoteText, headerText,
          iconImage, scrollView, startGuide, subtitleText, teamSubtitleText, topGuide);
    }
    // getResourceName turns the numeric id into its full package:type/entry resource name, so the
    // message names the view. For example, if continue_button were absent, id would equal
    // R.id.continue_button at the break, and the message would end with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
