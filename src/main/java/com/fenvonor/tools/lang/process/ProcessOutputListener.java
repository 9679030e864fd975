/*
 * Receives process output events, one callback per event, as a standard event listener.
 */
package com.fenvonor.tools.lang.process;

import com.fenvonor.tools.lang.process.event.ProcessOutputEvent;

import java.util.EventListener;

public interface ProcessOutputListener extends EventListener {
    
    public void processProcessOutputEvent(ProcessOutputEvent e);
    
}
