package com.valbeza.JExpress.Uninstaller;

/**
 * Runs mainBody inside the uninstaller thread group so uncaught errors reach its handler.
 */
class MainBody extends Thread {

	private String[] args;

	MainBody(String[] args, ThreadGroup threadGroup){
		super(threadGroup, "ValbezaUninstaller MainBody");
		this.args = args;

	} // MainBody

	public void run(){
		try {
			ValbezaUninstaller.mainBody(args);
		} catch (Exception e) {
			ValbezaUninstaller.error(e);
			// without an uninstaller nothing signals the exit, so main() is released here
			ValbezaUninstaller.exited_value_waiter.setValue(Boolean.TRUE);
		}
	} // run

} // MainBody
