/*
 * Contract for flow control: the flow mode, location values, and whether full running and loading
 * all checkers are allowed.
 */
package com.misarel.everisk.transport.flowcontrol;

public interface IFlowControl {
    void setFlowMode(final FlowMode flowMode);
    FlowMode getFlowMode();
    boolean isInterruptModel();
    boolean isOnlyKeepAliveModel();
    String  getLocation();
    String  getLocationCode();
    boolean noFlowControlOrFullStart();
    boolean allowLoadAllChecker();
}
