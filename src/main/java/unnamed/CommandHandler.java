/*
 * Callback contract receiving a command string plus an integer argument.
 */
package unnamed;

public interface CommandHandler {
	void onCommand(String command, int arg);
}
