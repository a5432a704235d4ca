/*
 * Records each MainMenuView call in Moxy's command queue and forwards it to the attached views.
 * Each override builds a ViewCommand and hands it to viewCommands.beforeApply, which places it by
 * its strategy. If no view is attached, the method returns early and the queued command waits for
 * the next view. Otherwise it calls the same method on every view, then calls afterApply. Each
 * nested command class holds a tag and a strategy, and its apply repeats the call when the command
 * is replayed.
 */
package com.server.auditor.ssh.client.view;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class MainMenuViewState extends MvpViewState<MainMenuView> implements MainMenuView {
    @Override
    public void openGooglePlayForUpdating() {
        OpenGooglePlayCommand openGooglePlayCommand = new OpenGooglePlayCommand();
        // beforeApply runs before the view check, so the command is queued even when no view is
        // attached.
        viewCommands.beforeApply(openGooglePlayCommand);

        if (hasNotView()) {
            // Returning here skips afterApply, so the one-shot command stays queued and is applied
            // once a view attaches.
            return;
        }
        for (MainMenuView view : views) {
            view.openGooglePlayForUpdating();
        }

        // For a one-execution command, afterApply drops it from the queue, so a view that attaches
        // later does not open the store page again.
        viewCommands.afterApply(openGooglePlayCommand);
    }

    @Override
    public void openTermiusAndroidWebSite() {
        OpenTermiusWebsiteCommand openTermiusWebsiteCommand = new OpenTermiusWebsiteCommand();
        viewCommands.beforeApply(openTermiusWebsiteCommand);

        if (hasNotView()) {
            return;
        }
        for (MainMenuView view : views) {
            view.openTermiusAndroidWebSite();
        }

        viewCommands.afterApply(openTermiusWebsiteCommand);
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        // Under AddToEndSingleStrategy, beforeApply replaces any earlier queued InitViewCommand
        // with this one, and it is never removed afterwards.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }
        for (MainMenuView view : views) {
            view.initView();
        }

        // For AddToEndSingle, afterApply leaves the command queued, so initView runs again on
        // every view that attaches later.
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void onClickLogout() {
        LogoutCommand logoutCommand = new LogoutCommand();
        viewCommands.beforeApply(logoutCommand);

        if (hasNotView()) {
            return;
        }
        for (MainMenuView view : views) {
            view.onClickLogout();
        }

        viewCommands.afterApply(logoutCommand);
    }

    /**
     * This is the only command here that stays queued after delivery, because it alone uses
     * AddToEndSingleStrategy.
     */
    public class InitViewCommand extends ViewCommand<MainMenuView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(MainMenuView view) {
            view.initView();
        }
    }

    public class OpenGooglePlayCommand extends ViewCommand<MainMenuView> {
        OpenGooglePlayCommand() {
            super("openGooglePlayForUpdating", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MainMenuView view) {
            view.openGooglePlayForUpdating();
        }
    }

    public class OpenTermiusWebsiteCommand extends ViewCommand<MainMenuView> {
        OpenTermiusWebsiteCommand() {
            super("openTermiusAndroidWebSite", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MainMenuView view) {
            view.openTermiusAndroidWebSite();
        }
    }

    public class LogoutCommand extends ViewCommand<MainMenuView> {
        LogoutCommand() {
            // Being one-shot, a delivered logout click is not replayed when the view is recreated.
            super("onClickLogout", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MainMenuView view) {
            view.onClickLogout();
        }
    }
}
