package unnamed;

/**
 * Receives the events of UI components and dialogs: a command code and the component that sent it
 * (soft buttons send 0, lists 1/4/5/21/22/29, tab bars 13; dialogs pass their own codes).
 */
public interface DialogListener {
	void onCommand(int command, UiComponent source);
}
