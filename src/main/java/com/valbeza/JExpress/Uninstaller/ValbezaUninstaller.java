/*
 * Runs the uninstaller in a separate thread of its own thread group while main waits for a
 * completion flag. main resets exited_value_waiter to FALSE, starts a MainBody thread that calls
 * mainBody, joins that thread, and then blocks until the flag becomes TRUE. The flag is set when
 * the uninstaller window is hidden, from the thread started by exit(), or by MainBody when
 * mainBody throws. uninstallProgram calls exit() in a finally block, so a finished or failed
 * uninstall always releases main.
 */
package com.valbeza.JExpress.Uninstaller;

import com.valbeza.ui.UiUtilities;
import com.fenvonor.tools.awt.screen.ScreenProperties;
import com.fenvonor.tools.util.ValueWaiter;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Runs the uninstaller from main() in its own thread group and waits
 * until the uninstaller has exited.
*/

public class ValbezaUninstaller extends CustomUninstall {

	/**
	 * One shared listener is added to every instance that mainBody creates.
	 */
	private static final WindowAdapterEx windowAdapterEx = new WindowAdapterEx();
	private static ThreadGroup threadGroup;

	/**
	 * Package-visible so that MainBody can release main after a startup failure.
	 */
	static ValueWaiter exited_value_waiter;

	static {
		// Uncaught exceptions in threads of this group are written to the log and printed to
		// stderr instead of being lost.
		threadGroup = new ThreadGroup("ValbezaUninstaller") {
			public void uncaughtException(Thread thread, Throwable throwable){
				if(throwable instanceof ThreadDeath){
					throw (ThreadDeath) throwable;
				} else {
					String msg = "[" + thread.getName() + "] failed:" + throwable;
					error(msg);
					error(throwable);
					System.err.println(msg);
					throwable.printStackTrace();
				}

			} // uncaughtException

		}; // ThreadGroup

		exited_value_waiter = new ValueWaiter(Boolean.FALSE);

	} // static


	public ValbezaUninstaller(String instructions, boolean silent, String[] service_args){
		super(instructions, silent, service_args);

		// Hiding the window signals completion. The setVisible(false) in exit() can trigger this
		// as well, which only sets TRUE again.
		addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent event) {
				debug("component_adapter: set exited = true ");
				exited_value_waiter.setValue(Boolean.TRUE);
				debug("component_adapter: set exited = true done");
			}

		});

	} // ValbezaUninstaller

	//////////////////////////////////////////////////////////////////////////////

	public void uninstallProgram(){
		try
		{

			debug("uninstallProgram started");
			super.uninstallProgram();
			debug("uninstallProgram finished");

		} catch (Throwable t) {
			if(t instanceof ThreadDeath){
				throw (ThreadDeath) t;
			} else {
				error("uninstall failed:" + t);
				error(t);
			}

		} finally {
			// Runs even after a failure, so the waiting main thread is always released.
			exit();

		}

	} // uninstallProgram

	//////////////////////////////////////////////////////////////////////////////

	void exit(){
		debug("started exit()");
		try {
			debug("visible = false");
			setVisible(false);
			debug("create Thread");
			// The flag is set from a new thread in the uncaught-exception-logging group rather
			// than on the caller's thread.
			Thread thread = new Thread(threadGroup, "ValbezaUninstaller exit") {
				public void run(){
					debug("started exit-Thread()");
					try{
						debug("Thread: set exited=true");
						exited_value_waiter.setValue(Boolean.TRUE);
						debug("Thread: set exited=true done");
					} catch(Exception e){
						error(e);
					}
				}
			};
			thread.start();

		} catch (Exception e) {
			error(e);
		}
		debug("finished exit()");

	} // exit

	//////////////////////////////////////////////////////////////////////////////
	//
	// Static methods for command line execution
	//
	//////////////////////////////////////////////////////////////////////////////

	public static void main(String[] args)
	{
		try
		{

			debug("main_ start");
			// Reset before the worker starts, so an earlier TRUE cannot end the wait early.
			exited_value_waiter.setValue(Boolean.FALSE);

			Thread uninstall_thread = new MainBody(args, threadGroup);
			uninstall_thread.start();
			debug("Frame created and started");

			// Returns as soon as mainBody has built the uninstaller, long before the uninstall
			// ends.
			uninstall_thread.join();

			// Blocks until one of the completion paths sets TRUE.
			exited_value_waiter.waitForValue(Boolean.TRUE);
			debug("end of main");

		} catch(Throwable t) {
			if(t instanceof ThreadDeath){
				throw (ThreadDeath) t;
			} else {
				error(t);
			}

		} finally {
			debug("end of main2");
		}

	} // main

	//////////////////////////////////////////////////////////////////////////////


	public static void mainBody(String[] args) throws Exception {
		String instructions = null;
		String service_args[] = null;

		boolean silent = false;
		int index = 0;

		if(args.length > index){
			// Same argument parsing as CustomUninstall.main, except that this class's name is the
			// one skipped.
			if(args[index].equals(ValbezaUninstaller.class.getName())){
				index++;
			}
		}

		if(args.length > index){
			String arg = args[index++];
			if( arg.equalsIgnoreCase("-q")){
				silent = true;
				if(args.length > index){
					instructions = args[index++];
				}
			} else {
				instructions = arg;
			}
		}

		if(args.length > index){
			service_args = new String[(args.length - index)];
			for(int i=index, j=0; i < args.length; i++){
				service_args[j++] = args[i];
			}
		} else {
			service_args = new String[1];
			service_args[0] = "";
		}

		if(instructions != null){

			ValbezaUninstaller valbeza_uninstaller = new ValbezaUninstaller(instructions, silent, service_args);
			valbeza_uninstaller.addWindowListener(windowAdapterEx);
			// Clicking the window's close button neither hides nor disposes it, so completion is
			// signalled only by the uninstall flow.
			valbeza_uninstaller.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		} else {
			String msg = "usage: java"
										+ " -cp <classpath> com.valbeza.JExpress.Uninstaller.ValbezaUninstaller [-q] <path>uninstall";
			if(silent){
				error(msg);
			} else {
				UiUtilities.note(msg);
			}

			// Ends the JVM, so main never reaches its wait in this case.
			System.exit(0);
		}


	} // mainBody

//	******************************************************************************

	public static class WindowAdapterEx extends WindowAdapter {

		public void windowOpened(WindowEvent e) {

			Window window = e.getWindow();
			System.out.println("w: " + e);

			if (window instanceof JFrame) {
				String windowTitle = ((JFrame) window).getTitle();
				System.out.println("windowTitle: " + windowTitle);
			}

			try {
				// A failure to raise the window is only printed, so the uninstall continues.
				ScreenProperties.toFront(window);
			} catch (Throwable t) {
				if (t instanceof ThreadDeath) {
					throw (ThreadDeath) t;
				} else {
					t.printStackTrace();
				}
			}

		} // windowOpened

	} // WindowAdapterEx


} // ValbezaUninstaller
