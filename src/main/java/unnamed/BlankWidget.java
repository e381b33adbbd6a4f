package unnamed;

public class BlankWidget extends UiComponent {
	public BlankWidget() { super(0, 0, 0, -1); }
}
