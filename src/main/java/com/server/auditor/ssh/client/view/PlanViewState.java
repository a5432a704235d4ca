/*
 * Records each PlanView call in Moxy's command queue and forwards it to the attached views. Each
 * override builds a ViewCommand, and viewCommands.beforeApply places it by its strategy. When no
 * view is attached, the method returns before afterApply, so the command waits and runs when a
 * view attaches. Otherwise every attached view gets the call, then afterApply runs. Six commands
 * use OneExecutionStateStrategy and are dropped after delivery. InitViewCommand uses
 * AddToEndSingleStrategy, so it stays queued and is replayed to each new view.
 */
package com.server.auditor.ssh.client.view;

import java.util.Calendar;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class PlanViewState extends MvpViewState<PlanView> implements PlanView {
    @Override
    public void navigateToPlanOverviewScreen() {
        NavigateToPlanOverviewCommand navigateToPlanOverviewCommand = new NavigateToPlanOverviewCommand();
        // beforeApply must come before the view check so a navigation requested while detached is
        // still kept.
        viewCommands.beforeApply(navigateToPlanOverviewCommand);

        if (hasNotView()) {
            // Skipping afterApply here leaves the one-shot command queued, so the overview opens
            // when a view attaches.
            return;
        }
        for (PlanView view : views) {
            view.navigateToPlanOverviewScreen();
        }

        // afterApply removes the delivered one-shot command, so a recreated view does not navigate
        // to the overview a second time.
        viewCommands.afterApply(navigateToPlanOverviewCommand);
    }

    @Override
    public void navigateToSuccessScreen(Calendar calendar) {
        // The command keeps the Calendar so that a view attaching later still gets the expiration
        // date.
        NavigateToSuccessCommand navigateToSuccessCommand = new NavigateToSuccessCommand(calendar);
        viewCommands.beforeApply(navigateToSuccessCommand);

        if (hasNotView()) {
            return;
        }
        for (PlanView view : views) {
            view.navigateToSuccessScreen(calendar);
        }

        viewCommands.afterApply(navigateToSuccessCommand);
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        // Each new initView replaces the earlier queued one, so views that attach later get one
        // initView, not one per call.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }
        for (PlanView view : views) {
            view.initView();
        }

        // afterApply leaves the AddToEndSingle command queued, so initView is replayed on each
        // reattach.
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void completeProgressView() {
        CompleteProgressCommand completeProgressCommand = new CompleteProgressCommand();
        viewCommands.beforeApply(completeProgressCommand);

        if (hasNotView()) {
            return;
        }
        for (PlanView view : views) {
            view.completeProgressView();
        }

        // Once delivered, progress completion is not repeated on a recreated view.
        viewCommands.afterApply(completeProgressCommand);
    }

    @Override
    public void closeFlow() {
        CloseFlowCommand closeFlowCommand = new CloseFlowCommand();
        viewCommands.beforeApply(closeFlowCommand);

        if (hasNotView()) {
            return;
        }
        for (PlanView view : views) {
            view.closeFlow();
        }

        viewCommands.afterApply(closeFlowCommand);
    }

    /**
     * The not-allowed message follows the same one-shot path, so it is not shown again after the
     * view is recreated.
     */
    @Override
    public void showExtensionNotAllowedMessage() {
        ShowExtensionNotAllowedCommand showExtensionNotAllowedCommand = new ShowExtensionNotAllowedCommand();
        viewCommands.beforeApply(showExtensionNotAllowedCommand);

        if (hasNotView()) {
            return;
        }
        for (PlanView view : views) {
            view.showExtensionNotAllowedMessage();
        }

        viewCommands.afterApply(showExtensionNotAllowedCommand);
    }

    @Override
    public void navigateToErrorScreen() {
        // Without a view, the error screen opens once a view attaches; with one, it opens now and
        // is then dropped from the queue.
        NavigateToErrorCommand navigateToErrorCommand = new NavigateToErrorCommand();
        viewCommands.beforeApply(navigateToErrorCommand);

        if (hasNotView()) {
            return;
        }
        for (PlanView view : views) {
            view.navigateToErrorScreen();
        }

        viewCommands.afterApply(navigateToErrorCommand);
    }

    public class InitViewCommand extends ViewCommand<PlanView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PlanView view) {
            view.initView();
        }
    }

    public class CompleteProgressCommand extends ViewCommand<PlanView> {
        CompleteProgressCommand() {
            super("completeProgressView", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PlanView view) {
            view.completeProgressView();
        }
    }

    public class NavigateToPlanOverviewCommand extends ViewCommand<PlanView> {
        NavigateToPlanOverviewCommand() {
            super("navigateToPlanOverviewScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PlanView view) {
            view.navigateToPlanOverviewScreen();
        }
    }

    public class CloseFlowCommand extends ViewCommand<PlanView> {
        CloseFlowCommand() {
            super("closeFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PlanView view) {
            view.closeFlow();
        }
    }

    public class ShowExtensionNotAllowedCommand extends ViewCommand<PlanView> {
        ShowExtensionNotAllowedCommand() {
            super("showExtensionNotAllowedMessage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PlanView view) {
            view.showExtensionNotAllowedMessage();
        }
    }

    public class NavigateToSuccessCommand extends ViewCommand<PlanView> {
        /**
         * Final and public, set once in the constructor; it holds the reference passed in, not a
         * copy, and a null value is kept as is.
         */
        public final Calendar calendar;

        NavigateToSuccessCommand(Calendar calendar) {
            super("navigateToSuccessScreen", OneExecutionStateStrategy.class);
            this.calendar = calendar;
        }

        @Override
        public void apply(PlanView view) {
            // A replay passes the stored Calendar, so a late view sees the same date the presenter
            // gave.
            view.navigateToSuccessScreen(calendar);
        }
    }

    public class NavigateToErrorCommand extends ViewCommand<PlanView> {
        NavigateToErrorCommand() {
            super("navigateToErrorScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PlanView view) {
            view.navigateToErrorScreen();
        }
    }
}
