/*
 * Gives the shared IaaS import fragment the AWS string resources for the messages shown after
 * importing one host or several hosts.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.base.fragments.IaasImportBaseFragment;

public class AwsHostsImportFragment extends IaasImportBaseFragment {

    @Override
    protected int getOneHostMessageId() {
        return R.string.aws_imported_one_host;
    }

    @Override
    protected int getManyHostsMessageId() {
        return R.string.aws_imported_many_hosts;
    }
}
