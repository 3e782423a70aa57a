/*
 * Task stepped by repeated run calls that reports completion and a follow-up Runnable.
 */
package tk.zalderen.deblock.game;

public interface Executable {
	public void run();
	
	public Runnable getOnPostExecuteRunnable();
	
	public boolean isFinished();
}
