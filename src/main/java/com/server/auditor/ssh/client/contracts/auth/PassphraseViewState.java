/*
 * Moxy view state for the passphrase screen: each method wraps its call in a command, records it
 * in the queue, forwards it to every attached view and then lets the strategy finish. With no view
 * attached the method stops after recording, so the command waits and Moxy applies it once a view
 * attaches. The two AddToEndSingle commands stay queued for later views, and the three
 * OneExecution commands are dropped after they run.
 */
package com.server.auditor.ssh.client.contracts.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class PassphraseViewState extends MvpViewState<PassphraseView> implements PassphraseView {
    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        // Recorded before the view check so the command survives even with nothing attached; this
        // AddToEndSingle strategy removes any earlier queued InitViewCommand first, so two calls
        // with no view leave one entry and a later view runs initView once.
        viewCommands.beforeApply(initViewCommand);

        // Returning here skips afterApply; for the one-shot commands below, that is what keeps
        // them queued until a view attaches.
        if (hasNotView()) {
            return;
        }

        for (PassphraseView _view : views) {
            _view.initView();
        }

        // For an AddToEndSingle command this leaves the entry queued, so views that attach later
        // still receive it.
        viewCommands.afterApply(initViewCommand);
    }

    /**
     * The constructor fixes the tag and strategy; Moxy calls apply when replaying to a newly
     * attached view.
     */
    public class InitViewCommand extends ViewCommand<PassphraseView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PassphraseView _view) {
            _view.initView();
        }
    }

    @Override
    public void showStartupMessage() {
        ShowStartupMessageCommand showStartupMessageCommand = new ShowStartupMessageCommand();
        viewCommands.beforeApply(showStartupMessageCommand);

        if (hasNotView()) {
            return;
        }

        for (PassphraseView _view : views) {
            _view.showStartupMessage();
        }

        viewCommands.afterApply(showStartupMessageCommand);
    }

    public class ShowStartupMessageCommand extends ViewCommand<PassphraseView> {
        ShowStartupMessageCommand() {
            super("showStartupMessage", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PassphraseView _view) {
            _view.showStartupMessage();
        }
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) {
            return;
        }

        for (PassphraseView _view : views) {
            _view.navigateUp();
        }

        // Removes the command from the queue once it has reached the attached views, so a view
        // created later does not navigate up again.
        viewCommands.afterApply(navigateUpCommand);
    }

    public class NavigateUpCommand extends ViewCommand<PassphraseView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PassphraseView _view) {
            _view.navigateUp();
        }
    }

    @Override
    public void navigateToSignUpScreen(String email, String firebaseToken, int sourceType, int source) {
        NavigateToSignUpScreenCommand navigateToSignUpScreenCommand =
                new NavigateToSignUpScreenCommand(email, firebaseToken, sourceType, source);
        // If no view is attached, the command and its four arguments stay queued and are applied
        // once to the next view that attaches.
        viewCommands.beforeApply(navigateToSignUpScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (PassphraseView _view : views) {
            _view.navigateToSignUpScreen(email, firebaseToken, sourceType, source);
        }

        viewCommands.afterApply(navigateToSignUpScreenCommand);
    }

    public class NavigateToSignUpScreenCommand extends ViewCommand<PassphraseView> {
        public final String email;
        /**
         * The token is held in this public field for as long as the command stays queued.
         */
        public final String firebaseToken;
        public final int sourceType;
        public final int source;

        NavigateToSignUpScreenCommand(String email, String firebaseToken, int sourceType, int source) {
            super("navigateToSignUpScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.firebaseToken = firebaseToken;
            this.sourceType = sourceType;
            this.source = source;
        }

        /**
         * Called by Moxy during replay, passing the values captured when the command was built,
         * not newer ones.
         */
        @Override
        public void apply(PassphraseView _view) {
            _view.navigateToSignUpScreen(email, firebaseToken, sourceType, source);
        }
    }

    @Override
    public void openPassphraseExplanationLink() {
        OpenPassphraseExplanationLinkCommand openPassphraseExplanationLinkCommand =
                new OpenPassphraseExplanationLinkCommand();
        viewCommands.beforeApply(openPassphraseExplanationLinkCommand);

        if (hasNotView()) {
            return;
        }

        for (PassphraseView _view : views) {
            _view.openPassphraseExplanationLink();
        }

        viewCommands.afterApply(openPassphraseExplanationLinkCommand);
    }

    public class OpenPassphraseExplanationLinkCommand extends ViewCommand<PassphraseView> {
        OpenPassphraseExplanationLinkCommand() {
            super("openPassphraseExplanationLink", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PassphraseView _view) {
            _view.openPassphraseExplanationLink();
        }
    }
}
