/*
 * Holds the fields of the rule form. initFromModel copies a RuleDBModel in, the setters follow the
 * form, and toDBModel builds a new model back out. Only the rule type is live data; the other
 * fields are plain and read when needed. The AsString getters turn an unset port into an empty
 * string.
 */
package com.server.auditor.ssh.client.models.databinding;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.database.models.RuleDBModel;

/**
 * The rule being edited. The rule type ("Local Rule", "Remote Rule" or "Dynamic Rule") is live
 * data, so the screen follows a type change.
 */
public class PortForwardingRuleViewModel extends ViewModel {

    /**
     * Starts as "Local Rule", so a rule edited without initFromModel has that type.
     */
    private final MutableLiveData<String> ruleLiveData = new MutableLiveData<>("Local Rule");

    private Long hostId;
    private Integer localPort;
    private Integer remotePort;
    private String host;
    private String boundAddress;
    private String label;

    public void initFromModel(RuleDBModel model) {
        ruleLiveData.setValue(model.getType());
        // The model's host id is widened to long here and narrowed back with intValue in
        // toDBModel.
        hostId = (long) model.getHostId();
        localPort = model.getLocalPort();
        remotePort = model.getRemotePort();
        host = model.getHost();
        boundAddress = model.getBoundAddress();
        label = model.getLabel();
    }

    public RuleDBModel toDBModel() {
        // A new model is built on each call, so any RuleDBModel field not copied below is not
        // carried over from the model given to initFromModel.
        RuleDBModel model = new RuleDBModel();
        model.setType(getRuleType());
        // hostId must be set first, through initFromModel or setHostId, because unboxing a null
        // throws.
        model.setHostId(hostId.intValue());
        // A null, zero or negative port becomes 0. For example, unset or -5 gives 0, and 22 stays
        // 22.
        model.setLocalPort(localPort != null && localPort > 0 ? localPort : 0);
        model.setHost(host);
        model.setRemotePort(remotePort != null && remotePort > 0 ? remotePort : 0);
        model.setBoundAddress(boundAddress);
        model.setLabel(label);
        return model;
    }

    public LiveData<String> getRuleLiveData() {
        return ruleLiveData;
    }

    public String getRuleType() {
        return ruleLiveData.getValue();
    }

    /**
     * setValue must run on the main thread. Observers of getRuleLiveData then see the new type.
     */
    public void setRuleType(String ruleType) {
        ruleLiveData.setValue(ruleType);
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public Integer getLocalPort() {
        return localPort;
    }

    /**
     * Takes a primitive int, so once a port is set it can't be cleared back to null.
     */
    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    /**
     * An unset port shows as an empty field instead of "null".
     */
    public String getLocalPortAsString() {
        return localPort != null ? String.valueOf(localPort) : "";
    }

    public Integer getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getRemotePortAsString() {
        return remotePort != null ? String.valueOf(remotePort) : "";
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getBoundAddress() {
        return boundAddress;
    }

    public void setBoundAddress(String boundAddress) {
        this.boundAddress = boundAddress;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
