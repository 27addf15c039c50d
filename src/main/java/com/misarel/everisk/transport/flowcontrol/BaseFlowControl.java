/*
 * Holds the current flow mode and derives the interrupt and keepalive-only checks from it. The
 * mode starts as null, which means no flow control, and dealFlowControl does nothing unless a
 * subclass overrides it.
 */
package com.misarel.everisk.transport.flowcontrol;

import com.misarel.everisk.checkers.CheckerMsg;

public abstract class BaseFlowControl implements IFlowControl {
    private FlowMode flowMode = null;
    public void setFlowMode(FlowMode flowMode){
        this.flowMode  = flowMode;
    }
    public FlowMode getFlowMode(){
        return flowMode;
    }
    public boolean isInterruptModel(){
        return getFlowMode() == FlowMode.STOP_RUNNING;
    }
    public boolean isOnlyKeepAliveModel(){
        return getFlowMode() == FlowMode.ONLY_KEEPALIVE;
    }
    public void dealFlowControl(CheckerMsg result){}
}
