/*
 * Moxy view state for the team setup screen. Each method builds a command, hands it to the queue,
 * forwards the call to every attached view and then lets the command's strategy tidy the queue.
 * With no view attached it returns after queuing, and Moxy applies the command when a view
 * attaches. initView uses AddToEndSingleStrategy and stays queued for later views, while the other
 * seven commands use OneExecutionStateStrategy and leave the queue once applied.
 */
package com.server.auditor.ssh.client.contracts.auth;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamSetupViewState extends MvpViewState<TeamSetupView> implements TeamSetupView {

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        // Queued first so the command is kept even with no view attached; the early return below
        // then skips afterApply, leaving it for the next view.
        viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamSetupView _view : views) {
            _view.navigateUp();
        }

        // The one-shot afterApply removes the command, so a view attached later is not navigated
        // up a second time.
        viewCommands.afterApply(navigateUpCommand);
    }

    public class NavigateUpCommand extends ViewCommand<TeamSetupView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamSetupView _view) {
            _view.navigateUp();
        }
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamSetupView _view : views) {
            _view.initView();
        }

        // AddToEndSingle keeps the command after applying it, so initView is also replayed to each
        // view that attaches later, once per attachment.
        viewCommands.afterApply(initViewCommand);
    }

    public class InitViewCommand extends ViewCommand<TeamSetupView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamSetupView _view) {
            _view.initView();
        }
    }

    @Override
    public void finishTeamSetup(AuthResponseModel authResponseData) {
        // The response model is captured in the command, so a view attaching later receives the
        // same object passed here.
        FinishTeamSetupCommand finishTeamSetupCommand = new FinishTeamSetupCommand(authResponseData);
        viewCommands.beforeApply(finishTeamSetupCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamSetupView _view : views) {
            _view.finishTeamSetup(authResponseData);
        }

        viewCommands.afterApply(finishTeamSetupCommand);
    }

    public class FinishTeamSetupCommand extends ViewCommand<TeamSetupView> {
        /**
         * Holds the reference passed to finishTeamSetup until the command is applied.
         */
        public final AuthResponseModel authResponseData;

        FinishTeamSetupCommand(AuthResponseModel authResponseData) {
            super("finishTeamSetup", OneExecutionStateStrategy.class);
            this.authResponseData = authResponseData;
        }

        @Override
        public void apply(TeamSetupView _view) {
            _view.finishTeamSetup(authResponseData);
        }
    }

    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand showProgressDialogCommand = new ShowProgressDialogCommand();
        viewCommands.beforeApply(showProgressDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamSetupView _view : views) {
            _view.showProgressDialog();
        }

        viewCommands.afterApply(showProgressDialogCommand);
    }

    public class ShowProgressDialogCommand extends ViewCommand<TeamSetupView> {
        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamSetupView _view) {
            _view.showProgressDialog();
        }
    }

    @Override
    public void finishFlow() {
        FinishFlowCommand finishFlowCommand = new FinishFlowCommand();
        // With several views attached, each receives finishFlow before afterApply runs once for
        // the single command.
        viewCommands.beforeApply(finishFlowCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamSetupView _view : views) {
            _view.finishFlow();
        }

        viewCommands.afterApply(finishFlowCommand);
    }

    public class FinishFlowCommand extends ViewCommand<TeamSetupView> {
        FinishFlowCommand() {
            super("finishFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamSetupView _view) {
            _view.finishFlow();
        }
    }

    @Override
    public void showDeleteDataDialog() {
        ShowDeleteDataDialogCommand showDeleteDataDialogCommand =
                new ShowDeleteDataDialogCommand();
        // A dialog request made while no view is attached is not lost: it stays queued, and the
        // next view to attach shows it once.
        viewCommands.beforeApply(showDeleteDataDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamSetupView _view : views) {
            _view.showDeleteDataDialog();
        }

        viewCommands.afterApply(showDeleteDataDialogCommand);
    }

    public class ShowDeleteDataDialogCommand extends ViewCommand<TeamSetupView> {
        ShowDeleteDataDialogCommand() {
            super("showDeleteDataDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamSetupView _view) {
            _view.showDeleteDataDialog();
        }
    }

    @Override
    public void hideProgressDialog() {
        HideProgressDialogCommand hideProgressDialogCommand = new HideProgressDialogCommand();
        // Show and hide are distinct one-shot commands: if both are called in that order while no
        // view is attached, both wait in the queue and are applied in that order when a view
        // attaches, so the hide comes last.
        viewCommands.beforeApply(hideProgressDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamSetupView _view : views) {
            _view.hideProgressDialog();
        }

        viewCommands.afterApply(hideProgressDialogCommand);
    }

    public class HideProgressDialogCommand extends ViewCommand<TeamSetupView> {
        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamSetupView _view) {
            _view.hideProgressDialog();
        }
    }

    /**
     * Like the other one-shot commands, if it is sent while no view is attached, it is delivered
     * once when a view attaches and then dropped.
     */
    @Override
    public void onPresenterReady() {
        OnPresenterReadyCommand onPresenterReadyCommand = new OnPresenterReadyCommand();
        viewCommands.beforeApply(onPresenterReadyCommand);

        if (hasNotView()) {
            return;
        }

        for (TeamSetupView _view : views) {
            _view.onPresenterReady();
        }

        viewCommands.afterApply(onPresenterReadyCommand);
    }

    public class OnPresenterReadyCommand extends ViewCommand<TeamSetupView> {
        OnPresenterReadyCommand() {
            super("onPresenterReady", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamSetupView _view) {
            _view.onPresenterReady();
        }
    }
}
