/*
 * Drives the team setup screen through Moxy's view state. The first attach sets up the view, and
 * every choice except back ends in finishTeamSetup with the same login response. Adding or
 * deleting data runs in presenterScope, with a progress dialog shown around the repository's work.
 * The login is handed on only after that work returns.
 */
package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.contracts.auth.TeamSetupView
import com.server.auditor.ssh.client.repository.auth.LocalDataRepository
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * After a login into a team account on a device that has data of its own: the user adds that data
 * to the team, deletes it from the device, or leaves it as it is. Each choice hands the login on.
 */
class TeamSetupRequestPresenter(
    private val authResponseModel: AuthResponseModel
) : MvpPresenter<TeamSetupView>() {

    private val localDataRepository = LocalDataRepository()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.onPresenterReady()
    }

    fun onAddDataClick() {
        presenterScope.launch {
            viewState.showProgressDialog()
            localDataRepository.shareWithTeam()
            viewState.hideProgressDialog()
            viewState.finishTeamSetup(authResponseModel)
        }
    }

    /**
     * Nothing is deleted here; deletion runs only from onDeleteDataConfirmed, after this dialog.
     */
    fun onDeleteDataClick() = viewState.showDeleteDataDialog()

    fun onDeleteDataConfirmed() {
        presenterScope.launch {
            viewState.showProgressDialog()
            localDataRepository.deleteAll()
            viewState.hideProgressDialog()
            viewState.finishTeamSetup(authResponseModel)
        }
    }

    /**
     * Leaving the data as it is skips the progress dialog and the repository, and goes straight on
     * with the login.
     */
    fun onDismissClick() = viewState.finishTeamSetup(authResponseModel)

    /**
     * Back leaves the whole flow rather than finishing team setup, so the login response is not
     * passed on.
     */
    fun onBackPressed() = viewState.finishFlow()
}
